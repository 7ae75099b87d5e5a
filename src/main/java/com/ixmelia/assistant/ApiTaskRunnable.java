/*
 * Packs one of twenty jobs into a single Runnable: an integer action code plus three untyped
 * slots, which run() casts according to that code. Most jobs are blocking OkHttp calls made with
 * the ApiService's shared client, token store and base URL. Their parsed results or exceptions are
 * posted to ApiService.mainHandler inside small task objects, each marked with a numeric code that
 * the receiving task interprets. The other jobs deliver a finished result to a callback, drive the
 * app-detail install steps or build the update-download dialog. One chain runs across instances:
 * the default case submits action 10 to the ApiService executor, and action 10 downloads the file
 * and posts action 11, which hands the file to the callback.
 */
package com.ixmelia.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixmelia.assistant.agc.InstallResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * All four fields are final and set only by the constructors, so a new instance is fully set up
 * and can go straight to a Handler or an executor.
 */
public final class ApiTaskRunnable implements Runnable {

    /**
     * Chooses the branch in run(). Codes 0 to 18 each have a case, and any other value falls
     * through to the update-download default.
     */
    public final int action;

    /**
     * The object each branch acts on, such as an ApiService, an activity, a TextView, a callback
     * or a raw HTTP response. Its meaning depends entirely on the action.
     */
    public final Object target;

    /**
     * For the network actions this holds the callback that receives the result. Actions 5 and 7
     * put the parsed ApiResponse here instead.
     */
    public final Object payload;

    /**
     * Usually the string input (an id, URL, nickname or email). It can also be a list, a file
     * hash, a callback or an Activity.
     */
    public final Object argument;

