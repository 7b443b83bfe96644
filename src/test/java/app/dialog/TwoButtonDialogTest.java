/*
 * Configures the yes/no dialog entirely through setters before showing it: title, message, button
 * texts, backgrounds, and close and No visibility. It then clicks yes, no and the close icon and
 * records each listener call in order. The show helper attaches the recording listener, so each
 * test must assign dialog before calling it.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.cat.mycards.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.account.PreferenceStore;

/** The yes/no dialog, as SinglePlayerFragment asks to resume and MainActivity offers to share. */
@RunWith(RobolectricTestRunner.class)
public class TwoButtonDialogTest {
    private final Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final StringBuilder heard = new StringBuilder();
    private TwoButtonDialog dialog;

    @Before
    public void freshStore() {
        PreferenceStore.getInstance().clearInstance();
    }

    /**
     * dialog must already be built here, or setListener throws a NullPointerException.
     */
    private void show() {
        dialog.setListener(new TwoButtonDialog.TwoButtonListener() {
            public void onNo() { heard.append("no "); }
            public void onYes() { heard.append("yes "); }
            public void onCancel() { heard.append("cancel "); }
        });
        dialog.show();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * No looper drain after the click, so the listener calls are expected to happen synchronously.
     */
    private void click(int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void resumeQuestionCallsYesNoAndCancel() {
        dialog = new TwoButtonDialog(activity);
        dialog.setTitleText("Game in progress");
        dialog.setMessage("Resume the game you left?");
        dialog.setYesText(activity.getString(R.string.yes));
        dialog.setNoText(activity.getString(R.string.no));
        dialog.setNoBackground(ContextCompat.getDrawable(activity, R.drawable.red_button_bg));
        dialog.setYesBackground(ContextCompat.getDrawable(activity, R.drawable.green_button_bg));
        dialog.setCancelable(false);
        // Close and No are made visible, as the resume prompt shows them.
        dialog.setCloseVisible(true);
        dialog.setNoVisible(true);
        show();
        assertEquals("Game in progress", text(R.id.title));
        assertEquals("Resume the game you left?", text(R.id.message));
        assertEquals("Yes", text(R.id.yes_exitDialog));
        assertEquals("No", text(R.id.no_exitDialog));
        click(R.id.yes_exitDialog);
        click(R.id.no_exitDialog);
        click(R.id.close_exitDialog);
        // The close icon maps to onCancel, which is separate from onNo.
        assertEquals("yes no cancel ", heard.toString());
    }
}
