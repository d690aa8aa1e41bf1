/*
 * Produces five header labels: ID, notes, amount, status and transaction date. They come in the
 * same order and from the same string resources as the payout request header adapter, each in a
 * view inflated from the shared single-text table layout.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevik.R;

import de.codecrafters.tableview.TableHeaderAdapter;

public class TransfersTableHeaderAdapter extends TableHeaderAdapter {
    public TransfersTableHeaderAdapter(final Context context, final int backgroundColor) {
        super(context, backgroundColor);
    }

    @Override
    public View getHeaderView(final int columnIndex, final ViewGroup parentView) {
        View rowView = LayoutInflater.from(parentView.getContext()).inflate(
                R.layout.table_column_textview, parentView, false);
        TextView textViewTop = rowView.findViewById(R.id.tv_table_text_type_column);

        // An index outside 0 to 4 leaves the text view at its layout default.
        switch (columnIndex) {
            case 0:
                textViewTop.setText(getContext().getString(R.string.table_header_transfer_id));
                break;
            case 1:
                textViewTop.setText(getContext().getString(R.string.table_header_transfer_notes));
                break;
            case 2:
                textViewTop.setText(getContext().getString(R.string.table_header_transfer_amount));
                break;
            case 3:
                textViewTop.setText(getContext().getString(R.string.table_header_transfer_status));
                break;
            case 4:
                textViewTop.setText(getContext().getString(R.string.table_header_transaction_date));
                break;
        }
        return rowView;
    }
}
