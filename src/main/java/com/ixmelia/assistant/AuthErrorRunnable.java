/*
 * Posts one of two fixed messages to a PointsCallback: kind 0 reports that the user is not logged
 * in, and any other kind reports that the response could not be parsed.
 */
package com.ixmelia.assistant;

public final class AuthErrorRunnable implements Runnable {
    public final int kind;
    public final PointsCallback callback;

    public AuthErrorRunnable(PointsCallback pointsCallback, int i) {
        this.kind = i;
        this.callback = pointsCallback;
    }

    @Override
    public final void run() {
        if (this.kind != 0) {
            this.callback.onMessage("解析响应失败");
        } else {
            this.callback.onMessage("未登录");
        }
    }
}
