/*
 * Renders a five-column invoice list: invoice id, the other party's user name, total, issue date
 * and paid status. The isdoctor flag set at construction chooses which user name column 1 shows
 * and whether column 2 adds the service fee. Default and long-press cells are built the same way
 * through getRowView.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevik.R;
import com.galvevik.models.InvoiceModel;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class invoice_listDataAdapter extends LongPressAwareTableDataAdapter<InvoiceModel> {

    /**
     * Fixed at construction; it decides the name in column 1 and whether column 2 adds the fee.
     */
    boolean isdoctor = false;
    public invoice_listDataAdapter(Context context, List<InvoiceModel> data,
                                   TableView<InvoiceModel> tableView , boolean isdoc) {

        super(context, data, tableView);
        isdoctor = isdoc;
    }


    @Override
    public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return getRowView(rowIndex, columnIndex, parentView);
    }

    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return getRowView(rowIndex, columnIndex, parentView);
    }

    private View getRowView(int rowIndex, int columnIndex, ViewGroup parentView) {
        InvoiceModel invoiceModel = getRowData(rowIndex);
        View renderedView = null;
        renderedView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.table_column_textview, parentView, false);
        // Two decimals with grouping and no forced integer digit, so 1250 prints as 1,250.00.
        DecimalFormat fmt = new  DecimalFormat("#,###.00");
        TextView tv_table_text_type_column = renderedView.findViewById(R.id.tv_table_text_type_column);
        switch (columnIndex) {
            case 0:
                tv_table_text_type_column.setText(""+invoiceModel.getInvid());
                break;
            case 1:
                // A doctor sees the receiving user's name; anyone else sees the owner's.
                tv_table_text_type_column.setText(isdoctor?invoiceModel.getRecieveusername():invoiceModel.getOwnerusername());
                break;
            // Worked example: a total of 1200 with a fee of 50 shows the currency then 1,250.00
            // for a patient and 1,200.00 for a doctor; a null fee adds 0.0, and the currency sits
            // right before the number with no space.
            case 2:
                // Patients see the total including the service fee; doctors see it without.
                tv_table_text_type_column.setText(new StringBuilder().append(invoiceModel.currency).append(fmt.format(invoiceModel.getTotal() + ((!isdoctor && invoiceModel.getServicefee() !=null)?invoiceModel.getServicefee().doubleValue():0.0))).toString());
                break;
            case 3:
                // SimpleDateFormat uses the device's default locale and time zone here, so the day
                // shown depends on the zone.
                tv_table_text_type_column.setText( new SimpleDateFormat("yyyy/MM/dd").format((new Date(invoiceModel.getInvoicedate()))));
                break;
            case 4:
                // Paid invoices show the paid string in green; unpaid ones show a dash in red.
                if(invoiceModel.getispaid()) {
                    tv_table_text_type_column.setText(getContext().getString(R.string.invoice_paid));
                    tv_table_text_type_column.setTextColor(Color.GREEN);
                }else
                {
                    tv_table_text_type_column.setText("-");
                    tv_table_text_type_column.setTextColor(Color.RED);
                }
                break;
        }
        return renderedView;
    }
}
