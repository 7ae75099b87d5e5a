package com.ixmelia.assistant;

import java.io.IOException;

/**
 * Reports a failed featured-app request (CallbackTask kind 14) to AppStoreFragment's
 * SelectionCallback: kind 16 a network failure, kind 17 any other failure.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 16:
                ((SelectionCallback) this.target).onMessage("网络请求失败: " + ((IOException) this.payload).getMessage());
                return;
            default:
                ((SelectionCallback) this.target).onMessage("解析响应失败: " + ((Exception) this.payload).getMessage());
                return;
        }
    }
}
