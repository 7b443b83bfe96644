/*
 * Each test starts the program several times in a row and writes a remote config value into the
 * server-side preferences file between starts. Program.start clears only the two singletons, so
 * the value written before a start is what that start reads. The first test steps
 * min_supported_version through unset, "1", "2" and "2,1", checking whether the update dialog
 * shows and whether its Later button is offered. The second checks a card-art flag with and
 * without a remote value.
 */
package com.cat.mycards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.account.PreferenceStore;
import app.dialog.TwoButtonDialog;
import app.screen.HomeFragment;
import app.screen.SplashFragment;

/** Values set on the remote config's server side (the stand-in's own preferences file) reach the program at its start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteConfigTest {

    /**
     * Each call gives a new editor, and commit writes synchronously, so the value is stored before
     * the next Program.start runs.
     */
    private static SharedPreferences.Editor server() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("firebase_remote_config_server", 0).edit();
    }

    @Test
    public void aMinimumVersionShowsTheUpdateDialogAndTheForceFlagBlocksTheApp() throws Exception {
        Program p = Program.start();
        p.until(HomeFragment.class, 30000);
        // Program.dialog returns null for a dialog that was shown and then dismissed, so this
        // checks that nothing is still showing.
        assertNull(Program.dialog());
        p.stop();

        // This version (1, the manifest's versionCode) is still supported.
        server().putString("min_supported_version", "1").commit();
        p = Program.start();
        p.until(HomeFragment.class, 30000);
        assertNull(Program.dialog());
        p.stop();

        // "2" is above this version 1, so this start stops at a TwoButtonDialog; until fails after
        // 20 s if none shows.
        server().putString("min_supported_version", "2").commit();
        p = Program.start();
        p.until("the update dialog", () -> Program.dialog() instanceof TwoButtonDialog, 20000);
        Dialog update = Program.dialog();
        // Later lets the player go on.
        p.click(update.findViewById(R.id.no_exitDialog));
        assertFalse(update.isShowing());
        p.until(HomeFragment.class, 30000);
        p.stop();

        // With "2,1" the same dialog shows without its Later button, and the splash must stay
        // behind it.
        server().putString("min_supported_version", "2,1").commit();
        Program blocked = Program.start();
        blocked.until("the update dialog", () -> Program.dialog() instanceof TwoButtonDialog, 20000);
        assertEquals(View.GONE, Program.dialog().findViewById(R.id.no_exitDialog).getVisibility());
        // A fixed 5 s of real time, run through until so that the looper keeps stepping; the 10 s
        // timeout only bounds the loop.
        long end = System.currentTimeMillis() + 5000;
        blocked.until("a wait", () -> System.currentTimeMillis() > end, 10000);
        assertTrue(blocked.screen() instanceof SplashFragment);
        assertTrue(Program.dialog() instanceof TwoButtonDialog);
        blocked.stop();
    }

    @Test
    public void theCardArtFlagFollowsTheRemoteValueAndItsDefault() throws Exception {
        Program p = Program.start();
        p.until(HomeFragment.class, 30000);
        assertTrue(PreferenceStore.getInstance().getFlag("use_old_card_v40"));
        p.stop();

        // With no value the flag read true; a remote false under this key must turn it false at
        // the next start.
        server().putBoolean("use_old_card_v42", false).commit();
        p = Program.start();
        p.until(HomeFragment.class, 30000);
        assertFalse(PreferenceStore.getInstance().getFlag("use_old_card_v40"));
        p.stop();
    }
}
