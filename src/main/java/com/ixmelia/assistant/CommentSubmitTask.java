/*
 * Submits a comment and star rating for one app, then reports back through the service's handler.
 * run() first needs a stored token; without one it posts LoginRequiredTask(11) and stops. With a
 * token it POSTs the JSON to /app/{appId}/comments with a bearer header and blocks on execute().
 * It then parses the body and posts CallbackTask2 with 24 on success, 25 on IOException or 26 on
 * any other exception.
 */
package com.ixmelia.assistant;

import android.os.Handler;

import app.watch.WatchBridgeDispatcher;
import com.google.gson.JsonObject;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;

import java.io.IOException;

public final class CommentSubmitTask implements Runnable {

    public final ApiService service;
    public final AppDetailCallback callback;
    public final String content;
    public final int rating;
    public final int appId;

    public CommentSubmitTask(ApiService service, AppDetailCallback callback, String content, int rating, int appId) {
        this.service = service;
        this.callback = callback;
        this.content = content;
        this.rating = rating;
        this.appId = appId;
    }
    @Override
    public final void run() {
        AppDetailCallback receiver = this.callback;
        String commentText = this.content;
        int starRating = this.rating;
        int targetAppId = this.appId;
        ApiService client = this.service;
        WatchBridgeDispatcher auth = client.tokenStore;
        Handler handler = client.mainHandler;
        try {  
            // The token is checked before any URL or body is built, so a signed-out user never
            // triggers a request.
            String savedToken = auth.getToken();
            if (savedToken == null || savedToken.isEmpty()) {
                handler.post(new LoginRequiredTask(11, receiver));
                return;
            }

            String serverBaseUrl = ApiService.getBaseUrl();
            String reviewServerUrl = serverBaseUrl + "/app/" + targetAppId + "/comments";

            JsonObject commentPayload = new JsonObject();
            // Gson escapes the text when serialising, so quotes or newlines in a comment still
            // give valid JSON. The rating is sent as given, with no range check here.
            commentPayload.addProperty("content", commentText);
            commentPayload.addProperty("rating", starRating);

            RequestBody commentRequestBody = RequestBody.create(commentPayload.toString(), ApiService.JSON_MEDIA_TYPE);
            Request.Builder reviewRequest = new Request.Builder();
            reviewRequest.url(reviewServerUrl);  
            reviewRequest.addHeader("Authorization", "Bearer " + savedToken);  
            reviewRequest.post(commentRequestBody);  

            Request networkRequest = reviewRequest.build();

            OkHttpClient httpExecutor = client.httpClient;
            Call realExecutor = httpExecutor.newCall(networkRequest);

            Response reviewResponse = realExecutor.execute();

            // On any failure the response is closed, with errors from close() attached as
            // suppressed, and the original is rethrown to the outer catches. The normal path
            // closes it after the post.
            try {  
                String responseText = reviewResponse.body().string();  
                ApiResponse<Void> finalResult = client.parseResponse(responseText, Void.class);  

                handler.post(new CallbackTask2(finalResult, 24, receiver));  
            } catch (Throwable resourceError) {
                try { reviewResponse.close(); } catch (Throwable s) { resourceError.addSuppressed(s); }
                throw resourceError;
            }
            reviewResponse.close();
        } catch (IOException error) {
            // A failure while reading the body also lands here, because string() throws
            // IOException.
            handler.post(new CallbackTask2(receiver, 25, error));  
        } catch (Exception error) {
            handler.post(new CallbackTask2(receiver, 26, error));  
        }
    }
}
