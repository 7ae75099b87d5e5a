/*
 * Runnable with two modes chosen by which constructor is used. Kind 1 sends a blocking HTTP like
 * request for one comment on the running thread and posts every outcome to the ApiService main
 * handler. Kind 0 delivers a finished publish result to a PostPublishCallback. The shared fields
 * change type by kind, so run() casts them according to kind before using them.
 */
package com.ixmelia.assistant;

import android.os.Handler;

import java.io.IOException;

public final class CommentActionRunnable implements Runnable {
    public final int kind;
    /**
     * Holds the ApiService for kind 1 and the PostPublishCallback for kind 0.
     */
    public final Object target;
    /**
     * Holds the PostActionCallback for kind 1 and the error message String for kind 0.
     */
    public final Object callback;
    /**
     * Holds the post id for kind 1 and the result code for kind 0.
     */
    public final int code;
    public final int commentId;

    public CommentActionRunnable(ApiService apiClient, PostActionCallback callback, int postId, int commentId) {
        this.kind = 1;
        this.target = apiClient;
        this.callback = callback;
        this.code = postId;
        this.commentId = commentId;
    }

    /**
     * For kind 0, code 0 calls onResult with commentId. Any other code calls onMessage with the string held in
     * callback.
     */
    public CommentActionRunnable(int i, PostPublishCallback fc, int i2, String str) {
        this.kind = 0;
        this.code = i;
        this.target = fc;
        this.commentId = i2;
        this.callback = str;
    }

    @Override
    public final void run() {
        int i = this.kind;
        if (i != 0) {
            ApiService apiClient = (ApiService) this.target;
            PostActionCallback callback = (PostActionCallback) this.callback;
            int i2 = this.code;
            int i3 = this.commentId;
            app.watch.WatchBridgeDispatcher tokenStore = apiClient.tokenStore;
            Handler handler = apiClient.mainHandler;
            try {
                // Lets the IOException handler below compile; the HTTP call can still throw it
                if (false) {
                    throw (IOException) null;
                }
                String token = tokenStore.getToken();
                // A null or empty token skips the network call and posts LoginRequiredTask kind 23
                // instead.
                if (token == null || token.isEmpty()) {
                    handler.post(new LoginRequiredTask(23, callback));
                } else {
                    String url = ApiService.getBaseUrl();
                    okhttp3.RequestBody create = okhttp3.RequestBody.create("{}", ApiService.JSON_MEDIA_TYPE);
                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    // Example: postId 7 and commentId 12 give the base URL followed by
                    // /column/posts/7/comments/12/like, sent as a POST with an empty JSON body.
                    requestBuilder.url(url + "/column/posts/" + i2 + "/comments/" + i3 + "/like");
                    requestBuilder.addHeader("Authorization", "Bearer " + token);
                    requestBuilder.post(create);
                    okhttp3.Request request = requestBuilder.build();

                    okhttp3.OkHttpClient client = apiClient.httpClient;
                    // getClass() throws NullPointerException here if httpClient is null, before
                    // any request is built into a call.
                    client.getClass();
                    // execute() blocks until the server answers, so this branch must run off the
                    // main thread; each result reaches the callback only through handler.
                    okhttp3.Response response = client.newCall(request).execute();
                    try {
                        ApiResponse result = apiClient.parseResponse(response.body().string(), Void.class);
                        handler.post(new FetchTask(result, 29, callback));
                    } catch (Throwable th) {
                        try {
                            response.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    response.close();
                }
            } catch (IOException e) {
                // I/O failures post ApiCallbackTask kind 0 and other exceptions post kind 1;
                // Errors are not caught here.
                handler.post(new ApiCallbackTask(callback, 0, e));
            } catch (Exception e2) {
                handler.post(new ApiCallbackTask(callback, 1, e2));
            }
            return;
        }
        PostPublishCallback cursor = (PostPublishCallback) this.target;
        String gbkString = (String) this.callback;
        if (this.code == 0) {
            cursor.onResult(Integer.valueOf(this.commentId));
        } else {
            cursor.onMessage(gbkString);
        }
    }
}
