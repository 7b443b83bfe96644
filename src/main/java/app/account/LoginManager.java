/*
 * Keeps the player's account state. It turns the Facebook token, the Firebase user and the stored
 * profile into a numeric login state. It signs in to Firebase with a credential or anonymously,
 * builds a PlayerProfile from the auth user, and reconciles that profile with the record under
 * "U"/uid in the realtime database. The result is saved through PreferenceStore and reported to a
 * LoginListener. The app-info and friend-data maps are written to PreferenceStore on every put and
 * reloaded lazily when empty, while friend stats and the Facebook friends list live only in
 * memory. Sign-in steps are chained asynchronous callbacks, so results reach the caller only
 * through the listener.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.gson.Gson;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import app.model.PlayerProfile;
import app.model.UserStats;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    /**
     * Created by getInstance on first use; after clearInstance the next call builds a fresh object
     * with empty maps.
     */
    private static LoginManager instance;
    private GameCallback callback;
    /**
     * Key-to-value app info, saved as one Gson JSON object via setFbMapping on each put and
     * refilled from it in getAppInfo when empty.
     */
    private final Map<String, String> appInfo = new HashMap<>();
    /**
     * Friend id to string array; index 2 holds a millisecond timestamp that getFriendData uses to
     * keep only the current day's entries. Persisted as JSON under "fi" in the user-info map.
     */
    private final Map<String, String[]> friendData = new HashMap<>();
    /**
     * Kept only in memory, so clearInstance or the end of the process empties it.
     */
    private final Map<String, UserStats> friendStats = new HashMap<>();
    /**
     * Last Facebook friends result: "fbf" holds the id array as a Gson JSON string and "fts" the
     * fetch time in milliseconds; null means nothing is cached.
     */
    private JSONObject friendsCache = null;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }

        return instance;
    }

    /**
     * Every put rewrites the whole map to preferences, so after a restart getAppInfo can restore
     * all keys; a duplicate key replaces the old value.
     */
    public void putAppInfo(String key, String value) {
        appInfo.put(key, value);

        PreferenceStore.getInstance().setFbMapping(new Gson().toJson(appInfo));
    }

    /**
     * The array reference is stored as given. The whole map is serialized, wrapped under "fi" and
     * saved, replacing the earlier user-info map. A JSONException is only logged, leaving the
     * entry in memory but not persisted.
     */
    public void putFriendData(String fbId, String[] userData) {
        friendData.put(fbId, userData);

        try {
            JSONObject map = new JSONObject();
            map.put("fi", new Gson().toJson(friendData));
            PreferenceStore.getInstance().saveUserInfoMap(map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putFriendStats(String fbId, UserStats stats) {
        friendStats.put(fbId, stats);
    }

    /**
     * Makes the next getFriends call query the Graph API even if a same-day list was cached.
     */
    public void clearFriendsCache() {
        friendsCache = null;
    }

    /**
     * Only drops the static reference: a caller still holding this object keeps its maps, while
     * the next getInstance starts empty and reloads app info and friend data from preferences on
     * demand.
     */
    public void clearInstance() {
        instance = null;
    }

    public GameCallback getCallback() {
        return callback;
    }

    public void setCallback(GameCallback callback) {
        this.callback = callback;
    }

    /**
     * Preferences are read only while the map is empty, so once any key is in memory the stored
     * mapping is not reread. Returns null for an unknown key or when nothing is stored.
     */
    public String getAppInfo(String key) {
        if (appInfo.isEmpty()) {
            String data = PreferenceStore.getInstance().getFbMapping();
            if ((data != null) && (!data.isEmpty())) {
                Gson gson = new Gson();
                HashMap<String, String> mapping = gson
                        .fromJson(data, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                appInfo.putAll(mapping);
            }
        }

        return appInfo.get(key);
    }

    /**
     * Checks run in order and the first match wins. Trace: no token, anonymous user, stored
     * profile. Check 1 fails since the user is non-null, 7, 3 and 5 need a token, 2 needs a
     * Facebook provider and 6 needs no stored profile, so 4 is returned. A token with a null user
     * gives 7, because hasFacebookProvider(null) is false. A non-anonymous user with neither a
     * token nor a Facebook provider matches nothing and gets -1.
     */
    public int getLoginState(@Nullable FirebaseUser google) {
        final AccessToken facebook = AccessToken.getCurrentAccessToken();
        final PlayerProfile user = PreferenceStore.getInstance().getUser();

        if ((facebook == null) && (google == null)) {
            // Not logged-in

            return 1;
        }

        if ((facebook != null) && (!hasFacebookProvider(google))) {
            // Facebook token present but the account has no Facebook provider

            return 7;
        }

        if ((facebook == null) && (hasFacebookProvider(google))) {
            // Account has a Facebook provider but there is no Facebook token

            return 2;
        }

        if ((facebook != null) && (hasFacebookProvider(google)) && (user == null)) {
            // Facebook linked but no profile stored yet

            return 3;
        }

        if ((facebook != null) && (hasFacebookProvider(google))) {
            // Facebook token and Facebook provider both present

            return 5;
        }

        if ((facebook == null) && (google != null) && (google.isAnonymous()) && (user == null)) {
            // Anonymous user without a stored profile

            return 6;
        }

        if ((facebook == null) && (google != null) && (google.isAnonymous())) {
            // Anonymous user

            return 4;
        }

        // To satisfy the compiler

        return -1;
    }

    /**
     * The listener may be null; each path checks it before reporting success or failure.
     */
    public void signIn(Context context, FirebaseAuth auth, DatabaseReference ref,
                       AuthCredential credential, LoginListener listener) {
        // With a current user, the credential goes through linkWithCredential on that user first.
        // onReauthenticated falls back to a plain credential sign-in on a collision failure.
        if (auth.getCurrentUser() != null) {
            auth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(task -> this.onReauthenticated(context, ref, listener, auth, credential,
                            task));

        } else {
            this.signInWithCredential(context, auth, ref, credential, listener);
        }
    }

    private void onReauthenticated(Context context, DatabaseReference ref, LoginListener listener,
                                   FirebaseAuth auth, AuthCredential credential, Task<AuthResult> task) {
        // On success the profile is built from the returned user. Only a collision exception retries as
        // a fresh sign-in; any other failure reports onLoginFailed.
        if (task.isSuccessful()) {
            FirebaseUser user = task.getResult().getUser();
            // A successful task without a user throws NullPointerException here instead of
            // reporting through the listener.
            Objects.requireNonNull(user);

            createUserFromAuth(context, ref, user, listener);
        } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
            // A collision means the credential already belongs to another Firebase account, so
            // signing in with it switches to that account instead of linking.
            signInWithCredential(context, auth, ref, credential, listener);
        } else if (listener != null) {
            listener.onLoginFailed();
        }
    }

    private void signInWithCredential(Context context, FirebaseAuth auth, DatabaseReference ref,
                                      AuthCredential credential, LoginListener listener) {
        // Replaces any current Firebase user with the account that owns the credential.
        auth.signInWithCredential(credential)
                .addOnCompleteListener(task -> this.onCredentialSignedIn(context, ref, listener, task));
    }

    private void onCredentialSignedIn(Context context, DatabaseReference ref, LoginListener listener,
                                      Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d("", "signInWithCredential:success");

            FirebaseUser user = task.getResult().getUser();
            Objects.requireNonNull(user);

            createUserFromAuth(context, ref, user, listener);
        } else if (listener != null) {
            listener.onLoginFailed();
        }
    }

    /**
     * Exact match on the provider id. A null user yields false, which getLoginState relies on when
     * no Firebase user exists.
     */
    private boolean hasFacebookProvider(@Nullable FirebaseUser user) {
        if (user != null) {
            for (UserInfo userInfo : user.getProviderData()) {
                if (userInfo.getProviderId().equals("facebook.com")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same scan as hasFacebookProvider, for the Google provider id.
     */
    private boolean hasGoogleProvider(@Nullable FirebaseUser user) {
        if (user != null) {
            for (UserInfo userInfo : user.getProviderData()) {
                if (userInfo.getProviderId().equals("google.com")) {
                    return true;
                }
            }
        }

        return false;
    }

    public void signInAnonymously(Context context, FirebaseAuth auth, DatabaseReference ref,
                                  LoginListener listener) {
        // Completion goes through onAnonymousSignIn, which builds the profile the same way as a
        // credential sign-in does.
        auth.signInAnonymously().addOnCompleteListener(task -> this.onAnonymousSignIn(context, ref, listener, task));
    }

    /**
     * The name comes from the auth user, else from a provider that has one, else from the stored
     * name of player 0. The photo URL comes from the auth user or the first provider that has one.
     * Provider code and avatar are chosen Facebook first, then Google, then anonymous, so a user
     * linked to both with a live Facebook token is stored as "fb".
     */
    public void createUserFromAuth(Context context, DatabaseReference ref, FirebaseUser authUser,
                                   LoginListener listener) {
        String displayName = authUser.getDisplayName();
        Uri photoUrl = authUser.getPhotoUrl();

        for (UserInfo profile : authUser.getProviderData()) {
            // Only null provider names are skipped, so an empty one can be taken; a later provider
            // can still replace it, and the check below covers all-empty names.
            if ((displayName == null || displayName.isEmpty()) && (profile.getDisplayName() != null)) {
                displayName = profile.getDisplayName();
            }

            if ((photoUrl == null) && (profile.getPhotoUrl() != null)) {
                photoUrl = profile.getPhotoUrl();
            }
        }

        if ((displayName == null) || displayName.isEmpty()) {
            displayName = PreferenceStore.getInstance().getPlayerName(0);
        }

        final AccessToken facebook = AccessToken.getCurrentAccessToken();
        final PlayerProfile user = new PlayerProfile(displayName, ShareUtils.getCountryCode(context));

        // The installation id arrives asynchronously and is set on this same profile object when
        // it completes. syncUser below does not wait for it, so whether the written record carries
        // it depends on which finishes first.
        FirebaseInstallations.getInstance()
                .getId()
                .addOnCompleteListener(task -> this.onIdFetched(user, task));

        if ((facebook != null) && (hasFacebookProvider(authUser))) {
            user.setP("fb");
            user.setA("fb_" + facebook.getUserId());
        } else if (hasGoogleProvider(authUser)) {
            user.setP("g");
            // String.valueOf turns a null photo URL into the text "null".
            user.setA(String.valueOf(photoUrl));
        } else if (authUser.isAnonymous()) {
            user.setP("f");
            // Anonymous users store their local image number for player 0, which defaults to 1.
            user.setA(Integer.toString(PreferenceStore.getInstance().getImageNo(0)));
        }

        syncUser(ref, authUser.getUid(), user, listener);
    }

    /**
     * A failed fetch leaves iId unset and is not reported.
     */
    private static void onIdFetched(PlayerProfile user, Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }

        user.setiId(task.getResult());
    }

    private void syncUser(DatabaseReference ref, String uid, PlayerProfile user,
                          LoginListener listener) {
        // Reads the record under "U"/uid once. When there is none, the local profile is written as
        // a new record.
        ref.child("U").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    writeUser(ref, uid, user, listener);
                } else if (listener != null) {
                    PlayerProfile cloudUser = dataSnapshot.getValue(PlayerProfile.class);
                    // A record that cannot be mapped to PlayerProfile fails the login without a
                    // write.
                    if (cloudUser == null) {
                        listener.onLoginFailed();
                        return;
                    }

                    if (user.getP().equals(cloudUser.getP())) {
                        // saveUser sets restored_name on every call. After the first successful
                        // login, this branch therefore keeps the cloud name and avatar, saves them
                        // locally and skips the write.
                        if (PreferenceStore.getInstance().isRestoredName()) {
                            PreferenceStore.getInstance().saveUser(cloudUser);
                            listener.onLoginSuccess(cloudUser);
                            return;
                        }

                        // Otherwise the local name and avatar overwrite the cloud ones, and the
                        // other fields of the cloud record are kept.
                        cloudUser.setN(user.getN());
                        cloudUser.setA(user.getA());
                    } else {
                        // Provider changed

                        cloudUser.setN(user.getN());
                        // Example: cloud "f", local "g": name, avatar and provider code all come
                        // from the local profile before the write.
                        cloudUser.setA(user.getA());
                        cloudUser.setP(user.getP());
                    }

                    writeUser(ref, uid, cloudUser, listener);
                }
            }

            // A cancelled or denied read reports failure and attempts no write.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (listener != null) {
                    listener.onLoginFailed();
                }
            }
        });
    }

    private void writeUser(DatabaseReference ref, String uid, PlayerProfile user,
                           LoginListener listener) {
        // updateChildren sets only the keys in toMap(), so other children already under the uid
        // stay as they are.
        ref.child("U").child(uid).updateChildren(user.toMap())
                .addOnCompleteListener(task -> onUserWritten(listener, user, task));
    }

    /**
     * The profile is saved locally only when a listener exists. saveUser also marks the name
     * restored, which changes how syncUser treats the next login with the same provider.
     */
    private static void onUserWritten(LoginListener listener, PlayerProfile user, Task<Void> task) {
        if (task.isSuccessful()) {
            if (listener != null) {
                PreferenceStore.getInstance().saveUser(user);

                listener.onLoginSuccess(user);
            }
        } else if (listener != null) {
            listener.onLoginFailed();
        }
    }

    private void onAnonymousSignIn(Context context, DatabaseReference ref, LoginListener listener,
                                   Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser authUser = task.getResult().getUser();

            Objects.requireNonNull(authUser);

            createUserFromAuth(context, ref, authUser, listener);
        } else if (listener != null) {
            listener.onLoginFailed();
        }
    }

    /**
     * Loads from the stored user-info map only while the in-memory map is empty, then prunes to
     * today's entries on every call, so an entry stamped on an earlier day returns null.
     */
    public String[] getFriendData(String key) {
        if (friendData.isEmpty()) {
            JSONObject map = PreferenceStore.getInstance().getUserInfoMap();
            if (map != null) {
                String data = map.optString("fi", "");
                if (!data.isEmpty()) {
                    Gson gson = new Gson();
                    HashMap<String, String[]> mapping = gson
                            .fromJson(data, new TypeToken<HashMap<String, String[]>>() {
                            }.getType());
                    friendData.putAll(mapping);
                }
            }
        }

        // The copy is needed because keepTodayEntries clears friendData while iterating its
        // argument.
        Map<String, String[]> temp = new HashMap<>(friendData);
        keepTodayEntries(temp);

        return friendData.get(key);
    }

    /**
     * Rebuilds friendData from the given map, keeping only arrays longer than 2 whose index-2
     * timestamp falls on the current day and year in the default time zone. Example: stamps from
     * today, from yesterday and from this date last year leave only the first, since the last
     * fails the year check. A non-numeric stamp throws NumberFormatException.
     */
    private void keepTodayEntries(Map<String, String[]> map) {
        if ((map != null) && (!map.isEmpty())) {
            // Clear map to update
            friendData.clear();

            for (String friendId : map.keySet()) {
                final String[] value = map.get(friendId);
                if (value.length > 2) {
                    final long time = Long.parseLong(value[2]);
                    Calendar calSharedStats = Calendar.getInstance();
                    calSharedStats.setTimeInMillis(time);

                    Calendar cal = Calendar.getInstance();
                    if ((cal.get(Calendar.DAY_OF_YEAR) == calSharedStats.get(Calendar.DAY_OF_YEAR)) &&
                            (cal.get(Calendar.YEAR) == calSharedStats.get(Calendar.YEAR))) {
                        friendData.put(friendId, value);
                    }
                }
            }
        }
    }

    public UserStats getFriendStats(String key) {
        return friendStats.get(key);
    }

    /**
     * Serves the cached list only if it was fetched on the current day and year; otherwise, or
     * with no cache, it queries Facebook. The listener gets a map whose "fbf" holds a String[] of
     * friend ids, or null on a JSON error.
     */
    public void getFriends(MapListener listener) {
        if (friendsCache != null) {
            try {
                long time = friendsCache.getLong("fts");
                Calendar calFriendsCacheTime = Calendar.getInstance();
                calFriendsCacheTime.setTimeInMillis(time);

                Calendar cal = Calendar.getInstance();
                if ((cal.get(Calendar.DAY_OF_YEAR) == calFriendsCacheTime.get(Calendar.DAY_OF_YEAR)) &&
                        (cal.get(Calendar.YEAR) == calFriendsCacheTime.get(Calendar.YEAR))) {
                    Gson gson = new Gson();
                    String[] friends = gson.fromJson(friendsCache.getString("fbf"), String[].class);
                    if (listener != null) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("fbf", friends);
                        listener.onResult(data);
                    }
                } else {
                    fetchFacebookFriends(listener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onResult(null);
                }
            }
        } else {
            fetchFacebookFriends(listener);
        }
    }

    /**
     * With no Facebook access token no request is made and the listener is never called. Only the
     * id field of the requested fields is used.
     */
    private void fetchFacebookFriends(MapListener listener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            String facebookId = accessToken.getUserId();

            GraphRequest request = new GraphRequest(accessToken, "/" + facebookId + "/friends");
            request.setHttpMethod(HttpMethod.GET);

            Bundle parameters = new Bundle();
            parameters.putString("access_token", accessToken.getToken());
            parameters.putString("fields", "id,first_name");
            request.setParameters(parameters);

            request.setCallback(response -> onFriendsLoaded(listener, response));

            request.executeAsync();
        }
    }

    /**
     * A response without a JSON body reports null. A body missing "data" yields an empty array
     * that is still cached with the current time, so getFriends returns it for the rest of the
     * day.
     */
    private void onFriendsLoaded(MapListener listener, GraphResponse response) {
        Log.d("###", "fb friends : " + response);

        JSONObject friendsJson = new JSONObject();
        try {
            if (response.getJSONObject() != null) {
                JSONArray arrayFriends = response.getJSONObject().optJSONArray("data");

                String[] friendsArray = new String[0];
                if (arrayFriends != null) {
                    friendsArray = new String[arrayFriends.length()];
                }

                for (int i = 0; i < friendsArray.length; ++i) {
                    JSONObject friend = arrayFriends.getJSONObject(i);
                    // optString gives an empty string for a friend entry without an id.
                    friendsArray[i] = friend.optString("id");
                }

                Gson gson = new Gson();
                String friendsData = gson.toJson(friendsArray);

                friendsJson.put("fbf", friendsData);
                friendsJson.put("fts", Calendar.getInstance().getTimeInMillis());

                // The cache is replaced only after both "fbf" and "fts" are set, so getFriends
                // never sees a half-built entry.
                friendsCache = friendsJson;

                if (listener != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("fbf", friendsArray);
                    listener.onResult(map);
                }
            } else {
                if (listener != null) {
                    listener.onResult(null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.onResult(null);
            }
        }
    }

    /**
     * Registers the callback on the Facebook SDK's own login manager, named in full because this
     * class shares its name, before starting the read-permission login, so the outcome reaches the
     * callback through the given CallbackManager.
     */
    public void requestPermissions(Activity activity, final CallbackManager manager,
                                   List<String> permissions,
                                   FacebookCallback<LoginResult> result) {
        com.facebook.login.LoginManager.getInstance().registerCallback(manager, result);
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }
}
