/*
 * A sortable table of invoices. Every constructor applies the same styling, five relative column
 * widths and a comparator for each column.
 */
package com.galvevik.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.galvevik.R;
import com.galvevik.adapter.invoice_list_TableHeaderAdapter;
import com.galvevik.models.InvoiceModel;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SortStateViewProviders;
import de.codecrafters.tableview.toolkit.TableDataRowBackgroundProviders;

public class SortableInvoiceListTableView extends SortableTableView<InvoiceModel> {
    public SortableInvoiceListTableView(Context context) {
        super(context);
        initializetable(context);
    }

    private void initializetable(Context context) {
        // The header adapter and the column count both use five columns, matching the weight model
        // below.
        this.setHeaderAdapter(new invoice_list_TableHeaderAdapter(context, 5));
        this.setColumnCount(5);

        this.setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(ContextCompat.getColor(context, R.color.table_data_row_even), ContextCompat.getColor(context, R.color.table_data_row_odd)));
        this.setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());
        // Weights 1, 2, 3, 3 and 1 add up to 10, so columns 2 and 3 each take 30% of the width and
        // columns 0 and 4 each take 10%.
        TableColumnWeightModel columnModel = new TableColumnWeightModel(5);
        columnModel.setColumnWeight(0, 1);
        columnModel.setColumnWeight(1, 2);
        columnModel.setColumnWeight(2, 3);
        columnModel.setColumnWeight(3, 3);
        columnModel.setColumnWeight(4, 1);
        this.setColumnModel(columnModel);
        // Columns sort by invoice number, owner, total and date. Columns 3 and 4 both use the date
        // comparator, so either header gives the same order.
        this.setColumnComparator(0, InvoiceComparators.getInvoicetNumberComparator());
        this.setColumnComparator(1, InvoiceComparators.getInvoicetOwnerComparator());
        this.setColumnComparator(2, InvoiceComparators.getInvoicetTotalComparator());
        this.setColumnComparator(3, InvoiceComparators.getInvoiceDateComparator());
        this.setColumnComparator(4, InvoiceComparators.getInvoiceDateComparator());
    }

    public SortableInvoiceListTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializetable(context);
    }

    public SortableInvoiceListTableView(Context context, AttributeSet attrs, int styleAttrs) {
        super(context, attrs, styleAttrs);
        initializetable(context);
    }


}
