/*
 * Reports a parse failure for a response by handing the stored exception, a message prefix and the
 * owning ResultCallback to UrlUtils.reportError when run. The kind chosen at construction selects
 * a switch branch, but every branch, including default, builds the same prefix text, so the
 * message does not vary with kind. The instance keeps no state beyond its three final fields, so
 * it can be posted to whichever thread should do the reporting.
 */
package com.ixmelia.assistant;

import util.UrlUtils;

public final class DebugLogger implements Runnable {
    /**
     * Switch selector for run: values 0 to 22 each have their own case and every other value goes
     * to default, all yielding the same prefix.
     */
    public final int kind;
    public final Exception error;
    public final ResultCallback owner;
    /**
     * The argument order (callback, exception, kind) differs from the field order; nothing is
     * checked, so a null error or callback is stored as given.
     */
    public DebugLogger(ResultCallback resultCallback, Exception exc, int i) {
        this.kind = i;
        this.owner = resultCallback;
        this.error = exc;
    }
    @Override // java.lang.Runnable
    public final void run() {
        // Only the prefix is placed in the builder here; anything appended after it is left to
        // UrlUtils.reportError.
        StringBuilder builder;
        switch (this.kind) {
            case 0:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 1:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 2:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 3:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 4:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 5:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 6:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 7:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 8:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 9:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 10:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 11:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 12:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 13:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 14:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 15:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 16:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 17:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 18:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 19:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 20:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 21:
                builder = new StringBuilder("解析响应失败: ");
                break;
            case 22:
                builder = new StringBuilder("解析响应失败: ");
                break;
            default:
                builder = new StringBuilder("解析响应失败: ");
                break;
        }
        // The error, the prefix builder and the owner are passed together in one call, so every
        // value stored in the constructor reaches the reporter unchanged.
        UrlUtils.reportError(this.error, builder, this.owner);
    }
}
