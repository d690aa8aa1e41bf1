/*
 * Gathers a complaint and its photos, then hands them to dermservice and closes. Each photo,
 * whether picked from the gallery or taken with the camera, is first copied or written into an
 * "issues" folder under the app's files, and its absolute path is added to files. onActivityResult
 * merges the picker or camera result into that list and refreshes the photo count. In onStart the
 * service is both started and bound, and sendIssue refuses to send until the binding exists. The
 * recipient passed to the service is an empty string when isauto is set, and otherwise the
 * "username" extra.
 */
package com.galvevik.views;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.galvevik.R;
import com.galvevik.services.dermservice;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Patient writes a complaint and attaches photos of a skin issue. With isauto the server allocates
 * the doctors; otherwise the issue goes to the chat's doctor (extra "username"). The files and text
 * are handed to dermservice.sendinfection, which stores, uploads and reports progress through the
 * "dadfasdf_update_uploaditem" broadcast.
 */
public class upload_issue extends AppCompatActivity {

    /**
     * Request codes that tell onActivityResult whether the result came from the picker or the
     * camera.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAPTURE_IMAGE = 2;

    /**
     * Defaults to true when the intent has no "isauto" extra, so the server then picks the
     * doctors.
     */
    private boolean isauto;
    private String username;
    private EditText edit_message;
    private TextView tv_files;
    /**
     * Absolute paths of the attached photos, copied into app storage.
     */
    private List<String> files = new ArrayList<String>();
    /**
     * Set by takePhoto just before the camera starts, read and then cleared in onActivityResult;
     * null at any other time.
     */
    private File captureFile;

    private dermservice mdermservice;
    private boolean bound = false;

    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            mdermservice.setBounded(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_issue);

        isauto = getIntent().getBooleanExtra("isauto", true);
        // Read only when isauto is false, and may be null if the extra is absent.
        username = getIntent().getStringExtra("username");

        edit_message = (EditText) findViewById(R.id.edit_issue_message);
        tv_files = (TextView) findViewById(R.id.tv_issue_files);
        TextView tv_recipient = (TextView) findViewById(R.id.tv_issue_recipient);

        if (isauto) {
            tv_recipient.setText(getString(R.string.upload_issue_to_any_doctor));
        } else {
            // Fills the format with the "firstname" and "lastname" extras, in that order.
            tv_recipient.setText(String.format(getString(R.string.upload_issue_to_doctor_format),
                    getIntent().getStringExtra("firstname"), getIntent().getStringExtra("lastname")));
        }
        // Shows a count of zero before any photo is attached.
        showfiles();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, dermservice.class);
        // Started as well as bound, so the upload keeps its service after this screen closes.
        startService(intent);
        // The binding is what sets bound, which sendIssue checks.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bound) {
            // Clears the service's bounded flag while the reference is still valid, then unbinds.
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    public void pickImage(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // With multiple selection the result may arrive as ClipData instead of a single data Uri;
        // onActivityResult handles both.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public void takePhoto(View view) {
        try {
            File dir = new File(getFilesDir(), "issues");
            // The result of mkdirs is ignored, which is harmless when the folder already exists.
            dir.mkdirs();
            // A random UUID name keeps each photo from overwriting an earlier one in the same
            // folder.
            captureFile = new File(dir, UUID.randomUUID().toString() + ".jpg");
            // getUriForFile throws unless a FileProvider with this package-plus-".provider"
            // authority covers the issues folder; the catch below then shows the toast.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", captureFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write the picture into the app's own file through the content
            // Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.upload_issue_camera_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, and the count is not refreshed.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    addfile(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                addfile(data.getData());
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && captureFile != null) {
            // A camera that reports success without writing the file leaves it missing or empty,
            // so it is not attached.
            if (captureFile.exists() && captureFile.length() > 0) {
                files.add(captureFile.getAbsolutePath());
            }
            // Cleared so that a later result cannot attach the same capture twice.
            captureFile = null;
        }
        showfiles();
    }

    /**
     * Copies a picked image into app storage, since the upload and the later previews open it by
     * path.
     */
    private void addfile(Uri uri) {
        try {
            File dir = new File(getFilesDir(), "issues");
            dir.mkdirs();
            File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            IOUtils.copy(in, out);
            in.close();
            out.close();
            // The path is added only after the copy has finished; any exception skips it and shows
            // the toast.
            files.add(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.upload_issue_image_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void showfiles() {
        // The format receives the number of attached photos, for example 3 after three successful
        // picks.
        tv_files.setText(String.format(getString(R.string.upload_issue_photos_format), files.size()));
    }

    public void sendIssue(View view) {
        // Trimmed, so a message of only spaces counts as empty.
        String message = edit_message.getText().toString().trim();
        if (message.isEmpty()) {
            edit_message.setError(getString(R.string.upload_issue_message_required));
            return;
        }
        // At least one photo is required, as well as the text.
        if (files.size() == 0) {
            Toast.makeText(this, getString(R.string.upload_issue_photo_required), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!bound) {
            Toast.makeText(this, getString(R.string.screen_not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty string as recipient stands for automatic allocation; otherwise the chat's
        // username is sent.
        mdermservice.sendinfection(files.toArray(new String[0]), isauto ? "" : username, message);
        Toast.makeText(this, getString(R.string.message_uploading_issue), Toast.LENGTH_SHORT).show();
        // The screen closes at once, and because the service was also started the upload can run
        // on after the unbind in onStop.
        finish();
    }
}
