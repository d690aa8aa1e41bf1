/*
 * Shows a profile image cached under the last path segment of its URL. If that file is already
 * cached, it is drawn as soon as the task is built, and it is then decoded again in the
 * background. Otherwise doInBackground downloads it through a .part file with percentage progress.
 * onPostExecute sets the image only on success and hides the progress bar in both cases. No retry
 * is offered, and taptoretry is held but not made visible.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Class used to download an image and cache it. Takes an image view among a few other parameters
public class DownloadProfileTask extends AsyncTask<Void, Void, Bitmap> {
    ImageView imageView;
    ProgressBar progressBar;
    Context context;
    String url;
    TextView taptoretry;


    public DownloadProfileTask(ImageView imageView, TextView taptoretry, ProgressBar progressBar, Context context, String url) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.taptoretry = taptoretry;
        progressBar.setVisibility(View.VISIBLE);
        this.context = context;
        this.url = url;

        // A null URL skips the early preview; in doInBackground, calling split on the null URL
        // throws, which the catch turns into a null result.
        if (url != null) {
            // The cache file name is the last path segment, so a/b/photo.jpg becomes photo.jpg;
            // split drops trailing empty strings, so a/b/ gives b. Two URLs ending in the same
            // segment share one cache file.
            String[] data = url.split("/");
            String filename = data[data.length - 1];

            File file = new File(context.getCacheDir(), filename);
            // The cached image is drawn right away on the thread that builds the task, before any
            // background work.
            if (file.exists() && imageView != null) {
                this.imageView.setImageBitmap( BitmapFactory.decodeFile(file.getAbsolutePath()));
            }

        }

    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            String[] data = url.split("/");
            String filename = data[data.length - 1];
            File file = new File(context.getCacheDir(), filename);

          if (!file.exists()) {
              HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
              c.connect();

              // Any status other than 200 returns null before a file exists, so the next task
              // downloads again.
              if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                  return null;
              }

              // The download goes to a .part file that takes the cache name only once complete.
              File part = new File(file.getPath() + ".part");
              // Without a Content-Length header this is -1, and the fsize check skips the progress
              // update.
              int fsize = c.getContentLength();
              InputStream inputStream = c.getInputStream();

              FileOutputStream fileOutputStream = new FileOutputStream(part);
              byte buffer[] = new byte[4096];
              int len;
              long total = 0;

              while ((len = inputStream.read(buffer)) != -1) {

                  // Checked once per read of up to 4096 bytes; a cancelled run leaves only the
                  // .part file, and the cache name stays free.
                  if (isCancelled()) {
                      inputStream.close();
                      fileOutputStream.close();
                      return null;
                  }
                  total = total + len;
                  if (fsize > 0) {

                      // Percentage received, for example 1024 of 4096 bytes gives 25.
                      int update_progress = (int) ((total * 100) / fsize);
                      progressBar.setProgress(update_progress);
                  }

                  fileOutputStream.write(buffer, 0, len);
              }
              part.renameTo(file);

              Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
              inputStream.close();
              fileOutputStream.close();
              return bitmap;

          }else{
              return BitmapFactory.decodeFile(file.getAbsolutePath());
          }
        } catch (Exception e) {
            e.printStackTrace();
//            failed to download
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (result != null) {
            // The image view may be null, so it is checked, and any exception thrown while setting
            // the bitmap is swallowed.
            if(imageView!=null){
                try {
                    imageView.setImageBitmap(result);
                }catch (Exception ex){
                }
            }
        }

        progressBar.setVisibility(View.GONE);
    }
}
