/*
 * Opens the count picker and checks that the grid lays out five entries. It then taps the third
 * entry and verifies that the string "3" reaches the listener and that the dialog closes itself.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cat.mycards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The single-player setup's count picker, opened as SinglePlayerFragment2 opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerCountDialogTest {

    @Test
    public void aTappedCountIsReturnedAndClosesTheDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String[] chosen = {null};
        PlayerCountDialog dialog = new PlayerCountDialog(activity);
        dialog.setListener(count -> chosen[0] = count);
        dialog.show();
        ShadowLooper.idleMainLooper();

        RecyclerView grid = dialog.findViewById(R.id.imageGridView);
        // getChildCount counts laid-out child views, not adapter items, so this expects all five
        // entries to be laid out at once.
        assertEquals(5, grid.getChildCount());
        TextView three = (TextView) grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("3", three.getText().toString());
        three.performClick();

        // The count arrives as a String, not an int.
        assertEquals("3", chosen[0]);
        assertFalse(dialog.isShowing());
    }
}
