// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (not served by any registry here): short
// links are made locally and remembered (the app's SharedPreferences), and an incoming intent's link
// is read back: a short link gives its long link's deep link, a long link its "link" parameter, any
// other link is the deep link itself.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    private final FirebaseApp app;

    private FirebaseDynamicLinks(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseDynamicLinks(FirebaseApp.getInstance());
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            if (data == null) {
                return null;
            }
            String longLink = prefs().getString(data.toString(), null);
            Uri link = longLink != null ? Uri.parse(longLink) : data;
            String deepLink = link.isHierarchical() ? link.getQueryParameter("link") : null;
            return new PendingDynamicLinkData(deepLink != null ? Uri.parse(deepLink) : link);
        });
    }

    void remember(Uri shortLink, Uri longLink) {
        prefs().edit().putString(shortLink.toString(), longLink.toString()).apply();
    }

    private SharedPreferences prefs() {
        return app.getApplicationContext().getSharedPreferences("firebase_dynamic_links", 0);
    }
}
