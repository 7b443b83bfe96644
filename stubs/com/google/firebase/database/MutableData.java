// Stand-in for Firebase Realtime Database's MutableData (Firebase is not served by any registry here):
// the value a transaction reads and changes before Transaction.success(...) writes it.
package com.google.firebase.database;

public class MutableData {
    private final String key;
    Object value;

    MutableData(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.convert(value, valueType);
    }

    /** A plain value, map or data class; null removes the value. */
    public void setValue(Object value) {
        this.value = FirebaseDatabase.toPlain(value);
    }

    @Override
    public String toString() {
        return "MutableData { key = " + key + ", value = " + value + " }";
    }
}
