/*
 * Delivers the outcome of an API call to a result callback, with the integer kind choosing both
 * the callback type and the outcome. Kinds 2 to 28 come in nine groups of three, one group per
 * callback use: a response case, a network IOException case and a parse-error case. Kinds 0 and 1
 * hold only the two error cases for PostActionCallback. In response cases target holds the
 * ApiResponse and payload the callback; in error cases target is the callback and payload the
 * exception. Every case makes exactly one callback call and returns, and the thread it runs on is
 * chosen by whoever runs this Runnable.
 */
package com.ixmelia.assistant;

import api.HuaweiDeviceStore;
import java.io.IOException;

public final class ApiCallbackTask implements Runnable {
    /**
     * Selects the case in run(). The same callback type can appear under several kinds:
     * ConfigListener sits under 8 to 10, 14 to 16, 20 to 22 and 23 to 25, and these groups differ
     * only in whether onResult gets the LoginResponse or null.
     */
    public final int kind;
    /**
     * Holds either the callback or the ApiResponse, depending on the case. It is cast without a
     * check, so a kind paired with the wrong object throws ClassCastException inside run().
     */
    public final Object target;
    /**
     * The counterpart of target: the callback when target is a response, otherwise the IOException
     * or Exception, or an okhttp3.Response in the default case.
     */
    public final Object payload;

