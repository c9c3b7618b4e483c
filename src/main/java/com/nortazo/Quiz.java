/*
 * Shows the quiz exams as a two-column grid of cards, and sends a tapped card either to the exam
 * screen or to a sync screen. On creation the activity finds its views. It then reads the screen
 * title, a filter flag and the quiz exams from the database in one open/close pass, drops two
 * exams when the flag is set, and attaches QuizRecyclerAdapter wrapped in a slide-in animation
 * adapter. Both adapters index the shared listExam field by position, so it must be filled before
 * an adapter is attached. Each tap reopens the database to check two counts before choosing where
 * to go.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.Utils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Exam;
import com.nortazo.util.ShapeViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInDownAnimator;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class Quiz extends Activity {

    public RecyclerView recyclerView;
    /**
     * Filled once by loadQuizFromDb and then read by position in every bind and click;
     * getItemCount returns its size.
     */
    public List<Exam> listExam;
    public TextView centerTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_fragment);
        // initView must run first, because loadQuizFromDb writes into centerTitle and
        // recyclerView.
        initView();
        initData();
    }
    private void initView() {
        recyclerView = findViewById(com.nortazo.careermaker.R.id.recycler_view);
        // Two columns, so positions 0 and 1 share the first row, 2 and 3 the second, and so on.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        centerTitle = findViewById(com.nortazo.careermaker.R.id.center_text2);

    }

    private void initData() {
        loadQuizFromDb();
    }

    private void loadQuizFromDb() {
        Timber.d("loadExamFromDb: ");
        // All reads happen between one open and one close so the connection is not held after
        // loading.
        DatabaseManager.getInstance().openDatabase();
        centerTitle.setText(DatabaseManager.getInstance().getHomeElementName("226"));

        // The flag is read before the exam list so both come from the same open session.
        boolean removeHinEng = DatabaseManager.getInstance().getHomeElementStatus("456");
        listExam = DatabaseManager.getInstance().getExams("quiz",false);
        DatabaseManager.getInstance().closeDatabase();

        if(removeHinEng){
            // Hide the exams with ids 30 and 35 when this home element is enabled
            List<Integer> removedExamIds = Arrays.asList(30, 35);
            // Matches are gathered first and removed afterwards, because removing from listExam
            // inside the for-each loop would throw ConcurrentModificationException.
            List<Exam> removedExams = new ArrayList<>();

            for (Exam exam : listExam) {
                if (removedExamIds.contains(exam.getExamId())) {
                    removedExams.add(exam);
                }
            }

            if(removedExams.size()>0){
                listExam.removeAll(removedExams);
            }

        }

        // With no exams, no adapter is attached: the grid stays empty and only a log line records
        // it.
        if (listExam != null && listExam.size() > 0) {
            QuizRecyclerAdapter quizRecyclerAdapter = new QuizRecyclerAdapter();
            recyclerView.setItemAnimator(new SlideInDownAnimator());
            // The wrapper animates items sliding in from the bottom on first display, and the item
            // animator handles later insertions.
            recyclerView.setAdapter(new SlideInBottomAnimationAdapter(quizRecyclerAdapter));
        } else {
            Timber.d("loadExamFromDb: No Quiz available");
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then the back-slide animation replaces the default exit
        // transition.
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * Alternative adapter that draws each exam in the home_item_shape layout, with the shape and
     * colour chosen by Utils from the position.
     */
    public class QuizShapeRecyclerAdapter extends RecyclerView.Adapter<ShapeViewHolder> {


        @Override
        public int getItemCount() {
            return listExam.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(@NotNull ShapeViewHolder holder, int i) {

            Utils.setShapeAndColorOfElement(holder,i,Quiz.this);
            holder.title1.setText(listExam.get(i).getExamTitle1());
            // Both branches set visibility because holders are reused: a row without a second
            // title must hide a view that an earlier row may have shown.
            if ((listExam.get(i).getExamTitle2() != null) && (!listExam.get(i).getExamTitle2().isEmpty())) {
                holder.title2.setVisibility(View.VISIBLE);
                holder.title2.setText(listExam.get(i).getExamTitle2());
            } else {
                holder.title2.setVisibility(View.GONE);
            }
            holder.icon.setVisibility(View.VISIBLE);

            // Picks the icon by exam id; 100057 and 100058 reuse the icons of 30 and 35, and any
            // other id falls back to ic_cbse.
            switch (listExam.get(i).getExamId()) {

                case 30:
                    holder.icon.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 35:
                    holder.icon.setImageResource(R.drawable.ic_a_hin);
                    break;

                case 12:
                    holder.icon.setImageResource(R.drawable.ic_puzzle_);
                    break;
                case 13:
                    holder.icon.setImageResource(R.drawable.ic_technical_quiz);
                    break;
                case 11:
                    holder.icon.setImageResource(R.drawable.ic_gk_quiz_);
                    break;
                case 41:
                    holder.icon.setImageResource(R.drawable.ic_corporate_quiz);
                    break;
                case 42:
                    holder.icon.setImageResource(R.drawable.ic_quiz_banking_awareness);
                    break;
                case 43:
                    holder.icon.setImageResource(R.drawable.ic_quiz_marketing_awareness);
                    break;
                case 40:
                    holder.icon.setImageResource(R.drawable.ic_finance_quiz);
                    break;
                case 14:
                    holder.icon.setImageResource(R.drawable.ic_aptitute_test);
                    break;
                case 100057:
                    holder.icon.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100058:
                    holder.icon.setImageResource(R.drawable.ic_a_hin);
                    break;
                default:
                    holder.icon.setImageResource(R.drawable.ic_cbse);
                    break;
            }

            // The listener keeps the position it was bound at, and uses it to read the exam id
            // when the card is tapped.
            holder.itemView.setOnClickListener(view -> {
                Timber.d("onClick :");
                DatabaseManager.getInstance().openDatabase();
                long testCount = DatabaseManager.getInstance().getTestCount();
                long readingCount = DatabaseManager.getInstance().getAppReadingCount();
                DatabaseManager.getInstance().closeDatabase();
                // Only when both counts are positive does the tap open the exam; if either is zero
                // the user goes to TargetSyncActivity.
                if (testCount > 0 && readingCount > 0) {

                    Intent intent = new Intent(Quiz.this, ExamContainer.class);
                    // The id is sent as a String, and the other extras as empty strings, so
                    // ExamContainer always finds every key present.
                    intent.putExtra("exam_id", String.valueOf(listExam.get(i).getExamId()));
                    intent.putExtra("type", "");
                    intent.putExtra("subcategory", "");
                    intent.putExtra("src", "");
                    intent.putExtra("tag", "");
                    startActivity(intent);
                    Quiz.this.overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                } else {
                    Intent intent = new Intent(Quiz.this, TargetSyncActivity.class);
                    startActivity(intent);
                    Quiz.this.overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });

        }

        @NotNull
        @Override
        public ShapeViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View view;
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only so layout params are applied.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_shape, parent, false);
            return new ShapeViewHolder(view);
        }


    }

    /**
     * The adapter in use: it draws each exam as a coloured card with a title, an optional
     * subtitle, an icon and a progress bar.
     */
    public class QuizRecyclerAdapter extends RecyclerView.Adapter<QuizRecyclerAdapter.ViewHolder> {

        /**
         * The constructor is private, so only Quiz can create it.
         */
        private QuizRecyclerAdapter() {
        }

        /**
         * Looks up the row's views once per inflated row so binds don't repeat findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title1, title2;
            public ImageView icon;
            public ProgressBar progressBar;
            public CardView cardView;

            public ViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cv_list_item);
                title1 = itemView.findViewById(com.nortazo.careermaker.R.id.tvTitle1);
                title2 = itemView.findViewById(R.id.tvTitle2);
                icon = itemView.findViewById(com.nortazo.careermaker.R.id.iv_icon);
                progressBar = itemView.findViewById(R.id.progressBar);
            }
        }


        @Override
        public int getItemCount() {
            return listExam.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(@NotNull ViewHolder holder, int i) {
            holder.title1.setText(listExam.get(i).getExamTitle1());
            if ((listExam.get(i).getExamTitle2() != null) && (!listExam.get(i).getExamTitle2().isEmpty())) {
                holder.title2.setVisibility(View.VISIBLE);
                holder.title2.setText(listExam.get(i).getExamTitle2());
            } else {
                holder.title2.setVisibility(View.GONE);
            }
            holder.icon.setVisibility(View.VISIBLE);

            // Eight card colours used in turn by position.
            String[] colours = {
                    "#8063C5",
                    "#2B9ABB",
                    "#FB6060",
                    "#88CC45",
                    "#FFB937",
                    "#52BBDB",
                    "#8A4B9E",
                    "#F36A43"
            };

            // i % 8 cycles the palette: position 9 gets colours[1], the same as position 1.
            holder.cardView.setCardBackgroundColor(Color.parseColor(colours[i % 8]));
            // The progress bar state comes from Utils, keyed by the exam id as a String.
            Utils.showProgressIndicatorForExam(holder.progressBar, String.valueOf(listExam.get(i).getExamId()));

            switch (listExam.get(i).getExamId()) {

                case 30:
                    holder.icon.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 35:
                    holder.icon.setImageResource(R.drawable.ic_a_hin);
                    break;

                case 12:
                    holder.icon.setImageResource(R.drawable.ic_puzzle_);
                    break;
                case 13:
                    holder.icon.setImageResource(R.drawable.ic_technical_quiz);
                    break;
                case 11:
                    holder.icon.setImageResource(R.drawable.ic_gk_quiz_);
                    break;
                case 41:
                    holder.icon.setImageResource(R.drawable.ic_corporate_quiz);
                    break;
                case 42:
                    holder.icon.setImageResource(R.drawable.ic_quiz_banking_awareness);
                    break;
                case 43:
                    holder.icon.setImageResource(R.drawable.ic_quiz_marketing_awareness);
                    break;
                case 40:
                    holder.icon.setImageResource(R.drawable.ic_finance_quiz);
                    break;
                case 14:
                    holder.icon.setImageResource(R.drawable.ic_aptitute_test);
                    break;
                case 100057:
                    holder.icon.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 100058:
                    holder.icon.setImageResource(R.drawable.ic_a_hin);
                    break;
                // Ids not listed here show no icon.
                default:
                    holder.icon.setImageDrawable(null);
                    break;
            }

            // Same routing as the shape adapter: the database is reopened on each tap so the
            // counts are current.
            holder.itemView.setOnClickListener(view -> {
                Timber.d("onClick :");
                DatabaseManager.getInstance().openDatabase();
                long testCount = DatabaseManager.getInstance().getTestCount();
                long readingCount = DatabaseManager.getInstance().getAppReadingCount();
                DatabaseManager.getInstance().closeDatabase();
                if (testCount > 0 && readingCount > 0) {

                    Intent intent = new Intent(Quiz.this, ExamContainer.class);
                    intent.putExtra("exam_id", String.valueOf(listExam.get(i).getExamId()));
                    intent.putExtra("type", "");
                    intent.putExtra("subcategory", "");
                    intent.putExtra("src", "");
                    intent.putExtra("tag", "");
                    startActivity(intent);
                    Quiz.this.overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                } else {
                    Intent intent = new Intent(Quiz.this, TargetSyncActivity.class);
                    startActivity(intent);
                    Quiz.this.overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });
        }

        @NotNull
        @Override
        public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            // Each row is built from exam_item_new, which must contain the ids the ViewHolder
            // looks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_item_new, parent, false);
            return new ViewHolder(view);
        }

    }
}
