package app.account;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.model.PlayerProfile;

/** Runs the main looper until asynchronous results (tasks, database callbacks) have arrived. */
final class Flow {
    private Flow() {
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        if (!done.getAsBoolean()) throw new AssertionError("no result");
    }

    /** One read of a database node, as the app's data class. */
    static <T> T read(DatabaseReference ref, Class<T> type) throws InterruptedException {
        Object[] value = {null};
        boolean[] done = {false};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
                done[0] = true;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                done[0] = true;
            }
        });
        until(() -> done[0]);
        return type.cast(value[0]);
    }

    /** Records what LoginManager reports. */
    static class Result implements LoginListener {
        PlayerProfile profile;
        boolean failed;

        @Override
        public void onLoginSuccess(PlayerProfile profile) {
            this.profile = profile;
        }

        @Override
        public void onLoginFailed() {
            failed = true;
        }

        boolean arrived() {
            return profile != null || failed;
        }
    }
}
