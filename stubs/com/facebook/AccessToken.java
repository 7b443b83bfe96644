// Stand-in for the Facebook SDK's AccessToken (not served by any registry here): a token of the
// local Facebook account (token string, user id, granted permissions); the current one persists in
// the app's SharedPreferences, as the real SDK keeps it.
package com.facebook;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String accessToken, String userId, Collection<String> permissions) {
        this.token = accessToken;
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        String stored = store().getString("current_token", null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            JSONArray granted = json.getJSONArray("permissions");
            Set<String> permissions = new HashSet<>();
            for (int i = 0; i < granted.length(); i++) {
                permissions.add(granted.getString(i));
            }
            return new AccessToken(json.getString("token"), json.getString("userId"), permissions);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        String stored = null;
        if (accessToken != null) {
            try {
                stored = new JSONObject().put("token", accessToken.token).put("userId", accessToken.userId)
                        .put("permissions", new JSONArray(accessToken.permissions)).toString();
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        store().edit().putString("current_token", stored).apply();
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    // The Facebook stand-ins' own data: the current token, the local account, its friends, the tokens issued.
    static SharedPreferences store() {
        return FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.stand_in", 0);
    }
}
