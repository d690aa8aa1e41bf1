/*
 * Fills the four columns of a coin record table: notes, debit, credit and date added. Normal and
 * long-press cells both come from one builder, which inflates a fresh single-text view for each
 * cell and picks its text by column index.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevik.R;
import com.galvevik.models.CoinRecordModel;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CoinRecordsDataAdapter extends LongPressAwareTableDataAdapter<CoinRecordModel> {
    public CoinRecordsDataAdapter(final Context context, final List<CoinRecordModel> data, final TableView<CoinRecordModel> tableView) {
        super(context, data, tableView);
    }

    @Override
    public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return getRowView(rowIndex, columnIndex, parentView);
    }

    /**
     * Looks up the row's record and sets the text according to the column. A column index outside
     * 0 to 3 returns the inflated view with its layout's default text.
     */
    private View getRowView(int rowIndex, int columnIndex, ViewGroup parent) {
        final CoinRecordModel coinRecordModel = getRowData(rowIndex);
        View rowView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.table_column_textview, parent, false);
        TextView textViewBottom = rowView.findViewById(
                R.id.tv_table_text_type_column);
        DecimalFormat df = new DecimalFormat("#,###.00");

        switch (columnIndex) {
            case 0:
                textViewBottom.setText(coinRecordModel.getNotes());
                break;
            case 1:
                // Debit and credit are shown through String.valueOf, with no grouping or fixed
                // decimals.
                textViewBottom.setText(String.valueOf(coinRecordModel.getDebit()));
                break;
            case 2:
                textViewBottom.setText(String.valueOf(coinRecordModel.getCredit()));
                break;
            case 3:
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                // Date added is read as milliseconds since the epoch and formatted in the device's
                // default time zone. For example, 86400000 shows as 1970/01/02 in UTC.
                Date theDate = new Date(coinRecordModel.getDateadded());
                textViewBottom.setText(dateFormat.format(theDate));
                break;
        }
        return rowView;
    }

    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return getRowView(rowIndex, columnIndex, parentView);
    }
}
