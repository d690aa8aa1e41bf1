/*
 * A fragment for writing a mail. A mail is sent only when the party and body hold more than
 * whitespace. A background task then passes the trimmed party, trimmed subject and untouched body
 * to mailController.sendmail and handles the outcome on the main thread. On success only the
 * subject and body are cleared, so the party can take another mail.
 */
package com.galvevik.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galvevik.R;
import com.galvevik.controllers.mailController;
import com.galvevik.models.ActionResponseModel;

/**
 * The doctor's mailing tab: writes a mail to a named party and hands it to mailController;
 * it shows that the mail was sent, or the server's refusal and keeps the text.
 */
public class mail extends Fragment {
    private mailController controller;
    private EditText party;
    private EditText subject;
    private EditText body;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mail, container, false);
        // A fresh controller is built each time the view is created, bound to the fragment's
        // current context.
        controller = new mailController(getContext());
        party = v.findViewById(R.id.mail_party);
        subject = v.findViewById(R.id.mail_subject);
        body = v.findViewById(R.id.mail_body);
        Button send = v.findViewById(R.id.mail_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks trim the text, so a field of only spaces counts as empty; the subject
                // may be left blank.
                if (party.getText().toString().trim().isEmpty() || body.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), R.string.mail_missing_fields, Toast.LENGTH_SHORT).show();
                } else {
                    // The body is passed without trimming, so its leading and trailing blank lines
                    // and spaces reach the mail as typed.
                    new SendMailTask(party.getText().toString().trim(), subject.getText().toString().trim(),
                            body.getText().toString()).execute();
                }
            }
        });
        return v;
    }

    private class SendMailTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private String to, title, text;

        public SendMailTask(String to, String title, String text) {
            this.to = to;
            this.title = title;
            this.text = text;
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            // Runs off the main thread because sendmail does the network call and blocks until it
            // returns.
            return controller.sendmail(to, title, text);
        }

        @Override
        protected void onPostExecute(ActionResponseModel result) {
            super.onPostExecute(result);
            // The fragment can be detached while the task runs; without a context no toast can be
            // shown, so the result is dropped.
            if (getContext() == null) return;
            if (result.isStatus()) {
                Toast.makeText(getContext(), R.string.mail_sent, Toast.LENGTH_SHORT).show();
                // The party field is left as it is, so the same recipient stays filled in.
                subject.setText("");
                body.setText("");
            } else {
                Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
