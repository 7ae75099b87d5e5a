/*
 * Passes a fixed failure message, chosen by mode, to the owning DownloadCallback's onMessage.
 */
package com.ixmelia.assistant;

public final class ErrorMessageTask implements Runnable {
    public final int mode;
    public final DownloadCallback owner;

    public ErrorMessageTask(DownloadCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Modes 0 and 1 each have their own text, and any other mode falls back to a shared third
        // message.
        switch (mode) {
            case 0:
                owner.onMessage("???");
                return;
            case 1:
                owner.onMessage("??????????");
                return;
            default:
                owner.onMessage("?????");
                return;
        }
    }
}
