// Stand-in for Firebase Realtime Database's Query (Firebase is not served by any registry here): a
// place in the in-process tree of FirebaseDatabase to listen on. The code runs no ordering or
// filtering queries, so only the listener calls and keepSynced (nothing to sync here) are present.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** Called with the current value first, then on each change of the value at this place. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    /** Called once, with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public void keepSynced(boolean keepSynced) {
    }
}
