/*
 * Downloads one infection image into the app cache on a background thread and shows it in an image
 * view, with percentage progress on a progress bar. The model's localfile decides the path. When
 * it is empty, a new cache name is chosen and stored in the model and the database before
 * downloading. Later runs on the same model then reuse that path and decode the file from disk. On
 * failure the retry text is shown, and tapping it starts a new task on the same model.
 */
package com.galvevik.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvevik.db.dbadapter;
import com.galvevik.models.InfectionFileModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadInfectionFileTask extends AsyncTask<Void,Void, Bitmap> {
    private InfectionFileModel file;
    private Context context;
    private ImageView imageView;
    private TextView taptoretry;
    private ProgressBar progress;

    public DownloadInfectionFileTask(InfectionFileModel file, ImageView imageView, TextView taptoretry, Context context,ProgressBar progress) {
        this.file = file;
        this.imageView = imageView;
        this.taptoretry = taptoretry;
        this.context = context;
        this.progress = progress;
        progress.setVisibility(View.VISIBLE);
        taptoretry.setVisibility(View.GONE);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // The adapter is needed only to save a newly chosen path; it is closed again after the try
        // on every way out of it.
        dbadapter dbadapter = new dbadapter(context);
        dbadapter.open();
        Bitmap  out = null;
        try {
            File file = null;
            // An empty localfile means no path has been chosen yet; a stored one is reused as it
            // is.
            if (!this.file.localfile.equalsIgnoreCase("")) {
                file = new File(this.file.localfile);
            } else {
                // The name is infX plus the millisecond clock, for example infX123.JPG at clock
                // 123, in the app cache directory.
                String filename = "infX" + System.currentTimeMillis() + ".JPG";
                file = new File(context.getCacheDir(), filename);
                // Set on the shared model and saved before downloading, so a retry after a failed
                // download looks at this same path.
                this.file.localfile = file.getAbsolutePath();
                dbadapter.storeinfectionfile(this.file, true);
                dbadapter.closedb();
            }

            if (!file.exists()) {
                HttpURLConnection c = (HttpURLConnection) new URL(this.file.getServerfile()).openConnection();
                c.connect();

                // Any status other than 200 returns null before a file exists, so a retry
                // downloads again.
                if(c.getResponseCode()!=HttpURLConnection.HTTP_OK){
                    return null;
                }

                // The download goes to a .part file that takes the cache name only once complete.
                File part = new File(file.getPath() + ".part");
                // Without a Content-Length header this is -1, and the fsize check leaves the
                // progress bar unchanged.
                int fsize = c.getContentLength();
                InputStream inputStream = c.getInputStream();

                FileOutputStream fileOutputStream = new FileOutputStream(part);
                byte buffer[] = new byte[4096];
                int len;
                long total = 0;

                while ((len = inputStream.read(buffer)) != -1) {

                    // Checked once per read of up to 4096 bytes; a cancelled run leaves only the
                    // .part file behind.
                    if (isCancelled()) {
                        inputStream.close();
                        fileOutputStream.close();
                        return null;
                    }
                    total = total+len;
                    if (fsize > 0) {

                        // Percentage of bytes received, for example 6000 of 12000 gives 50.
                        int update_progress =(int) ((total * 100) / fsize);
                        progress.setProgress(update_progress);
                    }

                    fileOutputStream.write(buffer, 0, len);
                }
                part.renameTo(file);

                out = BitmapFactory.decodeFile(file.getAbsolutePath());
                inputStream.close();
                fileOutputStream.close();
            } else {

                out = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        } catch (Exception e) {
            dbadapter.closedb();
            e.printStackTrace();
        }
        dbadapter.closedb();
        return out;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // A null bitmap comes from a non-200 status, an exception, or file data decodeFile cannot
        // read.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }else{
            taptoretry.setVisibility(View.VISIBLE);
            // A new task is built on tap because an AsyncTask instance can be executed only once.
            taptoretry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadInfectionFileTask downloadInfectionFileTask = new DownloadInfectionFileTask(file,imageView,taptoretry,context,progress);
                    downloadInfectionFileTask.execute();
                }
            });
        }
        progress.setVisibility(View.GONE);
    }
}
