/*
 * Shows an alphabet-indexed list of readings fetched from a REST endpoint. newInstance packs
 * category, subcategory, title and src into the arguments; onCreateView inflates the layout, binds
 * the views and then reads those arguments and starts the request when a network is available. The
 * response is sorted by title and, for the VOCAB category, stored in SharedData, with its distinct
 * first letters shown in a horizontal strip (WordRecyclerView) and the matching entries in a
 * vertical list (ContentRecyclerAdapter). Tapping a letter refilters from SharedData; tapping an
 * entry opens a web or content screen. The selectedPosition field is shared between the strip
 * adapter and the fragment.
 */
package com.nortazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.SharedData;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.AppReading;
import com.nortazo.model.ContentDataRepo;
import com.nortazo.model.RestApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class WordFragment extends Fragment {

    public View rootView;
    public TextView noRecord;
    public RecyclerView wordAlphaRecycler;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ContentDataRepo contentDataRepo;
    public Call<ContentDataRepo> call;
    public ContentRecyclerAdapter adapter;
    public List<AppReading> appReadingList;
    public List<String> vocabWordList;

    public String category = "", subcategory = "", src = "";
    /**
     * Only read by a debug log in getVocabContent.
     */
    public int limit = 0;
    public AVLoadingIndicatorView avi;
    public boolean state = false;
    public String title;
    /**
     * Index of the highlighted letter in the strip; it starts at 0 to match the first letter that
     * onResponse shows before any tap.
     */
    public int selectedPosition = 0;


    public WordFragment() {
        // Required empty public constructor
    }

    /**
     * All four keys are always put, even when a value is null, so the containsKey checks in
     * initData are true for fragments made here.
     */
    public static WordFragment newInstance(String category, String subcategory, String title, String src) {
        WordFragment fragment = new WordFragment();
        Timber.d("newInstance: category :%s, %s, %s, %s", category, subcategory, title, src);
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putString("subcategory", subcategory);
        args.putString("title", title);
        args.putString("src", src);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_word, container, false);
        // initView must run first, because initData and getVocabContent use recyclerView,
        // wordAlphaRecycler and avi.
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        Timber.d("initData: ");
        recyclerView = rootView.findViewById(com.nortazo.careermaker.R.id.recycler_view);
        noRecord = rootView.findViewById(R.id.norecordVocab);
        wordAlphaRecycler = rootView.findViewById(R.id.wordRecyclerAlpha);
        avi=rootView.findViewById(com.nortazo.careermaker.R.id.avi);
    }

    private void initData() {
        Timber.d("initData: ");
        appReadingList = new ArrayList<>();
        vocabWordList = new ArrayList<>();
        // The letter strip scrolls horizontally, while the entry list below uses a default
        // vertical manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        wordAlphaRecycler.setLayoutManager(linearLayoutManager);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        category = getArguments().getString("category");
        subcategory = getArguments().getString("subcategory");
        // Falls back to the category only when the key is absent; a null title passed to
        // newInstance stays null.
        if (getArguments().containsKey("title")) {
            title = getArguments().getString("title");
        } else {
            title = category;
        }
        if (getArguments().containsKey("src")) {
            src = getArguments().getString("src");
        } else {
            src = "";
        }

        Timber.d("initData: " + category + "  " + title + "   " + src);
        // Without a network only a dialog is shown, so both lists stay empty and the loading
        // indicator is never made visible.
        if (Utils.isNetworkAvailable(getActivity())) {
            getVocabContent();
        } else {
            Utils.showAlertDialog(getActivity(), "Network", "No Network available", false);
        }
    }

    private void getVocabContent() {
        Timber.d("getVocabContent:  ");
        avi.setVisibility(View.VISIBLE);
        avi.show();
        // Credentials come from the private "user" preferences, and an empty string is sent when
        // either is missing.
        SharedPreferences pref = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        String userid = pref.getString("user_id", "");
        String userhash = pref.getString("user_hash", "");
        // A new Retrofit client is built for each request, against the base URL from the URL
        // constants.
        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL.getUrl()).create(RestApi.class);
        Timber.d("getContent: " + category + "  " + limit);
        String type = "article";
        // The type is fixed to "article", the same value later passed to Content on an entry
        // click.
        call = restApi.getAllListData(userid, userhash, category, subcategory, type);
        call.enqueue(new Callback<ContentDataRepo>() {
            @Override
            public void onResponse(Call<ContentDataRepo> call, Response<ContentDataRepo> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    Timber.d("onResponse: success list data loading");
                    contentDataRepo = response.body();
                    // Entries are added only when the flag is "1"; any other flag leaves the lists
                    // untouched, and the indicator is still hidden below.
                    if (contentDataRepo.getFlag().equals("1")) {
                        // addAll appends to the list that initData created, so a fresh view starts
                        // from empty.
                        appReadingList.addAll(contentDataRepo.getAppReadingList());
                        Timber.d("onResponse: %d", appReadingList.size());
                        // Titles are ordered ignoring case, so "Banana", "apple", "Avocado"
                        // becomes "apple", "Avocado", "Banana".
                        Collections.sort(appReadingList, new Comparator<AppReading>() {
                            @Override
                            public int compare(AppReading reading, AppReading reading1) {
                                return reading.getTitle().compareToIgnoreCase(reading1.getTitle());
                            }
                        });
                        // For any other category the sorted list is kept in memory, but no adapter
                        // is attached to either list.
                        if (category.equalsIgnoreCase("VOCAB")) {
                            // Kept in SharedData because the letter strip's click handler reloads
                            // the list from there to refilter.
                            SharedData.setAppReadingList(appReadingList);
                            // Collect the distinct first letters and show the entries of the first letter
                            for (AppReading appReading : appReadingList) {
                                // Letters are compared as exact strings in sorted order, so the
                                // example above yields the tabs "a", "A", "B". Every title must be
                                // non-empty for charAt(0).
                                if (!vocabWordList.contains(String.valueOf(appReading.getTitle().charAt(0)))) {
                                    vocabWordList.add(String.valueOf(appReading.getTitle().charAt(0)));
                                }
                                if (vocabWordList.size() > 0) {
                                    wordAlphaRecycler.setVisibility(View.VISIBLE);
                                    wordAlphaRecycler.setAdapter(new WordRecyclerView(vocabWordList));
                                    // The list first shows the first letter's entries, matching
                                    // the initial selectedPosition of 0.
                                    String letter = vocabWordList.get(0);
                                    List<AppReading> filterList = new ArrayList<>();
                                    for (AppReading reading : appReadingList) {
                                        // The match is case-sensitive, so under tab "a" only
                                        // "apple" appears and "Avocado" goes under "A".
                                        if (reading.getTitle().startsWith(letter, 0)) {
                                            filterList.add(reading);
                                        }
                                    }
                                    adapter = new ContentRecyclerAdapter(filterList);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    wordAlphaRecycler.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            Timber.d("onResponse: object null vocab else block");
                        }

                    }
                    avi.hide();
                } else {
                    Timber.w("onResponse: list data loading failed : %d, %s",
                            response.code(),
                            response.message());
                    // When the fragment is no longer attached, the indicator and toast are
                    // skipped.
                    if (getActivity() != null) {
                        avi.hide();
                        Toast.makeText(getActivity(), "Something went wrong, Please try again",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ContentDataRepo> call, Throwable t) {
                // Network errors and conversion failures land here instead of in onResponse.
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                if (getActivity() != null) {
                    avi.hide();
                    Toast.makeText(getActivity(), "Something went wrong, Please try again",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Binds each reading's title and add date into a card and routes card clicks to one of two
     * screens.
     */
    public class ContentRecyclerAdapter extends RecyclerView.Adapter<ContentRecyclerAdapter.ViewHolder> {


        public List<AppReading> items;

        public ContentRecyclerAdapter(List<AppReading> items) {
            this.items = items;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView titleText, dateText;
            public CardView cardView;

            public ViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.item_title);
                dateText = itemView.findViewById(R.id.item_date);
                cardView = itemView.findViewById(R.id.cv_list_item);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.titleText.setText(items.get(position).getTitle());
            holder.dateText.setText(items.get(position).getAddDate());
            // The listener captures the bound position, and each click rereads the item from items
            // at that index.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // A URL counts as usable only when it is non-null, non-empty and not the
                        // literal text "null"; such entries open in WebArticle.
                        if (items.get(position).getUrl() != null && !items.get(position).getUrl().isEmpty() && !items.get(position).getUrl().equals("null")) {
                            Intent intent = new Intent(getActivity(), WebArticle.class);
                            intent.putExtra("url", items.get(position).getUrl());
                            intent.putExtra("info_title", title);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        } else {
                            // Entries without a usable URL open in Content by hash, carrying the
                            // category context and the marker "WordFragment" as src.
                            Intent intent = new Intent(getActivity(), Content.class);
                            intent.putExtra("id", items.get(position).getHash());
                            intent.putExtra("info_title", title);
                            intent.putExtra("position", position);
                            intent.putExtra("category", category);
                            intent.putExtra("subcategory", subcategory);
                            intent.putExtra("type", "article");
                            intent.putExtra("src", "WordFragment");
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        }
                    } else {
                        Utils.showAlertDialog(getActivity(), "Network", "No Network available", false);
                    }
                }
            });

        }


    }


    /**
     * Adapter for the letter strip; its highlight depends on the fragment's selectedPosition
     * rather than on state of its own.
     */
    public class WordRecyclerView extends RecyclerView.Adapter<WordRecyclerView.ViewHolder> {

        public List<String> letters;

        public WordRecyclerView(List<String> strings) {
            letters = strings;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView alphaText;
            public CardView cardView;

            public ViewHolder(View v) {
                super(v);
                alphaText = v.findViewById(R.id.alphaText);
                cardView = v.findViewById(R.id.card_view_word);
            }
        }

        @Override
        public int getItemCount() {
            return letters.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public WordRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alpha_word, parent, false);
            return new WordRecyclerView.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(WordRecyclerView.ViewHolder holder, final int position) {
            holder.alphaText.setText(letters.get(position));

            // Only the cell at selectedPosition gets the selection colour, and all other cells are
            // reset to white because holders are recycled.
            if (selectedPosition == position) {
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.card_selection));
            } else {
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rereads the full list stored by onResponse, since filtering replaces the
                    // list adapter rather than the list itself.
                    appReadingList = SharedData.getAppReadingList();
                    selectedPosition = position;
                    // Rebinds every letter cell so the highlight moves from the old position to
                    // the tapped one.
                    notifyDataSetChanged();
                    // Same prefix filter as the initial load, so tapping tab "A" lists only titles
                    // that begin with uppercase "A".
                    String letter = letters.get(position);
                    List<AppReading> filterList = new ArrayList<>();
                    for (AppReading reading : appReadingList) {
                        if (reading.getTitle().startsWith(letter, 0)) {
                            filterList.add(reading);
                        }
                    }
                    adapter = new ContentRecyclerAdapter(filterList);
                    // The fade-in animator handles item changes, and the
                    // SlideInLeftAnimationAdapter wrapper slides rows in as they are first bound.
                    recyclerView.setItemAnimator(new FadeInLeftAnimator());
                    recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));
                }
            });
        }

        /**
         * Uses the position as the item id, so ids follow the letters' order in the list.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

    }

}
