/*
 * Both tests write "asi" = "2" into the remote config's server-side preferences before a start, so
 * that the start logs in on the server named "2". The first compares a start without the value,
 * which saves no login for "2", with one that has it, and checks that the same user is signed in
 * on both FirebaseApps. The second goes online from home, reads the player's seat under "ps",
 * finds its game only in the second database, and taps draw to see a move written there.
 */
package com.cat.mycards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.cat.mycards.game.RoomData;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import app.account.PreferenceStore;
import app.screen.GameRoomFragment;
import app.screen.HomeFragment;
import app.screen.MultiPlayerFragment;
import gameserver.TokenServer;

/** The game's other servers, listed on the remote config's server side ("asi"): a login on each, and a match there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServersTest {

    /**
     * Commit writes synchronously, so the value is in place before the next Program.start reads
     * it.
     */
    private static SharedPreferences.Editor remoteConfig() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("firebase_remote_config_server", 0).edit();
    }

    @Test
    public void signingInSavesALoginOnASecondListedServer() throws Exception {
        Program p = Program.start();
        p.until(HomeFragment.class, 30000);
        assertNull(PreferenceStore.getInstance().getAppInfo("2"));
        p.stop();

        remoteConfig().putString("asi", "2").commit();
        p = Program.start();
        // The start waits for the saved login rather than for home; home is awaited afterwards, at
        // the end.
        p.until("the login on server 2", () -> PreferenceStore.getInstance().getAppInfo("2") != null, 30000);
        assertTrue(PreferenceStore.getInstance().getSavedApps().contains("2"));
        // The token server's custom token signs in the same user there.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // FirebaseApp.getInstance("2") throws if no app of that name was initialized, so this line
        // also proves that the app exists.
        assertEquals(uid, FirebaseAuth.getInstance(FirebaseApp.getInstance("2")).getCurrentUser().getUid());
        p.until(HomeFragment.class, 30000);
        p.stop();
    }

    @Test
    public void aQuickMatchOfAPlayerWhoAnnouncesTheSecondServerIsSeatedThere() throws Exception {
        // The value is written before the only start, so that start already reads it.
        remoteConfig().putString("asi", "2").commit();
        Program p = Program.start();
        p.until(HomeFragment.class, 30000);
        p.until("the login on server 2", () -> PreferenceStore.getInstance().getAppInfo("2") != null, 30000);
        p.click(R.id.multiplayer);
        MultiPlayerFragment online = p.until(MultiPlayerFragment.class, 10000);
        // The online table is a GameRoomFragment inside MultiPlayerFragment's child fragment
        // manager; matchmaking gets 60 s.
        p.until("the online table", () -> online.getChildFragmentManager().findFragmentById(R.id.gameViewHolder) instanceof GameRoomFragment, 60000);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        RoomData seat = p.read(FirebaseDatabase.getInstance().getReference().child("ps").child(uid), RoomData.class);
        assertEquals(2, seat.getS());
        // The seat's game id is looked up in the database of server "2" through TokenServer, and
        // must exist there but not in the default database.
        DatabaseReference game = FirebaseDatabase.getInstance(TokenServer.databaseUrl("2")).getReference().child("G").child(seat.getId());
        assertNotNull(p.read(game, Map.class));
        assertNull(p.read(FirebaseDatabase.getInstance().getReference().child("G").child(seat.getId()), Map.class));

        // The human's draw goes out as a move in the second database and comes back as a card.
        p.until("the human's turn", () -> p.human() != null && p.human().getMyTurn() && p.find("DrawPassButton") != null, 60000);
        // The count is taken before the tap, so the wait below demands exactly one card more.
        int before = p.human().getCardCount();
        // tap maps the button's centre from stage to screen coordinates and sends touchDown and
        // touchUp to the game's InputProcessor, with one frame after each.
        p.tap(p.find("DrawPassButton"));
        p.until("the drawn card", () -> p.human().getCardCount() == before + 1, 30000);
        // After the draw, the node "M" under the game in the second database must hold a value.
        assertNotNull(p.read(game.child("M"), Map.class));
        p.stop();
    }
}
