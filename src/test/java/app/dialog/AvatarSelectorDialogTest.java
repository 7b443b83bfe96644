/*
 * Opens an AvatarSelectorDialog with avatar "3" preselected and checks its 45-tile grid. The
 * preselected tile is highlighted, and a tap moves the highlight without telling the listener.
 * Continue then reports the highlighted avatar, and close reports a close request.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cat.mycards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The avatar picker, opened as HomeFragment and SinglePlayerFragment2 open it. */
@RunWith(RobolectricTestRunner.class)
public class AvatarSelectorDialogTest {

    @Test
    public void theTappedAvatarIsHighlightedAndReturnedOnContinue() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        AvatarSelectorDialog dialog = new AvatarSelectorDialog(activity);
        dialog.setSelectedAvatar("3");
        dialog.setListener(new AvatarSelectorDialog.AvatarSelectorListener() {
            @Override
            public void onAvatarSelected(String avatarImage) {
                events.add("selected " + avatarImage);
            }

            @Override
            public void onCloseRequested() {
                events.add("close");
            }
        });
        dialog.show();
        // Runs pending main-thread work so the grid is laid out and its holders exist.
        ShadowLooper.idleMainLooper();

        RecyclerView grid = dialog.findViewById(R.id.imageGridView);
        assertEquals(45, grid.getAdapter().getItemCount());
        // Avatar "3" sits at position 2, because positions start at 0 and avatar names at 1.
        assertTrue(tile(grid, 2).isSelected());

        tile(grid, 6).performClick();
        // Lets the rebinds requested by the tap run before the highlight is read.
        ShadowLooper.idleMainLooper();
        assertTrue(tile(grid, 6).isSelected());
        assertFalse(tile(grid, 2).isSelected());
        assertTrue("a tap only records the choice", events.isEmpty());

        dialog.findViewById(R.id.call_continue_changeAvtar).performClick();
        dialog.findViewById(R.id.close_avatarDialog).performClick();
        // Tile 6 is reported as "7", the same off-by-one shift as the preselected avatar.
        assertEquals(List.of("selected 7", "close"), events);
    }

    private static View tile(RecyclerView grid, int position) {
        // Works only for positions that have a bound holder; for a tile with no holder this lookup
        // gives null and the call throws.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
