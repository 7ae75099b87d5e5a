/*
 * Copies a list into a new ArrayList, so later changes to the source leave the copy unchanged, and
 * stamps the copy time in milliseconds.
 */
package com.ixmelia.assistant;

import java.util.ArrayList;
import java.util.List;

public final class ListSnapshot {
    public final ArrayList items;
    public final long timestamp;
    public ListSnapshot(List list) { items = new ArrayList<>(list); timestamp = System.currentTimeMillis(); }
}
