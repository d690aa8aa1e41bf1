/*
 * Loads a profile picture through a file in the cache dir. The constructor, on the calling thread,
 * shows the cached copy at once if it exists. doInBackground downloads the URL into that file only
 * when the file is missing, then decodes it. onPostExecute either shows the bitmap and makes it
 * open photo_viewer, or reveals the retry label. A retry builds a fresh task, since an AsyncTask
 * instance can execute only once.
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

import com.galvevik.db.databaseconstants;
import com.galvevik.views.photo_viewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Shows a profile picture, cached in the cache dir under the last URL segment like
 * DownloadProfileTask. On failure the retry label is shown and retries on tap; once shown, a tap
 * on the picture opens it in photo_viewer titled with the person's name.
 */
public class DownloadProfileTask3 extends AsyncTask<Void, Void, Bitmap> {
    private ImageView imageView;
    private TextView taptoretry;
    private ProgressBar progressBar;
    private Context context;
    private String url;
    private String name;
    private File file;

    public DownloadProfileTask3(ImageView imageView, TextView taptoretry, ProgressBar progressBar, Context context, String url, String name) {
        this.imageView = imageView;
        this.taptoretry = taptoretry;
        this.progressBar = progressBar;
        this.context = context;
        this.url = url;
        this.name = name;
        progressBar.setVisibility(View.VISIBLE);
        taptoretry.setVisibility(View.GONE);
        if (url != null) {
            String[] data = url.split("/");
            // The name is the text after the last slash, e.g. "pics/u7/a.jpg" gives "a.jpg", so
            // two URLs ending in the same name share one cache file.
            file = new File(context.getCacheDir(), data[data.length - 1]);
            if (file.exists()) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            // A cached file skips the network; otherwise the whole response is copied into the
            // file before decoding.
            if (!file.exists()) {
                InputStream inputStream = new URL(url).openStream();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                IOUtils.copy(inputStream, fileOutputStream);
                inputStream.close();
                fileOutputStream.close();
            }
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            // Any failure lands here, including a null file when url was null. Deleting the file
            // stops a partly written download from being treated as cached next time.
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (result != null) {
            imageView.setImageBitmap(result);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, photo_viewer.class);
                    intent.putExtra(databaseconstants.photoviewer_local_file, file.getAbsolutePath());
                    intent.putExtra(databaseconstants.photoviewer_server_file, url);
                    intent.putExtra(databaseconstants.photoviewer_title, name);
                    intent.putExtra(databaseconstants.photoviewer_details, name);
                    context.startActivity(intent);
                }
            });
        } else {
            taptoretry.setVisibility(View.VISIBLE);
            taptoretry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new task's constructor shows the progress bar and hides the label again
                    // before it runs.
                    new DownloadProfileTask3(imageView, taptoretry, progressBar, context, url, name).execute();
                }
            });
        }
        // Runs on both paths, so the spinner disappears whether the load worked or not.
        progressBar.setVisibility(View.GONE);
    }
}
