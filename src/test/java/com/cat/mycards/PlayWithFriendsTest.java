package com.cat.mycards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.dialog.HostRoomDialog;
import app.screen.ChallengeRoomFragment;
import app.screen.HomeFragment;
import app.screen.MultiPlayerFragment;

/** Online play with friends: a hosted private room. */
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
        p.until("the host's dialog", () -> Program.dialog() instanceof HostRoomDialog, 30000);
        Dialog host = Program.dialog();
        String code = text(host, R.id.roomId_hostDialog);
        assertEquals(online.getRoomCode(), code);
        assertFalse(host.findViewById(R.id.startGame_hostDialog).isShown());

        SecondPlayer second = SecondPlayer.signIn(p);
        second.room.setRoomId(code);
        second.room.joinRoom(code);
        p.until("the second player in the room", () -> code.equals(second.roomCode), 10000);
        p.until("Start", () -> host.findViewById(R.id.startGame_hostDialog).isShown(), 10000);
        p.click(host.findViewById(R.id.startGame_hostDialog));
        // The server starts the room's game: both players get its seed, and the host's table deals two hands.
        p.until("the deal", () -> p.players().size() == 2 && p.human() != null && p.human().getCardCount() == 7, 60000);
        p.until("the second player's start", () -> second.seed != null, 10000);
        assertEquals(2, second.matchStatus);
        assertFalse(host.isShowing());
        p.stop();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
