/*
 * Drives the exit-confirmation dialog through its four ways out and writes each listener callback,
 * in order, into one shared buffer. A single string comparison then checks both which callback
 * fired and how often. The store is cleared first so earlier saved preferences cannot affect the
 * dialog.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.cat.mycards.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.account.PreferenceStore;

/** "Exit game?" as GameFragment.showMenuDialog opens it. */
@RunWith(RobolectricTestRunner.class)
public class GameExitDialogTest {
    private final Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final StringBuilder heard = new StringBuilder();

    @Before
    public void freshStore() {
        PreferenceStore.getInstance().clearInstance();
    }

    @Test
    public void yesExitsNoCloseAndBackStay() {
        GameExitDialog dialog = new GameExitDialog(activity);
        dialog.setListener(new GameExitDialog.GameExitListener() {
            public void onStay() { heard.append("stay "); }
            public void onExit() { heard.append("exit "); }
        });
        dialog.show();
        // Runs the pending main-looper work so the dialog's views exist before they are looked up.
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.yes_exitDialog).performClick();
        dialog.findViewById(R.id.no_exitDialog).performClick();
        dialog.findViewById(R.id.close_exitDialog).performClick();
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Yes gives "exit", while No, the close icon and Back each give "stay". Four actions
        // therefore yield four words, in click order.
        assertEquals("exit stay stay stay ", heard.toString());
    }
}
