/*
 * Test helper that pumps the Robolectric main looper between short sleeps until a condition holds.
 * Its Result is a LoginListener that records the outcome, for use as that condition.
 */
package app.account;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.model.PlayerProfile;

/** Runs the main looper until asynchronous results (tasks, database callbacks) have arrived. */
final class Flow {
    private Flow() {
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 5 ms, about two and a half seconds of sleep, before the final
        // check fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        if (!done.getAsBoolean()) throw new AssertionError("no result");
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
            // A success that carries a null profile does not count as arrived.
            return profile != null || failed;
        }
    }
}
