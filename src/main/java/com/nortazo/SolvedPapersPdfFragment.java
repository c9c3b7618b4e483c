/*
 * Shows a list of solved-paper PDFs handed in through the fragment arguments and lets the user
 * open one in a web viewer or save it through the row's download control. newInstance packs the
 * list into the arguments; onCreateView reads it back and, when the network is reachable,
 * getPdfNew builds the adapter or shows a no-records message. The inner adapter keeps the full
 * list and the currently shown list, and its filter swaps the shown list. That filter is driven by
 * a search box that appears only for long lists. Opening a paper logs an analytics event, and
 * download taps are reported to the host activity, which must implement OnDownloadListener.
 */
package com.nortazo;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.StudyZoneData;
import com.nortazo.util.FirebaseTracker;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;

import timber.log.Timber;

public class SolvedPapersPdfFragment extends Fragment{
    public RecyclerView recyclerView;
    /**
     * Filled from the arguments in onCreateView; the adapter is built on this same list object.
     */
    public List<StudyZoneData> pdfList;
    public PdfRecyclerAdapter adapter;
    public AVLoadingIndicatorView avi;
    public TextView noRecord;
    public SearchView searchView;

    /**
     * Set in onAttach from the host context and called when a row's download control is tapped.
     */
    public OnDownloadListener downloadListener;

    public SolvedPapersPdfFragment() {
    }

