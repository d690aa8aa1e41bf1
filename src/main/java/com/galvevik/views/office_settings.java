/*
 * Edits the doctor's office through AccountController. onCreate fills the form from the stored
 * office and loads its logo in the background. saveOffice sends an edited copy, and changeLogo
 * opens a picture picker whose result onActivityResult uploads. Each network call runs in its own
 * AsyncTask, which shows the shared progress dialog from its constructor and dismisses it in
 * onPostExecute. Success is reported by a toast and failure by a snackbar.
 */
package com.galvevik.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvevik.R;
import com.galvevik.controllers.AccountController;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.UserOfficeModel;
import com.galvevik.tasks.DownloadProfileTask2;
import com.google.android.material.snackbar.Snackbar;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The doctor's office: company name, address, whether licences are shown, and the office logo.
 * The stored office is shown; the doctor home keeps it in step with the server.
 */
public class office_settings extends AppCompatActivity {
    /**
     * Request code passed to the picker and matched in onActivityResult to recognise its result.
     */
    private static final int PICK_LOGO = 1;
    private AccountController controller;
    private ProgressDialog progress;
    private ImageView logo;
    private EditText companyname;
    private EditText address;
    private CheckBox showLicenses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_settings);
        setTitle(R.string.office_settings_title);
        controller = new AccountController(this);
        progress = new ProgressDialog(this);
        // Not cancelable, so the form cannot be used again while a save or upload is still running
        // behind the dialog.
        progress.setCancelable(false);
        logo = findViewById(R.id.office_settings_logo);
        companyname = findViewById(R.id.office_settings_companyname);
        address = findViewById(R.id.office_settings_address);
        showLicenses = findViewById(R.id.office_settings_show_licenses);
        UserOfficeModel office = controller.getUserOffice();
        // With no stored office the fields stay empty and no logo is fetched; a save then builds
        // the office with an empty logo URL.
        if (office != null) {
            companyname.setText(office.getCompanyname());
            address.setText(office.getAddress());
            showLicenses.setChecked(office.isShowLicenses());
            new DownloadProfileTask2(logo, office.getCompanyprofilepix(), this).execute();
        }
    }

    public void saveOffice(View v) {
        // The logo is kept from the stored office; it changes only through an upload.
        UserOfficeModel office = controller.getUserOffice();
        String logoUrl = office != null ? office.getCompanyprofilepix() : "";
        // The checkbox is sent as 1 when ticked and 0 otherwise, and the user name comes from the
        // stored user, not from the form.
        UserOfficeModel edited = new UserOfficeModel(address.getText().toString().trim(), companyname.getText().toString().trim(),
                null, logoUrl, 1, controller.getUser().getUsername(), showLicenses.isChecked() ? 1 : 0);
        new SaveOfficeTask(edited).execute();
    }

    public void changeLogo(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_LOGO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK or no data, and then nothing is
        // uploaded.
        if (requestCode == PICK_LOGO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            new UploadLogoTask(data.getData()).execute();
        }
    }

    private void showMessage(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    private class SaveOfficeTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private UserOfficeModel model;

        public SaveOfficeTask(UserOfficeModel model) {
            this.model = model;
            // The dialog is shown in the constructor, which runs on the main thread where execute
            // is called, so it is up before the background work starts.
            progress.setMessage(getString(R.string.settings_saving));
            progress.show();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            return controller.updateofficeprofile(model);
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
                Toast.makeText(office_settings.this, R.string.settings_saved, Toast.LENGTH_SHORT).show();
            } else {
                showMessage(actionResponseModel.getMessage());
            }
        }
    }

    /**
     * The picked picture is copied into a local file, whose path the upload takes.
     */
    private class UploadLogoTask extends AsyncTask<Void, Void, String> {
        private Uri uri;
        private File file;

        public UploadLogoTask(Uri uri) {
            this.uri = uri;
            // The file has a fixed name in the cache directory, so each upload overwrites the copy
            // from the previous one.
            this.file = new File(getCacheDir(), "office_settings_upload.jpg");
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
            // Returns the uploaded logo's URL, or null when the upload fails.
            return controller.uploadOfficeProfile(file.getAbsolutePath());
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
                logo.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                Toast.makeText(office_settings.this, R.string.settings_picture_changed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
