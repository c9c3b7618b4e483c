/*
 * Builds the question palette shown in the test's drawer from its argument bundle: the questions,
 * test id, choice and layout param. onCreateView chooses a five-column grid of numbers when param
 * is "grid", and otherwise a one-column list of numbers followed by the plain question text. Each
 * cell's colours come from the question's user response. A tap reports the 0-based position to the
 * host through onQuestionPicked, then closes the drawer if setDrawer was called. The host activity
 * must implement OnFragmentInteractionListener, since onQuestionPicked casts it.
 */
package com.nortazo.flt;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.R;
import com.nortazo.classes.Utils;
import com.nortazo.model.Question;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The full-length test's navigation drawer: the question numbers as a list (with the question
 * text) or as a grid, coloured answered / seen / not seen; a tap goes to that question and closes
 * the drawer. The question picked last (choice) is shown in bold.
 */
public class NavigationFragment extends Fragment {

    /**
     * Held only in this field, not in the arguments. Any new instance must receive it through
     * setDrawer; while it is null, a tap still reports the question but leaves the drawer open.
     */
    private DrawerLayout drawer;

    /**
     * Receives the 0-based position, this fragment's tag, and the same position as a string to be
     * passed back later as choice.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int position, String tag, String choice);
    }

    /**
     * Creates the fragment with its state placed in the arguments bundle, which is where
     * onCreateView reads it from.
     */
    public static NavigationFragment newInstance(List<Question> questionList, String testId, String choice, String param) {
        NavigationFragment fragment = new NavigationFragment();
        fragment.setArguments(arguments(questionList, testId, choice, param));
        return fragment;
    }

    /**
     * Shared by newInstance; kept separate so other code can build the same bundle.
     */
    protected static Bundle arguments(List<Question> questionList, String testId, String choice, String param) {
        Bundle args = new Bundle();
        // putParcelableArrayList needs an ArrayList of Parcelables, so the list is copied into one
        // and each Question must be Parcelable.
        args.putParcelableArrayList("question_list", new ArrayList<>(questionList));
        args.putString("test_id", testId);
        args.putString("choice", choice);
        args.putString("param", param);
        return args;
    }

    public void setDrawer(DrawerLayout drawer) {
        this.drawer = drawer;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation, container, false);
        final List<Question> questionList = getArguments().getParcelableArrayList("question_list");
        final String choice = getArguments().getString("choice");
        // Any other param value, including null, gives the list layout.
        final boolean grid = "grid".equals(getArguments().getString("param"));
        Timber.d("onCreateView: %s, %d questions", getArguments().getString("test_id"), questionList.size());

        ((ImageView) rootView.findViewById(R.id.listTxtView)).setImageResource(grid ? R.drawable.ic_list_white : R.drawable.ic_list_blue);
        ((ImageView) rootView.findViewById(R.id.gridTxtView)).setImageResource(grid ? R.drawable.ic_grid_blue : R.drawable.ic_grid_white);
        RecyclerView recyclerView = rootView.findViewById(R.id.rvQuestionNavigation);
        // Five columns per row; for example, 23 questions fill four full rows plus a fifth row of
        // 3.
        recyclerView.setLayoutManager(grid ? new GridLayoutManager(getActivity(), 5) : new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. The
                // item layout's root must be a TextView, because onBindViewHolder casts itemView
                // to one.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_question, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                TextView textView = (TextView) holder.itemView;
                Question question = questionList.get(position);
                // Labels are 1-based. In the grid, position 6 shows "7"; in the list it shows "7.
                // " followed by the question text with HTML removed and trimmed.
                textView.setText(grid ? String.valueOf(position + 1) : (position + 1) + ". " + Utils.fromHtml(question.getQuesDescription()).toString().trim());
                textView.setGravity(grid ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
                String response = question.getUserResponse();
                // The three colours are chosen in this order: a null or empty response gives white
                // with black text, exactly "0" gives red with black text, and any other value
                // gives green with white text.
                if (response == null || response.isEmpty()) {
                    textView.setBackgroundResource(R.color.white_light_background);
                    textView.setTextColor(getResources().getColor(android.R.color.black));
                } else if (response.equals("0")) {
                    textView.setBackgroundResource(R.color.md_red_200);
                    textView.setTextColor(getResources().getColor(android.R.color.black));
                } else {
                    textView.setBackgroundResource(R.color.green);
                    textView.setTextColor(getResources().getColor(android.R.color.white));
                }
                // choice is compared with the 0-based position as a string; for example, choice
                // "4" makes the cell labelled 5 bold.
                textView.setTypeface(null, String.valueOf(position).equals(choice) ? Typeface.BOLD : Typeface.NORMAL);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the final bind-time value captured by the listener, and it
                        // is reported before the drawer closes.
                        onQuestionPicked(position);
                        if (drawer != null) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                // The count comes from the list read in onCreateView, so the palette changes only
                // when the fragment is built again with new arguments.
                return questionList.size();
            }
        });
        return rootView;
    }

    /**
     * Tells the host which question was tapped.
     */
    protected void onQuestionPicked(int position) {
        ((OnFragmentInteractionListener) getActivity()).onFragmentInteraction(position, getTag(), String.valueOf(position));
    }
}
