package app.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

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
    public static String getProfileInfo(Context context) {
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
        void onConnected(com.google.firebase.auth.FirebaseAuth auth, com.google.firebase.database.DatabaseReference database);
    }

    /**
     * The sign-in and database of another game server, from the account saved when the player
     * signed in there (its app options: "appId", "apiKey", "dbUrl", "projectId").
     */
    public static void connectToServer(android.app.Activity activity, org.json.JSONObject account, String serverId,
                                       ServerCallback callback) {
        com.google.firebase.FirebaseApp app;
        try {
            app = com.google.firebase.FirebaseApp.getInstance(serverId);
        } catch (IllegalStateException e) {
            app = com.google.firebase.FirebaseApp.initializeApp(activity, new com.google.firebase.FirebaseOptions.Builder()
                    .setApplicationId(account.optString("appId"))
                    .setApiKey(account.optString("apiKey"))
                    .setDatabaseUrl(account.optString("dbUrl"))
                    .setProjectId(account.optString("projectId"))
                    .build(), serverId);
        }
        callback.onConnected(com.google.firebase.auth.FirebaseAuth.getInstance(app),
                com.google.firebase.database.FirebaseDatabase.getInstance(app.getOptions().getDatabaseUrl()).getReference());
    }

    public static void shareGeneric(android.app.Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareToWhatsApp(android.app.Activity activity, String text) {
        shareWithApp(activity, "com.whatsapp", text);
    }

    public static void shareToMessenger(android.app.Activity activity, String text) {
        shareWithApp(activity, "com.facebook.orca", text);
    }

    /**
     * Without that app installed, the share goes to the chooser.
     */
    private static void shareWithApp(android.app.Activity activity, String packageName, String text) {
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
