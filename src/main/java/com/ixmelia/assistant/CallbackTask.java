/*
 * Runs one of many small deferred actions picked by an integer kind, mostly on a main-thread
 * Handler, and a few that perform blocking HTTP requests. Each instance carries a target and a
 * payload whose types depend on the kind. Most kinds turn an exception, an HTTP response or an
 * ApiResponse into a callback message, a result delivery or a UI update. The network kinds (5, 14,
 * 18) fetch JSON, parse it with Gson and post follow-up tasks to ApiService.mainHandler, sometimes
 * a new CallbackTask of a different kind. Kind 19 rebuilds the detail sections of
 * AppDetailActivity from an AppInfo.
 */
package com.ixmelia.assistant;

import android.view.Gravity;
import android.graphics.Typeface;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelia.assistant.agc.HuaweiAgcSession;
import com.ixmelia.assistant.bridge.HuaweiIdWebViewActivity;

import app.watch.WatchBridgeDispatcher;
import util.StyleUtils;

import java.io.IOException;
import java.util.List;

/**
 * Single Runnable type for many callbacks; a mismatch between kind and the runtime types of target
 * and payload fails with ClassCastException inside run().
 */
public final class CallbackTask implements Runnable {
    /**
     * Selects the branch in run(); values 0 to 28 have dedicated cases and any other value falls
     * to the default HapHandlerActivity error branch.
     */
    public final int kind;
    /**
     * Second operand of the chosen branch, such as an exception, a callback, an HTTP response or a
     * data object.
     */
    public final Object payload;
    /**
     * Receiver of the branch, such as a callback, an activity, an ApiResponse or the ApiService
     * doing a request.
     */
    public final Object target;

