/*
 * Shows the readings of one career-option sub-category in a list fragment under a centre title.
 * The title is the sub-category itself, or the "others" string when the sub-category is empty. The
 * category, the sub-category and the "title" extra go to ContentListFragment, which is added only
 * on a first start.
 */
package com.nortazo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import timber.log.Timber;

/**
 * Shows the readings of one career-option sub-category (the sub-category goes to the list as its
 * type, as the foreign-education container does).
 */
public class CareerOptionActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_container);

        String category = getIntent().getStringExtra("category");
        String subcategory = getIntent().getStringExtra("subcategory");
        String title = getIntent().getStringExtra("title");
        Timber.d("onCreate: %s, %s, %s", category, subcategory, getIntent().getStringExtra("src"));

        // The centre title shows the sub-category; the "title" extra is not shown here and only
        // goes to the list.
        TextView centerTitle = findViewById(com.nortazo.careermaker.R.id.center_text2);
        if (subcategory.isEmpty())
            centerTitle.setText(R.string.others);
        else
            centerTitle.setText(subcategory);

        // After a recreation the fragment manager restores the list itself, so adding it again
        // would only replace it with a fresh copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, ContentListFragment.newInstance(category, subcategory, "", "CareerOptionActivity", title))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The reverse slide makes Back undo the forward slide used to open this screen.
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
