// Stand-in for Firebase Realtime Database's ValueEventListener (Firebase is not served by any registry
// here): told the value at a place of the tree, on the Android main thread.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
