/*
 * Supplies comparators that order TransactionModel objects in ascending order by amount,
 * transaction id, last four card digits or date added. Each getter returns a new instance of a
 * private, stateless comparator, so callers depend only on the Comparator interface.
 */
package com.galvevik.utils;

import com.galvevik.models.TransactionModel;

import java.util.Comparator;
import java.util.Date;

public class TransactionComparators  {

    public static Comparator<TransactionModel> getTransactionAmountComparator() {
        return new TransactionAmountComparator();
    }
    public static Comparator<TransactionModel> getTransactionIDComparator() {
        return new TransactionIDComparator();
    }

    public static Comparator<TransactionModel> getTransactionCardComparator() {
        return new TransactionCardComparator();
    }
    public static Comparator<TransactionModel> getTransactionDateComparator() {
        return new TransactionDateComparator();
    }

    private static class TransactionAmountComparator implements Comparator<TransactionModel> {

        @Override
        public int compare(TransactionModel transaction1, TransactionModel transaction2) {
            // Explicit less-than and greater-than checks give -1, 1 or 0 instead of subtracting,
            // so the sign of the result cannot be lost to overflow or truncation of a difference.
            if (transaction1.getAmount()<transaction2.getAmount()){return -1;}
            else if (transaction1.getAmount()>transaction2.getAmount()){return 1;}
            else {return 0;}

        }
    }
    private static class TransactionIDComparator implements Comparator<TransactionModel> {

        @Override
        public int compare(TransactionModel transaction1, TransactionModel transaction2) {
            // Uses the id type's own compareTo, so the order is that type's natural order, and a
            // null id in the first argument throws NullPointerException.
            return transaction1.getTransactionid().compareTo(transaction2.getTransactionid());

        }
    }

    private static class TransactionCardComparator implements Comparator<TransactionModel> {

        @Override
        public int compare(TransactionModel transaction1, TransactionModel transaction2) {
            // The card column sorts by the natural order of the last-four-digits value, under the
            // same null rule as the id.
            return transaction1.getLast4digits().compareTo(transaction2.getLast4digits());

        }
    }

    private static class TransactionDateComparator implements Comparator<TransactionModel> {

        @Override
        public int compare(TransactionModel transaction1, TransactionModel transaction2) {
            // Both dateadded values are wrapped in Date and compared, so earlier dates sort first.
            return  new Date(transaction1.getDateadded()).compareTo(new Date(transaction2.getDateadded()));
        }
    }
}
