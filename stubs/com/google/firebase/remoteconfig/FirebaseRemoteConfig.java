// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served by any registry here): the
// in-app defaults, and a server side kept where a run can set values, as the service's console would:
// the SharedPreferences file "firebase_remote_config_server" (key -> value as a string; empty by
// default). A fetch reads that file, activate() makes what was fetched active at once, and the
// active values stand over the in-app defaults.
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
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;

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
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, ?> entry : app.getApplicationContext()
                    .getSharedPreferences("firebase_remote_config_server", 0).getAll().entrySet()) {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            fetched = values;
            return null;
        });
    }

    public Task<Boolean> activate() {
        boolean changed = fetched != null && !fetched.equals(active);
        if (fetched != null) {
            active = fetched;
            fetched = null;
        }
        return Tasks.forResult(changed);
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
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value != null ? value : "";
    }
}
