// Stand-in for Firebase Messaging's FirebaseMessaging (not served by any registry here): the
// registration token is made and kept locally; a new token is handed to the app's messaging
// service (onNewToken), as the real SDK does.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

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
                Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
                for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
                    context.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                            .setClassName(context.getPackageName(), info.serviceInfo.name).putExtra("token", token));
                }
            }
            return token;
        });
    }
}
