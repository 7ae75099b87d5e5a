/*
 * Pairs a raw ArrayDeque with a mutable PendingCommand owner reference.
 */
package com.ixmelia.assistant.bridge;

import java.util.ArrayDeque;

public final class WriteQueue {
    public final ArrayDeque queue = new ArrayDeque();
    public PendingCommand owner;
}
