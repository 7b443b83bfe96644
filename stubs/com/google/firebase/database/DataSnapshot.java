// Stand-in for Firebase Realtime Database's DataSnapshot (Firebase is not served by any registry
// here): a copy of the value at one place of the in-process tree, as plain values or mapped to a type.
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return key;
    }

    /** String, Boolean, Long, Double or Map; null when nothing is there. */
    public Object getValue() {
        return value;
    }

    /** The value as a number type, String, Boolean, Map or a data class; null when nothing is there. */
    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.convert(value, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
