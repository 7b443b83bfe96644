package com.cat.mycards;

import android.app.Activity;

import com.cat.mycards.game.GameSnapshot;
import com.cat.mycards.game.PlayerSlots;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import app.account.MatchCallback;
import app.account.MatchRoom;

/**
 * A second player on the same database: another MatchRoom, signed in on its own auth, that plays only
 * that player's part (it has no screen, so its room has no activity) and keeps what its room reports.
 */
public final class SecondPlayer implements MatchCallback {
    public final FirebaseAuth auth;
    public final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    public final MatchRoom room;
    /** The room that it created or joined. */
    public String roomCode;
    public int matchStatus = -1;
    public Long seed;

    private SecondPlayer(FirebaseAuth auth) {
        this.auth = auth;
        room = new MatchRoom(null, database, auth);
        room.setCallback(this);
    }

    /** Signs in as a new anonymous user of its own app, while the program runs. */
    public static SecondPlayer signIn(Program p) {
        FirebaseApp app = FirebaseApp.initializeApp(p.activity,
                new FirebaseOptions.Builder().setApplicationId("second-player").build(), "secondPlayer");
        SecondPlayer player = new SecondPlayer(FirebaseAuth.getInstance(app));
        player.auth.signInAnonymously();
        p.until("the second player's sign-in", () -> player.auth.getCurrentUser() != null, 10000);
        return player;
    }

    public String uid() {
        return auth.getCurrentUser().getUid();
    }

    /** Invites a user to a room, as MainActivity.sendChallenge writes it: SM/<uid> with the user's token. */
    public void invite(Program p, String uid, String roomCode, long fee) {
        String token = p.read(database.child("T").child(uid), String.class);
        Map<String, Object> message = new HashMap<>();
        message.put("s", uid());
        message.put("n", "Second Player");
        message.put("a", "2");
        message.put("t", 1);
        message.put("r", roomCode);
        message.put("f", fee);
        message.put("rc", token);
        database.child("SM").child(uid).push().updateChildren(message);
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public void onRoomJoined(String roomId) {
        roomCode = roomId;
    }

    @Override
    public void onMatchStatusChanged(int status) {
        matchStatus = status;
    }

    @Override
    public void onSeedReceived(long seed) {
        this.seed = seed;
    }

    @Override
    public void onPlayersChanged(PlayerSlots players) {
    }

    @Override
    public void onRoomUpdated(GameSnapshot room) {
    }

    @Override
    public void onRoomError() {
    }

    @Override
    public void onLeftRoom() {
    }

    @Override
    public void onRoomCreated(String roomId) {
        roomCode = roomId;
    }

    @Override
    public void onExitResult(boolean success) {
    }

    @Override
    public void onCommandSent() {
    }

    @Override
    public void onCommandFailed() {
    }

    @Override
    public void setMatchMove(String move) {
    }

    @Override
    public void setMatchHurray(String hurray) {
    }
}
