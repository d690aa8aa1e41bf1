/*
 * Edits the signed-in user's profile through AccountController. onCreate fills the form from the
 * stored user and loads the profile picture. saveProfile, changePhoto and logout each start a
 * background task. The tasks share one non-cancelable progress dialog: each shows it from its
 * constructor and dismisses it in onPostExecute. A saved profile replaces the controller, so later
 * calls read the new row. A successful logout stops dermservice and restarts the app at the login
 * screen.
 */
package com.galvevik.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvevik.R;
import com.galvevik.controllers.AccountController;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.UserModel;
import com.galvevik.services.dermservice;
import com.galvevik.tasks.DownloadProfileTask2;
import com.galvevik.utils.NotificationUtils;
import com.google.android.material.snackbar.Snackbar;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The signed-in user's own settings: name and phone number, profile picture, and logging out.
 */
public class profile_settings extends AppCompatActivity {
    /**
     * Request code passed to the picker and matched in onActivityResult to recognise its result.
     */
    private static final int PICK_PHOTO = 1;
    private AccountController controller;
    private ProgressDialog progress;
    private ImageView photo;
    private EditText firstname;
    private EditText lastname;
    private EditText phonenumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        setTitle(R.string.profile_settings_title);
        controller = new AccountController(this);
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        photo = findViewById(R.id.profile_settings_photo);
        firstname = findViewById(R.id.profile_settings_firstname);
        lastname = findViewById(R.id.profile_settings_lastname);
        phonenumber = findViewById(R.id.profile_settings_phonenumber);
        // User name and email are shown in plain text views, so they can be read but not edited
        // here.
        UserModel u = controller.getUser();
        ((TextView) findViewById(R.id.profile_settings_username)).setText(u.getUsername());
        ((TextView) findViewById(R.id.profile_settings_email)).setText(u.getEmail());
        firstname.setText(u.getFirstname());
        lastname.setText(u.getLastname());
        phonenumber.setText(u.getPhonenumber());
        // The current picture is fetched in the background from the stored URL into the image
        // view.
        new DownloadProfileTask2(photo, u.getProfilepix(), this).execute();
    }

    /**
     * The whole user row is written back on success, so a copy of the stored user is sent with
     * only the edited fields changed.
     */
    public void saveProfile(View v) {
        UserModel u = controller.getUser();
        // Only the first name, last name, phone number and the current time value are new; every
        // other field is copied from the stored user.
        UserModel edited = new UserModel(firstname.getText().toString().trim(), lastname.getText().toString().trim(),
                u.getRolename(), u.getDermpin(), u.getServerid(), u.getProfilepix(), u.getUsername(), u.getEmail(),
                u.getissynced(), System.currentTimeMillis(), u.getId(), u.getAuthentication(), u.getismine(),
                u.getThumbnail(), phonenumber.getText().toString().trim());
        // The auto-start flag is not a constructor argument, so it is copied separately; otherwise
        // the saved row would not carry the stored setting.
        edited.setAllowAutoStart(u.isAllowAutoStart());
        new SaveProfileTask(edited).execute();
    }

    public void changePhoto(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK or no data, and then nothing is
        // uploaded.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            new UploadPhotoTask(data.getData()).execute();
        }
    }

    public void logout(View v) {
        // The outcome of logging out, and any move to the login screen, is handled in LogoutTask.
        new LogoutTask().execute();
    }

    private void showMessage(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    private class SaveProfileTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private UserModel model;

        /**
         * The dialog is shown in the constructor, which runs on the main thread, so it covers the
         * screen before the save begins.
         */
        public SaveProfileTask(UserModel model) {
            this.model = model;
            progress.setMessage(getString(R.string.settings_saving));
            progress.show();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            // updatepersonalprofile does the network save off the main thread; a null result
            // counts as failure.
            return controller.updatepersonalprofile(model);
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            progress.dismiss();
            // A null response is treated as a failed save with a fixed message, since there is no
            // server message to show.
            if (actionResponseModel == null) {
                showMessage(getString(R.string.settings_save_failed));
            } else if (actionResponseModel.isStatus()) {
                // A new controller reads the saved row, so a later photo upload keeps the new names.
                controller = new AccountController(profile_settings.this);
                // updatepersonalprofile re-initialised the push service with a handler that stores
                // nothing; the app's own handlers (which feed the notifications list and badge) are
                // put back, with the tags of the saved user.
                NotificationUtils.OneSignalInitialize(profile_settings.this);
                Toast.makeText(profile_settings.this, R.string.settings_saved, Toast.LENGTH_SHORT).show();
            } else {
                // On refusal the old controller is kept and the form keeps the edited text, so the
                // user can correct it and try again.
                showMessage(actionResponseModel.getMessage());
            }
        }
    }

    /**
     * The picked picture is copied into a local file, whose path the upload takes.
     */
    private class UploadPhotoTask extends AsyncTask<Void, Void, String> {
        private Uri uri;
        private File file;

        public UploadPhotoTask(Uri uri) {
            this.uri = uri;
            // The file has a fixed name in the cache directory, so each upload overwrites the copy
            // from the previous one.
            this.file = new File(getCacheDir(), "profile_settings_upload.jpg");
            progress.setMessage(getString(R.string.settings_uploading_picture));
            progress.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                FileOutputStream out = new FileOutputStream(file);
                // Any failure opening the picked content or copying it lands in the catch and
                // returns null, which onPostExecute reports as a failed upload.
                IOUtils.copy(in, out);
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Returns the uploaded picture's URL, or null when the upload fails.
            return controller.uploadProfilePix(file.getAbsolutePath());
        }

        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            progress.dismiss();
            if (url == null) {
                showMessage(getString(R.string.settings_upload_failed));
            } else {
                // The preview is decoded from the local copy rather than downloaded again from the
                // returned URL.
                photo.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                Toast.makeText(profile_settings.this, R.string.settings_picture_changed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A successful logout wipes the local data, so the service is stopped and the login screen
     * replaces every open screen.
     */
    private class LogoutTask extends AsyncTask<Void, Void, ActionResponseModel> {

        public LogoutTask() {
            progress.setMessage(getString(R.string.profile_settings_logging_out));
            progress.show();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            // logout runs off the main thread; null means the request failed, and a false status
            // carries the server's message.
            return controller.logout();
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            progress.dismiss();
            if (actionResponseModel == null) {
                showMessage(getString(R.string.profile_settings_logout_failed));
            } else if (actionResponseModel.isStatus()) {
                // The background service is stopped before leaving, so it does not keep running
                // for a user whose data is gone.
                stopService(new Intent(profile_settings.this, dermservice.class));
                Intent intent = new Intent(profile_settings.this, login.class);
                // CLEAR_TASK takes effect only together with NEW_TASK; together they drop this
                // screen and all below it from the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // On refusal the user stays signed in on this screen and only sees the server's
                // message.
                showMessage(actionResponseModel.getMessage());
            }
        }
    }
}
