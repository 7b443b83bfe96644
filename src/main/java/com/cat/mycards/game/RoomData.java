/*
 * Plain holder that Firebase's database mapper fills through the implicit no-argument constructor
 * and the getter/setter pairs. Property names come from the accessors, so isM maps to key m,
 * getAv1 to av1, and so on. Keys absent from the node leave the defaults (false, 0, null). Keys
 * with no matching property are skipped because of IgnoreExtraProperties.
 */
package com.cat.mycards.game;

/**
 * A player's match status node ps/<uid>, written by the matchmaking server: m is true while the
 * search goes on; then id is the game, s the server it runs on (1 = the main database), w the
 * player's own seat ("p1".."p4"), c the number of seats, and per seat the name, avatar, country
 * and whether the computer plays it.
 */
@com.google.firebase.database.IgnoreExtraProperties
public class RoomData {
    /**
     * An absent m stays false, which reads the same as a search that has ended.
     */
    private boolean m;
    private String id;
    /**
     * A long, so any whole number the database sends fits. 1 selects the main database.
     */
    private long s;
    private String w;
    /**
     * Seat count, a number, unlike the country strings c1..c4 below.
     */
    private int c;
    /**
     * Seat-numbered fields: n is the name, av the avatar, c the country and t the computer flag,
     * with the digit giving the seat.
     */
    private String n1;
    private String n2;
    private String n3;
    private String n4;
    private String av1;
    private String av2;
    private String av3;
    private String av4;
    private String c1;
    private String c2;
    private String c3;
    private String c4;
    /**
     * Boxed, unlike m: a seat whose t key is absent reads as null rather than false, so unboxing
     * it without a check throws.
     */
    private Boolean t1;
    private Boolean t2;
    private Boolean t3;
    private Boolean t4;

    /**
     * The "is" prefix makes the mapper read this as property m, the same key that setM writes.
     */
    public boolean isM() {
        return m;
    }

    public void setM(boolean m) {
        this.m = m;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getS() {
        return s;
    }

    public void setS(long s) {
        this.s = s;
    }

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public String getN1() {
        return n1;
    }

    public void setN1(String n1) {
        this.n1 = n1;
    }

    public String getN2() {
        return n2;
    }

    public void setN2(String n2) {
        this.n2 = n2;
    }

    public String getN3() {
        return n3;
    }

    public void setN3(String n3) {
        this.n3 = n3;
    }

    public String getN4() {
        return n4;
    }

    public void setN4(String n4) {
        this.n4 = n4;
    }

    public String getAv1() {
        return av1;
    }

    public void setAv1(String av1) {
        this.av1 = av1;
    }

    public String getAv2() {
        return av2;
    }

    public void setAv2(String av2) {
        this.av2 = av2;
    }

    public String getAv3() {
        return av3;
    }

    public void setAv3(String av3) {
        this.av3 = av3;
    }

    public String getAv4() {
        return av4;
    }

    public void setAv4(String av4) {
        this.av4 = av4;
    }

    public String getC1() {
        return c1;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public String getC2() {
        return c2;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public String getC3() {
        return c3;
    }

    public void setC3(String c3) {
        this.c3 = c3;
    }

    public String getC4() {
        return c4;
    }

    public void setC4(String c4) {
        this.c4 = c4;
    }

    public Boolean getT1() {
        return t1;
    }

    public void setT1(Boolean t1) {
        this.t1 = t1;
    }

    public Boolean getT2() {
        return t2;
    }

    public void setT2(Boolean t2) {
        this.t2 = t2;
    }

    public Boolean getT3() {
        return t3;
    }

    public void setT3(Boolean t3) {
        this.t3 = t3;
    }

    public Boolean getT4() {
        return t4;
    }

    public void setT4(Boolean t4) {
        this.t4 = t4;
    }
}
