// Stand-in for Firebase Analytics' FirebaseAnalytics (not served by any registry here): events are
// written to the local log (tag "FA").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Events are neither checked nor sent here, while Firebase Analytics checks event and
     * parameter names and queues valid events for upload.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("Logging event: name=").append(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(", ").append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FA", text.toString());
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }
}
