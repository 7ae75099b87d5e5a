/*
 * Gives a long sort key for each kind of listed item, chosen by type: 0 is a local app's download
 * time, 1 an app's update time, 2 a watch face's update time, and any other value a local watch
 * face's download time.
 */
package com.ixmelia.assistant;

import java.util.function.ToLongFunction;

public final class SortKeyExtractor implements ToLongFunction {
    public final int type;

    public SortKeyExtractor(int i) {
        this.type = i;
    }

    @Override // java.util.function.ToLongFunction
    public final long applyAsLong(Object obj) {
        // The object must match the type chosen here, or the cast throws ClassCastException.
        switch (this.type) {
            case 0:
                return ((LocalAppPackage) obj).getDownloadedAt();
            case 1:
                return toLong(((AppInfo) obj).getUpdatedAt());
            case 2:
                return toLong(((WatchFaceInfo) obj).getUpdatedAt());
            default:
                return ((LocalWatchFacePackage) obj).getDownloadedAt();
        }
    }

    /** The ISO-8601 time (as the backend sends updatedAt) in epoch milliseconds; 0 when absent or unreadable. */
    private static long toLong(String time) {
        try {
            // Instant.parse throws for null as well as for malformed text. Both are
            // RuntimeExceptions, so these items get key 0 and sort as the oldest.
            return java.time.Instant.parse(time).toEpochMilli();
        } catch (RuntimeException e) {
            return 0L;
        }
    }
}
