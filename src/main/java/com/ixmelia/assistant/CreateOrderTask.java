/*
 * Runs on the ApiService executor to create an order, then reports back through the client's
 * main-thread handler. run() takes the token from the client's token store and builds a JSON body
 * from the fields captured at construction. It posts the body with a bearer header to the base URL
 * plus /order/create and parses the reply as an Order. The outcome goes to the callback as a
 * runnable on the handler. A missing token, an IOException and any other Exception each post a
 * different runnable.
 */
package com.ixmelia.assistant;

import android.os.Handler;

import java.io.IOException;

public final class CreateOrderTask implements Runnable {

    public final ApiService apiClient;
    public final app.watch.WatchBridgeDispatcher callback;
    public final int appId;
    public final int deviceId;
    public final String signingType;
    public final boolean useCoupon;
    public final boolean usePointsRedeem;

    /**
     * All arguments are stored as given; nothing is checked until run().
     */
    public CreateOrderTask(ApiService apiClient, app.watch.WatchBridgeDispatcher callback, int appId, int deviceId, String signingType, boolean useCoupon, boolean usePointsRedeem) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.appId = appId;
        this.deviceId = deviceId;
        this.signingType = signingType;
        this.useCoupon = useCoupon;
        this.usePointsRedeem = usePointsRedeem;
    }

    @Override
    public final void run() {
        app.watch.WatchBridgeDispatcher callback = this.callback;
        int appId = this.appId;
        int deviceId = this.deviceId;
        String signingType = this.signingType;
        boolean useCoupon = this.useCoupon;
        boolean usePointsRedeem = this.usePointsRedeem;
        app.watch.WatchBridgeDispatcher tokenStore = apiClient.tokenStore;
        Handler handler = apiClient.mainHandler;
        try {
            String token = tokenStore.getToken();
            // A null or empty token posts ActionRunnable with 0 and makes no network call.
            if (token == null || token.isEmpty()) {
                handler.post(new ActionRunnable(0, callback));
                return;
            }
            String url = ApiService.getBaseUrl().concat("/order/create");
            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            json.addProperty("appId", appId);
            json.addProperty("deviceId", deviceId);
            json.addProperty("signingType", signingType);
            json.addProperty("useCoupon", useCoupon);
            // usePoints is always sent as 0; only usePointsRedeem reflects the caller's choice.
            json.addProperty("usePoints", 0);
            json.addProperty("usePointsRedeem", usePointsRedeem);
            okhttp3.RequestBody body = okhttp3.RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE);
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(url);
            builder.addHeader("Authorization", "Bearer ".concat(token));
            builder.post(body);
            okhttp3.Request request = builder.build();
            okhttp3.OkHttpClient httpClient = apiClient.httpClient;
            // execute() blocks until the reply arrives, which is why this work runs on the
            // executor rather than the main thread.
            okhttp3.Response response = httpClient.newCall(request).execute();
            // If reading or parsing the body throws, the response is closed first. Any close
            // failure is attached as suppressed, and the original error is rethrown to the outer
            // catches.
            try {
                ApiResponse apiResponse = apiClient.parseResponse(response.body().string(), Order.class);
                handler.post(new CallbackTask(apiResponse, 2, callback));
            } catch (Throwable th) {
                try {
                    response.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            // On the success path the response is closed after the result has been posted.
            response.close();
        } catch (IOException e) {
            handler.post(new CallbackTask(callback, 3, e));
        } catch (Exception e) {
            handler.post(new CallbackTask(callback, 4, e));
        }
    }
}
