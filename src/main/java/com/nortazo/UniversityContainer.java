/*
 * Shows one university in a tab pager whose tabs are the titles in tabList. It starts with two
 * tabs and asks the home server for the institute's study-zone papers. An answer that is flagged
 * "1" and not empty stores the papers in the adapter and adds a third tab. A chosen paper is only
 * recorded by onDownloadSelected, and the download runs from onRequestPermissionsResult once
 * permission is granted. The pending request is cancelled in onDestroy.
 */
package com.nortazo;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.RestApi;
import com.nortazo.model.StudyZoneData;
import com.nortazo.model.StudyZoneRepo;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * One university in tabs: its about text, its readings and, when the server has them for this
 * institute, its solved papers.
 */
public class UniversityContainer extends AppCompatActivity implements SolvedPapersPdfFragment.OnDownloadListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public UniPagerAdapter adapter;
    /**
     * Holds both the tab titles and the page count: getCount returns its size, so adding a title
     * adds a page.
     */
    public List<String> tabList = new ArrayList<>();
    public String category, subcategory, instHash;
    public String url, filename;
    /**
     * Kept so that onDestroy can cancel the request if it is still pending.
     */
    public Call<StudyZoneRepo> call;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university_container);

        category = getIntent().getStringExtra("category");
        subcategory = getIntent().getStringExtra("subcategory");
        instHash = getIntent().getStringExtra("inst_hash");
        Timber.d("onCreate: %s, %s, %s", category, instHash, getIntent().getStringExtra("src"));

        TextView centerTitle = findViewById(com.nortazo.careermaker.R.id.center_text2);
        centerTitle.setText("Universities");
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);

        tabList.add("About Us");
        tabList.add("Articles");
        adapter = new UniPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The tabs take their titles from getPageTitle and follow later changes to the adapter.
        tabLayout.setupWithViewPager(viewPager);
        // Fixed mode gives every tab an equal share of the width instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        getSolvedPapers();
    }

    /**
     * The institute's study-zone papers; a non-empty list adds the "Solved Papers" tab.
     */
    private void getSolvedPapers() {
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        call = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl()).create(RestApi.class)
                .getStudyZoneData(preferences.getString("user_id", ""), preferences.getString("user_hash", ""), instHash);
        call.enqueue(new Callback<StudyZoneRepo>() {
            @Override
            public void onResponse(Call<StudyZoneRepo> call, Response<StudyZoneRepo> response) {
                // Needs a successful answer, flag "1" and at least one paper; anything else is
                // only logged, and the screen stays at two tabs.
                if (response.isSuccessful() && "1".equals(response.body().getFlag()) && response.body().getPdfList().size() > 0) {
                    // The papers are set before the title is added and the adapter notified, so
                    // getItem(2) has a list as soon as the count reaches 3.
                    adapter.pdfList = new ArrayList<>(response.body().getPdfList());
                    tabList.add("Solved Papers");
                    // The pager reads getCount again and shows the third tab.
                    adapter.notifyDataSetChanged();
                } else {
                    Timber.d("onResponse: no solved papers %d", response.code());
                }
            }

            @Override
            public void onFailure(Call<StudyZoneRepo> call, Throwable t) {
                Timber.w("onFailure: %s", t.getMessage());
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the callback from running on a screen that is gone.
        if (call != null)
            call.cancel();
        super.onDestroy();
    }

    /**
     * Only records the choice; the download starts once storage permission is granted.
     */
    @Override
    public void onDownloadSelected(String url, String pdfName) {
        this.url = url;
        this.filename = pdfName;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on request code 111, when the first permission was granted and the permission
        // is still held when checked again.
        if (requestCode == 111 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            // Uses the url and name from the last onDownloadSelected; spaces are escaped, so "a
            // b.pdf" becomes "a%20b.pdf".
            Utils.downloadFile(this, Uri.parse(url.replace(" ", "%20")), filename);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    public class UniPagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<StudyZoneData> pdfList;

        private UniPagerAdapter(FragmentManager fm) {
            // Only the page on screen is resumed; the others are held back from resuming.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 is the about page and 1 is the articles list; any later position, which
            // exists only after papers arrive, is the solved papers.
            if (position == 0) {
                Fragment fragment = new AboutUsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("inst_hash", instHash);
                fragment.setArguments(bundle);
                return fragment;
            } else if (position == 1) {
                return ContentListFragment.newInstance(category, subcategory, "", "UniversityContainer", "Articles");
            }
            return SolvedPapersPdfFragment.newInstance(pdfList);
        }

        @Override
        public int getCount() {
            // 2 until solved papers arrive, then 3.
            return tabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabList.get(position);
        }
    }
}
