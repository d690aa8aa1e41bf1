/*
 * Supplies header cells for the invoice list table, labelling columns 0 to 4 as number, user name,
 * total, issue date and status to match the list data adapter. The column count comes from the
 * caller, and any index outside 0 to 4 leaves the layout's default text.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevik.R;

import de.codecrafters.tableview.TableHeaderAdapter;

public class invoice_list_TableHeaderAdapter extends TableHeaderAdapter {

    public invoice_list_TableHeaderAdapter(final Context context, final int columnCount) {super(context, columnCount);}


    @Override
    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        View renderedView = null;

        // Inflates a new header view on every call from the shared single-text column layout.
        renderedView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.table_column_textview, parentView, false);
        TextView tv_table_text_type_column = renderedView.findViewById(R.id.tv_table_text_type_column);

        switch (columnIndex) {
            case 0:
                tv_table_text_type_column.setText(
                        getContext().getString(R.string.table_header_invoice_number));
                break;
            case 1:
                tv_table_text_type_column.setText(getContext().getString(R.string.table_header_invoice_username));
                break;
            case 2:
                tv_table_text_type_column.setText(getContext().getString(R.string.table_header_invoice_total));
                break;
            case 3:
                tv_table_text_type_column.setText( getContext().getString(R.string.table_header_invoice_issuedate));
                break;
            case 4:
                tv_table_text_type_column.setText( getContext().getString(R.string.table_header_invoice_status));
                break;

        }
        return renderedView;

    }
}
