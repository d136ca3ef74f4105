package com.netease.mobidroid;

/**
 * A simple pair of a key and a value.
 */
final class KeyValuePair {
    /**
     * Fields are untyped; the event handler expects key as the event id String and value as a Map
     * or null.
     */
    public final Object key;
    public final Object value;

    /**
     * Instantiates a new key value pair.
     *
     * @param key The key.
     * @param value The value.
     */
    public KeyValuePair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