    /**
     * The list goes into the arguments rather than a field, so it is restored when the system
     * recreates the fragment through the no-argument constructor; onCreateView reads it back under
     * the same "pdf_list" key.
     */
    public static SolvedPapersPdfFragment newInstance(ArrayList<StudyZoneData> pdfList){
        SolvedPapersPdfFragment fragment = new SolvedPapersPdfFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("pdf_list", pdfList);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Logs a view_solved_paper event tagged with the stored user id and the paper title. The id is
     * an empty string when none is saved. Called each time a row is opened.
     */
    private void setAnalytics(Context context,String title){
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Bundle bundle = new Bundle();
        bundle.putString("user_id",preferences.getString("user_id",""));
        bundle.putString("title",title);
        FirebaseTracker.logEvent("view_solved_paper",bundle);
    }

    @Override
    public void onAttach(Context context) {
        Timber.d("onAttach: ");
        // The host context must implement OnDownloadListener; otherwise attaching fails with a
        // ClassCastException that names the context.
        try {
            downloadListener = (OnDownloadListener)context;
            Timber.d("onAttach: listener initialized");
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnItemSelectedListener");
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.study_zone_recycler_list, container, false);
        RelativeLayout rlRecyclerViewTitle = rootView.findViewById(R.id.include1);
        rlRecyclerViewTitle.setVisibility(View.GONE);
        noRecord = rootView.findViewById(R.id.norecord);
        avi =  rootView.findViewById(com.nortazo.careermaker.R.id.avi);
        // Requires the fragment to have been created through newInstance so the arguments hold
        // this key.
        pdfList = getArguments().getParcelableArrayList("pdf_list");
        searchView = rootView.findViewById(R.id.search);



        recyclerView = rootView.findViewById(com.nortazo.careermaker.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        View rlBg = rootView.findViewById(R.id.rlRecyclerView);
        Utils.setBackgroundColor(getActivity(),rlBg,R.color.post_bg);

        // The list is shown only when the network is reachable; otherwise an alert appears and the
        // recycler gets no adapter.
        if(Utils.isNetworkAvailable(getActivity())){
            avi.setVisibility(View.VISIBLE);
            avi.show();
            getPdfNew();
        }
        else {
            Utils.showAlertDialog(getActivity(), getResources().getString(R.string.network), getResources().getString(R.string.no_network_Connection), false);
        }
        return rootView;
    }

    private void getPdfNew() {
        Timber.d("getPdfNew: ");
        // The indicator is hidden at once because nothing is fetched here; the list already came
        // from the arguments.
        avi.hide();

        // A non-empty list gets an adapter wrapped in the slide-in animation adapter. An empty one
        // shows the no-records text and hides the recycler.
        if(pdfList.size()>0){
            adapter = new PdfRecyclerAdapter(pdfList, getActivity());
            recyclerView.setItemAnimator(new SlideInRightAnimator());
            recyclerView.setAdapter(new SlideInRightAnimationAdapter(adapter));

            // The search box appears only above 15 items: 16 papers show it, 15 do not. It is
            // expanded as an action view, and clearFocus afterwards keeps the field from holding
            // focus when the screen opens.
            if (pdfList.size() > 15){
                searchView.setVisibility(View.VISIBLE);
                searchView.setActivated(true);
                searchView.setQueryHint("Type your keyword here");
                searchView.onActionViewExpanded();
                searchView.setIconified(false);
                searchView.setQueryRefinementEnabled(true);
                searchView.clearFocus();

                // Links the search box to the hosting activity's searchable configuration, if that
                // activity declares one.
                SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    // Filtering runs on every keystroke, not on submit. The filter works
                    // asynchronously and swaps the adapter's shown list when done. Returning false
                    // leaves the default handling in place.
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // filter your list from your input
                        adapter.getFilter().filter(newText);
                        Timber.d("onQueryTextChange: iiii");

                        return false;
                    }

                    // Submitting adds nothing, since the list is already filtered while typing.
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }
                });
            }

        }
        else {
            noRecord.setVisibility(View.VISIBLE);
            noRecord.setText(R.string.no_records_available);
            recyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Holds two references: allItems, the full list that the filter always searches, and
     * displayList, what is currently bound. Both start as the same list object. publishResults
     * reassigns only displayList, so allItems keeps every paper.
     */
    public class PdfRecyclerAdapter extends RecyclerView.Adapter<PdfRecyclerAdapter.ViewHolder> implements Filterable {

        public ValueFilter valueFilter;

        public List<StudyZoneData> allItems;

        public Context mContext;
        public List<StudyZoneData> displayList;

        public PdfRecyclerAdapter(List<StudyZoneData> displayList, Context context) {
            this.displayList = displayList;
            this.mContext = context;
            this.allItems = displayList;
        }


        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_sz, viewGroup, false);
            return new ViewHolder(view);
        }


        /**
         * Each bind rewrites every view, including setting an empty description, because recycled
         * holders keep text from earlier rows. The click handlers look up displayList.get(i) only
         * when tapped, so they read whichever list is current at that moment.
         */
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
            viewHolder.title.setText(displayList.get(i).getTitle());
            viewHolder.download.setVisibility(View.GONE);
            viewHolder.download.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_blue,0,0,0);
            if (displayList.get(i).getSubTitle() != null && !displayList.get(i).getSubTitle().isEmpty())
                viewHolder.description.setText(displayList.get(i).getSubTitle());
            else
                viewHolder.description.setText("");

            // Tapping the card logs analytics and opens WebArticle with the item's url appended to
            // the S3 base, e.g. a url "papers/a.pdf" becomes the base followed by "papers/a.pdf".
            viewHolder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("onClick: %s", displayList.get(i).getUrl());
                    setAnalytics(mContext,displayList.get(i).getTitle());
                    Intent intent = new Intent(getActivity(), WebArticle.class);
                    intent.putExtra("url",URL.S3_BASE_URL.getUrl()+ displayList.get(i).getUrl());
                    intent.putExtra("info_title", displayList.get(i).getTitle());
                    intent.putExtra("activity","PDFFragment");
                    startActivity(intent);
                }
            });


            // Tells the host first, using the title plus ".pdf" as the file name, then checks
            // write-storage permission. If it is denied and a rationale is due, a dialog explains
            // and asks again on OK. If it is denied with no rationale due, permission is requested
            // directly. If it is granted, the file downloads at once.
            viewHolder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadListener.onDownloadSelected(displayList.get(i).getUrl(),displayList.get(i)
                            .getTitle()+".pdf");
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            new MaterialDialog.Builder(mContext)
                                    .title("Permission")
                                    .content("Please grant permission to save files to your device")
                                    .positiveText(R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            ActivityCompat.requestPermissions((Activity) mContext,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                                        }
                                    })
                                    .negativeText(R.string.cancel)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                        }
                            else {
                                ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                            }
                        }
                    else {
                        Timber.d("download: Permission already granted");
                        // Spaces in the url become %20 before parsing, e.g. "Paper 1.pdf" becomes
                        // "Paper%201.pdf"; no other characters are encoded here.
                        Uri uri = Uri.parse(displayList.get(i).getUrl().replace(" ", "%20"));
                        Utils.downloadFile(mContext, uri, displayList.get(i).getTitle() + ".pdf");
                    }
                }

            });

        }

        @Override
        public int getItemCount() {
            return displayList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView cv;
            public TextView title, description, download;

            public ViewHolder(View view) {
                super(view);
                cv = view.findViewById(R.id.cv_pdf);
                title = view.findViewById(R.id.tvTitle);
                description = view.findViewById(R.id.tvDescription);
                download = view.findViewById(R.id.tvDownload);
            }
        }


        /**
         * Android's Filter runs performFiltering on a worker thread and publishResults on the main
         * thread, so only publishResults touches the adapter.
         */
        public class ValueFilter extends Filter {
            private ValueFilter() {
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // Matching is a case-insensitive substring test on the trimmed title and trimmed
                // query: " Alg " matches "Linear Algebra". A null or empty query returns allItems
                // and restores the full list. A query of only spaces passes this check, trims to
                // empty and matches every title.
                if (constraint != null && constraint.length() > 0) {
                    List<StudyZoneData> filterList = new ArrayList<>();
                    for (int i = 0; i < allItems.size(); i++) {
                        if ((allItems.get(i).getTitle().toLowerCase().trim())
                                .contains(constraint.toString().toLowerCase().trim())) {

                            filterList.add(allItems.get(i));
                        }
                    }

                    result.count = filterList.size();
                    result.values = filterList;
                } else {

                    result.count = allItems.size();
                    result.values = allItems;
                }
                return result;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {


                // An empty result still replaces the list and refreshes it, so the recycler
                // empties and a toast reports that nothing matched.
                displayList = (List<StudyZoneData>) results.values;
                if (displayList.size() == 0) {
                    Toast.makeText(mContext, "No Match Found", Toast.LENGTH_SHORT).show();
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public Filter getFilter() {
            // Created once and reused, so successive keystrokes go through the same filter
            // instance.
            if (valueFilter == null) {

                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

    }

    /**
     * Implemented by the host activity; it receives the item's raw url and a file name built from
     * the title plus ".pdf".
     */
    public interface OnDownloadListener{
        void onDownloadSelected(String url, String pdfName);
    }
}
