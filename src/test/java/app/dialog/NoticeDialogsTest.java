/*
 * Shows two single-button notice dialogs and checks their message and button text against string
 * resources. Listener calls are counted in one-element int arrays captured by the lambdas. Each
 * test clicks once, expects exactly one call, and expects the dialog still showing.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cat.mycards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The one-button notices: they only tell their listener and stay open for the caller to close. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogsTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /** As MainActivity.showLoginBlockedDialog: not cancelable, confirm retries the login. */
    @Test
    public void loginBlockedConfirmRetriesTheLogin() {
        int[] retries = {0};
        LoginBlockedDialog dialog = new LoginBlockedDialog(activity);
        // Non-cancelable, as the activity shows it, so the button is the only action exercised
        // here.
        dialog.setCancelable(false);
        dialog.setListener(() -> retries[0]++);
        dialog.show();

        assertEquals(activity.getString(R.string.loginBlockedMessage),
                ((TextView) dialog.findViewById(R.id.message_logInBlockedDialog)).getText().toString());
        Button yes = dialog.findViewById(R.id.yes_logInBlockedDialog);
        assertEquals(activity.getString(R.string.playHere), yes.getText().toString());
        // The listener stands in for the login retry and only counts the click. The dialog stays
        // up, so closing it is the caller's job.
        yes.performClick();
        assertEquals(1, retries[0]);
        assertTrue(dialog.isShowing());
    }

    /** As MultiPlayerFragment.showErrorDialog: OK reports to the fragment. */
    @Test
    public void multiPlayerErrorOkReportsToTheListener() {
        int[] oks = {0};
        MultiPlayerErrorDialog dialog = new MultiPlayerErrorDialog(activity);
        dialog.setListener(() -> oks[0]++);
        dialog.show();

        assertEquals(activity.getString(R.string.multiPlayerErrorMessage),
                ((TextView) dialog.findViewById(R.id.message_errorDialog)).getText().toString());
        dialog.findViewById(R.id.ok_errorDialog).performClick();
        assertEquals(1, oks[0]);
        // OK reports once and does not dismiss the dialog.
        assertTrue(dialog.isShowing());
    }
}
