/*
 * Shows a profile image cached in the app cache under the last path segment of its URL, without
 * any progress or retry UI. A cached copy is drawn as soon as the task is built. The background
 * step downloads the file only when it is missing and then decodes it from disk in either case.
 * onPostExecute sets the result on the image view when both are non-null.
 */
package com.galvevik.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class DownloadProfileTask2 extends AsyncTask<Void,Void,Bitmap> {
    private ImageView imageView;
    private String url;
    private Context context;

    public DownloadProfileTask2(ImageView imageView, String url, Context context) {
        this.imageView = imageView;
        this.url = url;
        this.context = context;

        // With a null URL there is no preview, and the split in doInBackground throws, so the
        // catch returns null.
        if (url != null) {
            String[] data = url.split("/");
            // Last path segment as cache name, so a/b/photo.jpg is stored as photo.jpg.
            String filename = data[data.length - 1];

            File file = new File(context.getCacheDir(), filename);
            // Draws the cached copy on the thread that builds the task, before the background step
            // decodes the same file again.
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
                // openStream throws on HTTP error statuses, so the catch returns null before the
                // file is created. The copy goes to a .part file that takes the cache name only
                // once complete, so a download cut off partway is fetched again by the next run.
                InputStream inputStream = new URL(url).openStream();
                File part = new File(file.getPath() + ".part");
                FileOutputStream fileOutputStream = new FileOutputStream(part);
                IOUtils.copy(inputStream, fileOutputStream);
                inputStream.close();
                fileOutputStream.close();
                part.renameTo(file);
            }
            // Decoding happens after the download or straight from the cached file, and gives null
            // for data decodeFile cannot read.
            return BitmapFactory.decodeFile(file.getAbsolutePath());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // A null result leaves the image view as it was, including any preview drawn by the
        // constructor.
        if (result != null) {
            if(imageView!=null){
                try {
                    imageView.setImageBitmap(result);
                }catch (Exception ex){
                }
            }
        }
    }
}
