/*
 * Exercises the one-button message dialog and the wait dialog built on it. A StringBuilder records
 * listener callbacks in order. The alert test fills title, message and button through setters. It
 * then shows that the button and Back only report to the listener, while the close icon both
 * reports and dismisses. The wait test checks the fixed texts, the hidden button, and that close
 * reports a dismiss.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cat.mycards.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.account.PreferenceStore;

/** The one-button message, and the wait dialog built from it. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {
    private final Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final StringBuilder heard = new StringBuilder();

    @Before
    public void freshStore() {
        PreferenceStore.getInstance().clearInstance();
    }

    /**
     * Reads the text of the view with the given id. A ClassCastException follows if that view is
     * not a TextView.
     */
    private String text(MessageDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** As HomeFragment.showAlertDialog: the message is a string resource. */
    @Test
    public void alertShowsItsResourceAndCallsTheListener() {
        // The constructor takes the message as a resource id, which is checked below against its
        // resolved English text.
        MessageDialog dialog = new MessageDialog(activity, R.string.exitGameMessage);
        dialog.setTitleText("Oops");
        dialog.setButtonText(activity.getString(R.string.ok));
        dialog.setCloseVisible(true);
        dialog.setListener(new MessageDialog.MessageListener() {
            public void onDismiss() { heard.append("dismiss "); }
            public void onConfirm() { heard.append("confirm "); }
        });
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals("Oops", text(dialog, R.id.title_messageDialog));
        assertEquals("The game in progress will be lost.", text(dialog, R.id.text_messageDialog));
        assertEquals("OK", text(dialog, R.id.button_messageDialog));

        // Confirm is reported but the dialog stays open, so closing it is left to the listener.
        dialog.findViewById(R.id.button_messageDialog).performClick();
        assertTrue(dialog.isShowing());
        // Back is reported, not obeyed, while a listener listens.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.close_messageDialog).performClick();
        assertFalse(dialog.isShowing());
        // One confirm from the button, then one dismiss each from Back and from the close icon.
        assertEquals("confirm dismiss dismiss ", heard.toString());
    }

    /** As MultiPlayerFragment.showWaitingDialog: no button; closing gives up the search. */
    @Test
    public void waitDialogReportsItsClose() {
        WaitDialog dialog = new WaitDialog(activity);
        dialog.setListener(() -> heard.append("dismiss "));
        // Made non-cancelable as the fragment shows it, so the test leaves through the close icon.
        dialog.setCancelable(false);
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals("Please wait", text(dialog, R.id.title_messageDialog));
        // Only the prefix is checked, so any text after "Looking for players" may change without
        // breaking this.
        assertTrue(text(dialog, R.id.text_messageDialog).startsWith("Looking for players"));
        assertEquals(View.GONE, dialog.findViewById(R.id.button_messageDialog).getVisibility());
        dialog.findViewById(R.id.close_messageDialog).performClick();
        assertEquals("dismiss ", heard.toString());
    }
}
