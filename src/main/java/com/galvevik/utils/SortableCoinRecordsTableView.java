/*
 * A sortable table of coin records. Every constructor runs the same setup: alternating row
 * colours, bright sort arrows, relative column widths and one comparator for each sortable column.
 */
package com.galvevik.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.galvevik.R;
import com.galvevik.adapter.CoinRecordsTableHeaderAdapter;
import com.galvevik.models.CoinRecordModel;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SortStateViewProviders;
import de.codecrafters.tableview.toolkit.TableDataRowBackgroundProviders;

public class SortableCoinRecordsTableView extends SortableTableView<CoinRecordModel> {
    public SortableCoinRecordsTableView(Context context) {
        super(context);
        initializetable(context);
    }

    private void initializetable(Context context) {
        this.setHeaderAdapter(new CoinRecordsTableHeaderAdapter(context, 4));
        this.setColumnCount(5);

        // Even and odd rows take their two background colours from resources, so the colours
        // change without code changes.
        this.setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(ContextCompat.getColor(context, R.color.table_data_row_even), ContextCompat.getColor(context, R.color.table_data_row_odd)));
        this.setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());
        // Weights are relative shares. 3, 1, 1 and 2 add up to 7, so column 0 gets three sevenths
        // of the width and column 3 gets two sevenths.
        TableColumnWeightModel columnModel = new TableColumnWeightModel(4);
        columnModel.setColumnWeight(0, 3);
        columnModel.setColumnWeight(1, 1);
        columnModel.setColumnWeight(2, 1);
        columnModel.setColumnWeight(3, 2);
        this.setColumnModel(columnModel);
        // Columns 0 to 3 sort by notes, debit, credit and date. Tapping a header sorts by that
        // column's comparator.
        this.setColumnComparator(0, CoinRecordsComparator.getCoinRecordNotesComparator());
        this.setColumnComparator(1, CoinRecordsComparator.getCoinRecordDebitComparator());
        this.setColumnComparator(2, CoinRecordsComparator.getCoinRecordCreditComparator());
        this.setColumnComparator(3, CoinRecordsComparator.getCoinRecordDateComparator());
    }

    public SortableCoinRecordsTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializetable(context);
    }

    public SortableCoinRecordsTableView(Context context, AttributeSet attrs, int styleAttrs) {
        super(context, attrs, styleAttrs);
        initializetable(context);
    }


}
