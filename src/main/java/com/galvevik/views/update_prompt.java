package com.galvevik.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvevik.R;
import com.galvevik.controllers.versionController;
import com.galvevik.models.VersionModel;

/**
 * Shown instead of the home when this build is older than the minimum the server supports: it
 * names the server's latest version and closes the app; it never leads back into it.
 */
public class update_prompt extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_prompt);
        setTitle(R.string.update_prompt_title);
        VersionModel version = new versionController(this).getOfflineVersion();
        TextView message = findViewById(R.id.update_prompt_message);
        if (version != null) {
            message.setText(getString(R.string.update_prompt_message_version, version.getLatestversion()));
        }
    }

    public void closeApp(View v) {
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
