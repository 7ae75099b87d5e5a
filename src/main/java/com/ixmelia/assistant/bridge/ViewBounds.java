/*
 * Holds the mutable left and top coordinates of a view. loadFromView fills them from a
 * RecyclerView item's current position within its parent.
 */
package com.ixmelia.assistant.bridge;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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

    public void loadFromView(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        this.left = view.getLeft();
        this.top = view.getTop();
        view.getRight();
        view.getBottom();
    }

    public ViewBounds() {}
}
