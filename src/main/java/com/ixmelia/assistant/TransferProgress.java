package com.ixmelia.assistant;

public final class TransferProgress {
    public final long bytesDone;
    public final long bytesTotal;
    /**
     * Only processing can change after construction. The byte counts are fixed.
     */
    public boolean processing;

    public TransferProgress(long bytesDone, long bytesTotal, boolean processing) {
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
        this.processing = processing;
    }
}
