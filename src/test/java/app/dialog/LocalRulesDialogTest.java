/*
 * Opens the local rules editor over a fresh store and steps through its reset and close paths.
 * Toggle state is read from the resource each toggle's drawable was created from, and messages are
 * read from the latest custom toast. The test checks three things: reset refuses when the rules
 * equal the defaults, reset restores the defaults after an edit, and closing leaves the stored
 * rules untouched.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cat.mycards.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.account.PreferenceStore;

/** The local rules editor, opened from the settings sheet as MainActivity.showInfoDialog(0) does. */
@RunWith(RobolectricTestRunner.class)
public class LocalRulesDialogTest {
    private final Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private LocalRulesDialog dialog;

    @Before
    public void freshStore() {
        PreferenceStore.getInstance().clearInstance();
    }

    /**
     * Builds and shows the dialog for the given player count, then drains the main looper so
     * findViewById finds the laid-out views.
     */
    private void open(int playerCount) {
        dialog = new LocalRulesDialog(activity, playerCount);
        dialog.show();
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A toggle counts as on only when its current drawable came from rule_activate. Any other
     * image reads as off.
     */
    private boolean on(int toggleId) {
        ImageView toggle = dialog.findViewById(toggleId);
        return shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.rule_activate;
    }

    /**
     * Expects the latest toast to use a custom view holding text_toast. If no toast was shown,
     * getLatestToast returns null and this call fails.
     */
    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
    }

    @Test
    public void resetRefusesOnTheDefaultsAndOtherwiseRestoresThemUnsaved() {
        open(1);
        // A single player has no hand count to set.
        assertEquals(View.GONE, dialog.findViewById(R.id.matchParent).getVisibility());
        click(R.id.reset_localRules);
        assertEquals("The default rules are already set", toast());

        // Flipping stacking makes the rules differ from the defaults, so the next reset is
        // accepted instead of refused.
        click(R.id.stackParent);
        click(R.id.reset_localRules);
        assertEquals("Rules reset to the defaults", toast());
        assertFalse(on(R.id.stack_toggleButton));
        // Closing discards the edits.
        click(R.id.stackParent);
        click(R.id.close_rules);
        assertFalse(dialog.isShowing());
        // Stacking was flipped on again just before the close, yet the store still reports it off.
        assertFalse(PreferenceStore.getInstance().isStackingEnabled());
    }
}
