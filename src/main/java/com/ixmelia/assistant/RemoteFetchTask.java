/*
 * Sends one authenticated POST with an empty JSON object as its body, then reports the outcome to
 * a ResultCallback by posting a task to the owner's mainHandler. taskType 0 targets an app path
 * and builds an AppInfo from liked, favorited and count fields in the reply. Any other taskType
 * targets a column post path and parses the reply with ApiService.parseResponse. The token is read
 * from the owner's tokenStore on each run. The HTTP call is synchronous, so run blocks its thread
 * until the reply arrives or fails.
 */
package com.ixmelia.assistant;

import android.os.Handler;

import app.watch.WatchBridgeDispatcher;

import java.io.IOException;

public final class RemoteFetchTask implements Runnable {
    /**
     * 0 selects the app request, and every other value selects the column post request.
     */
    public final int taskType;
    public final ApiService owner;
    public final ResultCallback callback;
    /**
     * Placed in the URL path: the app id for taskType 0, the post id otherwise.
     */
    public final int itemId;
    /**
     * Appended after the id, so itemId 42 with detailPath "s" targets the base URL plus
     * "/app/42/s" in mode 0.
     */
    public final String detailPath;

    public RemoteFetchTask(ApiService owner, ResultCallback callback, int itemId, String detailPath, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.callback = callback;
        this.itemId = itemId;
        this.detailPath = detailPath;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                ResultCallback callback = this.callback;
                int itemId = this.itemId;
                String detailPath = this.detailPath;
                ApiService apiService = this.owner;
                WatchBridgeDispatcher bridge = this.owner.tokenStore;
                Handler handler = this.owner.mainHandler;
                try {
                    if (false) throw new IOException();
                    String token = bridge.getToken();
                    // Without a token no request is made, and only EmptyResultTask is posted.
                    if (token == null || token.isEmpty()) {
                        handler.post(new EmptyResultTask(callback, 4));
                    } else {
                        final String url2 = ApiService.getBaseUrl() + "/app/" + itemId + "/" + detailPath;
                        String jsonBody = "{}";
                        okhttp3.RequestBody body = okhttp3.RequestBody.create(jsonBody, ApiService.JSON_MEDIA_TYPE);
                        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                        builder.url(url2);
                        builder.addHeader("Authorization", "Bearer " + token);
                        builder.post(body);
                        final okhttp3.Request request = builder.build();
                        // execute blocks until the reply arrives. An IOException from it or from
                        // reading the body becomes NetworkErrorTask. The HTTP status is never
                        // checked, so any returned body is parsed.
                        okhttp3.Response response = apiService.httpClient.newCall(request).execute();
                        try {
                            // A body that is not valid JSON or not a JSON object throws here. The
                            // rethrow below routes it to the generic Exception handler, which
                            // posts DebugLogger.
                            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
                            java.util.Map<String, com.google.gson.JsonElement> fields = json.asMap();
                            // A missing "code" becomes -1, so it can never match the success value
                            // 0. "message" falls back to "" when it is absent or is a JsonNull
                            // value.
                            int code = fields.containsKey("code") ? json.get("code").getAsInt() : -1;
                            String message = fields.containsKey("message") ? (!(json.get("message") instanceof com.google.gson.JsonNull) ? json.get("message").getAsString() : "") : "";
                            // Unless the code is 0 and data is a JSON object, the callback
                            // receives this AppInfo exactly as its constructor left it.
                            AppInfo info = new AppInfo(0);
                            if (code == 0 && fields.containsKey("data") && json.get("data") instanceof com.google.gson.JsonObject) {
                                com.google.gson.JsonObject data = json.getAsJsonObject("data");
                                // Each flag is set only when at least one of its alias keys is
                                // present. Otherwise AppInfo keeps its constructed value instead
                                // of becoming false.
                                if (ApiService.hasAnyField(data, "liked", "isLiked", "is_liked", "userLiked", "user_liked", "hasLiked", "has_liked")) {
                                    info.setLiked(ApiService.optBoolean(data, "liked", "isLiked", "is_liked", "userLiked", "user_liked", "hasLiked", "has_liked"));
                                }
                                if (ApiService.hasAnyField(data, "favorited", "isFavorited", "is_favorited", "userFavorited", "user_favorited", "hasFavorited", "has_favorited")) {
                                    info.setFavorited(ApiService.optBoolean(data, "favorited", "isFavorited", "is_favorited", "userFavorited", "user_favorited", "hasFavorited", "has_favorited"));
                                }
                                // has is also true for a key holding JSON null, and getAsInt then
                                // throws, which sends the failure to DebugLogger instead of the
                                // callback.
                                if (data.has("likesCount")) {
                                    info.setLikesCount(data.get("likesCount").getAsInt());
                                }
                                if (data.has("favoritesCount")) {
                                    info.setFavoritesCount(data.get("favoritesCount").getAsInt());
                                }
                            }
                            final int finalCode = code;
                            final AppInfo finalInfo = info;
                            final String finalMessage = message;
                            handler.post(new ApiCallRunnable(finalCode, callback, finalInfo, finalMessage, 5));
                        } catch (Throwable th) {
                            // The response is closed before the failure is rethrown. A close
                            // failure is attached as suppressed, so the parse error stays the
                            // reported one.
                            try {
                                response.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                        // On success the close runs after the result has been posted, which is
                        // fine because the body was already read into a String.
                        response.close();
                    }
                } catch (IOException e) {
                    handler.post(new NetworkErrorTask(callback, e, 7));
                } catch (Exception e2) {
                    handler.post(new DebugLogger(callback, e2, 7));
                }
                break;
            default:
                ResultCallback callback2 = this.callback;
                int postId = this.itemId;
                String detailPath2 = this.detailPath;
                // callback2 and callback3 hold the same callback. The missing-token path uses one
                // and the other outcomes use the other.
                ResultCallback callback3 = this.callback;
                ApiService apiService2 = this.owner;
                WatchBridgeDispatcher bridge2 = this.owner.tokenStore;
                Handler handler2 = this.owner.mainHandler;
                try {
                    if (false) throw new IOException();
                    String token2 = bridge2.getToken();
                    if (token2 == null || token2.isEmpty()) {
                        handler2.post(new EmptyResultTask(callback2, 0));
                    } else {
                        String baseUrl2 = ApiService.getBaseUrl();
                        okhttp3.RequestBody body2 = okhttp3.RequestBody.create("{}", ApiService.JSON_MEDIA_TYPE);
                        okhttp3.Request.Builder builder2 = new okhttp3.Request.Builder();
                        builder2.url(baseUrl2 + "/column/posts/" + postId + "/" + detailPath2);
                        builder2.addHeader("Authorization", "Bearer " + token2);
                        builder2.post(body2);
                        okhttp3.Request request2 = builder2.build();
                        okhttp3.Response response2 = apiService2.httpClient.newCall(request2).execute();
                        try {
                            // Void.class means no data payload type is requested, so the callback
                            // gets only what ApiResponse carries from the reply.
                            final ApiResponse resp = apiService2.parseResponse(response2.body().string(), Void.class);
                            handler2.post(new ApiResponseDispatcher(resp, callback3, 1));
                        } catch (Throwable th3) {
                            try {
                                response2.close();
                            } catch (Throwable th4) {
                                th3.addSuppressed(th4);
                            }
                            throw th3;
                        }
                        response2.close();
                    }
                } catch (IOException e3) {
                    handler2.post(new NetworkErrorTask(callback3, e3, 2));
                } catch (Exception e4) {
                    handler2.post(new DebugLogger(callback3, e4, 2));
                }
                break;
        }
    }
}
