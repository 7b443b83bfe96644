/*
 * Holds the room node's values for four seats. There is one public field per seat and value, and
 * each getter returns its field unchanged. The trailing digit in each name is the seat number, 1
 * to 4.
 */
package app.model;

/**
 * Stats of the four seats of an online game (room node O/U): per-mode stats, country, level and
 * app version of each seat.
 */
public class GameData {
    /**
     * The fields are public as well as having getters, so both access paths see the same value.
     */
    public ModeStats cm1, cm2, cm3, cm4;
    public ModeStats m1, m2, m3, m4;
    public String c1, c2, c3, c4;
    public int l1, l2, l3, l4;
    public String v1, v2, v3, v4;

    public ModeStats getCM1() {
        return cm1;
    }

    public ModeStats getCM2() {
        return cm2;
    }

    public ModeStats getCM3() {
        return cm3;
    }

    public ModeStats getCM4() {
        return cm4;
    }

    public ModeStats getM1() {
        return m1;
    }

    public ModeStats getM2() {
        return m2;
    }

    public ModeStats getM3() {
        return m3;
    }

    public ModeStats getM4() {
        return m4;
    }

    public String getC1() {
        return c1;
    }

    public String getC2() {
        return c2;
    }

    public String getC3() {
        return c3;
    }

    public String getC4() {
        return c4;
    }

    /**
     * An int level is 0 when the record has none, while the ModeStats and String fields stay null,
     * so callers must check those for null.
     */
    public int getL1() {
        return l1;
    }

    public int getL2() {
        return l2;
    }

    public int getL3() {
        return l3;
    }

    public int getL4() {
        return l4;
    }

    public String getV1() {
        return v1;
    }

    public String getV2() {
        return v2;
    }

    public String getV3() {
        return v3;
    }

    public String getV4() {
        return v4;
    }
}
