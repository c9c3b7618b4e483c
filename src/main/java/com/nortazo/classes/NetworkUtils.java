package com.nortazo.classes;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import timber.log.Timber;

public class NetworkUtils {

    /**
     * Retrofit for the given base url (one of constants.URL), reading and writing JSON with Gson.
     * Callbacks run on the main thread, as the screens that enqueue calls expect.
     */
    public static Retrofit initRetrofit(String baseUrl) {
        Timber.d("initRetrofit: %s", baseUrl);
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
