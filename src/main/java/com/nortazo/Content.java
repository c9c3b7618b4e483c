/*
 * Shows one reading item fetched from the server as HTML, with previous and next arrows that page
 * through a list chosen by where the screen was opened from. onCreate binds the views, then
 * initData reads the user credentials and intent extras, picks the list, finds the requested
 * item's index and starts the first fetchData. The click listener later moves position and calls
 * fetchData again. Each fetch replaces the call field, and the response callback drops replies
 * from any call that is no longer that field. Back press cancels the running call and finishes the
 * screen.
 */
package com.nortazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.SharedData;
import com.nortazo.classes.URLImageParser;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.AppReading;
import com.nortazo.model.RestApi;
import com.nortazo.util.FirebaseTracker;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class Content extends AppCompatActivity {

    /**
     * Simple class name, sent as the src extra when the enquiry button opens the institute screen.
     */
    private static final String TAG = Content.class.getSimpleName();
    private TextView content = null, title = null;
    private ImageView next, previous;
    /**
     * Items the arrows page through; position indexes into it, and its size decides when each
     * arrow is hidden. It is empty for sources without a local list, and then both arrows stay
     * hidden.
     */
    private List<AppReading> appReadingList;
    private ScrollView scrollView;
    private AVLoadingIndicatorView avi;
    private String userId = "", userHash = "";
    /**
     * Name of the screen that opened this one. It picks the list source and the free-reading
     * counter to raise, and for gcm it makes back open the home screen. It is set to an empty
     * string when no src extra was sent, so the switch and equals calls on it have a value.
     */
    private String src;
    /**
     * Latest request; the response callback compares against it to drop overtaken replies, and
     * back press cancels it.
     */
    private Call<JsonObject> call;
    private String infoTitle = "", category = "", type = "", subcategory="";
    /**
     * Index of the shown item in appReadingList; it starts from the position extra and is
     * overridden in initData by an item whose hash matches the id extra.
     */
    private int position = 0;
    private AppCompatButton enquiryButton;
    private ImageView postImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forward slide for entry; onBackPressed plays the matching back slide.
        overridePendingTransition(
                R.anim.slide_for_in,
                R.anim.slide_for_out);
        setContentView(R.layout.description);
        // initViews must run before initData, which sets text and visibility on these views, and
        // before setListeners, which attaches listeners to them.
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        content = findViewById(R.id.tvContent);
        title = findViewById(com.nortazo.careermaker.R.id.center_text2);
        next = findViewById(R.id.next);
        previous = findViewById(R.id.previous);
        scrollView = findViewById(R.id.svContent);
        avi = findViewById(com.nortazo.careermaker.R.id.avi);
        enquiryButton = findViewById(R.id.btn_enquiry);
        postImage = findViewById(R.id.iv_post);
    }

    private void initData() {
        // Missing credentials fall back to empty strings and are still sent with every fetch.
        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        userHash = preferences.getString("user_hash", "");

        infoTitle = getIntent().getStringExtra("info_title");
        String id = getIntent().getStringExtra("id");

        if (getIntent().hasExtra("position"))
            position = getIntent().getIntExtra("position", 0);

        String filter = getIntent().getStringExtra("exam_id");

        type = getIntent().getStringExtra("type");
        category = getIntent().getStringExtra("category");
        subcategory = getIntent().getStringExtra("subcategory");
        if (getIntent().hasExtra("src"))
            src = getIntent().getStringExtra("src");
        else
            src = "";

        // A null or empty title leaves the header as laid out. Known titles get an icon: the four
        // vocabulary-style titles share one icon with padding 5, and the career and commerce keys
        // are replaced by readable text.
        if (infoTitle != null && !infoTitle.isEmpty()) {
            title.setText(infoTitle);

            switch (infoTitle) {
                case "Current Affairs":
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.current_affairs_icon, 0, 0, 0);
                    break;

                case "General Knowledge":
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.general_knowledge_icon, 0, 0, 0);
                    break;

                case "English Tips":
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.english_tips_icon, 0, 0, 0);
                    break;

                case "Vocabulary":
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vocabulary_icon, 0, 0, 0);
                    title.setCompoundDrawablePadding(5);
                    break;

                case "VOCAB":
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vocabulary_icon, 0, 0, 0);
                    title.setCompoundDrawablePadding(5);
                    break;

                case "Words":
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vocabulary_icon, 0, 0, 0);
                    title.setCompoundDrawablePadding(5);
                    break;

                case "Stories":
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vocabulary_icon, 0, 0, 0);
                    title.setCompoundDrawablePadding(5);
                    break;

                case "career_options":
                    title.setText("Career Options");
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.career_options_icon, 0, 0, 0);
                    break;

                case "career_opportunities":
                    title.setText("Career Opportunities");
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.career_options_icon, 0, 0, 0);
                    break;

                case "Commerce_12th":
                    title.setText("Commerce 12th");
                    break;

                case "Commerce_11th":
                    title.setText("Commerce 11th");
                    break;

                default:
                    title.setText(infoTitle);
                    break;
            }
        }

        // The enquiry button is hidden for every source, including the CareerOptionActivity case
        // below.
        enquiryButton.setVisibility(View.GONE);

        // The database is opened only around the list queries and closed right after the switch,
        // before any network work starts.
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().getHomeElementStatus("435");

        // Exam and category sources query by the exam_id, category and type extras. WordFragment
        // reuses a list held in SharedData, and MyBookmarkActivity reads bookmarks from the
        // database. Every other source gets an empty list.
        switch (src) {
            case "ExamContainer":
                appReadingList = DatabaseManager.getInstance().getContentListForExam(filter, type);
                break;
            case "FEContainer":
                appReadingList = DatabaseManager.getInstance().getContentListByCategory(category, type);
                break;
            case "CareerOptionActivity":
                enquiryButton.setVisibility(View.GONE);
                appReadingList = new ArrayList<>();
                break;
            case "WordFragment":
                appReadingList = SharedData.getAppReadingList();
                break;
            case "MyBookmarkActivity":
                appReadingList = DatabaseManager.getInstance().getBookmarkList();
                break;
            case "ContentListWsFragment":
                appReadingList = new ArrayList<>();
                break;
            default:
                appReadingList = new ArrayList<>();
                break;
        }

        DatabaseManager.getInstance().closeDatabase();
        // Finds the requested item by hash. The loop does not stop at the first match, so with
        // duplicate hashes the last index wins. With no match, position keeps the intent value or
        // 0.
        for (int i = 0; i < appReadingList.size(); i++) {
            if (appReadingList.get(i).getHash().equals(id)) {
                position = i;
            }
        }

        Timber.d("initData: position : %d", position);
        // Offline, both arrows are hidden and no fetch is started.
        if (!Utils.isNetworkAvailable(this)) {
            Utils.showAlertDialog(Content.this, getResources().getString(R.string.network),
                    getResources().getString(R.string.no_network_Connection), true);
            previous.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        } else if (appReadingList.size() > 0) {
            // Arrows at the ends are hidden. With 3 items and position 2 only next is hidden; with
            // 1 item both are hidden, since position 0 is also the last index.
            if (position == 0) {
                previous.setVisibility(View.GONE);
            }
            if (position == appReadingList.size() - 1) {
                next.setVisibility(View.GONE);
            }

            fetchData(id, true);
        } else {
            previous.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
            // There is no list item to read the analytics fields from, so fetchData falls back to
            // the category, subcategory and type extras.
            fetchData(id, false);
        }
    }

    private void fetchData(String id, boolean hasMoreItems) {
        Timber.d("fetchData: %s", id);
        Bundle bundle = new Bundle();
        // With a list, the analytics fields come from the item at position, so position must be a
        // valid index whenever this is called with true.
        if (hasMoreItems) {
            bundle.putString("id", id);
            bundle.putString("title", infoTitle);
            bundle.putString("category", appReadingList.get(position).getCategory());
            bundle.putString("subcategory", appReadingList.get(position).getSubcategory());
            bundle.putString("type", appReadingList.get(position).getType());
            FirebaseTracker.logEvent("view_item", bundle);
        } else {
            bundle.putString("id", id);
            bundle.putString("title", infoTitle);
            bundle.putString("category", category);
            bundle.putString("subcategory", subcategory);
            bundle.putString("type", type);
            FirebaseTracker.logEvent("view_item", bundle);
        }
        avi.setVisibility(View.VISIBLE);
        avi.show();
        // Assigned before enqueue so the callback's identity check sees this call as the current
        // one.
        call = NetworkUtils.initRetrofit(URL.BASEURL.getUrl()).create(RestApi.class).fetchData(userId, userHash, id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                // A dropped reply does not touch the loading indicator, which belongs to the
                // latest call.
                Timber.d("onResponse: ");
                // A reply to an earlier request, overtaken by paging, is dropped.
                if (call != Content.this.call)
                    return;
                if (response.isSuccessful()) {

                    JsonObject resultObject = response.body();

                    // Only flag "1" counts as content. Any other flag shows a toast and leaves the
                    // previous text on screen.
                    if (resultObject.get("flag").getAsString().equals("1")) {
                        // The HTML becomes styled text, with URLImageParser loading inline images
                        // into the TextView. Trailing blank lines are trimmed so the text does not
                        // end in empty space.
                        content.setText(Utils.removeTrailingWhiteLines(Utils.fromHtml(resultObject.get("content").getAsString(), new URLImageParser(content, Content.this), null)));

                        // The image view is shown only for a present, non-null, non-empty path,
                        // which is appended to the S3 base URL. Otherwise it is hidden so an
                        // earlier item's image does not linger.
                        if (resultObject.get("image") != null && !resultObject.get("image").isJsonNull() && !resultObject.get("image").getAsString().isEmpty()) {
                            Timber.d("onResponse: %s", resultObject.get("image").getAsString());
                            postImage.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(URL.S3_BASE_URL.getUrl() + resultObject.get("image").getAsString(), postImage);
                        } else
                            postImage.setVisibility(View.GONE);

                        // Without access, each successful view raises a per-source counter by one;
                        // for example, a third exam read stores exam_app_reading_count as 3.
                        // Sources other than these three are not counted.
                        if (!Utils.isAccessAllowed(Content.this)) {
                            SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            if (src.equals("ExamContainer")) {
                                editor.putInt("exam_app_reading_count", preferences.getInt("exam_app_reading_count", 0) + 1).apply();
                            } else if (src.equals("FEContainer")) {
                                editor.putInt("fe_app_reading_count", preferences.getInt("fe_app_reading_count", 0) + 1).apply();
                            } else if (src.equals("CareerOptionActivity")) {
                                editor.putInt("co_app_reading_count", preferences.getInt("co_app_reading_count", 0) + 1).apply();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No data available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Timber.w("onResponse: unsuccessful  %d, %s", response.code(), response.message());
                    Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
                // The loading indicator is hidden on every path of the latest call's response, and
                // onFailure hides it as well, so it never stays visible after that call finishes.
                avi.hide();
            }

            @Override
            public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                // In the shown code only back press cancels, and it is already finishing the
                // screen, so no toast or indicator change is made.
                if (call.isCanceled())
                    return;
                avi.hide();
                Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setListeners() {
        next.setOnClickListener(clickListener);
        previous.setOnClickListener(clickListener);
        enquiryButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.previous:
                    // Moving back always leaves an item after the current one, so next is shown
                    // again.
                    next.setVisibility(View.VISIBLE);
                    // The guard keeps position at 0 or above. At 0 nothing is fetched, and
                    // previous is hidden below.
                    if (appReadingList.size() > 0 && position > 0) {
                        position--;
                        scrollView.scrollTo(0, 0);
                        fetchData(appReadingList.get(position).getHash(), true);
                    }
                    if (position == 0) {
                        previous.setVisibility(View.GONE);
                    }

                    break;

                case R.id.next:
                    // position is raised before the range check. For example, with 3 items at
                    // position 1 it becomes 2, item 2 is fetched, and since 2 equals size minus 1,
                    // next is hidden.
                    position++;
                    previous.setVisibility(View.VISIBLE);
                    if (appReadingList.size() > position) {
                        scrollView.scrollTo(0, 0);
                        fetchData(appReadingList.get(position).getHash(), true);
                    }
                    if (position == appReadingList.size() - 1) {
                        next.setVisibility(View.GONE);
                    }
                    break;

                case R.id.btn_enquiry:
                    Intent i = new Intent(Content.this, InstituteNearByActivity.class);
                    i.putExtra("src", TAG);
                    startActivity(i);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Only a call that has started is cancelled. Cancelling still calls the onFailure
        // callback, which returns at once for a cancelled call.
        if (call != null && call.isExecuted())
            call.cancel();

        // When the screen was opened with src gcm, the home screen is started before finishing, so
        // going back opens it.
        if (src.equals("gcm")) {
            startActivity(new Intent(Content.this, HomeActivity.class));
        }
        finish();
        //Exit Animation

        overridePendingTransition(
                R.anim.slide_back_in,
                R.anim.slide_back_out);

    }
}
