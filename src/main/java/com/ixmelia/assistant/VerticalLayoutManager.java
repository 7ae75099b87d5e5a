/*
 * A LinearLayoutManager built with no context and no reversed layout that always refuses vertical
 * scrolling, whatever its orientation.
 */
package com.ixmelia.assistant;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class VerticalLayoutManager extends LinearLayoutManager {
    public VerticalLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    @Override
    public final boolean canScrollVertically() {
        return false;
    }
}
