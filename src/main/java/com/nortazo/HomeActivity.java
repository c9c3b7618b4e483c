package com.nortazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import timber.log.Timber;

/**
 * The launcher: a user who has not signed in yet is sent to LoginActivity.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        SharedPreferences settings = getSharedPreferences("user", 0);
        if (settings.getString("user_id", "").isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
