package com.nortazo;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.nortazo.db.DatabaseHelper;
import com.nortazo.db.DatabaseManager;
import com.nortazo.util.FirebaseTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import timber.log.Timber;

/**
 * Sets up what every screen relies on: logging, the local database, the image loader, the
 * Facebook SDK and analytics.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        DatabaseManager.initializeInstance(new DatabaseHelper(this));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FacebookSdk.sdkInitialize(this);
        FirebaseTracker.init(this);
    }
}
