/*
 * Delivers a list result to a ResultCallback. When code is 0 and items is non-null, it calls
 * onResult with the list; otherwise it calls onMessage with the message. Every kind follows this
 * rule, and kind 2 alone also logs the item count or the failure message under the ApiService tag.
 * As a Runnable, it can be handed to an executor or handler to deliver the result on another
 * thread.
 */
package com.ixmelia.assistant;

import android.util.Log;

import java.util.List;

public final class ResultDispatchRunnable implements Runnable {
    /**
     * Only 0 counts as success; any other value sends the message instead.
     */
    public final int code;
    public final List items;
    public final ResultCallback callback;
    public final int kind;
    /**
     * Passed to onMessage unchanged and never read on success.
     */
    public final String message;

    public ResultDispatchRunnable(int code, List list, ResultCallback resultCallback, String str, int kind) {
        this.kind = kind;
        this.code = code;
        this.items = list;
        this.callback = resultCallback;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // All cases share one success rule, so changing that rule means editing each case.
        switch (this.kind) {
            case 0: {
                int code = this.code;
                ResultCallback resultCallback = this.callback;
                // Both parts must hold: code 0 with null items calls onMessage, and so does code 1
                // with a full list.
                if (code != 0 || this.items == null) {
                    resultCallback.onMessage(this.message);
                    return;
                } else {
                    resultCallback.onResult(this.items);
                    return;
                }
            }
            case 1: {
                int code = this.code;
                ResultCallback resultCallback = this.callback;
                if (code != 0 || this.items == null) {
                    resultCallback.onMessage(this.message);
                    return;
                } else {
                    resultCallback.onResult(this.items);
                    return;
                }
            }
            case 2: {
                int code = this.code;
                ResultCallback resultCallback = this.callback;
                if (code == 0 && this.items != null) {
                    // items.size() is reached only after items has been checked to be non-null.
                    Log.d("ApiService", "getPurchasedApps 成功，应用数量: " + this.items.size());
                    resultCallback.onResult(this.items);
                    return;
                } else {
                    String str = this.message;
                    Log.e("ApiService", "getPurchasedApps 失败: " + str);
                    resultCallback.onMessage(str);
                    return;
                }
            }
            case 3: {
                int code = this.code;
                ResultCallback resultCallback = this.callback;
                if (code == 0 && this.items != null) {
                    resultCallback.onResult(this.items);
                    return;
                } else {
                    resultCallback.onMessage(this.message);
                    return;
                }
            }
            case 4: {
                int code = this.code;
                ResultCallback resultCallback = this.callback;
                if (code != 0 || this.items == null) {
                    resultCallback.onMessage(this.message);
                    return;
                } else {
                    resultCallback.onResult(this.items);
                    return;
                }
            }
            default: {
                int code = this.code;
                ResultCallback resultCallback = this.callback;
                if (code != 0 || this.items == null) {
                    resultCallback.onMessage(this.message);
                    return;
                } else {
                    resultCallback.onResult(this.items);
                    return;
                }
            }
        }
    }
}
