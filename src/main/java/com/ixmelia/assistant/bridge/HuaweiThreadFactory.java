/*
 * Creates daemon threads named HuaweiRfcommWriter, so these threads do not block JVM exit.
 */
package com.ixmelia.assistant.bridge;

import java.util.concurrent.ThreadFactory;

public final class HuaweiThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        Thread t = new Thread(r, "HuaweiRfcommWriter");
        t.setDaemon(true);
        return t;
    }
}
