// Stand-in for Firebase Auth's FirebaseAuth (not served by any registry here): a plain local
// sign-in, one per FirebaseApp. Anonymous users, custom-token users (the token's "uid" claim, or the
// token itself, names the user) and Facebook credentials (the Facebook stand-in says whose token it
// is). The users and the signed-in user persist in the app's SharedPreferences, so the next start
// restores the same user. Tasks complete asynchronously on the main thread.
package com.google.firebase.auth;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.GraphRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class FirebaseAuth {
    private static final Map<FirebaseApp, FirebaseAuth> instances = new WeakHashMap<>();

    private final SharedPreferences prefs;
    private final JSONObject users;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        prefs = app.getApplicationContext().getSharedPreferences("firebase_auth_" + app.getName(), 0);
        JSONObject stored;
        try {
            stored = new JSONObject(prefs.getString("users", "{}"));
        } catch (JSONException e) {
            stored = new JSONObject();
        }
        users = stored;
        String uid = prefs.getString("current", null);
        currentUser = uid != null ? findUser(uid) : null;
    }

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = instances.get(app);
        if (auth == null) {
            auth = new FirebaseAuth(app);
            instances.put(app, auth);
        }
        return auth;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            // An anonymous user already signed in stays; any other user is replaced.
            if (currentUser == null || !currentUser.isAnonymous()) {
                FirebaseUser user = new FirebaseUser(this, newUid());
                user.anonymous = true;
                save(user);
                setCurrentUser(user);
            }
            FirebaseUser user = currentUser;
            return () -> user;
        });
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            String uid = uidOfCustomToken(token);
            FirebaseUser user = findUser(uid);
            if (user == null) {
                user = new FirebaseUser(this, uid);
                save(user);
            }
            setCurrentUser(user);
            FirebaseUser result = user;
            return () -> result;
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            String[] identity = facebookIdentity(credential);
            FirebaseUser user = findFacebookUser(identity[0]);
            if (user == null) {
                user = new FirebaseUser(this, newUid());
                user.displayName = identity[1];
            }
            user.facebookId = identity[0];
            user.facebookName = identity[1];
            save(user);
            setCurrentUser(user);
            FirebaseUser result = user;
            return () -> result;
        });
    }

    public void signOut() {
        setCurrentUser(null);
    }

    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            String[] identity = facebookIdentity(credential);
            FirebaseUser owner = findFacebookUser(identity[0]);
            if (owner != null && !owner.getUid().equals(user.getUid())) {
                throw new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                        "This credential is already associated with a different user account.");
            }
            if (user.facebookId != null) {
                // A plain Exception here, where Firebase fails the task with a
                // FirebaseAuthException whose code is ERROR_PROVIDER_ALREADY_LINKED.
                throw new Exception("User has already been linked to the given provider.");
            }
            user.facebookId = identity[0];
            user.facebookName = identity[1];
            user.anonymous = false;
            if (user.displayName == null || user.displayName.isEmpty()) {
                user.displayName = identity[1];
            }
            save(user);
            return () -> user;
        });
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        prefs.edit().putString("current", user != null ? user.getUid() : null).apply();
    }

    private void save(FirebaseUser user) throws JSONException {
        users.put(user.getUid(), user.toJson());
        prefs.edit().putString("users", users.toString()).apply();
    }

    private FirebaseUser findUser(String uid) {
        if (currentUser != null && currentUser.getUid().equals(uid)) {
            return currentUser;
        }
        JSONObject json = users.optJSONObject(uid);
        return json != null ? FirebaseUser.fromJson(this, uid, json) : null;
    }

    private FirebaseUser findFacebookUser(String facebookId) {
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            String uid = it.next();
            JSONObject json = users.optJSONObject(uid);
            if (json != null && facebookId.equals(json.optString("facebookId", null))) {
                return findUser(uid);
            }
        }
        return null;
    }

    private static String newUid() {
        return (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 28);
    }

    // A custom token made like the real ones (header.payload.signature) names its user in the
    // payload's "uid" claim; any other token is taken as the uid itself.
    private static String uidOfCustomToken(String token) throws Exception {
        // Here a null or empty token fails the returned task, while Firebase's
        // signInWithCustomToken throws at the call itself.
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("The custom token is empty.");
        }
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            // The signature part is never checked here, while Firebase's servers reject a custom
            // token that the project's service account did not sign.
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            String uid = new JSONObject(new String(payload, StandardCharsets.UTF_8)).optString("uid", "");
            if (!uid.isEmpty()) {
                return uid;
            }
        }
        return token;
    }

    // Asks the Facebook stand-in whose token this is (its "/me"), as Firebase's servers ask Facebook.
    private static String[] facebookIdentity(AuthCredential credential) throws Exception {
        Bundle parameters = new Bundle();
        parameters.putString("access_token", credential.token);
        parameters.putString("fields", "id,name");
        GraphRequest request = new GraphRequest(null, "/me");
        request.setParameters(parameters);
        JSONObject me = request.executeAndWait().getJSONObject();
        if (me == null || me.optString("id", "").isEmpty()) {
            // A plain Exception here, where Firebase fails the task with a
            // FirebaseAuthInvalidCredentialsException.
            throw new Exception("The supplied auth credential is malformed or has expired.");
        }
        return new String[]{me.getString("id"), me.optString("name", null)};
    }
}
