// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException (not served by any registry
// here): a link failed because the credential's identity already belongs to another user.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {
    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(message);
    }
}
