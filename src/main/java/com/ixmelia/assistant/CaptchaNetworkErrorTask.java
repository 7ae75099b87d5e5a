/*
 * Turns an IOException into a failure message for a captcha callback. Because it is a Runnable, a
 * caller can queue it on an executor or handler. Both type branches send the same text.
 */
package com.ixmelia.assistant;

import java.io.IOException;

public final class CaptchaNetworkErrorTask implements Runnable {
    public final captcha.CaptchaCallback callback;
    public final IOException exception;
    public final int type;

    public CaptchaNetworkErrorTask(captcha.CaptchaCallback ac, IOException ioException, int i) {
        this.type = i;
        this.callback = ac;
        this.exception = ioException;
    }

    @Override
    public final void run() {
        // Every type code yields a fixed prefix plus getMessage(). An exception without a message
        // shows the text null.
        switch (this.type) {
            case 0:
                this.callback.onFailure("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + this.exception.getMessage());
                return;
            default:
                this.callback.onFailure("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + this.exception.getMessage());
                return;
        }
    }
}
