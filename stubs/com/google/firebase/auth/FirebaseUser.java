// Stand-in for Firebase Auth's FirebaseUser (not served by any registry here): a user of the local
// sign-in of FirebaseAuth, with its "firebase" entry and, once linked, its "facebook.com" entry.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the user's state in plain fields that FirebaseAuth fills and saves through toJson and
 * fromJson; unlike the real abstract FirebaseUser, a link is handled by the local FirebaseAuth
 * instead of the Firebase servers.
 */
public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    boolean anonymous;
    String displayName;
    String photoUrl;
    String facebookId;
    String facebookName;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl != null ? Uri.parse(photoUrl) : null;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public List<? extends UserInfo> getProviderData() {
        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry("firebase", displayName, photoUrl));
        if (facebookId != null) {
            entries.add(new Entry("facebook.com", facebookName, null));
        }
        return entries;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(this, credential);
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("anonymous", anonymous).putOpt("displayName", displayName)
                .putOpt("photoUrl", photoUrl).putOpt("facebookId", facebookId).putOpt("facebookName", facebookName);
    }

    static FirebaseUser fromJson(FirebaseAuth auth, String uid, JSONObject json) {
        FirebaseUser user = new FirebaseUser(auth, uid);
        user.anonymous = json.optBoolean("anonymous");
        user.displayName = json.optString("displayName", null);
        user.photoUrl = json.optString("photoUrl", null);
        user.facebookId = json.optString("facebookId", null);
        user.facebookName = json.optString("facebookName", null);
        return user;
    }

    private static final class Entry implements UserInfo {
        private final String providerId;
        private final String displayName;
        private final String photoUrl;

        Entry(String providerId, String displayName, String photoUrl) {
            this.providerId = providerId;
            this.displayName = displayName;
            this.photoUrl = photoUrl;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public Uri getPhotoUrl() {
            return photoUrl != null ? Uri.parse(photoUrl) : null;
        }
    }
}
