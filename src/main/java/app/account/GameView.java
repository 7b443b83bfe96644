package app.account;

/**
 * What the game asks of the screen that hosts it: its dialogs, the saved scores and the online
 * moves and hurrays. The listener given to setListener receives the player's events.
 */
public interface GameView {
    void setListener(GameEventListener gameEventListener);
    void sendHurrayMessage(String move, String playerId, String hand, String moveNumber);
    void saveScores();
    void watchHurrays(String hand, String moveNumber);
    void watchMoves(String hand, String moveNumber);
    int getScore();
    void showPlayerScoresDialog();
    void openSettingsDialog();
    com.badlogic.gdx.graphics.Texture getSprite(int index);
    void sendMoveMessage(String move, String hand, String moveNumber);
    void showHandOverDialog(int points, int winnerId, int seconds);
    void openPlayerStats(String playerId);
}
