/*
 * Supplies the sort orders for the payout request table: by server id, notes, amount, status and
 * date added. Each getter returns a new instance of a private comparator that holds no state.
 * Every comparator sorts in ascending order. The two text orders use String.compareTo, which is
 * case-sensitive and throws when either value is null.
 */
package com.galvevik.utils;

import com.galvevik.models.PayoutRequestModel;

import java.util.Comparator;
import java.util.Date;

public class PayoutComparators {

    public static Comparator<PayoutRequestModel> getPayoutRequestAmountComparator() {
        return new PayoutRequestAmountComparator();
    }
    public static Comparator<PayoutRequestModel> getPayoutRequestIdComparator() {
        return new PayoutRequestIdComparator();
    }

    public static Comparator<PayoutRequestModel> getPayoutRequestStatusComparator() {
        return new PayoutRequestStatusComparator();
    }
    public static Comparator<PayoutRequestModel> getPayoutRequestNotesComparator() {
        return new PayoutRequestNotesComparator();
    }
    public static Comparator<PayoutRequestModel> getPayoutRequestDateComparator() {
        return new PayoutRequestDateComparator();
    }
    private static class PayoutRequestDateComparator implements Comparator<PayoutRequestModel> {
        @Override
        public int compare(PayoutRequestModel payoutRequest, PayoutRequestModel payoutRequest2) {
            // The millisecond timestamps are wrapped in Date only to compare them, and the order
            // is the same as comparing the raw values. Earlier requests sort first.
            Date date1 = new Date(payoutRequest.getDateadded());
            Date date2 = new Date(payoutRequest2.getDateadded());
            return date1.compareTo(date2);
        }
    }

    private static class PayoutRequestStatusComparator implements Comparator<PayoutRequestModel> {
        @Override
        public int compare(PayoutRequestModel payoutRequest, PayoutRequestModel payoutRequest2) {
            // The comparison is case-sensitive: "Pending" sorts before "paid" because uppercase
            // letters come before lowercase ones.
            return payoutRequest.getStatus().compareTo(payoutRequest2.getStatus());
        }
    }
    private static class PayoutRequestNotesComparator implements Comparator<PayoutRequestModel> {
        @Override
        public int compare(PayoutRequestModel payoutRequest, PayoutRequestModel payoutRequest2) {
            // Notes follow the same case-sensitive order, so a null note on either side throws
            // during sorting.
            return payoutRequest.getNotes().compareTo(payoutRequest2.getNotes());
        }
    }
    private static class PayoutRequestIdComparator implements Comparator<PayoutRequestModel> {
        @Override
        public int compare(PayoutRequestModel payoutRequest, PayoutRequestModel payoutRequest2) {
            // Comparing with < and > instead of subtracting cannot overflow, so very large and
            // negative ids still sort correctly.
            if (payoutRequest.getServerid() < payoutRequest2.getServerid()) {
                return -1;
            } else if (payoutRequest.getServerid() > payoutRequest2.getServerid()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    private static class PayoutRequestAmountComparator implements Comparator<PayoutRequestModel> {
        @Override
        public int compare(PayoutRequestModel payoutRequest, PayoutRequestModel payoutRequest2) {
            // Equal amounts return 0 and lower amounts sort first. For example, 5 against 12 gives
            // -1.
            if (payoutRequest.getAmount() < payoutRequest2.getAmount()) {
                return -1;
            } else if (payoutRequest.getAmount() > payoutRequest2.getAmount()) {
                return 1;
            } else {
                return 0;
            }
        }

    }
}
