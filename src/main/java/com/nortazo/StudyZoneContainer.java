/*
 * Shows study material in tabs after fetching the user's PDF and video lists from the server. A
 * "Magazine" tab and/or a "Video" tab is built, depending on which list is non-empty. onCreate
 * resolves the views, reads the screen title from the local database and calls getSZData. The
 * callback of getSZData fills tabList, stores the PDFs in SharedData and hands the videos to
 * SZPagerAdapter. Back presses first pop the fragment back stack when the Video tab is showing,
 * and cancel a pending load before leaving. PDFFragment reports download choices through
 * onDownloadSelected, and the stored url and filename are used once storage permission is granted.
 */
package com.nortazo;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.SharedData;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.RestApi;
import com.nortazo.model.StudyZoneRepo;
import com.nortazo.model.VideoData;
import com.google.android.material.tabs.TabLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class StudyZoneContainer extends AppCompatActivity implements
        PDFFragment.OnDownloadListener{

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TextView centerText;
    /**
     * Never changed here, so the pager always opens on the first tab.
     */
    public int tabPosition = 0;
    public SZPagerAdapter adapter;
    /**
     * Insertion order sets the tab order: Magazine comes before Video when both are present.
     */
    public List<String> tabList = new ArrayList<>();
    public List<VideoData> videoDataList;
    public String url, filename;
    public AVLoadingIndicatorView avi;
    public TextView noRecord;

    /**
     * Non-null only while the load is pending; both callbacks set it to null, so onBackPressed
     * cancels only a live request.
     */
    public Call<StudyZoneRepo> restApiCall;

    private void getSZData() {

        Timber.d("getSZData: ");
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        String userId = preferences.getString("user_id","");
        String userHash = preferences.getString("user_hash", "");
        // The loading indicator stays visible until one of the callbacks hides it.
        avi.setVisibility(View.VISIBLE);
        avi.show();
        String college_id = "YOUR_COLLEGE_ID";
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl());
        restApiCall = retrofit.create(RestApi.class).getStudyZoneData(userId, userHash, college_id);
        restApiCall.enqueue(new Callback<StudyZoneRepo>() {
            @Override
            public void onResponse(Call<StudyZoneRepo> call, Response<StudyZoneRepo> response) {
                restApiCall = null;
                if(response.isSuccessful()) {
                    Timber.d("onResponse: ");
                    StudyZoneRepo studyZoneRepo = response.body();
                    // Runs on every successful HTTP response, before the flag is checked.
                    SharedData.clearPdfData();
                    // Flag "1" builds the tabs and flag "0" shows the no-record text; any other
                    // value leaves only the hidden indicator.
                    if(studyZoneRepo.getFlag().equals("1")){
                        tabLayout.setVisibility(View.VISIBLE);
                        // Example: 3 PDFs and 0 videos give tabList ["Magazine"], so one tab
                        // appears and videoDataList stays null.
                        if(studyZoneRepo.getPdfList().size() > 0){
                            tabList.add("Magazine");
                            SharedData.setPdfStudyZoneData(studyZoneRepo.getPdfList());
                        }
                        if(studyZoneRepo.getVideoList().size()>0){
                            tabList.add("Video");
                            videoDataList = studyZoneRepo.getVideoList();
                        }

                        // videoDataList may be null here, but it is only used by the Video page,
                        // which exists only when videos were returned.
                        adapter = new SZPagerAdapter(getSupportFragmentManager(),tabList,videoDataList);
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(tabPosition);
                        tabLayout.setupWithViewPager(viewPager);
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

                    }else if(studyZoneRepo.getFlag().equals("0")){
                        noRecord.setVisibility(View.VISIBLE);
                    }
                }
                // Also reached for an unsuccessful HTTP response, in which case the indicator is
                // hidden and nothing else is shown.
                avi.hide();
            }

            @Override
            public void onFailure(Call<StudyZoneRepo> call, Throwable t) {
                Timber.w("onFailure: %s", t.getMessage());
                restApiCall = null;
                if (call.isCanceled())
                    return;
                avi.hide();
                Toast.makeText(StudyZoneContainer.this,R.string.error_msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pops synchronously, so the caller can return at once; true means a fragment was removed and
     * the activity should stay open.
     */
    private boolean isBackStackFragmentAvailable() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Timber.d("isBackStackFragmentAvailable: count %d", count);
       if(count>0){
           Timber.d("isBackStackFragmentAvailable: popBackStack");
            getSupportFragmentManager().popBackStackImmediate();
            return true;
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed: ");
        // The Video tab is index 1 when there are two tabs, or the only tab if its title is
        // "Video". Example: with tabs [Magazine, Video], Video selected and one back-stack entry,
        // the first press pops it and the second press finishes.
        int size = tabLayout.getTabCount();

        if (size > 0) {

            if (size==2) {
                int tabPosition = tabLayout.getSelectedTabPosition();
                if (tabPosition == 1) {

                    if(isBackStackFragmentAvailable())
                        return;
                }
            } else if ((tabLayout.getTabAt(0).getText()).equals("Video")) {
                if(isBackStackFragmentAvailable())
                        return;
            }

        }
        // Stops a load that is still pending; the failure callback of the cancelled call then
        // returns without touching the finishing activity's views.
        if(restApiCall !=null && restApiCall.isExecuted())
            restApiCall.cancel();

        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sz_container);

        Timber.d("onCreate: ");

        centerText = (TextView)findViewById(com.nortazo.careermaker.R.id.center_text2);

        noRecord = (TextView)findViewById(R.id.norecord);
        avi = (AVLoadingIndicatorView)findViewById(com.nortazo.careermaker.R.id.avi);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager)findViewById(R.id.viewpager);

        // The database is opened only for this single title lookup and closed straight after.
        DatabaseManager.getInstance().openDatabase();
        String home_element_id = "373";
        String home_element_name = DatabaseManager.getInstance().getHomeElementName(home_element_id);
        DatabaseManager.getInstance().closeDatabase();

        centerText.setText(home_element_name);

        getSZData();
    }

    /**
     * Only records the choice; the download itself starts in onRequestPermissionsResult.
     */
    @Override
    public void onDownloadSelected(String url, String filename) {
        this.url = url;
        this.filename = filename;
    }

    /**
     * Chooses each page's fragment by its title; the pager calls getItem only when a page needs a
     * new fragment.
     */
    public static class SZPagerAdapter extends FragmentStatePagerAdapter {

        public List<String> titles;
        public List<VideoData> videos;

        private SZPagerAdapter(FragmentManager fm, List<String> list, List<VideoData> videos) {
            // With this behaviour only the page currently shown reaches the resumed state;
            // neighbouring pages stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.titles = list;
            this.videos = videos;
        }

        @Override
        @NotNull
        public Fragment getItem(int pos) {
            // Any title other than "Magazine" yields the video container, which receives the video
            // list as an ArrayList.
            if(getPageTitle(pos).equals("Magazine"))
                return PDFFragment.newInstance();
            else
                return VideoContainerFragment.newInstance((ArrayList) videos);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // A failed state restore is logged and skipped instead of crashing the activity, so
            // pages are then created fresh.
            try {
                super.restoreState(state, loader);
            } catch (Exception e) {
                Timber.e("Error Restore State of Fragment : %s", e.getMessage());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the result is checked, and it is re-verified through
        // ContextCompat before anything is downloaded.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            boolean storage = ContextCompat.checkSelfPermission(StudyZoneContainer.this,
                    permissions[0])
                    == PackageManager.PERMISSION_GRANTED;
            if (storage) {
                // Only request code 111 starts a download; spaces in the stored url are encoded,
                // so "a b.pdf" becomes "a%20b.pdf".
                if (requestCode == 111) {
                    Uri uri = Uri.parse(url.replace(" ","%20"));
                    Utils.downloadFile(StudyZoneContainer.this,uri,filename);
                }

            } else {
                Timber.w("onRequestPermissionsResult: storage permission denied by user");
            }
        }
    }
}
