// Stand-in for Firebase Messaging's FirebaseMessaging (not served by any registry here): the
// registration token is made and kept locally; a new token is handed to the app's messaging
// service (onNewToken), as the real SDK does. The sending side (send) hands a data message for a
// token to the messaging service of the app here that holds it.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Map;
import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance());
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            Context context = app.getApplicationContext();
            SharedPreferences prefs = context.getSharedPreferences("firebase_messaging", 0);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
                startMessagingService(context, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));
            }
            return token;
        });
    }

    /**
     * The sending side, which the game's server stand-in calls: a data message to a token goes to the
     * messaging service of the app on this machine that holds the token (a token of no app here is
     * dropped), as a message intent, as Play services hands it on.
     */
    public static void send(String token, Map<String, String> data) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (!token.equals(context.getSharedPreferences("firebase_messaging", 0).getString("token", null))) {
            return;
        }
        Intent message = new Intent(FirebaseMessagingService.ACTION_RECEIVE);
        for (Map.Entry<String, String> e : data.entrySet()) {
            message.putExtra(e.getKey(), e.getValue());
        }
        startMessagingService(context, message);
    }

    private static void startMessagingService(Context context, Intent intent) {
        Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
            context.startService(new Intent(intent).setClassName(context.getPackageName(), info.serviceInfo.name));
        }
    }
}
