/*
 * Shows a two-column grid of exam tags read from the local database, and sends a tap either to the
 * exam screen or to a sync screen. onCreate inflates the layout, then initView binds the title and
 * the grid, and then loadExamFromDb opens the shared DatabaseManager. It reads the header text and
 * the tag list into listTag and closes the database before attaching an adapter. Both inner
 * adapters index listTag directly from the activity, so the field must be filled before an adapter
 * is attached. Each tap reopens the database to check the test and reading counts and to record a
 * last-open timestamp before it picks the next activity.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.Utils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.util.ShapeViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

import timber.log.Timber;

public class ExamSubTabActivity extends Activity {

    public RecyclerView recyclerView;

    public TextView centerTitle;


    /**
     * Tag names shown as grid cells, filled once by loadExamFromDb. Both adapters index it by
     * position, and their item count is its size.
     */
    public List<String> listTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws when the
        // content is added, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_fragment_new);
        // initView must run before initData, because loadExamFromDb writes into centerTitle and
        // recyclerView, which stay null until initView looks them up.
        initView();
        initData();
    }

    private void initData() {

        loadExamFromDb();

    }

    private void initView() {
        centerTitle = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);
        recyclerView = (RecyclerView) findViewById(com.nortazo.careermaker.R.id.recycler_view);
        // A span count of 2 lays the cells out in two columns; for example, five tags give three
        // rows, with the last row holding one cell.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ExamSubTabActivity.this, 2);
        recyclerView.setLayoutManager(mLayoutManager);

        // No adapter is attached yet, so this lookup can only find the card in the activity's own
        // layout, not one inside a grid row.
        findViewById(R.id.cv_list_item).setVisibility(View.GONE);

    }

    private void loadExamFromDb() {
        Timber.d("loadExamFromDb: ");
        // All reads happen between one openDatabase and one closeDatabase, so the title and tag
        // list are fetched before the connection is released.
        DatabaseManager.getInstance().openDatabase();

        centerTitle.setText(DatabaseManager.getInstance().getHomeElementName("225"));
        listTag = DatabaseManager.getInstance().getExamTags(99999);
        DatabaseManager.getInstance().closeDatabase();

        // The adapter is attached only when at least one tag exists; a null or empty list leaves
        // the grid without an adapter and is only logged.
        if (listTag != null && listTag.size() > 0) {

            ExamRecyclerAdapter mExamAdapter = new ExamRecyclerAdapter();
            recyclerView.setItemAnimator(new ScaleInAnimator());
            // Wrapping the adapter animates rows as they first appear, while ScaleInAnimator
            // handles later item changes.
            ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(mExamAdapter);
            recyclerView.setAdapter(animationAdapter);

        } else {
            Timber.d("loadExamFromDb: No exam available");
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so that the back-slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    public class ExamRecyclerAdapter extends RecyclerView.Adapter<ExamRecyclerAdapter.ViewHolder> {

        /**
         * The private constructor limits creation to the enclosing activity, as in loadExamFromDb.
         */
        private ExamRecyclerAdapter() {
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            View v;

            // Type 0 inflates exam_item_new and any other type inflates home_item_shape;
            // getItemViewType returns 0 for every position, so rows use exam_item_new.
            if (viewType == 0) {
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.exam_item_new, viewGroup, false);
            } else {
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.home_item_shape, viewGroup, false);
            }

            return new ViewHolder(v);
        }

        @Override
        public int getItemViewType(int position) {

            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
            // The same fixed id goes to the progress indicator, the last-open update and the
            // intent for every row, so rows differ only by their tag.
            String examId = "99999";

            viewHolder.icon.setVisibility(View.VISIBLE);

            String colorArray[] = {"#FF8063C5", "#FF2B9ABB", "#FFFB6060", "#FF88CC45", "#FFFFB937", "#FF52BBDB", "#FF8A4B9E", "#FFF36A43"};

            // Colours cycle by position modulo the eight entries; for example, position 10 picks
            // index 2, so every ninth cell repeats the first colour.
            viewHolder.cardView.setCardBackgroundColor(Color.parseColor(colorArray[position % 8]));

            viewHolder.cardView.setMinimumHeight(80);

            viewHolder.title1.setVisibility(View.VISIBLE);
            // A null or empty tag shows the fallback text "Our Test", but the raw value is still
            // passed to the progress indicator and the intent.
            if (listTag.get(position) != null && !listTag.get(position).isEmpty())
                viewHolder.title1.setText(listTag.get(position));
            else viewHolder.title1.setText("Our Test");

            //Show progress indicator for exam
            Utils.showProgressIndicatorForExam(viewHolder.progressBar, examId, listTag.get(position));

            // The listener captures position as it was at bind time and reads listTag at that
            // index when tapped.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


//                  Check in the database if tests available or not
                    DatabaseManager.getInstance().openDatabase();
                    // Both counts are read and the timestamp is written within one open/close
                    // pair, so the write happens on every tap, whichever screen opens next.
                    long count = DatabaseManager.getInstance().getTestCount();
                    long readingCount = DatabaseManager.getInstance().getAppReadingCount();

//                    Updated Last Open Date
                    DatabaseManager.getInstance().updateLastOpenDate(examId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
                    DatabaseManager.getInstance().closeDatabase();

                    // Both counts must be positive to open the exam; a zero in either sends the
                    // user to TargetSyncActivity without passing the tag.
                    if (count > 0 && readingCount > 0) {
                        Intent tagIntent = new Intent(ExamSubTabActivity.this, ExamContainer.class);
                        // The type, subcategory and src extras are always empty strings here; only
                        // exam_id and tag carry values.
                        tagIntent.putExtra("exam_id", examId);
                        tagIntent.putExtra("type", "");
                        tagIntent.putExtra("subcategory", "");
                        tagIntent.putExtra("src", "");
                        tagIntent.putExtra("tag", listTag.get(position));
                        startActivity(tagIntent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    } else {
                        Intent i = new Intent(ExamSubTabActivity.this, TargetSyncActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return listTag.size();
        }

        /**
         * Looks up the row views once per inflated layout; title2 is found but never set by this
         * adapter.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView title1, title2;
            public ImageView icon;
            public ProgressBar progressBar;

            public ViewHolder(View itemView) {
                super(itemView);

                title1 = itemView.findViewById(com.nortazo.careermaker.R.id.tvTitle1);
                title2 = itemView.findViewById(R.id.tvTitle2);

                icon = itemView.findViewById(com.nortazo.careermaker.R.id.iv_icon);

                cardView = itemView.findViewById(R.id.cv_list_item);

                progressBar = itemView.findViewById(R.id.progressBar);

            }
        }
    }

    /**
     * A variant adapter that inflates home_item_shape for every row and leaves shape and colour to
     * Utils.setShapeAndColorOfElement by position, with a fixed icon. Its tap flow matches
     * ExamRecyclerAdapter's: check the counts, stamp the open date, then route.
     */
    public class ExamShapeRecyclerAdapter extends RecyclerView.Adapter<ShapeViewHolder> {

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.home_item_shape, viewGroup, false);
            return new ShapeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeViewHolder viewHolder, final int position) {

            Utils.setShapeAndColorOfElement(viewHolder, position, ExamSubTabActivity.this);

            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(R.drawable.ic_cbse);

            // The minimum height is given in pixels, as View.setMinimumHeight takes pixels.
            viewHolder.cv.setMinimumHeight(80);

            viewHolder.title1.setVisibility(View.VISIBLE);


            if (listTag.get(position) != null && !listTag.get(position).isEmpty())
                viewHolder.title1.setText(listTag.get(position));
            else viewHolder.title1.setText("Our Test");


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Updated Last Open Date
                    DatabaseManager.getInstance().openDatabase();
//                  Check in the database if tests available or not
                    long count = DatabaseManager.getInstance().getTestCount();
                    long readingCount = DatabaseManager.getInstance().getAppReadingCount();

                    // Uses the same fixed exam id literal as ExamRecyclerAdapter, so both adapters
                    // update and open the same exam record.
                    DatabaseManager.getInstance().updateLastOpenDate("99999", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
                    DatabaseManager.getInstance().closeDatabase();

                    if (count > 0 && readingCount > 0) {
                        Intent tagIntent = new Intent(ExamSubTabActivity.this, ExamContainer.class);
                        tagIntent.putExtra("exam_id", "99999");
                        tagIntent.putExtra("type", "");
                        tagIntent.putExtra("subcategory", "");
                        tagIntent.putExtra("src", "");
                        tagIntent.putExtra("tag", listTag.get(position));
                        startActivity(tagIntent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    } else {
                        Intent i = new Intent(ExamSubTabActivity.this, TargetSyncActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the activity's listTag, so it depends on loadExamFromDb having filled that
            // field.
            return listTag.size();
        }
    }
}
