/*
 * Hosts one exam's tabbed screen: a mock-test list tab always comes first, followed by one tab for
 * each content type (article, faq, notification, model test paper) that has at least one stored
 * item for the exam. onCreate reads the exam id and source from the intent, looks up the exam name
 * and content counts in the database, builds the static tab list, and installs a pager adapter
 * whose fragments read that static state. When opened from a push notification ("gcm" source), it
 * preselects the tab matching the notification type, starts a background sync, and on back returns
 * to the home screen.
 */
package com.nortazo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortazo.classes.BackgroundSync;
import com.nortazo.db.DatabaseManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class ExamContainer extends AppCompatActivity {

    public int tabPosition = 0;

    /**
     * These are static so that the static pager adapter can read them.
     * onCreate must fill them before setAdapter, and any later instance overwrites them for every
     * reader.
     */
    public static List<String> tabList;
    public static String examId;
    public static String examName;

    public String subcategory;
    public String tag;
    public String src;
    public String type;

    /**
     * Creates fragments by index on demand. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the
     * visible page reach the resumed state.
     */
    public static class ExamPagerAdapter extends FragmentStatePagerAdapter {
        public Bundle args;

        @Override
        public int getCount() {
            return tabList.size();
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            Timber.d("getItem => %d, %s", position, getPageTitle(position));
            Fragment fragment = null;
            // Index 0 is always "Mock Test" and gets the shared argument bundle. Every other index
            // passes its tabList entry to a content list as the content type.
            if (position == 0) {
                fragment = new TestListFragment();
                fragment.setArguments(args);
            } else {
                Timber.d("position %d, %s", position, tabList.get(position));
                fragment = ContentListFragment.newInstance("", tabList.get(position), examId, "ExamContainer", examName);
            }
            return fragment;
        }

        private ExamPagerAdapter(FragmentManager fm, Bundle args) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.args = args;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Example: "faq" becomes "faqs" and "Mock Test" becomes "Mock Tests", while
            // "model_test_paper" gets a fixed label.
            return tabList.get(position).equals("model_test_paper") ? "Board Sample Papers" : tabList.get(position) + "s";
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a notification, the home screen is started at position 0
        // before this one finishes.
        if (src.equals("gcm")) {
            Intent i = new Intent(ExamContainer.this, HomeActivity.class);
            i.putExtra("position", 0);
            startActivity(i);
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_container);

        Timber.d("onCreate: ");
        subcategory = getIntent().getStringExtra("subcategory");
        examId = getIntent().getStringExtra("exam_id");
        src = getIntent().getStringExtra("src");
        type = getIntent().getStringExtra("type");
        // tag defaults to an empty string, so the fragment argument is never null.
        if (getIntent().hasExtra("tag")) {
            tag = getIntent().getStringExtra("tag");
        } else {
            tag = "";
        }

        TextView tvCenterText = findViewById(R.id.tvCenterText);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        Timber.d("onCreate: %s, %s, %s", examId, examName, subcategory);

        DatabaseManager.getInstance().openDatabase();
        // For this id a fixed name is used instead of a database lookup.
        if (examId.equals("99999")) {
            examName = "Our Test";
        } else {
            examName = DatabaseManager.getInstance().getExamName(examId);
        }
        long articleCount = DatabaseManager.getInstance().getContentCountByExamIdAndType(examId, "article");
        long faqCount = DatabaseManager.getInstance().getContentCountByExamIdAndType(examId, "faq");
        long notificationCount = DatabaseManager.getInstance().getContentCountByExamIdAndType(examId, "notification");
        long modelTestPaperCount = DatabaseManager.getInstance().getContentCountByExamIdAndType(examId, "model_test_paper");
        DatabaseManager.getInstance().closeDatabase();
        tvCenterText.setText(examName);
        // Tab order is fixed: Mock Test first, then article, faq, notification and
        // model_test_paper, each added only if its count is above zero.
        tabList = new ArrayList<>();
        tabList.add("Mock Test");

        if (articleCount > 0) {
            tabList.add("article");
        }
        if (faqCount > 0) {
            tabList.add("faq");
        }
        if (notificationCount > 0) {
            tabList.add("notification");
        }
        if (modelTestPaperCount > 0) {
            tabList.add("model_test_paper");
        }

        // Selects the tab whose entry equals the notification type, and no match leaves tab 0.
        // Example: with article and faq present, type "faq" gives tab 2, while type "test" matches
        // no entry, so the Mock Test tab stays selected.
        if (src.equals("gcm")) {
            for (int i = 0; i < tabList.size(); i++) {
                if (tabList.get(i).equals(type)) {
                    tabPosition = i;
                }
            }

            if (type.equals("test")) {
                BackgroundSync.syncTestList(this);
            } else {
                BackgroundSync.syncAppReading(this);
            }
        }

        Bundle args = new Bundle();
        args.putString("category", examName);
        args.putString("subcategory", subcategory);
        args.putString("exam_id", examId);
        args.putString("tag", tag);
        // Fragments receive "gcm" when the screen was opened from a notification, and
        // "ExamContainer" otherwise.
        if (src.equals("gcm")) {
            args.putString("src", src);
        } else {
            args.putString("src", "ExamContainer");
        }

        viewPager.setAdapter(new ExamContainer.ExamPagerAdapter(getSupportFragmentManager(), args));
        viewPager.setCurrentItem(tabPosition);
        tabLayout.setupWithViewPager(viewPager);
        // With more than two tabs the tab bar scrolls; with one or two tabs they fill the width.
        if (tabList.size() > 2) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
    }
}
