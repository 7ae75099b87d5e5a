/*
 * Holds a copy of a list together with the wall-clock milliseconds at which the copy was taken.
 */
package com.ixmelia.assistant;

import java.util.ArrayList;
import java.util.List;

public final class CachedListSnapshot {
    public final ArrayList items;
    public final long createdAt;

    public CachedListSnapshot(List snapshotItems) {
        // Copying the list means later changes to the source list do not change items, although
        // the elements themselves are shared.
        this.items = new ArrayList<>(snapshotItems);
        this.createdAt = System.currentTimeMillis();
    }
}
