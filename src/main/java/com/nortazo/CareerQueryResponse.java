/*
 * Shows the comment thread for one tag as a chat-like list, lets the user post to it, and opens a
 * linked screen when a comment is tapped. onCreate binds the views, then initData reads the user's
 * stored profile and the intent extras, fills careerCommentList from the local database and starts
 * updateCareerResponse, which merges server comments into that database and redraws.
 * careerCommentList is the shared state: the adapter reads the field on every count and bind, so
 * any path that replaces it only has to notify or rebuild the adapter. Posting appends a local
 * comment at once while the request runs. Tapping a test comment fetches questions or a result and
 * passes them on through SharedData before the next screen starts.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.AndroidEmoji;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.SharedData;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.edudiscussion.CareerExpertProfile;
import com.nortazo.edudiscussion.UniProfileActivity;
import com.nortazo.model.CareerComment;
import com.nortazo.model.CareerCommentList;
import com.nortazo.model.CareerInstitute;
import com.nortazo.model.QuestionResponse;
import com.nortazo.model.RestApi;
import com.nortazo.model.ResultRepo;
import com.nortazo.model.TestRepo;
import com.nortazo.test.ResultActivity;
import com.nortazo.test.StartTestActivity;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;
import jp.wasabeef.recyclerview.animators.OvershootInLeftAnimator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * One thread is shown per instance, chosen by the "tag" extra, which is also the title.
 */
public class CareerQueryResponse extends Activity {

    /**
     * Rows for the current tag. It is replaced whole after each database read, but the submit
     * handler appends to it in place, so a new post shows before the server answers.
     */
    public List<CareerComment> careerCommentList;
    /**
     * Built in initData on the stored-list path, or in the sync callback on the "gcm" path. Code
     * that calls notifyDataSetChanged on it expects one of these to have run.
     */
    public CareerCommentRecyclerAdapter adapter;

    public RecyclerView recyclerView;
    public TextView centerTitle;
    public EditText etComment;
    public ImageButton submit, counselorProfile;

