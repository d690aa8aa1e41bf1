/*
 * Backs a gallery of issue images with one ArrayAdapter row per InfectionFileModel, each row's
 * image loaded by a DownloadInfectionFileTask. Rows are reused through a ViewHolder kept in the
 * row's tag, and every getView call starts a new task for the file at the current position.
 */
package com.galvevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvevik.R;
import com.galvevik.models.InfectionFileModel;
import com.galvevik.tasks.DownloadInfectionFileTask;

import java.util.List;

public class issue_previewDataAdapter  extends ArrayAdapter {

        private Context context;
        private int layoutResourceId;
        private List<InfectionFileModel> files;

        public issue_previewDataAdapter(Context context, int layoutResourceId,
                                                     List<InfectionFileModel> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.files = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        InfectionFileModel imageItem = files.get(position);

        if (row == null) {
        // Casting the context to Activity means this adapter must be built with an Activity, not
        // an application context.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(R.layout.issue_gallery_item, parent, false);
        holder = new ViewHolder();
        holder.imageTitle = row.findViewById(R.id.text);
        holder.image = row.findViewById(R.id.img_issue);
        holder.taptoretry = row.findViewById(R.id.tv_tryag_issue);
        holder.progress = row.findViewById(R.id.prog_issue_img_load);
        // Storing the holder on the row lets a reused convertView skip the findViewById lookups.
        row.setTag(holder);
        } else {
        holder = (ViewHolder) row.getTag();
        }

        // Runs for reused rows too, handing the task the file model, image view, retry text,
        // context and progress bar to fill in.
        new  DownloadInfectionFileTask(imageItem,holder.image,holder.taptoretry,context,holder.progress).execute();
        return row;
        }


        static class ViewHolder {
                TextView imageTitle;
                ImageView image;
                TextView taptoretry;
                ProgressBar progress;

        }
}
