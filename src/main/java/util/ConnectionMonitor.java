/*
 * Keeps one process-wide listener on the database's .info/connected path and logs each change
 * between connected and disconnected. getInstance hands out the single shared object. start
 * attaches the listener once per start/stop cycle. stop detaches it and forgets the reference, so
 * a later start can attach again.
 */
package util;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Watches the connection to the database (.info/connected) while the activity lives.
 */
public class ConnectionMonitor implements ValueEventListener {
    private static ConnectionMonitor instance;
    private DatabaseReference connectedRef;

    public static ConnectionMonitor getInstance() {
        if (instance == null) {
            instance = new ConnectionMonitor();
        }
        return instance;
    }

    public void start(FirebaseDatabase database) {
        // A second start while attached does nothing, so the listener is never registered twice;
        // the database passed that time is ignored.
        if (connectedRef == null) {
            connectedRef = database.getReference(".info/connected");
            connectedRef.addValueEventListener(this);
        }
    }

    public void stop() {
        if (connectedRef != null) {
            connectedRef.removeEventListener(this);
            connectedRef = null;
        }
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        // A null value logs as disconnected, the same as false.
        Log.d("###", "database " + (Boolean.TRUE.equals(snapshot.getValue(Boolean.class)) ? "connected" : "disconnected"));
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        Log.w("###", "connection watch cancelled");
    }
}
