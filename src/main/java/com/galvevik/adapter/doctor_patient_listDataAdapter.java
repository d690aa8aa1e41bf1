/*
 * Lists doctor–patient relationships in a RecyclerView, each row showing the related user's name
 * and thumbnail with a delete button. A tap on the row opens that user's profile with their
 * details as extras. Confirming a delete removes the row from the list at once and then runs
 * deleteTask with the relationship's relid, where the patients flag picks deletePatient or
 * deleteDoctor. The server's response is not used: onPostExecute only calls the superclass.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.controllers.doctorController;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.UserDoctorModel;
import com.galvevik.models.UserModel;
import com.galvevik.tasks.DownloadProfileTask2;
import com.galvevik.views.profile;

import java.util.List;

public class doctor_patient_listDataAdapter extends RecyclerView.Adapter<doctor_patient_listDataAdapter.doctorlist_ViewAdapter> {
    private List<UserDoctorModel> list;
    private Context context;
    private doctorController controller;
    /** Set by patient_list: its rows are the user's patients, removed through deletePatient. */
    public boolean patients;

    /**
     * The controller is built once and shared by every deleteTask this adapter starts.
     */
    public doctor_patient_listDataAdapter(List<UserDoctorModel> list, Context context) {
        this.list = list;
        this.context = context;
        this.controller = new doctorController(context);
    }


    @Override
    public doctorlist_ViewAdapter onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_doctor_row, parent, false);
        return new doctorlist_ViewAdapter(view);
    }

    @Override
    public void onBindViewHolder(doctorlist_ViewAdapter holder, final int position) {
        // current is captured by both click handlers, so they act on the model bound to this row.
        final UserDoctorModel current = list.get(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen gets the name as first name then last name, while the row
                // label shows last name first.
                UserModel user = current.getUser();

                Intent intent = new Intent(context, profile.class);
                intent.putExtra("name", user.getFirstname() + " " + user.getLastname());
                intent.putExtra("servid", user.getServerid());
                intent.putExtra("username", user.getUsername());
                intent.putExtra("profilepix", user.getProfilepix());
                intent.putExtra("email", user.getEmail());
                intent.putExtra("firstname", user.getFirstname());
                intent.putExtra("lastname", user.getLastname());
                intent.putExtra("rolename", user.getRolename());

                context.startActivity(intent);
            }
        });
        // The task is handed the row's image view, the user's thumbnail value and the context.
        new DownloadProfileTask2(holder.imageprofile,current.user.getThumbnail(),context).execute();
        // Reads the fields directly; for last name "Lee" and first name "Ann" the label is "Lee
        // Ann".
        holder.name.setText(current.user.lastname + " " + current.user.firstname);
        holder.button_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.mipmap.dermcarelogo);
                builder.setTitle(context.getString(R.string.action_confirm_action));
                builder.setMessage(R.string.prompt_confirm_delete);
                builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed before the request is sent, using the position
                        // captured at bind time.
                        removeItem(position);
                        // relid identifies the relationship, not the user, so the same user can be
                        // removed from one list through it.
                        new deleteTask(current.relid).execute();
                    }
                });
                builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
    }

    private void deletedoctor() {

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends and announces the insert at the new last index.
     */
    public void addItem(UserDoctorModel current) {
        this.list.add(current);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Rows after the removed one are rebound so their delete handlers capture their new positions.
     */
    public void removeItem(int position) {
        this.list.remove(position);
        //notify item removed by position
        notifyItemRemoved(position);
        //notify item range removed by positions
        notifyItemRangeChanged(position, this.list.size());
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void update(List<UserDoctorModel> list) {
        this.list = list;
        notifyDataSetChanged();

    }

    /**
     * Holds the views of one fragment_doctor_row, looked up once when the row is inflated.
     */
    public class doctorlist_ViewAdapter extends RecyclerView.ViewHolder {
        private ImageView button_delete;
        private TextView name;
        private ProgressBar loading;
        private TextView tryagain;
        private ImageView imageprofile;
        private GridLayout container;
        private View content;

        public doctorlist_ViewAdapter(View view) {
            super(view);
            button_delete = view.findViewById(R.id.button_delete_doctor);
            name = view.findViewById(R.id.tv_doctor_list_name);
            imageprofile = view.findViewById(R.id.iv_doctor_list_profile);
            loading = view.findViewById(R.id.prog_doctor_list_img_load);
            tryagain = view.findViewById(R.id.tv_doctor_list_tryagain);
            container = view.findViewById(R.id.grid_container_doc_patient_list);
            content = view.findViewById(android.R.id.content);

        }
    }

    /**
     * Sends the delete for one doctor or patient relationship, identified by relid, off the main thread.
     */
    public class deleteTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private int relid;

        public deleteTask(int relid) {
            this.relid = relid;
        }

        @Override
        protected ActionResponseModel doInBackground(Void... params) {
            // patients is read when the task runs, not when it was created.
            return patients ? controller.deletePatient(relid) : controller.deleteDoctor(relid);
        }

        @Override
        protected void onPostExecute(ActionResponseModel response) {
            super.onPostExecute(response);
        }
    }
}
