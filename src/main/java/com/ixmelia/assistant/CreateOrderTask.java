package com.ixmelia.assistant;

import android.os.Handler;

import java.io.IOException;

/**
 * Runs off the main thread, and every outcome is posted through the main handler, so the callback
 * always runs there.
 */
public final class CreateOrderTask implements Runnable {

    public final ApiService apiClient;
    public final a2.i0_2 callback;
    public final int appId;
    public final int deviceId;
    public final String signingType;
    public final boolean useCoupon;
    public final boolean usePointsRedeem;

    public CreateOrderTask(ApiService apiClient, a2.i0_2 callback, int appId, int deviceId, String signingType, boolean useCoupon, boolean usePointsRedeem) {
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
        a2.i0_2 callback = this.callback;
        int appId = this.appId;
        int deviceId = this.deviceId;
        String signingType = this.signingType;
        boolean useCoupon = this.useCoupon;
        boolean usePointsRedeem = this.usePointsRedeem;
        a2.i0_2 tokenStore = apiClient.tokenStore;
        Handler handler = apiClient.mainHandler;
        try {
            String token = tokenStore.A();
            // With no token, no request is sent and the callback gets an action runnable instead.
            if (token == null || token.isEmpty()) {
                handler.post(new ActionRunnable(0, callback));
                return;
            }
            String url = ApiService.getBaseUrl().concat("/order/create");
            h7.q_2 json = new h7.q_2();
            json.j("appId", appId);
            json.j("deviceId", deviceId);
            json.k("signingType", signingType);
            json.i("useCoupon", useCoupon);
            // usePoints is always sent as 0; only the redeem flag varies.
            json.j("usePoints", 0);
            json.i("usePointsRedeem", usePointsRedeem);
            f9.d0_2 body = f9.d0_2.create(json.toString(), ApiService.JSON_MEDIA_TYPE);
            RequestBuilder builder = new RequestBuilder(2);
            builder.setUrl(url);
            builder.addHeader("Authorization", "Bearer ".concat(token));
            builder.post(body);
            f9.x_2 request = new f9.x_2(builder);
            f9.v_2 httpClient = apiClient.httpClient;
            f9.f0_2 response = new j9.n_2(httpClient, request).c();
            // The response is closed on both paths. If closing fails after another error, that
            // failure is attached as suppressed, so the first error is the one rethrown and
            // reported.
            try {
                ApiResponse apiResponse = apiClient.parseResponse(response.g.j(), Order.class);
                handler.post(new CallbackTask(apiResponse, 2, callback));
            } catch (Throwable th) {
                try {
                    response.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            response.close();
        } catch (IOException e) {
            handler.post(new CallbackTask(callback, 3, e));
        } catch (Exception e) {
            handler.post(new CallbackTask(callback, 4, e));
        }
    }
}
