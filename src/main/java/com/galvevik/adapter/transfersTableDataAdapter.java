/*
 * Renders each cell of a five-column transfers table from a TransferModel row: invoice id, notes,
 * amount with currency, a localized status, and date added. Normal and long-press cells share one
 * getView, which inflates a new text view for each call and picks the field by column index.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvevik.R;
import com.galvevik.models.TransferModel;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class transfersTableDataAdapter extends LongPressAwareTableDataAdapter<TransferModel> {

    public transfersTableDataAdapter(final Context context, final List<TransferModel> data, final TableView<TransferModel> tableView) {
        super(context, data, tableView);
    }

    @Override
    public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return getView(rowIndex, columnIndex, parentView);
    }
    @NonNull
    private View getView(int rowIndex, int columnIndex, ViewGroup parentView) {
        final TransferModel transfersModel = getRowData(rowIndex);
        final View renderedView;
        renderedView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.table_column_textview, parentView, false);

        TextView textview = renderedView.findViewById(R.id.tv_table_text_type_column);

        // Gives two decimals with thousands grouping, e.g. 2500 gives "2,500.00" and 0.75 gives
        // ".75".
        DecimalFormat formatter = new DecimalFormat("#,###.00");


        switch (columnIndex) {
            case 0:
                // Converted with String.valueOf because calling setText with an int looks up a
                // string resource instead of showing the number.
                textview.setText(String.valueOf(transfersModel.getInvoiceid()));
                break;
            case 1:
                textview.setText(transfersModel.getNotes());
                break;
            case 2:
                // The currency string is put in front with no space, e.g. "$" and 2500 give
                // "$2,500.00".
                textview.setText(transfersModel.getCurrency() + formatter.format(transfersModel.getAmount()));
                break;
            case 3:
                // Compares the status without regard to case against three known values and shows
                // the matching localized string, e.g. "PENDING" shows R.string.pending; any other
                // status leaves the cell empty, and getStatus must not return null.
                String status = transfersModel.getStatus().equalsIgnoreCase("pending")? getContext().getString(R.string.pending) : transfersModel.getStatus().equalsIgnoreCase("fundtransferconfirmed")? getContext().getString(R.string.fundtransferconfirmed) : transfersModel.getStatus().equalsIgnoreCase("fundtransfernotconfirmed")? getContext().getString(R.string.fundtransfernotconfirmed) : "";
                textview.setText(status);
                break;
            case 4:
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                // The stored value goes to Date(long), so it is read as epoch milliseconds and
                // shown as yyyy/MM/dd in the default time zone.
                Date date = new Date(transfersModel.getDateadded());
                textview.setText(dateFormat.format(date));
        }
        return renderedView;
    }

    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return getView(rowIndex, columnIndex, parentView);
    }

}
