package app.account;

import android.util.Log;

public class ServerTimeSync {
    /**
     * Eagerly created single instance. The listener and the static accessors all act on this one
     * object.
     */
    private static final ServerTimeSync instance = new ServerTimeSync();
    private final d7.i_2 listener = new ServerTimeListener();
    private long syncedServerTime = 0;
    // Difference between the server clock and the local clock, in milliseconds
    private long serverTimeOffset;
    /**
     * Non-null while the sync listener is attached. startSync and stopSync use it as their on/off
     * state.
     */
    private com.google.firebase.database.b_2 offsetRef;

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
        com.google.firebase.database.b_2 ref = this.offsetRef;
        if (ref != null) {
            ref.j().i();
        }
    }

    public void startSync(com.google.firebase.database.c_2 database) {
        // Attaches only when no reference is held, so the listener is never registered twice.
        if (this.offsetRef == null) {
            this.offsetRef = database.g("/.info/serverTimeOffset");
            this.offsetRef.c(this.listener);
        }
    }

    public void stopSync() {
        com.google.firebase.database.g_2 query = this.offsetRef;
        if (query != null) {
            query.g(this.listener);
            // Clearing the reference lets a later startSync attach again.
            this.offsetRef = null;
        }
    }

    static class ServerTimeListener implements d7.i_2 {
        @Override
        public void a(d7.a_2 databaseError) {
            Log.w("###", "Server time sync cancelled");
        }

        @Override
        public void b(com.google.firebase.database.a_2 dataSnapshot) {
            if (dataSnapshot.c() != null) {
                ServerTimeSync.setOffset(ServerTimeSync.current(), dataSnapshot.d(Long.class).longValue());
                // Zero means not yet captured. The synced time is taken once from the first
                // offset, and later offsets only update serverTimeOffset.
                if (ServerTimeSync.getSyncedTime(ServerTimeSync.current()) == 0) {
                    // For example, a local time of 1,000,000 ms and an offset of -250 give
                    // 999,750.
                    ServerTimeSync.setSyncedTime(ServerTimeSync.current(), System.currentTimeMillis() + ServerTimeSync.getOffset(ServerTimeSync.current()));
                }
            }
            // This runs even when the snapshot holds no value, and then it logs the previous
            // offset.
            Log.d("###", "Server time offset set to: " + ServerTimeSync.getOffset(ServerTimeSync.current()));
        }
    }
}
