package com.ixmelia.assistant;

import android.os.Handler;

import java.io.IOException;

/**
 * Two jobs share this class: kind 1 likes a comment over the network, and kind 0 reports a publish
 * result to a callback. The fields carry different meanings for each kind.
 */
public final class CommentActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object callback;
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
     * For kind 0, code 0 calls i with commentId. Any other code calls b with the string held in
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
            a2.i0_2 tokenStore = apiClient.c;
            Handler handler = apiClient.e;
            try {
                // Lets the IOException handler below compile; the HTTP call can still throw it
                if (false) {
                    throw (IOException) null;
                }
                String token = tokenStore.A();
                // Without a token no request is made, and the callback is told through the
                // handler.
                if (token == null || token.isEmpty()) {
                    handler.post(new androidx.lifecycle.a0_2(23, callback));
                } else {
                    String url = ApiService.getBaseUrl();
                    f9.d0_2 create = f9.d0_2.create("{}", ApiService.JSON_MEDIA_TYPE);
                    HttpRequestBuilder requestBuilder = new HttpRequestBuilder(2);
                    requestBuilder.t(url + "/column/posts/" + i2 + "/comments/" + i3 + "/like");
                    requestBuilder.g("Authorization", "Bearer " + token);
                    // The request body is an empty JSON object.
                    requestBuilder.q(create);
                    f9.x_2 request = new f9.x_2(requestBuilder);

                    f9.v_2 client = apiClient.a_3;
                    client.getClass();
                    f9.f0_2 response = new j9.n_2(client, request).c();
                    // The response is closed on both paths. A failure while closing is attached to
                    // the original error, which is rethrown to the catches below.
                    try {
                        ApiResponse result = apiClient.f(response.g.j(), Void.class);
                        handler.post(new CallbackTask3(result, 29, callback));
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
                handler.post(new ApiCallbackTask(callback, 0, e));
            } catch (Exception e2) {
                handler.post(new ApiCallbackTask(callback, 1, e2));
            }
            return;
        }
        PostPublishCallback cursor = (PostPublishCallback) this.target;
        String gbkString = (String) this.callback;
        if (this.code == 0) {
            cursor.i(this.commentId);
        } else {
            cursor.b(gbkString);
        }
    }
}
