/*
 * Runs the full app through Program and exercises three dialogs. The first is the home friends
 * dialog with its two-page pager. The second is the room invite dialog that hosts a
 * FriendsListFragment. The third is HostRoomDialog with its room id, fee, start button and share
 * actions. Each test waits for HomeFragment, drives clicks through the Program and stops it at the
 * end.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.cat.mycards.Program;
import com.cat.mycards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.screen.FriendsListFragment;
import app.screen.HomeFragment;

/** The dialogs of the friends and of a hosted room, opened as home and the online table open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendAndRoomDialogsTest {

    @Test
    public void homeFriendsDialogSwitchesTabsAndCloses() {
        Program p = Program.start();
        // Waits for home with a limit of 30000. The friends toggle then puts the dialog into
        // home's child fragment manager under "homeInviteDialog".
        HomeFragment home = p.until(HomeFragment.class, 30000);
        p.click(R.id.friendListToggle_home);
        FriendListDialog dialog = (FriendListDialog) home.getChildFragmentManager().findFragmentByTag("homeInviteDialog");
        View view = dialog.requireView();
        ViewPager2 pager = view.findViewById(R.id.viewPager_friendList);
        assertEquals(2, pager.getAdapter().getItemCount());
        // The pager opens on page 0, the friends list, and the invite tab moves it to page 1.
        assertEquals(0, pager.getCurrentItem());
        p.click(view.findViewById(R.id.inviteList));
        assertEquals(1, pager.getCurrentItem());
        p.click(view.findViewById(R.id.close_homeFriendListDialog));
        // Closing removes the dialog fragment rather than only hiding it.
        assertFalse(dialog.isAdded());
        p.stop();
    }

    @Test
    public void roomInviteDialogHostsTheFriendsListAndCloses() {
        Program p = Program.start();
        p.until(HomeFragment.class, 30000);
        FriendListFragment dialog = new FriendListFragment();
        dialog.show(p.activity.getSupportFragmentManager(), "inviteDialog");
        // The child fragment is added asynchronously, so the test waits until the dialog is
        // resumed and its placeholder holds a FriendsListFragment.
        p.until("the friends list", () -> dialog.isResumed()
                && dialog.getChildFragmentManager().findFragmentById(R.id.placeHolder) instanceof FriendsListFragment, 5000);
        p.click(dialog.requireView().findViewById(R.id.close_friendListDialog));
        assertFalse(dialog.isAdded());
        p.stop();
    }

    @Test
    public void hostRoomDialogShowsTheRoomAndOffersStartWhenPlayersAreIn() {
        Program p = Program.start();
        p.until(HomeFragment.class, 30000);
        List<String> heard = new ArrayList<>();
        HostRoomDialog dialog = new HostRoomDialog(p.activity, 0);
        dialog.setBet(25000);
        dialog.setPlayerCount(2);
        dialog.setRoomId("12345678");
        dialog.setListener(new HostRoomDialog.HostDialogListener() {
            @Override public void onFacebookInvite(String roomId) { heard.add("invite " + roomId); }
            @Override public void onCopy(String roomId) { heard.add("copy " + roomId); }
            @Override public void onWhatsApp(String roomId) { heard.add("whatsapp " + roomId); }
            @Override public void onShare(String roomId) { heard.add("share " + roomId); }
            @Override public void onStartGame() { heard.add("start"); }
            @Override public void cancel() { heard.add("cancel"); }
        });
        dialog.show();
        // One step lets the dialog apply the bet, player count and room id that were set before
        // show.
        p.step();
        assertEquals("12345678", ((TextView) dialog.findViewById(R.id.roomId_hostDialog)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.roomFee_hostDialog)).getText().toString().contains("25K"));
        // With the count at 2 and no status set, the start button is not shown.
        assertFalse(dialog.findViewById(R.id.startGame_hostDialog).isShown());
        dialog.setPlayerCount(3);
        // With 3 players and status 2, the message becomes roomMsg3P.
        dialog.setStatus(2);
        assertEquals(p.activity.getString(R.string.roomMsg3P),
                ((TextView) dialog.findViewById(R.id.message_hostDialog)).getText().toString());
        p.click(dialog.findViewById(R.id.copy_hostDialog));
        p.click(dialog.findViewById(R.id.share_hostDialog));
        p.click(dialog.findViewById(R.id.startGame_hostDialog));
        // Start is reported once it is shown after the status change. Copy and share both pass the
        // room id; whatsapp and the Facebook invite are never tapped.
        assertEquals(List.of("copy 12345678", "share 12345678", "start"), heard);
        dialog.dismiss();
        p.stop();
    }
}
