package app.analytics;

import android.util.Log;

/**
 * Named events of the start-up, written to the local log (tag "Analytics").
 */
public class Analytics {

    public static void logEvent(String name) {
        Log.i("Analytics", name);
    }
}
