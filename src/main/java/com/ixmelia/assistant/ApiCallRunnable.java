/*
 * Runs either a blocking HTTP call or the main-thread delivery of its result, depending on mode.
 * Request branches read the bearer token from the service's token store and execute synchronously
 * on the service's OkHttp client. Every outcome they produce, including download progress, is
 * posted to the service's main handler as a separate task. Delivery branches treat intArg as the
 * server code, with 0 meaning success, and otherwise pass the message text to the callback. Each
 * Object field is cast according to mode, so the constructor used and the objects passed must
 * match the mode that run will take.
 */
package com.ixmelia.assistant;

import android.os.Handler;
import android.text.TextUtils;

import api.HuaweiDeviceStore;
import app.watch.WatchBridgeDispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

// Modes 0, 8, 9 and 10 perform requests; the other modes deliver a result to a callback.
public final class ApiCallRunnable implements Runnable {
    /**
     * Selects the branch in run. Mode 0 posts its result back as mode 12, and 12 or any other
     * unlisted value lands in the default order-list delivery.
     */
    public final int mode;
    /**
     * Page number, device id or watch-face id for request modes. For delivery modes it is the
     * server result code, where only 0 counts as success.
     */
    public final int intArg;
    /**
     * The ApiService issuing a request, or in delivery modes either the result object or the
     * callback, depending on the branch.
     */
    public final Object target;
    public final Object listener;
    /**
     * A String holding a status filter, name, model or message, except in mode 10, where it is the
     * destination File.
     */
    public final Object payload;

