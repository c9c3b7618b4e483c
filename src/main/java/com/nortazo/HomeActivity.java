/*
 * Decides at launch which screen the user sees, and otherwise builds the home screen. The checks
 * run in order: a missing user id, a passed expiry date, then an empty home element table. Each
 * one starts another screen and finishes this one before any layout is set. Otherwise the enabled
 * home elements become a two-column tile grid, and the left menu lists home elements, fixed
 * screens and an optional lead-institute entry. Tiles and menu rows both go through openScreen,
 * which maps a key to a screen, and with a network the due background syncs start.
 */
package com.nortazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.BackgroundSync;
import com.nortazo.classes.InstituteUtils;
import com.nortazo.classes.Utils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.edudiscussion.PostListActivity;
import com.nortazo.flt.FltExamActivity;
import com.nortazo.model.HomeElement;
import com.nortazo.util.ShapeViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * The launcher: a user who has not signed in yet is sent to LoginActivity, an app whose stored
 * expiry date has passed to AppExpiredActivity and an app that has not synced yet to
 * SyncActivity; otherwise it shows the enabled home elements and a left menu.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Besides logging, it is sent as the "src" extra to the career-query and nearby-institute
     * screens.
     */
    public static final String TAG = "HomeActivity";
    /**
     * Left menu entries for the screens that have no home element id; their keys are 1 and up,
     * in this order.
     */
    public static final String[] FIXED_MENU = {"Discussion", "Scholarship", "Full-length tests",
            "Universities", "Explanatory", "School test code", "Feedback", "Payment", "My profile",
            "Sync", "Institute gallery"};
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Filled once in onCreate before the adapter is set; the adapter reads it by position.
     */
    public List<HomeElement> homeElements;
    /**
     * Filled in step with the menu titles, so a row's position is also its index here. Home
     * element ids and the fixed keys 1 to 12 share one switch in openScreen, so they must not
     * overlap.
     */
    public List<Integer> menuKeys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        SharedPreferences settings = getSharedPreferences("user", 0);
        // Finishing and returning before setContentView means nothing else in onCreate runs, and
        // Back does not come back here.
        if (settings.getString("user_id", "").isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // The expiry date (yyyy-MM-dd) that the last sync stored; the app expires the day after.
        String expiryDate = settings.getString("app_expiry_date", "");
        // yyyy-MM-dd strings have fixed-width, zero-padded fields, so string order matches date
        // order. On the expiry date itself compareTo gives 0 and the app still opens. An empty
        // stored value skips the check entirely.
        if (!expiryDate.isEmpty()
                && new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()).compareTo(expiryDate) > 0) {
            Intent intent = new Intent(this, AppExpiredActivity.class);
            intent.putExtra("title", settings.getString("app_expiry_title", ""));
            intent.putExtra("desc", settings.getString("app_expiry_description", ""));
            startActivity(intent);
            finish();
            return;
        }
        // The database stays open across the count and the reads below; the early return to
        // SyncActivity closes it too.
        DatabaseManager.getInstance().openDatabase();
        // A table with no home elements means no sync has filled it yet, so the user is sent to
        // sync first.
        if (DatabaseManager.getInstance().getHomeElementCount() == 0) {
            DatabaseManager.getInstance().closeDatabase();
            startActivity(new Intent(this, SyncActivity.class));
            finish();
            return;
        }
        homeElements = DatabaseManager.getInstance().getHomeElements();
        List<HomeElement> leftMenu = DatabaseManager.getInstance().getHomeElementsForLeftMenu();
        // Read while the database is still open; the result decides whether career-query responses
        // are synced.
        boolean isCareerQueryEnabled = DatabaseManager.getInstance().getHomeElementStatus("233");
        DatabaseManager.getInstance().closeDatabase();

        setContentView(R.layout.activity_home);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the home button that the toggle uses to open the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Called after the listener is added, so the toggle's icon matches the drawer's current
        // state.
        drawerToggle.syncState();

        RecyclerView recyclerView = findViewById(com.nortazo.careermaker.R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new HomeRecyclerAdapter());

        // Left menu: the menu's home elements, the fixed screens, then the lead institutes when
        // the last check found some for the user's city.
        List<String> menuTitles = new ArrayList<>();
        // The menu's home elements come first, each keyed by its own id.
        for (HomeElement element : leftMenu) {
            menuTitles.add(element.getTitle1());
            menuKeys.add(element.getHomeElementId());
        }
        // Fixed entries get their index plus one as key. For example, "Sync" at index 9 gets key
        // 10, which openScreen maps to SyncActivity.
        for (int i = 0; i < FIXED_MENU.length; i++) {
            menuTitles.add(FIXED_MENU[i]);
            menuKeys.add(i + 1);
        }
        // With 11 fixed entries this key is 12, which openScreen handles with
        // InstituteUtils.getInstInfo instead of starting a screen.
        if (settings.getBoolean("is_lead_institute", false)) {
            menuTitles.add(getString(R.string.ask_your_doubts));
            menuKeys.add(FIXED_MENU.length + 1);
        }
        ListView menuList = findViewById(R.id.lvLeftMenu);
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, menuTitles));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                // getItemAtPosition gives the row's title, because the adapter holds Strings; of
                // the fixed keys, only key 5 uses the title.
                openScreen(menuKeys.get(position), (String) parent.getItemAtPosition(position));
            }
        });

        // Without a network no sync starts and no due dates are rewritten.
        if (Utils.isNetworkAvailable(this)) {
            runDueSyncs(settings, isCareerQueryEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; any other item falls
        // through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Starts the background syncs whose next-due date (stored in the "user" preferences with
     * BackgroundSync's date format) has passed; a missing date counts as due.
     */
    private void runDueSyncs(SharedPreferences settings, boolean isCareerQueryEnabled) {
        // One editor collects both new due dates, and they are written together by the single
        // apply below.
        SharedPreferences.Editor editor = settings.edit();
        Calendar next = Calendar.getInstance();
        if (isCareerQueryEnabled && isDue(settings, "career_query_response_sync_date")) {
            BackgroundSync.syncCareerQueryResponse(this);
            // Career-query responses next fall due two hours from now.
            next.add(Calendar.HOUR, 2);
            editor.putString("career_query_response_sync_date", BackgroundSync.getDateFormat().format(next.getTime()));
        }
        if (isDue(settings, "ads_sync_date")) {
            BackgroundSync.getAdsDetails(this);
            // Reset to now, so the ads date lands one day from now rather than on top of the two
            // hours already added.
            next = Calendar.getInstance();
            next.add(Calendar.DAY_OF_MONTH, 1);
            editor.putString("ads_sync_date", BackgroundSync.getDateFormat().format(next.getTime()));
        }
        editor.apply();
        // checkLeadInstitutes stores lead_config_date itself.
        if (isDue(settings, "lead_config_date")) {
            BackgroundSync.checkLeadInstitutes(this, settings.getString("city_name", ""));
        }
    }

    /**
     * The stored time, or a fixed past default when the key is absent, is due when it is not after
     * now, so a time equal to now also counts as due.
     */
    private boolean isDue(SharedPreferences settings, String key) {
        try {
            return !BackgroundSync.getDateFormat().parse(settings.getString(key, "2000-01-01 00:00:00")).after(new Date());
        } catch (ParseException e) {
            Timber.w("isDue: %s", e.getMessage());
            // An unparsable stored value counts as due, so a bad string cannot hold that sync
            // back.
            return true;
        }
    }

    /**
     * Opens the screen of a home element id, or of a fixed left menu key (1 and up).
     */
    public void openScreen(int key, String title) {
        Timber.d("openScreen: %d", key);
        Class<?> screen;
        // The intent is built without a class so that cases can add extras; the class is set once
        // the switch has chosen it.
        Intent intent = new Intent();
        switch (key) {
            case 225: screen = ExamActivity.class; break;
            case 226: screen = Quiz.class; break;
            case 227: screen = CareerOptionCategoryListActivity.class; break;
            case 229: screen = KnowledgeActivity.class; break;
            case 231: screen = ForeignEducationActivity.class; break;
            case 233:
                // once the user has a conversation, its tags are listed; else a first question
                DatabaseManager.getInstance().openDatabase();
                boolean hasConversation = DatabaseManager.getInstance().getCareerCommentsCount() > 0;
                DatabaseManager.getInstance().closeDatabase();
                screen = hasConversation ? CareerQueryInstListActivity.class : AskCareerQuestion.class;
                intent.putExtra("src", TAG);
                break;
            case 370: screen = InstituteNotification.class; break;
            case 373: screen = StudyZoneContainer.class; break;
            case 435:
                screen = InstituteNearByActivity.class;
                intent.putExtra("src", TAG);
                break;
            case 438: screen = AboutAppExamActivity.class; break;
            case 439: screen = UniversityAndCollegeActivity.class; break;
            case 444: screen = EduNewsActivity.class; break;
            case 457: screen = GkActivity.class; break;
            case 1: screen = PostListActivity.class; break;
            case 2: screen = ScholarshipContainer.class; break;
            case 3: screen = FltExamActivity.class; break;
            case 4: screen = UniversityActivity.class; break;
            case 5:
                screen = ExplanatoryActivity.class;
                intent.putExtra("title", title);
                break;
            case 6: screen = SchoolTestCodeActivity.class; break;
            case 7: screen = StudentFeedback.class; break;
            case 8: screen = PaymentActivity.class; break;
            case 9:
                screen = UserProfile.class;
                intent.putExtra("user_id", getSharedPreferences("user", 0).getString("user_id", ""));
                break;
            case 10: screen = SyncActivity.class; break;
            case 11: screen = InstituteProfileActivity.class; break;
            case 12:
                InstituteUtils.getInstInfo(this);
                // Key 12 starts no screen here, and so plays no transition.
                return;
            default:
                // An unknown key is logged, and nothing is started.
                Timber.w("openScreen: no screen for %d", key);
                return;
        }
        // Reached only by cases that set screen; the two cases that return skip it.
        intent.setClass(this, screen);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
    }

    /**
     * The enabled home elements as tiles; a tap opens the element's screen.
     */
    public class HomeRecyclerAdapter extends RecyclerView.Adapter<ShapeViewHolder> {

        @NonNull
        @Override
        public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShapeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_shape, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeViewHolder holder, int position) {
            // Made final so the click listener keeps this row's element even after the holder is
            // rebound.
            final HomeElement element = homeElements.get(position);
            // The row's position is passed along with the holder.
            Utils.setShapeAndColorOfElement(holder, position, HomeActivity.this);
            holder.title1.setText(element.getTitle1());
            holder.title2.setText(element.getTitle2());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tile passes the same id and first title as the matching menu row would.
                    openScreen(element.getHomeElementId(), element.getTitle1());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts all enabled home elements read in onCreate.
            return homeElements.size();
        }
    }
}
