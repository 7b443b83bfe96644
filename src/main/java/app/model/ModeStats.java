package app.model;

/**
 * Games played, games won and best score in one mode (vs computer or multiplayer).
 */
public class ModeStats {
    private int p;
    private int w;
    private int bs;

    public int getP() {
        return p;
    }

    public void setP(int p) {
        this.p = p;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getBs() {
        return bs;
    }

    public void setBs(int bs) {
        this.bs = bs;
    }
}
