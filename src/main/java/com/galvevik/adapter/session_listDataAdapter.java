/*
 * Binds chat threads into RecyclerView rows, one row per SessionThreadModel in a list the adapter
 * shares with its caller. Each bind fills in the name, date text and last message. It asks the
 * session controller for the unread count to choose bold or plain styling and the badge, and shows
 * a cached profile picture from the app cache directory or the default avatar. It then hands the
 * thread and its position to the listener for user and picture refreshes. Tapping a row opens the
 * chat screen with the other user's details as intent extras, while addItem, updatedata,
 * updatedataitem and update change the list and notify the view.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.controllers.sessionController;
import com.galvevik.interfaces.OnSessionThreadListener;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.models.UserModel;
import com.galvevik.tasks.DownloadProfileTask2;
import com.galvevik.utils.dateutils;
import com.galvevik.views.session_chat;

import java.io.File;
import java.util.List;

public class session_listDataAdapter extends RecyclerView.Adapter<session_listDataAdapter.session_listViewHolder> {

    /**
     * Receives the refresh requests made during binding; it must be non-null, because
     * onBindViewHolder calls it for every row it binds.
     */
    private OnSessionThreadListener listener;

    /**
     * Appends to the end of the shared list and redraws every row rather than only the new one;
     * the list must support add, since an unmodifiable or fixed-size list throws
     * UnsupportedOperationException here.
     */
    public void addItem(SessionThreadModel sessionThreadModel) {
        threads.add(sessionThreadModel);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once per inflated row so each later bind can write to them
     * without searching the view tree again.
     */
    public class session_listViewHolder extends RecyclerView.ViewHolder{
        private TextView name;
        private TextView lastmessage;
        private TextView convdate;
        private ImageView imageprofile;
        private ProgressBar loading;
        private TextView tryagain;
        private TextView unread_count;
        private GridLayout container;

        public session_listViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_session_list_name);
            lastmessage = itemView.findViewById(R.id.tv_session_list_lastmsg);
            convdate = itemView.findViewById(R.id.tv_session_list_conv_date);
            imageprofile = itemView.findViewById(R.id.iv_session_list_profile);
            loading = itemView.findViewById(R.id.prog_session_list_img_load);
            tryagain = itemView.findViewById(R.id.tv_session_list_tryagain);
            unread_count = itemView.findViewById(R.id.tv_session_list_unread);
            container = itemView.findViewById(R.id.grid_container);
        }
    }



    /**
     * Used for colours, strings, animations, the cache directory and starting the chat screen.
     */
    private Context context;
    /**
     * Held by reference, not copied, so changes made here show up in the caller's list and the
     * reverse; outside changes only appear after a notify call.
     */
    private List<SessionThreadModel> threads;

    /**
     * Created once per adapter; asked for the unread count on every bind and, in UpdateUserTask,
     * for a refreshed user.
     */
    private sessionController controller;

    public session_listDataAdapter(Context context, List<SessionThreadModel> threads, OnSessionThreadListener listener) {
        this.context = context;
        this.threads = threads;
        controller = new sessionController(context);
        this.listener = listener;
    }

    /**
     * Inflates session_row with attachToRoot false because RecyclerView attaches the row itself;
     * the view type argument is ignored, so all rows share one layout.
     */
    @NonNull
    @Override
    public session_listViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.session_row, viewGroup, false);

        return new session_listViewHolder(v);

    }

    /**
     * Runs whenever a row scrolls into view or is notified as changed, and recycled holders keep
     * whatever the previous thread set, so each styling branch must set every property the other
     * branch sets.
     */
    @Override
    public void onBindViewHolder(@NonNull final session_listViewHolder viewHolder, final int position) {


        final SessionThreadModel currentthread = threads.get(position);

        // Shows first name, last name and username in parentheses, e.g. first Jo, last Roe,
        // username jroe gives "Jo Roe(jroe)".
        viewHolder.name.setText(currentthread.getOtheruser_firstname() + " " + currentthread.getOtheruser_lastname() + "("+currentthread.otheruser_username+")");
        viewHolder.convdate.setText(dateutils.getTimeago(currentthread.dateupdated));
        viewHolder.lastmessage.setText(currentthread.lastmsg);


        // Queried synchronously on the UI thread for each bind; only a count above zero is treated
        // as unread.
        int unread = controller.hasUnreadMessages(currentthread.getOtheruser_id());

        // Both branches set both typefaces and all three colours so a recycled row never keeps
        // another thread's style; e.g. a count of 3 gives bold primary-dark text and a visible
        // badge filled from the unread_count format with 3.
        if (unread > 0){
            viewHolder.convdate.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.lastmessage.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            viewHolder.convdate.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            viewHolder.lastmessage.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            Animation popupenter =  AnimationUtils.loadAnimation(context, R.anim.popup_enter);
            viewHolder.unread_count.startAnimation(popupenter);
            viewHolder.unread_count.setVisibility(View.VISIBLE);
            viewHolder.unread_count.setText(String.format(context.getString(R.string.unread_count),unread));

        }else{
            viewHolder.convdate.setTypeface(Typeface.DEFAULT);
            viewHolder.lastmessage.setTypeface(Typeface.DEFAULT);
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.text_color));
            viewHolder.convdate.setTextColor(context.getResources().getColor(R.color.text_color));
            viewHolder.lastmessage.setTextColor(context.getResources().getColor(R.color.text_color));
            Animation popupexit =  AnimationUtils.loadAnimation(context, R.anim.popup_exit);
            viewHolder.unread_count.startAnimation(popupexit);
            viewHolder.unread_count.setVisibility(View.GONE);
        }



        /**
         * Show cached profile picture, or the default avatar and request the picture
         */
        String[] urlparts = currentthread.getThumbnail().split("/");
        // The cache file name is the last "/" segment of the thumbnail, e.g. "a/b/u12.jpg" gives
        // "u12.jpg"; getThumbnail must not return null, since split is called on it.
        String filename = urlparts[urlparts.length - 1];
        File pixfile = new File(context.getCacheDir() ,filename );

        // Decodes on the UI thread while binding; BitmapFactory.decodeFile returns null for a file
        // it cannot decode, and that null is passed straight to the image view.
        if(pixfile.exists()){
            Bitmap pixbitmap = BitmapFactory.decodeFile(pixfile.getAbsolutePath());
            viewHolder.imageprofile.setImageBitmap(pixbitmap);
        }else{
            // Set before asking the listener, so a recycled row does not keep another user's
            // picture while this one is missing.
            viewHolder.imageprofile.setImageResource(R.drawable.avatar);

            // Requested only when no cache file exists for this thumbnail.
            listener.updateProfileTask(currentthread, position);

        }


        // Called on every bind, whether or not the picture was cached, so each time a row is bound
        // the listener is asked again.
        listener.updateUserTask(currentthread, position);

        // Replaces the listener left by the holder's previous thread; the final currentthread is
        // captured so a tap opens this row's chat.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, session_chat.class);
                // The "name" extra is last name then first name, the reverse of the row's order;
                // "email" is the fixed "N/A", and "thumbnail" carries the raw thumbnail path.
                i.putExtra("name", currentthread.otheruser_lastname +" "+ currentthread.otheruser_firstname);
                i.putExtra("firstname", currentthread.otheruser_firstname);
                i.putExtra("lastname", currentthread.otheruser_lastname);
                i.putExtra("servid", currentthread.otheruser_id);
                i.putExtra("username", currentthread.otheruser_username);
                i.putExtra("profilepix", currentthread.otheruser_profile);
                i.putExtra("rolename", currentthread.getOtheruser_role());
                i.putExtra("email", "N/A");
                i.putExtra("thumbnail", currentthread.getThumbnail());
                context.startActivity(i);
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
        // Swaps the reference, so from now on the adapter shares newThreads with the caller and
        // stops tracking the old list; every row is rebound.
        threads = newThreads;
        notifyDataSetChanged();
    }

    /**
     * Puts the thread of the same other user at the top, replacing the old object, or inserts item
     * at the top if no thread matches. E.g. [A, B, C] with an update for B's user removes index 1
     * and inserts at 0, giving [B', A, C]. A null item is ignored.
     */
    public void updatedataitem(SessionThreadModel item){
        if(item != null){
            int i = 0;
            for(SessionThreadModel model: threads){
                if(item.getOtheruser_id() == model.getOtheruser_id()) {
                    // The list is changed during the for-each only right before return, so the
                    // iterator is never advanced after the change.
                    threads.remove(i);
                    threads.add(0, item);
                    // A full refresh is used because one row moved and every row from 0 to i
                    // shifted by one position.
                    notifyDataSetChanged();
                    return;
                }
                i++;
            }
            // No thread for this user exists, so only the insertion at position 0 is announced.
            threads.add(0, item);
            notifyItemInserted(0);

        }
    }

    /**
     * Copies the names, profile and thumbnail from item into the first thread with the same
     * other-user id. The thread keeps its last message, date and place in the list, and only that
     * row is rebound. A null item or an unknown id changes nothing.
     */
    public void update(SessionThreadModel item){
        if(item != null){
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
    }


    /**
     * Fetches a refreshed user off the UI thread, then rewrites the held row's name, starts a
     * picture download into its image view and points its tap at the chat screen with that user's
     * details. It reads its argument as integers[0], so execute needs at least one Integer.
     */
    private class UpdateUserTask extends AsyncTask<Integer, Void, UserModel>{

        private session_listViewHolder holder;

        public UpdateUserTask(session_listViewHolder holder) {
            this.holder = holder;
        }

        @Override
        protected UserModel doInBackground(Integer... integers) {
            // Runs on a worker thread; onPostExecute leaves the row untouched when this returns
            // null.
            return controller.updateUserThread(integers[0]);
        }

        @Override
        protected void onPostExecute(final UserModel userModel) {
            super.onPostExecute(userModel);
            if(userModel != null) {
                // Puts the last name first, unlike onBindViewHolder, e.g. "Roe Jo(jroe)".
                holder.name.setText(userModel.getLastname() + " " + userModel.getFirstname() + "("+userModel.getUsername()+")");
                new DownloadProfileTask2(holder.imageprofile, userModel.getThumbnail(), context).execute();
                // This replacement listener sends no "thumbnail" extra, unlike the one set in
                // onBindViewHolder.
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
