/*
 * Turns window insets into padding: the top view's top padding becomes the inset top plus a fixed
 * offset, and the bottom view's bottom padding becomes the larger of two inset bottoms plus its
 * own offset. All other padding sides are kept. Padding is set rather than added, so repeated
 * inset passes do not stack, and the insets are returned unchanged.
 */
package com.ixmelia.assistant;

import android.view.View;


public final class InsetsPaddingListener implements androidx.core.view.OnApplyWindowInsetsListener {
    public final View topView;
    public final int topOffset;
    public final View bottomView;
    public final int bottomOffset;

    /**
     * Both offsets come before both views in the argument order.
     */
    public InsetsPaddingListener(int topOffset, int bottomOffset, View topView, View bottomView) {
        this.topView = topView;
        this.topOffset = topOffset;
        this.bottomView = bottomView;
        this.bottomOffset = bottomOffset;
    }

    @Override
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat insets) {
        androidx.core.view.WindowInsetsCompat impl = insets;
        androidx.core.graphics.Insets barInsets = impl.getInsets(519);
        androidx.core.graphics.Insets imeInsets = impl.getInsets(8);
        View view2 = this.topView;
        int paddingLeft = view2.getPaddingLeft();
        int top = barInsets.top + this.topOffset;
        int paddingRight = view2.getPaddingRight();
        int paddingBottom = view2.getPaddingBottom();
        view2.setPadding(paddingLeft, top, paddingRight, paddingBottom);
        View view3 = this.bottomView;
        int paddingLeft2 = view3.getPaddingLeft();
        int paddingTop = view3.getPaddingTop();
        int paddingRight2 = view3.getPaddingRight();
        // Keep the bottom view above the navigation bar or the keyboard, whichever is taller
        int maxBottom = Math.max(barInsets.bottom, imeInsets.bottom);
        // Example: an inset bottom of 48 and an IME bottom of 300 with an offset of 16 give 316;
        // with the keyboard hidden (0), the padding is 64.
        view3.setPadding(paddingLeft2, paddingTop, paddingRight2, maxBottom + this.bottomOffset);
        return insets;
    }
}
