/*
 * Shows one current-affairs reading at a time from the list stored for a category, opening on the
 * item whose hash came in the intent, and lets the user step forward and back with next and
 * previous arrows. onCreate binds the views, loads the list from the database, then attaches one
 * shared click listener. Both initData and that listener read and write the shared position index
 * into appReadingList, and keep the arrow visibility and the "position of size" label in step with
 * it. Each item's HTML is rendered with an image getter, and trailing blank lines are removed.
 */
package com.nortazo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nortazo.classes.URLImageParser;
import com.nortazo.classes.Utils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.AppReading;

import java.util.List;

import timber.log.Timber;

public class CurrentAffairViewActivity extends Activity {

    public TextView contentText = null;
    public TextView titleText = null;
    public TextView positionInfo;
    public ScrollView scrollView;
    public ImageView next, previous;
    /**
     * Zero-based index of the shown item in appReadingList, shared by initData and
     * navigationListener.
     */
    public int position = 0;
    public List<AppReading> appReadingList;

    //event listeners here

    public View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.next:
                    // The index is advanced before the bounds check, so the label and the check
                    // both see the new value. When the last item is shown the next arrow is
                    // hidden, so this branch is not reached past the end.
                    position++;
                    Timber.d("next button clicked: position= %d", position);
                    previous.setVisibility(View.VISIBLE);
                    positionInfo.setText((position + 1) + " of " + appReadingList.size());
                    if (appReadingList.size() > position) {
                        Timber.d("list size greater than position");
                        scrollView.scrollTo(0, 0);

                        String content = appReadingList.get(position).getContent();
                        contentText.setText(Utils.removeTrailingWhiteLines(Html.fromHtml(content, new URLImageParser(contentText, CurrentAffairViewActivity.this), null)));
                        // Example: with 5 items, reaching index 4 hides the next arrow.
                        if (position == appReadingList.size() - 1) {
                            Timber.d("position greater than list size");
                            next.setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.previous:
                    Timber.d("previous button clicked :position= %d", position);
                    next.setVisibility(View.VISIBLE);
                    // This guard keeps position from going below 0, both on an empty list and on
                    // the first item.
                    if (appReadingList.size() > 0 && position > 0) {
                        positionInfo.setText(position + " of " + appReadingList.size());
                        position--;
                        scrollView.scrollTo(0, 0);

                        String content = appReadingList.get(position).getContent();
                        contentText.setText(Utils.removeTrailingWhiteLines(Html.fromHtml(content, new URLImageParser(contentText, CurrentAffairViewActivity.this), null)));
                    }
                    // Runs even when the guard above failed, so the previous arrow is hidden
                    // whenever the first item is showing.
                    if (position == 0) {
                        previous.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.description);

        // initViews must run first because initData and setListeners dereference the view fields
        // it sets.
        initViews();
        initData();
        setListeners();
    }

    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed");
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void initViews() {
        contentText = this.findViewById(R.id.tvContent);
        titleText = this.findViewById(com.nortazo.careermaker.R.id.center_text2);
        positionInfo = this.findViewById(R.id.tvPositionInfo);
        next = this.findViewById(R.id.next);
        previous = this.findViewById(R.id.previous);
        scrollView = this.findViewById(R.id.svContent);
    }

    private void initData() {
        String category = getIntent().getStringExtra("category");
        String hash = getIntent().getStringExtra("hash");

        titleText.setText("Current Affairs");
        titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vocabulary_icon, 0, 0, 0);
        titleText.setCompoundDrawablePadding(5);

        // The database is opened only around this single query and closed right after it.
        DatabaseManager.getInstance().openDatabase();
        appReadingList = DatabaseManager.getInstance().getCurrentAffairsByCategory(category);
        DatabaseManager.getInstance().closeDatabase();

        //match the hash with list and populate the current affair on UI
        String content;
        // The loop does not stop at a match, so if several items share the hash, the last one is
        // shown. With no match, nothing is rendered and position stays 0.
        for (int i = 0; i < appReadingList.size(); i++) {
            AppReading appReading = appReadingList.get(i);
            if (appReading.getHash().equals(hash)) {
                content = appReading.getContent();
                contentText.setText(Utils.removeTrailingWhiteLines(Html.fromHtml(content, new URLImageParser(contentText, this), null)));
                position = i;
            }
        }

        positionInfo.setText((position + 1) + " of " + appReadingList.size());
        Timber.d("initData: %d, %d", position, appReadingList.size());
        // Arrow visibility follows the starting index. With one item both arrows are hidden,
        // because index 0 is both the first and the last.
        if (position == 0) {
            previous.setVisibility(View.GONE);
        }
        if (position == (appReadingList.size() - 1)) {
            next.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        next.setOnClickListener(navigationListener);
        previous.setOnClickListener(navigationListener);
    }
}
