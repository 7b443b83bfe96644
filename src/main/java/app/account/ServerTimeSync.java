/*
 * Tracks the gap between this device's clock and the Firebase Realtime Database server clock by
 * listening to the /.info/serverTimeOffset location. startSync attaches the one listener, and its
 * onDataChange writes the offset into the eagerly created singleton. stopSync detaches the
 * listener so that startSync can attach it again. The static accessors let the nested listener
 * reach the private fields.
 */
package app.account;

import android.util.Log;

public class ServerTimeSync {
    private static final ServerTimeSync instance = new ServerTimeSync();
    private final com.google.firebase.database.ValueEventListener listener = new ServerTimeListener();
    /**
     * Zero means no snapshot has been taken yet. It is set once, from the first offset received,
     * and is not advanced afterwards.
     */
    private long syncedServerTime = 0;
    // Difference between the server clock and the local clock, in milliseconds
    private long serverTimeOffset;
    private com.google.firebase.database.DatabaseReference offsetRef;

    private ServerTimeSync() {
    }

    static long getOffset(ServerTimeSync serverTimeSync) {
        return serverTimeSync.serverTimeOffset;
    }

    static void setOffset(ServerTimeSync serverTimeSync, long offset) {
        serverTimeSync.serverTimeOffset = offset;
    }

    static long getSyncedTime(ServerTimeSync serverTimeSync) {
        return serverTimeSync.syncedServerTime;
    }

    static void setSyncedTime(ServerTimeSync serverTimeSync, long time) {
        serverTimeSync.syncedServerTime = time;
    }

    static ServerTimeSync current() {
        return instance;
    }

    public static ServerTimeSync getInstance() {
        return instance;
    }

    public void goOffline() {
        com.google.firebase.database.DatabaseReference ref = this.offsetRef;
        if (ref != null) {
            // Takes the whole database instance offline, which affects every reference on it, not
            // only the offset listener.
            ref.getDatabase().goOffline();
        }
    }

    public void startSync(com.google.firebase.database.FirebaseDatabase database) {
        // A second call while syncing is ignored, so the listener is never added twice.
        if (this.offsetRef == null) {
            this.offsetRef = database.getReference("/.info/serverTimeOffset");
            this.offsetRef.addValueEventListener(this.listener);
        }
    }

    public void stopSync() {
        com.google.firebase.database.Query query = this.offsetRef;
        if (query != null) {
            query.removeEventListener(this.listener);
            this.offsetRef = null;
        }
    }

    static class ServerTimeListener implements com.google.firebase.database.ValueEventListener {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            Log.w("###", "Server time sync cancelled");
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                ServerTimeSync.setOffset(ServerTimeSync.current(), dataSnapshot.getValue(Long.class).longValue());
                // With an offset of 250 ms and a local time of 1,000,000 ms, the snapshot becomes
                // 1,000,250. Later updates change only serverTimeOffset.
                if (ServerTimeSync.getSyncedTime(ServerTimeSync.current()) == 0) {
                    ServerTimeSync.setSyncedTime(ServerTimeSync.current(), System.currentTimeMillis() + ServerTimeSync.getOffset(ServerTimeSync.current()));
                }
            }
            // Runs for a null value too, and then logs the offset kept from before.
            Log.d("###", "Server time offset set to: " + ServerTimeSync.getOffset(ServerTimeSync.current()));
        }
    }
}
