// Stand-in for Firebase Realtime Database's DatabaseError (Firebase is not served by any registry
// here): the error a failed transaction reports (there are no access rules here to refuse a read).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
