/*
 * Runnable that reports a failed network request to a ResultCallback, built from the exception and
 * a kind. Every kind, whether listed among 0 to 22 or not, takes the same path: a builder holding
 * the failure prefix goes to FailureReporter.report together with the exception and the callback.
 */
package com.ixmelia.assistant;

import common.FailureReporter;

import java.io.IOException;

public final class NetworkErrorTask implements Runnable {
    public final int kind;
    public final ResultCallback callback;
    public final IOException exception;

    public NetworkErrorTask(ResultCallback resultCallback, IOException iOException, int i) {
        this.kind = i;
        this.callback = resultCallback;
        this.exception = iOException;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        IOException iOException = this.exception;
        ResultCallback resultCallback = this.callback;
        switch (i) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                // A new builder is made on each run, so running the same task twice never shares
                // or doubles the prefix.
                StringBuilder sb = new StringBuilder("网络请求失败: ");
                FailureReporter.report(iOException, sb, resultCallback);
                return;
            default:
                StringBuilder sb2 = new StringBuilder("网络请求失败: ");
                FailureReporter.report(iOException, sb2, resultCallback);
                return;
        }
    }
}
