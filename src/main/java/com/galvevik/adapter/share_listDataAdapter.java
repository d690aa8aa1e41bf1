/*
 * Lists chat threads as RecyclerView rows so the user can pick one to share to; a tap hands the
 * row's position and thread to the OnShareClickListener instead of opening a screen. Rows reuse
 * the session_row layout and show last name, first name and username, a formatted date, the last
 * message, and a cached profile picture or the default avatar. There is no unread styling and no
 * refresh request to a listener. The list is shared with the caller, and addItem, updatedata,
 * updatedataitem and update change it and notify the view.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.controllers.sessionController;
import com.galvevik.interfaces.OnShareClickListener;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.models.UserModel;
import com.galvevik.tasks.DownloadProfileTask2;
import com.galvevik.utils.dateutils;
import com.galvevik.views.session_chat;

import java.io.File;
import java.util.List;

public class share_listDataAdapter extends RecyclerView.Adapter<share_listDataAdapter.share_listViewHolder> {

    /**
     * Must be non-null before any row is tapped, because the click handler calls it directly.
     */
    private OnShareClickListener listener;

    /**
     * Appends and redraws every row; the shared list must support add.
     */
    public void addItem(SessionThreadModel sessionThreadModel) {
        threads.add(sessionThreadModel);
        notifyDataSetChanged();
    }

    /**
     * Holds the same child views as the session list rows except the unread badge, which this
     * adapter does not look up.
     */
    public class share_listViewHolder extends RecyclerView.ViewHolder{
        private TextView name;
        private TextView lastmessage;
        private TextView convdate;
        private ImageView imageprofile;
        private ProgressBar loading;
        private TextView tryagain;
        private GridLayout container;

        public share_listViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_session_list_name);
            lastmessage = itemView.findViewById(R.id.tv_session_list_lastmsg);
            convdate = itemView.findViewById(R.id.tv_session_list_conv_date);
            imageprofile = itemView.findViewById(R.id.iv_session_list_profile);
            loading = itemView.findViewById(R.id.prog_session_list_img_load);
            tryagain = itemView.findViewById(R.id.tv_session_list_tryagain);
            container = itemView.findViewById(R.id.grid_container);
        }
    }



    private Context context;
    /**
     * Shared by reference with the caller; outside changes only appear after a notify call.
     */
    private List<SessionThreadModel> threads;

    private sessionController controller;

    public share_listDataAdapter(Context context, List<SessionThreadModel> threads, OnShareClickListener listener) {
        this.context = context;
        this.threads = threads;
        controller = new sessionController(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public share_listViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Uses the same session_row layout as the session list, so the ids looked up in the holder
        // must exist in that layout.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.session_row, viewGroup, false);

        return new share_listViewHolder(v);

    }

    /**
     * Each call rewrites the name, date, message, picture and click listener, so nothing from a
     * recycled holder's previous thread survives.
     */
    @Override
    public void onBindViewHolder(@NonNull final share_listViewHolder viewHolder, final int position) {


        final SessionThreadModel currentthread = threads.get(position);

        // Last name first, e.g. last Roe, first Jo, username jroe gives "Roe Jo(jroe)".
        viewHolder.name.setText(currentthread.otheruser_lastname + " " + currentthread.otheruser_firstname+ "("+currentthread.otheruser_username+")");
        // Uses dateutils.getformatteddate, not the getTimeago call the session list uses.
        viewHolder.convdate.setText(dateutils.getformatteddate(currentthread.dateupdated));
        viewHolder.lastmessage.setText(currentthread.lastmsg);

        /**
         * Show cached profile picture, or the default avatar
         */
        String[] urlparts = currentthread.getThumbnail().split("/");
        // The cache file name is the last "/" segment of the thumbnail, e.g. "a/b/u12.jpg" gives
        // "u12.jpg"; a null thumbnail throws here.
        String filename = urlparts[urlparts.length - 1];
        File pixfile = new File(context.getCacheDir() ,filename );

        if(pixfile.exists()){
            Bitmap pixbitmap = BitmapFactory.decodeFile(pixfile.getAbsolutePath());
            viewHolder.imageprofile.setImageBitmap(pixbitmap);
        }else{
            // On a cache miss no download is requested, so this row keeps the default avatar.
            viewHolder.imageprofile.setImageResource(R.drawable.avatar);
        }


        // Passes the row's position at the time of the tap and the thread it shows.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.share(viewHolder.getAdapterPosition(), currentthread);
            }
        });


    }

    @Override
    public int getItemCount() {
        return threads.size();
    }


    /**
     * Updates the thread list
     */
    public void updatedata(List<SessionThreadModel> newThreads){
        // Swaps the reference, so the adapter then shares newThreads with the caller; every row is
        // rebound.
        threads = newThreads;
        notifyDataSetChanged();
    }

    /**
     * Moves a thread to the top just as the session list does: an existing thread of the same
     * other user is removed and item is put at index 0 with a full refresh, otherwise item is
     * inserted at 0. There is no null check here, so item must be non-null.
     */
    public void updatedataitem(SessionThreadModel item){
        int i = 0;
        for(SessionThreadModel model: threads){
            if(item.getOtheruser_id() == model.getOtheruser_id()) {
                // The list is changed during the for-each only right before return, so the
                // iterator is not advanced afterwards.
                threads.remove(i);
                threads.add(0, item);
                notifyDataSetChanged();
                return;
            }
            i++;
        }
        threads.add(0, item);
        notifyItemInserted(0);



    }

    /**
     * Copies names, profile and thumbnail into the first thread with the same other-user id and
     * rebinds only that row; item must be non-null, and an unknown id changes nothing.
     */
    public void update(SessionThreadModel item){
        int i = 0;
        for(SessionThreadModel model: threads){
            if(item.getOtheruser_id() == model.getOtheruser_id()) {
                model.setOtheruser_firstname(item.getOtheruser_firstname());
                model.setOtheruser_lastname(item.getOtheruser_lastname());
                model.setOtheruser_profile(item.getOtheruser_profile());
                model.setThumbnail(item.getThumbnail());
                notifyItemChanged(i);
                return;
            }
            i++;
        }
    }


    /**
     * Loads a refreshed user for the first Integer given to execute, just as the session list's
     * task does. On a non-null result it renames the held row, downloads its picture and makes a
     * tap open the chat screen rather than call share.
     */
    private class UpdateUserTask extends AsyncTask<Integer, Void, UserModel> {

        private share_listViewHolder holder;

        public UpdateUserTask(share_listViewHolder holder) {
            this.holder = holder;
        }

        @Override
        protected UserModel doInBackground(Integer... integers) {
            return controller.updateUserThread(integers[0]);
        }

        @Override
        protected void onPostExecute(final UserModel userModel) {
            super.onPostExecute(userModel);
            if(userModel != null) {
                holder.name.setText(userModel.getLastname() + " " + userModel.getFirstname() + "("+userModel.getUsername()+")");
                new DownloadProfileTask2(holder.imageprofile, userModel.getThumbnail(), context).execute();
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, session_chat.class);
                        i.putExtra("name", userModel.getLastname() +" "+ userModel.getFirstname());
                        i.putExtra("firstname", userModel.getFirstname());
                        i.putExtra("lastname", userModel.getLastname());
                        i.putExtra("servid", userModel.getServerid());
                        i.putExtra("username", userModel.getUsername());
                        i.putExtra("rolename", userModel.getRolename());
                        i.putExtra("profilepix", userModel.getProfilepix());
                        i.putExtra("email", "N/A");
                        context.startActivity(i);
                    }
                });
            }
        }
    }





}
