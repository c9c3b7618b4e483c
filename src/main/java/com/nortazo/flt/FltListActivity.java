/*
 * Lists the tests stored for one exam. onCreate reads them once from DatabaseManager into
 * testList. If there are none, it shows a message; otherwise it attaches the inner adapter, which
 * reads testList for both its count and its rows. Tapping a card starts TestInstructionActivity
 * with the test's hash, name, question count, time and marks, plus "src" naming this screen. Back
 * closes with the reverse slide, so it mirrors the forward slide used when opening a test.
 */
package com.nortazo.flt;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.R;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.TestRepo;

import java.util.List;

import timber.log.Timber;

/**
 * The full-length tests of one exam (extras exam_id, exam_name, sub_category), read from the
 * synced test table; a tap opens the test's instructions.
 */
public class FltListActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate and shared with FltTestAdapter. Replacing it later without notifying
     * the adapter would leave the count and the rows out of step.
     */
    public List<TestRepo.TestData> testList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_list);
        // The exam id arrives as a string extra and is passed to getTestList as it is; exam_name
        // is only used for the title.
        String examId = getIntent().getStringExtra("exam_id");
        Timber.d("onCreate: %s, %s, %s", examId, getIntent().getStringExtra("exam_name"), getIntent().getStringExtra("sub_category"));

        ((TextView) findViewById(com.nortazo.careermaker.R.id.center_text2)).setText(getIntent().getStringExtra("exam_name"));
        RecyclerView recyclerView = findViewById(com.nortazo.careermaker.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The database is opened only for this one read and is closed before any view is bound.
        DatabaseManager.getInstance().openDatabase();
        testList = DatabaseManager.getInstance().getTestList(examId);
        DatabaseManager.getInstance().closeDatabase();
        // When the list is empty, no adapter is attached, so the RecyclerView stays blank and only
        // the "no mock test" message shows.
        if (testList.isEmpty()) {
            TextView noRecord = findViewById(R.id.norecord);
            noRecord.setText(R.string.no_mock_test_available);
            noRecord.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setAdapter(new FltTestAdapter());
        }
    }

    /**
     * Finishes directly instead of calling the default, so the closing animation can be overridden
     * to match the forward slide.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * An inner, non-static class, so it can read the activity's testList and start activities from
     * it.
     */
    public class FltTestAdapter extends RecyclerView.Adapter<FltTestAdapter.ViewHolder> {

        /**
         * Caches the row's views once per inflated item, so binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView testName, totalQuestion, totalTime, explanation;
            public CardView card;

            public ViewHolder(View view) {
                super(view);
                testName = view.findViewById(R.id.testname);
                totalQuestion = view.findViewById(R.id.totalquestion);
                totalTime = view.findViewById(R.id.totaltime);
                explanation = view.findViewById(R.id.explanation);
                card = view.findViewById(R.id.cv_list_item);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // Declared final so the click listener below captures this row's test.
            final TestRepo.TestData test = testList.get(position);
            holder.testName.setText(test.getTestName());
            // For example, 50 questions and 60 minutes show as "50 Question" and "60 Minutes".
            holder.totalQuestion.setText(test.getTotalQues() + " Question");
            holder.totalTime.setText(test.getTotalTime() + " Minutes");
            holder.explanation.setText(test.getTestDesc());
            // The listener is replaced on every bind, so a recycled card always opens the test it
            // now shows.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FltListActivity.this, TestInstructionActivity.class);
                    intent.putExtra("test_id", test.getTestHash());
                    intent.putExtra("test_name", test.getTestName());
                    intent.putExtra("question", test.getTotalQues());
                    intent.putExtra("time", test.getTotalTime());
                    intent.putExtra("positive_mark", test.getPositiveMarks());
                    intent.putExtra("negative_mark", test.getNegativeMarks());
                    // Tells TestInstructionActivity which screen started it.
                    intent.putExtra("src", "FltListActivity");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Matches testList, so a new row appears only after the list changes and the adapter
            // is notified.
            return testList.size();
        }
    }
}
