/*
 * Supplies the header cells for the coin record table, labelling columns 0 to 3 as notes, debit,
 * credit and date added from string resources. This is the same order the coin record data adapter
 * fills them in. Each header is inflated from the same single-text layout the data cells use.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevik.R;

import de.codecrafters.tableview.TableHeaderAdapter;

public class CoinRecordsTableHeaderAdapter extends TableHeaderAdapter {
    public CoinRecordsTableHeaderAdapter(final Context context, final int backgroundColor) {
        super(context, backgroundColor);
    }

    @Override
    public View getHeaderView(final int columnIndex, final ViewGroup parentView) {
        View rowView = LayoutInflater.from(parentView.getContext()).inflate(
                R.layout.table_column_textview, parentView, false);
        TextView textViewTop = rowView.findViewById(R.id.tv_table_text_type_column);

        // An index outside 0 to 3 leaves the header text at the layout default.
        switch (columnIndex) {
            case 0:
                textViewTop.setText(getContext().getString(R.string.table_header_coin_notes));
                break;
            case 1:
                textViewTop.setText(getContext().getString(R.string.table_header_coin_debit));
                break;
            case 2:
                textViewTop.setText(getContext().getString(R.string.table_header_coin_credit));
                break;
            case 3:
                textViewTop.setText(getContext().getString(R.string.table_header_coin_dateadded));
                break;
        }
        return rowView;
    }
}
