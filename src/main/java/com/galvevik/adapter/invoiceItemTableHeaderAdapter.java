/*
 * Supplies the five header cells of the invoice-item table in the same column order as the item
 * data adapter: item, description, cost, quantity and price. The cost and price labels carry the
 * invoice's currency in parentheses, read from the InvoiceModel given to the constructor.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevik.R;
import com.galvevik.models.InvoiceModel;

import de.codecrafters.tableview.TableHeaderAdapter;

public class invoiceItemTableHeaderAdapter  extends TableHeaderAdapter {
    private InvoiceModel inv;
    public invoiceItemTableHeaderAdapter(final Context context,InvoiceModel _inv) {
        super(context);
        // Sets the count in the base adapter; getColumnCount below also returns 5, so both agree.
        setColumnCount(5);
        // Must be non-null before headers render, because columns 2 and 4 read its currency field.
        inv = _inv;
    }

    @Override
    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        View renderedView = null;

        renderedView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.table_column_textview, parentView, false);
        TextView tv_table_text_type_column = renderedView.findViewById(R.id.tv_table_text_type_column);

        switch (columnIndex) {
            case 0:
                tv_table_text_type_column.setText(getContext().getString(R.string.table_header_invoice_item) );
                break;
            case 1:
                tv_table_text_type_column.setText( getContext().getString(R.string.table_header_invoice_description));
                break;
            case 2:

                // With currency EUR this reads as the cost label followed directly by (EUR), with
                // no space between them.
                tv_table_text_type_column.setText(getContext().getString(R.string.table_header_invoice_cost) + "(" +inv.currency+")");
                break;
            case 3:
                tv_table_text_type_column.setText( getContext().getString(R.string.table_header_invoice_qty));
                break;
            case 4:
                tv_table_text_type_column.setText(getContext().getString(R.string.table_header_invoice_price) + "(" +inv.currency+")");
                break;
        }
        return renderedView;

    }
    @Override
    protected int getColumnCount() {
        return 5;
    }
}
