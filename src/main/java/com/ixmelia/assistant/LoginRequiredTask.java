package com.ixmelia.assistant;

import captcha.CaptchaCallback;

/**
 * Posted to the main thread when a request needs the stored login token and there is none, it
 * tells the callback to sign in first. kind picks which callback type the request was given: kind
 * 21 is the captcha callback, every other kind a ResultCallback.
 */
public final class LoginRequiredTask implements Runnable {
    public final int kind;
    public final Object callback;

    public LoginRequiredTask(int kind, Object callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Order captcha verification (TaskRunnable2).
            case 21:
                ((CaptchaCallback) this.callback).onFailure("请先登录");
                return;
            // Every other kind (4 to 29) was given a ResultCallback: conversations, builds, posts,
            // devices, settings, redeem codes, watch faces, downloads.
            default:
                ((ResultCallback) this.callback).onMessage("请先登录");
                return;
        }
    }
}
