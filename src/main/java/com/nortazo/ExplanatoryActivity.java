/*
 * Fetches a list of explanatory documents from a remote API and shows them as a vertical list;
 * tapping one opens its PDF address in an in-app web screen. onCreate binds the views and, only
 * when a network is available, calls getPdf. getPdf reads user_id and user_hash from the "user"
 * preferences and enqueues a Retrofit call. The callback either fills the list through
 * PdfRecyclerAdapter, shows a no-record message for an empty list, or shows an error toast, and it
 * hides the loading indicator on each outcome. The url and title fields are rewritten by every row
 * bind and read by onRequestPermissionsResult to start a download.
 */
package com.nortazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.Explanatory;
import com.nortazo.model.RestApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class ExplanatoryActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public TextView centreTxt, noRecord;
    /**
     * Overwritten in onBindViewHolder for each bound row, so they hold the PDF path and title of
     * whichever row was bound last.
     */
    public String url = "", title = "";
    public AVLoadingIndicatorView avi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explanatory);

        noRecord = (TextView) findViewById(R.id.norecord);
        avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);
        centreTxt = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);
        // The header text comes from the "title" extra supplied by the caller.
        centreTxt.setText(getIntent().getStringExtra("title"));
        recyclerView = (RecyclerView) findViewById(com.nortazo.careermaker.R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        Utils.setBackgroundColor(this, findViewById(R.id.rlRecyclerView), R.color.post_bg);
        // Without a network, getPdf never runs and the list stays empty behind the alert.
        if (Utils.isNetworkAvailable(this)) {
            getPdf();
        } else
            Utils.showAlertDialog(this, getResources().getString(R.string.network), getResources().getString(R.string.no_network_Connection), false);

    }

    private void getPdf() {
        Timber.d("getPdf: ");

        avi.setVisibility(View.VISIBLE);
        avi.show();
        // Missing preference entries fall back to empty strings, which are then sent to the API as
        // they are.
        SharedPreferences sharedPref = getSharedPreferences("user", MODE_PRIVATE);
        String userId = sharedPref.getString("user_id", "");
        String userHash = sharedPref.getString("user_hash", "");
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_HOME.getUrl());
        Call<List<Explanatory>> call = retrofit.create(RestApi.class).getExplanatoryData(userId, userHash, "API_KEY_PLACEHOLDER");
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so views are updated directly here.
        call.enqueue(new Callback<List<Explanatory>>() {
            @Override
            public void onResponse(Call<List<Explanatory>> call, Response<List<Explanatory>> response) {
                if (response.isSuccessful()) {
                    Timber.d("onResponse: success");
                    // A non-empty list builds the adapter; an empty list hides the RecyclerView
                    // and shows the no-record text instead.
                    if (response.body().size() > 0) {

                            PdfRecyclerAdapter mAdapter = new PdfRecyclerAdapter(response.body(), ExplanatoryActivity.this);
                            recyclerView.setItemAnimator(new SlideInRightAnimator());
                            SlideInRightAnimationAdapter animationAdapter = new SlideInRightAnimationAdapter(mAdapter);
                            recyclerView.setAdapter(animationAdapter);

                    } else {
                        noRecord.setVisibility(View.VISIBLE);
                        noRecord.setText("No Data available");
                        recyclerView.setVisibility(View.GONE);
                    }
                    // The indicator is hidden after either branch, so it stops whether or not data
                    // arrived.
                    avi.hide();
                } else {
                    // A non-2xx response is logged with its code and message, and a generic error
                    // toast is shown.
                    Timber.w("onResponse: unsuccessful %d, %s", response.code(), response.message());
                    avi.hide();
                    Toast.makeText(ExplanatoryActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Explanatory>> call, Throwable t) {
                // Retrofit calls onFailure for network errors or for exceptions while building the
                // request or handling the response, and the user gets the same toast.
                Timber.e("onFailure: %s", t.getMessage());
                avi.hide();
                Toast.makeText(ExplanatoryActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    public class PdfRecyclerAdapter extends RecyclerView.Adapter<PdfRecyclerAdapter.ViewHolder> {
        /**
         * The list is kept as the reference passed in, with no copy made here.
         */
        public List<Explanatory> items;
        public Context mContext;

        public PdfRecyclerAdapter(List<Explanatory> items, Context context) {
            this.items = items;
            this.mContext = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_sz, viewGroup, false);

            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

            // Html.fromHtml renders any markup in the title instead of showing the raw tags.
            viewHolder.getTitle().setText(Html.fromHtml(items.get(position).getTitle()));
            // Adds 10 pixels of padding at the top and bottom, and none at the sides.
            viewHolder.getCard().setContentPadding(0, 10, 0, 10);
            // The download label is always hidden, so rows only open the PDF through the web
            // screen.
            viewHolder.getDownload().setVisibility(View.GONE);
            // The description is hidden when the detail is empty and shown again otherwise, since
            // a recycled holder may have hidden it for an earlier item.
            if (items.get(position).getDetail() != null && !items.get(position).getDetail().isEmpty()) {
                viewHolder.getDescription().setVisibility(View.VISIBLE);
                viewHolder.getDescription().setText(Html.fromHtml(items.get(position).getDetail()));
            } else {
                viewHolder.getDescription().setText("");
                viewHolder.getDescription().setVisibility(View.GONE);
            }
            // Writing these activity fields on each bind is what onRequestPermissionsResult later
            // reads for the download.
            title = items.get(position).getTitle();
            url = items.get(position).getPdf();

            viewHolder.getCard().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("onClick: %s", items.get(position).getPdf());

                    Intent i = new Intent(ExplanatoryActivity.this, WebArticle.class);
                    // The S3 base and the item's PDF path are joined with no separator added, so
                    // any needed slash must already be in one of them.
                    i.putExtra("url", URL.S3_BASE_URL.getUrl() + items.get(position).getPdf());
                    i.putExtra("info_title", items.get(position).getTitle());
                    // Tells WebArticle that the request came from the PDF list.
                    i.putExtra("activity", "PDFFragment");
                    startActivity(i);

                }
            });

        }

        /**
         * Looks up the row views once; the getters return these same fields.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView cv;
            public TextView title, description, download;

            public ViewHolder(View itemView) {
                super(itemView);
                cv = (CardView) itemView.findViewById(R.id.cv_pdf);
                title = (TextView) itemView.findViewById(R.id.tvTitle);
                description = (TextView) itemView.findViewById(R.id.tvDescription);
                download = (TextView) itemView.findViewById(R.id.tvDownload);
            }

            public TextView getTitle() {
                return title;
            }

            public CardView getCard() {
                return cv;
            }

            public TextView getDownload() {
                return download;
            }

            public TextView getDescription() {
                return description;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the back-slide animation in place of the default exit transition.
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only when the first result is granted; an empty result array, as from a cancelled
        // request, does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Rechecks the first requested permission; the warning below is logged only when the
            // result said granted but this check says otherwise.
            if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 111) {
                    // Spaces in the stored url become %20, so "a b.pdf" turns into "a%20b.pdf",
                    // and the file is named after the stored title plus ".pdf".
                    Utils.downloadFile(ExplanatoryActivity.this, Uri.parse(url.replace(" ", "%20")), title + ".pdf");
                }
            } else {
                Timber.w("onRequestPermissionsResult: storage permission denied by user");
            }
        }

    }

}
