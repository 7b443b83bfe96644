/*
 * logEvent has an empty body, so calling it does nothing.
 */
package app.account;

import android.content.Context;

public class EventTracker {
    public static void logEvent(Context context, String eventName, boolean state) {

    }
}
