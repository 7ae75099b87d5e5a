/*
 * Hands an exception's message to the activity's reportInstallError when run.
 */
package com.ixmelia.assistant;

/**
 * Reports an install error message on the given activity.
 */
public final class ShowErrorTask implements Runnable {

    public final Exception exception;

    public final AppDetailActivity instance;

    public final int mode;

    public ShowErrorTask(AppDetailActivity instance, Exception exception, int mode) {
        super();
        this.mode = mode;
        this.instance = instance;
        this.exception = exception;
    }

    @Override
    public void run() {
        int mode0 = mode;
        Throwable throwable = exception;
        AppDetailActivity activity = instance;
        // Both branches make the same call, so mode does not change the result; exception must be
        // non-null, or getMessage throws NullPointerException.
        switch (mode0) {
            case 0:
                activity.reportInstallError(throwable.getMessage());
                return;

            default:
                activity.reportInstallError(throwable.getMessage());
        }
    }
}
