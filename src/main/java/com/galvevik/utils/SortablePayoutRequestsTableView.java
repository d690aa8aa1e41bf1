/*
 * A sortable table of payout requests. Every constructor applies the same styling, five relative
 * column widths and one payout comparator for each column.
 */
package com.galvevik.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.galvevik.R;
import com.galvevik.adapter.invoice_list_TableHeaderAdapter;
import com.galvevik.models.PayoutRequestModel;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SortStateViewProviders;
import de.codecrafters.tableview.toolkit.TableDataRowBackgroundProviders;

public class SortablePayoutRequestsTableView extends SortableTableView<PayoutRequestModel>{
    public SortablePayoutRequestsTableView(Context context) {
        super(context);
        initializetable(context);
    }
    private void initializetable(Context context) {
        // The header uses the invoice list header adapter, built for five columns like this table.
        this.setHeaderAdapter(new invoice_list_TableHeaderAdapter(context, 5));
        this.setColumnCount(5);

        this.setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(ContextCompat.getColor(context, R.color.table_data_row_even), ContextCompat.getColor(context, R.color.table_data_row_odd)));
        this.setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());

        // Weights 1, 3, 2, 2 and 1 add up to 9, so the notes column takes a third of the width and
        // the id and date columns take a ninth each.
        TableColumnWeightModel columnModel = new TableColumnWeightModel(5);
        columnModel.setColumnWeight(0, 1);
        columnModel.setColumnWeight(1, 3);
        columnModel.setColumnWeight(2, 2);
        columnModel.setColumnWeight(3, 2);
        columnModel.setColumnWeight(4, 1);
        this.setColumnModel(columnModel);
        // Columns 0 to 4 sort by server id, notes, amount, status and date added, all ascending as
        // PayoutComparators defines them.
        this.setColumnComparator(0, PayoutComparators.getPayoutRequestIdComparator());
        this.setColumnComparator(1, PayoutComparators.getPayoutRequestNotesComparator());
        this.setColumnComparator(2, PayoutComparators.getPayoutRequestAmountComparator());
        this.setColumnComparator(3, PayoutComparators.getPayoutRequestStatusComparator());
        this.setColumnComparator(4, PayoutComparators.getPayoutRequestDateComparator());
    }
    public SortablePayoutRequestsTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializetable(context);
    }

    public SortablePayoutRequestsTableView(Context context, AttributeSet attrs, int styleAttrs) {
        super(context, attrs, styleAttrs);
        initializetable(context);
    }
}
