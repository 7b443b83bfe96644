/*
 * Runs one player's online card match against a Firebase Realtime Database. It creates or joins
 * private rooms under "R", or joins a random queue by writing a "~"-joined command under "cmd",
 * then waits on the player's "ps/<uid>" record for a game assignment. Once a record with an id
 * arrives, it may reconnect to another database through ShareUtils, then watches the game's
 * "G/<id>/s" status; status 2 triggers reads of the seed and the "O" stats and a watch on the "P"
 * player slots. Moves and hurrays are written and watched under "G/<id>/M/<hand>/<move>". Results
 * go out through the MatchCallback from setCallback, which clearPlayerStatus and the room listener
 * use without a null check, so it must be set first.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cat.mycards.MainActivity;
import com.cat.mycards.game.GameSnapshot;
import com.cat.mycards.game.PlayerIds;
import com.cat.mycards.game.PlayerInfo;
import com.cat.mycards.game.PlayerSlots;
import com.cat.mycards.game.RoomData;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.Transaction.Result;
import com.google.gson.Gson;

import app.model.GameData;
import app.model.PlayerProfile;
import app.model.UserStats;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * Holds one player's matchmaking and in-game session. The listener fields are created once per
 * instance, and the watch and remove methods attach them to, or detach them from, whichever
 * references are current.
 */
public class MatchRoom {
    /**
     * Root of the database in use. onServerAuthReady replaces it with the assigned server's root,
     * so every path built afterwards points at that server.
     */
    private com.google.firebase.database.DatabaseReference rootRef;
    /**
     * Auth for the database in use. It is swapped together with rootRef so that getCurrentUser
     * matches the connected server.
     */
    private FirebaseAuth auth;
    /**
     * Each reference is held only while its listener is attached, so the matching remove method
     * can detach it and reset it to null.
     */
    private com.google.firebase.database.DatabaseReference statusRef, seedRef, movesRef, p1HurrayRef, p2HurrayRef, userStatsRef, p3HurrayRef, p4HurrayRef;
    private final ValueEventListener statusListener = new StatusListener(this);
    private MatchCallback callback;
    private final ValueEventListener seedListener = new SeedListener(this);
    private final ValueEventListener movesListener = new MovesListener(this);
    private final ValueEventListener hurrayListener = new HurrayListener(this);
    private final ValueEventListener userStatsListener = new UserStatsListener(this);
    /**
     * Last value read from G/<id>/s by StatusListener. It stays -1 until the first read, which
     * leaveBeforeStart treats as not yet started.
     */
    private int matchStatus = -1;
    /**
     * Stake for the current room or random queue. createWithBet and joinWithBet set it, and the
     * room listener and a successful join overwrite it from the room's B field.
     */
    private int bet;
    private String roomId;

    private com.google.firebase.database.DatabaseReference roomRef;
    /**
     * Latest ps/<uid> record that carried an id. getPlayerInfo reads other players' details from
     * it, and switchServer reads its server id.
     */
    private RoomData serverStatus;

    /**
     * This player's slot in the assigned game, such as "p2". It stays empty until an assignment
     * arrives and is the key under G/<id>/O/P in exitGame.
     */
    private String mySlot = "";
    /**
     * roomCreated is set only after the room write succeeds, and joined only after a join leaves
     * this player in a slot. Nothing in this class clears either flag.
     */
    private boolean roomCreated, joined;
    /**
     * Static, so every MatchRoom shares it and a new instance keeps it until clearGameId resets
     * it.
     */
    private static String gameId;

    /**
     * Stats block stored by UserStatsListener. getPlayerData returns null until it is filled.
     */
    private GameData gameData;
    private com.google.firebase.database.DatabaseReference playerStatusRef;

