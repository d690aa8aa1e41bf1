/*
 * Shows incoming requests with the sender's name, thumbnail, and accept and reject buttons. An
 * answer sets the approval flag on the model, disables both buttons and runs a background task
 * that sends the answer through the request controller. The result comes back on the main thread:
 * a server message appears in a dialog and a successful answer removes the request from the list,
 * while no result shows a connection toast. addItems appends later pages to the same list.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.controllers.requestController;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.RequestModel;
import com.galvevik.tasks.DownloadProfileTask2;
import com.galvevik.utils.RoundedImageView;

import java.util.List;

public class request_listDataAdapter extends RecyclerView.Adapter<request_listDataAdapter.request_listViewHolder> {

    private List<RequestModel> requestModelList;
    private Context context;



    public request_listDataAdapter(List<RequestModel> requestModelList, Context context) {
        this.requestModelList = requestModelList;
        this.context = context;
    }




    @Override
    public request_listViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_item,
                parent, false);

        return new request_listViewHolder(view);
    }


    @Override
    public long getItemId(int position) {
        // The request's own id serves as the row id. RecyclerView uses it only when stable ids are
        // turned on.
        return requestModelList.get(position).getId();
    }

    @Override
    public void onBindViewHolder(final request_listViewHolder holder,final int position) {
        final RequestModel requestModel = requestModelList.get(position);
        // The name is shown as the last name, a space, then the first name.
        holder.tv_name.setText(requestModel.get_fromuser().getLastname() + " " + requestModel.get_fromuser().getFirstname());
        // A new download task runs on every bind and writes into this holder's image view.
        new DownloadProfileTask2(holder.img_profilepix, requestModel.get_fromuser().getThumbnail(),context).execute();
        // A recycled holder may still have the buttons a pending answer disabled.
        holder.btn_accept.setEnabled(true);
        holder.btn_reject.setEnabled(true);
        holder.btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set on the model before the task starts because doInBackground reads
                // it from there.
                requestModel.setIsapproved(true);
                // Both buttons are disabled so only one answer per request is in flight. They are
                // enabled again when the call ends, whether or not a result arrives.
                holder.btn_accept.setEnabled(false);
                holder.btn_reject.setEnabled(false);
                new respondToRequestTask(requestModel,context,holder,position).execute();
            }
        });
        holder.btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestModel.setIsapproved(false);
                holder.btn_accept.setEnabled(false);
                holder.btn_reject.setEnabled(false);
                new respondToRequestTask(requestModel,context,holder,position).execute();
            }
        });
    }
    /**
     * Appends the rows of a later page.
     */
    public void addItems(List<RequestModel> more) {
        // The old size is where the new rows begin. For example, 10 rows plus a page of 5 notifies
        // positions 10 to 14.
        int start = requestModelList.size();
        requestModelList.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public int getItemCount() {
        return requestModelList.size();
    }


    public class request_listViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_name;
        private Button btn_accept;
        private Button btn_reject;
        private RoundedImageView img_profilepix;
        private ProgressBar prog_image;
        private TextView tv_tryagain;
        public request_listViewHolder(View itemView){
            super(itemView);
            tv_tryagain = itemView.findViewById(R.id.tv_request_tryagain);
            tv_name = itemView.findViewById(R.id.tv_request_name);
            btn_accept = itemView.findViewById(R.id.button_accept_request);
            btn_reject = itemView.findViewById(R.id.button_reject_request);
            img_profilepix = itemView.findViewById(R.id.iv_request_image_profile);
            prog_image = itemView.findViewById(R.id.prog_request_img_load);

        }

    }






    /**
     * Sends one accept or reject answer off the main thread, then updates the dialog, the buttons
     * and the list on the main thread.
     */
    private class respondToRequestTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private RequestModel requestModel;
        private Context context;
        private  requestController controller;
        private  request_listViewHolder holder;
        private  int position;


        public respondToRequestTask(RequestModel requestModel, Context context, request_listViewHolder holder,int position) {
            this.requestModel = requestModel;
            this.context = context;
            // Each task builds its own controller from the context it was given.
            this.controller = new requestController(context);
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected ActionResponseModel doInBackground(Void... params) {
            // Runs off the main thread and sends the request id with the approval flag already set
            // on the model.
            return this.controller.respondtorequest(requestModel.getId(),requestModel.isapproved());
        }

        @Override
        protected void onPostExecute(ActionResponseModel result) {
            super.onPostExecute(result);
            // A null result is treated as no connection: a toast is shown, and the buttons are
            // enabled again so the user can answer once more.
            if(result != null){
                // The dialog shows the server's message whether the status is true or false, and
                // its close button only dismisses it.
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setIcon(R.mipmap.dermcarelogo);
                dialog.setMessage(result.getMessage());
                dialog.setNegativeButton(R.string.action_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                dialog.show();
                holder.btn_accept.setEnabled(true);
                holder.btn_reject.setEnabled(true);
                // Only a true status removes the request. On a false status the row stays, and its
                // buttons are enabled again so it can be answered once more.
                if(result.isStatus()){
                    // the bound position may be stale after earlier removals
                    int index = requestModelList.indexOf(requestModel);
                    if(index >= 0){
                        requestModelList.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            }
            else {
                holder.btn_accept.setEnabled(true);
                holder.btn_reject.setEnabled(true);
                displaytoast(context.getResources().getString(R.string.derm_pay_check_internet_connection));
            }
        }
    }

    /**
     * Shows a short toast using the adapter's context.
     */
    public void displaytoast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
