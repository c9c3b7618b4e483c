package com.nortazo.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import timber.log.Timber;

/**
 * Hands the app's analytics events, user id and user properties to Firebase Analytics.
 * The Application calls init(Context) once, so screens can log without passing a context.
 */
public class FirebaseTracker {

    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String name, Bundle params) {
        Timber.d("logEvent: %s", name);
        analytics.logEvent(name, params);
    }

    /**
     * Logs a sign-in attempt: how (source: "mob", "facebook", "google", ...), who, whether it
     * succeeded and the message shown for it.
     */
    public static void logLoginEvent(String source, String email, boolean success, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, source);
        bundle.putString("email", email);
        bundle.putLong(FirebaseAnalytics.Param.SUCCESS, success ? 1L : 0L);
        bundle.putString("message", message);
        logEvent("login_attempt", bundle);
    }

    public static void setUserId(String userId) {
        analytics.setUserId(userId);
    }

    /**
     * Sets the user id and keeps the user's name as the "user_name" user property.
     */
    public static void logUser(String userId, String userName) {
        analytics.setUserId(userId);
        analytics.setUserProperty("user_name", userName);
    }
}
