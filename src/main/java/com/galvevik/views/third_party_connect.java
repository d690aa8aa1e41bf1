package com.galvevik.views;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galvevik.R;

/**
 * Last step of the first-run introduction, opened when the narrator is closed. Continuing returns
 * to the home underneath.
 */
public class third_party_connect extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_connect);
    }

    public void proceed(View v) {
        finish();
    }
}
