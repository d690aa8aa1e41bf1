/*
 * Fills the five columns of a payout request table: server ID, notes, amount with currency,
 * localised status and date added. Normal and long-press cells share one builder, which inflates a
 * fresh single-text view per cell and picks its text by column index. The column order matches the
 * payout request header adapter.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvevik.R;
import com.galvevik.models.PayoutRequestModel;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PayoutRequestDataAdapter extends LongPressAwareTableDataAdapter<PayoutRequestModel> {
    public PayoutRequestDataAdapter(final Context context, final List<PayoutRequestModel> data, final TableView<PayoutRequestModel> tableView) {
        super(context, data, tableView);
    }

    @Override
    public View getDefaultCellView(final int rowIndex, final int columnIndex, final ViewGroup parentView) {
        return getView(rowIndex, columnIndex, parentView);
    }

    @NonNull
    private View getView(final int rowIndex, final int columnIndex, final ViewGroup parent) {
        final PayoutRequestModel payoutRequestModel = getRowData(rowIndex);
        View rowView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.table_column_textview, parent, false);
        TextView textViewBottom = rowView.findViewById(
                R.id.tv_table_text_type_column);
        // The pattern groups thousands and always prints two decimals. In an English locale,
        // 1234.5 becomes 1,234.50, and 0.5 becomes .50 because no integer digit is forced.
        DecimalFormat df = new DecimalFormat("#,###.00");

        switch (columnIndex) {
            case 0:
                // The server ID is dereferenced directly, so the row must have a non-null one.
                textViewBottom.setText(payoutRequestModel.getServerid().toString());
                break;
            case 1:
                textViewBottom.setText(payoutRequestModel.getNotes());
                break;
            case 2:
                // The resource format takes the currency first and the formatted amount second.
                textViewBottom.setText(String.format(
                        getContext().getString(R.string.payout_amount_string),
                        payoutRequestModel.getCurrency(),
                                df.format(payoutRequestModel.getAmount())
                        ));
                break;
            case 3:
                // The status is matched, ignoring case, against three known values and mapped to a
                // localised string. Any other value shows as empty text, and the status must be
                // non-null.
                String status = "";
                if(payoutRequestModel.getStatus().equalsIgnoreCase("pending")){
                    status = getContext().getString(R.string.pending);
                }
                else if(payoutRequestModel.getStatus().equalsIgnoreCase("payoutrequestconfirmed")){
                    status = getContext().getString(R.string.payoutrequestconfirmed);
                }
                else if(payoutRequestModel.getStatus().equalsIgnoreCase("payoutrequestnotconfirmed")){
                    status = getContext().getString(R.string.payoutrequestnotconfirmed);
                }
                textViewBottom.setText(status);
                break;
            case 4:
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                // Date added is read as epoch milliseconds and shown as year/month/day in the
                // device's default time zone.
                Date theDate = new Date(payoutRequestModel.getDateadded());
                textViewBottom.setText(dateFormat.format(theDate));
                break;
        }
        return rowView;
    }

    @Override
    public View getLongPressCellView(final int rowIndex, final int columnIndex, final ViewGroup parentView) {
        return getView(rowIndex, columnIndex, parentView);
    }
}
