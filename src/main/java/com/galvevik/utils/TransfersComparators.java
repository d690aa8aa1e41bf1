/*
 * Provides ascending comparators for TransferModel, one for each column of the sortable transfers
 * table: amount, id, notes, status and date added. Each getter hands out a new instance of a
 * private, stateless comparator class.
 */
package com.galvevik.utils;

import com.galvevik.models.TransferModel;

import java.util.Comparator;
import java.util.Date;

public class TransfersComparators {


    public static Comparator<TransferModel> getTransferAmountComparator() {
        return new TransferAmountComparator();
    }
    public static Comparator<TransferModel> getTransferIdComparator() {
        return new TransferIdComparator();
    }

    public static Comparator<TransferModel> getTransferStatusComparator() {
        return new TransferStatusComparator();
    }

    public static Comparator<TransferModel> getTransferNotesComparator() {
        return new TransferNotesComparator();
    }
    public static Comparator<TransferModel> getTransferDateComparator() {
        return new TransferDateComparator();
    }

    private static class TransferAmountComparator implements Comparator<TransferModel> {

        @Override
        public int compare(TransferModel transfer1, TransferModel transfer2) {
            // Compares by sign rather than by difference, returning -1, 1 or 0, which avoids
            // overflow from a subtraction.
            if (transfer1.getAmount()<transfer2.getAmount()){return -1;}
            else if (transfer1.getAmount()>transfer2.getAmount()){return 1;}
            else {return 0;}

        }
    }
    private static class TransferIdComparator implements Comparator<TransferModel> {

        @Override
        public int compare(TransferModel transfer1, TransferModel transfer2) {
            // Ids are compared numerically, so id 9 sorts before id 10, whereas text ordering
            // would put "10" first.
            if (transfer1.getId()<transfer2.getId()){return -1;}
            else if (transfer1.getId()>transfer2.getId()){return 1;}
            else {return 0;}

        }
    }

    private static class TransferNotesComparator implements Comparator<TransferModel> {

        @Override
        public int compare(TransferModel transfer1, TransferModel transfer2) {
            // Notes use their type's natural compareTo, and a transfer whose notes are null in the
            // first argument throws NullPointerException and stops the sort.
            return transfer1.getNotes().compareTo(transfer2.getNotes());
        }
    }
    private static class TransferStatusComparator implements Comparator<TransferModel> {

        @Override
        public int compare(TransferModel transfer1, TransferModel transfer2) {
            // Status follows the same natural-order and null rule as notes.
            return transfer1.getStatus().compareTo(transfer2.getStatus());

        }
    }


    private static class TransferDateComparator implements Comparator<TransferModel> {

        @Override
        public int compare(TransferModel transfer1, TransferModel transfer2) {
            // Dates are compared as Date objects, so the earliest transfer comes first.
            return  new Date(transfer1.getDateadded()).compareTo(new Date(transfer2.getDateadded()));
        }
    }
}
