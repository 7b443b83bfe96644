// Stand-in for Firebase Auth's UserInfo (not served by any registry here): one provider entry of a
// FirebaseUser ("firebase", "facebook.com").
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();
}
