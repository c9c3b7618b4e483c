package com.nortazo.flt;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.nortazo.R;
import com.nortazo.classes.QuestionUtils;
import com.nortazo.model.Question;

import timber.log.Timber;

/**
 * One page of a full-length test: the question and its options; picking an option tells the host
 * its answer key (OnOptionSelectedListener), and each time the page stops being the current one
 * the host gets the total time spent on the question so far, in milliseconds
 * (onQuestionPausedListener). The option answered before is shown checked.
 */
public class QuestionFragment extends Fragment {

    private static final int[] OPTION_IDS = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5};

    private long timeSpent;
    private long resumedAt;

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position, String response);
    }

    public interface onQuestionPausedListener {
        void onQuestionPaused(int currPos, long timeSpent);
    }

    /**
     * @param choice the question last picked in the navigation drawer (not used by the page)
     * @param isLast whether this is the last question loaded so far (not used by the page)
     */
    public static QuestionFragment newInstance(Question question, String choice, int position, boolean isLast) {
        QuestionFragment fragment = new QuestionFragment();
        fragment.setArguments(arguments(question, position));
        return fragment;
    }

    protected static Bundle arguments(Question question, int position) {
        Bundle args = new Bundle();
        args.putParcelable("question", question);
        args.putInt("position", position);
        return args;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question, container, false);
        final Question question = getArguments().getParcelable("question");
        final int position = getArguments().getInt("position");
        try {
            timeSpent = question.getQuesTime() == null || question.getQuesTime().isEmpty() ? 0 : Long.parseLong(question.getQuesTime());
        } catch (NumberFormatException e) {
            timeSpent = 0;
        }

        QuestionUtils.setData(question.getQuesDescription(), (TextView) rootView.findViewById(R.id.textViewQuestion), (WebView) rootView.findViewById(R.id.webView));
        String[] options = {question.getOption1(), question.getOption2(), question.getOption3(), question.getOption4(), question.getOption5()};
        final String[] answers = answers(question);
        RadioGroup radioGroup = rootView.findViewById(R.id.rgOptions);
        for (int i = 0; i < OPTION_IDS.length; i++) {
            RadioButton radioButton = rootView.findViewById(OPTION_IDS[i]);
            if (options[i] == null || options[i].isEmpty()) {
                radioButton.setVisibility(View.GONE);
            } else {
                QuestionUtils.setOptions(options[i], radioButton);
                radioButton.setChecked(answers[i] != null && answers[i].equals(question.getUserResponse()));
            }
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < OPTION_IDS.length; i++) {
                    if (OPTION_IDS[i] == checkedId) {
                        Timber.d("onCheckedChanged: question %d, answer %s", position, answers[i]);
                        onAnswer(position, answers[i]);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause() {
        super.onPause();
        timeSpent += SystemClock.elapsedRealtime() - resumedAt;
        onPaused(getArguments().getInt("position"), timeSpent);
    }

    /**
     * The answers the options stand for: their keys.
     */
    protected String[] answers(Question question) {
        return new String[]{question.getOption1Key(), question.getOption2Key(), question.getOption3Key(), question.getOption4Key(), question.getOption5Key()};
    }

    protected void onAnswer(int position, String answer) {
        ((OnOptionSelectedListener) getActivity()).onOptionSelected(position, answer);
    }

    protected void onPaused(int position, long timeSpent) {
        ((onQuestionPausedListener) getActivity()).onQuestionPaused(position, timeSpent);
    }
}
