/*
 * Shows the result of a finished test: a pie chart and summary counts taken from intent extras,
 * and a list of the test's questions loaded from the database, each row marked right or wrong.
 * onCreate builds the chart, then loads the shared questionList, then attaches the list adapter,
 * which must come last because both adapters read that list for their counts and items. Tapping a
 * question's text opens a dialog whose ViewPager pages through the questions, starting at the
 * tapped one. Each page shows the options and the explanation, with the correct option ticked and
 * a wrong user answer crossed. Back navigation finishes the activity with a reverse slide.
 */
package com.nortazo.flt;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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

import com.nortazo.R;
import com.nortazo.classes.QuestionUtils;
import com.nortazo.classes.URLImageParser;
import com.nortazo.classes.Utils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Question;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * Reads the intent extras tot_ques, tot_time, tot_correct and tot_wrong as Strings, marks as a
 * double and test_id as the key for the database query.
 */
public class FltResultActivity extends AppCompatActivity {

    /**
     * Stays null until setChildData runs; MyAdapter and ResultDialogAdapter both call size() and
     * get() on it, so it must be loaded before either adapter is attached.
     */
    public List<Question> questionList=null;

    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed: ");
        finish();
        // Called after finish so the closing activity uses the back-slide animations, the reverse
        // of the forward slide set in onCreate.
        overridePendingTransition(R.anim.slide_back_in,R.anim.slide_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");

        // Forward slide applied as this activity enters, paired with the back-slide used in
        // onBackPressed.
        overridePendingTransition(R.anim.slide_for_in,R.anim.slide_for_out);
        setContentView(R.layout.activity_result);
        // setUpChart parses tot_correct, tot_wrong and tot_ques with Float.parseFloat, so these
        // extras must be present and numeric; a missing one reaches parseFloat as null and throws.
        setUpChart();
        // Fills questionList here, before the RecyclerView adapter is attached further down, so
        // getItemCount never sees a null list.
        setChildData();


        TextView total_ques    =  findViewById(R.id.totalques);
        TextView total_time    =  findViewById(R.id.totaltime);
        TextView total_right   =  findViewById(R.id.right);
        TextView total_wrong   =  findViewById(R.id.cross);
        TextView total_marks   =  findViewById(R.id.marks);




        //Set Status words in center of Pie Chart
        final TextView pieChartHelperText1 = findViewById(com.nortazo.careermaker.R.id.center_text2);
        pieChartHelperText1.setText(R.string.result_info);

        // Each count arrives as a String extra and is substituted into its resource's format
        // string; the same three counts are parsed as floats for the chart.
        total_ques.setText(String.format(getResources().getString(R.string.total_question),
                getIntent().getStringExtra("tot_ques")));
        total_time.setText(String.format(getResources().getString(R.string.total_time),
                getIntent().getStringExtra("tot_time")));

        total_right.setText(String.format(getResources().getString(R.string.total_correct),
                getIntent().getStringExtra("tot_correct")));
        total_wrong.setText(String.format(getResources().getString(R.string.total_incorrect),
                getIntent().getStringExtra("tot_wrong")));


        //If intent extra contains non-zero marks then show text view
        if (getIntent().getDoubleExtra("marks", 0) == 0) {
            total_marks.setVisibility(View.INVISIBLE);
        } else {
            total_marks.setVisibility(View.VISIBLE);
            // Reads the same extra again with the same default, so the shown value matches the one
            // that passed the non-zero check.
            total_marks.setText(String.format(getResources().getString(R.string.obtained_marks),
                    getIntent().getDoubleExtra("marks", 0)));
        }


        RecyclerView recyclerView=findViewById(R.id.resultlist);
        LinearLayoutManager layoutManager=new LinearLayoutManager(FltResultActivity.this);
        // A LinearLayoutManager with the default orientation stacks one question row under another
        // vertically.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new MyAdapter());





    }

