package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The user record, stored in the database under U/<uid> and cached in the preferences: name,
 * avatar, country, provider ("fb", "g" or "f") and the installation id.
 */
public class PlayerProfile {
    private String n;
    private String a;
    private String c;
    private String p;
    private String iId;

    public PlayerProfile() {
    }

    public PlayerProfile(String n, String c) {
        this.n = n;
        this.c = c;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setiId(String iId) {
        this.iId = iId;
    }

    /**
     * The database record; the installation id goes under "iid", the key that other devices of
     * the same user watch.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("n", n);
        map.put("a", a);
        map.put("c", c);
        map.put("p", p);
        map.put("iid", iId);
        return map;
    }
}
