/*
 * Runnable that reports a response-parsing failure by calling the callback's onMessage with a
 * fixed prefix followed by the exception's message. Both kinds produce the same text.
 */
package com.ixmelia.assistant;

public final class ParseErrorReporter implements Runnable {
    public final int kind;
    public final api.HuaweiDeviceStore callback;
    public final Exception error;

    public ParseErrorReporter(api.HuaweiDeviceStore redeemCallback, Exception exc, int i) {
        this.kind = i;
        this.callback = redeemCallback;
        this.error = exc;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.callback.onMessage("解析响应失败: " + this.error.getMessage());
                return;
            default:
                this.callback.onMessage("解析响应失败: " + this.error.getMessage());
                return;
        }
    }
}
