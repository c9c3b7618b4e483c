package com.nortazo.test;

import android.content.Context;
import android.os.Bundle;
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
 * One page of a mock test: the question and its options; picking an option (1 to 5) tells the
 * host through OnItemSelectedListener. The option the user picked before is shown checked.
 */
public class QuestionFragment extends Fragment {

    private static final int[] OPTION_IDS = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5};

    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position, int value);
    }

    /**
     * @param choice the question last picked in the navigation drawer (kept with the page)
     */
    public static QuestionFragment newInstance(Question question, int choice, int position) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable("question", question);
        args.putInt("choice", choice);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (OnItemSelectedListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question, container, false);
        final Question question = getArguments().getParcelable("question");
        final int position = getArguments().getInt("position");

        QuestionUtils.setData(question.getQuesDescription(), (TextView) rootView.findViewById(R.id.textViewQuestion), (WebView) rootView.findViewById(R.id.webView));
        String[] options = {question.getOption1(), question.getOption2(), question.getOption3(), question.getOption4(), question.getOption5()};
        RadioGroup radioGroup = rootView.findViewById(R.id.rgOptions);
        for (int i = 0; i < OPTION_IDS.length; i++) {
            RadioButton radioButton = rootView.findViewById(OPTION_IDS[i]);
            if (options[i] == null || options[i].isEmpty()) {
                radioButton.setVisibility(View.GONE);
            } else {
                QuestionUtils.setOptions(options[i], radioButton);
                radioButton.setChecked(String.valueOf(i + 1).equals(question.getUserResponse()));
            }
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < OPTION_IDS.length; i++) {
                    if (OPTION_IDS[i] == checkedId) {
                        Timber.d("onCheckedChanged: question %d, option %d", position, i + 1);
                        listener.onItemSelected(position, i + 1);
                    }
                }
            }
        });
        return rootView;
    }
}
