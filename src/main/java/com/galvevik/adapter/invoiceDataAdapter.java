/*
 * Binds a list of InvoiceItemModel entries into invoice_item rows, one row per line item showing
 * description, cost, price and quantity. The list reference passed in is kept as is, so
 * getItemCount follows whatever that list holds when the RecyclerView asks.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.models.InvoiceItemModel;

import java.util.List;

public class invoiceDataAdapter extends RecyclerView.Adapter<invoiceDataAdapter.ViewHolder>  {

    List<InvoiceItemModel> data;
    Context context;

    public invoiceDataAdapter(List<InvoiceItemModel> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public invoiceDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.invoice_item, parent, false);
        return new invoiceDataAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(invoiceDataAdapter.ViewHolder holder, int position) {
        InvoiceItemModel item = data.get(position);
        // A null entry skips binding, so that row keeps whatever its views last showed.
        if(item!=null)
        {
            holder.tv_item_description.setText(item.getItemdescription());
            // Cost and price each read as the currency, one space, then the value's string form.
            holder.tv_item_cost.setText( item.getCurrency() + " " +  item.getCost());
            holder.tv_item_price.setText( item.getCurrency() + " " + item.getPrice());
            // String.valueOf turns the quantity into text first, because setText with a bare int
            // would treat it as a string resource id.
            holder.tv_item_qty.setText( String.valueOf(item.getQty()));
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_item_description;
        private TextView tv_item_cost;
        private TextView tv_item_price;
        private TextView tv_item_qty;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_item_description = itemView.findViewById(R.id.tv_item_description);
            tv_item_cost = itemView.findViewById(R.id.tv_item_cost);
            tv_item_price = itemView.findViewById(R.id.tv_item_price);
            tv_item_qty = itemView.findViewById(R.id.tv_item_qty);
        }
    }

}
