/*
 * Feeds a RecyclerView with certification rows and keeps them in step with uploads and deletes.
 * ismine picks how a row is bound. Another user's rows load a thumbnail and open the detail
 * screen. Own rows are either server rows with open and delete actions, or local rows whose look
 * and actions follow the model's upload state. update merges a model into the list by server id or
 * guid, and deleteCertTask runs a confirmed server delete behind the shared progress dialog,
 * removing the row only when the delete succeeds.
 */
package com.galvevik.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.controllers.certificationController;
import com.galvevik.interfaces.OnCertificationsEventListeners;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.CertificationModel;
import com.galvevik.tasks.DownloadProfileTask;
import com.galvevik.views.view_certification;

import java.util.List;

public class certificationsDataAdapter extends RecyclerView.Adapter<certificationsDataAdapter.ViewHolder> {
    /**
     * Holds the same list object the caller passed in, so update, addItem and removeItem change
     * the caller's list in place.
     */
    List<CertificationModel> certificationModelList;
    Context context;
    /**
     * Created once in the constructor and shared by every deleteCertTask, which shows it when
     * built and hides it when done.
     */
    ProgressDialog progress;
    /**
     * When true, rows belong to the current user and get delete, upload and retry handling; when
     * false, rows can only be opened.
     */
    boolean ismine;
    /**
     * Receives retryUpload when a failed upload row is tapped.
     */
    OnCertificationsEventListeners listeners;

    public certificationsDataAdapter(Context context, List<CertificationModel> certificationModelList, boolean ismine, OnCertificationsEventListeners listener) {
        this.context = context;
        progress = new ProgressDialog(context);
        this.certificationModelList = certificationModelList;
        this.ismine = ismine;
        this.listeners = listener;
    }

    /**
     * Swaps the list reference and rebinds every row, since no finer change is known.
     */
    public void setCertificationModelList(List<CertificationModel> certificationModelList) {
        this.certificationModelList = certificationModelList;
        notifyDataSetChanged();
    }

    /**
     * Returns false when an existing row was replaced and true when the model was appended. For
     * example, with guids "a1" and "b2" in the list, a model with server id 0 and guid "B2"
     * replaces row 1 and returns false; one with guid "c3" is appended at index 2 and returns
     * true.
     */
    public boolean update(CertificationModel certificationModel) {
        // The enhanced for loop has no index, so pos counts rows by hand for set and
        // notifyItemChanged.
        int pos = 0;
        for (CertificationModel existing : this.certificationModelList) {
            // A guid match ignores case, so two guids that differ only in letter case count as the
            // same certification. A row not yet uploaded reads server id 0, which matches no other.
            if ((certificationModel.getServerid() != 0 && existing.getServerid().equals(certificationModel.getServerid())) || existing.getGuid().equalsIgnoreCase(certificationModel.getGuid())) {
                // Only the first match is replaced, because the method returns right after it;
                // notifyItemChanged rebinds just that row, which moves the upload bar or switches
                // the row's state.
                this.certificationModelList.set(pos, certificationModel);
                notifyItemChanged(pos);
                return false;
            }
            pos++;
        }

        addItem(certificationModel);
        return true;
    }

