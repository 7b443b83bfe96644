// Stand-in for Firebase App Indexing's FirebaseUserActions (not served by any registry here):
// records which actions are going on, locally (log tag "FirebaseUserActions").
package com.google.firebase.appindexing;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {
    private static FirebaseUserActions instance;

    private final List<Action> ongoing = new ArrayList<>();

    private FirebaseUserActions() {
    }

    public static synchronized FirebaseUserActions getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    /**
     * The returned task completes once the action is listed and logged, while Firebase App
     * Indexing reports the action to Google.
     */
    public Task<Void> start(Action action) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            ongoing.add(action);
            Log.d("FirebaseUserActions", "start " + action);
            return null;
        });
    }

    public Task<Void> end(Action action) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            ongoing.remove(action);
            Log.d("FirebaseUserActions", "end " + action);
            return null;
        });
    }
}
