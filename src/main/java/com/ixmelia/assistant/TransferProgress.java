package com.ixmelia.assistant;

public final class TransferProgress {
    public final long bytesDone;
    public final long bytesTotal;
    /**
     * Only finished can change after construction. The byte counts are fixed.
     */
    public boolean finished;

    public TransferProgress(long bytesDone, long bytesTotal, boolean finished) {
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
        this.finished = finished;
    }
}
