package com.cat.mycards.game;

/**
 * Holds the four player slots of a game.
 */
@com.google.firebase.database.IgnoreExtraProperties
public class PlayerSlots {
    /**
     * Slots start null and stay null until set. Nothing here checks that two slots hold different
     * players.
     */
    private Player p1;
    private Player p2;
    private Player p3;
    private Player p4;

    public Player getP1() {
        return p1;
    }

    public Player getP2() {
        return p2;
    }

    public Player getP3() {
        return p3;
    }

    public Player getP4() {
        return p4;
    }

    public void setP1(Player p1) {
        this.p1 = p1;
    }

    public void setP2(Player p2) {
        this.p2 = p2;
    }

    public void setP3(Player p3) {
        this.p3 = p3;
    }

    public void setP4(Player p4) {
        this.p4 = p4;
    }
}
