// Stand-in for Firebase's FirebaseApp (not served by any registry here): holds the application
// context for the other Firebase stand-ins, the default app (which the application class sets up
// in onCreate, as the real SDK's init provider would) and named apps for the game's other servers.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    private static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    private final Context context;
    private final FirebaseOptions options;
    private final String name;

    private FirebaseApp(Context context, FirebaseOptions options, String name) {
        this.context = context;
        this.options = options;
        this.name = name;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FirebaseApp app = apps.get(DEFAULT_APP_NAME);
        if (app != null && app.context == appContext) {
            return app;
        }
        // A new application object means a new run (e.g. the next test in the same JVM): start afresh.
        apps.clear();
        return initializeApp(appContext,
                new FirebaseOptions.Builder().setApplicationId(appContext.getPackageName()).build(), DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (apps.containsKey(name)) {
            throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FirebaseApp app = new FirebaseApp(appContext, options, name);
        apps.put(name, app);
        return app;
    }

    public static FirebaseApp getInstance() {
        return getInstance(DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = apps.get(name);
        if (app == null) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return app;
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
