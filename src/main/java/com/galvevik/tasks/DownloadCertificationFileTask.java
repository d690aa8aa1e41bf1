/*
 * Fetches a certification's thumbnail and full image into the app cache on a background thread,
 * shows the thumbnail, and makes it open a full-screen viewer. The constructor shows the spinner
 * and hides the retry text. doInBackground settles on two local paths, either the ones stored in
 * the model or new cache names it saves first, downloads whichever file is not yet on disk and
 * decodes the thumbnail. onPostExecute then either binds the image and a viewer click, or shows
 * the retry text, whose tap starts a fresh task on the same model.
 */
package com.galvevik.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvevik.controllers.certificationController;
import com.galvevik.db.databaseconstants;
import com.galvevik.db.dbadapter;
import com.galvevik.models.CertificationFileModel;
import com.galvevik.models.CertificationModel;
import com.galvevik.views.photo_viewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class DownloadCertificationFileTask extends AsyncTask<Void,Void, Bitmap> {
    /**
     * Shared with the caller and with any retry task, so paths written into it here are the ones
     * later runs look for.
     */
    private CertificationFileModel file;
    private Context context;
    private ImageView imageView;
    private TextView taptoretry;
    private ProgressBar progress;

    public DownloadCertificationFileTask(CertificationFileModel file, ImageView imageView, TextView taptoretry, Context context, ProgressBar progress) {
        this.file = file;
        this.imageView = imageView;
        this.taptoretry = taptoretry;
        this.context = context;
        this.progress = progress;
        // View state is set when the task is built, so the spinner is already showing before
        // execute is called.
        progress.setVisibility(View.VISIBLE);
        taptoretry.setVisibility(View.GONE);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // Storing newly chosen paths is the adapter's only use here; it is closed again after the
        // try, whichever way the try ends.
        dbadapter dbadapter = new dbadapter(context);
        dbadapter.open();
        Bitmap map = null;
        try {
            File file = null;
            File thumbnail = null;
            // A stored thumbnail path is taken to mean both paths were saved earlier, so the full
            // file path is read from the model as well.
            if (this.file.getLocalthumbnail() != null) {
                file = new File(this.file.getLocalfile());
                thumbnail = new File(this.file.getLocalthumbnail());
            } else {
                // Both names carry the millisecond clock, so at clock 123 they are certi_123.JPG
                // and thumb_certi123.JPG.
                String filename = "certi_" + System.currentTimeMillis() + ".JPG";
                String thumbname = "thumb_certi" + System.currentTimeMillis() + ".JPG";
                file = new File(context.getCacheDir(), filename);
                thumbnail = new File(context.getCacheDir(), thumbname);

                // The paths go into the model and the database before any download, so a retry or
                // a later run checks the same files instead of naming new ones.
                this.file.setLocalfile(file.getAbsolutePath());
                this.file.setLocalthumbnail(thumbnail.getAbsolutePath());
                dbadapter.storecertificationfile(this.file, true);
                dbadapter.closedb();
            }

            // The full file is fetched only when nothing exists at its path. An existing file is
            // reused as it is: each download goes to a .part file that takes the path only once
            // complete, so one cut off partway is fetched again.
            if (!file.exists()) {
                InputStream inputStream = new URL(this.file.getServerfile()).openStream();
                File part = new File(file.getPath() + ".part");
                FileOutputStream fileOutputStream = new FileOutputStream(part);
                IOUtils.copy(inputStream, fileOutputStream);
                inputStream.close();
                fileOutputStream.close();
                part.renameTo(file);
            }

            // An existing thumbnail is decoded straight from disk; decodeFile gives null for data
            // it cannot decode, and onPostExecute treats that null as a failure.
            if (thumbnail.exists()) {
                map = BitmapFactory.decodeFile(thumbnail.getAbsolutePath());
            } else {
                // Any exception here or in the full file download above goes to the catch, so the
                // task yields null even when one of the two files is already on disk.
                InputStream inputStream = new URL(this.file.getServerthumbnail()).openStream();
                File part = new File(thumbnail.getPath() + ".part");
                FileOutputStream fileOutputStream = new FileOutputStream(part);
                IOUtils.copy(inputStream, fileOutputStream);
                inputStream.close();
                fileOutputStream.close();
                part.renameTo(thumbnail);
                map = BitmapFactory.decodeFile(thumbnail.getAbsolutePath());
            }
            if (!file.exists()) {
                InputStream inputStream = new URL(this.file.getServerfile()).openStream();
                File part = new File(file.getPath() + ".part");
                FileOutputStream fileOutputStream = new FileOutputStream(part);
                IOUtils.copy(inputStream, fileOutputStream);
                inputStream.close();
                fileOutputStream.close();
                part.renameTo(file);
            }

        } catch (Exception e) {
            dbadapter.closedb();
            e.printStackTrace();
        }
        dbadapter.closedb();
        return map;
    }

    @Override
    protected void onPostExecute(Bitmap map) {
        super.onPostExecute(map);
        // Only the thumbnail is displayed; the full image reaches the viewer by its local and
        // server paths.
        if (map != null) {
            imageView.setImageBitmap(map);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    certificationController certificationController = new certificationController(context);
                    // The certification is looked up at tap time, and its name is passed as both
                    // the viewer's details and its title.
                    CertificationModel certification = certificationController.getOfflineCertificationServerId(file.getCertificationid());
                    Intent intent = new Intent(context,photo_viewer.class);
                    intent.putExtra(databaseconstants.photoviewer_local_file,file.getLocalfile());
                    intent.putExtra(databaseconstants.photoviewer_server_file,file.getServerfile());
                    intent.putExtra(databaseconstants.photoviewer_details,certification.getName());
                    intent.putExtra(databaseconstants.photoviewer_title,certification.getName());
                    context.startActivity(intent);
                }
            });
        }else{
            // A new task is built on tap because an AsyncTask instance can be executed only once.
            taptoretry.setVisibility(View.VISIBLE);
            taptoretry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadCertificationFileTask downloadCertificationFileTask = new DownloadCertificationFileTask(file,imageView,taptoretry,context,progress);
                    downloadCertificationFileTask.execute();
                }
            });
        }
        // The spinner is hidden on both outcomes.
        progress.setVisibility(View.GONE);
    }
}
