/*
 * Picks the reading list for one knowledge-zone category and places it in the frame under the
 * exam-name title. The form of the category decides which fragment is used. The fragment is added
 * only on a first start.
 */
package com.nortazo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import timber.log.Timber;

/**
 * Knowledge-zone reading list for one category: current affairs (CA_*) from the local database,
 * the vocabulary A-Z list for VOCAB, and the server-paged article list for any other category.
 */
public class KnowledgeContainer extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_container);

        String category = getIntent().getStringExtra("category");
        String examName = getIntent().getStringExtra("exam_name");
        Timber.d("onCreate: %s, %s, %s", category, examName, getIntent().getStringExtra("src"));
        ((TextView) findViewById(com.nortazo.careermaker.R.id.center_text2)).setText(examName);

        // After a recreation the fragment manager restores the chosen fragment, so it is not added
        // again.
        if (savedInstanceState == null) {
            Fragment fragment;
            // The prefix test runs first, so any "CA_" category uses the local list. Only an exact
            // "VOCAB" gets the word list, and every other category gets the server list with type
            // "article".
            if (category.startsWith("CA_"))
                fragment = ContentListFragment.newInstance(category, "", "", "KnowledgeContainer", examName);
            else if (category.equals("VOCAB"))
                fragment = WordFragment.newInstance(category, "", examName, "KnowledgeContainer");
            else
                fragment = ContentListWsFragment.newInstance(category, "", "article", examName, "KnowledgeContainer");
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The reverse slide makes Back undo the forward slide used to open this screen.
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