    /**
     * Arguments come in the order target, kind, payload, which differs from the field order; the
     * kind 18 branch builds its follow-up as (parsed response, 17, listener).
     */
    public CallbackTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Dispatches on kind and returns right after the one branch runs; the branches for kinds 5, 14
     * and 18 block on network I/O, so those kinds need a worker thread, while their results are
     * posted to mainHandler.
     */
    @Override // java.lang.Runnable
    public final void run() {
        // Shared by the kind 5 and kind 14 branches to hold the JSON "code" value before it is
        // passed on.
        int status;
        switch (this.kind) {
            // The message branches prefix the exception's getMessage() with a fixed label; a null
            // message shows up as the text "null".
            case 0:
                ((DownloadCallback) this.target).onMessage("网络请求失败: " + ((IOException) this.payload).getMessage());
                return;
            case 1:
                ((DownloadCallback) this.target).onMessage("下载失败: " + ((Exception) this.payload).getMessage());
                return;
            case 2:
                // Delivers the Order only when the response reports success and carries data;
                // otherwise the response message goes to onError, so success with null data is
                // also treated as an error.
                ApiResponse response = (ApiResponse) this.target;
                WatchBridgeDispatcher dispatcher = (WatchBridgeDispatcher) this.payload;
                if (response.isSuccess() && response.getData() != null) {
                    dispatcher.onSuccess((Order) response.getData());
                    return;
                } else {
                    dispatcher.onError(response.getMessage());
                    return;
                }
            case 3:
                ((WatchBridgeDispatcher) this.target).onError("网络请求失败: " + ((IOException) this.payload).getMessage());
                return;
            case 4:
                ((WatchBridgeDispatcher) this.target).onError("解析响应失败: " + ((Exception) this.payload).getMessage());
                return;
            case 5:
                // Fetches the daily featured watch face: builds a GET on getBaseUrl() plus the
                // path, parses the body as a JSON object and posts an ApiCallRunnable with kind 4
                // to the main handler.
                ApiService apiClient = (ApiService) this.target;
                SelectionCallback callback = (SelectionCallback) this.payload;
                WatchBridgeDispatcher tokenStore = apiClient.tokenStore;
                Handler mainHandler = apiClient.mainHandler;
                try {
                    // getClass() throws NullPointerException when tokenStore is null, and the
                    // generic Exception catch below reports it as a parse failure.
                    tokenStore.getClass();
                    String endpoint = ApiService.getBaseUrl().concat("/watch-face/daily-featured");
                    okhttp3.Request.Builder updateManager = new okhttp3.Request.Builder();
                    updateManager.url(endpoint);
                    updateManager.get();
                    // The Bearer header is added only for a non-null, non-empty token, so an
                    // anonymous request still goes out without it.
                    String token = tokenStore.getToken();
                    if (token != null && !token.isEmpty()) {
                        updateManager.addHeader("Authorization", "Bearer ".concat(token));
                    }
                    // Synchronous OkHttp call; an I/O failure here is caught as IOException and
                    // handled separately from parse errors.
                    okhttp3.Response execute = apiClient.httpClient.newCall(updateManager.build()).execute();
                    try {
                        com.google.gson.JsonObject jsonParsed = com.google.gson.JsonParser.parseString(execute.body().string()).getAsJsonObject();
                        java.util.Map<String, com.google.gson.JsonElement> asMap = jsonParsed.asMap();
                        // A body without "code" yields -1, which is nonzero, so the data mapping
                        // below is skipped and the callback gets null.
                        status = asMap.containsKey("code") ? jsonParsed.get("code").getAsInt() : -1;
                        // Missing or JSON-null "message" becomes the empty string, so the callback
                        // never receives null for the message.
                        String msg = asMap.containsKey("message") && !(jsonParsed.get("message") instanceof com.google.gson.JsonNull) ? jsonParsed.get("message").getAsString() : "";
                        // Data is mapped only when status is 0 and "data" is present and not an
                        // JsonNull; otherwise the callback gets null together with the status and
                        // message.
                        WatchFaceInfo res = (status != 0 || !asMap.containsKey("data") || (jsonParsed.get("data") instanceof com.google.gson.JsonNull)) ? null : (WatchFaceInfo) apiClient.gson.fromJson(jsonParsed.get("data"), com.google.gson.reflect.TypeToken.get(WatchFaceInfo.class));
                        // The callback runs on the main thread through ApiCallRunnable; this
                        // background branch never calls it directly.
                        mainHandler.post(new ApiCallRunnable(status, callback, res, msg, 4));
                    } catch (Throwable th) {
                        try {
                            execute.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    // Normal-path close after the result has been posted; the body was already
                    // read fully by string().
                    execute.close();
                    return;
                } catch (IOException e) {
                    mainHandler.post(new CallbackTask2( callback, 1, e));
                    return;
                } catch (Exception e2) {
                    mainHandler.post(new CallbackTask2(callback, 2, e2));
                    return;
                }
            case 6:
                // Same success test as kind 2: an AppInfo reaches onResult only when isSuccess()
                // holds and data is non-null; otherwise onMessage gets the server message.
                ApiResponse response2 = (ApiResponse) this.target;
                AppDetailCallback callback2 = (AppDetailCallback) this.payload;
                if (response2.isSuccess() && response2.getData() != null) {
                    callback2.onResult((AppInfo) response2.getData());
                    return;
                } else {
                    callback2.onMessage(response2.getMessage());
                    return;
                }
            case 7:
                ((AppDetailCallback) this.target).onMessage("网络请求失败: " + ((IOException) this.payload).getMessage());
                return;
            case 8:
                ((AppDetailCallback) this.target).onMessage("解析响应失败: " + ((Exception) this.payload).getMessage());
                return;
            case 9:
                ApiResponse response3 = (ApiResponse) this.target;
                BuildCallback callback3 = (BuildCallback) this.payload;
                // Same pattern for BuildCallback, with the data cast to Order.
                if (response3.isSuccess() && response3.getData() != null) {
                    callback3.onResult((Order) response3.getData());
                    return;
                } else {
                    callback3.onMessage(response3.getMessage());
                    return;
                }
            case 10:
                ((BuildCallback) this.target).onMessage("网络请求失败: " + ((IOException) this.payload).getMessage());
                return;
            case 11:
                ((BuildCallback) this.target).onMessage("解析响应失败: " + ((Exception) this.payload).getMessage());
                return;
            case 12:
                ApiResponse response4 = (ApiResponse) this.target;
                ConfigListener dispatcher2 = (ConfigListener) this.payload;
                // Stores the FooterConfig on the listener's activity only on success with data; a
                // failed response is ignored without any callback.
                if (response4.isSuccess() && response4.getData() != null) {
                   dispatcher2.activity.footerConfig = (FooterConfig) response4.getData();
                }
                return;
            case 13:
                ((PointsCallback) this.target).onMessage("网络请求失败: " + ((IOException) this.payload).getMessage());
                return;
            case 14:
                ApiService apiClient2 = (ApiService) this.target;
                SelectionCallback callback4 = (SelectionCallback) this.payload;
                Handler mainHandler2 = apiClient2.mainHandler;
                try {
                    apiClient2.tokenStore.getClass();
                    // Public featured-app endpoint; unlike kind 5 this request adds no
                    // Authorization header, although tokenStore is still checked for null.
                    String endpoint2 = ApiService.getBaseUrl().concat("/admin/featured-app/public");
                    okhttp3.Request.Builder updateManager2 = new okhttp3.Request.Builder();
                    updateManager2.url(endpoint2);
                    updateManager2.get();
                    okhttp3.Response execute2 = apiClient2.httpClient.newCall(updateManager2.build()).execute();
                    try {
                        com.google.gson.JsonObject jsonParsed2 = com.google.gson.JsonParser.parseString(execute2.body().string()).getAsJsonObject();
                        java.util.Map<String, com.google.gson.JsonElement> asMap2 = jsonParsed2.asMap();
                        // "code" is read without a presence check; a body without it makes get()
                        // return null, and the resulting exception is reported through
                        // DispatchTask kind 17.
                        status = jsonParsed2.get("code").getAsInt();
                        String msg2 = asMap2.containsKey("message") && !(jsonParsed2.get("message") instanceof com.google.gson.JsonNull) ? jsonParsed2.get("message").getAsString() : "";
                        // Mapped only when code is 0 and "data" exists and is not JSON null; for
                        // example code 0 with "data": null posts a null FeaturedApp.
                        FeaturedApp featuredApp = (status != 0 || !asMap2.containsKey("data") || (jsonParsed2.get("data") instanceof com.google.gson.JsonNull)) ? null : (FeaturedApp) apiClient2.gson.fromJson(jsonParsed2.get("data"), com.google.gson.reflect.TypeToken.get(FeaturedApp.class));
                        mainHandler2.post(new ApiCallRunnable(status, callback4, featuredApp, msg2, 3));
                    } catch (Throwable th3) {
                        try {
                            execute2.close();
                        } catch (Throwable th4) {
                            th3.addSuppressed(th4);
                        }
                        throw th3;
                    }
                    execute2.close();
                    return;
                } catch (IOException e3) {
                    // Error reporting here uses DispatchTask with kinds 16 (I/O) and 17 (other
                    // exceptions) instead of CallbackTask2.
                    mainHandler2.post(new DispatchTask(callback4, 16, e3));

                    return;
                } catch (Exception e4) {
                    mainHandler2.post(new DispatchTask(callback4, 17, e4));
                    return;
                }
            case 15:
                ((OrderListCallback) this.target).onMessage("网络请求失败: " + ((IOException) this.payload).getMessage());
                return;
            case 16:
                ((OrderListCallback) this.target).onMessage("解析响应失败: " + ((Exception) this.payload).getMessage());
                return;
            case 17:
                // Kind 17 is the follow-up posted by kind 18; MobileConfig reaches onResult only
                // on success with data, and failures are dropped silently.
                ApiResponse response5 = (ApiResponse) this.target;
                ConfigListener dispatcher3 = (ConfigListener) this.payload;
                if (response5.isSuccess() && response5.getData() != null) {
                    dispatcher3.onResult((MobileConfig) response5.getData());
                    return;
                }
                return;
            case 18:
                ApiService apiClient3 = (ApiService) this.target;
                ConfigListener dispatcher4 = (ConfigListener) this.payload;
                Handler mainHandler3 = apiClient3.mainHandler;
                try {
                    apiClient3.tokenStore.getClass();
                    // Fetches the public mobile config and hands parsing to
                    // apiClient3.parseResponse rather than reading the JSON fields inline.
                    String endpoint3 = ApiService.getBaseUrl().concat("/admin/mobile-config/public");
                    okhttp3.Request.Builder updateManager3 = new okhttp3.Request.Builder();
                    updateManager3.url(endpoint3);
                    updateManager3.get();
                    okhttp3.Response execute3 = apiClient3.httpClient.newCall(updateManager3.build()).execute();
                    try {
                        // The parsed ApiResponse becomes the target of a new CallbackTask of kind
                        // 17, so delivery happens later on the main thread.
                        mainHandler3.post(new CallbackTask(apiClient3.parseResponse(execute3.body().string(), MobileConfig.class), 17, dispatcher4));
                    } catch (Throwable th5) {
                        try {
                            execute3.close();
                        } catch (Throwable th6) {
                            th5.addSuppressed(th6);
                        }
                        throw th5;
                    }
                    execute3.close();
                    return;
                } catch (IOException e5) {
                    // Both failure paths pass the listener and the exception with kind 3, to
                    // NetworkErrorTask for I/O and to DebugLogger for everything else.
                    mainHandler3.post(new NetworkErrorTask(dispatcher4, e5, 3));
                    return;
                } catch (Exception e6) {
                    mainHandler3.post(new DebugLogger(dispatcher4, e6, 3));
                    return;
                }
            case 19:
                AppDetailActivity activity = (AppDetailActivity) this.target;
                AppInfo info = (AppInfo) this.payload;
                // Skips all view work when the activity is finishing or destroyed; the branch then
                // returns without touching views.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    List<String> devices = info.getDevice();
                    // Devices are joined with an ideographic enumeration comma, for example a
                    // two-element list gives "A、B"; a null or empty list shows a fixed all-devices
                    // label.
                    if (devices != null && !devices.isEmpty()) {
                        activity.devicesView.setText(TextUtils.join("、", devices));
                    } else {
                        activity.devicesView.setText("全部设备");
                    }
                    // Called with the raw list, which can be null or empty here.
                    activity.renderDeviceTags(devices);
                    List<String> screenshots = info.getScreenshots();
                    if (screenshots != null && !screenshots.isEmpty()) {
                        activity.screenshotsCard.setVisibility(View.VISIBLE);
                        // Clears earlier thumbnails so running the task again does not duplicate
                        // screenshots.
                        activity.screenshotsLayout.removeAllViews();
                        int count = 0;
                        for (String url2 : screenshots) {
                            // Blank or null URLs are skipped and do not count toward the limit.
                            if (TextUtils.isEmpty(url2)) {
                                continue;
                            } else {
                                // count2 is computed before the limit check and only stored after
                                // a view is added; with eight non-empty URLs, images are added
                                // while count is 0 to 5, and the seventh URL sees count 6 and
                                // stops the loop.
                                int count2 = count + 1;
                                // At most six screenshots are shown
                                if (count >= 6) {
                                    break;
                                }
                                ImageView imageView = new ImageView(activity);
                                // Each thumbnail has a fixed height of 180 dp and a 12 dp right
                                // margin, which spaces the images apart.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, activity.dp(180));
                                params.setMargins(0, 0, activity.dp(12), 0);
                                imageView.setLayoutParams(params);
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageView.setAdjustViewBounds(true);
                                imageView.setBackgroundResource(R.drawable.app_icon_background);
                                // Any URL not starting with "http" is treated as relative and
                                // joined onto activity.baseUrl before loading.
                                if (!url2.startsWith("http")) {
                                    StringBuilder sb_abs = new StringBuilder();
                                    url2 = util.UrlUtils.join(activity.baseUrl, url2, sb_abs);
                                }
                                // Glide limits decoding to at most 1440 by 720 and rounds the
                                // corners with a 16 pixel radius.
                                com.bumptech.glide.Glide.with(activity).load(url2).apply(new com.bumptech.glide.request.RequestOptions().override(1440, 720).downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.AT_MOST).transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(16))).into(imageView);
                                activity.screenshotsLayout.addView(imageView);
                                count = count2;
                            }
                        }
                    } else {
                        activity.screenshotsCard.setVisibility(View.GONE);
                    }
                    List<UpdateLog> logs = info.getUpdateLogs();
                    // The layout is cleared before the empty check, so an empty log list also
                    // removes rows from an earlier run.
                    activity.updateLogsLayout.removeAllViews();
                    if (logs != null && !logs.isEmpty()) {
                        activity.updateLogsCard.setVisibility(View.VISIBLE);
                        if (activity.updateLogTitleView != null) {
                            activity.updateLogTitleView.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < logs.size(); i++) {
                            LinearLayout item = new LinearLayout(activity);
                            item.setOrientation(LinearLayout.VERTICAL);
                            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
                            // The last entry gets no bottom margin and no divider, so spacing only
                            // appears between entries.
                            boolean last = i == logs.size() - 1;
                            if (!last) {
                                itemParams.setMargins(0, 0, 0, activity.dp(20));
                            }
                            item.setLayoutParams(itemParams);
                            LinearLayout header = new LinearLayout(activity);
                            header.setOrientation(LinearLayout.HORIZONTAL);
                            header.setGravity(Gravity.CENTER_VERTICAL);
                            UpdateLog log = (UpdateLog) logs.get(i);
                            TextView versionView = new TextView(activity);
                            // A missing version shows a fixed unknown label after the version
                            // prefix.
                            versionView.setText(new StringBuilder("版本 ").append(!TextUtils.isEmpty(log.getVersion()) ? log.getVersion() : "未知").toString());
                            versionView.setTextColor(activity.accentColor);
                            versionView.setTextSize(15.0f);
                            versionView.setTypeface(null, Typeface.BOLD);
                            header.addView(versionView);
                            // The device model is appended after a middle dot only when present.
                            if (!TextUtils.isEmpty(log.getDeviceModelName())) {
                                TextView model = new TextView(activity);
                                model.setText(" · " + log.getDeviceModelName());
                                model.setTextColor(activity.getColor(R.color.store_text_secondary));
                                model.setTextSize(13.0f);
                                header.addView(model);
                            }
                            TextView dateView = new TextView(activity);
                            // createdTime is preferred and createdAt is the fallback; if both are
                            // empty a fixed unknown label is shown.
                            String dateStr = !TextUtils.isEmpty(log.getCreatedTime()) ? log.getCreatedTime() : log.getCreatedAt();
                            if (TextUtils.isEmpty(dateStr)) {
                                dateStr = "未知";
                            } else {
                                try {
                                    // Keeps only the first 10 characters, so a 19-character
                                    // timestamp shows just its leading 10; shorter strings stay as
                                    // they are.
                                    if (dateStr.length() >= 10) {
                                        dateStr = dateStr.substring(0, 10);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                            dateView.setText(dateStr);
                            dateView.setTextColor(activity.getColor(R.color.store_text_secondary));
                            dateView.setTextSize(12.0f);
                            // Zero width with weight 1 lets the date take the rest of the header
                            // row after the version and model texts.
                            LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                            weightParams.gravity = 8388613;
                            dateView.setLayoutParams(weightParams);
                            header.addView(dateView);
                            item.addView(header);
                            // The description row exists only for non-empty content and gets an 8
                            // dp top margin plus 4 dp extra line spacing.
                            if (!TextUtils.isEmpty(log.getUpdateContent())) {
                                TextView description = new TextView(activity);
                                description.setText(log.getUpdateContent());
                                description.setTextColor(activity.getColor(R.color.store_text_secondary));
                                description.setTextSize(14.0f);
                                description.setLineSpacing((float) activity.dp(4), 1.0f);
                                LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-1, -2);
                                descParams.setMargins(0, activity.dp(8), 0, 0);
                                description.setLayoutParams(descParams);
                                item.addView(description);
                            }
                            // The divider sits inside the item, 16 dp below its content, and is
                            // left off for the final entry.
                            if (!last) {
                                View divider = new View(activity);
                                divider.setBackgroundColor(activity.getColor(R.color.store_border));
                                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, activity.dp(1));
                                dividerParams.setMargins(0, activity.dp(16), 0, 0);
                                divider.setLayoutParams(dividerParams);
                                item.addView(divider);
                            }
                            activity.updateLogsLayout.addView(item);
                        }
                    } else {
                        activity.updateLogsCard.setVisibility(View.GONE);
                        if (activity.updateLogTitleView != null) {
                            activity.updateLogTitleView.setVisibility(View.GONE);
                        }
                    }
                    // Reviews are rebuilt from scratch each time; without reviews a single
                    // placeholder text is added instead.
                    activity.reviewsLayout.removeAllViews();
                    List<AppReview> reviews = info.getReviews();
                    if (reviews != null && !reviews.isEmpty()) {
                        for (AppReview appReview : reviews) {
                            LinearLayout reviewLayout = new LinearLayout(activity);
                            reviewLayout.setOrientation(LinearLayout.VERTICAL);
                            reviewLayout.setPadding(0, activity.dp(10), 0, activity.dp(10));
                            TextView reviewer = new TextView(activity);
                            // A missing user name falls back to a generic user label.
                            String reviewerName = !TextUtils.isEmpty(appReview.getUser()) ? appReview.getUser() : "用户";
                            // The header reads name, middle dot, rating, then a star suffix; for
                            // example rating 4 ends in "4星".
                            reviewer.setText(StyleUtils.prefix(reviewerName, " · ").append(appReview.getRating()).append("星").toString());
                            reviewer.setTextColor(activity.getColor(R.color.store_text_primary));
                            reviewer.setTextSize(14.0f);
                            reviewer.setTypeface(null, Typeface.BOLD);
                            TextView textView = new TextView(activity);
                            textView.setText(!TextUtils.isEmpty(appReview.getContent()) ? appReview.getContent() : "");
                            textView.setTextColor(activity.getColor(R.color.store_text_secondary));
                            textView.setTextSize(14.0f);
                            textView.setPadding(0, activity.dp(6), 0, 0);
                            reviewLayout.addView(reviewer);
                            reviewLayout.addView(textView);
                            activity.reviewsLayout.addView(reviewLayout);
                        }
                    } else {
                        TextView noReview = new TextView(activity);
                        noReview.setText("暂无评价");
                        noReview.setTextColor(activity.getColor(R.color.store_text_secondary));
                        noReview.setTextSize(14.0f);
                        activity.reviewsLayout.addView(noReview);
                    }
                    // A price of zero or below shows the free label in the success colour; any
                    // positive price shows the payment-options label in the accent colour, and the
                    // amount itself is never shown.
                    if (info.getPrice() <= 0.0d) {
                        activity.priceView.setText("免费获取");
                        activity.priceView.setTextColor(activity.getColor(R.color.gb_wa_success));
                    } else {
                        activity.priceView.setText("积分 / 签名卷 / 激活码");
                        activity.priceView.setTextColor(activity.accentColor);
                    }
                    // The button text and detail line are set the same way for free and paid apps;
                    // only the detail text depends on the signing type.
                    activity.purchaseButton.setText("获取");
                    // The self-upload text is chosen only for signing type "self_sign_upload",
                    // matched ignoring case; every other value, null included, gets the
                    // automatic-signing text.
                    activity.priceDetailView.setText("self_sign_upload".equalsIgnoreCase(info.getSigningType()) ? "自助上传应用可使用自己的华为账号生成证书，之后前往网页上传安装包" : "安卓端当前默认自动签名，获取成功后自动发起构建");
                    activity.priceDetailView.setVisibility(View.VISIBLE);
                    activity.originalPriceView.setVisibility(View.GONE);
                    // Social buttons are bound last, after the price views have been set.
                    activity.bindSocialButtons(info);
                    return;
                }
                return;
            case 20:
                AppDetailActivity appDetailActivity = (AppDetailActivity) this.target;
                HuaweiAgcSession page = (HuaweiAgcSession) this.payload;
                // Stored session values are cleared before the login screen opens, so the new
                // login starts from empty preferences.
                page.prefs.edit().clear().apply();
                // Progress state 3 carries the message that the account credentials have expired.
                appDetailActivity.setInstallProgress(3, "华为账号凭证已过期，请重新登录");
                Intent loginIntent = new Intent(appDetailActivity, HuaweiIdWebViewActivity.class);
                loginIntent.putExtra("extra_mode", "agc_session");
                // The login result comes back through installLauncher; the "agc_session" mode
                // extra is read by HuaweiIdWebViewActivity.
                appDetailActivity.installLauncher.launch(loginIntent);
                return;
            case 21:
                AppDetailActivity activity2 = (AppDetailActivity) this.target;
                DeviceAppSelection listener = (DeviceAppSelection) this.payload;
                // Only forwards the selection listener; the dialog itself is built in
                // AppDetailActivity.
                activity2.showPurchaseDialog(listener);
                return;
            case 22:
                BuildActivity buildActivity = (BuildActivity) this.target;
                // Re-enables the download button and restores its label before reporting, so the
                // user can try again.
                buildActivity.btnDownload.setEnabled(true);
                buildActivity.btnDownload.setText("下载HAP安装包");
                // Shows the HTTP status code from the failed response in a short toast.
                Toast.makeText(buildActivity, "下载失败: " + ((okhttp3.Response) this.payload).code(), Toast.LENGTH_SHORT).show();
                return;
            case 23:
                BuildActivity buildActivity2 = (BuildActivity) this.target;
                buildActivity2.btnDownload.setEnabled(true);
                buildActivity2.btnDownload.setText("下载HAP安装包");
                String errorMsg = "下载失败: " + ((Exception) this.payload).getMessage();
                // Tries the error dialog first; the toast appears only when tryShow returns false.
                if (!ui.ErrorDialogHelper.tryShow(buildActivity2, errorMsg)) {
                    Toast.makeText(buildActivity2, errorMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 24:
                DeviceManageActivity activity3 = (DeviceManageActivity) this.target;
                Device device = (Device) this.payload;
                // Shows the progress bar, then submits ApiRequestTask2 with the device id and kind
                // 6 to the repository's executor, so the request runs off this thread.
                activity3.progressBar.setVisibility(View.VISIBLE);
                ApiService deviceClient = activity3.deviceRepository;
                int deviceId = device.getId();
                // DeviceManageCallback with kind 5 is the completion handler passed to the request
                // task.
                DeviceManageCallback deviceCallback = new DeviceManageCallback(activity3, 5);
                deviceClient.executor.execute(new ApiRequestTask2(deviceClient, deviceCallback, deviceId, 6));
                return;
            case 25:
                ((DownloadCallback) this.target).onMessage("无法创建" + ((String) this.payload) + "文件夹");
                return;
            case 26:
                ((DownloadCallback) this.target).onMessage("下载失败: HTTP " + ((okhttp3.Response) this.payload).code());
                return;
            case 27:
                ((DownloadCallback) this.target).onMessage("下载失败: " + ((Exception) this.payload).getMessage());
                return;
            case 28:
                HapHandlerActivity hapActivity = (HapHandlerActivity) this.target;
                String filePath = (String) this.payload;
                // Tells the user where the file was saved before trying to open the assistant app.
                Toast.makeText(hapActivity, "文件已保存到: " + filePath, Toast.LENGTH_LONG).show();
                try {
                    Intent intent2 = new Intent();
                    // Starts the assistant by an explicit component; any exception, including a
                    // missing activity, leads to the launch-intent fallback below.
                    intent2.setComponent(new ComponentName("com.huawei.deveco.assistant", "com.huawei.deveco.assistant.activity.StartUpActivity"));
                    intent2.addFlags(268435456);
                    hapActivity.startActivity(intent2);
                } catch (Exception e4) {
                    // Fall back to the package's launch intent
                    try {
                        // A null launch intent means the package cannot be launched and only
                        // produces a toast.
                        Intent launchIntent = hapActivity.getPackageManager().getLaunchIntentForPackage("com.huawei.deveco.assistant");
                        if (launchIntent != null) {
                            launchIntent.addFlags(268435456);
                            hapActivity.startActivity(launchIntent);
                        } else {
                            Toast.makeText(hapActivity, "无法启动调测助手", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception exception) {
                        Toast.makeText(hapActivity, "启动调测助手失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // The activity finishes after every outcome of the launch attempts, including both
                // failure toasts.
                hapActivity.finish();
                return;
            default:
                // Reached for any kind not listed above and assumes a HapHandlerActivity target
                // with an exception payload.
                HapHandlerActivity hapActivity2 = (HapHandlerActivity) this.target;
                Throwable error = (Exception) this.payload;
                String errorMsg2 = "文件处理失败: " + error.getMessage();
                // The activity finishes whether the dialog was shown or the toast was used
                // instead.
                if (ui.ErrorDialogHelper.tryShow(hapActivity2, errorMsg2)) {
                    hapActivity2.finish();
                } else {
                    Toast.makeText(hapActivity2, errorMsg2, Toast.LENGTH_SHORT).show();
                    hapActivity2.finish();
                }
                return;
        }
    }
}
