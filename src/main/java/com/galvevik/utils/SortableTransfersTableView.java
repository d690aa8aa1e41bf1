/*
 * Configures a five-column sortable table of TransferModel rows. Every constructor runs the same
 * setup after the parent constructor, so the view behaves alike whether it is built in code or
 * inflated from layout XML. The setup fixes the header, the alternating row colours, the column
 * widths and one comparator per column, which the library uses when a header is tapped.
 */
package com.galvevik.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.galvevik.R;
import com.galvevik.adapter.invoice_list_TableHeaderAdapter;
import com.galvevik.models.TransferModel;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SortStateViewProviders;
import de.codecrafters.tableview.toolkit.TableDataRowBackgroundProviders;

public class SortableTransfersTableView extends SortableTableView<TransferModel> {
    public SortableTransfersTableView(Context context) {
        super(context);
        initializetable(context);
    }
    private  void  initializetable(Context context){
        // The header adapter, setColumnCount and the weight model all assume five columns, so
        // changing one without the others misaligns headers and cells.
        setHeaderAdapter(new  invoice_list_TableHeaderAdapter(context, 5));
        setColumnCount(5);
        setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(ContextCompat.getColor(context, R.color.table_data_row_even), ContextCompat.getColor(context, R.color.table_data_row_odd)));
        setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());
        // Weights 1, 3, 2, 2, 1 add up to 9, so column 1 gets 3/9 (a third) of the width, and
        // columns 0 and 4 get a ninth each.
        final TableColumnWeightModel columnModel = new TableColumnWeightModel(5);
        columnModel.setColumnWeight(0, 1);
        columnModel.setColumnWeight(1, 3);
        columnModel.setColumnWeight(2, 2);
        columnModel.setColumnWeight(3, 2);
        columnModel.setColumnWeight(4, 1);
        setColumnModel(columnModel);

        // Comparators are bound by column index in the same order as the weights: 0 id, 1 notes, 2
        // amount, 3 status, 4 date.
        setColumnComparator(0, TransfersComparators.getTransferIdComparator());
        setColumnComparator(1, TransfersComparators.getTransferNotesComparator());
        setColumnComparator(2, TransfersComparators.getTransferAmountComparator());
        setColumnComparator(3, TransfersComparators.getTransferStatusComparator());
        setColumnComparator(4, TransfersComparators.getTransferDateComparator());


    }

    public SortableTransfersTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializetable(context);
    }

    public SortableTransfersTableView(Context context, AttributeSet attrs, int styleAttributes) {
        super(context, attrs, styleAttributes);
        initializetable(context);
    }
}
