/*
 * Draws its children into a hardware RenderNode on API 29 and later so the same drawing can be
 * replayed as a backdrop elsewhere. dispatchDraw records a background colour plus the children
 * into the node and then draws the node. drawBackdrop replays the last recording without recording
 * again. A Compose integer state acts as a frame version that refreshFrameVersion increases when
 * content has changed, using needsRecording, which descendant invalidation sets. The pre-draw
 * listener is registered while the view is attached, and the recording is discarded on detach.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class LiquidBackdropLayout extends FrameLayout {
    
    /**
     * Backed by Compose snapshot state, so readers of getFrameVersion can react when the value
     * increases.
     */
    public final androidx.compose.runtime.MutableIntState frameVersionCounter = androidx.compose.runtime.SnapshotIntStateKt.mutableIntStateOf(0);
    public final LivePageNode backdropNode;
    /**
     * Starts true so the first refresh always bumps the version, even before any descendant
     * invalidates.
     */
    public boolean needsRecording = true;
    public final BackdropPreDrawListener preDrawListener = new BackdropPreDrawListener(this, 1);

    public LiquidBackdropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        backdropNode = Build.VERSION.SDK_INT >= 29 ? new LivePageNode() : null;
    }

    // Bumps the frame version when the content changed since the last frame
    public static void refreshFrameVersion(LiquidBackdropLayout layout) {
        // Nothing changes when no descendant was invalidated and the view itself is not dirty.
        // Otherwise the flag is cleared first, so a second call with no new changes leaves the
        // version as it is.
        if (!layout.needsRecording && !layout.isDirty()) {
            return;
        }
        layout.needsRecording = false;
        layout.setFrameVersion(layout.getFrameVersion() + 1);
    }

    public final int getFrameVersion() {
        return frameVersionCounter.getIntValue();
    }

    private final void setFrameVersion(int version) {
        frameVersionCounter.setIntValue(version);
    }

    public final void drawBackdrop(Canvas canvas) {
        // Without RenderNode support or a hardware canvas there is no recording to replay, so the
        // background colour and the children are drawn straight onto the canvas.
        if (Build.VERSION.SDK_INT < 29 || !canvas.isHardwareAccelerated()) {
            canvas.drawColor(getResources().getColor(R.color.post_card_soft, getContext().getTheme()));
            super.dispatchDraw(canvas);
            return;
        }
        LivePageNode livePageNode = backdropNode;
        if (livePageNode == null) return;
        RenderNode renderNode = livePageNode.node;
        // A node that has not been recorded yet, or whose display list was discarded on detach,
        // has no display list, and then nothing is drawn.
        if (renderNode != null && renderNode.hasDisplayList()) {
            canvas.drawRenderNode(renderNode);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        if (Build.VERSION.SDK_INT >= 29) {
            LivePageNode livePageNode = backdropNode;
            if (livePageNode != null && livePageNode.node != null) {
                // Frees the recorded drawing while detached; the next dispatchDraw records it
                // again.
                livePageNode.node.discardDisplayList();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDescendantInvalidated(View view, View view2) {
        // Any child redraw marks the backdrop as changed and invalidates this layout, so the next
        // frame records the children again and the next refresh bumps the version.
        needsRecording = true;
        invalidate();
        super.onDescendantInvalidated(view, view2);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= 29 && canvas.isHardwareAccelerated() && getWidth() > 0 && getHeight() > 0) {
            LivePageNode livePageNode = backdropNode;
            if (livePageNode != null) {
                RenderNode renderNode = livePageNode.node;
                renderNode.setPosition(0, 0, getWidth(), getHeight());
                RecordingCanvas beginRecording = renderNode.beginRecording();
                try {
                    beginRecording.drawColor(getResources().getColor(R.color.post_card_soft, getContext().getTheme()));
                    super.dispatchDraw(beginRecording);
                } finally {
                    // Ending the recording in finally closes the recording canvas even if a child
                    // throws while drawing.
                    renderNode.endRecording();
                }
                canvas.drawRenderNode(renderNode);
                return;
            }
        }
        // Software canvases, zero-sized layouts and layouts without a backdrop node draw their
        // children directly, with no background fill.
        super.dispatchDraw(canvas);
    }
}
