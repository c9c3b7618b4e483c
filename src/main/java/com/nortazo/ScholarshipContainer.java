/*
 * Hosts a two-tab pager with a test list and a scholarship page. onCreate finds the title, tabs
 * and pager. initData then sets the title and wires ScholarshipPagerAdapter into the ViewPager,
 * and the TabLayout takes its tab labels from the adapter. The title text and the page count both
 * depend on the same membership check against a fixed id list.
 */
package com.nortazo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class ScholarshipContainer extends AppCompatActivity {
    public TextView centerText;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_container);

        Timber.d("onCreate: ");

        centerText = findViewById(R.id.tvCenterText);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        initData();

    }

    private void initData() {
        List<Long> appInstanceId = Arrays.asList(2009L, 2016L);
        // When 1115 is in the list the title reads aptitude; with 2009 and 2016 only, the
        // scholarship title is used.
        if (appInstanceId.contains(1115L)) {
            centerText.setText(R.string.aptitude);
        } else {
            centerText.setText(R.string.scholarship);
        }
        ScholarshipPagerAdapter adapter = new ScholarshipPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Tabs are built from getCount and getPageTitle, so the adapter must be set before this
        // call.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }


    /**
     * Static, so it keeps no reference to the activity and gets all its state from constants.
     */
    public static class ScholarshipPagerAdapter extends FragmentStatePagerAdapter {


        public ScholarshipPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            List<Long> appInstanceId = Arrays.asList(2009L, 2016L);
            // Repeats the check in initData so the page count matches the title: a single Test
            // page for 1115, otherwise two pages.
            if(appInstanceId.contains(1115L)){
                return 1;
            }
            else {
                return 2;
            }
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Page 0 is a TestListFragment fixed to exam id 100023, with source "Scholarship"
                // and empty category and subcategory.
                Fragment fragment = new TestListFragment();

                Bundle bundle = new Bundle();
                bundle.putString("category", "");
                bundle.putString("exam_id", "100023");
                bundle.putString("subcategory", "");
                bundle.putString("src", "Scholarship");

                fragment.setArguments(bundle);
                return fragment;
            } else {
                return new ScholarshipFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The labels follow getItem: position 0 is Test, and every other position is
            // Scholarship.
            if (position == 0) {
                return "Test";
            } else{
                return "Scholarship";
            }
        }
    }

}
