/*
 * Shows each CertificationFileModel in a shared list as a thumbnail row decoded from its local
 * file path, with a delete button and tap-to-select. The adapter keeps the caller's list reference
 * and changes it in place through addItem and removeItem, so getFiles returns that same live list.
 * Both click paths report a model and its index to the OnImagePreviewEventListeners callback: a
 * tap reports the tapped row, and a delete removes the row and then reports whichever file is now
 * first.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.interfaces.OnImagePreviewEventListeners;
import com.galvevik.models.CertificationFileModel;

import java.util.List;

public class imagePreviewDataAdapter  extends RecyclerView.Adapter<imagePreviewDataAdapter.ViewHolder>{

    public  List<CertificationFileModel> getFiles() {
        return files;
    }

    /**
     * Shared with the caller; inside this adapter it changes only through addItem and removeItem,
     * which also notify the RecyclerView.
     */
    private List<CertificationFileModel> files;
    private OnImagePreviewEventListeners listeners;
    private Context context;

    public imagePreviewDataAdapter(List<CertificationFileModel> files, Context context,
                                   OnImagePreviewEventListeners listeners) {
        this.files = files;
        this.context =  context;
        this.listeners = listeners;
    }
    @Override
    public imagePreviewDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_upload_preview_item, parent, false);
        return new imagePreviewDataAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(imagePreviewDataAdapter.ViewHolder holder, int position) {
        // Decodes the whole file on the calling thread at every bind; decodeFile returns null when
        // the path is missing or not a decodable image, and the else branch covers that with the
        // avatar drawable.
        Bitmap bp = BitmapFactory.decodeFile(files.get(position).getLocalthumbnail());
        if(bp !=null)
        {
            holder.img_profilepix.setImageBitmap(bp);
        }else
        {
            holder.img_profilepix.setImageResource(R.drawable.avatar);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_details;
        private ImageView img_profilepix;
        private ImageView img_delete;
        private ProgressBar prog_imageloader;
        private TextView Taptoretry;
        private LinearLayout container;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_details = itemView.findViewById(R.id.tv_details);
            img_profilepix = itemView.findViewById(R.id.img_profile);
            img_delete = itemView.findViewById(R.id.button_delete) ;
            prog_imageloader = itemView.findViewById(R.id.prog_explore_img_load);
            Taptoretry = itemView.findViewById(R.id.tv_tryag);
            container = itemView.findViewById(R.id.container);

            img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read when the click happens rather than captured at bind time, so the index
                    // stays right after earlier rows were removed.
                    int position = ViewHolder.this.getLayoutPosition();
                    removeItem(position);
                    // The first image left becomes the one chosen for preview, at its own index.
                    if (!files.isEmpty())
                        listeners.OnImageSelectListener(files.get(0), 0);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listeners.OnImageSelectListener(files.get(ViewHolder.this.getLayoutPosition()) ,
                            ViewHolder.this.getLayoutPosition());
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return files.size();
    }


    /**
     * Appends at the end and announces an insert at the new last index, so a list of size 3 after
     * the add reports index 2.
     */
    public void addItem(CertificationFileModel item) {
        files.add(item);
        notifyItemInserted(files.size() - 1);
    }
    /**
     * Removes by index, animates the removal, then asks rows from location onward to rebind so
     * they match the shifted list; location must lie within 0 to size-1 or List.remove throws.
     */
    public void removeItem(int location) {
        files.remove(location);
        notifyItemRemoved(location);
        notifyItemRangeChanged(location, files.size());
    }

}
