// Stand-in for Firebase Realtime Database's DatabaseReference (Firebase is not served by any registry
// here): a path in the in-process tree of FirebaseDatabase, with the writes, transactions and child
// paths the code uses. Writes take plain values, maps and data classes; null removes.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /** A path below this one; "a/b" goes two levels down. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.path(path, pathString));
    }

    /** A child under a new unique key that sorts by creation time. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    public Task<Void> setValue(Object value) {
        return database.write(Collections.singletonMap(path, FirebaseDatabase.toPlain(value)));
    }

    /** Writes each key (a child path) at once; the other children stay. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(FirebaseDatabase.path(path, e.getKey()), FirebaseDatabase.toPlain(e.getValue()));
        }
        return database.write(writes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void runTransaction(Transaction.Handler handler) {
        database.transact(path, handler);
    }
}
