/*
 * Downloads one image from a URL given to the constructor into the app cache and shows it in an
 * image view, with download progress on a progress bar. The file is named after the caller's cache
 * key plus .png. A second task with the same key therefore decodes the cached copy without
 * touching the network. The execute arguments are not read. On failure the retry text is shown,
 * and tapping the image starts a new task with the same inputs.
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
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    ProgressBar progressBar;
    Context context;
    String urldisplay;
    /**
     * Cache key supplied by the caller; the cached file name is this value followed by .png.
     */
    String imagecache="";

    TextView taptoretry;

    public DownloadImageTask(ImageView bmImage, TextView taptoretry, ProgressBar progressBar, Context context,String urldisplay,String imagecache) {
        this.bmImage = bmImage;
        this.progressBar = progressBar;
        // Progress is set as a percentage, so the bar's maximum is 100.
        this.progressBar.setMax(100);
        this.taptoretry = taptoretry;
        progressBar.setVisibility(View.VISIBLE);
        taptoretry.setVisibility(View.GONE);
        this.context=context;
        this.urldisplay = urldisplay;
        this.imagecache = imagecache;
    }

    protected Bitmap doInBackground(String... urls) {
//        Do the download

        Bitmap bitmap = null;
        try {

            File file = new File(context.getCacheDir(),this.imagecache+".png");
            if( !file.exists() ) {


                HttpURLConnection c = (HttpURLConnection) new URL(urldisplay).openConnection();
                c.connect();


                // Any status other than 200 returns null before a file is created, so the next
                // attempt downloads again.
                if(c.getResponseCode()!=HttpURLConnection.HTTP_OK){
                    return null;
                }

                // The download goes to a .part file that takes the cache name only once complete.
                File part = new File(file.getPath() + ".part");
                // getContentLength gives -1 when the server sends no length, and the fsize check
                // below then leaves the bar where it is.
                int fsize = c.getContentLength();
                InputStream inputStream = c.getInputStream();

                FileOutputStream fileOutputStream = new FileOutputStream(part);
                byte buffer[] = new byte[4096];
                int len;
                long total = 0;

                while ((len = inputStream.read(buffer)) != -1) {

                    // Cancellation is checked once per read of up to 4096 bytes; a cancelled run
                    // leaves only the .part file, so the cache name stays free.
                    if (isCancelled()) {
                        inputStream.close();
                        fileOutputStream.close();
                        return null;
                    }
                    total = total+len;
                    if (fsize > 0) {

                        // For example, 2048 bytes read of an 8192-byte image gives 2048 * 100 /
                        // 8192 = 25; total is a long, so the multiply by 100 is done in long
                        // arithmetic.
                        int update_progress =(int) ((total * 100) / fsize);
                        progressBar.setProgress(update_progress);
                    }

                    fileOutputStream.write(buffer, 0, len);
                }
                part.renameTo(file);

                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                inputStream.close();
                fileOutputStream.close();
            }else{
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return bitmap;
    }
    @Override
    protected void onPostExecute(Bitmap result) {
        if(result!=null){
            bmImage.setImageBitmap(result);
        }else{
//            failed to download
            taptoretry.setVisibility(View.VISIBLE);
            // The retry listener is set on the image view, so tapping the image, not the retry
            // text, starts the new task.
            bmImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadImageTask downloadImageTask  = new DownloadImageTask(bmImage,taptoretry,progressBar,context,urldisplay,imagecache);
                    downloadImageTask.execute();

                }
            });
        }

        progressBar.setVisibility(View.GONE);
    }
}
