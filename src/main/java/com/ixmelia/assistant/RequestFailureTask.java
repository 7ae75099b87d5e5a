/*
 * Runnable that turns a failed network request into a message for HuaweiDeviceStore.onMessage: a
 * fixed failure prefix followed by the IOException's message. Both variants build the same text.
 */
package com.ixmelia.assistant;

import api.HuaweiDeviceStore;

import java.io.IOException;

public final class RequestFailureTask implements Runnable {
    // Selects which of the shared behaviours this instance runs.
    public final int variant;
    public final HuaweiDeviceStore callback;
    public final IOException exception;

    public RequestFailureTask(HuaweiDeviceStore callback, IOException exception, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public final void run() {
        String message;
        switch (this.variant) {
            case 0:
                // A null exception message is appended as the text null by string concatenation.
                message = "网络请求失败: " + this.exception.getMessage();
                break;
            default:
                message = "网络请求失败: " + this.exception.getMessage();
                break;
        }
        this.callback.onMessage(message);
    }
}
