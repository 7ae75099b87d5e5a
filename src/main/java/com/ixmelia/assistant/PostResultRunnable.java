package com.ixmelia.assistant;

/**
 * Delivers the answer of the post-publish request (AppTaskRunnable mode 0) on the main thread: a
 * code of 0 passes the new post's id to the callback, any other code the server's message.
 */
public final class PostResultRunnable implements Runnable {
    public final int code;
    public final PostPublishCallback callback;
    public final int postId;
    public final String message;

    public PostResultRunnable(int code, PostPublishCallback callback, int postId, String message) {
        this.code = code;
        this.callback = callback;
        this.postId = postId;
        this.message = message;
    }

    @Override
    public final void run() {
        if (this.code == 0) {
            this.callback.onResult(Integer.valueOf(this.postId));
        } else {
            this.callback.onMessage(this.message);
        }
    }
}