    /**
     * query holds the trimmed text of the last submit and is what submitCareerQuery sends. tag and
     * src come from the intent. The rest are read from the "user" preferences, with "" for any
     * missing key.
     */
    public String query, tag, fname, lname, userType, userId, userHash, userImage, src = "";
    /**
     * The same pattern stamps new comments and parses stored dates in onBindViewHolder, so stored
     * and server dates must use this layout or the raw string is shown.
     */
    public SimpleDateFormat sdf;
    public ImageLoader imgLoader;
    /**
     * Loading indicator, shown only while a network call that the screen waits on is running.
     */
    public AVLoadingIndicatorView avi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.career_response);
        // initView must run first. initData writes to centerTitle, counselorProfile and
        // recyclerView, which stay null until then.
        initView();
        initData();
        // Listeners are attached last, so a tap cannot reach the submit code before
        // careerCommentList and adapter exist.
        setListener();
    }

    private void initData() {
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // The user id and hash read here are sent with every request below, together with the
        // name, image and role for a new post.
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        userHash = sp.getString("user_hash", "");
        fname = sp.getString("user_first_name", "");
        lname = sp.getString("user_last_name", "");
        userType = sp.getString("role", "");
        userImage = sp.getString("user_image_path", "");
        imgLoader = ImageLoader.getInstance();

        src = getIntent().getStringExtra("src");
        // tag is compared with equals below, so the screen needs a "tag" extra. src may be
        // missing, and every later check treats null as "not gcm".
        tag = getIntent().getStringExtra("tag");
        centerTitle.setText(tag);
        Timber.d("initData: tag : %s, %s", tag, src);

        // Only the "Career Lift" thread shows the counselor button, and its click opens
        // CareerExpertProfile.
        if (tag.equals("Career Lift")) {
            counselorProfile.setVisibility(View.VISIBLE);
            counselorProfile.setImageResource(R.drawable.user_image);
        } else {
            counselorProfile.setVisibility(View.GONE);
        }

        // A src of "gcm" marks an open from a push message: the list starts empty until the sync
        // answers. Any other value, including null, shows the stored comments at once and then
        // syncs in the background.
        if ((src == null) || !src.equals("gcm")) {
            // The database is opened for this one read and closed right after. Every access in
            // this class follows that open/read/close pattern.
            DatabaseManager.getInstance().openDatabase();
            careerCommentList = DatabaseManager.getInstance().getCareerComments(tag);
            DatabaseManager.getInstance().closeDatabase();
            adapter = new CareerCommentRecyclerAdapter();
            recyclerView.setItemAnimator(new OvershootInLeftAnimator());
            recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));
            // Jumps to the last row: with 12 stored comments that is position 11.
            recyclerView.getLayoutManager().scrollToPosition(careerCommentList.size() - 1);
            // The sync starts only after the adapter exists, because its callback refreshes that
            // adapter on this path.
            updateCareerResponse();
        } else {
            // An empty but real list, so getItemCount returns 0 and a post made before the sync
            // answers can still be appended.
            careerCommentList = new ArrayList<>();
            adapter = new CareerCommentRecyclerAdapter();
            recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));
            updateCareerResponse();
        }

    }

    private void initView() {
        // This id comes from a different R class than the other views in this method.
        recyclerView = findViewById(com.nortazo.careermaker.R.id.recycler_view);
        // The layout manager is set here because initData and later callbacks call
        // getLayoutManager() to scroll.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        centerTitle = findViewById(R.id.tvCenterText);
        etComment = findViewById(R.id.etAddComment);
        submit = findViewById(R.id.ibCommentSubmit);
        counselorProfile = findViewById(R.id.ibCreatePost);
        avi = findViewById(com.nortazo.careermaker.R.id.avi);
    }

    private void setListener() {
        submit.setOnClickListener(clickListener);
        counselorProfile.setOnClickListener(clickListener);
    }

    /**
     * Sends the typed query to the server. The success callback gives the caller's local
     * placeholder comment its server id and stores it.
     */
    private void submitCareerQuery(final CareerComment careerComment) {

        // A Retrofit service is built on each call from the career-query base URL.
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_CAREER_QUERY.getUrl()).create(RestApi.class);
        Timber.d("submitCareerQuery: tag : %s", tag);
        // The text sent is the query field, not the comment object's text, so the click handler
        // must set query before calling this. Retrofit on Android delivers these callbacks on the
        // main thread, which lets them touch views and the list directly.
        api.addCareerComment(userId, userHash, 1115L, fname, lname, userImage, userType, query, tag).enqueue(
                new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Timber.d("onResponse: ");
                        if (response.isSuccessful()) {
                            Timber.d("onResponse: success");
                            JsonObject result = response.body();
                            // A flag of 1 means the post was stored. Its server id then replaces
                            // the "" placeholder id before the row is written locally.
                            if (result.get("flag").getAsInt() == 1) {
                                careerComment.setCommentId(result.get("career_comment_id").getAsString());
                                DatabaseManager.getInstance().openDatabase();
                                DatabaseManager.getInstance().insertCareerComment(careerComment);
                                // Rereading from the database replaces the list that held the
                                // in-memory placeholder, so the post shows once, as its stored
                                // row.
                                careerCommentList = DatabaseManager.getInstance().getCareerComments(tag);
                                adapter.notifyDataSetChanged();
                                DatabaseManager.getInstance().closeDatabase();
                            } else Timber.w("onResponse: query is not submitted ");
                        } else
                            Timber.d("onResponse: unsuccessful :%d, %s", response.code(), response.message());
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // On failure nothing is written locally, so the unsent post stays only in
                        // the in-memory list until the next reload from the database.
                        Timber.w("onFailure: submitCareerQuery : " + t.getMessage());
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Fetches comments newer than the last stored id, merges them into the local database, then
     * redraws. When the screen was opened with src "gcm", no stored comment is shown until this
     * call finishes, and the adapter of the stored list is built here instead of in initData.
     */
    private void updateCareerResponse() {

        Timber.d("updateCareerResponse: ");
        // The indicator is only needed on the "gcm" path, because on the other path the stored
        // list is already on screen.
        if ((src != null) && src.equals("gcm")) {
            avi.setVisibility(View.VISIBLE);
            avi.show();
        }
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_CAREER_QUERY.getUrl()).create(RestApi.class);

        DatabaseManager.getInstance().openDatabase();
        // The last stored id is read, and the database closed, before the request starts, so no
        // database handle is held while waiting on the network.
        long id = DatabaseManager.getInstance().getLastCommentId();
        DatabaseManager.getInstance().closeDatabase();

        api.getCareerComments(userId, userHash, 1115L, 0, id).enqueue(
                new Callback<CareerCommentList>() {
                    @Override
                    public void onResponse(Call<CareerCommentList> call, Response<CareerCommentList> response) {
                        Timber.d("onResponse: ");
                        if (response.isSuccessful()) {
                            Timber.d("onResponse: success");
                            CareerCommentList list = response.body();

                            if (list.getCareerCommentList().size() > 0) {
                                DatabaseManager.getInstance().openDatabase();

                                // Each returned comment first has its stored row removed by id, so
                                // a changed comment replaces its old row instead of adding a
                                // second one. For example, id "57" with delete status 0 is deleted
                                // then reinserted, and with status 1 it is only deleted.
                                for (CareerComment comment : list.getCareerCommentList()) {
                                    if (comment.getDeleteStatus() == 1)
                                        DatabaseManager.getInstance().deleteCareerCommentsByCommentId(comment.getCommentId());
                                    else {
                                        DatabaseManager.getInstance().deleteCareerCommentsByCommentId(comment.getCommentId());
                                        DatabaseManager.getInstance().insertCareerComment(comment);
                                    }
                                }

                                // Institutes are replaced as a whole set, and only when the reply
                                // lists some. An empty institute list leaves the stored ones in
                                // place. This also happens only when the reply carries comments.
                                if (list.getCareerInstituteList().size() > 0) {
                                    DatabaseManager.getInstance().deleteAllCareerInstitute();
                                    for (CareerInstitute institute : list.getCareerInstituteList()) {
                                        DatabaseManager.getInstance().insertCareerInstitute(institute);
                                    }
                                } else {
                                    Timber.d("onResponse: No career institutes available");
                                }

                                Timber.d("onResponse: tag : %s", tag);
                                // The list is reread from the database rather than taken from the
                                // reply, so the deletions and merges above are what the screen
                                // shows.
                                careerCommentList = DatabaseManager.getInstance().getCareerComments(tag);
                                DatabaseManager.getInstance().closeDatabase();

                                // In the "gcm" path initData made only an empty list, so the
                                // adapter is created here. On the other path it was made in
                                // initData and only needs a refresh.
                                if ("gcm".equals(src)) {
                                    adapter = new CareerCommentRecyclerAdapter();
                                    recyclerView.setItemAnimator(new OvershootInLeftAnimator());
                                    recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));
                                    recyclerView.getLayoutManager().scrollToPosition(careerCommentList.size() - 1);
                                } else adapter.notifyDataSetChanged();

                            } else {
                                // Nothing new arrived, but the "gcm" path still has only an empty
                                // list. It must build its adapter from the stored rows here, or
                                // the screen would stay blank.
                                Timber.d("onResponse: No comment found");
                                if ("gcm".equals(src)) {
                                    DatabaseManager.getInstance().openDatabase();
                                    careerCommentList = DatabaseManager.getInstance().getCareerComments(tag);
                                    DatabaseManager.getInstance().closeDatabase();

                                    adapter = new CareerCommentRecyclerAdapter();
                                    recyclerView.setItemAnimator(new OvershootInLeftAnimator());
                                    recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));
                                    recyclerView.getLayoutManager().scrollToPosition(careerCommentList.size() - 1);
                                }
                            }
                            // Hidden only if shown, since the non-"gcm" path never showed it.
                            if (avi.isShown())
                                avi.hide();

                        } else {
                            // The error toast is limited to the "gcm" path, where the screen has
                            // nothing else to show. On the other path the stored list simply
                            // stays.
                            Timber.d("onResponse: unsuccessful " + response.code() + " " + response.message());
                            if (avi.isShown())
                                avi.hide();
                            if ((src != null) && src.equals("gcm"))
                                Toast.makeText(CareerQueryResponse.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<CareerCommentList> call, Throwable t) {
                        Timber.e("onFailure:  updateCareerResponse :  %s", t.getMessage());
                        t.printStackTrace();
                        if (avi.isShown())
                            avi.hide();
                        if ((src != null) && src.equals("gcm"))
                            Toast.makeText(CareerQueryResponse.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }


    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.ibCreatePost:
                    Intent i = new Intent(CareerQueryResponse.this, CareerExpertProfile.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    break;
                case R.id.ibCommentSubmit:
                    // The trimmed text is kept in the field because submitCareerQuery reads it
                    // from there.
                    query = etComment.getText().toString().trim();

                    // Empty or whitespace-only input only shows a toast, and nothing is sent or
                    // added.
                    if (query.isEmpty())
                        Toast.makeText(CareerQueryResponse.this, "Please type comment first", Toast.LENGTH_SHORT).show();
                    else {
                        // A local placeholder with an empty comment id. Its date and server date
                        // are both set to now, so the relative time shown is as of posting.
                        CareerComment careerComment = new CareerComment();
                        careerComment.setComment(query);
                        careerComment.setFname(fname);
                        careerComment.setLname(lname);
                        careerComment.setDate(sdf.format(new Date()));
                        careerComment.setServerdate(sdf.format(new Date()));
                        careerComment.setPostUserId(userId);
                        careerComment.setUserId(userId);
                        careerComment.setUserImage(userImage);
                        careerComment.setCommentId("");
                        careerComment.setCommentType("text");
                        careerComment.setCommentKey("");
                        careerComment.setCommentTag(tag);
                        // The request is only queued here. Its callback runs later on the main
                        // thread, so the append and redraw below always happen before the server
                        // result replaces the list.
                        submitCareerQuery(careerComment);
                        careerCommentList.add(careerComment);
                        adapter.notifyDataSetChanged();
                        // Scrolls to the new last row: after the append, a list of 5 scrolls to
                        // position 5.
                        recyclerView.getLayoutManager().scrollToPosition(careerCommentList.size() - 1);
                        etComment.setText("");
                        // The keyboard is hidden after clearing the field, using the field's
                        // window token.
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed: ");
        // On the "gcm" path the institute list screen is started with the same src before this one
        // finishes, so back leads there.
        if ("gcm".equals(src)) {
            Intent i = new Intent(CareerQueryResponse.this, CareerQueryInstListActivity.class);
            i.putExtra("src", src);
            startActivity(i);
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }


    /**
     * The adapter keeps no data of its own. It reads the outer careerCommentList, sdf and
     * imgLoader, and its private constructor means only this activity creates it.
     */
    public class CareerCommentRecyclerAdapter extends RecyclerView.Adapter<CareerCommentRecyclerAdapter.ViewHolder> {

        private CareerCommentRecyclerAdapter() {
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.career_query_response_view, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Read from the field at call time, which is why reassigning the field and then
            // notifying or rebuilding is enough to show a new list.
            return careerCommentList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            String firstName = careerCommentList.get(position).getFname();
            String lastName = careerCommentList.get(position).getLname();
            // The literal text "null" is treated as missing too. First name "A" with last name
            // "null" shows as "A ".
            if (firstName == null || firstName.equals("null")) firstName = "";
            if (lastName == null || lastName.equals("null")) lastName = "";

            holder.userNameView.setText(firstName + " " + lastName);

            Date date;
            try {
                // Both dates go through sdf, and Utils turns the pair into relative text. If
                // either fails to parse, the catch shows the raw stored date instead.
                date = sdf.parse(careerCommentList.get(position).getDate());
                Date serverDate = sdf.parse(careerCommentList.get(position).getServerdate());
                String dateOfPublish = Utils.convertDateIntoRelativeTimeString(date, serverDate);
                holder.dateView.setText(dateOfPublish);
            } catch (ParseException e) {
                Timber.e("Exception in parsing date : %s", e.getMessage());
                holder.dateView.setText(careerCommentList.get(position).getDate());
                e.printStackTrace();
            }

            // Emoji are converted first, then the text is read as HTML, and Linkify runs last
            // because it works on the text already set on the view.
            String comment = AndroidEmoji.ensure(careerCommentList.get(position).getComment(), CareerQueryResponse.this).toString();
            holder.commentView.setText(Utils.fromHtml(comment));
            Linkify.addLinks(holder.commentView, Linkify.WEB_URLS);

            // The default image is set explicitly because a recycled holder would otherwise keep
            // the previous row's picture.
            if (careerCommentList.get(position).getUserImage() != null && !careerCommentList.get(position).getUserImage().isEmpty())
                imgLoader.displayImage(careerCommentList.get(position).getUserImage(), holder.userImageView);
            else
                holder.userImageView.setImageResource(R.drawable.user);

            // Visibility is reset to visible first for the same recycling reason. Only inst,
            // profile, faq and test get an icon, and any other type hides it.
            holder.commentTypeView.setVisibility(View.VISIBLE);
            if (careerCommentList.get(position).getCommentType().equals("inst")) {
                holder.commentTypeView.setBackgroundResource(R.drawable.ic_inst);
            } else if (careerCommentList.get(position).getCommentType().equals("profile")) {
                holder.commentTypeView.setBackgroundResource(R.drawable.ic_profile);
            } else if (careerCommentList.get(position).getCommentType().equals("faq")) {
                holder.commentTypeView.setBackgroundResource(R.drawable.ic_faq);
            } else if (careerCommentList.get(position).getCommentType().equals("test")) {
                holder.commentTypeView.setBackgroundResource(R.drawable.ic_test);
            } else {
                holder.commentTypeView.setVisibility(View.GONE);
            }

            // The click handler reads the row at the position captured when this row was bound.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The comment key means something different for each type: an institute id
                    // here, a FAQ category for "faq", and a local test key for "test".
                    if (careerCommentList.get(position).getCommentType().equals("inst")) {
                        Intent i = new Intent(CareerQueryResponse.this, UniProfileActivity.class);
                        i.putExtra("inst_id", careerCommentList.get(position).getCommentKey());
                        i.putExtra("src", "CareerQueryResponse");
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }

                    if (careerCommentList.get(position).getCommentType().equals("profile")) {
                        Intent i = new Intent(CareerQueryResponse.this, ViewNEditProfile.class);
                        i.putExtra("activity", "CareerQueryResponse");
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }

                    if (careerCommentList.get(position).getCommentType().equals("faq")) {
                        Intent i = new Intent(CareerQueryResponse.this, FaqListActivity.class);
                        i.putExtra("activity", "CareerQueryResponse");
                        i.putExtra("category", careerCommentList.get(position).getCommentKey());
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }

                    if (careerCommentList.get(position).getCommentType().equals("test")) {
                        // For a test, the network is checked first, then the test is looked up
                        // locally by the comment key. An attempt status of 0 fetches questions, 1
                        // fetches the result, and any other value or a missing test shows "not
                        // available".
                        if (Utils.isNetworkAvailable(CareerQueryResponse.this)) {
                            DatabaseManager.getInstance().openDatabase();
                            final TestRepo.TestData test = DatabaseManager.getInstance().getTest(careerCommentList.get(position).getCommentKey());
                            DatabaseManager.getInstance().closeDatabase();
                            if (test != null) {
                                Timber.d("onClick: test status : %d", test.getIsAttempted());
                                if (test.getIsAttempted() == 0)
                                    getTestQuestions(test.getTestHash(), test.getTestName());
                                else if (test.getIsAttempted() == 1)
                                    getResult(test);
                                else Toast.makeText(CareerQueryResponse.this, "This test is not available.", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(CareerQueryResponse.this, "This test is not available.", Toast.LENGTH_SHORT).show();
                        } else
                            Utils.showAlertDialog(CareerQueryResponse.this, "Network", "No Network Connection", false);
                    }
                }
            });
        }

        /**
         * Holds the row's views, found once per inflated layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView userNameView, commentView, dateView;
            public ImageView userImageView, commentTypeView;
            public CardView cardView;

            public ViewHolder(View v) {
                super(v);
                userNameView = v.findViewById(R.id.tvCommentUserName);
                commentView = v.findViewById(R.id.tvComment);
                dateView = v.findViewById(R.id.tvCommentDate);
                userImageView = v.findViewById(R.id.ivUserImage);
                commentTypeView = v.findViewById(R.id.ivCommentType);
                cardView = v.findViewById(R.id.cv_list_item);
            }
        }
    }

    /**
     * Fetches a test's questions from the main base URL, not the career one. On flag "1" it stores
     * them in SharedData and starts StartTestActivity, which is handed only the count and names,
     * not the questions.
     */
    private void getTestQuestions(final String testHash, final String testName) {
        Timber.d("getTestQuestions: ");

        avi.setVisibility(View.VISIBLE);
        avi.show();
        final ArrayList<String> questions = new ArrayList<String>();

        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL.getUrl()).create(RestApi.class);
        Timber.d("getTestQuestions: %s, %s", userId, testHash);
        api.getTestQuestions(userId, userHash, testHash, "").enqueue(new Callback<QuestionResponse>() {
            @Override
            public void onResponse(Call<QuestionResponse> call, Response<QuestionResponse> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    Timber.d("onResponse: success");
                    try {
                        // The flag is compared as a string. Any exception while reading the body
                        // is logged, and the indicator is still hidden below.
                        if (response.body().getFlag().equals("1")) {
                            SharedData.clearQuestionList();
                            // The old questions are cleared before the new set is stored, so the
                            // size check below counts only this reply.
                            SharedData.setQuestions(response.body().getQuestions());
                            if (SharedData.getQuestions().size() == 0)
                                Toast.makeText(CareerQueryResponse.this, "Sorry No Questions are Available for this Test", Toast.LENGTH_SHORT).show();
                            else {
                                Intent intent = new Intent(CareerQueryResponse.this, StartTestActivity.class);
                                intent.putExtra("test_id", testHash);
                                // The count is passed as text: 15 questions become "15". The time
                                // is always "20".
                                intent.putExtra("question", "" + SharedData.getQuestions().size());
                                intent.putExtra("time", "20");
                                intent.putExtra("test_name", testName);
                                intent.putExtra("type", "");
                                intent.putExtra("subcategory", "");
                                intent.putExtra("exam_id", "");
                                intent.putExtra("tag", "");
                                intent.putExtra("activity", "CareerQueryResponse");
                                intent.putExtra("src", "CareerQueryResponse");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            }
                        } else if (response.body().getFlag().equals("already attempt")) {
                            Toast.makeText(CareerQueryResponse.this, "already take this test", Toast.LENGTH_SHORT).show();
                        } else if (response.body().getFlag().equals("0")) {
                            // Flag "0" also clears any questions left in SharedData from an
                            // earlier test.
                            SharedData.clearQuestionList();
                            Toast.makeText(CareerQueryResponse.this, "Sorry No Questions are Available for this Test", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Timber.e("Exception %s", e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    Timber.w("onResponse: unsuccessful  %d, %s", response.code(), response.message());
                    Toast.makeText(CareerQueryResponse.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
                // Reached after every onResponse branch, including the catch, so the indicator
                // never stays up after a reply.
                if (avi.isShown())
                    avi.hide();
            }


            @Override
            public void onFailure(Call<QuestionResponse> call, Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                if (avi.isShown())
                    avi.hide();
                Toast.makeText(CareerQueryResponse.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the stored result of an attempted test using its hash and total question count. On
     * flag "1" it puts the per-question list in SharedData and starts ResultActivity with totals
     * taken from both the reply and the local test.
     */
    private void getResult(final TestRepo.TestData test) {
        Timber.d("getResult: ");
        avi.setVisibility(View.VISIBLE);
        avi.show();

        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL.getUrl()).create(RestApi.class);
        api.getResult(userId, userHash, test.getTestHash(), test.getTotalQues(), "").enqueue(new Callback<ResultRepo>() {
            @Override
            public void onResponse(Call<ResultRepo> call, Response<ResultRepo> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    ResultRepo result = response.body();
                    Timber.d("onResponse: Result  : %s", result.toString());
                    if (result.getFlag().equals("1")) {
                        // The question list goes through SharedData rather than the intent, so it
                        // must be set before startActivity.
                        SharedData.setResultList(result.getQuestionList());

                        Intent intent = new Intent(CareerQueryResponse.this, ResultActivity.class);
                        intent.putExtra("test_id", test.getTestHash());
                        intent.putExtra("tot_ques", test.getTotalQues());
                        intent.putExtra("tot_time", test.getTotalTime());
                        intent.putExtra("activity", "CareerQueryResponse");
                        intent.putExtra("src", "CareerQueryResponse");
                        // The correct, wrong and marks totals come from the server reply, while
                        // the question count and time come from the locally stored test.
                        intent.putExtra("tot_correct", result.getTotalCorrect());
                        intent.putExtra("tot_wrong", result.getTotalIncorrect());
                        intent.putExtra("marks", result.getMarkObtain());
                        intent.putExtra("tag", "");
                        startActivity(intent);
                    } else {
                        // Any flag other than "1" shows an error toast and does not open the
                        // result screen.
                        Toast.makeText(CareerQueryResponse.this, "Error In getting Result", Toast.LENGTH_SHORT).show();
                    }
                    if (avi.isShown())
                        avi.hide();
                } else {
                    Timber.w("onResponse: getResult failed : %d, %s", response.code(), response.message());
                    // A failed HTTP reply and a network failure show the same string resource, and
                    // both hide the indicator.
                    Toast.makeText(CareerQueryResponse.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    if (avi.isShown())
                        avi.hide();
                }
            }

            @Override
            public void onFailure(Call<ResultRepo> call, Throwable t) {
                Timber.e("onFailure: getResult : %s", t.getMessage());
                t.printStackTrace();
                Toast.makeText(CareerQueryResponse.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                if (avi.isShown())
                    avi.hide();
            }
        });
    }

}
