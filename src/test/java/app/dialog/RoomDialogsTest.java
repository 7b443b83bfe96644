/*
 * Shows the saved-room and room-code dialogs and checks that each puts the room id and entry fee
 * into labelled text. Every listener call is appended to a list so that order and count are
 * compared at once. The saved-room dialog's yes and no report without closing, while its close
 * icon dismisses and reports nothing. The room-code dialog reports copy, join and close, passing
 * along the room id and fee it was given.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cat.mycards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The saved-room and room-code dialogs: room and fee shown, each button tells its listener. */
@RunWith(RobolectricTestRunner.class)
public class RoomDialogsTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * Takes the base Dialog type so both dialog classes share one text reader.
     */
    private String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** As ChallengeRoomFragment.showRoomDialog and MainActivity.showSavedRoomDialog. */
    @Test
    public void savedRoomShowsRoomAndFeeAndAnswersYesOrNo() {
        List<String> calls = new ArrayList<>();
        SavedRoomDialog dialog = new SavedRoomDialog(activity);
        dialog.setRoomId("R42");
        // The fee is passed as an int and shown shortened: 25000 appears as "25K coins".
        dialog.setEntryFee(25000);
        dialog.setListener(new SavedRoomDialog.SavedRoomListener() {
            @Override
            public void onYes() {
                calls.add("yes");
            }

            @Override
            public void onNo() {
                calls.add("no");
            }
        });
        dialog.show();

        assertEquals("Room id : R42", text(dialog, R.id.roomId_savedRoomDialog));
        assertEquals("Entry fee : 25K coins", text(dialog, R.id.entryFee_savedRoomDialog));
        dialog.findViewById(R.id.yes_savedRoomDialog).performClick();
        dialog.findViewById(R.id.no_savedRoomDialog).performClick();
        assertEquals(List.of("yes", "no"), calls);
        // Yes and No were each reported, and neither closed the dialog.
        assertTrue(dialog.isShowing());
        // Close cancels without a word to the listener.
        dialog.findViewById(R.id.close_exitDialog).performClick();
        assertFalse(dialog.isShowing());
        // Still two calls, so the close added nothing to the list.
        assertEquals(2, calls.size());
    }

    /** As MainActivity.showRoomCodeDialog, for an invite link carrying a room and its fee. */
    @Test
    public void roomCodeCopiesJoinsAndCloses() {
        List<String> calls = new ArrayList<>();
        RoomCodeDialog dialog = new RoomCodeDialog(activity);
        dialog.setRoomId("AB12");
        // Here the fee is passed as a String, and 500 appears as "500 coins".
        dialog.setRoomFee("500");
        dialog.setListener(new RoomCodeDialog.Listener() {
            @Override
            public void onCopy(String code) {
                calls.add("copy " + code);
            }

            @Override
            public void onClose() {
                calls.add("close");
            }

            @Override
            public void onJoin(String code, String fee) {
                calls.add("join " + code + " " + fee);
            }
        });
        dialog.show();

        assertEquals("Room id : AB12", text(dialog, R.id.roomId_roomCodeDialog));
        assertEquals("Entry fee : 500 coins", text(dialog, R.id.roomFee_roomCodeDialog));
        dialog.findViewById(R.id.copy_roomCodeDialog).performClick();
        dialog.findViewById(R.id.join_roomCodeDialog).performClick();
        dialog.findViewById(R.id.close_roomCodeDialog).performClick();
        // Copy passes the room id, join passes the id and the fee string, and close passes
        // nothing, each in click order.
        assertEquals(List.of("copy AB12", "join AB12 500", "close"), calls);
    }
}