    /**
     * Arguments come in the order target, kind, payload, unlike the field order. Every cast in
     * run() relies on the caller matching this pair to the kind.
     */
    public ApiCallbackTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Network failure: the message is a fixed prefix plus the exception's getMessage(). An
            // IOException with message "timeout" yields the prefix followed by ": timeout", and a
            // null message yields ": null" through string concatenation.
            case 0: {
                PostActionCallback callback = (PostActionCallback) target;
                IOException e = (IOException) payload;
                callback.onMessage("网络请求失败: " + e.getMessage());
                return;
            }
            // Failure while parsing the response. The message has the same format as the network
            // case, but a different prefix.
            case 1: {
                PostActionCallback callback = (PostActionCallback) target;
                Exception e = (Exception) payload;
                callback.onMessage("解析响应失败: " + e.getMessage());
                return;
            }
            // Success path: onResult is reached only when isSuccess() is true and getData() is
            // non-null. A successful response with null data goes to onMessage with the server's
            // message instead.
            case 2: {
                ApiResponse response = (ApiResponse) target;
                WatchFaceDetailCallback callback = (WatchFaceDetailCallback) payload;
                if (response.isSuccess() && response.getData() != null) {
                    // getData() is cast to WatchFacePurchaseState, so the response must have been
                    // parsed with that data type.
                    callback.onResult((WatchFacePurchaseState) response.getData());
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 3: {
                WatchFaceDetailCallback callback = (WatchFaceDetailCallback) target;
                IOException e = (IOException) payload;
                callback.onMessage("网络请求失败: " + e.getMessage());
                return;
            }
            case 4: {
                WatchFaceDetailCallback callback = (WatchFaceDetailCallback) target;
                Exception e = (Exception) payload;
                callback.onMessage("解析响应失败: " + e.getMessage());
                return;
            }
            case 5: {
                ApiResponse response = (ApiResponse) target;
                DeviceRenameCallback callback = (DeviceRenameCallback) payload;
                if (response.isSuccess() && response.getData() != null) {
                    callback.onResult((Device) response.getData());
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 6: {
                DeviceRenameCallback callback = (DeviceRenameCallback) target;
                IOException e = (IOException) payload;
                callback.onMessage("网络请求失败: " + e.getMessage());
                return;
            }
            case 7: {
                DeviceRenameCallback callback = (DeviceRenameCallback) target;
                Exception e = (Exception) payload;
                callback.onMessage("解析响应失败: " + e.getMessage());
                return;
            }
            case 8: {
                ApiResponse response = (ApiResponse) target;
                ConfigListener callback = (ConfigListener) payload;
                if (response.isSuccess() && response.getData() != null) {
                    callback.onResult((LoginResponse) response.getData());
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 9: {
                ConfigListener callback = (ConfigListener) target;
                IOException e = (IOException) payload;
                callback.onMessage("网络请求失败: " + e.getMessage());
                return;
            }
            case 10: {
                ConfigListener callback = (ConfigListener) target;
                Exception e = (Exception) payload;
                callback.onMessage("解析响应失败: " + e.getMessage());
                return;
            }
            // Unlike most response cases, success here does not require data. onResult always
            // receives null, so the callback learns only that the operation succeeded.
            case 11: {
                ApiResponse response = (ApiResponse) target;
                DeviceManageCallback callback = (DeviceManageCallback) payload;
                if (response.isSuccess()) {
                    callback.onResult(null);
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 12: {
                DeviceManageCallback callback = (DeviceManageCallback) target;
                IOException e = (IOException) payload;
                callback.onMessage("网络请求失败: " + e.getMessage());
                return;
            }
            case 13: {
                DeviceManageCallback callback = (DeviceManageCallback) target;
                Exception e = (Exception) payload;
                callback.onMessage("解析响应失败: " + e.getMessage());
                return;
            }
            case 14: {
                ApiResponse response = (ApiResponse) target;
                ConfigListener callback = (ConfigListener) payload;
                if (response.isSuccess() && response.getData() != null) {
                    callback.onResult((LoginResponse) response.getData());
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 15: {
                ConfigListener callback = (ConfigListener) target;
                IOException e = (IOException) payload;
                callback.onMessage("网络请求失败: " + e.getMessage());
                return;
            }
            case 16: {
                ConfigListener callback = (ConfigListener) target;
                Exception e = (Exception) payload;
                callback.onMessage("解析响应失败: " + e.getMessage());
                return;
            }
            case 17: {
                ApiResponse response = (ApiResponse) target;
                DeviceRenameCallback callback = (DeviceRenameCallback) payload;
                if (response.isSuccess() && response.getData() != null) {
                    callback.onResult((Device) response.getData());
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 18: {
                DeviceRenameCallback callback = (DeviceRenameCallback) target;
                IOException e = (IOException) payload;
                callback.onMessage("网络请求失败: " + e.getMessage());
                return;
            }
            case 19: {
                DeviceRenameCallback callback = (DeviceRenameCallback) target;
                Exception e = (Exception) payload;
                callback.onMessage("解析响应失败: " + e.getMessage());
                return;
            }
            // Same data-free success handling as kind 11, but for a ConfigListener.
            case 20: {
                ApiResponse response = (ApiResponse) target;
                ConfigListener callback = (ConfigListener) payload;
                if (response.isSuccess()) {
                    callback.onResult(null);
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 21: {
                ConfigListener callback = (ConfigListener) target;
                IOException e = (IOException) payload;
                callback.onMessage("网络请求失败: " + e.getMessage());
                return;
            }
            case 22: {
                ConfigListener callback = (ConfigListener) target;
                Exception e = (Exception) payload;
                callback.onMessage("解析响应失败: " + e.getMessage());
                return;
            }
            case 23: {
                ApiResponse response = (ApiResponse) target;
                ConfigListener callback = (ConfigListener) payload;
                if (response.isSuccess() && response.getData() != null) {
                    callback.onResult((LoginResponse) response.getData());
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 24: {
                ConfigListener callback = (ConfigListener) target;
                IOException e = (IOException) payload;
                callback.onMessage("网络请求失败: " + e.getMessage());
                return;
            }
            case 25: {
                ConfigListener callback = (ConfigListener) target;
                Exception e = (Exception) payload;
                callback.onMessage("解析响应失败: " + e.getMessage());
                return;
            }
            // HuaweiDeviceStore acts as the callback here and receives a WatchFaceRedeemResult on
            // success.
            case 26: {
                ApiResponse response = (ApiResponse) target;
                HuaweiDeviceStore callback = (HuaweiDeviceStore) payload;
                if (response.isSuccess() && response.getData() != null) {
                    callback.onResult((WatchFaceRedeemResult) response.getData());
                } else {
                    callback.onMessage(response.getMessage());
                }
                return;
            }
            case 27: {
                HuaweiDeviceStore callback = (HuaweiDeviceStore) target;
                IOException e = (IOException) payload;
                callback.onMessage("??????: " + e.getMessage());
                return;
            }
            case 28: {
                HuaweiDeviceStore callback = (HuaweiDeviceStore) target;
                Exception e = (Exception) payload;
                callback.onMessage("??????: " + e.getMessage());
                return;
            }
            // Any kind outside 0 to 28 lands here as a download failure, so target must be a
            // DownloadCallback and payload an okhttp3.Response.
            default: {
                DownloadCallback dlCallback = (DownloadCallback) target;
                okhttp3.Response dlResponse = (okhttp3.Response) payload;
                // Reports the HTTP status code; a 404 response gives the download-failure prefix
                // followed by ": 404".
                dlCallback.onMessage("下载失败: " + dlResponse.code());
                return;
            }
        }
    }
}
