package com.ixmelia.assistant.bridge;

import android.view.View;

import g4.k1_2;

/**
 * Left and top bounds of a view.
 */
public final class ViewBounds {
    public int left;
    public int top;

    public ViewBounds(int left, int top) {
        this.left = left;
        this.top = top;
    }

    /**
     * Copies the view's left and top, which Android gives relative to its parent.
     */
    public void loadFromView(k1_2 holder) {
        View view = holder.a;
        this.left = view.getLeft();
        this.top = view.getTop();
        view.getRight();
        view.getBottom();
    }

    public ViewBounds() {}
}
