/*
 * A plain data holder for four player nodes, read and written as a Firebase database object
 * through its getter and setter pairs.
 */
package com.cat.mycards.game;

/**
 * Holds the four player slots of a game.
 */
@com.google.firebase.database.IgnoreExtraProperties
public class PlayerSlots {
    /**
     * A slot stays null when the stored data has no matching child.
     */
    private PlayerNode p1;
    private PlayerNode p2;
    private PlayerNode p3;
    private PlayerNode p4;

    public PlayerNode getP1() {
        return p1;
    }

    public PlayerNode getP2() {
        return p2;
    }

    public PlayerNode getP3() {
        return p3;
    }

    public PlayerNode getP4() {
        return p4;
    }

    public void setP1(PlayerNode p1) {
        this.p1 = p1;
    }

    public void setP2(PlayerNode p2) {
        this.p2 = p2;
    }

    public void setP3(PlayerNode p3) {
        this.p3 = p3;
    }

    public void setP4(PlayerNode p4) {
        this.p4 = p4;
    }
}
