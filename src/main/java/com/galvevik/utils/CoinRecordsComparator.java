/*
 * Supplies ascending comparators over coin records, one per table column; callers pick one through
 * the static getters and pass it to a sort.
 */
package com.galvevik.utils;

import com.galvevik.models.CoinRecordModel;

import java.util.Comparator;
import java.util.Date;

/**
 * Column comparators for the coin records table (notes, debit, credit, date). Each getter returns
 * a new instance, and none keeps state.
 */
public class CoinRecordsComparator {

    public static Comparator<CoinRecordModel> getCoinRecordNotesComparator() {
        return new CoinRecordNotesComparator();
    }
    public static Comparator<CoinRecordModel> getCoinRecordDebitComparator() {
        return new CoinRecordDebitComparator();
    }
    public static Comparator<CoinRecordModel> getCoinRecordCreditComparator() {
        return new CoinRecordCreditComparator();
    }
    public static Comparator<CoinRecordModel> getCoinRecordDateComparator() {
        return new CoinRecordDateComparator();
    }

    private static class CoinRecordNotesComparator implements Comparator<CoinRecordModel> {
        @Override
        public int compare(CoinRecordModel coinRecord, CoinRecordModel coinRecord2) {
            // Case-sensitive String order, so "Zed" sorts before "apple"; a null note throws
            // NullPointerException.
            return coinRecord.getNotes().compareTo(coinRecord2.getNotes());
        }
    }
    private static class CoinRecordDebitComparator implements Comparator<CoinRecordModel> {
        @Override
        public int compare(CoinRecordModel coinRecord, CoinRecordModel coinRecord2) {
            // Integer.compare avoids the overflow a subtraction would hit, e.g. MIN_VALUE minus 1
            // wraps to a positive number and would order the pair wrongly.
            return Integer.compare(coinRecord.getDebit(), coinRecord2.getDebit());
        }
    }
    private static class CoinRecordCreditComparator implements Comparator<CoinRecordModel> {
        @Override
        public int compare(CoinRecordModel coinRecord, CoinRecordModel coinRecord2) {
            // Same overflow-free comparison as the debit column, applied to credit.
            return Integer.compare(coinRecord.getCredit(), coinRecord2.getCredit());
        }
    }
    private static class CoinRecordDateComparator implements Comparator<CoinRecordModel> {
        @Override
        public int compare(CoinRecordModel coinRecord, CoinRecordModel coinRecord2) {
            // getDateadded returns a boxed Long, so a null date throws NullPointerException on
            // unboxing; the Date comparison is ascending by milliseconds, the same as comparing
            // the longs.
            Date date1 = new Date(coinRecord.getDateadded());
            Date date2 = new Date(coinRecord2.getDateadded());
            return date1.compareTo(date2);
        }
    }
}
