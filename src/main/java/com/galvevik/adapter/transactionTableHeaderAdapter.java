/*
 * Supplies the five header titles of the transactions table from string resources, in the column
 * order transactionTableDataAdapter fills: id, card, notes, amount, date.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevik.R;

import de.codecrafters.tableview.TableHeaderAdapter;

public class transactionTableHeaderAdapter extends TableHeaderAdapter {

    public transactionTableHeaderAdapter(Context context, int fontColorResource) {
        super(context, fontColorResource);
    }

    @Override
    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        // Inflates the same single-text layout as the data cells, a new view for each header cell.
        final View renderedView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.table_column_textview, parentView, false);

        TextView textview = renderedView.findViewById(R.id.tv_table_text_type_column);

        // An index outside 0 to 4 leaves the header text as the layout defines it; adding a column
        // needs a case here and in the data adapter.
        switch (columnIndex) {
            case 0:
                textview.setText(getContext().getString(R.string.table_header_transaction_id));
                break;
            case 1:
                textview.setText(getContext().getString(R.string.table_header_transaction_card));
                break;
            case 2:
                textview.setText(getContext().getString(R.string.table_header_transaction_notes));
                break;
            case 3:
                textview.setText(getContext().getString(R.string.table_header_transaction_amount));
                break;
            case 4:
                textview.setText(getContext().getString(R.string.table_header_transaction_date));
                break;
        }

        return renderedView;
    }
}
