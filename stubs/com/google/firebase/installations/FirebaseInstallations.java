// Stand-in for Firebase Installations' FirebaseInstallations (not served by any registry here): the
// installation id is made and kept in the app's SharedPreferences; delete() drops it, so the next
// getId() makes a new one.
package com.google.firebase.installations;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;

    private final FirebaseApp app;

    private FirebaseInstallations(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseInstallations(FirebaseApp.getInstance());
        }
        return instance;
    }

    public Task<String> getId() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            SharedPreferences prefs = prefs();
            String id = prefs.getString("fid", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
                prefs.edit().putString("fid", id).apply();
            }
            return id;
        });
    }

    public Task<Void> delete() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            prefs().edit().remove("fid").apply();
            return null;
        });
    }

    private SharedPreferences prefs() {
        return app.getApplicationContext().getSharedPreferences("firebase_installations", 0);
    }
}