    /**
     * Parameter order is (target, payload, argument, action). For example, new
     * ApiTaskRunnable(callback, tempFile, hash, 11) binds here because a File is not a String,
     * giving target=callback, payload=file and argument=hash, which case 11 then reads back.
     */
    public ApiTaskRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.action = i;
        this.target = obj;
        this.payload = obj2;
        this.argument = obj3;
    }

    /**
     * When the second argument's static type is String, Java picks this more specific overload,
     * and the string goes to argument rather than payload. For example, (apiService, downloadUrl,
     * callback, 10) yields argument=URL and payload=callback, which is the layout downloadApk
     * reads.
     */
    public ApiTaskRunnable(Object obj, String str, Object obj2, int i) {
        this.action = i;
        this.target = obj;
        this.argument = str;
        this.payload = obj2;
    }

    /**
     * Looks up one order by id with an authenticated GET and posts the result parsed as Order to
     * the BuildCallback. With no token it posts ActionRunnable code 1 and sends no request.
     */
    private final void fetchOrderDetail() {
        okhttp3.OkHttpClient client;
        // These casts run before the try block, so a slot of the wrong type throws
        // ClassCastException out of run() and never reaches the callback.
        ApiService apiService = (ApiService) this.target;
        BuildCallback buildCallback = (BuildCallback) this.payload;
        String str = (String) this.argument;
        app.watch.WatchBridgeDispatcher tokenStore = apiService.tokenStore;
        Handler handler = apiService.mainHandler;
        try {
            // the HTTP calls do not declare IOException
            if (false) {
                throw (IOException) null;
            }
            // A null token and an empty token are both treated as logged out.
            String token = tokenStore.getToken();
            if (token == null || token.isEmpty()) {
                handler.post(new ActionRunnable(1, buildCallback));
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(ApiService.getBaseUrl());
                sb.append("/order/detail/");
                // The id is appended to the path as it is, with no URL encoding. For example, base
                // + "/order/detail/" + "A1" gives ".../order/detail/A1".
                sb.append(str);
                String url = sb.toString();
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(url);
                requestBuilder.addHeader("Authorization", "Bearer " + token);
                requestBuilder.get();
                okhttp3.Request request = requestBuilder.build();
                client = apiService.httpClient;
                okhttp3.Call call = client.newCall(request);
                // execute() blocks until the response headers arrive. The HTTP status is never
                // checked here, so an error body goes to parseResponse like any other body.
                okhttp3.Response response = call.execute();
                // Reading the whole body and parsing it happen inside this try so the response is
                // closed on both paths. If close itself fails while another error is in flight,
                // that second error is attached as suppressed and the original is rethrown.
                try {
                    final ApiResponse apiResponse = apiService.parseResponse(response.body().string(), Order.class);
                    handler.post(new CallbackTask(apiResponse, 9, buildCallback));
                } catch (Throwable t) {
                    try {
                        response.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                response.close();
            }
        } catch (IOException e) {
            // IOException covers connection failures and body reads (code 10). Any other
            // exception, including parse failures, gets code 11.
            handler.post(new CallbackTask(buildCallback, 10, e));
        } catch (Exception e) {
            handler.post(new CallbackTask(buildCallback, 11, e));
        }
    }

    /**
     * Posts {"ids":[...]} to mark notifications as read and hands a MessageSummary result to the
     * ResultCallback. With no token it posts EmptyResultTask code 12 and sends no request.
     */
    private final void markNotificationsRead() {
        okhttp3.OkHttpClient client;
        ApiService apiService = (ApiService) this.target;
        ResultCallback resultCallback = (ResultCallback) this.payload;
        List list = (List) this.argument;
        app.watch.WatchBridgeDispatcher tokenStore = apiService.tokenStore;
        Handler handler = apiService.mainHandler;
        try {
            // the HTTP calls do not declare IOException
            if (false) {
                throw (IOException) null;
            }
            // The token is read on each call, so a login or logout takes effect on the next
            // request.
            String token = tokenStore.getToken();
            if (token == null || token.isEmpty()) {
                handler.post(new EmptyResultTask(resultCallback, 12));
            } else {
                String url = ApiService.getBaseUrl() + "/message/notifications/read";
                com.google.gson.JsonObject json = new com.google.gson.JsonObject();
                com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
                // A null list sends an empty array. Only non-null positive Integers are kept, so
                // [3, null, 0, -1, 7] becomes {"ids":[3,7]}. An element that is not an Integer
                // throws ClassCastException, which ends up in the Exception branch.
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        Integer num = (Integer) it.next();
                        if (num != null && num > 0) {
                            ids.add(new com.google.gson.JsonPrimitive(num));
                        }
                    }
                }
                json.add("ids", ids);
                // The body is serialized from the JsonObject with the JSON media type held by
                // ApiService.
                okhttp3.RequestBody body = okhttp3.RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE);
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(url);
                requestBuilder.addHeader("Authorization", "Bearer " + token);
                requestBuilder.post(body);
                okhttp3.Request request = requestBuilder.build();
                client = apiService.httpClient;
                // getClass() throws NullPointerException when httpClient is null. The Exception
                // branch then reports it through DebugLogger.
                client.getClass();
                okhttp3.Call call = client.newCall(request);
                okhttp3.Response response = call.execute();
                try {
                    ApiResponse apiResponse = apiService.parseResponse(response.body().string(), MessageSummary.class);
                    handler.post(new ApiResponseDispatcher(apiResponse, resultCallback, 10));
                } catch (Throwable t) {
                    try {
                        response.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                response.close();
            }
        } catch (IOException e) {
            // Both failure kinds carry code 17 but use different task classes, so the receiver
            // tells network errors from other errors by class.
            handler.post(new NetworkErrorTask(resultCallback, e, 17));
        } catch (Exception e) {
            handler.post(new DebugLogger(resultCallback, e, 17));
        }
    }

    /**
     * Streams a file from an absolute URL into the app cache without an auth header, then posts
     * action 11 with the file and the server's hash header. Any partly written file is deleted on
     * failure.
     */
    private final void downloadApk() {
        ApiService apiService = (ApiService) this.target;
        String str = (String) this.argument;
        DownloadCallback downloadCallback = (DownloadCallback) this.payload;
        Handler handler = apiService.mainHandler;
        File file = null;
        try {
            // A null URL makes concat throw NullPointerException here, inside the try, so it is
            // reported with code 1 like any non-IO failure.
            Log.d("ApiService", "downloadApk URL: ".concat(str));
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(str);
            requestBuilder.get();
            okhttp3.Request request = requestBuilder.build();
            okhttp3.OkHttpClient client = apiService.httpClient;
            client.getClass();
            okhttp3.Call call = client.newCall(request);
            okhttp3.Response response = call.execute();
            try {
                // When response.isSuccessful() is false, the callback gets code 29 along with the response
                // itself, and no file is created.
                if (!response.isSuccessful()) {
                    handler.post(new ApiCallbackTask(downloadCallback, 29, response));
                } else {
                    okhttp3.Headers headers = response.headers();
                    // Both hash headers may be missing and are then null. Only the hash is passed
                    // on in action 11, while the algorithm is only logged.
                    String fileHash = headers.get("X-File-Hash");
                    if (fileHash == null) {
                        fileHash = null;
                    }
                    String hashAlgorithm = headers.get("X-File-Hash-Algorithm");
                    if (hashAlgorithm == null) {
                        hashAlgorithm = null;
                    }
                    Log.d("ApiService", "downloadApk \u6587\u4ef6\u54c8\u5e0c: " + fileHash + ", \u7b97\u6cd5: " + hashAlgorithm);
                    okhttp3.ResponseBody body = response.body();
                    // A success response without a body gets the same code 29 as an unsuccessful
                    // status, but through LoginRequiredTask and without the response object.
                    if (body == null) {
                        handler.post(new LoginRequiredTask(29, downloadCallback));
                    } else {
                        long contentLength = body.contentLength();
                        // createTempFile gives a unique name, update_<random>.apk, in the cache
                        // directory, so concurrent or repeated downloads never overwrite each
                        // other.
                        File tempFile = File.createTempFile("update_", ".apk", apiService.context.getCacheDir());
                        // The file is recorded before any bytes are written so the catch blocks
                        // can delete a half-written download.
                        file = tempFile;
                        InputStream input = body.byteStream();
                        try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                            byte[] buffer = new byte[8192];
                            long downloaded = 0;
                            while (true) {
                                int read = input.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                fileOutputStream.write(buffer, 0, read);
                                downloaded += read;
                                // contentLength() is -1 when the server sends no length, and then
                                // no progress is posted. With a length of 20000 and full 8 KB
                                // reads, progress posts report 8192, 16384 and 20000 out of 20000.
                                if (contentLength > 0) {
                                    handler.post(new DownloadProgressTask(downloadCallback, downloaded, contentLength, 0));
                                }
                            }
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                        input.close();
                        // This is posted to the main thread only after the stream is flushed and
                        // closed, so the callback always sees a complete file.
                        handler.post(new ApiTaskRunnable(downloadCallback, tempFile, fileHash, 11));
                    }
                }
            } catch (Throwable t) {
                try {
                    response.close();
                } catch (Throwable suppressed) {
                    t.addSuppressed(suppressed);
                }
                throw t;
            }
            response.close();
        } catch (IOException e) {
            Log.e("ApiService", "downloadApk IOException: " + e.getMessage(), e);
            // The same cleanup runs for both failure kinds. Only the code differs: 0 for IO and 1
            // for other exceptions.
            if (file != null && file.exists()) {
                file.delete();
            }
            handler.post(new CallbackTask(downloadCallback, 0, e));
        } catch (Exception e) {
            Log.e("ApiService", "downloadApk Exception: " + e.getMessage(), e);
            if (file != null && file.exists()) {
                file.delete();
            }
            handler.post(new CallbackTask(downloadCallback, 1, e));
        }
    }

    /**
     * Fetches the first page of up to 30 community posts, optionally filtered by category, without
     * any token. The result is posted as ApiResultTask code 8.
     */
    private final void fetchCommunityPosts() {
        okhttp3.OkHttpClient client;
        ApiService apiService = (ApiService) this.target;
        String str = (String) this.argument;
        app.watch.WatchBridgeDispatcher callback = (app.watch.WatchBridgeDispatcher) this.payload;

        Handler mainHandler = apiService.mainHandler;
        try {
            // Acts only as a null check on tokenStore. The request itself never reads a token.
            apiService.tokenStore.getClass();
            String baseUrl = ApiService.getBaseUrl();
            StringBuilder urlBuilder = new StringBuilder(baseUrl.concat("/column/posts?page=1&pageSize=30"));
            // The category is URL-encoded as UTF-8 only when non-empty. For example, "a b" becomes
            // "&category=a+b", and a null or empty category leaves the filter out.
            if (str != null && !str.isEmpty()) {
                urlBuilder.append("&category=");
                urlBuilder.append(java.net.URLEncoder.encode(str, "UTF-8"));
            }

            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(urlBuilder.toString());
            requestBuilder.get();
            okhttp3.Request httpRequest = requestBuilder.build();
            client = apiService.httpClient;
            okhttp3.Call call = client.newCall(httpRequest);
            okhttp3.Response response = call.execute();
            try {
                // This code path sets no HTTP status check and no size limit, so the full body is
                // read into memory before parsing.
                ApiResponse apiResponse = apiService.parseResponse(response.body().string(), CommunityPostListResponse.class);
                mainHandler.post(new ApiResultTask(apiResponse, 8, callback));
            } catch (Throwable t) {
                try {
                    response.close();
                } catch (Throwable suppressed) {
                    t.addSuppressed(suppressed);
                }
                throw t;
            }
            response.close();
        } catch (IOException e) {
            mainHandler.post(new ApiResultTask(callback, 9, e));
        } catch (Exception e) {
            mainHandler.post(new ApiResultTask(callback, 10, e));
        }
    }

    /**
     * Loads another user's public profile by id and posts it as ApiResultTask code 5. IO failures
     * get 6 and other failures get 7.
     */
    private final void fetchAuthorProfile() {
        okhttp3.OkHttpClient client;
        ApiService apiService = (ApiService) this.target;
        String str = (String) this.argument;
        api.HuaweiDeviceStore callback = (api.HuaweiDeviceStore) this.payload;

        app.watch.WatchBridgeDispatcher tokenStore = apiService.tokenStore;
        Handler handler = apiService.mainHandler;
        try {
            // the HTTP calls do not declare IOException
            if (false) {
                throw (IOException) null;
            }
            tokenStore.getClass();
            String baseUrl = ApiService.getBaseUrl();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(baseUrl + "/user/public/" + str);
            // The token is optional here. The Authorization header is added only when a token
            // exists, so logged-out users still send the request.
            String token = tokenStore.getToken();
            if (token != null && !token.isEmpty()) {
                requestBuilder.addHeader("Authorization", "Bearer " + token);
            }

            client = apiService.httpClient;
            requestBuilder.get();
            okhttp3.Request httpRequest = requestBuilder.build();
            client.getClass();
            okhttp3.Call call = client.newCall(httpRequest);
            okhttp3.Response response = call.execute();

            try {
                ApiResponse apiResponse = apiService.parseResponse(response.body().string(), AuthorPublicProfile.class);
                handler.post(new ApiResultTask(apiResponse, 5, callback));
            } catch (Throwable t) {
                try {
                    response.close();
                } catch (Throwable suppressed) {
                    t.addSuppressed(suppressed);
                }
                throw t;
            }
            response.close();
        } catch (IOException e) {
            handler.post(new ApiResultTask(callback, 6, e));
        } catch (Exception e) {
            handler.post(new ApiResultTask(callback, 7, e));
        }
    }

    /**
     * Downloads a package from a URL into filesDir/packages under the name given in payload,
     * reporting progress and the final outcome through runOnUiThread on the HelpFeedbackActivity.
     */
    private final void downloadPackage() {
        HelpFeedbackActivity activity = (HelpFeedbackActivity) this.target;
        String str = (String) this.argument;
        String str2 = (String) this.payload;

        File file = null;
        try {
            // A separate client with 60-second connect and read timeouts is built for every call
            // instead of using ApiService.httpClient.
            okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder();
            TimeUnit timeUnit = TimeUnit.SECONDS;
            clientBuilder.connectTimeout(60L, timeUnit);
            clientBuilder.readTimeout(60L, timeUnit);
            okhttp3.OkHttpClient client = clientBuilder.build();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(str);
            requestBuilder.get();
            okhttp3.Request request = requestBuilder.build();
            okhttp3.Call call = client.newCall(request);
            okhttp3.Response response = call.execute();

            try {
                okhttp3.ResponseBody body = response.body();
                // A false response.isSuccessful() becomes an IllegalStateException carrying response.code(). The
                // outer Exception catch turns it into the same UiActionTask code 0 as any other
                // failure.
                if (!response.isSuccessful()) {
                    throw new IllegalStateException("HTTP " + response.code());
                }
                if (body == null) {
                    throw new IllegalStateException("响应为空");
                }
                File packagesDir = new File(activity.getFilesDir(), "packages");
                // Both checks are needed because mkdirs() returns false both when creation fails
                // and when the directory already exists.
                if (!packagesDir.exists() && !packagesDir.mkdirs()) {
                    throw new IllegalStateException("无法创建应用数据目录");
                }
                file = new File(packagesDir, str2);
                // Any earlier file with the same name is removed before writing. As a result, a
                // failed download leaves no file of that name, because the catch deletes the
                // partial one too.
                if (file.exists()) {
                    file.delete();
                }
                // Unlike downloadApk, progress is posted after every chunk even when the length is
                // unknown (-1), so ProgressTask receives -1 as the total in that case.
                long contentLength = body.contentLength();
                InputStream input = body.byteStream();
                try {
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long downloaded = 0;
                        while (true) {
                            int read = input.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                            downloaded += read;
                            // Progress runs on the UI thread through the activity, because this
                            // method runs on a background thread.
                            activity.runOnUiThread(new ProgressTask(activity, downloaded, contentLength, 2));
                        }
                        fileOutputStream.flush();
                    }
                } catch (Throwable t) {
                    try {
                        input.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                input.close();
            } catch (Throwable t) {
                try {
                    response.close();
                } catch (Throwable suppressed) {
                    t.addSuppressed(suppressed);
                }
                throw t;
            }
            response.close();
            // Success is reported only after both the file stream and the response are closed.
            activity.runOnUiThread(new UiActionTask(activity, 1, file));
        } catch (Exception e) {
            // Only Exception is caught here, so an Error propagates without cleanup or a UI
            // report.
            if (file != null && file.exists()) {
                file.delete();
            }
            activity.runOnUiThread(new UiActionTask(activity, 0, e));
        }
    }

    /**
     * Updates a TextView and then runs the listed Runnables synchronously, so it has to run on the
     * UI thread.
     */
    private final void updateModelSelection() {
        TextView textView = (TextView) this.target;
        LinkedHashSet linkedHashSet = (LinkedHashSet) this.payload;
        ArrayList arrayList = (ArrayList) this.argument;
        // An empty selection shows a fixed hint. Otherwise the text embeds the set's size, so a
        // set of 3 models produces a message containing "3".
        textView.setText(linkedHashSet.isEmpty() ? "可多选；未选择时显示全部型号" : "已选 " + linkedHashSet.size() + " 个型号，显示适配其中任一型号的作品");
        // The Runnables run in list order on the calling thread, after the label has been updated.
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ((Runnable) it.next()).run();
        }
    }

    /**
     * Asks the server to build an update package for an order by posting {"orderId": id}, and
     * posts the BuildStatus result as CallbackTask2 code 3.
     */
    private final void buildUpdateHap() {
        ApiService apiService = (ApiService) this.target;
        BuildCallback buildCallback = (BuildCallback) this.payload;
        String str = (String) this.argument;

        app.watch.WatchBridgeDispatcher tokenStore = apiService.tokenStore;
        Handler handler = apiService.mainHandler;
        try {
            // the HTTP calls do not declare IOException
            if (false) {
                throw (IOException) null;
            }
            // With no token, LoginRequiredTask code 9 is posted and nothing is sent.
            String token = tokenStore.getToken();
            if (token == null || token.isEmpty()) {
                handler.post(new LoginRequiredTask(9, buildCallback));
            } else {
                String url = ApiService.getBaseUrl() + "/order/build/build-update-hap";
                com.google.gson.JsonObject json = new com.google.gson.JsonObject();
                // The order id is sent as a JSON string property, not in the path as in
                // fetchOrderDetail.
                json.addProperty("orderId", str);
                okhttp3.RequestBody body = okhttp3.RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE);
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(url);
                requestBuilder.addHeader("Authorization", "Bearer " + token);
                requestBuilder.post(body);
                okhttp3.Request request = requestBuilder.build();
                okhttp3.Call call = apiService.httpClient.newCall(request);
                okhttp3.Response response = call.execute();
                try {
                    // IO failures map to CallbackTask2 code 4 and other exceptions to code 5.
                    ApiResponse apiResponse = apiService.parseResponse(response.body().string(), BuildStatus.class);
                    handler.post(new CallbackTask2(apiResponse, 3, buildCallback));
                } catch (Throwable t) {
                    try {
                        response.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                response.close();
            }
        } catch (IOException e) {
            handler.post(new CallbackTask2(buildCallback, 4, e));
        } catch (Exception e) {
            handler.post(new CallbackTask2(buildCallback, 5, e));
        }
    }

    /**
     * Cancels an order with a JSON POST. Only success or failure matters, so the data is parsed as
     * Void.
     */
    private final void cancelOrder() {
        ApiService apiService = (ApiService) this.target;
        OrderListCallback cancelCallback = (OrderListCallback) this.payload;
        String str = (String) this.argument;
        app.watch.WatchBridgeDispatcher tokenStore = apiService.tokenStore;
        Handler handler = apiService.mainHandler;
        try {
            // the HTTP calls do not declare IOException
            if (false) {
                throw (IOException) null;
            }
            String token = tokenStore.getToken();
            // Code 17 here belongs to LoginRequiredTask, and the same number is used below for
            // FetchTask's generic failure. Each task class interprets its own codes.
            if (token == null || token.isEmpty()) {
                handler.post(new LoginRequiredTask(17, cancelCallback));
            } else {
                String url = ApiService.getBaseUrl() + "/order/cancel";
                com.google.gson.JsonObject json = new com.google.gson.JsonObject();
                json.addProperty("orderId", str);
                okhttp3.RequestBody body = okhttp3.RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE);
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(url);
                requestBuilder.addHeader("Authorization", "Bearer " + token);
                requestBuilder.post(body);
                okhttp3.Request request = requestBuilder.build();
                okhttp3.Call call = apiService.httpClient.newCall(request);
                okhttp3.Response response = call.execute();
                try {
                    // Results use FetchTask codes 15 (response), 16 (IO) and 17 (other).
                    ApiResponse apiResponse = apiService.parseResponse(response.body().string(), Void.class);
                    handler.post(new FetchTask(apiResponse, 15, cancelCallback));
                } catch (Throwable t) {
                    try {
                        response.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                response.close();
            }
        } catch (IOException e) {
            handler.post(new FetchTask(cancelCallback, 16, e));
        } catch (Exception e) {
            handler.post(new FetchTask(cancelCallback, 17, e));
        }
    }

    /**
     * Same request shape as buildUpdateHap but posts to the rebuild path. Results go through
     * ApiResultTask codes 25, 26 and 27.
     */
    private final void rebuildHap() {
        ApiService apiService = (ApiService) this.target;
        BuildCallback buildCallback = (BuildCallback) this.payload;
        String str = (String) this.argument;
        app.watch.WatchBridgeDispatcher tokenStore = apiService.tokenStore;
        Handler handler = apiService.mainHandler;
        try {
            // the HTTP calls do not declare IOException
            if (false) {
                throw (IOException) null;
            }
            String token = tokenStore.getToken();
            if (token == null || token.isEmpty()) {
                // With no token, LoginRequiredTask code 6 is posted and the server is not
                // contacted.
                handler.post(new LoginRequiredTask(6, buildCallback));
            } else {
                String url = ApiService.getBaseUrl() + "/order/build/rebuild-hap";
                com.google.gson.JsonObject json = new com.google.gson.JsonObject();
                json.addProperty("orderId", str);
                okhttp3.RequestBody body = okhttp3.RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE);
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(url);
                requestBuilder.addHeader("Authorization", "Bearer " + token);
                requestBuilder.post(body);
                okhttp3.Request request = requestBuilder.build();
                okhttp3.Call call = apiService.httpClient.newCall(request);
                okhttp3.Response response = call.execute();
                try {
                    ApiResponse apiResponse = apiService.parseResponse(response.body().string(), BuildStatus.class);
                    // The BuildCallback is passed to ApiResultTask, which the community and
                    // profile actions also use with other callback types.
                    handler.post(new ApiResultTask(apiResponse, 25, buildCallback));
                } catch (Throwable t) {
                    try {
                        response.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                response.close();
            }
        } catch (IOException e) {
            handler.post(new ApiResultTask(buildCallback, 26, e));
        } catch (Exception e) {
            handler.post(new ApiResultTask(buildCallback, 27, e));
        }
    }

    /**
     * Changes the user's nickname with an authenticated PUT and posts FetchTask code 11 for a
     * response, 12 for IO and 13 for other failures.
     */
    private final void updateNickname() {
        okhttp3.OkHttpClient client;
        ApiService apiService = (ApiService) this.target;
        NicknameUpdateCallback nicknameUpdateCallback = (NicknameUpdateCallback) this.payload;
        String str = (String) this.argument;
        app.watch.WatchBridgeDispatcher tokenStore = apiService.tokenStore;
        Handler handler = apiService.mainHandler;
        try {
            // the HTTP calls do not declare IOException
            if (false) {
                throw (IOException) null;
            }
            String token = tokenStore.getToken();
            if (token == null || token.isEmpty()) {
                handler.post(new LoginRequiredTask(16, nicknameUpdateCallback));
            } else {
                String url = ApiService.getBaseUrl() + "/user/nickname";
                com.google.gson.JsonObject json = new com.google.gson.JsonObject();
                // The nickname is sent exactly as given. This method applies no trimming or length
                // check.
                json.addProperty("nickname", str);
                okhttp3.RequestBody body = okhttp3.RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE);
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(url);
                requestBuilder.addHeader("Authorization", "Bearer " + token);
                // PUT, not POST. The profile-field updates in this class use PUT.
                requestBuilder.put(body);
                okhttp3.Request request = requestBuilder.build();
                client = apiService.httpClient;
                client.getClass();
                okhttp3.Call call = client.newCall(request);
                okhttp3.Response response = call.execute();
                try {
                    ApiResponse apiResponse = apiService.parseResponse(response.body().string(), Void.class);
                    handler.post(new FetchTask(apiResponse, 11, nicknameUpdateCallback));
                } catch (Throwable t) {
                    try {
                        response.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                response.close();
            }
        } catch (IOException e) {
            handler.post(new FetchTask(nicknameUpdateCallback, 12, e));
        } catch (Exception e) {
            handler.post(new FetchTask(nicknameUpdateCallback, 13, e));
        }
    }

    /**
     * Reports success only when response.isSuccessful() is true, the API reports success and data is non-null.
     * Any other case goes to onMessage with the server message, or the fixed fallback text when
     * that message is empty.
     */
    private final void handleQuickSignResult() {
        // Unlike the network actions, target here holds the raw HTTP response, payload the parsed
        // body and argument the callback. Nothing switches threads, so the callback runs on
        // whichever thread runs this task.
        okhttp3.Response httpResponse = (okhttp3.Response) this.target;
        ApiResponse response = (ApiResponse) this.payload;
        QuickSignCallback callback = (QuickSignCallback) this.argument;

        // The data is cast to QuickSignResult, so the ApiResponse must have been parsed with that
        // type.
        if (httpResponse.isSuccessful() && response.isSuccess() && response.getData() != null) {
            callback.onResult((QuickSignResult) response.getData());
        } else {
            callback.onMessage(TextUtils.isEmpty(response.getMessage()) ? "快速签名失败" : response.getMessage());
        }
    }

    /**
     * Sends the string as a single JSON property with an authenticated PUT, using the same flow as
     * updateNickname but with its own codes.
     */
    private final void updateQqNumber() {
        ApiService apiService = (ApiService) this.target;
        NicknameUpdateCallback nicknameUpdateCallback = (NicknameUpdateCallback) this.payload;
        String str = (String) this.argument;
        app.watch.WatchBridgeDispatcher tokenStore = apiService.tokenStore;
        Handler handler = apiService.mainHandler;
        try {
            // the HTTP calls do not declare IOException
            if (false) {
                throw (IOException) null;
            }
            String token = tokenStore.getToken();
            if (token == null || token.isEmpty()) {
                // With no token, LoginRequiredTask code 19 is posted.
                handler.post(new LoginRequiredTask(19, nicknameUpdateCallback));
            } else {
                String url = ApiService.getBaseUrl() + "/user/qq-number";
                com.google.gson.JsonObject json = new com.google.gson.JsonObject();
                json.addProperty("qqNumber", str);
                okhttp3.RequestBody body = okhttp3.RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE);
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(url);
                requestBuilder.addHeader("Authorization", "Bearer " + token);
                requestBuilder.put(body);
                okhttp3.Request request = requestBuilder.build();
                okhttp3.Call call = apiService.httpClient.newCall(request);
                okhttp3.Response response = call.execute();
                try {
                    ApiResponse apiResponse = apiService.parseResponse(response.body().string(), Void.class);
                    // FetchTask codes 21, 23 and 24 cover response, IO failure and other failure
                    // here.
                    handler.post(new FetchTask(apiResponse, 21, nicknameUpdateCallback));
                } catch (Throwable t) {
                    try {
                        response.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                response.close();
            }
        } catch (IOException e) {
            handler.post(new FetchTask(nicknameUpdateCallback, 23, e));
        } catch (Exception e) {
            handler.post(new FetchTask(nicknameUpdateCallback, 24, e));
        }
    }

    /**
     * Success needs response.isSuccessful() and isSuccess() but no data. onResult always receives null here.
     */
    private final void handleSaveCertificateResult() {
        // The slot layout matches action 5: response, parsed body, callback.
        okhttp3.Response httpResponse = (okhttp3.Response) this.target;
        ApiResponse response = (ApiResponse) this.payload;
        AppDetailCallback callback = (AppDetailCallback) this.argument;
        if (httpResponse.isSuccessful() && response.isSuccess()) {
            callback.onResult(null);
        } else {
            // TextUtils.isEmpty treats null and "" the same, so a missing server message also
            // falls back to the fixed text.
            callback.onMessage(TextUtils.isEmpty(response.getMessage()) ? "保存证书失败" : response.getMessage());
        }
    }

    /**
     * Dispatches on action. Every slot value is cast inside the chosen branch, so the caller must
     * pair each code with the object types that branch expects.
     */
    @Override
    public final void run() {
        // The slots are copied into locals once for the inline cases.
        int i = this.action;
        Object obj = this.argument;
        Object obj2 = this.payload;
        Object obj3 = this.target;
        switch (i) {
            case 0:
                buildUpdateHap();
                return;
            case 1:
                // Requests captcha registration data for an email address and posts the parsed
                // result through ResponseDispatcher code 0. The casts sit outside the try, like
                // the other network actions.
                ApiService apiService = (ApiService) obj3;
                String str = (String) obj;
                final api.HuaweiDeviceStore captchaCallback = (api.HuaweiDeviceStore) obj2;

                Handler mainHandler = apiService.mainHandler;

                try {
                    apiService.tokenStore.getClass();
                    String baseUrl = ApiService.getBaseUrl();
                    // The timestamp appended as t makes every request URL different.
                    StringBuilder url = new StringBuilder(baseUrl + "/user/captcha/register?");
                    url.append("email=");
                    url.append(URLEncoder.encode(str == null ? "" : str, "UTF-8"));
                    url.append("&t=");
                    url.append(System.currentTimeMillis());
                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    requestBuilder.url(url.toString());
                    requestBuilder.get();
                    okhttp3.Request httpRequest = requestBuilder.build();
                    okhttp3.OkHttpClient httpClient = apiService.httpClient;
                    okhttp3.Call httpCall = httpClient.newCall(httpRequest);
                    okhttp3.Response response = httpCall.execute();
                    try {
                        // The data type is the register-data class nested in ApiService.
                        ApiResponse apiResponse = apiService.parseResponse(response.body().string(), ApiService.GeetestRegisterData.class);
                        mainHandler.post(new ResponseDispatcher(apiResponse, captchaCallback, 0));

                    } catch (Throwable t) {
                        try {
                            response.close();
                        } catch (Throwable suppressed) {
                            t.addSuppressed(suppressed);
                        }
                        throw t;
                    }
                    response.close();
                } catch (IOException e) {
                    // IO failures go to RequestFailureTask and any other exception to
                    // ParseErrorReporter, each with code 0.
                    mainHandler.post(new RequestFailureTask(captchaCallback, e, 0));
                } catch (Exception e) {
                    mainHandler.post(new ParseErrorReporter(captchaCallback, e, 0));
                }
                return;
            case 2:
                cancelOrder();
                return;
            case 3:
                rebuildHap();
                return;
            case 4:
                updateNickname();
                return;
            case 5:
                handleQuickSignResult();
                return;
            case 6:
                updateQqNumber();
                return;
            case 7:
                handleSaveCertificateResult();
                return;
            case 8:
                fetchOrderDetail();
                return;
            case 9:
                markNotificationsRead();
                return;
            case 10:
                downloadApk();
                return;
            // Reached when downloadApk posts to the main handler. It receives the completed temp
            // file and the X-File-Hash value, which may be null.
            case 11:
                ((DownloadCallback) obj3).onDownloaded((File) obj2, (String) obj);
                return;
            case 12:
                fetchCommunityPosts();
                return;
            case 13:
                fetchAuthorProfile();
                return;
            case 14:
                // The argument string is forwarded unchanged to the certificate download task,
                // together with the URL taken from InstallResult.
                AppDetailActivity appDetailActivity = (AppDetailActivity) obj3;
                String str2 = (String) obj;
                InstallResult installResult = (InstallResult) obj2;
                String str3 = (String) installResult.downloadUrl;
                // A missing or empty URL reports a fixed error and stops, so no background task is
                // started.
                if (TextUtils.isEmpty(str3)) {
                    appDetailActivity.reportInstallError("\u534e\u4e3a\u5e73\u53f0\u672a\u8fd4\u56de\u8bc1\u4e66\u4e0b\u8f7d\u5730\u5740");
                    return;
                }
                // Progress is set to 96 before the certificate download is queued on the loader's
                // executor.
                appDetailActivity.setInstallProgress(96, "\u6b63\u5728\u7531\u670d\u52a1\u5668\u5b89\u5168\u4e0b\u8f7d\u5e76\u6821\u9a8c\u8bc1\u4e66");
                ApiService loader = appDetailActivity.loader;
                AppDetailCallback certCallback = new AppDetailCallback(appDetailActivity, 1);
                // TaskRunnable2 runs off the UI thread, and its result returns through an
                // AppDetailCallback created with code 1.
                loader.executor.execute(new TaskRunnable2(loader, certCallback, str2, str3, 1));
                return;
            case 15:
                // Completes an install: progress is set to 100 and the install state reset before
                // the package is sent to the watch.
                AppDetailActivity appDetailActivity2 = (AppDetailActivity) obj3;
                DeviceAppSelection authInfo = (DeviceAppSelection) obj2;
                LocalAppPackage localAppPackage = (LocalAppPackage) obj;
                appDetailActivity2.setInstallProgress(100, "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u6b63\u5728\u81ea\u52a8\u4f20\u8f93\u5230\u624b\u8868");
                appDetailActivity2.resetInstallState();
                // The pending order and device are cleared before installPackageToWatch runs, so
                // that call already sees them as null.
                appDetailActivity2.pendingOrderId = null;
                appDetailActivity2.pendingDevice = null;
                appDetailActivity2.installPackageToWatch(authInfo, localAppPackage, true);
                return;
            case 16:
                AppDetailActivity appDetailActivity3 = (AppDetailActivity) obj3;
                PurchasedApp purchasedApp = (PurchasedApp) obj2;
                DeviceAppSelection authInfo2 = (DeviceAppSelection) obj;
                // Acts only as a null check on the activity before the dialog call.
                appDetailActivity3.getClass();
                appDetailActivity3.showRepairOrUpdateDialog(purchasedApp.getOrderId(), authInfo2, false);
                return;
            case 17:
                downloadPackage();
                return;
            case 18:
                updateModelSelection();
                return;
            default:
                // Handles every action outside 0 to 18: target is an UpdateManager, payload the
                // UpdateInfo and argument the Activity passed to the download callback.
                UpdateManager updateInfo = (UpdateManager) obj3;
                UpdateInfo updateInfo2 = (UpdateInfo) obj2;
                Activity activity = (Activity) obj;
                Context context = (Context) updateInfo.context;
                // The progress dialog is built only for an Activity context, because a dialog
                // needs a window token. For any other context the download still starts, just
                // without the dialog.
                if (context instanceof Activity) {
                    // The bar uses the given style attribute, and its maximum of 100 makes
                    // progress a percentage.
                    ProgressBar progressBar = new ProgressBar(context, (AttributeSet) null, 16842872);
                    updateInfo.view = progressBar;
                    progressBar.setMax(100);
                    TextView textView = new TextView(context);
                    updateInfo.activity = textView;
                    textView.setText("\u51c6\u5907\u4e0b\u8f7d...");
                    textView.setPadding(50, 20, 50, 20);
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setPadding(50, 30, 50, 30);
                    linearLayout.addView((TextView) updateInfo.activity);
                    linearLayout.addView((ProgressBar) updateInfo.view);
                    // setCancelable(false) keeps the dialog up until code that holds request
                    // dismisses it.
                    AlertDialog.Builder negativeButton = new AlertDialog.Builder(context).setTitle("正在下载更新").setView(linearLayout).setCancelable(false);
                    Dialog dialog = negativeButton.create();
                    updateInfo.request = dialog;
                    dialog.show();
                }
                String downloadUrl = updateInfo2.getDownloadUrl();
                // A null or empty URL skips the download and shows a message instead.
                if (downloadUrl != null && !downloadUrl.isEmpty()) {
                    ApiService globalApiService = (ApiService) updateInfo.helper;
                    DownloadCallback callback = new DownloadCallback(updateInfo, activity, updateInfo2, 9);
                    // The String URL selects the second constructor, so downloadApk gets
                    // argument=URL and payload=callback and runs on the ApiService executor.
                    globalApiService.executor.execute(new ApiTaskRunnable(globalApiService, downloadUrl, callback, 10));
                    return;
                } else {
                    // request is dismissed only when it holds a dialog. That may not be the case,
                    // because the dialog is built only for an Activity context.
                    Dialog dialog2 = (AlertDialog) updateInfo.request;
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }
                    updateInfo.showMessage("下载链接为空");
                    return;
                }
        }
    }
}
