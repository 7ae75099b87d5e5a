/*
 * Runs one of ten background jobs, picked by kind, using four loosely typed fields whose meaning
 * changes per job. Most jobs read a bearer token, make a blocking OkHttp call with execute(),
 * parse the JSON reply and post a result runnable to a Handler or runOnUiThread. On Android these
 * blocking calls must not run on the main thread. The other jobs install a signed file, move and
 * check a downloaded update APK, or run an action for a device session that is still open. Each
 * branch casts the fields to the types it expects, so the constructor arguments must match the
 * chosen kind.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import api.HuaweiDeviceStore;
import captcha.CaptchaCallback;
import com.ixmelia.assistant.bridge.DeviceSession;
import com.ixmelia.assistant.bridge.HuaweiNativeBridge;
import app.watch.WatchBridgeDispatcher;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Immutable task object: all fields are final and set once by one of the three constructors, so a
 * built instance can be handed to an executor and run without further setup.
 */
public final class TaskRunnable2 implements Runnable {
    /** Selects which task {@link #run()} performs. */
    public final int kind;
    /**
     * Object the job acts on. Depending on kind this is the API service, the detail activity, the
     * download callback or the native bridge.
     */
    public final Object target;
    /**
     * Second collaborator, usually the callback that receives the result. For kind 4 it is the
     * optional captcha token string, and for kinds 6 and 7 it is the selected device.
     */
    public final Object arg;
    /**
     * String parameter whose role depends on kind: order id, receiver user id, old password,
     * captcha action, email, expected file hash, or the address key for the session lookup.
     */
    public final String text;
    /**
     * Remaining parameter: message content, profile file, profile URL, new password, captcha JSON,
     * login callback, quick-sign result, downloaded file or the action to run.
     */
    public final Object extra;

    /**
     * Typed for the service-backed jobs; resultCallback is stored in arg and obj in extra, and the
     * kind decides how both are cast back.
     */
    public TaskRunnable2(ApiService apiService, ResultCallback resultCallback, String str, Object obj, int i) {
        this.kind = i;
        this.target = apiService;
        this.arg = resultCallback;
        this.text = str;
        this.extra = obj;
    }

    /**
     * Sends a chat message by posting {"receiverUserId","content"} to /message/conversations/send.
     * The outcome is delivered on the main handler as an ApiCallRunnable carrying code, parsed
     * detail, callback and message. A missing or empty token posts a login-required task instead.
     * IOException and every other exception are posted with different tags, 14 and 15, so the
     * callback can tell network failures from parse failures.
     */
    private void sendMessage() {
        ApiService apiService = (ApiService) this.target;
        ConversationCallback conversationCallback = (ConversationCallback) this.arg;
        String receiverUserId = this.text;
        String content = (String) this.extra;
        WatchBridgeDispatcher tokenStore = apiService.tokenStore;
        Handler mainHandler = apiService.mainHandler;
        try {
            String token = tokenStore.getToken();
            if (token != null && !token.isEmpty()) {
                String str = ApiService.getBaseUrl().concat("/message/conversations/send");
                com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
                jsonObject.addProperty("receiverUserId", receiverUserId);
                jsonObject.addProperty("content", content);
                okhttp3.RequestBody body = okhttp3.RequestBody.create(jsonObject.toString(), ApiService.JSON_MEDIA_TYPE);
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                builder.url(str);
                builder.addHeader("Authorization", "Bearer ".concat(token));
                builder.post(body);
                okhttp3.Request request = builder.build();
                okhttp3.OkHttpClient httpClient = apiService.httpClient;
                try (okhttp3.Response response = httpClient.newCall(request).execute()) {
                    com.google.gson.JsonObject result = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    java.util.Map<String, com.google.gson.JsonElement> members = result.asMap();
                    // A reply with no "code" member gets code -1, so it is never treated as
                    // success. For example, {"code":0,"message":null,"data":{...}} yields code 0,
                    // message "" and a parsed detail.
                    int code = members.containsKey("code") ? result.get("code").getAsInt() : -1;
                    String message = "";
                    if (members.containsKey("message") && !(result.get("message") instanceof com.google.gson.JsonNull)) {
                        message = result.get("message").getAsString();
                    }
                    ConversationDetailResponse conversationDetailResponse = null;
                    // The data object is only mapped to ConversationDetailResponse on code 0 and
                    // when it is not JSON null; any other case passes null to the callback.
                    if (code == 0 && members.containsKey("data") && !(result.get("data") instanceof com.google.gson.JsonNull)) {
                        com.google.gson.Gson gson = apiService.gson;
                        com.google.gson.JsonElement data = result.get("data");
                        conversationDetailResponse = (ConversationDetailResponse) gson.fromJson(data,
                                com.google.gson.reflect.TypeToken.get(ConversationDetailResponse.class));
                    }
                    mainHandler.post(new ApiCallRunnable(code, conversationDetailResponse, conversationCallback, message, 1));
                }
                // Returning here skips the login-required post below, which runs only when the
                // token check failed.
                return;
            }
            mainHandler.post(new LoginRequiredTask(4, conversationCallback));
        } catch (IOException e2) {
            mainHandler.post(new ApiResultTask(conversationCallback, 14, e2));
        } catch (Exception e3) {
            mainHandler.post(new ApiResultTask(conversationCallback, 15, e3));
        }
    }

