/*
 * Tests online play with friends end to end under Robolectric against the Firebase backend the app
 * uses. Each test starts the app with Program.start and waits for home. Where a second party is
 * needed, it signs one in through SecondPlayer, whose room object and fields (roomCode, seed,
 * matchStatus) follow what that player sees. The tests cover a hosted room joined by its code, a
 * challenge delivered while the app runs and as notifications after it stops, and the friends list
 * after a permission grant and under fast scrolling. Waits go through p.until with a condition and
 * a time limit, and p.runFor lets time pass.
 */
package com.cat.mycards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cat.mycards.game.GameSnapshot;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.Map;

import app.account.LoginManager;
import app.account.PreferenceStore;
import app.dialog.FriendListDialog;
import app.dialog.HostRoomDialog;
import app.dialog.MessageDialog;
import app.screen.ChallengeRoomFragment;
import app.screen.HomeFragment;
import app.screen.MultiPlayerFragment;

/** Online play with friends: a hosted private room, a friend's challenge, the friends list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayWithFriendsTest {

    @Test
    public void aHostedRoomShowsItsCodeTakesASecondPlayerByItAndStartsOnBothTables() {
        Program p = Program.start();
        p.until(HomeFragment.class, 30000);
        p.click(R.id.friends);
        p.until(ChallengeRoomFragment.class, 10000);
        p.click(R.id.createRoom_challengeFragment);
        MultiPlayerFragment online = p.until(MultiPlayerFragment.class, 10000);
        // Creating a room opens the online screen, and the host dialog appears there once the
        // server has given the room a code.
        p.until("the host's dialog", () -> Program.dialog() instanceof HostRoomDialog, 30000);
        Dialog host = Program.dialog();
        String code = text(host, R.id.roomId_hostDialog);
        assertEquals(online.getRoomCode(), code);
        // Start stays hidden while the host is alone in the room.
        assertFalse(host.findViewById(R.id.startGame_hostDialog).isShown());

        SecondPlayer second = SecondPlayer.signIn(p);
        // The second player sets the code, then joins; its roomCode field is filled once the join
        // is accepted.
        second.room.setRoomId(code);
        second.room.joinRoom(code);
        p.until("the second player in the room", () -> code.equals(second.roomCode), 10000);
        // Start appears only after the second player has joined.
        p.until("Start", () -> host.findViewById(R.id.startGame_hostDialog).isShown(), 10000);
        p.click(host.findViewById(R.id.startGame_hostDialog));
        // The server starts the room's game: both players get its seed, and the host's table deals two hands.
        p.until("the deal", () -> p.players().size() == 2 && p.human() != null && p.human().getCardCount() == 7, 60000);
        // The second player's seed is filled when that player receives the game's start.
        p.until("the second player's start", () -> second.seed != null, 10000);
        assertEquals(2, second.matchStatus);
        // Starting the game closes the host dialog.
        assertFalse(host.isShowing());
        p.stop();
    }

    @Test
    public void aChallengeFromASecondPlayerArrivesAsAPushAndItsTapJoinsTheRoom() {
        Program p = Program.start();
        p.until(HomeFragment.class, 30000);
        // This device's signed-in user is the one the invite targets.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SecondPlayer second = SecondPlayer.signIn(p);
        second.room.createWithBet(1);
        p.until("the second player's room", () -> second.roomCode != null, 10000);
        // The last argument is the entry fee, as the notification test's entryFee extras show.
        second.invite(p, uid, second.roomCode, 100);
        // The server relays it to this device's token; the messaging service hands it to the app.
        RecyclerView challenges = p.activity.findViewById(R.id.challengeList);
        // Both counts must be 1: the adapter holds the challenge and the list has laid out its
        // row.
        p.until("the challenge", () -> challenges.getAdapter().getItemCount() == 1 && challenges.getChildCount() == 1, 10000);
        assertTrue(((TextView) challenges.getChildAt(0).findViewById(R.id.message_challengeRow)).getText().toString()
                .contains("Second Player"));
        p.click(challenges.getChildAt(0));
        p.until(MultiPlayerFragment.class, 10000);
        p.until("the invitee's dialog", () -> Program.dialog() instanceof MessageDialog, 30000);
        // The invitee waits for the host to start, so the message dialog shows the waiting text.
        assertEquals(p.activity.getString(R.string.waitingToStartMsg), text(Program.dialog(), R.id.text_messageDialog));
        // The room node under R, keyed by the code, must list the creator as p1 and this user as
        // p2.
        GameSnapshot room = p.read(second.database.child("R").child(second.roomCode), GameSnapshot.class);
        assertEquals(second.uid(), room.getP1());
        assertEquals(uid, room.getP2());
        p.stop();
    }

    @Test
    public void invitesThatArriveWhileTheAppIsClosedEachKeepTheirOwnRoomInTheirNotification() {
        Program p = Program.start();
        p.until(HomeFragment.class, 30000);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SecondPlayer second = SecondPlayer.signIn(p);
        // Stopping the app before the invites means none can reach a running screen.
        p.stop();
        // A closed app's process holds no in-app callback: each invite is posted as a notification.
        LoginManager.getInstance().clearInstance();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        second.invite(p, uid, "ROOM1", 100);
        // Each invite adds its own notification; the count reaching 2 shows the second one did not
        // replace the first.
        p.until("the first notification", () -> shadowOf(manager).size() == 1, 10000);
        second.invite(p, uid, "ROOM2", 200);
        p.until("the second notification", () -> shadowOf(manager).size() == 2, 10000);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // The fee, with a space on each side in the notification text, tells which invite a
            // notification belongs to.
            String room = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(" 100 ") ? "ROOM1" : "ROOM2";
            // Each tap intent keeps its own room and fee, ROOM1 with 100 and ROOM2 with 200, not
            // the last invite's values.
            assertEquals(room, tap.getStringExtra("roomId"));
            assertEquals(room.equals("ROOM1") ? 100 : 200, tap.getLongExtra("entryFee", 0));
            assertEquals("Second Player", tap.getStringExtra("sName"));
        }
    }

    @Test
    public void theFriendsPermissionGrantedShowsTheFriendsList() {
        Program p = Program.start();
        HomeFragment home = p.until(HomeFragment.class, 30000);
        p.click(R.id.fbLogIn_home);
        // Login is complete once the stored user's provider reads "fb".
        p.until("the Facebook login", () -> "fb".equals(PreferenceStore.getInstance().getUser().getP()), 20000);
        // The user declined the friends at the login; the Facebook account has one friend.
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The new token grants only public_profile, so the friends permission counts as not
        // granted.
        AccessToken.setCurrentAccessToken(new AccessToken(token.getToken(), token.getUserId(), Collections.singleton("public_profile")));
        FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.stand_in", 0).edit()
                .putString("friends", "[{\"id\":\"100000000000001\",\"first_name\":\"Kim\"}]").apply();
        p.click(R.id.friendListToggle_home);
        // The dialog is looked up by the tag the home screen shows it under.
        FriendListDialog dialog = (FriendListDialog) home.getChildFragmentManager().findFragmentByTag("homeInviteDialog");
        p.until("the friends page", () -> dialog.isResumed() && dialog.requireView().findViewById(R.id.fetchFriends_friendList) != null
                && dialog.requireView().findViewById(R.id.fetchFriends_friendList).isShown(), 10000);
        // The friends page is the first page, index 0.
        assertEquals(0, ((ViewPager2) dialog.requireView().findViewById(R.id.viewPager_friendList)).getCurrentItem());
        // Fetch asks for the friends permission; once it is granted, the permission prompt hides
        // and the list shows the one friend.
        p.click(dialog.requireView().findViewById(R.id.fetchFriends_friendList));
        View list = dialog.requireView().findViewById(R.id.friendListView);
        p.until("the friends list", list::isShown, 10000);
        assertFalse(dialog.requireView().findViewById(R.id.fetchFriendsPermissionParent).isShown());
        assertEquals(1, ((RecyclerView) list).getAdapter().getItemCount());
        p.stop();
    }

    @Test
    public void aFriendsRowThatScrollsOnBeforeItsInfoArrivesKeepsItsOwnFriend() {
        Program p = Program.start();
        HomeFragment home = p.until(HomeFragment.class, 30000);
        p.click(R.id.fbLogIn_home);
        p.until("the Facebook login", () -> "fb".equals(PreferenceStore.getInstance().getUser().getP()), 20000);
        JSONArray friends = new JSONArray();
        // Forty friends, with ids ending 10 through 49 and names F0 to F39, are more than one
        // screen holds.
        for (int i = 0; i < 40; i++) {
            friends.put(new JSONObject(Map.of("id", "2000000000000" + (10 + i), "first_name", "F" + i)));
        }
        FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.stand_in", 0).edit()
                .putString("friends", friends.toString()).apply();
        p.click(R.id.friendListToggle_home);
        FriendListDialog dialog = (FriendListDialog) home.getChildFragmentManager().findFragmentByTag("homeInviteDialog");
        p.until("the friends list", () -> dialog.isResumed() && dialog.requireView().findViewById(R.id.friendListView) != null
                && ((RecyclerView) dialog.requireView().findViewById(R.id.friendListView)).getChildCount() > 0, 10000);
        RecyclerView list = dialog.requireView().findViewById(R.id.friendListView);
        // One second lets the first screen's info requests finish before the row count is taken.
        p.runFor(1000);
        // The friends one screen further down play too; those further on do not.
        int rows = list.getChildCount();
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        // Only friends rows to 2*rows-1 get a mapping and a profile. For example, with 10 visible
        // rows, friends 10 to 19 do.
        for (int i = rows; i < 2 * rows; i++) {
            db.child("Mapping").child("2000000000000" + (10 + i)).setValue("uid" + i);
            db.child("U").child("uid" + i).setValue(Map.of("n", "Player " + i, "a", "2"));
        }
        // One screen down, then three more at once: the rows are bound, then bound again to other
        // friends, before their infos arrive.
        list.scrollBy(0, list.getHeight());
        list.scrollBy(0, 3 * list.getHeight());
        // After four screens of scrolling, the visible rows show friends past 2*rows, who have no
        // profile. Every name must therefore stay empty, and a row must not show info that arrived
        // for a friend it was bound to earlier.
        p.runFor(1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals("", ((TextView) list.getChildAt(i).findViewById(R.id.name_friendRow)).getText().toString());
        }
        p.stop();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
