/*
 * Pre-draw hook that, by mode, either repaints a FrostedToolbarBackdrop when its source has a new
 * frame or refreshes a LiquidBackdropLayout's frame version before each draw.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.view.ViewTreeObserver;

public final class BackdropPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    /**
     * 0 means target is a FrostedToolbarBackdrop; any other value means a LiquidBackdropLayout,
     * and a mismatched target fails the cast.
     */
    public final int mode;
    public final View target;

    public BackdropPreDrawListener(View view, int i) {
        this.mode = i;
        this.target = view;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        switch (this.mode) {
            case 0:
                FrostedToolbarBackdrop frostedToolbarBackdrop = (FrostedToolbarBackdrop) this.target;
                // Redraw only when the source has produced a new frame
                if (frostedToolbarBackdrop.source != null && frostedToolbarBackdrop.isShown()
                        && frostedToolbarBackdrop.lastDrawToken != frostedToolbarBackdrop.source.getFrameVersion()) {
                    frostedToolbarBackdrop.lastDrawToken = frostedToolbarBackdrop.source.getFrameVersion();
                    frostedToolbarBackdrop.invalidate();
                }
                // Returning true lets the current draw pass go ahead, because a false return would
                // cancel it.
                return true;
            default:
                LiquidBackdropLayout.refreshFrameVersion((LiquidBackdropLayout) this.target);
                return true;
        }
    }
}
