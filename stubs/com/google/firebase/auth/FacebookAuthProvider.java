// Stand-in for Firebase Auth's FacebookAuthProvider (not served by any registry here): turns a
// Facebook access token into a credential for FirebaseAuth.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}
