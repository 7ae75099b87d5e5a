/*
 * Immutable pair holding a profile-file count and their combined size in bytes.
 */
package com.ixmelia.assistant.agc;

public final class CacheStats {

    public final int count;

    public final long totalBytes;

    public CacheStats(int count, long totalBytes) {
        this.count = count;
        this.totalBytes = totalBytes;
    }
}
