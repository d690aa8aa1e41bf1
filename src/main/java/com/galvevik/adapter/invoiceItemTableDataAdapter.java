/*
 * Renders invoice line items as cells of a five-column table: name, description, cost, quantity
 * and price. Normal and long-press cells are built the same way through getView. additem appends
 * to the adapter's own backing data and then redraws the whole table.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevik.R;
import com.galvevik.models.InvoiceItemModel;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

import java.text.DecimalFormat;
import java.util.List;

public class invoiceItemTableDataAdapter extends LongPressAwareTableDataAdapter<InvoiceItemModel> {

    public invoiceItemTableDataAdapter(Context context, List<InvoiceItemModel> data, TableView<InvoiceItemModel> tableView) {
        super(context, data, tableView);
    }

    @Override
    public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return getView(rowIndex, columnIndex, parentView);
    }

    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return getView(rowIndex, columnIndex, parentView);
    }

    /**
     * Inflates a fresh cell on every call, with no reuse of an earlier view.
     */
    private View getView(int rowIndex, int columnIndex, ViewGroup parentView) {
        InvoiceItemModel model = getRowData(rowIndex);
        View renderedView = null;
        renderedView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.table_column_textview, parentView, false);
        TextView tv_table_text_type_column = renderedView.findViewById(R.id.tv_table_text_type_column);
        // The pattern always prints two decimals with thousands grouping but no forced integer
        // digit, so 1234.5 becomes 1,234.50 and 0.5 becomes .50.
        DecimalFormat fmt = new  DecimalFormat("#,###.00");

        // Any column index past 4 matches no case and leaves the layout's default text in the
        // cell.
        switch (columnIndex) {
            case 0:
                tv_table_text_type_column.setText(model.getItemname() );
                break;
            case 1:
                tv_table_text_type_column.setText(model.getItemdescription() );
                break;
            case 2:
                tv_table_text_type_column.setText(fmt.format(model.getCost()));
                break;
            case 3:
                // Concatenating an empty string turns the quantity into text before it reaches
                // setText.
                tv_table_text_type_column.setText( model.getQty() + "");
                break;
            case 4:
                tv_table_text_type_column.setText(fmt.format(model.getPrice()));
                break;
        }


        return renderedView;
    }


    @Override
    public int getCount() {
        return super.getCount();
    }

    public void additem(InvoiceItemModel item)
    {
        // notifyDataSetChanged rebinds every cell, not just the new row.
        getData().add(item);
        this.notifyDataSetChanged();
    }
}
