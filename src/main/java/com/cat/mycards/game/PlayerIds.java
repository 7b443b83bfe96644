/*
 * Bean holding four user id strings, with a getter and setter for each, mapped by the Firebase
 * database. Stored fields without a matching property are skipped.
 */
package com.cat.mycards.game;

@com.google.firebase.database.IgnoreExtraProperties
public class PlayerIds {
    public String getUid() {
        return uid;
    }

    public String getUid1() {
        return uid1;
    }

    public String getUid2() {
        return uid2;
    }

    public String getUid3() {
        return uid3;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUid1(String uid1) {
        this.uid1 = uid1;
    }

    public void setUid2(String uid2) {
        this.uid2 = uid2;
    }

    public void setUid3(String uid3) {
        this.uid3 = uid3;
    }

    private String uid;
    private String uid1;
    private String uid2;
    private String uid3;
}
