/*
 * Callback with one method taking an int and a String.
 */
package com.ixmelia.assistant.agc;

public interface ProfileCallback {

    public abstract void onStatus(int i, String s);
}
