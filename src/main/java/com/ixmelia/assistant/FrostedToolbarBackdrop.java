/*
 * Draws another layout's backdrop behind a toolbar, shifted so both line up in the window and
 * clipped to this view's outline. On API 31 and up it passes BlurHelper a 12 dp radius in pixels.
 * setSource picks the layout and forces a redraw, and a pre-draw listener is registered only while
 * the view is attached. Without a source, on older APIs or in software drawing, it paints a flat
 * color.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import outline.RoundedOutlineProvider;
import util.BlurHelper;

public class FrostedToolbarBackdrop extends View {

    public LiquidBackdropLayout source;
    public int lastDrawToken = -1;
    public final int[] sourceLocation = new int[2];
    public final int[] selfLocation = new int[2];
    public final BackdropPreDrawListener preDrawListener = new BackdropPreDrawListener(this, 0);

    public FrostedToolbarBackdrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new RoundedOutlineProvider(1));
        setClipToOutline(true);
        if (Build.VERSION.SDK_INT >= 31) {
            BlurHelper.apply(this, 12.0f * getResources().getDisplayMetrics().density);
        }
    }

    public void setSource(LiquidBackdropLayout layout) {
        this.source = layout;
        lastDrawToken = -1;
        invalidate();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a source or hardware-accelerated blur, fall back to a flat fill
        if (source == null || Build.VERSION.SDK_INT < 31 || !canvas.isHardwareAccelerated()) {
            canvas.drawColor(getResources().getColor(R.color.post_card_soft, getContext().getTheme()));
            return;
        }
        source.getLocationInWindow(sourceLocation);
        getLocationInWindow(selfLocation);
        int save = canvas.save();
        // Example: a source at window (0, 0) and this view at (0, 80) give a shift of (0, -80), so
        // the source's content at y 80 lands at this view's top.
        canvas.translate(sourceLocation[0] - selfLocation[0], sourceLocation[1] - selfLocation[1]);
        source.drawBackdrop(canvas);
        canvas.restoreToCount(save);
    }
}
