/*
 * Checked exception that carries only a message.
 */
package com.ixmelia.assistant.agc;

public final class ProfileException extends Exception {

    public ProfileException(String message) {
        super(message);
    }
}