    /**
     * Appends and announces the new last index; a list of three rows becomes four and the insert
     * is notified at index 3.
     */
    private void addItem(CertificationModel certificationModel) {
        this.certificationModelList.add(certificationModel);
        notifyItemInserted(certificationModelList.size() - 1);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed so the layout's parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.certification_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position is fixed at bind time and captured by the listeners below, so it stays right
        // only while the row is rebound after any shift.
        final CertificationModel certificationModel = certificationModelList.get(position);

        // A null entry returns before any binding, leaving a recycled holder showing what it last
        // bound.
        if (certificationModel == null) return;
        holder.tv_details.setText(certificationModel.getName());

        if (ismine) {
            if (!certificationModel.islocal()) {
                // A recycled holder may still show the upload progress or retry label of a local row.
                holder.prog_upload.setVisibility(View.GONE);
                holder.Taptoretry.setVisibility(View.GONE);
                // The task is handed this holder's image view, retry label and loading bar
                // together with the model's thumbnail value.
                new DownloadProfileTask(holder.img_thumbnail, holder.Taptoretry, holder.prog_imageloader, context, certificationModel.getThumbnail()).execute();
                // A long press offers an options list with a single Delete item, then a
                // confirmation dialog; only a confirmed Delete starts deleteCertTask.
                holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(certificationsDataAdapter.this.context);
                        builder.setTitle(R.string.options);
                        CharSequence[] items = new CharSequence[]{context.getString(R.string.delete)};
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Index 0 is the Delete entry, the only item in the list.
                                if (i == 0) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setIcon(R.mipmap.dermcarelogo);
                                    builder.setTitle(context.getString(R.string.action_confirm_action));
                                    builder.setMessage(context.getString(R.string.prompt_confirm_delete));
                                    builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The task gets the row's server id for the request
                                            // and the bind-time position, which it removes from
                                            // the list once the server reports success.
                                            new deleteCertTask(certificationModel.getServerid(), position).execute();
                                        }
                                    });
                                    builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        });
                        builder.show();
                        return true;
                    }
                });
                // A tap opens view_certification with the row's server id and guid as extras.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model is read again from the list at tap time, so a replacement made
                        // through update since binding is the one opened.
                        CertificationModel certificationmodel = certificationModelList.get(position);

                        Intent intent = new Intent(context, view_certification.class);
                        intent.putExtra("serverid", certificationmodel.getServerid());
                        intent.putExtra("guid", certificationmodel.getGuid());
                        context.startActivity(intent);
                    }
                });
            } else {
                // Local rows show the thumbnail decoded from the local file path; if the file
                // cannot be decoded, decodeFile returns null and the image is cleared.
                holder.img_thumbnail.setImageBitmap(BitmapFactory.decodeFile(certificationModel.getLocalthumbnail()));
                // A state with no case below changes nothing beyond the thumbnail, so the holder
                // keeps its previous bars, label and listeners.
                switch (certificationModel.getUploadProgressState()) {
                    // A finished upload fades out the bar and retry label and then gets the same
                    // open and delete actions as a server row.
                    case COMPLETED_STATE:
                        holder.prog_upload.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                        holder.prog_upload.setVisibility(View.GONE);
                        holder.Taptoretry.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                        holder.Taptoretry.setVisibility(View.GONE);
                        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(certificationsDataAdapter.this.context);
                                builder.setTitle(R.string.options);
                                CharSequence[] items = new CharSequence[]{context.getString(R.string.delete)};
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (i == 0) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setIcon(R.mipmap.dermcarelogo);
                                            builder.setTitle(context.getString(R.string.action_confirm_action));
                                            builder.setMessage(context.getString(R.string.prompt_confirm_delete));
                                            builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Uses the server id held by this row's model when
                                                    // it was bound.
                                                    new deleteCertTask(certificationModel.getServerid(), position).execute();
                                                }
                                            });
                                            builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            builder.show();
                                        }
                                    }
                                });
                                builder.show();
                                return true;
                            }
                        });
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CertificationModel certificationmodel = certificationModelList.get(position);

                                Intent intent = new Intent(context, view_certification.class);
                                intent.putExtra("serverid", certificationmodel.getServerid());
                                intent.putExtra("guid", certificationmodel.getGuid());
                                context.startActivity(intent);
                            }
                        });

                        break;
                    // Each update call for this model rebinds the row, so the bar follows the
                    // model's latest progress while the upload runs.
                    case UPLOADING_PROGRESS_STATE:
                        holder.prog_upload.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                        holder.prog_upload.setVisibility(View.VISIBLE);
                        holder.prog_upload.setProgress(certificationModel.getProgress());
                        holder.Taptoretry.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                        holder.Taptoretry.setVisibility(View.GONE);
                        // A recycled holder may carry the open and delete actions of another row.
                        holder.container.setOnClickListener(null);
                        holder.container.setOnLongClickListener(null);

                        break;
                    case FAILED_UPLOAD_PROGRESS_STATE:
                        holder.prog_upload.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                        holder.prog_upload.setVisibility(View.GONE);
                        holder.Taptoretry.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                        holder.Taptoretry.setVisibility(View.VISIBLE);

                        // Only a failed upload shows the retry label. A tap hands the model and
                        // its row position to the listener to start the upload again; there is no
                        // delete action yet.
                        holder.container.setOnLongClickListener(null);
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listeners.retryUpload(certificationModel, position);
                            }
                        });

                        break;
                }


            }

        } else {
            // Rows of another user only load the thumbnail and open the detail screen; they get no
            // long-press action.
            new DownloadProfileTask(holder.img_thumbnail, holder.Taptoretry, holder.prog_imageloader, context, certificationModel.getThumbnail()).execute();

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CertificationModel certificationmodel = certificationModelList.get(position);

                    Intent intent = new Intent(context, view_certification.class);
                    // These rows pass the model's id under the key "id", while own rows pass the
                    // server id under "serverid".
                    intent.putExtra("id", certificationmodel.getId());
                    intent.putExtra("guid", certificationmodel.getGuid());
                    context.startActivity(intent);
                }
            });

        }

    }


    /**
     * After the removal, rows from that index onward are rebound, so their listeners capture the
     * shifted positions; removing index 1 of four rows leaves three, and the rows now at 1 and 2
     * rebind.
     */
    public void removeItem(int position) {
        certificationModelList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, this.certificationModelList.size());
    }

    @Override
    public int getItemCount() {
        return certificationModelList.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_details;
        private ImageView img_thumbnail;
        private ProgressBar prog_imageloader, prog_upload;
        private TextView Taptoretry;
        private LinearLayout container;

        public ViewHolder(View view) {
            super(view);
            tv_details = itemView.findViewById(R.id.tv_details);
            img_thumbnail = itemView.findViewById(R.id.img_thumbnail);
            // prog is the bar shown while the thumbnail downloads; progress_upload is the separate
            // bar for a local upload.
            prog_imageloader = itemView.findViewById(R.id.prog);
            prog_upload = itemView.findViewById(R.id.progress_upload);
            Taptoretry = itemView.findViewById(R.id.tv_tryag);
            container = itemView.findViewById(R.id.container);

        }
    }

    /**
     * Deletes one certification on the server off the main thread and removes its row when the
     * response reports success.
     */
    private class deleteCertTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private Long certificationid;
        private int position;

        /**
         * Built on the main thread from the confirm button, so the dialog is shown before execute
         * starts the background work.
         */
        public deleteCertTask(Long certificationid, int position) {
            this.position = position;
            this.certificationid = certificationid;
            progress.setMessage(context.getString(R.string.deleting_please_wait));
            progress.show();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... params) {
            // A new controller is built for each task from the adapter's context.
            certificationController controller = new certificationController(context);
            return controller.deleteCertification(this.certificationid);
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            // hide, not dismiss, so the same dialog can be shown again by the next delete.
            progress.hide();
            // The toast reports success or failure; the row is removed only when isStatus is true.
            Toast.makeText(context, (actionResponseModel.isStatus() ? R.string.delete_successful : R.string.delete_failed), Toast.LENGTH_LONG).show();
            if (actionResponseModel.isStatus()) {
                removeItem(position);
            }
        }
    }
}
