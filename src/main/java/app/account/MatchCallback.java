package app.account;

import android.app.Activity;

import com.cat.mycards.game.GameSnapshot;
import com.cat.mycards.game.PlayerSlots;

/**
 * What a MatchRoom reports to its screen: the room, the search command, the game's status, seed,
 * players, moves and hurrays.
 */
public interface MatchCallback {
    Activity getActivity();

    void onPlayersChanged(PlayerSlots players);

    void onRoomUpdated(GameSnapshot room);

    void onRoomError();

    void onLeftRoom();

    void onRoomCreated(String roomId);

    void onExitResult(boolean success);

    void onCommandSent();

    void onCommandFailed();

    void onRoomJoined(String roomId);

    void onMatchStatusChanged(int status);

    void onSeedReceived(long seed);

    void setMatchMove(String move);

    void setMatchHurray(String hurray);
}
