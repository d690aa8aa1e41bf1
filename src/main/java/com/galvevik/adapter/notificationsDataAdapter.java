/*
 * Binds stored notifications to list rows that show caption, content, relative age and a
 * background that depends on read state. Tapping a row parses nothing new: it uses the JSON data
 * parsed at bind time, marks the notification read, saves it through the database adapter and
 * opens a screen chosen by the data's "type" field. Request-type rows start with a placeholder
 * picture that a background task replaces with the sender's profile picture. The adapter keeps the
 * caller's list by reference; updateItem changes it in place and updateData swaps it, and both
 * notify the RecyclerView so rows are bound again.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.db.databaseconstants;
import com.galvevik.db.dbadapter;
import com.galvevik.models.NotificationModel;
import com.galvevik.tasks.DownloadProfileTask2;
import com.galvevik.utils.RoundedImageView;
import com.galvevik.utils.dateutils;
import com.galvevik.views.bank_account;
import com.galvevik.views.doctor_home;
import com.galvevik.views.invoice;
import com.galvevik.views.patient_home;
import com.galvevik.views.requests;
import com.galvevik.views.transactions;

import java.util.List;

import org.json.JSONObject;

public class notificationsDataAdapter  extends RecyclerView.Adapter<notificationsDataAdapter.notificationViewHolder> {

    /**
     * The caller's list, stored by reference. updateItem writes into it and updateData replaces
     * it.
     */
    List<NotificationModel> notificationModels;
    /**
     * Used to start the target screens, to open the database on a tap and to run the picture
     * downloads.
     */
    Context context;

    public notificationsDataAdapter(List<NotificationModel> notificationModels,Context context){
        this.notificationModels = notificationModels;
        this.context = context;
    }

    @Override
    public notificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item,
                parent, false);

        return new notificationViewHolder(view);
    }
    @Override
    public void onBindViewHolder(notificationViewHolder holder, int position) {

        // Any failure while binding is swallowed, and the row keeps whatever the earlier steps
        // set. Failures include a missing "user" or "profilepix".
        try{
            final NotificationModel notificationModel = this.notificationModels.get(position);
            if(notificationModel != null){
                // Set on every bind because holders are recycled. Read items get the normal
                // background and unread items get the inverse one.
                holder.LLBody.setBackgroundResource(notificationModel.isread() ? R.drawable.general_list_item_background : R.drawable.general_list_item_background_inverse);
                // Parsed once per bind and captured by the click listener, so a tap uses the data
                // of the item bound at that moment. Data that is not a JSON object reads as null:
                // the row is still filled in, and a tap on it does nothing.
                JSONObject parsed = null;
                try{
                    parsed = new JSONObject(notificationModel.getData());
                }catch(Exception e){
                }
                final JSONObject data = parsed;
                holder.tvBody.setText(notificationModel.getContent());
                holder.tvTitle.setText(notificationModel.getCaption());
                holder.tvDate.setText(dateutils.getTimeago(notificationModel.getDateadded()));
                holder.LLBody.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh database adapter is made for each tap. It is opened and closed
                        // inside this handler, on both the normal path and the exception path.
                        dbadapter db = new dbadapter(context);
                        try{
                            db.open();
                            if(data != null){
                                // Navigation follows the "type" inside the JSON data, while the
                                // thumbnail below follows the model's own getType().
                                String type = data.optString("type",null);
                                // The item is stamped with the current time, flagged read and
                                // saved before any screen opens. This handler does not change the
                                // row's background, so that shows only after the row is bound
                                // again.
                                notificationModel.setDateread(System.currentTimeMillis());
                                notificationModel.setIsread(true);
                                db.savenotification(notificationModel,true);
                                // Types are matched ignoring case. A type that matches no branch
                                // is still saved as read, but no screen opens.
                                if(type.equalsIgnoreCase("new_request")){
                                    Intent intent = new Intent(context, requests.class);
                                    context.startActivity(intent);
                                }else if(type.equalsIgnoreCase("pending_transfer_paid")){
                                    Intent intent = new Intent(context, transactions.class);
                                    context.startActivity(intent);
                                }else if(type.equalsIgnoreCase("session_invoice_paid")){
                                    Intent intent = new Intent(context, invoice.class);
                                    // The invoice id comes from "invoiceid", defaults to 0 when
                                    // absent, and is passed boxed as a Long under "serverid".
                                    intent.putExtra("serverid",Long.valueOf(data.optLong("invoiceid",0L)));
                                    context.startActivity(intent);
                                }else if(type.equalsIgnoreCase("update_bank_account")){
                                    Intent intent = new Intent(context, bank_account.class);
                                    context.startActivity(intent);
                                }else if(type.equalsIgnoreCase("request_response_successfull")){
                                    Intent intent;
                                    // The stored user's role picks the home screen. "doctor", in
                                    // any case, gets the doctor home and every other role gets the
                                    // patient home. Both receive the command extra that asks for
                                    // the patient/doctor list view.
                                    if(!db.getuser().getRolename().equalsIgnoreCase("doctor")){
                                        intent = new Intent(context, patient_home.class);
                                    }else{
                                        intent = new Intent(context, doctor_home.class);
                                    }
                                    intent.putExtra(databaseconstants.intent_open_home_view_command,databaseconstants.intent_open_patient_doctor_list_command);
                                    context.startActivity(intent);
                                }
                            }
                            db.closedb();
                        }catch(Exception e){
                            e.printStackTrace();
                            db.closedb();
                        }
                    }
                });

                // The placeholder is set before the download starts so a recycled row does not
                // keep showing an earlier picture while the new one loads.
                if (notificationModel.getType().equalsIgnoreCase("new_request")) {
                    holder.ivThumbs.setImageResource(R.drawable.avatar);
                    new DownloadProfileTask2(holder.ivThumbs,data.getJSONObject("user").getString("profilepix"),context).execute();
                }else if (notificationModel.getType().equalsIgnoreCase("request_response_successfull")) {
                    holder.ivThumbs.setImageResource(R.drawable.avatar);
                    new DownloadProfileTask2(holder.ivThumbs,data.getJSONObject("user").getString("profilepix"),context).execute();
                }else if (notificationModel.getType().equalsIgnoreCase("session_invoice_paid")) {
                    // Paid invoices get a fixed icon and start no download.
                    holder.ivThumbs.setImageResource(R.drawable.invoice);
                }
            }
        }catch(Exception e){

        }

    }

    /**
     * Replaces the item with the same android notification id in place and returns true. If none
     * matches, it adds the item at the top, where the newest is listed, and returns false.
     */
    public boolean updateItem(NotificationModel notificationModel) {
        // Starts at -1 so that after the increment pos is the index of m. For example, a match on
        // the third element sets pos to 2.
        int pos = -1;
        for (NotificationModel m : this.notificationModels) {
            pos++;
            // The ids are compared with ==. The first match wins, so the loop stops at the
            // earliest entry with that id.
            if(m.getAndroidnotificationid() == notificationModel.getAndroidnotificationid()){
                this.notificationModels.set(pos, notificationModel);
                notifyItemChanged(pos);
                return true;
            }
        }

        this.notificationModels.add(0, notificationModel);
        notifyItemInserted(0);
        return false;
    }


    /**
     * Swaps in the new list and redraws every row, since no per-item differences are worked out.
     */
    public void updateData(List<NotificationModel> list) {
        notificationModels = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notificationModels.size();
    }
    /**
     * Looks up the row's views once per inflated layout so binding does not search the view tree
     * again.
     */
    public class notificationViewHolder extends RecyclerView.ViewHolder{
        private TextView tvBody;
        private TextView tvTitle;
        private TextView tvDate;
        private RoundedImageView ivThumbs;
        private LinearLayout LLBody;

        public notificationViewHolder(View itemView){
            super(itemView);
            tvBody = itemView.findViewById(R.id.tv_notification_body);
            tvTitle = itemView.findViewById(R.id.tv_notification_title);
            tvDate = itemView.findViewById(R.id.tv_notification_date);
            ivThumbs = itemView.findViewById(R.id.iv_notification_logo);
            LLBody = itemView.findViewById(R.id.notification_layout);
        }
    }
}
