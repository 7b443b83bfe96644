package com.cat.mycards.game;

/**
 * One seat's entry under a game's O/P node: s is 3 once that player has left the game.
 */
@com.google.firebase.database.IgnoreExtraProperties
public class PlayerNode {
    private int s;

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }
}
