/*
 * Shows the outcome of a finished test. onCreate reads the count, time and marks extras from the
 * intent, draws them as a three-slice pie chart and as text, and then lists every question from
 * the shared result list in a RecyclerView. Tapping a row's question text opens a dialog with a
 * ViewPager that has one page per question, where the correct option is ticked green and a wrong
 * pick is crossed. Both adapters read the questionList field, so setChildData must fill it before
 * either adapter is attached. Pressing back clears the shared result list and picks where to go
 * from the src and activity extras.
 */
package com.nortazo.test;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortazo.ExamContainer;
import com.nortazo.R;
import com.nortazo.ScholarshipContainer;
import com.nortazo.classes.AdsUtils;
import com.nortazo.classes.BackgroundSync;
import com.nortazo.classes.QuestionUtils;
import com.nortazo.classes.SharedData;
import com.nortazo.classes.URLImageParser;
import com.nortazo.classes.Utils;
import com.nortazo.model.Question;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ResultActivity extends AppCompatActivity {

    /**
     * Assigned from SharedData in setChildData. It stays null until then, so any adapter call made
     * earlier would fail on size() or get().
     */
    public List<Question> questionList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Timber.d("onCreate");

        // Plays the forward slide as this screen opens. onBackPressed uses the matching slide_back
        // pair when leaving.
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        setContentView(R.layout.activity_result);
        // Needs the tot_correct, tot_wrong and tot_ques extras to be present and numeric, because
        // setUpChart parses them directly.
        setUpChart();
        // Must come before the RecyclerView adapter is set below, since getItemCount() reads
        // questionList.size().
        setChildData();
        TextView totalQuestions = (TextView) findViewById(R.id.totalques);
        TextView totalTime = (TextView) findViewById(R.id.totaltime);
        TextView correct = (TextView) findViewById(R.id.right);
        TextView incorrect = (TextView) findViewById(R.id.cross);
        TextView marks = (TextView)findViewById(R.id.marks);
        TextView textViewResultHeading = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);
        textViewResultHeading.setText(R.string.result_info);
        // The four counts arrive as String extras and go into their format strings unchanged. Only
        // the chart parses them as numbers.
        totalQuestions.setText(String.format(getResources().getString(R.string.total_question), getIntent().getStringExtra("tot_ques")));
        totalTime.setText(String.format(getResources().getString(R.string.total_time), getIntent().getStringExtra("tot_time")));
        correct.setText(String.format(getResources().getString(R.string.total_correct), getIntent().getStringExtra("tot_correct")));
        incorrect.setText(String.format(getResources().getString(R.string.total_incorrect), getIntent().getStringExtra("tot_wrong")));
        Timber.d("onCreate: marks : %.1f",getIntent().getDoubleExtra("marks",0));
        // getDoubleExtra falls back to 0 when no marks extra was sent, so a missing value and a
        // real score of 0 both hide the line. For example, 7.5 is shown through obtained_marks,
        // while 0.0 makes the view INVISIBLE, so it still keeps its space in the layout.
        if (getIntent().getDoubleExtra("marks",0) == 0) {
            marks.setVisibility(View.INVISIBLE);
        } else {
            marks.setVisibility(View.VISIBLE);
            marks.setText(String.format(getResources().getString(R.string.obtained_marks), getIntent().getDoubleExtra("marks",0)));
        }

        // equals is called on the returned src value, so every caller must set it. Only the
        // Scholarship source starts the background post sync, which is given the application
        // context rather than this activity.
        if(getIntent().getStringExtra("src").equals("Scholarship")){
            BackgroundSync.syncPosts(getApplicationContext());
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.resultlist);
        // A vertical LinearLayoutManager gives one row per question, in list order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        MyAdapter dataAdapter = new MyAdapter();
        recyclerView.setAdapter(dataAdapter);

        // A no-argument Handler posts to the looper of the thread that creates it, here the main
        // thread. The ads call therefore runs on the UI thread three seconds after onCreate.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                AdsUtils.getAdsMessage(ResultActivity.this);
            }

        }, 3000L);


    }

    /**
     * Builds a pie of correct, incorrect and not-attempted counts from the intent extras. The
     * not-attempted slice is total minus the other two, so tot_ques 10, tot_correct 6 and
     * tot_wrong 3 give slices of 6, 3 and 1. Float.parseFloat throws if any of these extras is
     * missing or not a number.
     */
    private void setUpChart() {
        PieChart chart = (PieChart) findViewById(R.id.chart);
        List<PieEntry> entries = new ArrayList<>();
        float correctCount = Float.parseFloat(getIntent().getStringExtra("tot_correct"));
        float incorrectCount = Float.parseFloat(getIntent().getStringExtra("tot_wrong"));
        float unattemptedCount = Float.parseFloat(getIntent().getStringExtra("tot_ques")) - (correctCount + incorrectCount);
        entries.add(new PieEntry(correctCount, "Correct"));
        entries.add(new PieEntry(incorrectCount, "Incorrect"));
        entries.add(new PieEntry(unattemptedCount, "Not Attempted"));

        // The data set gets an empty label. The three colours apply to the entries in the order
        // they were added: teal for correct, indigo for incorrect and yellow for not attempted.
        PieDataSet set = new PieDataSet(entries, "");
        set.setValueTextColor(Color.DKGRAY);
        set.setColors(getResources().getColor(R.color.md_teal_400), getResources().getColor(R.color.md_indigo_A200), getResources().getColor(R.color.md_yellow_600));
        PieData data = new PieData(set);
        // Entry labels, markers, rotation and tap highlighting are all switched off, so the chart
        // is display only and the legend carries the slice names.
        chart.setDrawEntryLabels(false);
        chart.setDrawMarkers(false);
        chart.setClickable(false);
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        // The transparent circle radius of 45 is a little wider than the hole radius of 40, which
        // leaves a thin ring around a see-through centre.
        chart.setTransparentCircleRadius(45f);
        chart.setHoleRadius(40f);
        chart.setHoleColor(Color.TRANSPARENT);
        Legend legend = chart.getLegend();
        legend.setTextColor(getResources().getColor(R.color.white_light_background));
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        // Because of setUsePercentValues, slice values show as shares of the total, so the 6, 3, 1
        // example reads as 60, 30 and 10 percent. invalidate then forces a redraw with the new
        // data.
        chart.animateXY(1000, 1000);
        chart.setData(data);
        chart.setDescription(null);
        chart.setUsePercentValues(true);
        chart.invalidate();
    }


    @Override
    public void onBackPressed() {
        // Routes by extras: a Scholarship source returns to ScholarshipContainer, an activity of
        // Examlist, TestListFragment or CareerQueryResponse simply finishes, and any other value
        // reopens ExamContainer for the same exam.
        Timber.d("onBackPressed: ");
        // The list is cleared before any branch runs, so the shared questions are gone whichever
        // route is taken.
        SharedData.clearResultList();
        if(getIntent().getStringExtra("src").equals("Scholarship")){
            Intent intent = new Intent(ResultActivity.this, ScholarshipContainer.class);
            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing
            // ScholarshipContainer in the task, instead of leaving them beneath the new screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            // overridePendingTransition comes after finish so that the backward slide replaces the
            // default exit animation.
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        }
        else if (getIntent().getStringExtra("activity").equals("Examlist") || getIntent().getStringExtra("activity").equals("TestListFragment") || getIntent().getStringExtra("activity").equals("CareerQueryResponse")) {
            // finish alone returns to whichever screen launched this one, with no extras passed
            // back.
            finish();
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        }
        else {
            Timber.d("onBackPressed: update test list ");
            // Fallback route taken for any other activity value, including unknown ones.
            Intent intent = new Intent(ResultActivity.this, ExamContainer.class);
            // type, subcategory, exam_id, activity and src are copied from this intent so that
            // ExamContainer reopens for the same exam. tag is reset to an empty string.
            intent.putExtra("type", getIntent().getExtras().getString("type"));
            intent.putExtra("subcategory", getIntent().getExtras().getString("subcategory"));
            intent.putExtra("exam_id", getIntent().getExtras().getString("exam_id"));
            intent.putExtra("activity", getIntent().getExtras().getString("activity"));
            intent.putExtra("src", getIntent().getStringExtra("src"));
            intent.putExtra("tag", "");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);

        }


    }

    /**
     * One row per question in questionList, showing its number, its text and a status icon.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches each row itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.parentitem, parent, false);
            return new MyViewHolder(itemView);
        }

        /**
         * position is captured as final by the click listener, so the popup opens at the index
         * this holder was last bound with.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // The status icon is set by three checks in this order, and a later check wins when
            // more than one applies. A matching correct option and response shows the right icon,
            // a quesStatus of incorrect replaces it with the cross, and not attempt hides it.
            // Values are compared as strings with equals.
            if (questionList.get(position).getCorrectOption().equals(questionList.get(position).getUserResponse())) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageResource(R.drawable.right);
            }
            if (questionList.get(position).getQuesStatus().equals("incorrect")) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageResource(R.drawable.cross);
            }
            if (questionList.get(position).getQuesStatus().equals("not attempt")) {
                holder.status.setVisibility(View.INVISIBLE);
            }
            // Numbering is 1-based: position 0 is shown as question 1.
            holder.questionNumber.setText(String.format(getResources().getString(R.string.question_number), position + 1));
            // The description is parsed from HTML with a URLImageParser bound to this row's
            // TextView, and trailing blank lines are trimmed from the result before display.
            holder.questionName.setText(Utils.removeTrailingWhiteLines(Utils.fromHtml(questionList.get(position).getQuesDescription(), new URLImageParser(holder.questionName, ResultActivity.this), null)));
            holder.questionName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The pager opens at this row's index, which works because both adapters index
                    // questionList the same way.
                    showResultPopup(position);

                }
            });


            // Repeats the correct-answer comparison for the dropdown arrow. It shows
            // arro_drop_down when option and response match and arro_drop_down01 otherwise, which
            // includes unattempted questions whose response differs.
            if (questionList.get(position).getCorrectOption().equals(questionList.get(position).getUserResponse())) {
                holder.correctDropdown.setImageResource(R.drawable.arro_drop_down);
            } else {
                holder.correctDropdown.setImageResource(R.drawable.arro_drop_down01);
            }

        }

        @Override
        public int getItemCount() {
            // Reads the current list size on every call and keeps no cached copy.
            return questionList.size();
        }

        /**
         * Holds the views of one result row.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView questionNumber;
            public ImageView correctDropdown,status;
            public TextView questionName;

            public MyViewHolder(View view) {
                // Looks up the row's four views once per inflated row, so onBindViewHolder can
                // rebind them without further findViewById calls.
                super(view);
                questionNumber = (TextView) view.findViewById(R.id.questionnumber);
                correctDropdown = (ImageView) view.findViewById(R.id.correctdropdown);
                questionName = (TextView) view.findViewById(R.id.quetionname);
                status = view.findViewById(R.id.status);
            }


        }
    }

    /**
     * Set child data (Questions and their options with answer).
     */
    public void setChildData() {
        Timber.d("setChildData");
        // Takes whatever list SharedData holds at this moment. onBackPressed clears that shared
        // list, so the caller must fill it before this activity starts.
        questionList =SharedData.getResultList();
    }

    /**
     * Show dialog to get the question result.
     *
     * @param position Question index.
     */
    public void showResultPopup(int position) {
        // Each tap builds a new Dialog with its own pager and adapter, so the pages are created
        // from scratch every time it opens.
        final Dialog dialog = new Dialog(ResultActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the dialog closes it, in addition to the close button wired below.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.result_popup);
        // The animation style is set on the window attributes before show(), so it already applies
        // when the dialog first appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;
        ViewPager myPager = (ViewPager) dialog.findViewById(R.id.vpResultDialog);
        ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.close);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        myPager.setAdapter(new ResultDialogAdapter(ResultActivity.this));
        // setCurrentItem comes after setAdapter because the pager needs an adapter before it can
        // move to a page. position must lie within questionList.
        myPager.setCurrentItem(position);
        dialog.show();

    }

    /**
     * Questions and options data view.
     * <p>
     * Class view reference for questions and options.
     */
    public class ResultDialogAdapter extends PagerAdapter {

        /**
         * Every instantiateItem call reassigns these view fields, so they always refer to the most
         * recently inflated page. setOptionStatus works on them and depends on instantiateItem
         * having just set them for the same position.
         */
        public Context context;
        public TextView questionNumber, questionText, explanationText;
        public WebView questionWebView, explanationWebView;
        public RelativeLayout option1Layout, option2Layout, option3Layout, option4Layout, option5Layout;
        public AppCompatRadioButton option1, option2, option3, option4, option5;
        public ImageView option1Status, option2Status, option3Status, option4Status, option5Status;

        public ResultDialogAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Uses the same count as the row list, one page per question.
            return questionList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the inflated page view itself as its key, so comparing by
            // identity is enough.
            return view == object;
        }

        /**
         * @param collection View container.
         * @param position   Index of element in container.
         *                   <p>
         *                   Set questions and options.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup collection, int position) {
            // Inflates one page, fills in the options, marks the right and wrong answers, sets the
            // question and explanation content, and then adds the page to the pager.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.result_popup_dialog_view, collection, false);

            questionNumber = (TextView) layout.findViewById(R.id.tvQuestionNumber);
            questionText = (TextView) layout.findViewById(R.id.textViewQuestion);
            questionWebView = (WebView) layout.findViewById(R.id.webView);
            explanationText = (TextView) layout.findViewById(R.id.tvExplanation);
            explanationWebView = (WebView) layout.findViewById(R.id.wvExplanation);
            option1Layout = (RelativeLayout) layout.findViewById(R.id.rlOption1);
            option2Layout = (RelativeLayout) layout.findViewById(R.id.rlOption2);
            option3Layout = (RelativeLayout) layout.findViewById(R.id.rlOption3);
            option4Layout = (RelativeLayout) layout.findViewById(R.id.rlOption4);
            option5Layout = (RelativeLayout) layout.findViewById(R.id.rlOption5);
            option1Status = (ImageView) layout.findViewById(R.id.ivOption1Status);
            option2Status = (ImageView) layout.findViewById(R.id.ivOption2Status);
            option3Status = (ImageView) layout.findViewById(R.id.ivOption3Status);
            option4Status = (ImageView) layout.findViewById(R.id.ivOption4Status);
            option5Status = (ImageView) layout.findViewById(R.id.ivOption5Status);
            option1 = (AppCompatRadioButton) layout.findViewById(R.id.rb1);
            option2 = (AppCompatRadioButton) layout.findViewById(R.id.rb2);
            option3 = (AppCompatRadioButton) layout.findViewById(R.id.rb3);
            option4 = (AppCompatRadioButton) layout.findViewById(R.id.rb4);
            option5 = (AppCompatRadioButton) layout.findViewById(R.id.rb5);
            // JavaScript is enabled on both WebViews before QuestionUtils.setData fills them
            // further down.
            explanationWebView.getSettings().setJavaScriptEnabled(true);
            questionWebView.getSettings().setJavaScriptEnabled(true);

            // Uses the same 1-based numbering as the list rows.
            questionNumber.setText(String.format(getResources().getString(R.string.question_number), position + 1));
            QuestionUtils.setOptions(questionList.get(position).getOption1(), option1);
            QuestionUtils.setOptions(questionList.get(position).getOption2(), option2);
            QuestionUtils.setOptions(questionList.get(position).getOption3(), option3);
            QuestionUtils.setOptions(questionList.get(position).getOption4(), option4);
            // Option five is optional, and a null or empty value collapses its row with GONE.
            // Options one to four are passed to QuestionUtils.setOptions whatever their value.
            if (questionList.get(position).getOption5()!=null && !questionList.get(position).getOption5().isEmpty()) {
                QuestionUtils.setOptions(questionList.get(position).getOption5(), option5);
            } else {
                option5Layout.setVisibility(View.GONE);
            }

            // Must run after the option fields above have been assigned for this page, because it
            // changes those fields and not the layout.
            setOptionStatus(position);

            // The explanation and the description are each passed to QuestionUtils.setData with a
            // TextView and WebView pair from this page.
            QuestionUtils.setData(questionList.get(position).getQuesExplanation(), explanationText, explanationWebView);
            QuestionUtils.setData(questionList.get(position).getQuesDescription(), questionText, questionWebView);

            // The page id is set to the question index. The view is inserted at child index 0 of
            // the container and returned as the key that isViewFromObject checks.
            layout.setId(position);
            collection.addView(layout, 0);
            return layout;
        }

        /**
         * @param collection View container.
         * @param position   Index of element in container.
         * @param view       Represents item of container.
         *                   <p>
         *                   Remove questions and options view from container.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
            // Removes the same view instance that instantiateItem returned as the key.
            collection.removeView((View) view);
        }

        /**
         * @param position Index of question.
         *                 <p>
         *                 Set question and its options status according to question status for review.
         */
        private void setOptionStatus(int position) {
            //Set correct option
            switch (Integer.parseInt(questionList.get(position).getCorrectOption())) {

                // The correct option is turned into a number with Integer.parseInt, which throws
                // on non-numeric text. Values outside 1 to 5 match no case and leave all five
                // buttons as inflated. Each case ticks and checks only its own option, clears the
                // other four status images to transparent, unchecks the rest and tints the correct
                // button green.
                case 1:
                    option1Status.setImageResource(R.drawable.right);
                    option2Status.setImageResource(android.R.color.transparent);
                    option3Status.setImageResource(android.R.color.transparent);
                    option4Status.setImageResource(android.R.color.transparent);
                    option5Status.setImageResource(android.R.color.transparent);
                    option1.setChecked(true);
                    option2.setChecked(false);
                    option3.setChecked(false);
                    option4.setChecked(false);
                    option5.setChecked(false);
                    setBackgroundTint(option1, "right");
                    option1.setHighlightColor(getResources().getColor(R.color.green));
                    break;
                // Same pattern as case 1. Only the index of the ticked, checked and tinted button
                // changes.
                case 2:
                    option1Status.setImageResource(android.R.color.transparent);
                    option2Status.setImageResource(R.drawable.right);
                    option3Status.setImageResource(android.R.color.transparent);
                    option4Status.setImageResource(android.R.color.transparent);
                    option5Status.setImageResource(android.R.color.transparent);
                    option1.setChecked(false);
                    option2.setChecked(true);
                    option3.setChecked(false);
                    option4.setChecked(false);
                    option5.setChecked(false);
                    setBackgroundTint(option2, "right");
                    option2.setHighlightColor(getResources().getColor(R.color.green));
                    break;
                case 3:
                    option1Status.setImageResource(android.R.color.transparent);
                    option2Status.setImageResource(android.R.color.transparent);
                    option3Status.setImageResource(R.drawable.right);
                    option4Status.setImageResource(android.R.color.transparent);
                    option5Status.setImageResource(android.R.color.transparent);
                    option1.setChecked(false);
                    option2.setChecked(false);
                    option3.setChecked(true);
                    option4.setChecked(false);
                    option5.setChecked(false);
                    setBackgroundTint(option3, "right");
                    option3.setHighlightColor(getResources().getColor(R.color.green));
                    break;
                case 4:
                    option1Status.setImageResource(android.R.color.transparent);
                    option2Status.setImageResource(android.R.color.transparent);
                    option3Status.setImageResource(android.R.color.transparent);
                    option4Status.setImageResource(R.drawable.right);
                    option5Status.setImageResource(android.R.color.transparent);
                    option1.setChecked(false);
                    option2.setChecked(false);
                    option3.setChecked(false);
                    option4.setChecked(true);
                    option5.setChecked(false);
                    setBackgroundTint(option4, "right");
                    option4.setHighlightColor(getResources().getColor(R.color.green));
                    break;
                // Option five is still marked here even if instantiateItem hid its row with GONE.
                case 5:
                    option1Status.setImageResource(android.R.color.transparent);
                    option2Status.setImageResource(android.R.color.transparent);
                    option3Status.setImageResource(android.R.color.transparent);
                    option4Status.setImageResource(android.R.color.transparent);
                    option5Status.setImageResource(R.drawable.right);
                    option1.setChecked(false);
                    option2.setChecked(false);
                    option3.setChecked(false);
                    option4.setChecked(false);
                    option5.setChecked(true);
                    setBackgroundTint(option5, "right");
                    option5.setHighlightColor(getResources().getColor(R.color.green));
                    break;

            }

            //Set user selected option for wrong answer
            if (!questionList.get(position).getQuesStatus().equals("not attempt")) {
                // Runs only for attempted questions and parses the user's response as a number,
                // which throws if that text is not numeric. Each case crosses, checks and tints
                // its option in bar_color only when it differs from the correct option. For
                // example, correct "3" with response "1" leaves option three ticked green and
                // option one crossed, with both shown as checked.
                switch (Integer.parseInt(questionList.get(position).getUserResponse())) {
                    case 1:

                        // The comparison is on the raw strings, so "1" and "01" count as different
                        // here even though both parse to case 1.
                        if (!questionList.get(position).getCorrectOption().equals(questionList.get(position).getUserResponse())) {
                            option1Status.setImageResource(R.drawable.cross);
                            option1.setChecked(true);
                            setBackgroundTint(option1, "wrong");
                            option1.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;
                    case 2:
                        if (!questionList.get(position).getCorrectOption().equals(questionList.get(position).getUserResponse())) {

                            option2Status.setImageResource(R.drawable.cross);
                            option2.setChecked(true);
                            setBackgroundTint(option2, "wrong");
                            option2.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;
                    case 3:
                        if (!questionList.get(position).getCorrectOption().equals(questionList.get(position).getUserResponse())) {
                            option3Status.setImageResource(R.drawable.cross);
                            option3.setChecked(true);
                            setBackgroundTint(option3, "wrong");
                            option3.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;
                    case 4:
                        if (!questionList.get(position).getCorrectOption().equals(questionList.get(position).getUserResponse())) {
                            option4Status.setImageResource(R.drawable.cross);
                            option4.setChecked(true);
                            setBackgroundTint(option4, "wrong");
                            option4.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }

                        break;
                    case 5:
                        if (!questionList.get(position).getCorrectOption().equals(questionList.get(position).getUserResponse())) {
                            option5Status.setImageResource(R.drawable.cross);
                            option5.setChecked(true);
                            setBackgroundTint(option5, "wrong");
                            option5.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;
                }
            }

            // All five buttons become unclickable after marking, so touching the page cannot
            // change which options appear checked.
            option1.setClickable(false);
            option2.setClickable(false);
            option3.setClickable(false);
            option4.setClickable(false);
            option5.setClickable(false);
        }

        /**
         * @param radioButton Selected radio button.
         * @param check       Value to check the correct or incorrect option.
         *                    <p>
         *                    Set radio button tint.
         */
        private void setBackgroundTint(AppCompatRadioButton radioButton, String check) {
            // Only the exact string "right" selects green, and any other value, such as "wrong",
            // falls through to bar_color. On Lollipop and later the tint is set on the button
            // directly, and on older versions through CompoundButtonCompat, with the same colour
            // either way.
            if (check.equals("right")) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    radioButton.setButtonTintList(
                            ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                            ResultActivity.this,
                                            R.color.green
                                    )
                            )
                    );
                else
                    CompoundButtonCompat.setButtonTintList(
                            radioButton,
                            ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                            ResultActivity.this,
                                            R.color.green
                                    )
                            )
                    );
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    radioButton.setButtonTintList(
                            ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                            ResultActivity.this,
                                            R.color.bar_color
                                    )
                            )
                    );
                else
                    CompoundButtonCompat.setButtonTintList(
                            radioButton,
                            ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                            ResultActivity.this,
                                            R.color.bar_color
                                    )
                            )
                    );
            }
        }

    }




}
