/*
 * Renders each cell of a five-column transactions table from a TransactionModel row: transaction
 * id, card last four digits, notes, amount with currency, and date added. Normal and long-press
 * cells go through the same getView, so both look the same, and every call inflates a new text
 * view.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvevik.R;
import com.galvevik.models.TransactionModel;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class transactionTableDataAdapter extends LongPressAwareTableDataAdapter<TransactionModel> {

    public transactionTableDataAdapter(final Context context, final List<TransactionModel> data, final TableView<TransactionModel> tableView) {
        super(context, data, tableView);
    }

    @Override
    public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return getView(rowIndex, columnIndex, parentView);
    }
    /**
     * The column index picks the field; an index outside 0 to 4 leaves the text view as the layout
     * defines it.
     */
    @NonNull
    private View getView(int rowIndex, int columnIndex, ViewGroup parentView) {
        final TransactionModel transactionModel = getRowData(rowIndex);
        final View renderedView;
        renderedView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.table_column_textview, parentView, false);

        TextView textview = renderedView.findViewById(R.id.tv_table_text_type_column);

        // Gives two decimals with thousands grouping and no forced leading zero, e.g. 1234.5 gives
        // "1,234.50" and 0.5 gives ".50".
        DecimalFormat formatter = new DecimalFormat("#,###.00");


        switch (columnIndex) {
            case 0:
                textview.setText(transactionModel.getTransactionid());
                break;
            case 1:
                textview.setText(transactionModel.getLast4digits());
                break;
            case 2:
                textview.setText(transactionModel.getNotes());
                break;
            case 3:
                // The currency string is put in front with no space, e.g. "$" and 1234.5 give
                // "$1,234.50".
                textview.setText(transactionModel.currency + formatter.format(transactionModel.getAmount()));
                break;
            case 4:
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                // The stored value goes to Date(long), so it is read as milliseconds since the
                // epoch and shown as yyyy/MM/dd in the default time zone.
                Date date = new Date(transactionModel.getDateadded());
                textview.setText(dateFormat.format(date));
        }
        return renderedView;
    }

    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return getView(rowIndex, columnIndex, parentView);
    }

}
