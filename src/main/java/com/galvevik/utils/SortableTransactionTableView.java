/*
 * A sortable table of transactions. Every constructor runs the same setup: header, alternating row
 * colours, sort arrows, relative column widths and comparators.
 */
package com.galvevik.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.galvevik.R;
import com.galvevik.adapter.transactionTableHeaderAdapter;
import com.galvevik.models.TransactionModel;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SortStateViewProviders;
import de.codecrafters.tableview.toolkit.TableDataRowBackgroundProviders;

public class SortableTransactionTableView extends SortableTableView<TransactionModel> {


    public SortableTransactionTableView(Context context) {
        super(context);
        initializetable(context);
    }
    public SortableTransactionTableView(Context context, AttributeSet attributes) {
        super(context, attributes);
        initializetable(context);
    }
    public SortableTransactionTableView(Context context, AttributeSet attributes, int styleAttributes) {
        super(context, attributes, styleAttributes);
        initializetable(context);
    }
    private void initializetable(Context context)
    {
        this.setHeaderAdapter(new transactionTableHeaderAdapter(context,5));

        this.setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(ContextCompat.getColor(context, R.color.table_data_row_even), ContextCompat.getColor(context, R.color.table_data_row_odd)));
        this.setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());
        // Weights 1, 2, 3, 3 and 1 add up to 10, so columns 2 and 3 each take 30% of the width.
        TableColumnWeightModel columnModel = new TableColumnWeightModel(5);
        columnModel.setColumnWeight(0,1);
        columnModel.setColumnWeight(1,2);
        columnModel.setColumnWeight(2,3);
        columnModel.setColumnWeight(3,3);
        columnModel.setColumnWeight(4,1);
        this.setColumnModel(columnModel);

        // Comparators are set for columns 0, 1, 3 and 4, by id, card, amount and date. Column 2
        // has none, so it has no sort order.
        this.setColumnComparator(0, TransactionComparators.getTransactionIDComparator());
        this.setColumnComparator(1,TransactionComparators.getTransactionCardComparator());
        this.setColumnComparator(3,TransactionComparators.getTransactionAmountComparator());
        this.setColumnComparator(4,TransactionComparators.getTransactionDateComparator());

    }
}