    /**
     * Declares payload as a String, so it serves the delivery modes and mode 0 but cannot build a
     * download task.
     */
    public ApiCallRunnable(int intArg, Object target, Object listener, String payload, int mode) {
        this.mode = mode;
        this.intArg = intArg;
        this.target = target;
        this.listener = listener;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                ApiService service = (ApiService) this.target;
                OrderListCallback callback = (OrderListCallback) this.listener;
                // The page is sent unchanged, and the page size is fixed at 20.
                int page = this.intArg;
                String status = (String) this.payload;
                Gson gson = service.gson;
                WatchBridgeDispatcher tokenStore = service.tokenStore;
                Handler handler = service.mainHandler;
                try {
                    // Without a token no request is made, and the callback is told through an
                    // ActionRunnable instead.
                    String token = tokenStore.getToken();
                    if (token != null && !token.isEmpty()) {
                        String baseUrl = ApiService.getBaseUrl();
                        // For example, page 2 with status "paid" requests
                        // /order/list?page=2&limit=20&status=paid. A null or empty status adds no
                        // filter.
                        StringBuilder urlBuilder = new StringBuilder(baseUrl + "/order/list?page=" + page + "&limit=20");
                        if (status != null && !status.isEmpty()) {
                            urlBuilder.append("&status=");
                            urlBuilder.append(status);
                        }
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(urlBuilder.toString());
                        requestBuilder.addHeader("Authorization", "Bearer ".concat(token));
                        requestBuilder.get();
                        Request request = requestBuilder.build();
                        OkHttpClient httpClient = service.httpClient;
                        // Try-with-resources closes the response even when parsing throws.
                        try (Response response = httpClient.newCall(request).execute()) {
                            // The body must be a JSON object. A missing body or invalid JSON
                            // throws and is reported through the generic Exception branch.
                            JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                            int code;
                            if (json.has("code")) {
                                code = json.get("code").getAsInt();
                            } else {
                                // A missing code becomes -1, so the delivery below treats the
                                // reply as a failure.
                                code = -1;
                            }
                            String message;
                            if (json.has("message")) {
                                JsonElement messageElement = json.get("message");
                                if (!(messageElement instanceof JsonNull)) {
                                    message = json.get("message").getAsString();
                                } else {
                                    // A null or absent message falls back to fixed unknown-error
                                    // text, so the callback never receives null from this path.
                                    message = "未知错误";
                                }
                            } else {
                                message = "未知错误";
                            }
                            OrderListResponse orders;
                            // Orders are built only when the code is 0 and data is present and
                            // non-null. Every other case delivers null with the code and message.
                            if (code == 0 && json.has("data")) {
                                JsonElement data = json.get("data");
                                if (!(data instanceof JsonNull)) {
                                    JsonElement dataElement = json.get("data");
                                    // Data may be a bare array or an object. An array is wrapped
                                    // into a response whose total is the array size, so 7 items on
                                    // page 3 give total 7 and page 3.
                                    if (dataElement instanceof JsonArray) {
                                        List list = (List) gson.fromJson(dataElement, new OrderListTypeToken().getType());
                                        orders = new OrderListResponse(0);
                                        orders.setList(list);
                                        orders.setTotal(list != null ? list.size() : 0);
                                        orders.setPage(page);
                                        orders.resetLimit();
                                    } else {
                                        // An object is deserialized directly, keeping whatever
                                        // paging fields the server sent.
                                        orders = (OrderListResponse) gson.fromJson(dataElement,
                                                TypeToken.get(OrderListResponse.class));
                                    }
                                } else {
                                    orders = null;
                                }
                            } else {
                                orders = null;
                            }
                            // Re-posts the result as mode 12, which falls to the default branch on
                            // the main thread and chooses onResult or onMessage there.
                            handler.post(new ApiCallRunnable(code, orders, callback, message, 12));
                        }
                    } else {
                        handler.post(new ActionRunnable(2, callback));
                    }
                } catch (IOException e) {
                    // Network and stream errors go to task mode 15. Any other failure, such as a
                    // JSON error or a bad cast, goes to mode 16.
                    handler.post(new CallbackTask(callback, 15, e));
                } catch (Exception e) {
                    handler.post(new CallbackTask(callback, 16, e));
                }
                return;
            }
            case 1: {
                ConversationDetailResponse detail = (ConversationDetailResponse) this.target;
                ConversationCallback callback = (ConversationCallback) this.listener;
                String message = (String) this.payload;
                // Success needs both code 0 and a non-null detail. Code 0 with null detail still
                // reaches onMessage.
                if (this.intArg == 0 && detail != null) {
                    callback.onResult(detail);
                    return;
                } else {
                    callback.onMessage(message);
                    return;
                }
            }
            case 2: {
                FeedbackGroupsResponse groups = (FeedbackGroupsResponse) this.target;
                ResultCallback callback = (ResultCallback) this.listener;
                String message = (String) this.payload;
                if (this.intArg == 0 && groups != null) {
                    callback.onResult(groups);
                    return;
                } else {
                    callback.onMessage(message);
                    return;
                }
            }
            case 3: {
                SelectionCallback callback = (SelectionCallback) this.target;
                FeaturedApp featured = (FeaturedApp) this.listener;
                String message = (String) this.payload;
                // Unlike modes 1 and 2, code 0 alone counts as success, so a null featured item
                // can reach onResult.
                if (this.intArg == 0) {
                    callback.onResult(featured);
                    return;
                } else {
                    callback.onMessage(message);
                    return;
                }
            }
            case 4: {
                SelectionCallback callback = (SelectionCallback) this.target;
                WatchFaceInfo watchFace = (WatchFaceInfo) this.listener;
                String message = (String) this.payload;
                if (this.intArg == 0) {
                    callback.onResult(watchFace);
                    return;
                }
                // The message must be non-null because isEmpty is called on it. An empty message
                // is replaced by a default failure text for the daily featured watch face.
                if (message.isEmpty()) {
                    message = "获取每日精选表盘失败";
                }
                callback.onMessage(message);
                return;
            }
            case 5: {
                ResultCallback callback = (ResultCallback) this.target;
                AppInfo app = (AppInfo) this.listener;
                String message = (String) this.payload;
                if (this.intArg == 0) {
                    callback.onResult(app);
                    return;
                } else {
                    callback.onMessage(message);
                    return;
                }
            }
            case 6: {
                Order order = (Order) this.target;
                HuaweiDeviceStore callback = (HuaweiDeviceStore) this.listener;
                String message = (String) this.payload;
                // TextUtils.isEmpty covers both null and empty, so either case shows the fixed
                // activation-failure text.
                if (this.intArg == 0 && order != null) {
                    callback.onResult(order);
                    return;
                } else {
                    callback.onMessage(TextUtils.isEmpty(message) ? "激活失败" : message);
                    return;
                }
            }
            case 7: {
                List watchFaces = (List) this.target;
                ListResultCallback callback = (ListResultCallback) this.listener;
                String message = (String) this.payload;
                // Only a non-null list with code 0 is passed on. Otherwise the possibly null
                // message is delivered.
                if (this.intArg == 0 && watchFaces != null) {
                    callback.onResult(watchFaces);
                    return;
                } else {
                    callback.onMessage(message);
                    return;
                }
            }
            case 8: {
                ApiService service = (ApiService) this.target;
                DeviceRenameCallback callback = (DeviceRenameCallback) this.listener;
                int deviceId = this.intArg;
                String name = (String) this.payload;
                WatchBridgeDispatcher tokenStore = service.tokenStore;
                Handler handler = service.mainHandler;
                try {
                    String token = tokenStore.getToken();
                    if (token == null || token.isEmpty()) {
                        // With no token, a LoginRequiredTask is posted and no request is sent.
                        handler.post(new LoginRequiredTask(25, callback));
                    } else {
                        String url = ApiService.getBaseUrl().concat("/device/name");
                        JsonObject body = new JsonObject();
                        // Builds a PUT body such as {"deviceId":12,"name":"Kitchen"}, sent as JSON
                        // to /device/name.
                        body.addProperty("deviceId", deviceId);
                        body.addProperty("name", name);
                        RequestBody requestBody = RequestBody.create(body.toString(), ApiService.JSON_MEDIA_TYPE);
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        requestBuilder.addHeader("Authorization", "Bearer " + token);
                        requestBuilder.put(requestBody);
                        Request request = requestBuilder.build();
                        OkHttpClient httpClient = service.httpClient;
                        try (Response response = httpClient.newCall(request).execute()) {
                            // The parsed response is posted whatever its code, and ApiCallbackTask
                            // mode 5 decides between success and failure.
                            ApiResponse devResp = service.parseResponse(response.body().string(), Device.class);
                            handler.post(new ApiCallbackTask(devResp, 5, callback));
                        }
                    }
                } catch (IOException e) {
                    // I/O failures and other exceptions are posted with different task modes, 6
                    // and 7, so the callback side can tell them apart.
                    handler.post(new ApiCallbackTask(callback, 6, e));
                } catch (Exception e) {
                    handler.post(new ApiCallbackTask(callback, 7, e));
                }
                return;
            }
            case 9: {
                ApiService service = (ApiService) this.target;
                DeviceRenameCallback callback = (DeviceRenameCallback) this.listener;
                int deviceId = this.intArg;
                String model = (String) this.payload;
                WatchBridgeDispatcher tokenStore = service.tokenStore;
                Handler handler = service.mainHandler;
                try {
                    String token = tokenStore.getToken();
                    if (token == null || token.isEmpty()) {
                        // Follows the same flow as mode 8, but sends a model field to
                        // /device/model and uses task modes 27 and 17 to 19.
                        handler.post(new LoginRequiredTask(27, callback));
                    } else {
                        String url = ApiService.getBaseUrl().concat("/device/model");
                        JsonObject body = new JsonObject();
                        body.addProperty("deviceId", deviceId);
                        body.addProperty("model", model);
                        RequestBody requestBody = RequestBody.create(body.toString(), ApiService.JSON_MEDIA_TYPE);
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        requestBuilder.addHeader("Authorization", "Bearer " + token);
                        requestBuilder.put(requestBody);
                        Request request = requestBuilder.build();
                        OkHttpClient httpClient = service.httpClient;
                        try (Response response = httpClient.newCall(request).execute()) {
                            ApiResponse devResp = service.parseResponse(response.body().string(), Device.class);
                            handler.post(new ApiCallbackTask(devResp, 17, callback));
                        }
                    }
                } catch (IOException e) {
                    handler.post(new ApiCallbackTask(callback, 18, e));
                } catch (Exception e) {
                    handler.post(new ApiCallbackTask(callback, 19, e));
                }
                return;
            }
            case 10: {
                ApiService service = (ApiService) this.target;
                DownloadCallback callback = (DownloadCallback) this.listener;
                File targetFile = (File) this.payload;
                int watchFaceId = this.intArg;
                WatchBridgeDispatcher tokenStore = service.tokenStore;
                Handler handler = service.mainHandler;
                try {
                    String token = tokenStore.getToken();
                    if (token == null || token.isEmpty()) {
                        // Returns before touching the file system when the token is missing.
                        handler.post(new ErrorMessageTask(callback, 0));
                        return;
                    }
                    File parentDir = targetFile.getParentFile();
                    // Continues when the file has no parent, the parent already exists, or mkdirs
                    // just created it. Only a failed mkdirs posts error mode 1.
                    if (parentDir == null || parentDir.exists() || parentDir.mkdirs()) {
                        String url = ApiService.getBaseUrl() + "/watch-face/download/" + watchFaceId;
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        requestBuilder.addHeader("Authorization", "Bearer " + token);
                        requestBuilder.addHeader("X-Client-Platform", "android-app");
                        requestBuilder.get();
                        Request request = requestBuilder.build();
                        OkHttpClient httpClient = service.httpClient;
                        try (Response response = httpClient.newCall(request).execute()) {
                            ResponseBody responseBody = response.body();
                            // A null body is reported as error mode 2 without creating the file.
                            if (responseBody == null) {
                                handler.post(new ErrorMessageTask(callback, 2));
                                return;
                            }
                            String contentType = response.headers().get("Content-Type");
                            if (contentType == null) {
                                // A missing header becomes empty so the contains check below is
                                // safe.
                                contentType = "";
                            }
                            // Counts as a download only when the status is 2xx and the content
                            // type is not JSON. A JSON body, even with a 2xx status, is treated as
                            // an error reply.
                            if (response.isSuccessful() && !contentType.contains("application/json")) {
                                // This may be -1 when the server sends no length, and it is passed
                                // to progress unchanged.
                                long totalBytes = responseBody.contentLength();
                                try (InputStream in = responseBody.byteStream();
                                     FileOutputStream fos = new FileOutputStream(targetFile)) {
                                    // Each read fills at most 8192 bytes, and progress is posted
                                    // after every chunk. A 20000-byte body read in full chunks
                                    // reports 8192, 16384 and then 20000.
                                    byte[] buffer = new byte[8192];
                                    long downloaded = 0;
                                    while (true) {
                                        int read = in.read(buffer);
                                        if (read == -1) {
                                            break;
                                        }
                                        fos.write(buffer, 0, read);
                                        downloaded += (long) read;
                                        handler.post(new ProgressTask(callback, downloaded, totalBytes, 0));
                                    }
                                    // Flushes before the streams close, and success is posted only
                                    // after both are closed.
                                    fos.flush();
                                }
                                handler.post(new CallbackTask2(callback, 20, targetFile));
                                return;
                            }
                            // Error responses carry a JSON body with an optional "message" field
                            String errMsg = responseBody.string();
                            try {
                                // If the body has a non-null message, that text replaces the raw
                                // body. A null or absent message gives the fixed placeholder.
                                JsonObject json = JsonParser.parseString(errMsg).getAsJsonObject();
                                if (json.has("message")) {
                                    JsonElement messageElement = json.get("message");
                                    if (!(messageElement instanceof JsonNull)) {
                                        errMsg = json.get("message").getAsString();
                                    } else {
                                        errMsg = "????";
                                    }
                                } else {
                                    errMsg = "????";
                                }
                            } catch (Exception e) {
                                // If the body is not a JSON object, the raw text is kept unless it
                                // is empty.
                                if (TextUtils.isEmpty(errMsg)) {
                                    errMsg = "????";
                                }
                            }
                            // Error replies are delivered through task mode 19 carrying the
                            // resolved text.
                            handler.post(new CallbackTask2(callback, 19, errMsg));
                        }
                    } else {
                        handler.post(new ErrorMessageTask(callback, 1));
                    }
                } catch (IOException e) {
                    // On any failure, whatever file is at the target path is removed, including
                    // partly written output, before the error is posted.
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    handler.post(new CallbackTask2(callback, 21, e));
                } catch (Exception e) {
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    handler.post(new CallbackTask2(callback, 22, e));
                }
                return;
            }
            case 11: {
                PointsCallback callback = (PointsCallback) this.target;
                List items = (List) this.listener;
                String message = (String) this.payload;
                // Code 0 delivers the list as is, even when it is null.
                if (this.intArg == 0) {
                    callback.onResult(items);
                    return;
                }
                // The message must be non-null. An empty one becomes a generic data-fetch failure
                // text.
                if (message.isEmpty()) {
                    message = "获取数据失败";
                }
                callback.onMessage(message);
                return;
            }
            default: {
                // Reached by mode 12 tasks posted from mode 0, and by any mode above 11.
                OrderListResponse ordersResp = (OrderListResponse) this.target;
                OrderListCallback callback = (OrderListCallback) this.listener;
                String message = (String) this.payload;
                if (this.intArg == 0 && ordersResp != null) {
                    callback.onResult(ordersResp);
                    return;
                } else {
                    callback.onMessage(message);
                    return;
                }
            }
        }
    }

    /**
     * Builds modes 8 and 9. In run, listener is cast to DeviceRenameCallback, so the callback
     * passed must be one.
     */
    public ApiCallRunnable(ApiService service, ResultCallback callback, int deviceId, String name, int mode) {
        this.mode = mode;
        this.target = service;
        this.listener = callback;
        this.intArg = deviceId;
        this.payload = name;
    }

    /**
     * Always builds a mode 10 download task, with the watch-face id in intArg and the destination
     * file in payload.
     */
    public ApiCallRunnable(ApiService service, DownloadCallback callback, File targetFile, int watchFaceId) {
        this.mode = 10;
        this.target = service;
        this.listener = callback;
        this.payload = targetFile;
        this.intArg = watchFaceId;
    }
}
