package com.cat.mycards;

import android.app.Application;
import android.content.Context;

import app.account.CsvDataLoader;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

/**
 * The application: starts Firebase and Facebook, gives the app's context to the singletons, and
 * loads the country list at start.
 */
public class MainApplication extends Application {
    private static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The SDKs' own start-up providers are not merged into this manifest: start them here.
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
        CsvDataLoader.getInstance().load(this);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
