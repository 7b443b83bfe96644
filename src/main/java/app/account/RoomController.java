package app.account;

import app.model.ChallengeRequest;
import app.model.UserStats;

import com.cat.mycards.game.GameOverData;
import com.cat.mycards.game.RoomData;

/**
 * What the online table asks of the screen that hosts its room: the room and game data, the moves
 * and hurrays to write and to watch, leaving, starting, inviting and the end of the game.
 */
public interface RoomController {
    void onStay();

    void onExitRoom();

    void writeMatchData(String move, String hand, String moveNumber);

    void watchHurrays(String hand, String moveNumber);

    void watchMoves(String hand, String moveNumber);

    void sendMatchMove(String move, String playerId, String hand, String moveNumber);

    String getPlayerName(String playerId);

    RoomData getRoomData();

    void publishMatchLink(String friendId);

    String getCreatedRoomId();

    String[] getPlayerInfo(String playerId);

    UserStats getPlayerData(String playerId);

    String getRoomId();

    ChallengeRequest getSelectedRoom();

    void onGameOver(GameOverData data);

    long getEntryFee();
}
