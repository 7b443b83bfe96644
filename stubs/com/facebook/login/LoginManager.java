// Stand-in for the Facebook SDK's login.LoginManager (not served by any registry here): a plain
// local Facebook login. The stand-in has one local Facebook account (made at the first login: a
// user id and the name "Facebook User", kept in its SharedPreferences); a login issues a new current
// AccessToken for it with the asked permissions (plus those granted before, and public_profile) and
// gives the registered callback onSuccess, on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FacebookCallback<LoginResult> current = callback;
            try {
                AccessToken token = issueToken(permissions);
                if (current != null) {
                    current.onSuccess(new LoginResult(token));
                }
            } catch (JSONException e) {
                if (current != null) {
                    current.onError(new FacebookException(e.getMessage()));
                }
            }
        });
    }

    private static AccessToken issueToken(Collection<String> permissions) throws JSONException {
        SharedPreferences store = FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.stand_in", 0);
        String userId = store.getString("account_id", null);
        if (userId == null) {
            userId = String.valueOf(100000000000000L + (long) (new Random().nextDouble() * 900000000000000L));
            store.edit().putString("account_id", userId).putString("account_name", "Facebook User").apply();
        }
        Set<String> granted = new HashSet<>(permissions);
        granted.add("public_profile");
        AccessToken previous = AccessToken.getCurrentAccessToken();
        if (previous != null && previous.getUserId().equals(userId)) {
            granted.addAll(previous.getPermissions());
        }
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        JSONObject tokens = new JSONObject(store.getString("tokens", "{}")).put(token, userId);
        store.edit().putString("tokens", tokens.toString()).apply();
        AccessToken accessToken = new AccessToken(token, userId, granted);
        AccessToken.setCurrentAccessToken(accessToken);
        return accessToken;
    }
}
