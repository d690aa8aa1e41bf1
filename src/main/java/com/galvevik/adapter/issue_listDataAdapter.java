/*
 * Lists issue uploads as rows whose message, progress bar and retry button follow each
 * InfectionModel's upload state. The list is fed three ways: updatedata swaps in a whole new list,
 * addissue appends, and updateprogress replaces the entry whose guid matches or appends when none
 * does. A retry click hands the row's id to the dermservice in the public service field, so that
 * field must be set before any failed row's retry is tapped.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.InfectionModel;
import com.galvevik.models.IssueUploadProgressStateModel;
import com.galvevik.services.dermservice;
import com.galvevik.utils.RoundedImageView;

import java.util.List;

public class issue_listDataAdapter extends RecyclerView.Adapter<issue_listDataAdapter.issue_list_itemViewHolder> {

    /**
     * Replaced as a whole by updatedata; otherwise changed in place by updateprogress and
     * addissue.
     */
    private List<InfectionModel> issuesList;
    private Context context;
    /**
     * Sends a failed issue again from its retry button; the issues screen sets it once bound.
     */
    public dermservice service;

    public issue_listDataAdapter(List<InfectionModel> data , Context ctx) {
        this.issuesList = data;
        this.context = ctx;
    }

    /**
     * Reports the model's own id as the item id instead of the position.
     */
    @Override
    public long getItemId(int position) {
        return this.issuesList.get(position).id;
    }


    // Replaces the entry with the same guid, or appends the model if none matches.
    public void updateprogress(InfectionModel uploadItemModel)
    {
        int i=0;
        for (InfectionModel item : this.issuesList) {
            // Guids match case-insensitively. Removing and re-adding inside the for-each works
            // only because the method returns right after, before the iterator is advanced again.
            if(item.infectionguid.equalsIgnoreCase(uploadItemModel.infectionguid))
            {
                // Swaps the entry at index i in place, so the row keeps its position and only that
                // row is rebound.
                this.issuesList.remove(i);
                this.issuesList.add(i,uploadItemModel);
                this.notifyItemChanged(i);
                return;
            }
            i++;
        }
        // No match falls through to an append, so a guid not seen before becomes a new last row.
        addissue(uploadItemModel);
    }

    public void addissue(InfectionModel item)
    {
        this.issuesList.add(item);
        // Announces the insert at the new last index, for example index 4 when the list now holds
        // 5.
        this.notifyItemInserted(this.issuesList.size() -1);
    }

    @Override
    public issue_list_itemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.upload_item, parent, false);
        return new issue_list_itemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final issue_list_itemViewHolder holder, final int position) {
        final InfectionModel model = this.issuesList.get(position);
        if (model != null) {
            IssueUploadProgressStateModel status = model.getstate();
            // Attached on every bind and capturing this bind's model, so a click retries whichever
            // issue the row shows now.
            holder.getBtnRetry().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    service.retryinfection(model.id);
                }
            });
            // Each case sets retry visibility, message and progress-bar visibility, so a holder
            // rebound in a new state keeps nothing from its last one; a null state would make this
            // switch throw.
            switch (status) {
                case COMPLETED_STATE:
                {
                    holder.getBtnRetry().setVisibility(View.GONE);
                    holder.getTvMessage().setText(this.context.getString(R.string.message_sent));
                    holder.getPrbUploadItem().setVisibility(View.GONE);
                }break;
                // Both in-flight states show the bar at model.progress and differ only in their
                // message.
                case UPLOADING_PROGRESS_STATE: {
                    holder.getBtnRetry().setVisibility(View.GONE);
                    holder.getTvMessage().setText(this.context.getString(R.string.message_uploading_issue));
                    holder.getPrbUploadItem().setVisibility(View.VISIBLE);
                    holder.getPrbUploadItem().setProgress(model.progress);

                }break;
                case UPLOADED_PROGRESS_STATE: {
                    holder.getBtnRetry().setVisibility(View.GONE);
                    holder.getTvMessage().setText(this.context.getString(R.string.message_allocating_issue));
                    holder.getPrbUploadItem().setVisibility(View.VISIBLE);
                    holder.getPrbUploadItem().setProgress(model.progress);

                }break;
                // Both failure states fade the retry button in and hide the bar, differing only in
                // their message.
                case FAILED_UPLOAD_PROGRESS_STATE: {
                    holder.getBtnRetry().startAnimation(AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in));
                    holder.getBtnRetry().setVisibility(View.VISIBLE);
                    holder.getTvMessage().setText(this.context.getString(R.string.message_upload_failed));
                    holder.getPrbUploadItem().setVisibility(View.GONE);

                }break;
                case FAILED_ALLOCATION_PROGRESS_STATE: {
                    holder.getBtnRetry().startAnimation(AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in));
                    holder.getBtnRetry().setVisibility(View.VISIBLE);
                    holder.getTvMessage().setText(this.context.getString(R.string.message_allocation_failed));
                    holder.getPrbUploadItem().setVisibility(View.GONE);

                }break;
            }

        }
    }

    /**
     * Returning the position makes each position its own view type, so holders are pooled and
     * reused only among rows at the same index.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return this.issuesList.size();
    }

    public void updatedata(List<InfectionModel> list)
    {
        // Keeps the new list itself; later updateprogress and addissue calls change that same
        // list.
        this.issuesList = list;
        this.notifyDataSetChanged();
    }

    public class issue_list_itemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMessage;
        private ProgressBar prbUploadItem;
        private RoundedImageView ivThumbs;
        private Button btnRetry;
        private Button btnCancelUpload;

        public issue_list_itemViewHolder(final View itemView) {
            super(itemView);
            this.tvMessage = itemView.findViewById(R.id.tv_upload_item_message);
            this.prbUploadItem = itemView.findViewById(R.id.prog_upload_item);
            this.ivThumbs = itemView.findViewById(R.id.iv_upload_item_image_thumb);
            this.btnRetry = itemView.findViewById(R.id.btn_upload_item_refresh_button);
            this.btnCancelUpload = itemView.findViewById(R.id.btn_upload_item_cancel_upload);
        }

        public TextView getTvMessage() {
            return tvMessage;
        }

        public ProgressBar getPrbUploadItem() {
            return prbUploadItem;
        }

        public RoundedImageView getIvThumbs() {
            return ivThumbs;
        }

        public Button getBtnRetry() {
            return btnRetry;
        }

        public Button getBtnCancelUpload() {
            return btnCancelUpload;
        }
    }

    public void actioncomplete(int resultcode,ActionResponseModel resultmsg )
    {

    }
}
