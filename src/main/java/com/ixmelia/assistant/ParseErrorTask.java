/*
 * Turns an exception raised while parsing a response into a failure message for a captcha
 * callback. As a Runnable it can be queued on an executor or handler. Both type branches send a
 * fixed prefix plus getMessage().
 */
package com.ixmelia.assistant;

public final class ParseErrorTask implements Runnable {
    public final captcha.CaptchaCallback callback;
    public final Exception exception;
    public final int type;

    public ParseErrorTask(captcha.CaptchaCallback ac, Exception exception, int i) {
        this.type = i;
        this.callback = ac;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // An exception without a message shows the text null after the prefix.
                this.callback.onFailure("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + this.exception.getMessage());
                return;
            default:
                this.callback.onFailure("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + this.exception.getMessage());
                return;
        }
    }
}
