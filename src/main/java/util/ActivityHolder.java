/*
 * A lazily created singleton with no synchronization. The weak reference does not keep the
 * activity alive, and detach drops it.
 */
package util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the running activity weakly, from its creation to its destruction.
 */
public class ActivityHolder {
    private static ActivityHolder instance;
    private WeakReference<Activity> activity;

    public static ActivityHolder getInstance() {
        if (instance == null) {
            instance = new ActivityHolder();
        }
        return instance;
    }

    public void attach(Activity activity) {
        // Each attach replaces the previous reference.
        this.activity = new WeakReference<>(activity);
    }

    public void detach() {
        activity = null;
    }
}
