/*
 * Receives a task's outcome either as a result object through onResult or as text through
 * onMessage.
 */
package com.ixmelia.assistant;

public interface ResultCallback {
    void onResult(Object result);
    void onMessage(String message);
}
