package com.nortazo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells the user that this version of the app has expired, with the title and description it is
 * started with.
 */
public class AppExpiredActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_expired);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tvDesc)).setText(getIntent().getStringExtra("desc"));
    }
}
