package com.ixmelia.assistant;

import android.os.Handler;

import androidx.lifecycle.a0_2;
import app.watch.WatchBridgeDispatcher;
import com.google.gson.JsonObject;
import f9.d0_2;
import f9.f0_2;
import f9.v_2;
import f9.x_2;
import j9.n_2;

import java.io.IOException;

/**
 * Posts a comment with a star rating for one app. The outcome always reaches the callback through
 * the client's main handler, never directly from the thread that runs this task.
 */
public final class CommentSubmitTask implements Runnable {

    public final ApiService service;
    public final AppInfoCallback callback;
    public final String content;
    public final int rating;
    public final int appId;

    public CommentSubmitTask(ApiService service, AppInfoCallback callback, String content, int rating, int appId) {
        this.service = service;
        this.callback = callback;
        this.content = content;
        this.rating = rating;
        this.appId = appId;
    }
    @Override
    public final void run() {
        AppInfoCallback receiver = this.callback;
        String commentText = this.content;
        int starRating = this.rating;
        int targetAppId = this.appId;
        ApiService client = this.service;
        WatchBridgeDispatcher auth = client.tokenStore;
        Handler handler = client.mainHandler;
        try {  
            String savedToken = auth.getToken();
            // With no stored token nothing is sent. A notice goes to the receiver instead, and the
            // task ends.
            if (savedToken == null || savedToken.isEmpty()) {
                handler.post(new a0_2(11, receiver));
                return;
            }

            String serverBaseUrl = ApiService.getBaseUrl();
            String reviewServerUrl = serverBaseUrl + "/app/" + targetAppId + "/comments";

            JsonObject commentPayload = new JsonObject();
            // Content and rating are sent as given; no range check on the rating happens here.
            commentPayload.addProperty("content", commentText);
            commentPayload.addProperty("rating", starRating);

            d0_2 commentRequestBody = d0_2.create(commentPayload.toString(), ApiService.JSON_MEDIA_TYPE);
            RequestBuilder reviewRequest = new RequestBuilder(2);
            reviewRequest.setUrl(reviewServerUrl);  
            reviewRequest.addHeader("Authorization", "Bearer " + savedToken);  
            reviewRequest.post(commentRequestBody);  

            x_2 networkRequest = new x_2(
                reviewRequest
            );

            v_2 httpExecutor = client.httpClient;
            n_2 realExecutor = new n_2(httpExecutor, networkRequest);

            f0_2 reviewResponse = realExecutor.c();

            // If reading or parsing fails, close is still attempted. A failure during close is
            // attached as suppressed, so the first error is the one rethrown.
            try {  
                String responseText = reviewResponse.g.j();  
                ApiResponse<Void> finalResult = client.parseResponse(responseText, Void.class);  

                handler.post(new CallbackTask2(finalResult, 24, receiver));  
            } catch (Throwable resourceError) {
                try { reviewResponse.close(); } catch (Throwable s) { resourceError.addSuppressed(s); }
                throw resourceError;
            }
            reviewResponse.close();
        } catch (IOException error) {
            handler.post(new CallbackTask2(receiver, 25, error));  
        } catch (Exception error) {
            handler.post(new CallbackTask2(receiver, 26, error));  
        }
    }
}
