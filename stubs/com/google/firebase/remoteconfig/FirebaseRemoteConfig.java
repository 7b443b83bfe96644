// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served by any registry here):
// the active values are the in-app defaults; there is no server, so a fetch finds no new values and
// activate() has nothing new to make active.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance());
        }
        return instance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            defaults.clear();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return null;
        });
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // No server to ask: the fetch succeeds with no new values.
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> null);
    }

    public Task<Boolean> activate() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> false);
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getString(String key) {
        return value(key);
    }

    public boolean getBoolean(String key) {
        return value(key).trim().toLowerCase().matches("1|true|t|yes|y|on");
    }

    private String value(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }
}
