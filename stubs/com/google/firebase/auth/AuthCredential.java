// Stand-in for Firebase Auth's AuthCredential (not served by any registry here): a Facebook access
// token for the local sign-in of FirebaseAuth.
package com.google.firebase.auth;

public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
