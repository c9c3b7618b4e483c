/*
 * Shows one institute's profile: its name, a details line built from up to two titles, a logo, and
 * up to five text tabs in a swipeable pager. onCreate binds the views, then initData reads the
 * "inst_id" and "src" extras and the stored user credentials to pick a source. Sources
 * "Scholarship" and "NearByInstitute" go straight to the API through Retrofit; any other source
 * tries the local database first and falls back to the API when that returns null. Both paths end
 * in showUniProfile, which fills the header and builds a UniProfilePagerAdapter whose TabText
 * fragments render each tab's text.
 */
package com.nortazo.edudiscussion;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortazo.InstituteEnquire;
import com.nortazo.R;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.CareerInstitute;
import com.nortazo.model.RestApi;
import com.nortazo.util.FirebaseTracker;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class UniProfileActivity extends AppCompatActivity {
	
	public ViewPager viewPager;
	public TabLayout tabLayout;
	public ImageView logo;
	public TextView instName, instDetails;
    public AVLoadingIndicatorView avi;
    public Button btnEnquire;
	/**
	 * Read from the "user" shared preferences in initData, defaulting to empty strings when
	 * absent, and sent with the profile request.
	 */
	public String userId, userHash;
	public CareerInstitute careerInstitute;
    /**
     * Replaced in initData by the "src" extra; it chooses the data source and whether the enquire
     * button is shown.
     */
    public String src = "";
    public ImageLoader imageLoader;
    /**
     * Keeps the pending profile request so onBackPressed can cancel it; stays null when the
     * database lookup succeeds, because no request is made then.
     */
    public Call<CareerInstitute> call;

    /**
     * The id check means only the enquire button opens the enquiry screen. The "institute_id"
     * extra of this screen is forwarded under the key "institute_ids".
     */
    public View.OnClickListener enquireClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.btnEnquire){
                Intent intent = new Intent(UniProfileActivity.this, InstituteEnquire.class);
                intent.putExtra("course", getIntent().getStringExtra("course"));
                intent.putExtra("institute_ids", getIntent().getStringExtra("institute_id"));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            }
        }
    };

	@Override
	public void onBackPressed(){
	    super.onBackPressed();
        // isExecuted is true once the request has been enqueued, so only a started request is
        // cancelled.
        if(call != null && call.isExecuted()){
            call.cancel();
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uni_profile);
        // initView has to run first, because a database hit makes initData call showUniProfile at
        // once, and that method uses the bound views and the indicator.
        initView();
        initData();
	}

    private void initView(){
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        instName = (TextView) findViewById(R.id.tvInstName);
        instDetails = (TextView) findViewById(R.id.tvInstDetails);
        logo = (ImageView) findViewById(R.id.inst_image);

        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);
        btnEnquire = (Button) findViewById(R.id.btnEnquire);

        btnEnquire.setOnClickListener(enquireClickListener);
    }

	private void initData() {
		String instHash = getIntent().getStringExtra("inst_id");
        Timber.d("initData: inst_hash %s", instHash);
        src = getIntent().getStringExtra("src");
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id", "");
        userHash = sharedPreferences.getString("user_hash", "");
        // Set before either branch, since showUniProfile needs it to load the logo.
        imageLoader = ImageLoader.getInstance();
        // For example, src "Scholarship" fetches from the API right away, while any other value
        // reads the database first.
        if(src.equals("Scholarship") || src.equals("NearByInstitute"))
            getUniProfile(instHash);
        else
            getUniProfileFromDB(instHash);
	}

	private void getUniProfile(String instId) {
        // Get the university profile from API server
        Timber.d("getUniProfile:  data : %s, %s", userId, instId);
        // The indicator is shown before the request and hidden in both callbacks.
        avi.setVisibility(View.VISIBLE);
        avi.show();
        // A Retrofit client is built against the career-query base URL on each call.
        RestApi apiInterface = NetworkUtils.initRetrofit(URL.BASEURL_CAREER_QUERY.getUrl())
                .create(RestApi.class);
        call = apiInterface.getCareerInstituteDetails(userId, userHash, 1115L, instId);
        // The request runs asynchronously; on Android, Retrofit delivers these callbacks on the
        // main thread, so they may touch views and show toasts.
        call.enqueue(new Callback<CareerInstitute>() {
            @Override
            public void onResponse(Call<CareerInstitute> call, Response<CareerInstitute> response) {
                Timber.d("onResponse: ");
                if(response.isSuccessful()){
                    Timber.d("onResponse: successful");
                    careerInstitute = response.body();
                    // A body without an institute hash counts the same as no body. showUniProfile
                    // repeats this check.
                    if(careerInstitute != null && careerInstitute.getInstHash() != null){
                        showUniProfile(careerInstitute);
                    } else {
                        Timber.d("onResponse: No institutes available");
                        Toast.makeText(UniProfileActivity.this, "No institute available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-2xx responses show the same message as an empty result.
                    Timber.w("onResponse: unsuccessful %d, %s", response.code(), response.message());
                    Toast.makeText(UniProfileActivity.this, "No institute available", Toast.LENGTH_SHORT).show();
                }
                avi.hide();
            }

            @Override
            public void onFailure(Call<CareerInstitute> call, Throwable t) {
                // Reached on network or conversion errors, and when the call is cancelled.
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                Toast.makeText(UniProfileActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                avi.hide();
            }
        });
	}

    private void getUniProfileFromDB(String instId) {
	    // Search the local database for institute info, falling back to the API
        Timber.d("getUniProfileFromDB: %s", instId);
        // The open and close calls bracket the single lookup. A null result sends the request to
        // the API instead.
        DatabaseManager.getInstance().openDatabase();
        careerInstitute = DatabaseManager.getInstance().getCareerInstitute(instId);
        DatabaseManager.getInstance().closeDatabase();
        if(careerInstitute != null)
            showUniProfile(careerInstitute);
        else
            getUniProfile(instId);
    }

	private void showUniProfile(CareerInstitute uni) {
	    // Display institute profile information
        Timber.d("showUniProfile: ");
	    // A profile without an institute hash leaves the screen as it is.
	    if(uni != null && uni.getInstHash() != null){
            Bundle bundle = new Bundle();
            bundle.putString("inst_id", uni.getInstHash());
            bundle.putString("inst_name", uni.getInstName());
            bundle.putString("inst_city", uni.getCity());
            bundle.putString("inst_state", uni.getState());
            // An analytics event records the id, name, city and state before anything is drawn.
            FirebaseTracker.logEvent("uni_profile", bundle);
            // The isShown check matters because the database path never showed the indicator.
            if(avi.isShown()) avi.hide();
            // Only the "NearByInstitute" source reveals the enquire button; for other sources it
            // keeps its layout visibility.
            if(src.equals("NearByInstitute"))
                btnEnquire.setVisibility(View.VISIBLE);
            instName.setText(uni.getInstName());
            // Example: titles "Engineering" and "Private" give "Engineering, Private"; an empty
            // first title with "Private" gives "Private"; two empty titles give empty text.
            String details = "";
            if(!uni.getTitle1().isEmpty()){
                details = uni.getTitle1();
            }
            if(!uni.getTitle2().isEmpty()){
                if(!details.isEmpty()){
                    details = details + ", " +uni.getTitle2();
                } else {
                    details = uni.getTitle2();
                }
            }
            instDetails.setText(details);
            // The logo field is a path appended to the S3 base URL. A null or empty path falls
            // back to a placeholder drawable.
            if(uni.getLogo() != null && !uni.getLogo().isEmpty()){
                imageLoader.displayImage(URL.S3_BASE_URL.getUrl() + uni.getLogo(), logo);
            } else {
                logo.setImageResource(R.drawable.ic_my_school);
            }

            // Each map holds "tab_name" and "tab_text". Tabs with empty names are skipped, so the
            // list closes up: if tab1 and tab3 are named and tab2 is empty, they take pager
            // positions 0 and 1.
            List<HashMap<String, String>> uniInfoTab = new ArrayList<>();

            if(!uni.getTab1Name().isEmpty()){
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("tab_name", uni.getTab1Name());
                hashMap.put("tab_text", uni.getTab1Text());
                uniInfoTab.add(hashMap);
            }
            if(!uni.getTab2Name().isEmpty()){
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("tab_name", uni.getTab2Name());
                hashMap.put("tab_text", uni.getTab2Text());
                uniInfoTab.add(hashMap);
            }
            if(!uni.getTab3Name().isEmpty()){
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("tab_name", uni.getTab3Name());
                hashMap.put("tab_text", uni.getTab3Text());
                uniInfoTab.add(hashMap);
            }
            if(!uni.getTab4Name().isEmpty()){
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("tab_name", uni.getTab4Name());
                hashMap.put("tab_text", uni.getTab4Text());
                uniInfoTab.add(hashMap);
            }
            if(!uni.getTab5Name().isEmpty()){
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("tab_name", uni.getTab5Name());
                hashMap.put("tab_text", uni.getTab5Text());
                uniInfoTab.add(hashMap);
            }

            // With no tabs the adapter is never set, so the pager stays empty.
            if(uniInfoTab.size() > 0){
                UniProfilePagerAdapter uniProfilePagerAdapter = new UniProfilePagerAdapter(getSupportFragmentManager(), uniInfoTab);
                viewPager.setAdapter(uniProfilePagerAdapter);
                // setupWithViewPager takes the tab titles from getPageTitle. Scrollable mode lets
                // up to five titles exceed the screen width.
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                Timber.d(" No Tabs found for this institute");
            }
        }
    }

    /**
     * Builds one TabText page per map in the list it is given, and takes page titles from the
     * "tab_name" entries.
     */
    public static class UniProfilePagerAdapter extends FragmentStatePagerAdapter {

        public List<HashMap<String, String>> tabs;

        public UniProfilePagerAdapter(FragmentManager fm, List<HashMap<String, String>> tab) {
            // With this behavior, only the visible page reaches the resumed state. Being a state
            // adapter, it destroys pages that are off screen and keeps their saved state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            tabs = tab;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            // A new fragment is created on each call. The text goes in through arguments, not a
            // constructor, so a fragment rebuilt by the framework after restore gets its text
            // back.
            Timber.d("getItem => %d, %s", position, getPageTitle(position));
            Fragment textFragment;
            Bundle bundle = new Bundle();
            bundle.putString("tab_text", tabs.get(position).get("tab_text"));

            textFragment = new TabText();
            textFragment.setArguments(bundle);

            return textFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).get("tab_name");
        }
    }

    /**
     * A fragment containing a text view.
     */
    public static class TabText extends Fragment {

        /**
         * The framework recreates fragments through this public no-argument constructor, so it
         * must stay.
         */
        public TabText(){

        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_text, container, false);
            TextView textView = (TextView)view.findViewById(R.id.tvItem);
            // Arguments are null only if the fragment was created outside the adapter; then the
            // text view keeps its layout default.
            Bundle bundle = getArguments();
            if(bundle != null)
                textView.setText(Utils.fromHtml(bundle.getString("tab_text")));
            return view;
        }
    }
}
