/*
 * Animator update listener that copies each animated value into the stored layout params' width.
 * It then reapplies the params to the frame, so the frame's width follows the animation step by
 * step.
 */
package com.ixmelia.assistant;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Applies the animated value as the layout width of a frame.
 */
public final class LayoutWidthAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final ViewGroup.LayoutParams layoutParams;
    public final FrameLayout frameLayout;

    public LayoutWidthAnimator(ViewGroup.LayoutParams layoutParams, FrameLayout framelayout) {
        this.layoutParams = layoutParams;
        this.frameLayout = framelayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does; float values
        // would throw ClassCastException here.
        int i = ((Integer)valueAnimator.getAnimatedValue()).intValue();
        ViewGroup.LayoutParams layoutParams = this.layoutParams;
        layoutParams.width = i;
        // Reassigning the params requests a new layout; changing the width field alone would not.
        this.frameLayout.setLayoutParams(layoutParams);
    }
}
