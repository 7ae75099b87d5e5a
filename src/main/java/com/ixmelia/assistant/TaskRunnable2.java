package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import account.RedeemCallback;
import captcha.CaptchaCallback;
import com.ixmelia.assistant.bridge.DeviceConnection;
import com.ixmelia.assistant.bridge.HuaweiNativeBridge;
import app.watch.WatchBridgeDispatcher;
import json.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

public final class TaskRunnable2 implements Runnable {
    /** Selects which task {@link #run()} performs. */
    public final int kind;
    public final Object target;
    public final Object arg;
    public final String text;
    public final Object extra;

    public TaskRunnable2(ApiService apiService, ResultCallback resultCallback, String str, Object obj, int i) {
        this.kind = i;
        this.target = apiService;
        this.arg = resultCallback;
        this.text = str;
        this.extra = obj;
    }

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
                h7.q_2 jsonObject = new h7.q_2();
                jsonObject.k("receiverUserId", receiverUserId);
                jsonObject.k("content", content);
                f9.d0_2 body = f9.d0_2.create(jsonObject.toString(), ApiService.JSON_MEDIA_TYPE);
                UpdateManager builder = new UpdateManager(2);
                builder.setUrl(str);
                builder.addHeader("Authorization", "Bearer ".concat(token));
                builder.post(body);
                f9.x_2 request = new f9.x_2(builder);
                f9.v_2 httpClient = apiService.httpClient;
                try (f9.f0_2 response = new j9.n_2(httpClient, request).c()) {
                    h7.q_2 result = JsonUtil.parse(response.g.j()).e();
                    j7.m_2 members = result.a;
                    int code = members.containsKey("code") ? result.m("code").c() : -1;
                    String message = "";
                    if (members.containsKey("message") && !(result.m("message") instanceof h7.p_2)) {
                        message = result.m("message").g();
                    }
                    ConversationDetailResponse conversationDetailResponse = null;
                    if (code == 0 && members.containsKey("data") && !(result.m("data") instanceof h7.p_2)) {
                        h7.k gson = apiService.gson;
                        h7.n_2 data = result.m("data");
                        conversationDetailResponse = (ConversationDetailResponse) gson.b(data,
                                new o7.a_2<>(ConversationDetailResponse.class));
                    }
                    mainHandler.post(new ApiCallRunnable(code, conversationDetailResponse, conversationCallback, message, 1));
                }
                return;
            }
            mainHandler.post(new androidx.lifecycle.a0_2(4, conversationCallback));
        } catch (IOException e2) {
            mainHandler.post(new ApiResultTask(conversationCallback, 14, e2));
        } catch (Exception e3) {
            mainHandler.post(new ApiResultTask(conversationCallback, 15, e3));
        }
    }

    private void downloadPackage() {
        AppDetailActivity appDetailActivity = (AppDetailActivity) this.target;
        String orderId = this.text;
        AuthInfo authInfo = (AuthInfo) this.arg;
        QuickSignResult quickSignResult = (QuickSignResult) this.extra;
        File file = null;
        try {
            LocalAppPackage localAppPackage = new LocalAppPackage(0);
            localAppPackage.setAppId(appDetailActivity.appId);
            localAppPackage.setOrderId(orderId);
            localAppPackage.setAppName(appDetailActivity.appInfo.getAppName());
            localAppPackage.setVersion(appDetailActivity.appInfo.getVersion());
            localAppPackage.setDeviceId(authInfo.device.getId());
            localAppPackage.setDeviceName(authInfo.device.getName());
            localAppPackage.setDeviceModel(authInfo.device.getModel());
            localAppPackage.setDeviceUid(authInfo.device.getUid());
            localAppPackage.setSigningType("auto");
            file = appDetailActivity.packageStore.createPackageFile(localAppPackage);
            String path;
            if (!TextUtils.isEmpty(quickSignResult.getDownloadUrl())) {
                path = quickSignResult.getDownloadUrl();
            } else {
                path = "/api/order/build/hap/" + orderId;
            }
            String downloadUrl = !path.startsWith("http") ? appDetailActivity.baseUrl + path : path;
            UpdateManager builder = new UpdateManager(2);
            builder.setUrl(downloadUrl);
            builder.addHeader("Authorization", "Bearer " + appDetailActivity.settings.getToken());
            builder.get();
            f9.x_2 request = new f9.x_2(builder);
            f9.u_2 clientBuilder = new f9.u_2();
            clientBuilder.a(30L);
            clientBuilder.b(90L);
            f9.v_2 httpClient = new f9.v_2(clientBuilder);
            try (f9.f0_2 response = new j9.n_2(httpClient, request).c()) {
                f9.h0_2 responseBody = response.g;
                if (!response.p || responseBody == null) {
                    throw new IllegalStateException("\u5b89\u88c5\u5305\u4e0b\u8f7d\u5931\u8d25 (HTTP " + response.d + ")");
                }
                long total = responseBody.c();
                appDetailActivity.runOnUiThread(new AppDetailLoadRunnable(appDetailActivity, total));
                try (InputStream input = responseBody.b();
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
                        long interval = Math.max(1L, elapsed);
                        double speed = (downloaded - reported) * 1000.0 / interval;
                        int progress;
                        if (total > 0L) {
                            progress = (int) Math.min(2L, downloaded * 2L / total) + 97;
                        } else {
                            progress = 97;
                        }
                        appDetailActivity.runOnUiThread(
                                new DownloadProgressNotifier(appDetailActivity, downloaded, total, speed, progress));
                        reported = downloaded;
                        lastTime = now;
                    }
                    if (downloaded != reported) {
                        double speed = (downloaded - reported) * 1000.0
                                / Math.max(1L, System.currentTimeMillis() - lastTime);
                        appDetailActivity.runOnUiThread(
                                new DownloadDoneNotifier(appDetailActivity, downloaded, total, speed));
                    }
                }
            }
            if (!TextUtils.isEmpty(quickSignResult.getFileHash())
                    && !quickSignResult.getFileHash().equalsIgnoreCase(AppDetailActivity.sha256Hex(file))) {
                throw new IllegalStateException("\u5b89\u88c5\u5305\u5b8c\u6574\u6027\u6821\u9a8c\u5931\u8d25");
            }
            appDetailActivity.packageStore.savePackage(localAppPackage, file);
            appDetailActivity.runOnUiThread(new ApiTaskRunnable(appDetailActivity, authInfo, localAppPackage, 15));
        } catch (Exception e) {
            if (file != null && file.exists()) {
                file.delete();
            }
            appDetailActivity.runOnUiThread(new ShowErrorTask(appDetailActivity, e, 1));
        }
    }

    @Override
    public void run() {
        switch (this.kind) {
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
                        f9.d0_2 create = f9.d0_2.create(file, com.bumptech.glide.c_2.w("application/pkcs7-mime"));
                        String uuid = UUID.randomUUID().toString();
                        v9.i_2 boundary = p3.g_2.l(uuid);
                        ArrayList arrayList = new ArrayList<>();
                        f9.r_2 mediaType = f9.t_2.f;
                        if (!mediaType.b.equals("multipart")) {
                            throw new IllegalArgumentException("multipart != " + mediaType);
                        }
                        arrayList.add(o8.a_2.j("orderId", null, f9.c0_2.b(this.text, null)));
                        String name = file.getName();
                        arrayList.add(o8.a_2.j("profile", name, create));
                        if (arrayList.isEmpty()) {
                            throw new IllegalStateException("Multipart body must have at least one part.");
                        }
                        f9.t_2 multipartBody = new f9.t_2(boundary, mediaType, g9.f_2.j(arrayList));
                        UpdateManager builder = new UpdateManager(2);
                        builder.setUrl(str);
                        builder.addHeader("Authorization", "Bearer " + token);
                        builder.post(multipartBody);
                        f9.x_2 request = new f9.x_2(builder);
                        f9.v_2 httpClient = apiService.httpClient;
                        try (f9.f0_2 response = new j9.n_2(httpClient, request).c()) {
                            f9.h0_2 responseBody = response.g;
                            ApiResponse parseResponse = apiService.parseResponse(
                                    responseBody != null ? responseBody.j() : "", QuickSignResult.class);
                            mainHandler.post(new ApiTaskRunnable(response, parseResponse, quickSignCallback, 5));
                        }
                    } else {
                        mainHandler.post(new ShowMessageRunnable(quickSignCallback, 1));
                    }
                } catch (Exception e) {
                    mainHandler.post(new ErrorCallbackTask(quickSignCallback, 28, e));
                }
                return;
            }
            case 1: {
                ApiService apiService2 = (ApiService) this.target;
                AppInfoCallback appInfoCallback = (AppInfoCallback) this.arg;
                String str3 = (String) this.extra;
                WatchBridgeDispatcher tokenStore2 = apiService2.tokenStore;
                Handler mainHandler2 = apiService2.mainHandler;
                try {
                    String token2 = tokenStore2.getToken();
                    if (TextUtils.isEmpty(token2)) {
                        mainHandler2.post(new androidx.lifecycle.a0_2(15, appInfoCallback));
                    } else {
                        h7.q_2 jsonObject2 = new h7.q_2();
                        jsonObject2.k("orderId", this.text);
                        jsonObject2.k("profileUrl", str3);
                        UpdateManager builder = new UpdateManager(2);
                        builder.setUrl(ApiService.getBaseUrl().concat("/order/build/custom-profile"));
                        builder.addHeader("Authorization", "Bearer " + token2);
                        builder.post(f9.d0_2.create(jsonObject2.toString(), ApiService.JSON_MEDIA_TYPE));
                        f9.x_2 request2 = new f9.x_2(builder);
                        f9.v_2 httpClient2 = apiService2.httpClient;
                        try (f9.f0_2 response2 = new j9.n_2(httpClient2, request2).c()) {
                            f9.h0_2 responseBody2 = response2.g;
                            ApiResponse parseResponse2 = apiService2.parseResponse(
                                    responseBody2 != null ? responseBody2.j() : "", Void.class);
                            mainHandler2.post(new ApiTaskRunnable(response2, parseResponse2, appInfoCallback, 7));
                        }
                    }
                } catch (Exception e) {
                    mainHandler2.post(new CallbackTask3(appInfoCallback, 10, e));
                }
                return;
            }
            case 2: {
                ApiService apiService3 = (ApiService) this.target;
                RedeemCallback redeemCallback = (RedeemCallback) this.arg;
                String str4 = (String) this.extra;
                WatchBridgeDispatcher tokenStore3 = apiService3.tokenStore;
                Handler handler = apiService3.mainHandler;
                try {
                    String token3 = tokenStore3.getToken();
                    if (token3 != null && !token3.isEmpty()) {
                        String str5 = ApiService.getBaseUrl().concat("/user/change-password");
                        h7.q_2 jsonObject3 = new h7.q_2();
                        jsonObject3.k("oldPassword", this.text);
                        jsonObject3.k("newPassword", str4);
                        f9.d0_2 body3 = f9.d0_2.create(jsonObject3.toString(), ApiService.JSON_MEDIA_TYPE);
                        UpdateManager builder = new UpdateManager(2);
                        builder.setUrl(str5);
                        builder.addHeader("Authorization", "Bearer ".concat(token3));
                        builder.post(body3);
                        f9.x_2 request3 = new f9.x_2(builder);
                        f9.v_2 httpClient3 = apiService3.httpClient;
                        try (f9.f0_2 response3 = new j9.n_2(httpClient3, request3).c()) {
                            ApiResponse parseResponse3 = apiService3.parseResponse(response3.g.j(), Void.class);
                            handler.post(new CallbackTask3(parseResponse3, 6, redeemCallback));
                        }
                    } else {
                        handler.post(new androidx.lifecycle.a0_2(14, redeemCallback));
                    }
                } catch (IOException e2) {
                    handler.post(new CallbackTask3(redeemCallback, 7, e2));
                } catch (Exception e3) {
                    handler.post(new CallbackTask3(redeemCallback, 8, e3));
                }
                return;
            }
            case 3: {
                ApiService apiService4 = (ApiService) this.target;
                CaptchaCallback captchaCallback = (CaptchaCallback) this.arg;
                h7.q_2 captchaData = (h7.q_2) this.extra;
                WatchBridgeDispatcher tokenStore4 = apiService4.tokenStore;
                Handler mainHandler3 = apiService4.mainHandler;
                try {
                    String token4 = tokenStore4.getToken();
                    if (token4 != null && !token4.isEmpty()) {
                        String str6 = ApiService.getBaseUrl().concat("/order/captcha/verify");
                        h7.q_2 jsonObject5 = new h7.q_2();
                        jsonObject5.k("action", this.text);
                        jsonObject5.h("captchaData", captchaData);
                        f9.d0_2 body4 = f9.d0_2.create(jsonObject5.toString(), ApiService.JSON_MEDIA_TYPE);
                        UpdateManager builder = new UpdateManager(2);
                        builder.setUrl(str6);
                        builder.addHeader("Authorization", "Bearer ".concat(token4));
                        builder.post(body4);
                        f9.x_2 request4 = new f9.x_2(builder);
                        f9.v_2 httpClient4 = apiService4.httpClient;
                        try (f9.f0_2 response4 = new j9.n_2(httpClient4, request4).c()) {
                            ApiResponse response = apiService4.parseResponse(response4.g.j(),
                                    ApiService$GeetestVerifyData.class);
                            mainHandler3.post(new ApiCallbackRunnable(response, captchaCallback, 0));
                        }
                    } else {
                        mainHandler3.post(new androidx.lifecycle.a0_2(21, captchaCallback));
                    }
                } catch (IOException e4) {
                    mainHandler3.post(new NetworkErrorTask2(captchaCallback, e4, 0));
                } catch (Exception e5) {
                    mainHandler3.post(new ParseErrorTask(captchaCallback, e5, 0));
                }
                return;
            }
            case 4: {
                ApiService apiService5 = (ApiService) this.target;
                String captchaToken = (String) this.arg;
                LoginCallbackDispatcher loginCallback = (LoginCallbackDispatcher) this.extra;
                Handler mainHandler4 = apiService5.mainHandler;
                try {
                    String str8 = ApiService.getBaseUrl().concat("/user/send-code");
                    h7.q_2 jsonObject6 = new h7.q_2();
                    jsonObject6.k("email", this.text);
                    jsonObject6.k("type", "login");
                    if (captchaToken != null && !captchaToken.isEmpty()) {
                        jsonObject6.k("captchaToken", captchaToken);
                    }
                    f9.d0_2 body5 = f9.d0_2.create(jsonObject6.toString(), ApiService.JSON_MEDIA_TYPE);
                    UpdateManager builder = new UpdateManager(2);
                    builder.setUrl(str8);
                    builder.post(body5);
                    f9.x_2 request5 = new f9.x_2(builder);
                    f9.v_2 httpClient5 = apiService5.httpClient;
                    try (f9.f0_2 response5 = new j9.n_2(httpClient5, request5).c()) {
                        ApiResponse apiResponse = apiService5.parseResponse(response5.g.j(), Void.class);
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
            case 6: {
                AppDetailActivity appDetailActivity2 = (AppDetailActivity) this.target;
                AuthInfo authInfo2 = (AuthInfo) this.arg;
                File file2 = (File) this.extra;
                appDetailActivity2.setInstallProgress(94,
                        "\u8bc1\u4e66\u5df2\u5b89\u5168\u4fdd\u5b58\u5230\u672c\u5730\uff0c\u6b63\u5728\u4e0a\u4f20\u7b7e\u540d");
                appDetailActivity2.installSignedFile(this.text, authInfo2, file2);
                return;
            }
            case 7:
                downloadPackage();
                return;
            case 8: {
                TaskCallback taskCallback = (TaskCallback) this.target;
                UpdateInfo updateInfo = (UpdateInfo) this.arg;
                File downloaded = (File) this.extra;
                String expectedHash = this.text;
                UpdateManager updateManager = (UpdateManager) taskCallback.updateManager;
                try {
                    File apkDir = new File(((Context) updateManager.context).getExternalFilesDir(null), "apk");
                    if (!apkDir.exists()) {
                        apkDir.mkdirs();
                    }
                    File apkFile = new File(apkDir, "update_" + updateInfo.getVersion() + ".apk");
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    // Fall back to copying when the file cannot be moved.
                    if (!downloaded.renameTo(apkFile)) {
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
                    if (expectedHash != null && !expectedHash.isEmpty()) {
                        String actualHash = UpdateManager.computeFileHash(updateManager, apkFile);
                        if (!expectedHash.equalsIgnoreCase(actualHash)) {
                            Log.e("UpdateManager", "\u6587\u4ef6\u54c8\u5e0c\u9a8c\u8bc1\u5931\u8d25");
                            Log.e("UpdateManager", "\u671f\u671b: " + expectedHash);
                            Log.e("UpdateManager", "\u5b9e\u9645: " + actualHash);
                            Dialog dialog = (AlertDialog) updateManager.progressDialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            updateManager.showError("\u6587\u4ef6\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d");
                            return;
                        }
                        Log.d("UpdateManager", "\u6587\u4ef6\u54c8\u5e0c\u9a8c\u8bc1\u6210\u529f");
                    }
                    Dialog dialog = (AlertDialog) updateManager.progressDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    UpdateManager.installApk(updateManager, apkFile);
                } catch (Exception e1) {
                    Log.e("UpdateManager", "\u5904\u7406APK\u5931\u8d25: " + e1.getMessage(), e1);
                    Dialog dialog = (AlertDialog) updateManager.progressDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    updateManager.showError("\u5904\u7406\u6587\u4ef6\u5931\u8d25: " + e1.getMessage());
                }
                return;
            }
            default: {
                HuaweiNativeBridge huaweiNativeBridge = (HuaweiNativeBridge) this.target;
                DeviceConnection deviceConnection = (DeviceConnection) this.arg;
                Runnable action = (Runnable) this.extra;
                // Run only while this connection is still the registered, open one.
                if (huaweiNativeBridge.connections.get(this.text) == deviceConnection && !deviceConnection.closed) {
                    action.run();
                }
                return;
            }
        }
    }

    public TaskRunnable2(Object obj, Object obj2, File file, String str, int i) {
        this.kind = i;
        this.target = obj;
        this.arg = obj2;
        this.extra = file;
        this.text = str;
    }

    public TaskRunnable2(Object obj, String str, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.text = str;
        this.arg = obj2;
        this.extra = obj3;
    }
}
