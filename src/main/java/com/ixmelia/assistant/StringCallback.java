/*
 * Single-method callback that hands one string to the receiver.
 */
package com.ixmelia.assistant;

public interface StringCallback {
    void deliver(String s);
}
