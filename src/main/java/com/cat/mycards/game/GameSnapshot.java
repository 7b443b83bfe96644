/*
 * Holds one game-state record for the Firebase Realtime Database: public getters and setters over
 * fields with one- to three-letter names, plus a no-argument constructor so the database mapper
 * can build an instance from stored data. The fields repeat one pattern for four numbered players
 * and four numbered slots. toMap builds a plain key-value map of a subset of the fields, keyed by
 * the names the getters expose.
 */
package com.cat.mycards.game;

import java.util.HashMap;
import java.util.Map;

/**
 * With this annotation, reads keep working when stored data carries properties the class does not
 * declare.
 */
@com.google.firebase.database.IgnoreExtraProperties
public class GameSnapshot {

    /**
     * toMap does not write this field; it is only read and set through its accessors.
     */
    private int b;

    /**
     * Each String field starts as an empty string, so an untouched field maps to an empty value
     * rather than null; c is left out of toMap, while c1 to c4 are written.
     */
    private String c = "";
    private String c1 = "";
    private String c2 = "";
    private String c3 = "";
    private String c4 = "";

    /**
     * Each player number has the same four fields; toMap writes the bare, a and n fields of each
     * player but none of the s fields.
     */
    private String p1 = "";
    private String p1a = "";
    private String p1n = "";
    private String p1s = "";

    private String p2 = "";
    private String p2a = "";
    private String p2n = "";
    private String p2s = "";

    private String p3 = "";
    private String p3a = "";
    private String p3n = "";
    private String p3s = "";

    private String p4 = "";
    private String p4a = "";
    private String p4n = "";
    private String p4s = "";

    /**
     * Numeric fields default to zero, and s is the first entry toMap puts.
     */
    private int s = 0;

    private int v1;
    private int v2;
    private int v3;
    private int v4;

    /**
     * The database mapper needs this public no-argument constructor and then fills the fields
     * through the setters.
     */
    public GameSnapshot() {
    }

    public int getB() {
        return b;
    }

    public String getC() {
        return c;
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

    public String getP1() {
        return p1;
    }

    public String getP1a() {
        return p1a;
    }

    public String getP1n() {
        return p1n;
    }

    public String getP1s() {
        return p1s;
    }

    public String getP2() {
        return p2;
    }

    public String getP2a() {
        return p2a;
    }

    public String getP2n() {
        return p2n;
    }

    public String getP2s() {
        return p2s;
    }

    public String getP3() {
        return p3;
    }

    public String getP3a() {
        return p3a;
    }

    public String getP3n() {
        return p3n;
    }

    public String getP3s() {
        return p3s;
    }

    public String getP4() {
        return p4;
    }

    public String getP4a() {
        return p4a;
    }

    public String getP4n() {
        return p4n;
    }

    public String getP4s() {
        return p4s;
    }

    public int getS() {
        return s;
    }

    public int getV1() {
        return v1;
    }

    public int getV2() {
        return v2;
    }

    public int getV3() {
        return v3;
    }

    public int getV4() {
        return v4;
    }

    public void setB(int b) {
        this.b = b;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public void setC3(String c3) {
        this.c3 = c3;
    }

    public void setC4(String c4) {
        this.c4 = c4;
    }

    public void setP1(String p1) {
        this.p1 = p1;
    }

    public void setP1a(String p1a) {
        this.p1a = p1a;
    }

    public void setP1n(String p1n) {
        this.p1n = p1n;
    }

    public void setP1s(String p1s) {
        this.p1s = p1s;
    }

    public void setP2(String p2) {
        this.p2 = p2;
    }

    public void setP2a(String p2a) {
        this.p2a = p2a;
    }

    public void setP2n(String p2n) {
        this.p2n = p2n;
    }

    public void setP2s(String p2s) {
        this.p2s = p2s;
    }

    public void setP3(String p3) {
        this.p3 = p3;
    }

    public void setP3a(String p3a) {
        this.p3a = p3a;
    }

    public void setP3n(String p3n) {
        this.p3n = p3n;
    }

    public void setP3s(String p3s) {
        this.p3s = p3s;
    }

    public void setP4(String p4) {
        this.p4 = p4;
    }

    public void setP4a(String p4a) {
        this.p4a = p4a;
    }

    public void setP4n(String p4n) {
        this.p4n = p4n;
    }

    public void setP4s(String p4s) {
        this.p4s = p4s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public void setV1(int v1) {
        this.v1 = v1;
    }

    public void setV2(int v2) {
        this.v2 = v2;
    }

    public void setV3(int v3) {
        this.v3 = v3;
    }

    public void setV4(int v4) {
        this.v4 = v4;
    }

    /**
     * Marked for exclusion from the database mapper, so it is not picked up as a stored property.
     */
    @com.google.firebase.database.Exclude
    public Map<String, Object> toMap() {

        // A new HashMap on every call, holding the current field values with ints boxed: 21
        // entries in all, without b, c or p1s to p4s.
        Map<String, Object> map = new HashMap<>();

        map.put("s", this.getS());

        map.put("p1", this.getP1());
        map.put("p2", this.getP2());
        map.put("p3", this.getP3());
        map.put("p4", this.getP4());

        map.put("p1a", this.getP1a());
        map.put("p1n", this.getP1n());

        map.put("p2a", this.getP2a());
        map.put("p2n", this.getP2n());

        map.put("p3a", this.getP3a());
        map.put("p3n", this.getP3n());

        map.put("p4a", this.getP4a());
        map.put("p4n", this.getP4n());

        map.put("c1", this.getC1());
        map.put("c2", this.getC2());
        map.put("c3", this.getC3());
        map.put("c4", this.getC4());

        map.put("v1", this.getV1());
        map.put("v2", this.getV2());
        map.put("v3", this.getV3());
        map.put("v4", this.getV4());

        return map;
    }

}
