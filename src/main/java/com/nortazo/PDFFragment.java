/*
 * Shows the study-zone PDF list already held in SharedData as a scrolling list of cards. Each card
 * opens its file in the in-app web article screen, and its download button starts a download, with
 * the list filtered by title once it is long. onCreateView inflates the views and, when the
 * network is available, calls getPdfNew, which builds PdfRecyclerAdapter from the shared list or
 * shows the empty message. The host activity must implement OnDownloadListener, because onAttach
 * casts the context to it. onDetach clears the shared PDF data, so SharedData has to be filled
 * again before a new instance can show anything.
 */
package com.nortazo;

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
import com.nortazo.classes.SharedData;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.StudyZoneData;
import com.nortazo.util.FirebaseTracker;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.

 * Use the {@link PDFFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PDFFragment extends Fragment {
    /**
     * Set in onAttach from the host context. Every row's download button calls it before any
     * storage permission check.
     */
    private OnDownloadListener downloadListener;
    /**
     * Hidden by the layout until getPdfNew finds the shared list empty; the recycler view is then
     * hidden in its place.
     */
    private TextView noRecord;
    private AVLoadingIndicatorView avi;
    private RecyclerView recyclerView;
    private SearchView searchView;
    /**
     * Kept in a field because the search listener filters through it, while the RecyclerView holds
     * it wrapped in SlideInRightAnimationAdapter.
     */
    private PdfRecyclerAdapter adapter;

    /**
     * Implemented by the host activity. It receives the full file URL, which is the S3 base URL
     * plus the item path, and a file name made of the item title plus ".pdf".
     */
    public interface OnDownloadListener {
        void onDownloadSelected(String url, String fileName);
    }

    public PDFFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.

     * @return A new instance of fragment PDFFragment.
     */
    public static PDFFragment newInstance() {
        Timber.d("newInstance: ");
        return new PDFFragment();
    }

    @Override
    public void onAttach(final Context context) {
        Timber.d("onAttach: ");
        // The cast runs before super.onAttach, so a host that does not implement
        // OnDownloadListener fails here with a ClassCastException rather than at the first
        // download tap.
        try {
            downloadListener = (OnDownloadListener) context;
            Timber.d("onAttach: listener initialized");
        }
        catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnItemSelectedListener");
        }

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Timber.d("onCreateView: ");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.study_zone_recycler_list, container, false);
        // The search bar included from the shared layout is hidden; this screen uses its own
        // SearchView, and only for long lists.
        final RelativeLayout rlSearch = rootView.findViewById(R.id.include1);
        rlSearch.setVisibility(View.GONE);
        noRecord = rootView.findViewById(R.id.norecord);
        // The spinner and recycler view ids are taken from the com.nortazo.careermaker R class,
        // while the other ids come from this package's R.
        avi = rootView.findViewById(com.nortazo.careermaker.R.id.avi);
        searchView = rootView.findViewById(R.id.search);
        recyclerView = rootView.findViewById(com.nortazo.careermaker.R.id.recycler_view);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        final View layout = rootView.findViewById(R.id.rlRecyclerView);
        Utils.setBackgroundColor(getActivity(), layout, R.color.post_bg);
        // Without a network the list is never built and only an alert is shown. With a network the
        // spinner is shown, and getPdfNew hides it again at once, since it works synchronously on
        // data already in SharedData.
        if (Utils.isNetworkAvailable(getActivity())) {
            avi.setVisibility(View.VISIBLE);
            avi.show();
            getPdfNew();
        }else
            Utils.showAlertDialog(getActivity(), getResources().getString(R.string.network), getResources().getString(R.string.no_network_Connection), false);
        return rootView;
    }

    /**
     * Builds the list from SharedData.getPdfStudyZoneData(), reading it once per check. It is
     * called from onCreateView only, after the views it touches have been looked up.
     */
    private void getPdfNew(){
        Timber.d("getPdfNew: ");
        avi.hide();

        // An empty shared list skips the adapter entirely and shows the "No magazine available"
        // message instead of the recycler view.
        if (SharedData.getPdfStudyZoneData().size() > 0) {
            adapter = new PdfRecyclerAdapter(SharedData.getPdfStudyZoneData(), getActivity());
            recyclerView.setItemAnimator(new SlideInRightAnimator());
            recyclerView.setAdapter(new SlideInRightAnimationAdapter(adapter));
            // The search box is shown only above 15 items. With 16 items it appears; with 15 or
            // fewer its visibility is left as the layout sets it.
            if(SharedData.getPdfStudyZoneData().size() > 15) {
                final SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
                searchView.setVisibility(View.VISIBLE);
                searchView.setActivated(true);
                searchView.setQueryHint("Type your keyword here");
                // The view is expanded and de-iconified so the text field is open at once, and
                // clearFocus comes after so the open field does not keep input focus.
                searchView.onActionViewExpanded();
                searchView.setIconified(false);
                searchView.setQueryRefinementEnabled(true);
                searchView.clearFocus();
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit to the SearchView's default handling;
                        // filtering already happens on every keystroke.
                        return false;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each change reruns the title filter against the full original list, so
                        // deleting characters widens the results again and an empty query restores
                        // every item.
                        adapter.getFilter().filter(newText);
                        Timber.d("onQueryTextChange: %s ", newText);
                        return false;
                    }
                });
            }
        } else {
            noRecord.setVisibility(View.VISIBLE);
            noRecord.setText("No magazine available");
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Timber.d("onDetach: ");
        // After this, the shared list is emptied, so a later instance takes the "No magazine
        // available" branch unless the data is loaded into SharedData again.
        SharedData.clearPdfData();
    }


    /**
     * Logs the "sz_magazine" event for a card tap. The event carries the stored user id, which is
     * an empty string if "user_id" was never saved in the "user" preferences, and the tapped
     * item's title.
     */
    private void setAnalytics(Context context, String title) {
        SharedPreferences sharedPref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = sharedPref.getString("user_id", "");
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("title", title);
        FirebaseTracker.logEvent("sz_magazine", bundle);
    }

    /**
     * Shows items, while originalItems always holds the full list used as the filter source. Both
     * start as the same list object passed in, and ValueFilter swaps items for a new matching
     * sublist or back to originalItems.
     */
    protected class PdfRecyclerAdapter extends RecyclerView.Adapter<PdfRecyclerAdapter.ViewHolder> implements Filterable {
        private List<StudyZoneData> items;
        private List<StudyZoneData> originalItems;
        private Context mContext;
        private ValueFilter valueFilter;

        public PdfRecyclerAdapter(List<StudyZoneData> items, Context context) {
            Timber.d("PdfRecyclerAdapter: ");
            // No copy is made; the adapter works directly on the list object it is given, which
            // here is the one returned by SharedData.
            this.items = items;
            this.mContext = context;
            this.originalItems = items;
        }

        @Override
        @NotNull
        public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent,
                                             int viewType) {
            Timber.d("onCreateViewHolder: ");
            // Each row is inflated from list_item_sz without attaching it, because RecyclerView
            // adds the row view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sz, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Caches the card and its three text views, so binding a recycled row does not look them
         * up again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cv;
            private TextView title, description, download;

            public ViewHolder(View itemView) {
                super(itemView);
                cv = itemView.findViewById(R.id.cv_pdf);
                title = itemView.findViewById(R.id.tvTitle);
                description = itemView.findViewById(R.id.tvDescription);
                download =  itemView.findViewById(R.id.tvDownload);
            }
        }

        @Override
        public void onBindViewHolder(@NotNull final ViewHolder holder, final int position) {
            // position indexes items, the currently filtered list, so after a search the same
            // position can point to a different entry than in the full list.
            holder.title.setText(items.get(position).getTitle());
            holder.download.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_blue, 0, 0, 0);
            // A null or empty subtitle is bound as "", which clears text left over from the row
            // this view last showed when it is recycled.
            if(items.get(position).getSubTitle() != null && !items.get(position).getSubTitle().isEmpty())
                holder.description.setText(items.get(position).getSubTitle());
            else
                holder.description.setText("");

            // Tapping the card logs analytics and opens WebArticle. The URL is the S3 base URL
            // plus the item path, and "activity" names this fragment as the caller.
            holder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("onClick: %s", items.get(position).getUrl());
                    setAnalytics(mContext, items.get(position).getTitle());
                    Intent articleIntent = new Intent(getActivity(), WebArticle.class);
                    articleIntent.putExtra("url", URL.S3_BASE_URL.getUrl() + items.get(position).getUrl());
                    articleIntent.putExtra("info_title", items.get(position).getTitle());
                    articleIntent.putExtra("activity", "PDFFragment");
                    startActivity(articleIntent);
                }
            });

            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told about the download on every tap, before and regardless
                    // of the permission outcome below.
                    downloadListener.onDownloadSelected(URL.S3_BASE_URL.getUrl() + items.get(position).getUrl(), items.get(position).getTitle() + ".pdf");

                    // When write permission is missing, the request is made and nothing is
                    // downloaded on this tap. Only an already granted permission leads to
                    // Utils.downloadFile in the else branch.
                    if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // If Android says a rationale should be shown, a dialog explains the
                        // request first, and only its positive button asks for the permission.
                        // Otherwise the permission is requested directly.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            new MaterialDialog.Builder(mContext)
                                    .title("Permission")
                                    .content("Please grant permission to save files to your device")
                                    .positiveText(R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // mContext is the activity passed in by getPdfNew, so the cast
                                    // yields the hosting activity, which receives the permission
                                    // result.
                                    ActivityCompat.requestPermissions((Activity) mContext,
                                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            111);
                                }
                            }).negativeText(R.string.cancel)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    111);
                        }
                    } else {
                        Timber.d("download: Permission already granted");
                        // Spaces in the item path become %20, so "notes/Unit 1.pdf" becomes
                        // "notes/Unit%201.pdf". replace applies only to getUrl()'s result, not to
                        // the base URL.
                        String url =  URL.S3_BASE_URL.getUrl() + items.get(position).getUrl().replace(" ", "%20");
                        Uri downloadLink = Uri.parse(url);
                        // The saved file is named from the title plus ".pdf", so a title "Weekly
                        // Digest" gives "Weekly Digest.pdf".
                        Utils.downloadFile(mContext, downloadLink, items.get(position).getTitle() + ".pdf");
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts items, not originalItems, so after filtering it returns the number of
            // matches.
            return items.size();

        }

        @Override
        public Filter getFilter() {
            // The filter is created on first use and reused, so every search goes through one
            // ValueFilter instance.
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }

            return valueFilter;
        }

        private class ValueFilter extends Filter {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is case-insensitive and ignores surrounding spaces on both sides: the
                // query "  Math " becomes "math" and keeps a title "Applied Mathematics". Every
                // title must be non-null, because it is lowercased without a check.
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    List<StudyZoneData> filterList = new ArrayList<>();
                    for (int i = 0; i < originalItems.size(); i++) {
                        if ( (originalItems.get(i).getTitle().toLowerCase().trim())
                                .contains(constraint.toString().toLowerCase().trim())) {
                            filterList.add(originalItems.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = originalItems.size();
                    results.values = originalItems;
                }
                return results;
            }
            //Invoked in the UI thread to publish the filtering results in the user interface.
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // items is replaced with the filter result, and an empty result also shows a "No
                // Match Found" toast while the list is left empty.
                items = (List<StudyZoneData>) results.values;
                if(items.size() == 0)
                    Toast.makeText(mContext, "No Match Found", Toast.LENGTH_SHORT).show();
                // The whole list may have changed, so every row is rebound rather than updated
                // item by item.
                notifyDataSetChanged();
            }
        }
    }
}
