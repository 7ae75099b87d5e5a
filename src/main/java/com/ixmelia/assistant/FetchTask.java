/*
 * Turns one API outcome into a single callback call, except in mode 14, where it runs a whole
 * request itself. mode picks the branch and how the two Object fields are cast. In result branches
 * setBackgroundColor holds an ApiResponse and getValue holds the callback. Most error branches
 * reverse this, with the callback in setBackgroundColor and the exception in getValue, but modes 1
 * and 2 keep the exception in setBackgroundColor, as the first constructor stores it. A result
 * with typed data counts as a success only when isSuccess is true and getData is non-null; any
 * other result passes the server message to onMessage.
 */
package com.ixmelia.assistant;

import android.os.Handler;
import android.util.Log;

import api.HuaweiDeviceStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Delivers an API result or error to its callback on the thread that runs it.
 * {@code mode} selects which callback type and which payload the two fields hold.
 */
public final class FetchTask implements Runnable {

    /** Response, exception, service or callback, depending on {@code mode}. */
    public final Object setBackgroundColor;

    /** Callback or exception, depending on {@code mode}. */
    public final Object getValue;

    public final int mode;

    /**
     * The arguments are swapped on storage: the callback lands in getValue and the exception in
     * setBackgroundColor, which is the layout modes 1 and 2 read back.
     */
    public FetchTask(WatchFaceDetailCallback setBackgroundColor, Exception setBackgroundColor0, int mode) {
        super();
        this.mode = mode;
        this.getValue = setBackgroundColor;
        this.setBackgroundColor = setBackgroundColor0;
    }

    /**
     * Stores both objects as given, so the caller must put them in the slots the chosen mode
     * casts; a mismatch fails with ClassCastException inside run.
     */
    public FetchTask(Object setBackgroundColor, int mode, Object getValue) {
        super();
        this.mode = mode;
        this.setBackgroundColor = setBackgroundColor;
        this.getValue = getValue;
    }

