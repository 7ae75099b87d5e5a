/*
 * Reruns WidgetTintHelper.ShowLabels with the same app id, file name, size, progress supplier and
 * modifier each time Compose invokes it. invoke takes the Composer from its first argument,
 * ignores the second and returns Unit.
 */
package com.ixmelia.assistant;

public final class SignRequestInvoker implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final String appId;
    public final WidgetTintHelper activity;
    public final String fileName;
    public final long fileSize;
    public final int kind;
    public final kotlin.jvm.functions.Function0<Float> callback;
    public final androidx.compose.ui.Modifier listener;

    public SignRequestInvoker(WidgetTintHelper widgetTintHelper, String str, String str2, long j, kotlin.jvm.functions.Function0<Float> asyncCallable, androidx.compose.ui.Modifier unitValue, int kind) {
        this.activity = widgetTintHelper;
        this.appId = str;
        this.fileName = str2;
        this.fileSize = j;
        this.callback = asyncCallable;
        this.listener = unitValue;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer coroutineScope = (androidx.compose.runtime.Composer) obj;
        // kind holds the changed flags captured from the earlier call. OR-ing in 1 sets the lowest
        // bit, and updateChangedFlags converts the result into the flags passed as the last
        // argument.
        int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.kind | 1);
        this.activity.ShowLabels(this.appId, this.fileName, this.fileSize, this.callback, this.listener, coroutineScope, changed);
        return kotlin.Unit.INSTANCE;
    }
}
