/*
 * Lists browsers, each with an icon chosen from its device-details text and a remove button. The
 * adapter does not delete a browser itself: a tap hands the item and its position to the listener,
 * which can then call removeItem to drop the row.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.interfaces.OnQrBrowserEventListener;
import com.galvevik.models.QRModel;

import java.util.List;

public class qrBrowserDataAdapter  extends  RecyclerView.Adapter<qrBrowserDataAdapter.qrBrowserViewHolder>  {

    private List<QRModel> qrModelList;
    private Context context;
    private OnQrBrowserEventListener listener;

    @Override
    public qrBrowserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qr_browser_item,
                parent, false);

        return new qrBrowserViewHolder(view);
    }
    public qrBrowserDataAdapter(List<QRModel> qrModelList, Context context, OnQrBrowserEventListener listener) {
        this.qrModelList = qrModelList;
        this.context = context;
        this.listener = listener;
    }
    @Override
    public void onBindViewHolder(qrBrowserViewHolder holder, final int position) {
        final QRModel qrModel = qrModelList.get(position);
        holder.button_remove.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Passes the model and the position captured at bind time. removeItem rebinds the
                // later rows so these positions stay current.
                listener.deleteQRBrowser(qrModel,position);
            }
        });
        // Lowercased so the checks ignore case. The first check that matches wins. For example, a
        // string containing both "safari" and "chrome" gets the Safari icon, and one containing
        // both "chrome" and "edge" gets the Chrome icon.
        String details =  qrModel.getDevicedetails().toLowerCase();
        int res;
        if(details.contains("firefox")){
            res = R.drawable.firefox;
        }else if(details.contains("safari")){
            res = R.drawable.safari;
        }else if(details.contains("chrome")){
            res = R.drawable.chrome;
        }else if(details.contains("explorer") || details.contains("edge")){
            res = R.drawable.iexplorer;
        }else if(details.contains("opera")){
            res = R.drawable.opera;
        }else {
            res = R.drawable.browser;
        }
        holder.iv_logo.setImageResource(res);
        // The details are shown with their original case.
        holder.tv_device_details.setText(qrModel.getDevicedetails());
    }
    @Override
    public int getItemCount() {
        return qrModelList.size();
    }

    /**
     * Removes the item from the shared list, then rebinds every row from that position on so their
     * click handlers capture the shifted positions. For example, removing row 1 of 4 leaves 3 rows
     * and refreshes the range (1, 3).
     */
    public void removeItem(int position) {
        qrModelList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, qrModelList.size());
    }


    public class qrBrowserViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_logo;
        private TextView tv_device_details;
        private Button button_remove;
        public qrBrowserViewHolder(View itemView){
            super(itemView);
            iv_logo = itemView.findViewById(R.id.iv_browserimage);
            tv_device_details = itemView.findViewById(R.id.tv_device_details);
            button_remove = itemView.findViewById(R.id.button_remove_browser);
        }
    }
}