    @Override
    public void run() {
        // Every branch returns after one delivery; any mode outside 0 to 28, negative values
        // included, falls through to the default PostActionCallback branch.
        switch (mode) {
            case 0: {
                ApiResponse<WatchFaceOrderResult> response = (ApiResponse<WatchFaceOrderResult>) setBackgroundColor;
                WatchFaceDetailCallback callback = (WatchFaceDetailCallback) getValue;
                // Both checks are needed: a response whose success flag is set but whose data is
                // null still goes to onMessage.
                if (response.isSuccess() && response.getData() != null) {
                    callback.onResult((WatchFaceOrderResult) response.getData());
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 1: {
                IOException ioException = (IOException) setBackgroundColor;
                WatchFaceDetailCallback callback = (WatchFaceDetailCallback) getValue;
                // This uses the same callback type as mode 0, but the exception sits in
                // setBackgroundColor here.
                callback.onMessage("??????: " + ioException.getMessage());
                return;
            }
            case 2: {
                Exception exception = (Exception) setBackgroundColor;
                WatchFaceDetailCallback callback = (WatchFaceDetailCallback) getValue;
                callback.onMessage("??????: " + exception.getMessage());
                return;
            }
            case 3: {
                // Delivers device results to DeviceManageCallback; modes 4 and 5 carry its network
                // and parse errors.
                ApiResponse<Device> response = (ApiResponse<Device>) setBackgroundColor;
                DeviceManageCallback callback = (DeviceManageCallback) getValue;
                if (response.isSuccess() && response.getData() != null) {
                    callback.onResult((Device) response.getData());
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 4: {
                // From here on, the error modes read the exception from getValue and the callback
                // from setBackgroundColor.
                IOException ioException = (IOException) getValue;
                DeviceManageCallback callback = (DeviceManageCallback) setBackgroundColor;
                callback.onMessage("网络请求失败: " + ioException.getMessage());
                return;
            }
            case 5: {
                Exception exception = (Exception) getValue;
                DeviceManageCallback callback = (DeviceManageCallback) setBackgroundColor;
                callback.onMessage("解析响应失败: " + exception.getMessage());
                return;
            }
            case 6: {
                // Void responses check only isSuccess, since there is no data to test, and pass
                // null to onResult.
                ApiResponse<Void> response = (ApiResponse<Void>) setBackgroundColor;
                HuaweiDeviceStore callback = (HuaweiDeviceStore) getValue;
                if (response.isSuccess()) {
                    callback.onResult(null);
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 7: {
                IOException ioException = (IOException) getValue;
                HuaweiDeviceStore callback = (HuaweiDeviceStore) setBackgroundColor;
                callback.onMessage("网络请求失败: " + ioException.getMessage());
                return;
            }
            case 8: {
                Exception exception = (Exception) getValue;
                HuaweiDeviceStore callback = (HuaweiDeviceStore) setBackgroundColor;
                callback.onMessage("解析响应失败: " + exception.getMessage());
                return;
            }
            case 9: {
                ApiResponse<MobileConfig> response = (ApiResponse<MobileConfig>) setBackgroundColor;
                HuaweiDeviceStore callback = (HuaweiDeviceStore) getValue;
                // On failure this mode only logs the message; the callback gets no call, neither
                // onResult nor onMessage.
                if (response.isSuccess() && response.getData() != null) {
                    Log.d("ApiService", "getMobileConfig 成功，背景图URL: " + ((MobileConfig) response.getData()).getBackgroundUrl());
                    callback.onResult((MobileConfig) response.getData());
                } else {
                    Log.e("ApiService", "getMobileConfig 失败: " + response.getMessage());
                }
                return;
            }
            case 10: {
                Exception exception = (Exception) getValue;
                // Reports a failure to save a certificate through AppDetailCallback, with the
                // exception message appended to a fixed prefix.
                AppDetailCallback callback = (AppDetailCallback) setBackgroundColor;
                callback.onMessage("保存证书失败: " + exception.getMessage());
                return;
            }
            case 11: {
                ApiResponse<Void> response = (ApiResponse<Void>) setBackgroundColor;
                NicknameUpdateCallback callback = (NicknameUpdateCallback) getValue;
                if (response.isSuccess()) {
                    callback.onResult(null);
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 12: {
                IOException ioException = (IOException) getValue;
                NicknameUpdateCallback callback = (NicknameUpdateCallback) setBackgroundColor;
                callback.onMessage("网络请求失败: " + ioException.getMessage());
                return;
            }
            case 13: {
                Exception exception = (Exception) getValue;
                NicknameUpdateCallback callback = (NicknameUpdateCallback) setBackgroundColor;
                callback.onMessage("解析响应失败: " + exception.getMessage());
                return;
            }
            case 14: {
                // Loads the public site config and hands its FAQ items to the callback.
                ApiService apiService = (ApiService) setBackgroundColor;
                // Unlike the other modes, this one performs a blocking OkHttp execute, so it has
                // to run on a background thread; results go back through apiService.mainHandler.
                HuaweiDeviceStore callback = (HuaweiDeviceStore) getValue;
                final HuaweiDeviceStore cb = callback;
                Handler mainHandler = apiService.mainHandler;
                try {
                    String url = ApiService.getBaseUrl().concat("/admin/site-config/public");
                    Request request = new Request.Builder()
                            .url(url)
                            .get()
                            .build();
                    // try-with-resources closes the Response, and with it the body, on every path.
                    try (Response response = apiService.httpClient.newCall(request).execute()) {
                        ResponseBody body = response.body();
                        String bodyStr = body != null ? body.string() : "";
                        // An empty body parses to JsonNull, so getAsJsonObject throws
                        // IllegalStateException, which the generic catch below reports.
                        JsonObject root = JsonParser.parseString(bodyStr).getAsJsonObject();
                        // Missing fields get defaults: code becomes -1 and message becomes empty,
                        // and a JSON null message also becomes empty.
                        int code = root.has("code") ? root.get("code").getAsInt() : -1;
                        String message = root.has("message") && !root.get("message").isJsonNull() ? root.get("message").getAsString() : "";
                        ArrayList<ApiService.FaqItem> faqItems = new ArrayList<>();
                        // Items are collected only when code is 0 and data is an object; otherwise
                        // the list stays empty, but code and message are still posted.
                        if (code == 0 && root.has("data") && root.get("data").isJsonObject()) {
                            JsonObject data = root.getAsJsonObject("data");
                            if (data.has("build_faq_items") && data.get("build_faq_items").isJsonArray()) {
                                JsonArray faqArray = data.getAsJsonArray("build_faq_items");
                                for (JsonElement element : faqArray) {
                                    if (!element.isJsonObject()) {
                                        continue;
                                    }
                                    JsonObject faqObject = element.getAsJsonObject();
                                    String question = faqObject.has("question") && !faqObject.get("question").isJsonNull() ? faqObject.get("question").getAsString().trim() : "";
                                    String answer = faqObject.has("answer") && !faqObject.get("answer").isJsonNull() ? faqObject.get("answer").getAsString().trim() : "";
                                    // Entries that are blank after trimming are dropped:
                                    // {"question":" Q ","answer":"  "} adds no item, while
                                    // {"question":" Q ","answer":"A"} adds the pair Q and A.
                                    if (question.isEmpty() || answer.isEmpty()) {
                                        continue;
                                    }
                                    ApiService.FaqItem item = new ApiService.FaqItem(0);
                                    item.question = question;
                                    item.answer = answer;
                                    faqItems.add(item);
                                }
                            }
                        }
                        // The result is posted even when code is nonzero, so the posted task sees
                        // code and message and decides the outcome itself.
                        mainHandler.post(new ApiRequestTask2(code, cb, faqItems, message));
                    }
                } catch (IOException e) {
                    mainHandler.post(new NetworkErrorTask(cb, e, 0));
                } catch (Exception e) {
                    mainHandler.post(new DebugLogger(cb, e, 0));
                }
                return;
            }
            case 15: {
                ApiResponse<Void> response = (ApiResponse<Void>) setBackgroundColor;
                OrderListCallback callback = (OrderListCallback) getValue;
                // Handles a Void result for OrderListCallback; modes 16 and 17 carry its errors.
                if (response.isSuccess()) {
                    callback.onResult(null);
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 16: {
                IOException ioException = (IOException) getValue;
                OrderListCallback callback = (OrderListCallback) setBackgroundColor;
                callback.onMessage("网络请求失败: " + ioException.getMessage());
                return;
            }
            case 17: {
                Exception exception = (Exception) getValue;
                OrderListCallback callback = (OrderListCallback) setBackgroundColor;
                callback.onMessage("解析响应失败: " + exception.getMessage());
                return;
            }
            case 18: {
                // DeviceManageCallback again, here for a Void action, with its errors in modes 19
                // and 20.
                ApiResponse<Void> response = (ApiResponse<Void>) setBackgroundColor;
                DeviceManageCallback callback = (DeviceManageCallback) getValue;
                if (response.isSuccess()) {
                    callback.onResult(null);
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 19: {
                IOException ioException = (IOException) getValue;
                DeviceManageCallback callback = (DeviceManageCallback) setBackgroundColor;
                callback.onMessage("网络请求失败: " + ioException.getMessage());
                return;
            }
            case 20: {
                Exception exception = (Exception) getValue;
                DeviceManageCallback callback = (DeviceManageCallback) setBackgroundColor;
                callback.onMessage("解析响应失败: " + exception.getMessage());
                return;
            }
            case 21: {
                ApiResponse<Void> response = (ApiResponse<Void>) setBackgroundColor;
                // Has the same shape as mode 11 for NicknameUpdateCallback; modes 23 and 24 hold
                // the exceptions for this callback type.
                NicknameUpdateCallback callback = (NicknameUpdateCallback) getValue;
                if (response.isSuccess()) {
                    callback.onResult(null);
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 22: {
                // Delivers watch face details, with errors in modes 27 and 28.
                ApiResponse<WatchFaceInfo> response = (ApiResponse<WatchFaceInfo>) setBackgroundColor;
                WatchFaceDetailCallback callback = (WatchFaceDetailCallback) getValue;
                if (response.isSuccess() && response.getData() != null) {
                    callback.onResult((WatchFaceInfo) response.getData());
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 23: {
                IOException ioException = (IOException) getValue;
                NicknameUpdateCallback callback = (NicknameUpdateCallback) setBackgroundColor;
                callback.onMessage("网络请求失败: " + ioException.getMessage());
                return;
            }
            case 24: {
                Exception exception = (Exception) getValue;
                NicknameUpdateCallback callback = (NicknameUpdateCallback) setBackgroundColor;
                callback.onMessage("解析响应失败: " + exception.getMessage());
                return;
            }
            case 25: {
                // Delivers lucky wheel results; mode 26 covers every exception type for this
                // callback, with no separate IOException branch.
                ApiResponse<LuckyWheelResult> response = (ApiResponse<LuckyWheelResult>) setBackgroundColor;
                LuckyWheelCallback callback = (LuckyWheelCallback) getValue;
                if (response.isSuccess() && response.getData() != null) {
                    callback.onResult((LuckyWheelResult) response.getData());
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 26: {
                Exception exception = (Exception) getValue;
                LuckyWheelCallback callback = (LuckyWheelCallback) setBackgroundColor;
                callback.onMessage("抽奖请求失败: " + exception.getMessage());
                return;
            }
            case 27: {
                IOException ioException = (IOException) getValue;
                WatchFaceDetailCallback callback = (WatchFaceDetailCallback) setBackgroundColor;
                callback.onMessage("网络请求失败: " + ioException.getMessage());
                return;
            }
            case 28: {
                Exception exception = (Exception) getValue;
                WatchFaceDetailCallback callback = (WatchFaceDetailCallback) setBackgroundColor;
                callback.onMessage("解析响应失败: " + exception.getMessage());
                return;
            }
            default: {
                // Reached by every unlisted mode; objects that are not an ApiResponse and a
                // PostActionCallback throw ClassCastException here.
                ApiResponse<Void> response = (ApiResponse<Void>) setBackgroundColor;
                PostActionCallback callback = (PostActionCallback) getValue;
                if (response.isSuccess()) {
                    callback.onResult(null);
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
        }
    }
}
