package com.galvevik.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvevik.R;
import com.galvevik.controllers.AccountController;
import com.galvevik.models.ActionResponseModel;
import com.google.android.material.snackbar.Snackbar;

/**
 * Links a desktop browser: the code its QR carries is entered (typed or pasted here, standing in
 * for the camera reader) and verified with the server. On success the list of linked browsers
 * opens again.
 */
public class qr_scanner extends AppCompatActivity {
    private AccountController controller;
    private ProgressDialog progress;
    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        setTitle(R.string.qr_scanner_title);
        controller = new AccountController(this);
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        code = findViewById(R.id.qr_scanner_code);
    }

    public void verifyCode(View v) {
        new VerifyQrTask(code.getText().toString().trim()).execute();
    }

    private class VerifyQrTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private String scanned;

        public VerifyQrTask(String scanned) {
            this.scanned = scanned;
            progress.setMessage(getString(R.string.qr_scanner_verifying));
            progress.show();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            return controller.verifyqr(scanned);
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            progress.dismiss();
            if (actionResponseModel.isStatus()) {
                Toast.makeText(qr_scanner.this, R.string.qr_scanner_linked, Toast.LENGTH_SHORT).show();
                // desktop_web finished itself when it opened this screen, so it is opened again.
                startActivity(new Intent(qr_scanner.this, desktop_web.class));
                finish();
            } else {
                Snackbar.make(findViewById(android.R.id.content), actionResponseModel.getMessage(), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
