package com.nortazo.test;

import com.nortazo.model.Question;

/**
 * One page of a mock test: the full-length test's page, whose options stand for their numbers
 * (1 to 5); picking one tells the host through OnItemSelectedListener. No time is kept.
 */
public class QuestionFragment extends com.nortazo.flt.QuestionFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, int value);
    }

    /**
     * @param choice the question last picked in the navigation drawer (not used by the page)
     */
    public static QuestionFragment newInstance(Question question, int choice, int position) {
        QuestionFragment fragment = new QuestionFragment();
        fragment.setArguments(arguments(question, position));
        return fragment;
    }

    @Override
    protected String[] answers(Question question) {
        return new String[]{"1", "2", "3", "4", "5"};
    }

    @Override
    protected void onAnswer(int position, String answer) {
        ((OnItemSelectedListener) getActivity()).onItemSelected(position, Integer.parseInt(answer));
    }

    @Override
    protected void onPaused(int position, long timeSpent) {
    }
}
