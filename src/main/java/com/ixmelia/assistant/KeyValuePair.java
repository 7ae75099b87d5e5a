/*
 * Immutable pair of two strings exposed as public final fields.
 */
package com.ixmelia.assistant;

public final class KeyValuePair {
    public final String key;
    public final String value;

    public KeyValuePair(String str, String str2) {
        this.key = str;
        this.value = str2;
    }
}
