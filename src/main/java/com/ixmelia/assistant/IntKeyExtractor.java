/*
 * Maps an object to an int key, with kind choosing the key: 0 a MarkupRange start, 1 and 2 an
 * AppInfo's downloads and id, 3 a WatchFaceInfo's downloads, any other value its id.
 */
package com.ixmelia.assistant;

import java.util.function.ToIntFunction;

public final class IntKeyExtractor implements ToIntFunction {
    public final int kind;

    public IntKeyExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final int applyAsInt(Object obj) {
        switch (this.kind) {
            case 0:
                return ((MarkupRange) obj).start;
            case 1:
                return ((AppInfo) obj).getDownloads();
            case 2:
                return ((AppInfo) obj).getId();
            case 3:
                return ((WatchFaceInfo) obj).getDownloads();
            default:
                return ((WatchFaceInfo) obj).getId();
        }
    }
}