    private PlayerSlots players;
    private com.google.firebase.database.DatabaseReference playersRef;
    /**
     * Keeps the latest G/<id>/O/P value and forwards it. watchPlayers attaches it only once the
     * match status reaches 2.
     */
    private final ValueEventListener playersListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            // players becomes null when the node is deleted, and it is passed to the callback as
            // it is.
            players = dataSnapshot.getValue(PlayerSlots.class);
            Log.d("###", "playersChanged : " + dataSnapshot);
            ToastHelper.getInstance().showToast("P NODE, RECEIVED DATA :\n" + dataSnapshot);
            if (callback != null) {
                callback.onPlayersChanged(players);
            }
        }
    };


    /**
     * Watches R/<roomId> for both the creator and joiners once their room write has succeeded.
     */
    private final ValueEventListener roomListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            ToastHelper.getInstance().showToast("ROOM NODE, RECEIVING DATA :\n" + dataSnapshot);
            if (dataSnapshot.getValue() == null) {
                return;
            }
            // Snapshots whose key is not the current roomId are ignored. So are rooms this player
            // no longer occupies, for example after leaveBeforeStart emptied the slot.
            if (!Objects.equals(dataSnapshot.getKey(), roomId)) {
                return;
            }

            GameSnapshot game = dataSnapshot.getValue(GameSnapshot.class);
            if(!isPlayerInRoom(game)){
                return;
            }

            // The bet follows the room, so a joiner's stake becomes the creator's B value.
            bet = game.getB();
            callback.onRoomUpdated(game);
        }
    };

    /**
     * Reacts to the ps/<uid> record that assigns a game. A record with m true means matching is
     * still under way; one with m false and an id is the assignment; anything else is ignored.
     */
    private final ValueEventListener playerStatusListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

            ToastHelper.getInstance().showToast("PS NODE, RECEIVED DATA :\n" + dataSnapshot);
            ToastHelper.getInstance().showToast("Player Status Changed. : " + dataSnapshot);
            Log.d("###", "player status : " + dataSnapshot);

            if (dataSnapshot.getValue() == null) {
                return;
            }
            RoomData in = dataSnapshot.getValue(RoomData.class);
            if (in == null) {
                return;
            }
            if (in.isM()) {
                ToastHelper.getInstance().showToast("waiting for other player");
            } else if (in.getId() != null) {
                ToastHelper.getInstance().showToast("Match created.");
                // The id and server are stored in preferences before the switch. Clock sync on the
                // current database stops because onServerAssigned restarts it on whichever
                // database holds the game.
                serverStatus = in;
                PreferenceStore.getInstance().setLastGameId(in.getId());
                PreferenceStore.getInstance().setLastServerId(in.getS());
                ServerTimeSync.getInstance().stopSync();
                onServerAssigned(in);
            }
        }
    };

    /**
     * context is not kept. The database and auth passed in are used until a server switch replaces
     * them.
     */
    public MatchRoom(Context context, com.google.firebase.database.DatabaseReference rootRef, FirebaseAuth auth) {
        this.rootRef = rootRef;
        this.auth = auth;

    }

    /**
     * Attaches a lasting listener to G/<gameId>/s, first removing any earlier one so only one is
     * attached. Without a game id nothing is attached.
     */
    private void watchMatchStatus() {
        removeStatusListener();
        if (gameId == null || gameId.isEmpty()) {
            return;
        }
        statusRef = rootRef.child("G").child(gameId).child("s");
        statusRef.addValueEventListener(statusListener);

    }

    /**
     * Reads R/<roomId> once to test whether the random code is free. A free code creates the room;
     * a taken one calls createWithBet, which draws a new code and checks again, so this repeats
     * until an unused code turns up. With no roomId nothing happens and no callback fires.
     */
    private void checkRoomCode() {
        if (roomId != null) {
            rootRef.child("R").child(roomId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    ToastHelper.getInstance().showMessage("Failed to create room.", false);
                    if (callback != null) {
                        callback.onRoomError();
                    }
                }

                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                    ToastHelper.getInstance().showToast("ROOM NODE, RECEIVING DATA :\n" + dataSnapshot);
                    if (dataSnapshot.getValue() == null) {
                        createRoom();
                    } else {
                        createWithBet(bet);
                    }
                }
            });
        }
    }

    /**
     * Reads the seed under G/<id>/d as a single-value event, so each call delivers at most one
     * seed.
     */
    private void watchSeed() {
        removeSeedListener();
        if (gameId == null || gameId.isEmpty()) {
            return;
        }
        seedRef = rootRef.child("G").child(gameId).child("d");
        seedRef.addListenerForSingleValueEvent(seedListener);
    }

    /**
     * Reads G/<id>/O once so that UserStatsListener can store the stats block for getPlayerData.
     */
    private void watchUserStats() {
        removeUserStatsListener();
        if (gameId == null || gameId.isEmpty()) {
            return;
        }
        userStatsRef = rootRef.child("G").child(gameId).child("O");
        userStatsRef.addListenerForSingleValueEvent(userStatsListener);
    }

    /**
     * Routes the assignment by server id. Server 1 keeps the current database: time sync restarts
     * there, all listeners are dropped and the status watch begins. Any other id takes the current
     * database offline and connects with the login saved for that id, and onServerAuthReady then
     * runs the same steps. With no saved login or no activity the method returns, and the database
     * stays offline.
     */
    private void onServerAssigned(RoomData in) {
        Log.e("###", "assignedServer : " + in.getS());
        if (in.getS() == Long.parseLong("1")) {

            ServerTimeSync.getInstance().startSync(rootRef.getDatabase());

            gameId = in.getId();
            mySlot = in.getW();
            // detachAllListeners also drops the ps/<uid> and room listeners, so later changes to
            // the room or to the assignment record no longer reach this instance.
            detachAllListeners();
            watchMatchStatus();
        } else {
            rootRef.getDatabase().goOffline();
            String savedInfo = PreferenceStore.getInstance().getAppInfo(String.valueOf(in.getS()));
            if (savedInfo == null || callback.getActivity() == null) {
                return;
            }
            // The saved login JSON is parsed by Gson and handed to connectToServer, whose result
            // arrives as the new auth and database in onServerAuthReady.
            ShareUtils.connectToServer(callback.getActivity(), new Gson().fromJson(savedInfo, JSONObject.class),
                    String.valueOf(in.getS()), (firebaseAuth, firebaseDatabase) ->
                            onServerAuthReady(in, firebaseAuth, firebaseDatabase));
        }

    }

    /**
     * Attaches a lasting listener to G/<id>/O/P after removing any earlier one. keepSynced(false)
     * stops the path from being kept fresh in the local cache while it is not listened to.
     */
    private void watchPlayers() {
        removePlayersListener();
        if (gameId == null || gameId.isEmpty()) {
            return;
        }
        playersRef = rootRef.child("G").child(gameId).child("O").child("P");
        playersRef.keepSynced(false);
        playersRef.addValueEventListener(playersListener);
    }

    /**
     * Needs a non-null roomId, because child() is called on it directly.
     */
    private void watchRoom() {
        removeRoomListener();
        roomRef = rootRef.child("R").child(roomId);
        roomRef.addValueEventListener(roomListener);
    }

    /**
     * Writes a new room under R/<roomId> with this player as creator and first player. Calling
     * updateChildren on R sets only this key and leaves other rooms as they are. The ps record is
     * cleared first, and the result goes to onRoomCreated.
     */
    private void createRoom() {
        clearPlayerStatus();
        GameSnapshot in = new GameSnapshot();
        String uId = auth.getCurrentUser().getUid();
        in.setC(uId);
        in.setP1(uId);
        in.setP1a(PreferenceStore.getInstance().getUser().getA());
        in.setP1n(PreferenceStore.getInstance().getUser().getN());
        in.setP1s(getSavedServerId());
        in.setC1(PreferenceStore.getInstance().getUser().getC());
        // The creator's V1 starts at 42, the same value joinRoom gives each joined slot and the
        // queue command carries. leaveBeforeStart later sets it to 1.
        in.setV1(42);
        in.setB(bet);
        // Status 0 is the waiting state that joinRoom and removeMeFromRoom require.
        in.setS(0);

        Map<String, Object> mData = new HashMap<>();
        mData.put(roomId, in);
        ToastHelper.getInstance().showToast("ROOM NODE, SENDING DATA :\n" + new Gson().toJson(mData));
        rootRef.child("R").updateChildren(mData).addOnCompleteListener(task -> onRoomCreated(task));
    }

    // four random digits followed by the last four digits of the current time
    private String generateRoomCode() {
        StringBuilder temp = new StringBuilder();
        SecureRandom rnd = new SecureRandom();
        for (int i = 0; i < 4; i++) {
            temp.append(rnd.nextInt(10));
        }
        // Example: random digits 3, 0, 7, 1 and a clock ending in ...12005 ms give "3071" plus
        // "2005", so the code is "30712005". A remainder of 5 is padded to "0005". Codes can
        // repeat, which is why checkRoomCode tests each one.
        long time = Calendar.getInstance().getTimeInMillis() % 10000;
        String timeStr = String.format(Locale.ENGLISH, "%04d", time);
        temp.append(timeStr);
        return temp.toString().trim();
    }

    /**
     * Counts slots P1 to P4 that hold a non-empty id. For example "u1", "", null and "u4" give 2,
     * and a null room gives 0.
     */
    private int countPlayers(GameSnapshot game) {
        if (game == null) {
            return 0;
        }
        int count = 0;
        if (game.getP1() != null && !game.getP1().isEmpty()) {
            count++;
        }
        if (game.getP2() != null && !game.getP2().isEmpty()) {
            count++;
        }
        if (game.getP3() != null && !game.getP3().isEmpty()) {
            count++;
        }
        if (game.getP4() != null && !game.getP4().isEmpty()) {
            count++;
        }
        return count;
    }

    /**
     * Marks this player as gone from the running game by writing 3 to G/<id>/O/P/<mySlot>/s. All
     * listeners are dropped first so no game update arrives during the exit. The ps record is
     * cleared whether or not a game id is set, and the write result goes to onExitComplete.
     */
    public void exitGame() {

        if (gameId != null) {

            detachListeners();
            clearPlayerStatus();
            rootRef.child("G").child(gameId).child("O").child("P").child(mySlot).child("s")
                    .setValue(3)
                    .addOnCompleteListener(task1 -> onExitComplete(task1));
        }
        clearPlayerStatus();
    }

    /**
     * Leaves a private room before play. With no room, or a match status of 2 or more, it reports
     * onLeftRoom at once without touching the database.
     */
    public void leaveBeforeStart() {
        if (roomId == null || roomId.isEmpty()) {
            if (callback != null) {
                callback.onLeftRoom();
            }
            return;
        }

        // matchStatus comes only from G/<id>/s, so a private room with no game assigned yet still
        // reads -1 here and goes on to the transaction.
        if (getMatchStatus() >= 2) {
            if (callback != null) {
                callback.onLeftRoom();
            }
            return;
        }

        // The transaction clears only the first slot holding this user's id, blanking its id,
        // avatar, name and server and setting its V field to 1. A room at status 2 or more is left
        // unchanged, but the transaction still succeeds.
        rootRef.child("R").child(roomId).runTransaction(new com.google.firebase.database.Transaction.Handler() {
            @Override
            public Result doTransaction(com.google.firebase.database.MutableData mutableData) {
                GameSnapshot g = mutableData.getValue(GameSnapshot.class);
                if (g != null && g.getS() < 2) {
                    String uid = auth.getCurrentUser().getUid();
                    if (!g.getP1().isEmpty() && g.getP1().equals(uid)) {
                        g.setP1("");
                        g.setP1a("");
                        g.setP1n("");
                        g.setP1s("");
                        g.setV1(1);
                    } else if (!g.getP2().isEmpty() && g.getP2().equals(uid)) {
                        g.setP2("");
                        g.setP2a("");
                        g.setP2n("");
                        g.setP2s("");
                        g.setV2(1);
                    } else if (!g.getP3().isEmpty() && g.getP3().equals(uid)) {
                        g.setP3("");
                        g.setP3a("");
                        g.setP3n("");
                        g.setP3s("");
                        g.setV3(1);
                    } else if (!g.getP4().isEmpty() && g.getP4().equals(uid)) {
                        g.setP4("");
                        g.setP4a("");
                        g.setP4n("");
                        g.setP4s("");
                        g.setV4(1);
                    }
                    mutableData.setValue(g);
                }
                return Transaction.success(mutableData);
            }

            // onLeftRoom fires whatever the outcome. On success, a creator who no longer holds a
            // slot saves the room id in preferences, which clearIfCurrentRoom later compares
            // against.
            @Override
            public void onComplete(DatabaseError d2, boolean c1, com.google.firebase.database.DataSnapshot dss) {
                if (d2 == null) {
                    GameSnapshot g = dss.getValue(GameSnapshot.class);
                    if (isRoomCreator(g) && !isPlayerInRoom(g)) {
                        PreferenceStore.getInstance().setSavedRoom(roomId);
                    }
                }
                if (callback != null) {
                    callback.onLeftRoom();
                }
            }
        });
    }

    private int getMatchStatus() {
        return matchStatus;
    }

    /**
     * Returns this player's avatar, name and country from the stored profile. The order is the
     * same one getPlayerInfo uses for other players from serverStatus.
     */
    private String[] getMyPlayerInfo() {
        String name = PreferenceStore.getInstance().getUser().getN();
        return new String[]{PreferenceStore.getInstance().getUser().getA(), name,
                PreferenceStore.getInstance().getUser().getC()};
    }

    /**
     * The last of the server ids saved at sign-in (getSavedApps) whose login is stored, or "1",
     * the main server, without one.
     */
    private String getSavedServerId() {
        String det = PreferenceStore.getInstance().getSavedApps();
        String result = "1";
        if (det == null || det.isEmpty()) {
            return result;
        }
        String[] va = det.split(",");
        if (va.length <= 0) {
            return result;
        }

        // Later entries override earlier ones, blanks are skipped and ids are trimmed. Example:
        // "3, 7,,9", where 3 and 7 have stored logins and 9 has none, gives "7".
        for (String ava : va) {
            if (!ava.trim().isEmpty()) {
                String temp = PreferenceStore.getInstance().getAppInfo(ava.trim());
                if (temp != null && !temp.isEmpty()) {
                    result = ava.trim();
                }
            }
        }
        return result;
    }


    private void removeStatusListener() {
        if (statusRef != null) {
            statusRef.removeEventListener(statusListener);
            statusRef = null;
        }
    }

    /**
     * Starts random matching by removing ps/<uid>, so the status listener attached later in
     * onCommandSent does not see an old assignment. The local playersRef shadows the field of the
     * same name, which stays untouched. The bet is passed on to onPlayerStatusWritten.
     */
    private void updatePlayerStatus(int bet) {
        com.google.firebase.database.DatabaseReference playersRef = rootRef.child("ps");
        String uid = auth.getCurrentUser().getUid();

        playersRef.child(uid).removeValue().addOnCompleteListener(task -> onPlayerStatusWritten(bet, task));
    }

    /**
     * Compares the room's C field with the current user's id. A null room gives false.
     */
    private boolean isRoomCreator(GameSnapshot g) {
        if (g != null) {
            String uid1 = g.getC();
            String uid2 = auth.getCurrentUser().getUid();
            return uid1.equals(uid2);
        }
        return false;
    }

    /**
     * True when any of the four slots holds the current user's id. An empty slot never matches.
     */
    private boolean isPlayerInRoom(GameSnapshot g) {
        if (g != null) {
            String uid = auth.getCurrentUser().getUid();
            if (!g.getP1().isEmpty() && g.getP1().equals(uid)) {
                return true;
            }
            if (!g.getP2().isEmpty() && g.getP2().equals(uid)) {
                return true;
            }
            if (!g.getP3().isEmpty() && g.getP3().equals(uid)) {
                return true;
            }
            return !g.getP4().isEmpty() && g.getP4().equals(uid);
        }
        return false;
    }

    /**
     * On success the creator watches both the room node and ps/<uid>. On failure only the error
     * callback runs, and roomCreated stays false.
     */
    private void onRoomCreated(Task task) {
        if (task.isSuccessful()) {
            roomCreated = true;
            if (callback != null) {
                callback.onRoomCreated(getRoomId());
            }
            watchRoom();
            watchPlayerStatus();
        } else {
            ToastHelper.getInstance().showMessage("Failed to create room.", false);
            if (callback != null) {
                callback.onRoomError();
            }
        }
    }

    /**
     * Passes the outcome of the exit status write on to onExitResult.
     */
    private void onExitComplete(Task task1) {
        if (task1.isSuccessful()) {
            ToastHelper.getInstance().showToast("exit success");
            if (callback != null) {
                callback.onExitResult(true);
            }
        } else {
            ToastHelper.getInstance().showToast("exit fail");
            if (callback != null) {
                callback.onExitResult(false);
            }
        }
    }

    /**
     * Once the queue command is stored, the uid is recorded in preferences and ps/<uid> is watched
     * for the assignment. A failed write only reports onCommandFailed.
     */
    private void onCommandSent(String uid, Task task) {
        ToastHelper.getInstance().showToast("CMD NODE, SENDING DATA COMPLETED");

        ToastHelper.getInstance().showToast("commands created " + task.isComplete());
        if (task.isSuccessful()) {
            if (callback != null) {
                callback.onCommandSent();
            }
            PreferenceStore.getInstance().setRandomSearched(uid);
            watchPlayerStatus();
        } else {
            if (callback != null) {
                callback.onCommandFailed();
            }
        }
    }

    /**
     * Second step of joinWithBet. It runs the command write only if removing ps/<uid> succeeded;
     * otherwise it reports onCommandFailed.
     */
    private void onPlayerStatusWritten(int bet, Task task) {
        if (task.isSuccessful()) {
            PlayerProfile upDet = PreferenceStore.getInstance().getUser();
            String uid = auth.getCurrentUser().getUid();
            String name = upDet.getN();
            String avatar = upDet.getA();
            String country = upDet.getC();
            // Fields are joined with "~": bet, name, avatar, saved server id, country (empty when
            // missing), 42, then 0. Example: bet 50, name "Kit", avatar "a3", server "7", no
            // country gives "m~50~Kit~a3~7~~42~0".
            String command = "m~" + bet + "~" + name + "~" + avatar + "~" + getSavedServerId();
            if (country != null && !country.isEmpty()) {
                command = command + "~" + country;
            } else {
                command = command + "~";
            }
            command = command + "~42";
            command = command + "~0";

            ToastHelper.getInstance().showToast("CMD NODE, SENDING DATA :\n" + command);
            rootRef.child("cmd").child(uid).setValue(command).addOnCompleteListener(task2 -> onCommandSent(uid, task2));
        } else if (callback != null) {
            callback.onCommandFailed();
        }
    }

    /**
     * Writes the same command as onPlayerStatusWritten, using the bet field, but ends with 1
     * instead of 0. Example: bet 50, name "Kit", avatar "a3", server "7" and country "IN" give
     * "m~50~Kit~a3~7~IN~42~1". Nothing observes whether the write succeeds.
     */
    public void sendReadyCommand() {
        PlayerProfile upDet = PreferenceStore.getInstance().getUser();
        String uid = auth.getCurrentUser().getUid();
        String name = upDet.getN();
        String avatar = upDet.getA();
        String country = upDet.getC();
        String command = "m~" + bet + "~" + name + "~" + avatar + "~" + getSavedServerId();
        if (country != null && !country.isEmpty()) {
            command = command + "~" + country;
        } else {
            command = command + "~";
        }
        command = command + "~42";
        command = command + "~1";

        ToastHelper.getInstance().showToast("CMD NODE, SENDING DATA :\n" + command);
        rootRef.child("cmd").child(uid).setValue(command);
    }

    /**
     * Reads a queue node as PlayerIds and reports whether any of its four id fields contains the
     * current user's id. contains is a substring test, so a field holding "u1,u7" matches user
     * "u7". Null data, a missing node or no signed-in user gives false.
     */
    private boolean isPlayerInMatching(com.google.firebase.database.DataSnapshot data) {
        if (data != null) {
            PlayerIds p = data.getValue(PlayerIds.class);
            if (p == null || auth.getCurrentUser() == null) {
                return false;
            }
            String uid = auth.getCurrentUser().getUid();
            Log.d("###", "checking player id " + uid + " on matching node");
            if (p.getUid() != null && p.getUid().contains(uid)) {
                return true;
            }
            if (p.getUid1() != null && p.getUid1().contains(uid)) {
                return true;
            }
            if (p.getUid2() != null && p.getUid2().contains(uid)) {
                return true;
            }
            return p.getUid3() != null && p.getUid3().contains(uid);
        }
        return false;
    }


    /**
     * Public entry point to detachAllListeners.
     */
    public void detachListeners() {
        detachAllListeners();
    }

    /**
     * Removes every listener this class attaches. Each remove method does nothing when its
     * reference is already null, so repeated calls and the order do not matter.
     */
    private void detachAllListeners() {
        removePlayerStatusListener();
        removeStatusListener();
        removeUserStatsListener();
        removePlayersListener();
        removeRoomListener();
        removeSeedListener();
        removeHurrayListeners();
    }

    private void removeSeedListener() {
        if (seedRef != null) {
            seedRef.removeEventListener(seedListener);
            seedRef = null;
        }
    }

    private void removeUserStatsListener() {
        if (userStatsRef != null) {
            userStatsRef.removeEventListener(userStatsListener);
            userStatsRef = null;
        }
    }

    /**
     * Clears both watch modes: the single moves listener and the four per-slot hurray references,
     * which share one listener object.
     */
    private void removeHurrayListeners() {
        if (movesRef != null) {
            movesRef.removeEventListener(movesListener);
            movesRef = null;
        }
        if (p1HurrayRef != null) {
            p1HurrayRef.removeEventListener(hurrayListener);
            p1HurrayRef = null;
        }
        if (p2HurrayRef != null) {
            p2HurrayRef.removeEventListener(hurrayListener);
            p2HurrayRef = null;
        }
        if (p3HurrayRef != null) {
            p3HurrayRef.removeEventListener(hurrayListener);
            p3HurrayRef = null;
        }
        if (p4HurrayRef != null) {
            p4HurrayRef.removeEventListener(hurrayListener);
            p4HurrayRef = null;
        }

    }

    /**
     * Deletes ps/<uid> through the database and auth held by MainActivity, which may differ from
     * rootRef once onServerAuthReady has replaced it. goOnline first reconnects that database if
     * goOffline was called on it. A callback must be set; the method returns quietly when there is
     * no activity, database, auth or user.
     */
    public void clearPlayerStatus() {
        ToastHelper.getInstance().showToast("PS NODE, SENDING DATA :\nnull");
        Activity activity = callback.getActivity();
        if (activity == null) {
            return;
        }
        MainActivity app = (MainActivity) activity;
        com.google.firebase.database.DatabaseReference rootRef = app.getDatabase();
        FirebaseAuth auth = app.getAuth();
        if (rootRef == null || auth == null || auth.getCurrentUser() == null) {
            return;
        }
        rootRef.getDatabase().goOnline();
        rootRef.child("ps").child(auth.getCurrentUser().getUid()).removeValue();
    }

    private void removePlayerStatusListener() {
        if (playerStatusRef != null) {
            playerStatusRef.removeEventListener(playerStatusListener);
            playerStatusRef = null;
        }
    }

    private void removePlayersListener() {
        if (playersRef != null) {
            playersRef.removeEventListener(playersListener);
            playersRef = null;
        }

    }

    private void removeRoomListener() {
        if (roomRef != null) {
            roomRef.removeEventListener(roomListener);
            roomRef = null;
        }
    }

    /**
     * Resets the game id shared by all instances. The watch and send methods that need it then do
     * nothing.
     */
    public void clearGameId() {
        gameId = null;
    }

    /**
     * Forgets the saved room in preferences, setting the saved fee to -1, but only when the saved
     * room equals this instance's roomId.
     */
    public void clearIfCurrentRoom() {
        if (getRoomId() != null && !getRoomId().isEmpty()) {
            if (getRoomId().equals(PreferenceStore.getInstance().getSavedRoom())) {
                PreferenceStore.getInstance().setSavedRoom(null);
                PreferenceStore.getInstance().setSavedRoomFee(-1L);
            }
        }
    }

    /**
     * Returns time sync to the given main database after a game on another server: the current
     * database goes offline and sync restarts on mainRoot. rootRef and auth are not reset here.
     * Nothing happens without an assignment or when the game was on server 1.
     */
    public void switchServer(com.google.firebase.database.DatabaseReference mainRoot) {
        if (serverStatus == null) {
            return;
        }

        if (serverStatus.getS() == Long.parseLong("1")) {
            return;
        }
        rootRef.getDatabase().goOffline();
        ServerTimeSync.getInstance().stopSync();
        ServerTimeSync.getInstance().startSync(mainRoot.getDatabase());
    }

    /**
     * Writes a player's move at G/<id>/M/<hand>/<moveNumber>/<playerId>. The call is ignored when
     * there is no database or game id.
     */
    public void sendMatchMove(String move, String playerId, String hand, String moveNumber) {
        if (rootRef == null || gameId == null || gameId.isEmpty()) {
            return;
        }
        rootRef.child("G").child(gameId).child("M").child(hand).child(moveNumber).child(playerId).setValue(move);
    }

    /**
     * Completes the switch to another server. auth and rootRef are replaced first so every later
     * path and uid lookup uses the new server; then the database goes online, time sync starts
     * there and the status watch begins as it does for server 1.
     */
    private void onServerAuthReady(RoomData in, FirebaseAuth auth, com.google.firebase.database.DatabaseReference database) {
        this.auth = auth;
        this.rootRef = database;
        Log.d("###", "uId on server 2: " + this.auth.getCurrentUser().getUid());

        rootRef.getDatabase().goOnline();

        ServerTimeSync.getInstance().startSync(database.getDatabase());

        gameId = in.getId();
        mySlot = in.getW();
        detachAllListeners();
        watchMatchStatus();
    }

    public void writeMatchData(String move, String hand, String moveNumber) {
        if (rootRef == null || gameId == null || gameId.isEmpty()) {
            return;
        }
        // The move itself is the value at the hand and move number; sendMatchMove writes a
        // player's own entry one level below them.
        rootRef.child("G").child(gameId).child("M").child(hand).child(moveNumber).setValue(move);
    }

    public void setCallback(MatchCallback callback) {
        this.callback = callback;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Moves a waiting room to status 2 when the caller holds P1 and at least two slots are filled.
     * A missing room, a non-zero status or any other case aborts without a write, and the outcome
     * is not reported.
     */
    public void removeMeFromRoom() {
        rootRef.child("R").child(roomId).runTransaction(new com.google.firebase.database.Transaction.Handler() {
            @Override
            public Result doTransaction(com.google.firebase.database.MutableData mutableData) {
                GameSnapshot g = mutableData.getValue(GameSnapshot.class);
                if (g != null) {
                    if (g.getS() != 0) {
                        return Transaction.abort();
                    } else {
                        String uid = auth.getCurrentUser().getUid();
                        if (!g.getP1().isEmpty() && g.getP1().equals(uid) && countPlayers(g) >= 2) {
                            g.setS(2);
                            mutableData.setValue(g);
                        } else {
                            return Transaction.abort();
                        }
                    }
                } else {
                    return Transaction.abort();
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError d2, boolean c1, com.google.firebase.database.DataSnapshot dss) {

            }
        });
    }

    /**
     * Brings the database online, then replaces any ps/<uid> listener with a new one. The local
     * playersRef shadows the field and does not affect watchPlayers.
     */
    public void watchPlayerStatus() {
        rootRef.getDatabase().goOnline();
        removePlayerStatusListener();
        com.google.firebase.database.DatabaseReference playersRef = rootRef.child("ps");
        playerStatusRef = playersRef.child(auth.getCurrentUser().getUid());
        playerStatusRef.addValueEventListener(playerStatusListener);
    }

    /**
     * Watches p1 to p4 under one move node with the shared hurrayListener, so each slot's value is
     * forwarded separately and without its slot name. Calling this also removes the moves
     * listener.
     */
    public void watchHurrays(String hand, String moveNumber) {
        removeHurrayListeners();
        if (rootRef == null || gameId == null || gameId.isEmpty()) {
            return;
        }
        p1HurrayRef = rootRef.child("G").child(gameId).child("M").child(hand).child(moveNumber).child("p1");
        p2HurrayRef = rootRef.child("G").child(gameId).child("M").child(hand).child(moveNumber).child("p2");
        p3HurrayRef = rootRef.child("G").child(gameId).child("M").child(hand).child(moveNumber).child("p3");
        p4HurrayRef = rootRef.child("G").child(gameId).child("M").child(hand).child(moveNumber).child("p4");

        p1HurrayRef.addValueEventListener(hurrayListener);
        p2HurrayRef.addValueEventListener(hurrayListener);
        p3HurrayRef.addValueEventListener(hurrayListener);
        p4HurrayRef.addValueEventListener(hurrayListener);
    }

    /**
     * Watches the whole move node, read as a String. It removes any hurray listeners, so only one
     * of the two modes is ever active.
     */
    public void watchMoves(String hand, String moveNumber) {
        removeHurrayListeners();
        if (rootRef == null || gameId == null || gameId.isEmpty()) {
            return;
        }
        movesRef = rootRef.child("G").child(gameId).child("M").child(hand).child(moveNumber);
        movesRef.addValueEventListener(movesListener);
    }

    /**
     * Starts creating a private room: keeps the bet, draws a code and lets checkRoomCode either
     * create the room or retry with a new code.
     */
    public void createWithBet(int bet) {
        this.bet = bet;
        roomId = generateRoomCode();
        checkRoomCode();
    }

    /**
     * Runs MatchLeaveListener as a transaction on the random queue node for the current bet, such
     * as M_50 for a bet of 50.
     */
    public void leaveRandomMatch() {
        rootRef.child("M_" + bet).runTransaction(new MatchLeaveListener(this));
    }

    /**
     * Starts random matching for the stake. The chain continues through updatePlayerStatus,
     * onPlayerStatusWritten and onCommandSent.
     */
    public void joinWithBet(int bet) {
        this.bet = bet;
        updatePlayerStatus(bet);
    }

    public int getBet() {
        return bet;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Builds stats for slots "p1" to "p4" from gameData's numbered fields. Any other slot gives an
     * empty UserStats, and null comes back until UserStatsListener has stored gameData.
     */
    public UserStats getPlayerData(String slot) {
        if (gameData != null) {
            UserStats ud = new UserStats();
            switch (slot) {
                case "p1":
                    ud.setCm(gameData.getCM1());
                    ud.setMm(gameData.getM1());
                    ud.setC(gameData.getC1());
                    ud.setL(gameData.getL1());
                    ud.setV(gameData.getV1());
                    return ud;
                case "p2":
                    ud.setCm(gameData.getCM2());
                    ud.setMm(gameData.getM2());
                    ud.setC(gameData.getC2());
                    ud.setL(gameData.getL2());
                    ud.setV(gameData.getV2());
                    return ud;
                case "p3":
                    ud.setCm(gameData.getCM3());
                    ud.setMm(gameData.getM3());
                    ud.setC(gameData.getC3());
                    ud.setL(gameData.getL3());
                    ud.setV(gameData.getV3());
                    return ud;
                case "p4":
                    ud.setCm(gameData.getCM4());
                    ud.setMm(gameData.getM4());
                    ud.setC(gameData.getC4());
                    ud.setL(gameData.getL4());
                    ud.setV(gameData.getV4());
                    return ud;
                default:
                    return ud;
            }
        }
        return null;
    }

    public RoomData getServerStatus() {
        return serverStatus;
    }

    public boolean isRoomCreated() {
        return roomCreated;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isJoined() {
        return joined;
    }

    /**
     * Returns avatar, name and country for a slot: the local profile when the slot is mySlot,
     * otherwise serverStatus's numbered fields. Returns null when serverStatus is unset for
     * another player's slot, or when the slot is not p1 to p4.
     */
    public String[] getPlayerInfo(String slot) {
        switch (slot) {
            case "p1":
                 if (mySlot.equals("p1")) {
                    return getMyPlayerInfo();
                } else {
                    if (serverStatus == null) {
                        return null;
                    }
                    return new String[]{serverStatus.getAv1(),
                            serverStatus.getN1(),
                            serverStatus.getC1()};
                }
            case "p2":
                 if (mySlot.equals("p2")) {
                    return getMyPlayerInfo();
                } else {
                    if (serverStatus == null) {
                        return null;
                    }
                    return new String[]{serverStatus.getAv2(),
                            serverStatus.getN2(),
                            serverStatus.getC2()};
                }
            case "p3":
                if (mySlot.equals("p3")) {
                    return getMyPlayerInfo();
                } else {
                    if (serverStatus == null) {
                        return null;
                    }
                    return new String[]{serverStatus.getAv3(),
                            serverStatus.getN3(),
                            serverStatus.getC3()};
                }
            case "p4":
                if (mySlot.equals("p4")) {
                    return getMyPlayerInfo();
                } else {
                    if (serverStatus == null) {
                        return null;
                    }
                    return new String[]{serverStatus.getAv4(),
                            serverStatus.getN4(),
                            serverStatus.getC4()};
                }
        }
        return null;
    }

    /**
     * Joins a private room in a transaction after clearing ps/<uid>. A room past status 0, a
     * missing room or a full room aborts; a user already in a slot commits the room unchanged.
     */
    public void joinRoom(String roomId) {
        clearPlayerStatus();
        rootRef.child("R").child(roomId).runTransaction(new com.google.firebase.database.Transaction.Handler() {
            @Override
            public Result doTransaction(com.google.firebase.database.MutableData mutableData) {
                GameSnapshot g = mutableData.getValue(GameSnapshot.class);
                if (g != null) {
                    if (g.getS() > 0) {
                        return Transaction.abort();
                    } else {
                        PlayerProfile upDet = PreferenceStore.getInstance().getUser();
                        String uid = auth.getCurrentUser().getUid();
                        if (isPlayerInRoom(g)) {
                            return Transaction.success(mutableData);
                        }
                        // P1 is refilled only by the room's creator, for instance after
                        // leaveBeforeStart emptied it. Anyone else takes the first empty slot from
                        // P2 to P4.
                        if (g.getP1().isEmpty() && g.getC().equals(uid)) {
                            g.setP1(uid);
                            g.setP1a(upDet.getA());
                            g.setP1n(upDet.getN());
                            g.setC1(upDet.getC());
                            g.setV1(42);
                            g.setP1s(getSavedServerId());
                        } else if (g.getP2().isEmpty()) {
                            g.setP2(uid);
                            g.setP2a(upDet.getA());
                            g.setP2n(upDet.getN());
                            g.setC2(upDet.getC());
                            g.setV2(42);
                            g.setP2s(getSavedServerId());
                        } else if (g.getP3().isEmpty()) {
                            g.setP3(uid);
                            g.setP3a(upDet.getA());
                            g.setP3n(upDet.getN());
                            g.setC3(upDet.getC());
                            g.setV3(42);
                            g.setP3s(getSavedServerId());
                        } else if (g.getP4().isEmpty()) {
                            g.setP4(uid);
                            g.setP4a(upDet.getA());
                            g.setP4n(upDet.getN());
                            g.setC4(upDet.getC());
                            g.setV4(42);
                            g.setP4s(getSavedServerId());
                        } else {
                            return Transaction.abort();
                        }
                        mutableData.setValue(g);
                    }
                } else {
                    return Transaction.abort();
                }
                return Transaction.success(mutableData);
            }

            // A database error or a missing room ends in onRoomError. The join counts only if this
            // user appears in the final snapshot; then bet follows the room, and the room and
            // ps/<uid> are watched as they are for the creator.
            @Override
            public void onComplete(DatabaseError d2, boolean c1, com.google.firebase.database.DataSnapshot dss) {
                GameSnapshot g = dss.getValue(GameSnapshot.class);
                if (d2 != null) {
                    if (g == null) {
                        ToastHelper.getInstance().showMessage("Game Already started", false);
                    } else {
                        ToastHelper.getInstance().showMessage("Room full", false);
                    }

                    if (callback != null) {
                        callback.onRoomError();
                    }
                    return;
                }

                if (g == null) {
                    ToastHelper.getInstance().showMessage("Game Already started", false);
                    if (callback != null) {
                        callback.onRoomError();
                    }
                    return;
                }

                if (isPlayerInRoom(g)) {
                    joined = true;
                    bet = g.getB();
                    if (callback != null) {
                        callback.onRoomJoined(getRoomId());
                    }
                    watchRoom();
                    watchPlayerStatus();
                    return;
                }
                // The abort for a room whose game has begun leaves its status above 0.
                ToastHelper.getInstance().showMessage(g.getS() > 0 ? "Game Already started" : "Room full", false);
                if (callback != null) {
                    callback.onRoomError();
                }
            }
        });
    }


    //Listeners
    static class StatusListener implements ValueEventListener {

        final MatchRoom owner;

        StatusListener(MatchRoom owner) {
            this.owner = owner;
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("###", databaseError.getMessage());
        }

        /**
         * Stores each status value in owner.matchStatus and reports it. Status 2 starts the seed
         * and stats reads and the players watch; any other value starts nothing.
         */
        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            Log.d("### ", "statusListener dataSnapshot " + dataSnapshot);
            ToastHelper.getInstance().showToast("Match Status Changed");
            ToastHelper.getInstance().showToast("PLAYER NODE (p in G/O), RECEIVED DATA :\n" + dataSnapshot);
            if (dataSnapshot.getValue() == null) {
                return;
            }
            Integer s = dataSnapshot.getValue(Integer.class);
            if (s != null) {
                owner.matchStatus = s;
                if (owner.callback != null) {
                    owner.callback.onMatchStatusChanged(s);
                }
                if (s == 2) {
                    ToastHelper.getInstance().showToast("Match started");
                    owner.watchSeed();
                    owner.watchUserStats();
                    owner.watchPlayers();
                }
            }
        }
    }

    static class SeedListener implements ValueEventListener {

        final MatchRoom owner;

        SeedListener(MatchRoom owner) {
            this.owner = owner;
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("###", databaseError.getMessage());
        }


        /**
         * Forwards the seed under G/<id>/d as a Long. A missing value or no callback sends
         * nothing.
         */
        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            Log.d("### ", "seedListener dataSnapshot " + dataSnapshot);
            ToastHelper.getInstance().showToast("Match Seed Received");
            ToastHelper.getInstance().showToast("Seed NODE (p in G/O), RECEIVED DATA :\n" + dataSnapshot);
            if (dataSnapshot.getValue() == null) {
                return;
            }
            Long seed = dataSnapshot.getValue(Long.class);
            if (seed != null && owner.callback != null) {
                owner.callback.onSeedReceived(seed);
            }
        }
    }

    static class MovesListener implements ValueEventListener {

        final MatchRoom owner;

        MovesListener(MatchRoom owner) {
            this.owner = owner;
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("###", databaseError.getMessage());
        }


        /**
         * Forwards the value of the watched move node as a String.
         */
        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            Log.d("### ", "movesListener dataSnapshot " + dataSnapshot);
            ToastHelper.getInstance().showToast("Match Move Received");
            ToastHelper.getInstance().showToast("Seed NODE (p in G/O), RECEIVED DATA :\n" + dataSnapshot);
            if (dataSnapshot.getValue() == null) {
                return;
            }
            String move = dataSnapshot.getValue(String.class);
            if (move != null && owner.callback != null) {
                owner.callback.setMatchMove(move);
            }
        }
    }

    static class UserStatsListener implements ValueEventListener {

        final MatchRoom owner;

        UserStatsListener(MatchRoom owner) {
            this.owner = owner;
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }


        /**
         * Reads G/<id>/O as PlayerInfo and keeps its U part as owner.gameData. A missing node or a
         * missing U leaves the earlier gameData in place.
         */
        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            Log.d("### ", "userStats dataSnapshot " + dataSnapshot);
            ToastHelper.getInstance().showToast("O NODE, RECEIVED DATA :\n" + dataSnapshot);
            if (dataSnapshot.getValue() == null) {
                return;
            }
            PlayerInfo p = dataSnapshot.getValue(PlayerInfo.class);
            if (p == null) {
                return;
            }

            if (p.getU() != null) {
                owner.gameData = p.getU();
            }
        }
    }


    static class HurrayListener implements ValueEventListener {
        final MatchRoom owner;

        HurrayListener(MatchRoom owner) {
            this.owner = owner;
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("###", databaseError.getMessage());
        }


        /**
         * One instance serves all four hurray references and forwards each non-null String value.
         */
        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            Log.d("### ", "hurrayListener dataSnapshot " + dataSnapshot);
            ToastHelper.getInstance().showToast("Match Hurray Received");
            ToastHelper.getInstance().showToast("Seed NODE (p in G/O), RECEIVED DATA :\n" + dataSnapshot);
            if (dataSnapshot.getValue() == null) {
                return;
            }
            String hurray = dataSnapshot.getValue(String.class);
            if (hurray != null && owner.callback != null) {
                owner.callback.setMatchHurray(hurray);
            }
        }
    }


    /**
     * Transaction that removes this user from the random queue node for the current bet.
     */
    static class MatchLeaveListener implements Transaction.Handler {

        final MatchRoom owner;

        MatchLeaveListener(MatchRoom owner) {
            this.owner = owner;
        }

        /**
         * After a successful run, onLeftRoom fires only when no id field still contains this user.
         * An error, or an id still present, for example in uid, sends nothing.
         */
        @Override
        public void onComplete(DatabaseError d2, boolean c1, com.google.firebase.database.DataSnapshot dss) {
            Log.d("###", "random mode, exit before match, on transaction complete received: " + dss);
            if (d2 != null) {
                return;
            }
            if (!owner.isPlayerInMatching(dss)) {
                owner.callback.onLeftRoom();
            }
        }

        /**
         * Blanks the first of uid1, uid2 or uid3 that contains this user's id and writes the node
         * back. uid is never touched, and a missing node commits as it is. With no signed-in user
         * the transaction aborts.
         */
        @Override
        public Result doTransaction(com.google.firebase.database.MutableData mutableData) {
            Log.d("###", "leaveGameBeforeStart  mutableData " + mutableData);
            PlayerIds p = mutableData.getValue(PlayerIds.class);
            String jsonRes = new Gson().toJson(p);
            Log.d("###", "random mode, exit before match, received matching node: " + jsonRes);
            if (owner.auth.getCurrentUser() == null) {
                return Transaction.abort();
            }
            String uid = owner.auth.getCurrentUser().getUid();

            if (p != null) {
                if (p.getUid1() != null && p.getUid1().contains(uid)) {//player 1 leaves
                    Log.d("###", "random mode, exit before match, now deleting player's data from matching node");
                    p.setUid1("");
                } else if (p.getUid2() != null && p.getUid2().contains(uid)) {//player 2 leaves
                    Log.d("###", "random mode, exit before match, now deleting player's data from matching node");
                    p.setUid2("");
                } else if (p.getUid3() != null && p.getUid3().contains(uid)) {//player 3 leaves
                    Log.d("###", "random mode, exit before match, now deleting player's data from matching node");
                    p.setUid3("");
                }
                mutableData.setValue(p);
            }
            return Transaction.success(mutableData);
        }
    }
}
