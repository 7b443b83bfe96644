// Stand-in for Firebase App Indexing's Action (not served by any registry here): a user action
// that FirebaseUserActions records.
package com.google.firebase.appindexing;

public interface Action {
}