    /**
     * Binds one row per entry of questionList, in list order, and opens the detail dialog when a
     * row's text is tapped.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.parentitem,parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NotNull MyViewHolder holder, final int position) {
            // Compares the stored correct option with the user response by String equality, so
            // getCorrectOption must not be null; an equal pair shows the tick image.
            if(questionList.get(position).getCorrectOption().
                    equals(questionList.get(position).getUserResponse()))
            {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageResource(R.drawable.right);
            }
            // The three status checks run in order, so for the same row a later match replaces an
            // earlier one: "incorrect" switches to the cross, and "not attempt" hides the image.
            if(questionList.get(position).getQuesStatus().equals("incorrect"))
            {

                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageResource(R.drawable.cross);
            }
            if(questionList.get(position).getQuesStatus().equals("not attempt"))
            {

                holder.status.setVisibility(View.INVISIBLE);
            }
            // Numbering is 1-based: the row at adapter position 0 shows question 1.
            holder.questionNumber.setText(String.format(getResources().getString(R.string.question_number),
                    position+1));




            // The description is HTML rendered into the TextView, with URLImageParser tied to this
            // view so inline images load into it; trailing blank lines are trimmed afterwards.
            holder.questionName.setText(Utils.removeTrailingWhiteLines(Utils.fromHtml
                            (questionList.get(position).
                                            getQuesDescription(),
                                    new URLImageParser( holder.questionName,FltResultActivity.this),
                                    null)));

            // The captured adapter position is passed on, so the dialog's ViewPager opens on the
            // page for this same question.
            holder.questionName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResultPopup(position);

                }
            });



            // Uses the same equality test as the status tick, so a correctly answered row gets the
            // first dropdown drawable and every other row gets the second.
            if(questionList.get(position).getCorrectOption().
                    equals(questionList.get(position).getUserResponse())) {
                holder.correctDropdown.setImageResource(R.drawable.arro_drop_down);
            }
            else
                holder.correctDropdown.setImageResource(R.drawable.arro_drop_down01);


        }

        @Override
        public int getItemCount() {
            // One row per loaded question; an empty list gives an empty RecyclerView.
            return questionList.size();
        }




        /**
         * Caches the four views of a row so binding does not repeat findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView questionNumber,questionName;
            public ImageView correctDropdown,status;



            public MyViewHolder(View itemView) {

                super(itemView);

                questionNumber = itemView.findViewById(R.id.questionnumber);
                correctDropdown = itemView.findViewById(R.id.correctdropdown);
                questionName = itemView.findViewById(R.id.quetionname);
                status = itemView.findViewById(R.id.status);

            }
        }


    }

    /**
     * Opens the shared database, loads the questions for the test_id extra and closes it again, so
     * the connection is held only for this single query.
     */
    public void setChildData()
    {
        Timber.d("setChildData");
        DatabaseManager.getInstance().openDatabase();
        questionList = DatabaseManager.getInstance().getQuestionList(getIntent().getStringExtra("test_id"));
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * method to show result pop up
     * @param selectedPosition : selected question position
     */
    public void showResultPopup(int selectedPosition)
    {
        // Title-less dialog that closes on an outside touch or on the close button; a new Dialog
        // and adapter are built on each tap.
        final Dialog dialog = new Dialog(FltResultActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.result_popup);
        // The style is written into the window attributes before show is called, so the dialog's
        // enter and exit use it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;

        ViewPager viewPager= dialog.findViewById(R.id.vpResultDialog);
        ImageButton closeButton = dialog.findViewById(R.id.close);
        closeButton.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // The adapter must be set before setCurrentItem; for example, tapping the third row passes
        // position 2 and the pager opens on the page numbered Question 3.
        viewPager.setAdapter(new ResultDialogAdapter(FltResultActivity.this));
        viewPager.setCurrentItem(selectedPosition);
        dialog.show();
    }


    /**
     * The view fields are reassigned on every instantiateItem call, and ViewPager also inflates
     * neighbouring pages, so the fields always refer to the most recently inflated page.
     * setOptionStatus relies on them, so it must run inside the same instantiateItem call that
     * assigned them.
     */
    public class ResultDialogAdapter extends PagerAdapter {

        public Context context;
        public TextView questionNumberText, questionText,explanationText;
        public WebView questionWebView, explanationWebView;
        public RelativeLayout option1Layout, option2Layout, option3Layout, option4Layout, option5Layout;
        public AppCompatRadioButton option1Radio, option2Radio, option3Radio, option4Radio, option5Radio;
        public ImageView option1Status, option2Status, option3Status, option4Status, option5Status;

        public ResultDialogAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getCount() {
            // One page per question, so page indices line up with questionList positions and row
            // positions.
            return questionList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the inflated page view itself as the key, so an identity
            // check is enough.
            return view == o;
        }


        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false, and added to the container explicitly below.
            View view = layoutInflater.inflate(R.layout.result_popup_dialog_view, container, false);

            //Init Views
            questionNumberText = view.findViewById(R.id.tvQuestionNumber);
            questionText = view.findViewById(R.id.textViewQuestion);
            questionWebView = view.findViewById(R.id.webView);
            explanationText = view.findViewById(R.id.tvExplanation);
            explanationWebView = view.findViewById(R.id.wvExplanation);
            option1Layout = view.findViewById(R.id.rlOption1);
            option2Layout = view.findViewById(R.id.rlOption2);
            option3Layout = view.findViewById(R.id.rlOption3);
            option4Layout = view.findViewById(R.id.rlOption4);
            option5Layout = view.findViewById(R.id.rlOption5);
            option1Status = view.findViewById(R.id.ivOption1Status);
            option2Status = view.findViewById(R.id.ivOption2Status);
            option3Status = view.findViewById(R.id.ivOption3Status);
            option4Status = view.findViewById(R.id.ivOption4Status);
            option5Status = view.findViewById(R.id.ivOption5Status);
            option1Radio = view.findViewById(R.id.rb1);
            option2Radio = view.findViewById(R.id.rb2);
            option3Radio = view.findViewById(R.id.rb3);
            option4Radio = view.findViewById(R.id.rb4);
            option5Radio = view.findViewById(R.id.rb5);

            // JavaScript is enabled on both WebViews before QuestionUtils.setData may load content
            // into them.
            explanationWebView.getSettings().setJavaScriptEnabled(true);
            questionWebView.getSettings().setJavaScriptEnabled(true);

            //Set question number
            questionNumberText.setText(String.format(getResources().getString(R.string.question_number), position + 1));


            //Set data
            QuestionUtils.setOptions(questionList.get(position).getOption1(), option1Radio);
            // Options 1 to 4 are always filled; only option 5 is treated as optional.
            QuestionUtils.setOptions(questionList.get(position).getOption2(), option2Radio);
            QuestionUtils.setOptions(questionList.get(position).getOption3(), option3Radio);
            QuestionUtils.setOptions(questionList.get(position).getOption4(), option4Radio);


            // A null or empty fifth option hides its whole row with GONE, so it takes no space and
            // its radio stays hidden.
            if (questionList.get(position).getOption5() == null || questionList.get(position).getOption5().isEmpty()) {
                option5Layout.setVisibility(View.GONE);
            } else {
                QuestionUtils.setOptions(questionList.get(position).getOption5(), option5Radio);

            }

            //Mark correct option and user response according to questionStatus
            setOptionStatus(position);

            // Each text goes to QuestionUtils.setData together with a TextView and WebView pair,
            // so the helper can pick the view for that content.
            QuestionUtils.setData(questionList.get(position).getQuesExplanation()  ,explanationText,explanationWebView);
            QuestionUtils.setData(questionList.get(position).getQuesDescription()  ,questionText,questionWebView);

            // The page id is set to its position, and the view is attached here because it was
            // inflated with attachToRoot false.
            view.setId(position);
            container.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes exactly the view that instantiateItem returned as the key for this page.
            container.removeView((View) object);
        }

        /**
         * Method to set option status
         * @param position : position of question
         */
        private void setOptionStatus(int position) {

            //Mark correct option
            switch (Integer.parseInt(questionList.get(position).getCorrectOption())) {
                // The correct option is parsed with Integer.parseInt, so a non-numeric value
                // throws, and a value outside 1 to 5 falls to default and leaves every status
                // image and radio as inflated. Each case ticks its own option, clears the other
                // four images to transparent, checks only that radio and tints it green.
                case 1:
                    option1Status.setImageResource(R.drawable.right);
                    option2Status.setImageResource(android.R.color.transparent);
                    option3Status.setImageResource(android.R.color.transparent);
                    option4Status.setImageResource(android.R.color.transparent);
                    option5Status.setImageResource(android.R.color.transparent);
                    option1Radio.setChecked(true);
                    option2Radio.setChecked(false);
                    option3Radio.setChecked(false);
                    option4Radio.setChecked(false);
                    option5Radio.setChecked(false);

                    // "right" selects the green tint in setBackgroundTint.
                    setBackgroundTint(option1Radio, "right");
                    option1Radio.setHighlightColor(getResources().getColor(R.color.green));
                    break;

                case 2:
                    option1Status.setImageResource(android.R.color.transparent);
                    option2Status.setImageResource(R.drawable.right);
                    option3Status.setImageResource(android.R.color.transparent);
                    option4Status.setImageResource(android.R.color.transparent);
                    option5Status.setImageResource(android.R.color.transparent);
                    option1Radio.setChecked(false);
                    option2Radio.setChecked(true);
                    option3Radio.setChecked(false);
                    option4Radio.setChecked(false);
                    option5Radio.setChecked(false);

                    setBackgroundTint(option2Radio, "right");
                    option2Radio.setHighlightColor(getResources().getColor(R.color.green));
                    break;

                case 3:
                    option1Status.setImageResource(android.R.color.transparent);
                    option2Status.setImageResource(android.R.color.transparent);
                    option3Status.setImageResource(R.drawable.right);
                    option4Status.setImageResource(android.R.color.transparent);
                    option5Status.setImageResource(android.R.color.transparent);
                    option1Radio.setChecked(false);
                    option2Radio.setChecked(false);
                    option3Radio.setChecked(true);
                    option4Radio.setChecked(false);
                    option5Radio.setChecked(false);

                    setBackgroundTint(option3Radio, "right");
                    option3Radio.setHighlightColor(getResources().getColor(R.color.green));
                    break;

                case 4:
                    option1Status.setImageResource(android.R.color.transparent);
                    option2Status.setImageResource(android.R.color.transparent);
                    option3Status.setImageResource(android.R.color.transparent);
                    option4Status.setImageResource(R.drawable.right);
                    option5Status.setImageResource(android.R.color.transparent);
                    option1Radio.setChecked(false);
                    option2Radio.setChecked(false);
                    option3Radio.setChecked(false);
                    option4Radio.setChecked(true);
                    option5Radio.setChecked(false);

                    setBackgroundTint(option4Radio, "right");
                    option4Radio.setHighlightColor(getResources().getColor(R.color.green));
                    break;

                case 5:
                    option1Status.setImageResource(android.R.color.transparent);
                    option2Status.setImageResource(android.R.color.transparent);
                    option3Status.setImageResource(android.R.color.transparent);
                    option4Status.setImageResource(android.R.color.transparent);
                    option5Status.setImageResource(R.drawable.right);
                    option1Radio.setChecked(false);
                    option2Radio.setChecked(false);
                    option3Radio.setChecked(false);
                    option4Radio.setChecked(false);
                    option5Radio.setChecked(true);

                    setBackgroundTint(option5Radio, "right");
                    option5Radio.setHighlightColor(getResources().getColor(R.color.green));
                    break;
                default:

                    break;
            }

            //If question is attempted mark the users answer with a cross
            if (!questionList.get(position).getQuesStatus().equals("not attempt")) {

                // The user response is parsed only for attempted questions, after the correct
                // option has already been marked. For example, with correct "2" and response "4",
                // case 2 above ticks option 2, then case 4 here crosses option 4, so options 2 and
                // 4 both end up checked.
                switch (Integer.parseInt(questionList.get(position).getUserResponse())) {
                    case 1:
                        // When the response equals the correct option, nothing changes, so the
                        // tick and green tint from the first switch stay in place.
                        if (!questionList.get(position).getCorrectOption().equals(questionList.get(position).getUserResponse())) {
                            option1Status.setImageResource(R.drawable.cross);
                            option1Radio.setChecked(true);

                            // Any status other than "right" gets the bar_color tint, matching the
                            // highlight colour set next.
                            setBackgroundTint(option1Radio, "wrong");
                            option1Radio.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;
                    case 2:
                        if (!questionList.get(position).getCorrectOption().equals(questionList.get(position).getUserResponse())) {
                            option2Status.setImageResource(R.drawable.cross);
                            option2Radio.setChecked(true);

                            setBackgroundTint(option2Radio, "wrong");
                            option2Radio.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;
                    case 3:
                        if (!questionList.get(position).getCorrectOption().equals(questionList.get(position).getUserResponse())) {
                            option3Status.setImageResource(R.drawable.cross);
                            option3Radio.setChecked(true);

                            setBackgroundTint(option3Radio, "wrong");
                            option3Radio.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;
                    case 4:
                        if (!questionList.get(position).getCorrectOption().equals(questionList.get(position).getUserResponse())) {
                            option4Status.setImageResource(R.drawable.cross);
                            option4Radio.setChecked(true);

                            setBackgroundTint(option4Radio, "wrong");
                            option4Radio.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;
                    case 5:
                        if (!questionList.get(position).getCorrectOption().equals(questionList.get(position).getUserResponse())) {
                            option5Status.setImageResource(R.drawable.cross);
                            option5Radio.setChecked(true);

                            setBackgroundTint(option5Radio, "wrong");
                            option5Radio.setHighlightColor(getResources().getColor(R.color.bar_color));
                        }
                        break;

                    // A response outside 1 to 5 adds no cross and leaves only the correct option
                    // marked.
                    default:
                        break;
                }
            }


            // All five radios are made non-clickable so the page only displays the result; a tap
            // cannot change which options are checked.
            option1Radio.setClickable(false);
            option2Radio.setClickable(false);
            option3Radio.setClickable(false);
            option4Radio.setClickable(false);
            option5Radio.setClickable(false);




        } // End setOptionStatus method

        /**
         * Set tint in radio buttons according to wrong and right answer
         * @param appCompatRadioButton : radio button to set tint
         * @param status : status of question right or wrong
         */
        private void setBackgroundTint(AppCompatRadioButton appCompatRadioButton, String status) {
            // Only the exact string "right" gives green; every other value, including "wrong",
            // gives bar_color. API 21 and up sets the tint on the button directly, while older
            // versions go through CompoundButtonCompat.
            if (status.equals("right")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    appCompatRadioButton.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor
                            (FltResultActivity.this, R.color.green)));
                } else {
                    CompoundButtonCompat.setButtonTintList(appCompatRadioButton, ColorStateList.valueOf
                            (ContextCompat.getColor(FltResultActivity.this, R.color.green)));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    appCompatRadioButton.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor
                            (FltResultActivity.this, R.color.bar_color)));
                } else {
                    CompoundButtonCompat.setButtonTintList(appCompatRadioButton, ColorStateList.valueOf
                            (ContextCompat.getColor(FltResultActivity.this, R.color.bar_color)));
                }
            }

        }

    } //End ResultDialog Adapter

    /**
     * Setup pie chart with result counts from intent extras
     */
    private void setUpChart() {

        // Builds a three-slice chart from the count extras, in a fixed order that matches the
        // three colours given later by position: correct is teal, incorrect is indigo and not
        // attempted is yellow.
        final PieChart chart = findViewById(R.id.chart);
        final List<PieEntry> pieEntries = new ArrayList<>();

        float total_ques_correct = Float.parseFloat(getIntent().getStringExtra("tot_correct"));
        float total_ques_wrong = Float.parseFloat(getIntent().getStringExtra("tot_wrong"));
        float total_ques = Float.parseFloat(getIntent().getStringExtra("tot_ques"));

        // Not attempted is derived rather than passed in: for example, tot_ques 10, tot_correct 6
        // and tot_wrong 3 give 10 - (6 + 3) = 1.
        float total_ques_not_attempted = total_ques - (total_ques_correct + total_ques_wrong);

        pieEntries.add(new PieEntry(total_ques_correct, "Correct"));
        pieEntries.add(new PieEntry(total_ques_wrong, "Incorrect"));
        pieEntries.add(new PieEntry(total_ques_not_attempted, "Not Attempted"));
        // The empty label leaves the data set without a name of its own; the three entry labels
        // carry the legend text.
        final PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setValueTextColor(Color.DKGRAY);
        dataSet.setColors(getResources().getColor(R.color.md_teal_400),
                getResources().getColor(R.color.md_indigo_A200),
                getResources().getColor(R.color.md_yellow_600));
        PieData data = new PieData(dataSet);
        // Entry labels, markers, clicks, rotation and tap highlighting are all turned off, so the
        // chart is a static display whose slices are named only in the legend.
        chart.setDrawEntryLabels(false);
        chart.setDrawMarkers(false);
        chart.setClickable(false);
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        // The transparent circle is drawn with a radius of 45 around a hole of radius 40, which
        // gives a thin translucent ring inside the slices.
        chart.setTransparentCircleRadius(45f);
        chart.setHoleRadius(40f);
        chart.setHoleColor(Color.TRANSPARENT);
        Legend l = chart.getLegend();
        l.setTextColor(getResources().getColor(R.color.white_light_background));
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        // Animates both axes over 1000 ms each when the chart is first drawn.
        chart.animateXY(1000, 1000);
        chart.setData(data);
        chart.setDescription(null);
        // Slice values are shown as percentages of the total, not raw counts: with 6 correct out
        // of 10, that slice reads 60.
        chart.setUsePercentValues(true);
        // Redraws the chart with the data and settings applied above.
        chart.invalidate();
    }
}
