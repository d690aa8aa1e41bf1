/*
 * Supplies ascending comparators over invoices, one per column of the invoice list table; callers
 * pick one through the static getters and pass it to a sort.
 */
package com.galvevik.utils;

import com.galvevik.models.InvoiceModel;

import java.util.Comparator;
import java.util.Date;

/**
 * Column comparators for the invoice list table (number, owner, total, date). Each getter returns
 * a new instance, and none keeps state.
 */
public class InvoiceComparators {

    public static Comparator<InvoiceModel> getInvoicetNumberComparator() {
        return new InvoiceNumberComparator();
    }
    public static Comparator<InvoiceModel> getInvoicetOwnerComparator() {
        return new InvoiceOwnerComparator();
    }
    public static Comparator<InvoiceModel> getInvoicetTotalComparator() {
        return new InvoiceTotalComparator();
    }
    public static Comparator<InvoiceModel> getInvoiceDateComparator() {
        return new InvoiceDateComparator();
    }

    private static class InvoiceNumberComparator implements Comparator<InvoiceModel> {
        @Override
        public int compare(InvoiceModel invoice1, InvoiceModel invoice2) {
            // Natural ordering of the invoice ids; a null id on the left throws
            // NullPointerException.
            return invoice1.getInvid().compareTo(invoice2.getInvid());
        }
    }
    private static class InvoiceOwnerComparator implements Comparator<InvoiceModel> {
        @Override
        public int compare(InvoiceModel invoice1, InvoiceModel invoice2) {
            // Natural ordering of the owner usernames; no case folding is done here.
            return invoice1.getOwnerusername().compareTo(invoice2.getOwnerusername());
        }
    }
    private static class InvoiceTotalComparator implements Comparator<InvoiceModel> {
        @Override
        public int compare(InvoiceModel invoice1, InvoiceModel invoice2) {
            // Double.compare gives a total order: -0.0 sorts before 0.0 and NaN after every other
            // value, which a plain < test would not.
            return Double.compare(invoice1.getTotal(), invoice2.getTotal());
        }
    }
    private static class InvoiceDateComparator implements Comparator<InvoiceModel> {
        @Override
        public int compare(InvoiceModel invoice1, InvoiceModel invoice2) {
            // Ordered ascending by the millisecond value of each invoice date.
            Date date1 = new Date(invoice1.getInvoicedate());
            Date date2 = new Date(invoice2.getInvoicedate());
            return date1.compareTo(date2);
        }
    }
}
