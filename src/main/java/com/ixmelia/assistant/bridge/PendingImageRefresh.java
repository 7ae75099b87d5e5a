/*
 * Icon refresh waiting on the device model cache. It holds the fallback drawable, the device name
 * and the target view; the view is held weakly so a queued entry does not keep it alive.
 */
package com.ixmelia.assistant.bridge;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class PendingImageRefresh {
    public final String rawName;
    public final WeakReference viewRef;
    public final int resId;

    public PendingImageRefresh(int i, ImageView imageView, String str) {
        this.viewRef = new WeakReference(imageView);
        this.rawName = str;
        this.resId = i;
    }
}
