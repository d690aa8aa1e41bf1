/*
 * Collects a written problem report and rejects text that is empty after trimming. Otherwise the
 * trimmed text goes to AccountController.feedback in a background task, behind a non-cancelable
 * progress dialog. On success the screen closes; on failure a fixed failure message is shown and
 * the typed report stays for another try.
 */
package com.galvevik.views;

import android.app.ProgressDialog;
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
 * Sends a written problem report to the server's contact address.
 */
public class report_problem extends AppCompatActivity {
    private AccountController controller;
    private ProgressDialog progress;
    private EditText report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_problem);
        setTitle(R.string.report_problem_title);
        controller = new AccountController(this);
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        report = findViewById(R.id.report_problem_text);
    }

    public void sendReport(View v) {
        String text = report.getText().toString().trim();
        // The text is trimmed first, so a report of only spaces or blank lines counts as empty and
        // is not sent.
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.report_problem_empty, Toast.LENGTH_SHORT).show();
        } else {
            new SendReportTask(text).execute();
        }
    }

    private class SendReportTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private String text;

        public SendReportTask(String text) {
            this.text = text;
            // The dialog is shown in the constructor, on the main thread, before the background
            // send starts.
            progress.setMessage(getString(R.string.report_problem_sending));
            progress.show();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            return controller.feedback(text);
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            progress.dismiss();
            if (actionResponseModel.isStatus()) {
                Toast.makeText(report_problem.this, R.string.report_problem_sent, Toast.LENGTH_SHORT).show();
                // Closing the screen on success drops the typed text, since it has already been
                // delivered.
                finish();
            } else {
                // The server's own message is not shown here, only the fixed failure text.
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.report_problem_failed), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
