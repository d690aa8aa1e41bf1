package com.galvevik.utils;

import com.galvevik.models.TransferModel;

import java.util.Comparator;
import java.util.Date;

/**
 * Comparators for the five transfer table columns. SortableTransfersTableView wires them up by
 * column index.
 */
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
        public int compare(TransferModel transaction1, TransferModel transaction2) {
            // Comparing with < and > always returns -1, 0 or 1, with no overflow from subtraction.
            if (transaction1.getAmount()<transaction2.getAmount()){return -1;}
            else if (transaction1.getAmount()>transaction2.getAmount()){return 1;}
            else {return 0;}

        }
    }
    private static class TransferIdComparator implements Comparator<TransferModel> {

        @Override
        public int compare(TransferModel transaction1, TransferModel transaction2) {
            // Same explicit three-way comparison for ids.
            if (transaction1.getId()<transaction2.getId()){return -1;}
            else if (transaction1.getId()>transaction2.getId()){return 1;}
            else {return 0;}

        }
    }

    private static class TransferNotesComparator implements Comparator<TransferModel> {

        @Override
        public int compare(TransferModel transaction1, TransferModel transaction2) {
            // Natural order of the notes values. A null note on the first transfer throws
            // NullPointerException.
            return transaction1.getNotes().compareTo(transaction2.getNotes());
        }
    }
    private static class TransferStatusComparator implements Comparator<TransferModel> {

        @Override
        public int compare(TransferModel transaction1, TransferModel transaction2) {
            // Natural order of the status values. A null status on the first transfer throws.
            return transaction1.getStatus().compareTo(transaction2.getStatus());

        }
    }


    private static class TransferDateComparator implements Comparator<TransferModel> {

        @Override
        public int compare(TransferModel transaction1, TransferModel transaction2) {
            // Orders by the timestamp each Date wraps, earliest first.
            return  new Date(transaction1.getDateadded()).compareTo(new Date(transaction2.getDateadded()));
        }
    }
}
