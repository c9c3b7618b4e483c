package com.nortazo.classes;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import timber.log.Timber;

public class NetworkUtils {

    /**
     * Retrofit for the given base url (one of constants.URL), reading and writing JSON with Gson.
     * Lenient, so a plain string or a slightly malformed answer still reaches JsonObject callers.
     * Callbacks run on the main thread, as the screens that enqueue calls expect.
     */
    public static Retrofit initRetrofit(String baseUrl) {
        Timber.d("initRetrofit: %s", baseUrl);
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
