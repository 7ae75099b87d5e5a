package tasks;

import com.ixmelia.assistant.ResultCallback;

/**
 * The callback of the fire-and-forget "mark notifications read" request (POST
 * /message/notifications/read): kind 23 from MessageListCallback (mark all), kind 24 from
 * MessageClickListener (one notification, sent before the screen navigates on without waiting).
 * Neither caller uses the answer, so both outcomes are dropped. The decompiled MessageListCallback
 * also names it y6.f_2.
 */
public final class SingleTaskRunnable implements ResultCallback {
    public final int kind;

    public SingleTaskRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result) {
    }

    @Override
    public final void onMessage(String message) {
    }
}
