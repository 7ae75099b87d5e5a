/*
 * Forwards one of two fixed messages to a QuickSignCallback's onMessage: kind 0 sends the first
 * text, and any other kind sends the second.
 */
package com.ixmelia.assistant;

public final class ShowMessageRunnable implements java.lang.Runnable { public final int runKind; public final QuickSignCallback host;
        public ShowMessageRunnable(QuickSignCallback host, int kind) { this.runKind = kind; this.host = host; }
        @Override public final void run() { if (this.runKind != 0) { host.onMessage("\u672c\u5730 P7B Profile \u6587\u4ef6\u4e0d\u5b58\u5728"); } else { host.onMessage("\u672a\u767b\u5f55"); } }
    }
