package com.ixmelia.assistant;

import android.os.Handler;
import android.util.Log;

import app.watch.WatchBridgeDispatcher;

import java.io.IOException;
import java.util.List;

/**
 * Runs off the main thread. Every outcome, including a missing token and each failure, is posted
 * through the main-thread handler, so the callback never runs on the worker.
 */
public final class PurchasedAppsFetcher implements Runnable {
    public final ApiService apiService;
    public final ResultCallback callback;
    public final boolean autoSignOnly;

    public PurchasedAppsFetcher(ApiService apiService, ResultCallback callback, boolean autoSignOnly) {
        this.apiService = apiService;
        this.callback = callback;
        this.autoSignOnly = autoSignOnly;
    }

    @Override
    public final void run() {
        ResultCallback callback = this.callback;
        ApiService apiService = this.apiService;
        WatchBridgeDispatcher tokenStore = apiService.tokenStore;
        Handler mainHandler = apiService.mainHandler;
        try {
            String token = tokenStore.getToken();
            // A null or empty token ends the request before any network call. The callback gets a
            // posted LoginHintTask instead of a result.
            if (token == null || token.isEmpty()) {
                Log.e("ApiService", "getPurchasedApps: Token为空");
                mainHandler.post(new LoginHintTask(callback, 8));
                return;
            }
            String url = ApiService.getBaseUrl().concat("/order/mobile/purchased");
            // getBaseUrl returns no query string, so "?" is the first separator here.
            if (this.autoSignOnly) {
                url = url + "?autoSignOnly=true";
            }

            Log.d("ApiService", "getPurchasedApps URL: " + url);
            RequestBuilder builder = new RequestBuilder(2);
            builder.url(url);
            builder.header("Authorization", "Bearer ".concat(token));
            builder.get();
            f9.x_2 request = new f9.x_2(builder);
            f9.v_2 httpClient = apiService.httpClient;
            // try-with-resources closes the response on every path, including parse failures in
            // the body below.
            try (f9.f0_2 response = new j9.n_2(httpClient, request).c()) {
                String body = response.g.j();
                Log.d("ApiService", "getPurchasedApps 响应: " + body);
                h7.q_2 json = a.a_2.d0(body).e();
                j7.m_2 members = json.a;
                int code = json.m("code").c();
                String message;
                if (members.containsKey("message") && !(json.m("message") instanceof h7.p_2)) {
                    message = json.m("message").g();
                } else {
                    message = "";
                }

                List list;
                // The list is parsed only when code is 0 and "data" is present and not an h7.p_2.
                // Otherwise null is posted along with the code and message.
                if (code == 0 && members.containsKey("data") && !(json.m("data") instanceof h7.p_2)) {
                    list = (List) apiService.gson.a(json.m("data"), new PurchasedAppListToken().b);
                } else {
                    list = null;
                }

                mainHandler.post(new ResultDispatchRunnable(code, list, callback, message, 2));
            }
        } catch (IOException e) {
            Log.e("ApiService", "getPurchasedApps IOException: " + e.getMessage(), e);
            mainHandler.post(new NetworkErrorTask(callback, e, 14));
        } catch (Exception e) {
            Log.e("ApiService", "getPurchasedApps Exception: " + e.getMessage(), e);
            mainHandler.post(new ParseErrorRunnable(callback, e, 14));
        }
    }
}
