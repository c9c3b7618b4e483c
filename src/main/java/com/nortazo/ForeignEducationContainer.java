/*
 * Shows the readings of one foreign-education category in a list fragment. The title comes from
 * the local database, which is opened for that single read and closed again. Category,
 * sub-category and that title then go to ContentListFragment, on a first start only.
 */
package com.nortazo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortazo.db.DatabaseManager;

import timber.log.Timber;

/**
 * Shows the readings of one foreign-education category (its sub-category goes to the list as the
 * type).
 */
public class ForeignEducationContainer extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_container);

        String category = getIntent().getStringExtra("category");
        String subcategory = getIntent().getStringExtra("subcategory");
        Timber.d("onCreate: %s, %s, %s", category, subcategory, getIntent().getStringExtra("src"));

        // The title is the foreign-education home element's name, as on the screen before.
        DatabaseManager.getInstance().openDatabase();
        String title = DatabaseManager.getInstance().getHomeElementName("231");
        // The database is closed right after the single read, so it is not held open while the
        // screen lives.
        DatabaseManager.getInstance().closeDatabase();
        TextView centerTitle = findViewById(com.nortazo.careermaker.R.id.center_text2);
        centerTitle.setText(title);

        // After a recreation the restored list is kept rather than replaced with a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, ContentListFragment.newInstance(category, subcategory, "", "FEContainer", title))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
