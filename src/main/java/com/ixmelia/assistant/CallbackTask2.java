/*
 * Runnable whose integer kind, fixed at construction, picks one of twenty-nine numbered cases or
 * the default branch, and whose target and argument are cast to whatever types that case expects.
 * Most cases call a callback on target: onMessage with a fixed prefix plus an exception message or
 * text, or onResult with a value from argument or a parsed ApiResponse. Cases 23 and 27 and the
 * default branch instead make a blocking OkHttp call with the token from the ApiService's
 * tokenStore, then post follow-up runnables to its mainHandler. A caller must pair each kind with
 * objects of the matching types, or run throws ClassCastException.
 */
package com.ixmelia.assistant;

import android.os.Handler;
import android.util.Log;

import api.HuaweiDeviceStore;
import app.watch.WatchBridgeDispatcher;
import okhttp3.Response;
import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Runnable posted to the main thread that delivers API results and errors to callbacks,
 * or performs one of several background API requests; {@link #kind} selects the action.
 */
public final class CallbackTask2 implements Runnable {

    /**
     * Selects the branch taken in run; values outside 0 to 28 reach the default branch.
     */
    public final int kind;

    /**
     * Usually the callback to notify; in cases 3, 13 and 24 it is the ApiResponse, and in 23, 27
     * and the default branch it is the ApiService that makes the request.
     */
    public final Object target;

    /**
     * The int comes second in the parameter list, but the first and third parameters become target
     * and argument, so callers must keep that order.
     */
    public CallbackTask2(Object obj, int i, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    /**
     * The payload for the chosen case: an exception, a result, a message string, or the callback
     * when target holds a response or service.
     */
    public final Object argument;

    @Override
    public final void run() {
        // Each case returns straight after its work, so no case falls through into the next.
        switch (this.kind) {
            case 0:
                ((PostActionCallback) this.target).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) this.argument).getMessage());
                return;
            case 1:
                ((SelectionCallback) this.target).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) this.argument).getMessage());
                return;
            case 2:
                ((SelectionCallback) this.target).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) this.argument).getMessage());
                return;
            case 3:
                ApiResponse apiResponse = (ApiResponse) this.target;
                BuildCallback buildCallback = (BuildCallback) this.argument;
                // A successful response whose data is null also takes the onMessage path, so
                // onResult always receives a non-null BuildStatus.
                if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                    buildCallback.onResult((BuildStatus) apiResponse.getData());
                    return;
                } else {
                    buildCallback.onMessage(apiResponse.getMessage());
                    return;
                }
            case 4:
                ((BuildCallback) this.target).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) this.argument).getMessage());
                return;
            case 5:
                ((BuildCallback) this.target).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) this.argument).getMessage());
                return;
            case 6:
                ((PostPublishCallback) this.target).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) this.argument).getMessage());
                return;
            case 7:
                ((PostPublishCallback) this.target).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) this.argument).getMessage());
                return;
            case 8:
                ListResultCallback listResultCallback = (ListResultCallback) this.target;
                String str = (String) this.argument;
                // An empty message is replaced by a fixed default text, while a non-empty one is
                // passed on unchanged; the argument must not be null, or isEmpty throws.
                if (str.isEmpty()) {
                    str = "\u83b7\u53d6\u8868\u76d8\u5931\u8d25";
                }
                listResultCallback.onMessage(str);
                return;
            case 9:
                ((ListResultCallback) this.target).onResult((List) this.argument);
                return;
            case 10:
                ((ListResultCallback) this.target).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) this.argument).getMessage());
                return;
            case 11:
                ((ListResultCallback) this.target).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) this.argument).getMessage());
                return;
            case 12:
                ((HuaweiDeviceStore) this.target).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) this.argument).getMessage());
                return;
            case 13:
                ApiResponse apiResponse2 = (ApiResponse) this.target;
                ConfigListener loginCallbackDispatcher = (ConfigListener) this.argument;
                // Success calls onResult with null and ignores any data in the response, so this
                // listener only learns that the call succeeded.
                if (apiResponse2.isSuccess()) {
                    loginCallbackDispatcher.onResult(null);
                    return;
                } else {
                    loginCallbackDispatcher.onMessage(apiResponse2.getMessage());
                    return;
                }
            case 14:
                ((ConfigListener) this.target).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) this.argument).getMessage());
                return;
            case 15:
                ((ConfigListener) this.target).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) this.argument).getMessage());
                return;
            case 16:
                ((ListResultCallback) this.target).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) this.argument).getMessage());
                return;
            case 17:
                ((ListResultCallback) this.target).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) this.argument).getMessage());
                return;
            case 18:
                ((HuaweiDeviceStore) this.target).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) this.argument).getMessage());
                return;
            case 19:
                ((DownloadCallback) this.target).onMessage((String) this.argument);
                return;
            case 20:
                ((DownloadCallback) this.target).onDownloaded((File) this.argument, null);
                return;
            // Cases 21 and 22 mirror the network and parse error pairs used elsewhere, with their
            // own fixed prefix for the download callback.
            case 21:
                ((DownloadCallback) this.target).onMessage("??????: " + ((IOException) this.argument).getMessage());
                return;
            case 22:
                ((DownloadCallback) this.target).onMessage("??????: " + ((Exception) this.argument).getMessage());
                return;
            case 23: {
                // Fetch the public mobile config with the stored token
                ApiService apiClient = (ApiService) this.target;
                HuaweiDeviceStore redeemCallback = (HuaweiDeviceStore) this.argument;
                // The token and the handler both come from the ApiService in target, so the
                // response is delivered through that service's handler.
                WatchBridgeDispatcher deviceRegistry = apiClient.tokenStore;
                Handler handler = apiClient.mainHandler;
                try {
                    String token = deviceRegistry.getToken();
                    // A null or empty token skips the request entirely, and the callback is told
                    // through LayoutBoundsRunnable instead.
                    if (token != null && !token.isEmpty()) {
                        String url = ApiService.getBaseUrl().concat("/admin/mobile-config/public");
                        Log.d("ApiService", "getMobileConfig URL: " + url);
                        Request.Builder builder = new Request.Builder();
                        builder.url(url);
                        builder.addHeader("Authorization", "Bearer ".concat(token));
                        builder.get();
                        Request request = builder.build();
                        // execute blocks until the server answers or the call fails, so this
                        // branch must not run on the main thread.
                        Response httpResponse = apiClient.httpClient.newCall(request).execute();
                        try {
                            String body = httpResponse.body().string();
                            Log.d("ApiService", "getMobileConfig \u54cd\u5e94: " + body);
                            ApiResponse parsed = apiClient.parseResponse(body, MobileConfig.class);
                            Log.d("ApiService", "getMobileConfig \u89e3\u6790\u7ed3\u679c - code: " + parsed.getCode() + ", success: " + parsed.isSuccess());
                            // Only the parsed response goes to the callback, through FetchTask on
                            // the handler; the raw body is only logged.
                            handler.post(new FetchTask(parsed, 9, redeemCallback));
                        } catch (Throwable error) {
                            try {
                                httpResponse.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        // On the normal path the response is closed after the result is posted, so
                        // it is closed on both paths.
                        httpResponse.close();
                    } else {
                        Log.e("ApiService", "getMobileConfig: Token\u4e3a\u7a7a");
                        handler.post(new LayoutBoundsRunnable(redeemCallback));
                    }
                } catch (IOException e) {
                    Log.e("ApiService", "getMobileConfig IOException: " + e.getMessage(), e);
                    handler.post(new NetworkErrorTask(redeemCallback, e, 1));
                } catch (Exception e) {
                    Log.e("ApiService", "getMobileConfig Exception: " + e.getMessage(), e);
                    handler.post(new DebugLogger(redeemCallback, e, 1));
                }
                return;
            }
            case 24:
                ApiResponse apiResponse3 = (ApiResponse) this.target;
                AppDetailCallback appInfoCallback = (AppDetailCallback) this.argument;
                if (apiResponse3.isSuccess()) {
                    appInfoCallback.onResult(null);
                    return;
                } else {
                    appInfoCallback.onMessage(apiResponse3.getMessage());
                    return;
                }
            case 25:
                ((AppDetailCallback) this.target).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) this.argument).getMessage());
                return;
            case 26:
                ((AppDetailCallback) this.target).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) this.argument).getMessage());
                return;
            case 27: {
                // Spin the lucky wheel with the stored token
                ApiService apiClient = (ApiService) this.target;
                LuckyWheelCallback luckyWheelCallback = (LuckyWheelCallback) this.argument;
                WatchBridgeDispatcher deviceRegistry = apiClient.tokenStore;
                Handler handler = apiClient.mainHandler;
                try {
                    String token = deviceRegistry.getToken();
                    if (token != null && !token.isEmpty()) {
                        String url = ApiService.getBaseUrl().concat("/points/lucky-wheel/spin");
                        Request.Builder builder = new Request.Builder();
                        builder.url(url);
                        builder.addHeader("Authorization", "Bearer ".concat(token));
                        // The spin endpoint takes a POST with an empty JSON object as its body,
                        // sent with the shared JSON media type.
                        builder.post(okhttp3.RequestBody.create("{}", ApiService.JSON_MEDIA_TYPE));
                        Request request = builder.build();
                        Response httpResponse = apiClient.httpClient.newCall(request).execute();
                        try {
                            ApiResponse parsed = apiClient.parseResponse(httpResponse.body().string(), LuckyWheelResult.class);
                            handler.post(new FetchTask(parsed, 25, luckyWheelCallback));
                        } catch (Throwable error) {
                            try {
                                httpResponse.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        httpResponse.close();
                    } else {
                        // Without a token no request is made, and LoginRequiredTask, built with 20
                        // and the callback, reports it.
                        handler.post(new LoginRequiredTask(20, luckyWheelCallback));
                    }
                } catch (Exception e) {
                    handler.post(new FetchTask(luckyWheelCallback, 26, e));
                }
                return;
            }
            case 28:
                ((QuickSignCallback) this.target).onMessage("\u5feb\u901f\u7b7e\u540d\u8bf7\u6c42\u5931\u8d25: " + ((Exception) this.argument).getMessage());
                return;
            // Any kind not listed above, negative numbers included, runs this captcha request, so
            // a mistyped kind with an ApiService target sends a network call.
            default: {
                // Request captcha registration data with the stored token
                ApiService apiClient = (ApiService) this.target;
                HuaweiDeviceStore redeemCallback = (HuaweiDeviceStore) this.argument;
                WatchBridgeDispatcher deviceRegistry = apiClient.tokenStore;
                Handler handler = apiClient.mainHandler;
                try {
                    String token = deviceRegistry.getToken();
                    if (token != null && !token.isEmpty()) {
                        // The current time in milliseconds is added as a query parameter, so two
                        // calls made at different milliseconds use different URLs.
                        String url = ApiService.getBaseUrl() + "/order/captcha/register?t=" + System.currentTimeMillis();
                        Request.Builder builder = new Request.Builder();
                        builder.url(url);
                        builder.addHeader("Authorization", "Bearer ".concat(token));
                        builder.get();
                        Request request = builder.build();
                        Response httpResponse = apiClient.httpClient.newCall(request).execute();
                        try {
                            ApiResponse parsed = apiClient.parseResponse(httpResponse.body().string(), ApiService.GeetestRegisterData.class);
                            // The parsed registration data goes to the callback through
                            // ResponseDispatcher, built with the response, the callback and 1.
                            handler.post(new ResponseDispatcher(parsed, redeemCallback, 1));
                        } catch (Throwable error) {
                            try {
                                httpResponse.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        httpResponse.close();
                    } else {
                        handler.post(new LoginRequiredTask(22, redeemCallback));
                    }
                } catch (IOException e) {
                    // Network failures and parse failures are sent through different runnables,
                    // each built with the callback, the exception and 1.
                    handler.post(new RequestFailureTask(redeemCallback, e, 1));
                } catch (Exception e) {
                    handler.post(new ParseErrorReporter(redeemCallback, e, 1));
                }
                return;
            }
        }
    }
}