    /**
     * Downloads the signed package for an order into the package store's file, reporting progress
     * to the activity. It then verifies the SHA-256 when a hash was supplied, saves the package
     * record and posts the success task. Any exception deletes the partial file and shows the
     * error on the UI thread.
     */
    private void downloadPackage() {
        AppDetailActivity appDetailActivity = (AppDetailActivity) this.target;
        String orderId = this.text;
        DeviceAppSelection authInfo = (DeviceAppSelection) this.arg;
        QuickSignResult quickSignResult = (QuickSignResult) this.extra;
        // Kept outside the try, starting as null, so the catch block knows whether a file may have
        // been created and needs deleting.
        File file = null;
        try {
            // Describes the package being fetched: app identity and version from the activity,
            // target device from the selection, and signing type fixed as "auto". The store
            // derives the file location from this record.
            LocalAppPackage localAppPackage = new LocalAppPackage(0);
            localAppPackage.setAppId(appDetailActivity.appId);
            localAppPackage.setOrderId(orderId);
            localAppPackage.setAppName(appDetailActivity.appInfo.getName());
            localAppPackage.setVersion(appDetailActivity.appInfo.getVersion());
            localAppPackage.setDeviceId(authInfo.device.getId());
            localAppPackage.setDeviceName(authInfo.device.getName());
            localAppPackage.setDeviceModel(authInfo.device.getModel());
            localAppPackage.setDeviceUid(authInfo.device.getUid());
            localAppPackage.setSigningType("auto");
            file = appDetailActivity.packageStore.getPackageFile(localAppPackage);
            String path;
            // A download URL supplied by the server wins; otherwise the build endpoint path for
            // this order id is used.
            if (!TextUtils.isEmpty(quickSignResult.getDownloadUrl())) {
                path = quickSignResult.getDownloadUrl();
            } else {
                path = "/api/order/build/hap/" + orderId;
            }
            // Only a prefix test: a relative path such as "/api/order/build/hap/42" becomes
            // baseUrl plus that path, while anything starting with "http" is used unchanged.
            String downloadUrl = !path.startsWith("http") ? appDetailActivity.baseUrl + path : path;
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(downloadUrl);
            builder.addHeader("Authorization", "Bearer " + appDetailActivity.settings.getToken());
            builder.get();
            okhttp3.Request request = builder.build();
            // A separate client with a 30 s connect and 90 s read timeout is built for this
            // transfer instead of reusing a shared client.
            okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder();
            clientBuilder.connectTimeout(30L, java.util.concurrent.TimeUnit.SECONDS);
            clientBuilder.readTimeout(90L, java.util.concurrent.TimeUnit.SECONDS);
            okhttp3.OkHttpClient httpClient = clientBuilder.build();
            try (okhttp3.Response response = httpClient.newCall(request).execute()) {
                okhttp3.ResponseBody responseBody = response.body();
                // A non-2xx status or a missing body throws with the HTTP code in the message; the
                // catch below turns it into an error shown to the user.
                if (!response.isSuccessful() || responseBody == null) {
                    throw new IllegalStateException("\u5b89\u88c5\u5305\u4e0b\u8f7d\u5931\u8d25 (HTTP " + response.code() + ")");
                }
                // OkHttp reports -1 when the length is unknown, which the progress code below
                // handles by staying at 97.
                long total = responseBody.contentLength();
                // The activity learns the expected size before the first byte is written.
                appDetailActivity.runOnUiThread(new AppDetailLoadRunnable(appDetailActivity, total));
                try (InputStream input = responseBody.byteStream();
                     FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long lastTime = System.currentTimeMillis();
                    long downloaded = 0L;
                    long reported = 0L;
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                        downloaded += (long) read;
                        long now = System.currentTimeMillis();
                        long elapsed = now - lastTime;
                        // Report progress at most every 250 ms, or once the whole file has arrived.
                        if (elapsed < 250L && !(total > 0L && downloaded >= total)) {
                            continue;
                        }
                        // Speed is bytes since the last report per elapsed milliseconds, times
                        // 1000, giving bytes per second. For example, 524288 bytes in 250 ms gives
                        // 2,097,152 B/s. The max with 1 avoids dividing by zero when the last
                        // chunk lands in the same millisecond.
                        long interval = Math.max(1L, elapsed);
                        double speed = (downloaded - reported) * 1000.0 / interval;
                        int progress;
                        if (total > 0L) {
                            // Maps download progress into 97–99: downloaded*2/total is 0 below
                            // half, 1 from half and 2 at completion, capped by min. With total
                            // 1000 and 600 downloaded, 1200/1000 = 1, so progress is 98.
                            progress = (int) Math.min(2L, downloaded * 2L / total) + 97;
                        } else {
                            progress = 97;
                        }
                        appDetailActivity.runOnUiThread(
                                new DownloadProgressNotifier(appDetailActivity, downloaded, total, speed, progress));
                        // Resetting the baseline makes the next speed figure cover only bytes
                        // received after this report.
                        reported = downloaded;
                        lastTime = now;
                    }
                    // Bytes that arrived after the last throttled report still get a final update,
                    // sent through the notifier form that takes no progress value.
                    if (downloaded != reported) {
                        double speed = (downloaded - reported) * 1000.0
                                / Math.max(1L, System.currentTimeMillis() - lastTime);
                        appDetailActivity.runOnUiThread(
                                new DownloadProgressNotifier(appDetailActivity, downloaded, total, speed));
                    }
                }
            }
            // The hash is checked only when the server supplied one; the hex comparison ignores
            // case. A mismatch throws, so the catch block deletes the file and the record is never
            // saved.
            if (!TextUtils.isEmpty(quickSignResult.getFileHash())
                    && !quickSignResult.getFileHash().equalsIgnoreCase(AppDetailActivity.sha256Hex(file))) {
                throw new IllegalStateException("\u5b89\u88c5\u5305\u5b8c\u6574\u6027\u6821\u9a8c\u5931\u8d25");
            }
            // The record is stored only after the download and any hash check have both succeeded.
            appDetailActivity.packageStore.savePackage(localAppPackage, file);
            appDetailActivity.runOnUiThread(new ApiTaskRunnable(appDetailActivity, authInfo, localAppPackage, 15));
        } catch (Exception e) {
            // Removes a partial or unverified file so that no broken package is left behind under
            // the store's path.
            if (file != null && file.exists()) {
                file.delete();
            }
            appDetailActivity.runOnUiThread(new ShowErrorTask(appDetailActivity, e, 1));
        }
    }

    @Override
    public void run() {
        switch (this.kind) {
            // Quick-sign upload: sends the order id and the profile file as multipart form data to
            // /order/build/quick-sign. An empty token posts message variant 0. A null, non-regular
            // or zero-length file posts variant 1 without any request.
            case 0: {
                ApiService apiService = (ApiService) this.target;
                QuickSignCallback quickSignCallback = (QuickSignCallback) this.arg;
                File file = (File) this.extra;
                WatchBridgeDispatcher tokenStore = apiService.tokenStore;
                Handler mainHandler = apiService.mainHandler;
                try {
                    String token = tokenStore.getToken();
                    if (TextUtils.isEmpty(token)) {
                        mainHandler.post(new ShowMessageRunnable(quickSignCallback, 0));
                    } else if (file != null && file.isFile() && file.length() != 0L) {
                        String str = ApiService.getBaseUrl().concat("/order/build/quick-sign");
                        // The profile file is streamed as the request body with content type
                        // application/pkcs7-mime.
                        okhttp3.RequestBody create = okhttp3.RequestBody.create(file, okhttp3.MediaType.get("application/pkcs7-mime"));
                        // A random UUID string serves as the multipart boundary, so it is unlikely
                        // to occur inside the uploaded file.
                        String uuid = UUID.randomUUID().toString();
                        okio.ByteString boundary = okio.ByteString.encodeUtf8(uuid);
                        ArrayList arrayList = new ArrayList<>();
                        okhttp3.MediaType mediaType = okhttp3.MultipartBody.FORM;
                        if (!mediaType.type().equals("multipart")) {
                            throw new IllegalArgumentException("multipart != " + mediaType);
                        }
                        // The orderId part has no filename and a null content type, so it is sent
                        // as a plain form field.
                        arrayList.add(okhttp3.MultipartBody.Part.createFormData("orderId", null, okhttp3.RequestBody.create(this.text, null)));
                        String name = file.getName();
                        arrayList.add(okhttp3.MultipartBody.Part.createFormData("profile", name, create));
                        if (arrayList.isEmpty()) {
                            throw new IllegalStateException("Multipart body must have at least one part.");
                        }
                        // The body is built directly from the boundary, the form type and an
                        // unmodifiable list of the two parts.
                        okhttp3.MultipartBody multipartBody = new okhttp3.MultipartBody(boundary, mediaType, java.util.Collections.unmodifiableList(arrayList));
                        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                        builder.url(str);
                        builder.addHeader("Authorization", "Bearer " + token);
                        builder.post(multipartBody);
                        okhttp3.Request request = builder.build();
                        okhttp3.OkHttpClient httpClient = apiService.httpClient;
                        try (okhttp3.Response response = httpClient.newCall(request).execute()) {
                            okhttp3.ResponseBody responseBody = response.body();
                            // A null body is parsed as an empty string. The posted task receives
                            // the raw response as well, but the try block closes it on exit; its
                            // body has already been read into the string by then.
                            ApiResponse parseResponse = apiService.parseResponse(
                                    responseBody != null ? responseBody.string() : "", QuickSignResult.class);
                            mainHandler.post(new ApiTaskRunnable(response, parseResponse, quickSignCallback, 5));
                        }
                    } else {
                        mainHandler.post(new ShowMessageRunnable(quickSignCallback, 1));
                    }
                } catch (Exception e) {
                    // Every exception in this branch, including any thrown while reading the
                    // token, reaches the callback through the same task with tag 28.
                    mainHandler.post(new CallbackTask2(quickSignCallback, 28, e));
                }
                return;
            }
            // Registers a custom profile URL for an order by posting {"orderId","profileUrl"} to
            // /order/build/custom-profile. The reply is parsed with Void.class, so only the status
            // fields matter. An empty token posts a login-required task, and any exception posts
            // FetchTask tag 10.
            case 1: {
                ApiService apiService2 = (ApiService) this.target;
                AppDetailCallback appInfoCallback = (AppDetailCallback) this.arg;
                String str3 = (String) this.extra;
                WatchBridgeDispatcher tokenStore2 = apiService2.tokenStore;
                Handler mainHandler2 = apiService2.mainHandler;
                try {
                    String token2 = tokenStore2.getToken();
                    if (TextUtils.isEmpty(token2)) {
                        mainHandler2.post(new LoginRequiredTask(15, appInfoCallback));
                    } else {
                        com.google.gson.JsonObject jsonObject2 = new com.google.gson.JsonObject();
                        jsonObject2.addProperty("orderId", this.text);
                        jsonObject2.addProperty("profileUrl", str3);
                        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                        builder.url(ApiService.getBaseUrl().concat("/order/build/custom-profile"));
                        builder.addHeader("Authorization", "Bearer " + token2);
                        builder.post(okhttp3.RequestBody.create(jsonObject2.toString(), ApiService.JSON_MEDIA_TYPE));
                        okhttp3.Request request2 = builder.build();
                        okhttp3.OkHttpClient httpClient2 = apiService2.httpClient;
                        try (okhttp3.Response response2 = httpClient2.newCall(request2).execute()) {
                            okhttp3.ResponseBody responseBody2 = response2.body();
                            ApiResponse parseResponse2 = apiService2.parseResponse(
                                    responseBody2 != null ? responseBody2.string() : "", Void.class);
                            mainHandler2.post(new ApiTaskRunnable(response2, parseResponse2, appInfoCallback, 7));
                        }
                    }
                } catch (Exception e) {
                    mainHandler2.post(new FetchTask(appInfoCallback, 10, e));
                }
                return;
            }
            // Changes the password: text holds the old password and extra the new one, posted as
            // JSON to /user/change-password. The parsed reply goes to the callback held in arg.
            // Network errors (tag 7) are reported apart from every other failure (tag 8).
            case 2: {
                ApiService apiService3 = (ApiService) this.target;
                HuaweiDeviceStore redeemCallback = (HuaweiDeviceStore) this.arg;
                String str4 = (String) this.extra;
                WatchBridgeDispatcher tokenStore3 = apiService3.tokenStore;
                Handler handler = apiService3.mainHandler;
                try {
                    String token3 = tokenStore3.getToken();
                    if (token3 != null && !token3.isEmpty()) {
                        String str5 = ApiService.getBaseUrl().concat("/user/change-password");
                        com.google.gson.JsonObject jsonObject3 = new com.google.gson.JsonObject();
                        jsonObject3.addProperty("oldPassword", this.text);
                        jsonObject3.addProperty("newPassword", str4);
                        okhttp3.RequestBody body3 = okhttp3.RequestBody.create(jsonObject3.toString(), ApiService.JSON_MEDIA_TYPE);
                        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                        builder.url(str5);
                        builder.addHeader("Authorization", "Bearer ".concat(token3));
                        builder.post(body3);
                        okhttp3.Request request3 = builder.build();
                        okhttp3.OkHttpClient httpClient3 = apiService3.httpClient;
                        try (okhttp3.Response response3 = httpClient3.newCall(request3).execute()) {
                            ApiResponse parseResponse3 = apiService3.parseResponse(response3.body().string(), Void.class);
                            handler.post(new FetchTask(parseResponse3, 6, redeemCallback));
                        }
                    } else {
                        handler.post(new LoginRequiredTask(14, redeemCallback));
                    }
                } catch (IOException e2) {
                    handler.post(new FetchTask(redeemCallback, 7, e2));
                } catch (Exception e3) {
                    handler.post(new FetchTask(redeemCallback, 8, e3));
                }
                return;
            }
            // Verifies a captcha for an order action at /order/captcha/verify and parses the reply
            // as the service's verify-data type. Without a token a login-required task is posted.
            // IOException maps to a network-error task and any other exception to a parse-error
            // task.
            case 3: {
                ApiService apiService4 = (ApiService) this.target;
                CaptchaCallback captchaCallback = (CaptchaCallback) this.arg;
                com.google.gson.JsonObject captchaData = (com.google.gson.JsonObject) this.extra;
                WatchBridgeDispatcher tokenStore4 = apiService4.tokenStore;
                Handler mainHandler3 = apiService4.mainHandler;
                try {
                    String token4 = tokenStore4.getToken();
                    if (token4 != null && !token4.isEmpty()) {
                        String str6 = ApiService.getBaseUrl().concat("/order/captcha/verify");
                        com.google.gson.JsonObject jsonObject5 = new com.google.gson.JsonObject();
                        jsonObject5.addProperty("action", this.text);
                        // add nests the captcha object itself, so the body reads
                        // {"action":"...","captchaData":{...}} rather than embedding it as a
                        // string.
                        jsonObject5.add("captchaData", captchaData);
                        okhttp3.RequestBody body4 = okhttp3.RequestBody.create(jsonObject5.toString(), ApiService.JSON_MEDIA_TYPE);
                        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                        builder.url(str6);
                        builder.addHeader("Authorization", "Bearer ".concat(token4));
                        builder.post(body4);
                        okhttp3.Request request4 = builder.build();
                        okhttp3.OkHttpClient httpClient4 = apiService4.httpClient;
                        try (okhttp3.Response response4 = httpClient4.newCall(request4).execute()) {
                            ApiResponse response = apiService4.parseResponse(response4.body().string(),
                                    ApiService.GeetestVerifyData.class);
                            mainHandler3.post(new ApiCallbackRunnable(response, captchaCallback, 0));
                        }
                    } else {
                        mainHandler3.post(new LoginRequiredTask(21, captchaCallback));
                    }
                } catch (IOException e4) {
                    mainHandler3.post(new CaptchaNetworkErrorTask(captchaCallback, e4, 0));
                } catch (Exception e5) {
                    mainHandler3.post(new ParseErrorTask(captchaCallback, e5, 0));
                }
                return;
            }
            // Requests a login code for the email in text at /user/send-code. Unlike the other
            // service jobs it reads no token and sends no Authorization header, so it works before
            // login. Here arg holds the captcha token and extra the callback.
            case 4: {
                ApiService apiService5 = (ApiService) this.target;
                String captchaToken = (String) this.arg;
                ConfigListener loginCallback = (ConfigListener) this.extra;
                Handler mainHandler4 = apiService5.mainHandler;
                try {
                    String str8 = ApiService.getBaseUrl().concat("/user/send-code");
                    com.google.gson.JsonObject jsonObject6 = new com.google.gson.JsonObject();
                    jsonObject6.addProperty("email", this.text);
                    jsonObject6.addProperty("type", "login");
                    // The captcha token is optional; a null or empty value leaves the field out of
                    // the JSON body.
                    if (captchaToken != null && !captchaToken.isEmpty()) {
                        jsonObject6.addProperty("captchaToken", captchaToken);
                    }
                    okhttp3.RequestBody body5 = okhttp3.RequestBody.create(jsonObject6.toString(), ApiService.JSON_MEDIA_TYPE);
                    okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                    builder.url(str8);
                    builder.post(body5);
                    okhttp3.Request request5 = builder.build();
                    okhttp3.OkHttpClient httpClient5 = apiService5.httpClient;
                    try (okhttp3.Response response5 = httpClient5.newCall(request5).execute()) {
                        ApiResponse apiResponse = apiService5.parseResponse(response5.body().string(), Void.class);
                        mainHandler4.post(new ApiCallbackTask(apiResponse, 20, loginCallback));
                    }
                } catch (IOException e6) {
                    mainHandler4.post(new ApiCallbackTask(loginCallback, 21, e6));
                } catch (Exception e7) {
                    mainHandler4.post(new ApiCallbackTask(loginCallback, 22, e7));
                }
                return;
            }
            case 5:
                sendMessage();
                return;
            // Makes no network call itself: it sets the install progress to 94 with a status
            // message. It then hands the order id, device selection and certificate file to
            // installSignedFile on whichever thread runs this task.
            case 6: {
                AppDetailActivity appDetailActivity2 = (AppDetailActivity) this.target;
                DeviceAppSelection authInfo2 = (DeviceAppSelection) this.arg;
                File file2 = (File) this.extra;
                appDetailActivity2.setInstallProgress(94,
                        "\u8bc1\u4e66\u5df2\u5b89\u5168\u4fdd\u5b58\u5230\u672c\u5730\uff0c\u6b63\u5728\u4e0a\u4f20\u7b7e\u540d");
                appDetailActivity2.installSignedFile(this.text, authInfo2, file2);
                return;
            }
            case 7:
                downloadPackage();
                return;
            // Finishes an app update. It moves the downloaded file to <external
            // files>/apk/update_<version>.apk, checks its SHA-256 against the expected hash in
            // text, dismisses the progress dialog and starts installation. Every failure path also
            // dismisses the dialog and shows a message instead of installing.
            case 8: {
                DownloadCallback taskCallback = (DownloadCallback) this.target;
                UpdateInfo updateInfo = (UpdateInfo) this.arg;
                File downloaded = (File) this.extra;
                String expectedHash = this.text;
                UpdateManager updateManager = (UpdateManager) taskCallback.owner;
                try {
                    File apkDir = new File(((Context) updateManager.context).getExternalFilesDir(null), "apk");
                    if (!apkDir.exists()) {
                        apkDir.mkdirs();
                    }
                    File apkFile = new File(apkDir, "update_" + updateInfo.getVersion() + ".apk");
                    // A leftover APK for the same version is removed first so the rename or copy
                    // writes a fresh file.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    // Fall back to copying when the file cannot be moved.
                    if (!downloaded.renameTo(apkFile)) {
                        // Byte copy used when rename fails, for example across storage volumes.
                        // The finally block closes both streams even if the copy throws, and the
                        // source is deleted only after the copy completes.
                        InputStream input = null;
                        FileOutputStream output = null;
                        try {
                            input = new FileInputStream(downloaded);
                            output = new FileOutputStream(apkFile);
                            byte[] buffer = new byte[8192];
                            while (true) {
                                int read = input.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                output.write(buffer, 0, read);
                            }
                            output.flush();
                        } finally {
                            if (input != null) {
                                input.close();
                            }
                            if (output != null) {
                                output.close();
                            }
                        }
                        downloaded.delete();
                    }
                    // An empty or null expected hash skips verification. On a mismatch the
                    // expected and actual values are logged, the user is told to download again,
                    // and the method returns without installing; the mismatched file stays on
                    // disk.
                    if (expectedHash != null && !expectedHash.isEmpty()) {
                        String actualHash = UpdateManager.sha256(updateManager, apkFile);
                        if (!expectedHash.equalsIgnoreCase(actualHash)) {
                            Log.e("UpdateManager", "\u6587\u4ef6\u54c8\u5e0c\u9a8c\u8bc1\u5931\u8d25");
                            Log.e("UpdateManager", "\u671f\u671b: " + expectedHash);
                            Log.e("UpdateManager", "\u5b9e\u9645: " + actualHash);
                            Dialog dialog = (AlertDialog) updateManager.request;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            updateManager.showMessage("\u6587\u4ef6\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d");
                            return;
                        }
                        Log.d("UpdateManager", "\u6587\u4ef6\u54c8\u5e0c\u9a8c\u8bc1\u6210\u529f");
                    }
                    // The dialog is closed before the installer is launched so it does not remain
                    // over the install screen.
                    Dialog dialog = (AlertDialog) updateManager.request;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    UpdateManager.installApk(updateManager, apkFile);
                } catch (Exception e1) {
                    // The exception message is both logged with its stack trace and included in
                    // the text shown to the user.
                    Log.e("UpdateManager", "\u5904\u7406APK\u5931\u8d25: " + e1.getMessage(), e1);
                    Dialog dialog = (AlertDialog) updateManager.request;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    updateManager.showMessage("\u5904\u7406\u6587\u4ef6\u5931\u8d25: " + e1.getMessage());
                }
                return;
            }
            default: {
                // Runs a deferred action for a device connection. text is the address key into the
                // bridge's sessionsByAddress map, arg the connection captured when the task was
                // made, and extra the action.
                HuaweiNativeBridge huaweiNativeBridge = (HuaweiNativeBridge) this.target;
                DeviceSession deviceConnection = (DeviceSession) this.arg;
                Runnable action = (Runnable) this.extra;
                // Run only while this connection is still the registered, open one.
                if (huaweiNativeBridge.sessionsByAddress.get(this.text) == deviceConnection && !deviceConnection.closed) {
                    action.run();
                }
                return;
            }
        }
    }

    /**
     * Used where a file is involved; the file is stored in extra and the string in text, matching
     * kinds 0, 6 and 8.
     */
    public TaskRunnable2(Object obj, Object obj2, File file, String str, int i) {
        this.kind = i;
        this.target = obj;
        this.arg = obj2;
        this.extra = file;
        this.text = str;
    }

    /**
     * General form with no static typing: the caller must pass objects whose runtime types match
     * the casts made by the branch for kind.
     */
    public TaskRunnable2(Object obj, String str, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.text = str;
        this.arg = obj2;
        this.extra = obj3;
    }
}
