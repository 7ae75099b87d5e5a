package com.ixmelia.assistant;

/**
 * Replays a ShowLabels call with the captured arguments.
 */
public final class SignRequestInvoker implements l8.e_2 {
    public final String appId;
    public final WidgetTintHelper activity;
    public final String fileName;
    public final long fileSize;
    public final int kind;
    public final l8.a_2 callback;
    public final s0.l_2 listener;

    public SignRequestInvoker(WidgetTintHelper widgetTintHelper, String str, String str2, long j, l8.a_2 asyncCallable, s0.l_2 unitValue, int kind) {
        this.activity = widgetTintHelper;
        this.appId = str;
        this.fileName = str2;
        this.fileSize = j;
        this.callback = asyncCallable;
        this.listener = unitValue;
        this.kind = kind;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        e0.r_2 coroutineScope = (e0.r_2) obj;
        // kind | 1 always sets the lowest bit of the value passed to v.
        int changed = e0.t_2.v(this.kind | 1);
        this.activity.ShowLabels(this.appId, this.fileName, this.fileSize, this.callback, this.listener, coroutineScope, changed);
        return y7.l_2.a;
    }
}
