package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.utils.StreamUtils;
import com.cat.mycards.MainApplication;
import com.cat.mycards.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import util.SavedAccount;

/**
 * Small helpers of the account and social screens.
 */
public class ShareUtils {

    /**
     * The bet rooms used until the server sends its own list: one room with an entry fee of 100.
     */
    public static String getDefaultBetRooms() {
        return "[{\"id\":1,\"e\":100}]";
    }

    /**
     * The country code (ISO 3166, as in data.csv) of the device's locale, for a new profile.
     */
    public static String getCountryCode(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    /**
     * Amounts from the threshold up are shortened to thousands or millions, e.g. 25000 -> "25 K".
     */
    public static String formatAmount(long amount, long threshold) {
        if (amount < threshold) {
            return Long.toString(amount);
        }
        if (amount < 1000000L) {
            return amount / 1000 + " K";
        }
        return amount / 1000000 + " M";
    }

    public static void openLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The app's version name, as the about screen shows it ("" when the package is not found).
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens a mail to the makers; the user id and the kind of feedback go into its subject.
     */
    public static void sendFeedback(Context context, String userId, int type) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + getVersionName(context) + " " + userId + "/" + type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Whether the activity can still go on with the sign-in: it is there and not finishing.
     */
    public static boolean isAvailable(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public static boolean isNetworkAvailable(Context context) {
        android.net.ConnectivityManager manager =
                (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The level reached with xp experience, at lM experience per level (0 without a valid lM).
     */
    public static int computeLevel(int xp, int lM) {
        return lM > 0 ? xp / lM : 0;
    }

    /**
     * Opens the game's page in the store app.
     */
    public static void openStorePage(Context context) {
        openLink(context, "market://details?id=" + context.getPackageName());
    }

    /**
     * Asks the game's token server (the setting token_server_url) for a login on another of the
     * game's servers: a POST of the app's version, the user id and the server id. The JSON answer
     * goes to the callback on the main thread, a failure to onError.
     */
    public static void requestServerToken(String version, String userId, String serverId, ResponseCallback callback) {
        String address = MainApplication.getAppContext().getString(R.string.token_server_url);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(("version=" + URLEncoder.encode(version, "UTF-8") + "&uid=" + URLEncoder.encode(userId, "UTF-8")
                            + "&server=" + URLEncoder.encode(serverId, "UTF-8")).getBytes("UTF-8"));
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("The token server answered " + connection.getResponseCode());
                }
                String body;
                try (InputStream in = connection.getInputStream()) {
                    body = StreamUtils.copyStreamToString(in, 4096, "UTF-8");
                }
                JSONObject answer = new JSONObject(body);
                main.post(() -> callback.onSuccess(answer));
            } catch (IOException | JSONException e) {
                main.post(() -> callback.onError(String.valueOf(e)));
            }
        }).start();
    }

    /**
     * Signs in on the server serverId with the custom token of its login ("custom_tkn").
     */
    public static void signInWithToken(Activity activity, JSONObject login, String serverId, OnCompleteListener<AuthResult> listener) {
        serverAuth(activity, login, serverId).signInWithCustomToken(login.optString("custom_tkn"))
                .addOnCompleteListener(activity, listener);
    }

    /**
     * The saved login of the server serverId; null without one.
     */
    public static SavedAccount parseAccount(Context context, JSONObject login, String serverId) {
        return login != null ? new SavedAccount(serverAuth(context, login, serverId)) : null;
    }

    // The sign-in of the server serverId.
    private static FirebaseAuth serverAuth(Context context, JSONObject login, String serverId) {
        return FirebaseAuth.getInstance(serverApp(context, login, serverId));
    }

    // The Firebase app of the server serverId, made from the saved login's settings ("appId",
    // "apiKey", "dbUrl", "projectId") the first time.
    private static FirebaseApp serverApp(Context context, JSONObject login, String serverId) {
        try {
            return FirebaseApp.getInstance(serverId);
        } catch (IllegalStateException e) {
            return FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId(login.optString("appId")).setApiKey(login.optString("apiKey"))
                    .setDatabaseUrl(login.optString("dbUrl")).setProjectId(login.optString("projectId"))
                    .build(), serverId);
        }
    }

    /**
     * The bet rooms (PreferenceStore.getBetRooms): all of them, or only those active in the mode
     * (1 random four-player games, 2 friends' rooms).
     */
    public static Iterable<app.model.ChallengeRequest> getRooms(boolean all, int mode) {
        java.util.List<app.model.ChallengeRequest> rooms = new java.util.ArrayList<>();
        app.model.ChallengeRequest[] list = new com.google.gson.Gson().fromJson(
                PreferenceStore.getInstance().getBetRooms(), app.model.ChallengeRequest[].class);
        String active = mode == 1 ? PreferenceStore.getInstance().getFourPlayerActiveBetRoomsId()
                : PreferenceStore.getInstance().getFriendsActiveBetRoomsId();
        java.util.List<String> activeIds = java.util.Arrays.asList(
                active != null ? active.replace(" ", "").split(",") : new String[0]);
        for (app.model.ChallengeRequest room : list != null ? list : new app.model.ChallengeRequest[0]) {
            if (all || activeIds.contains(String.valueOf(room.getId()))) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    public interface ServerCallback {
        void onConnected(FirebaseAuth auth, DatabaseReference database);
    }

    /**
     * The sign-in and database of another game server, from the account saved when the player
     * signed in there.
     */
    public static void connectToServer(Activity activity, JSONObject account, String serverId,
                                       ServerCallback callback) {
        FirebaseApp app = serverApp(activity, account, serverId);
        callback.onConnected(FirebaseAuth.getInstance(app),
                FirebaseDatabase.getInstance(app.getOptions().getDatabaseUrl()).getReference());
    }

    public static void shareGeneric(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareToWhatsApp(Activity activity, String text) {
        shareWithApp(activity, "com.whatsapp", text);
    }

    public static void shareToMessenger(Activity activity, String text) {
        shareWithApp(activity, "com.facebook.orca", text);
    }

    /**
     * Without that app installed, the share goes to the chooser.
     */
    private static void shareWithApp(Activity activity, String packageName, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            shareGeneric(activity, text);
        }
    }
}
