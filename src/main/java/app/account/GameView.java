package app.account;

/**
 * Display operations the game drives. The listener given to setListener receives the player's
 * events.
 */
public interface GameView {
    void setListener(GameEventListener gameEventListener);
    void showDialog(String str, String str2, String str3, String str4);
    void hideDialog();
    void showMessage(String str, String str2);
    void updateLabel(String str, String str2);
    int getScore();
    void clearBoard();
    void showResult();
    com.badlogic.gdx.graphics.Texture getSprite(int i);
    void showCard(String str, String str2, String str3);
    void animateMove(int i, int i2, int i3);
    void playSound(String str);
}
