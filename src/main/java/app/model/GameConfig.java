package app.model;

/**
 * The server's game configuration (database node Cnf): lM, the experience per level.
 */
public class GameConfig {
    private int lM;

    public int getlM() {
        return lM;
    }

    public void setlM(int lM) {
        this.lM = lM;
    }
}
