package com.nortazo.test;

import com.nortazo.model.Question;

import java.util.List;

/**
 * The mock test's navigation drawer: the full-length test's one, with the question picked last
 * (choice) as a number.
 */
public class NavigationFragment extends com.nortazo.flt.NavigationFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int position, String tag, int choice);
    }

    public static NavigationFragment newInstance(List<Question> questionList, String testHash, int choice, String param) {
        NavigationFragment fragment = new NavigationFragment();
        fragment.setArguments(arguments(questionList, testHash, String.valueOf(choice), param));
        return fragment;
    }

    @Override
    protected void onQuestionPicked(int position) {
        ((OnFragmentInteractionListener) getActivity()).onFragmentInteraction(position, getTag(), position);
    }
}
