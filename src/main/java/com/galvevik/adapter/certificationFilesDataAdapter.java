/*
 * Shows certification files in a RecyclerView, one image preview item per file. Each bind starts a
 * DownloadCertificationFileTask with the file, image view, retry text, context and progress bar,
 * leaving loading and retry display to that task. setFiles swaps the whole list and refreshes
 * every row.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.models.CertificationFileModel;
import com.galvevik.tasks.DownloadCertificationFileTask;

import java.util.List;

public class certificationFilesDataAdapter extends RecyclerView.Adapter<certificationFilesDataAdapter.ViewHolder> {

    private List<CertificationFileModel> files;
    private Context context;


    public certificationFilesDataAdapter(List<CertificationFileModel> files, Context context) {
        this.files = files;
        this.context = context;
    }

    /**
     * Replaces the list reference without copying and calls notifyDataSetChanged. All visible rows
     * then rebind, and each starts a new download task.
     */
    public void setFiles(List<CertificationFileModel> files){
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_upload_preview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A new task is created on every bind, including when a recycled holder is rebound after
        // scrolling.
        new DownloadCertificationFileTask(files.get(position), holder.img_profilepix, holder.Taptoretry, context, holder.prog_imageloader).execute();

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Looks up the item's views once per inflated view. The delete button is hidden for every row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_details;
        private ImageView img_profilepix, img_delete;
        private ProgressBar prog_imageloader;
        private TextView Taptoretry;
        private LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_details = itemView.findViewById(R.id.tv_details);
            img_profilepix = itemView.findViewById(R.id.img_profile);
            img_delete = itemView.findViewById(R.id.button_delete);
            prog_imageloader = itemView.findViewById(R.id.prog_explore_img_load);
            Taptoretry = itemView.findViewById(R.id.tv_tryag);
            container=itemView.findViewById(R.id.container);

            img_delete.setVisibility(View.GONE);
        }
    }
}
