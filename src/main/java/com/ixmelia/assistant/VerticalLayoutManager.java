package com.ixmelia.assistant;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class VerticalLayoutManager extends LinearLayoutManager {
    public VerticalLayoutManager(int orientation) {
        super(orientation);
    }

    /**
     * Always returns false, whatever orientation was passed to the constructor.
     */
    @Override
    public final boolean e() {
        return false;
    }
}
