/*
 * Shows users in a RecyclerView, each row giving role, name and username, an online or offline
 * icon, and a thumbnail downloaded per row. A tap opens the profile screen with the user's
 * details, status and last-seen time as extras. updateStatus lets presence updates change matching
 * users in place and rebind only their rows. getUserList exposes the live list the adapter reads
 * from.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.interfaces.RequestStatusListener;
import com.galvevik.models.UserModel;
import com.galvevik.tasks.DownloadProfileTask;
import com.galvevik.utils.RoundedImageView;
import com.galvevik.views.profile;

import java.util.List;

public class exploreDataAdapter extends RecyclerView.Adapter<exploreDataAdapter.ViewHolder> {
    private Context context;
    private List<UserModel> userList;
    private RequestStatusListener listener;

    public exploreDataAdapter(Context context, List<UserModel> userList, RequestStatusListener listener) {
        this.context = context;
        this.userList = userList;
        this.listener = listener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_explore_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Appends and announces the insert at the new last index.
     */
    public void addItem(UserModel model) {
        this.userList.add(model);
        notifyItemInserted(userList.size() - 1);
    }

    /**
     * Rows after the removed one are rebound so their click handlers capture the shifted
     * positions.
     */
    public void removeItem(int position) {
        this.userList.remove(position);
        //notify item removed by position
        notifyItemRemoved(position);
        //notify item range removed by positions
        notifyItemRangeChanged(position, this.userList.size());
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final UserModel u = this.userList.get(position);
        // Role name is upper-cased with the default locale, and the username goes on a second
        // line: role "nurse", first name "A", last name "B" and username "ab" give "NURSE. A B",
        // then " (ab)".
        holder.tv_details.setText(
                (new StringBuilder())
                        .append(u.rolename.toUpperCase())
                        .append(". ")
                        .append(u.firstname)
                        .append(" ")
                        .append(u.lastname)
                        .append(" \n (")
                        .append(u.username)
                        .append(")")
                        .toString()
        );
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras carry everything the profile screen shows, including status and
                // last-seen time, so it can render without another lookup.
                Intent intent = new Intent(context, profile.class);
                intent.putExtra("name", u.getFirstname() + " " + u.getLastname());
                intent.putExtra("firstname", u.firstname);
                intent.putExtra("lastname", u.lastname);
                intent.putExtra("servid", u.serverid);
                intent.putExtra("username", u.username);
                intent.putExtra("profilepix", u.profilepix);
                intent.putExtra("email", u.email);
                intent.putExtra("rolename", u.getRolename());
                intent.putExtra("thumbnail",u.getThumbnail());
                intent.putExtra("status",u.isStatus());
                intent.putExtra("lastseen",u.getLastseen());

                context.startActivity(intent);
            }
        });

        // The icon follows isStatus: online when true, offline otherwise.
        holder.img_status.setImageResource((u.isStatus() ? R.drawable.online : R.drawable.offline));
        // The placeholder is set first so a recycled holder does not show the previous user's
        // picture while the new thumbnail loads.
        holder.img_profilepix.setImageResource(R.drawable.avatar);
        new DownloadProfileTask(holder.img_profilepix, holder.Taptoretry, holder.prog_imageloader, context, u.getThumbnail()).execute();

    }

    @Override
    public int getItemCount() {
        return userList.size();
    }


    /**
     * Every user whose server id matches and whose status differs gets the new status and
     * last-seen time and is rebound; a report that repeats the current status changes nothing, not
     * even lastseen. For example, a user with server id 7 shown offline becomes online when called
     * with status true and serverid 7.
     */
    public void updateStatus(boolean status, long lastseen, int serverid) {
        int pos = 0;
        for (UserModel u : userList) {
            if (u.getServerid() == serverid && status != u.isStatus()) {
                u.setStatus(status);
                u.setLastseen(lastseen);
                notifyItemChanged(pos);
            }
            pos++;
        }

    }


    /**
     * Returns the adapter's own list, so changes made through it are not announced to the
     * RecyclerView.
     */
    public List<UserModel> getUserList() {
        return userList;
    }

    /**
     * Holds the views of one fragment_explore_row, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_details;
        private RoundedImageView img_profilepix;
        private ImageView img_status;
        private ProgressBar prog_imageloader;
        private TextView Taptoretry;
        private LinearLayout container;

        public ViewHolder(View view) {
            super(view);
            tv_details = itemView.findViewById(R.id.tv_details);
            img_profilepix = itemView.findViewById(R.id.img_profile);
            img_status = itemView.findViewById(R.id.iv_status);
            prog_imageloader = itemView.findViewById(R.id.prog_explore_img_load);
            Taptoretry = itemView.findViewById(R.id.tv_tryag);
            container = itemView.findViewById(R.id.container);
        }
    }
}
