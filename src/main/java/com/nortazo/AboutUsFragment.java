/*
 * Fragment that shows an institute's descriptive text. onCreateView binds the views and calls
 * initData, which reads the stored credentials and the "inst_hash" argument and passes them to
 * getUniProfile. getUniProfile fetches the institute details in the background and renders its
 * tab1 text as HTML, using an image parser tied to the text view. The callbacks check getActivity
 * before showing toasts, because the response can arrive after the fragment has been detached.
 */
package com.nortazo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.URLImageParser;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.CareerInstitute;
import com.nortazo.model.RestApi;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class AboutUsFragment extends Fragment {

    public AVLoadingIndicatorView avi ;
    public CareerInstitute careerInstitute;
    public TextView tvAboutUs;
    /**
     * Holds the most recent details request; it is reassigned on every getUniProfile call.
     */
    public Call<CareerInstitute> call;
    /**
     * userId and userHash are filled by initData and must be set before getUniProfile builds the
     * request.
     */
    public String userId;
    public String userHash;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.university_about_text, container, false);
        tvAboutUs = view.findViewById(R.id.tvItem);
        avi = view.findViewById(com.nortazo.careermaker.R.id.avi);
        // The views are bound first because the request started here touches tvAboutUs and avi in
        // its callbacks.
        initData();
        return view;
    }

    /**
     * The hash parameter identifies the institute, while the authentication hash comes from the
     * userHash field.
     */
    private void getUniProfile(String hash){
        Timber.d("getUniProfile: %s", hash);
        avi.setVisibility(View.VISIBLE);
        avi.show();
        RestApi restApi = NetworkUtils.initRetrofit(URL.BASEURL_CAREER_QUERY.getUrl()).create(RestApi.class);
        Timber.d("getUniProfile:  data : %s, %s", userId,hash);
        // The arguments are the user id, the user hash, a fixed numeric value, and the institute
        // hash from the fragment arguments.
        call = restApi.getCareerInstituteDetails(userId,userHash,1115L,hash);
        call.enqueue(new Callback<CareerInstitute>() {
            @Override
            public void onResponse( Call<CareerInstitute> call,  Response<CareerInstitute> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()){
                    Timber.d("onResponse: successful");
                    if (response.body() != null){
                        careerInstitute = response.body();
                        // A body without an institute hash is treated the same as no institute and
                        // shows the "No institute available" toast.
                        if (careerInstitute != null && careerInstitute.getInstHash() != null)
                            tvAboutUs.setText(Utils.removeTrailingWhiteLines(Utils.fromHtml(careerInstitute.getTab1Text(),new URLImageParser(tvAboutUs, getActivity()),null)));
                        else if (getActivity() != null)
                            Toast.makeText(getActivity(), "No institute available", Toast.LENGTH_SHORT).show();
                    } else {
                        Timber.d("onResponse: No institutes available");
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "No institute available", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // An HTTP error is only logged, so the user sees an empty text view with no
                    // toast.
                    Timber.w("onResponse: unsuccessful "+response.code()+"  "+response.message() );
                }
                // Reached on every onResponse path, including the error branch, so the spinner
                // never stays visible after a reply.
                avi.hide();
            }


            @Override
            public void onFailure( Call<CareerInstitute> call,  Throwable t) {
                Timber.e("onFailure: %s", t.getMessage());
                t.printStackTrace();
                avi.hide();
            }

        });
    }

    private void initData(){

        // Requires an attached activity and arguments. If "inst_hash" is absent, Bundle.getString
        // returns null, and that null is sent as the institute hash.
        SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        userHash = preferences.getString("user_hash", "");

        getUniProfile(getArguments().getString("inst_hash"));
    }

}
