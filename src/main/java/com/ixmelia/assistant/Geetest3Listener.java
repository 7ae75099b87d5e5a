/*
 * Connects Geetest captcha SDK events to the app's request flow. A button click fetches captcha
 * data on the ApiService executor: mode 2 uses CallbackTask2 type 29, and other modes use
 * ApiTaskRunnable with the challenge. Both are given a HuaweiDeviceStore of type 13 that holds
 * this listener. When the user finishes the captcha, the JSON result is passed with the challenge,
 * token and mode to DownloadCallback.enqueueDownload. Closing the captcha ends the request through
 * onFinish, and failures are reported through onMessage.
 */
package com.ixmelia.assistant;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import api.HuaweiDeviceStore;

public final class Geetest3Listener extends GT3Listener {
    public final DownloadCallback owner;
    public final String challenge;
    public final String token;
    public final RequestCallback callback;
    public final int mode;
    public final GT3ConfigBean config;

    public Geetest3Listener(DownloadCallback downloadCallback, String str, String str2, int i, RequestCallback requestCallback, GT3ConfigBean gT3ConfigBean) {
        this.owner = downloadCallback;
        this.challenge = str;
        this.token = str2;
        this.mode = i;
        this.callback = requestCallback;
        this.config = gT3ConfigBean;
    }

    @Override // com.geetest.sdk.GT3Listener
    public void onButtonClick() {
        // owner.holder must be an ApiService here, or the cast throws before any task is queued.
        ApiService apiService = (ApiService) owner.holder;
        HuaweiDeviceStore redeem = new HuaweiDeviceStore(13, this);
        if (mode == 2) {
            apiService.executor.execute(new CallbackTask2(apiService, 29, redeem));
            return;
        }
        apiService.executor.execute(new ApiTaskRunnable(apiService, challenge, redeem, 1));
    }

    @Override // com.geetest.sdk.GT3Listener
    public void onClosed(int i) {
        this.callback.onFinish();
    }

    @Override // com.geetest.sdk.GT3Listener
    public void onDialogResult(String str) {
        RequestCallback requestCallback = this.callback;
        DownloadCallback owner = this.owner;
        JsonObject json;
        try {
            // Malformed text makes parseString throw, and valid JSON that is not an object makes
            // getAsJsonObject throw. Both cases land in the catch, so nothing is enqueued.
            json = JsonParser.parseString(str).getAsJsonObject();
        } catch (Exception e) {
            ((GT3GeetestUtils) owner.owner).showFailedDialog();
            requestCallback.onMessage("极验结果解析失败");
            return;
        }
        int mode = this.mode;
        DownloadCallback.enqueueDownload(owner, this.challenge, this.token, mode, json, true, requestCallback);
    }

    @Override // com.geetest.sdk.GT3Listener
    public void onFailed(GT3ErrorBean gT3ErrorBean) {
        String str = "极验验证失败";
        if (gT3ErrorBean != null) {
            // A null error bean keeps the default message. Otherwise the message is the bean's
            // toString text.
            str = gT3ErrorBean.toString();
        }
        this.callback.onMessage(str);
    }

    @Override // com.geetest.sdk.GT3Listener
    public void onReceiveCaptchaCode(int i) {
    }

    @Override // com.geetest.sdk.GT3Listener
    public void onStatistics(String str) {
    }

    @Override // com.geetest.sdk.GT3Listener
    public void onSuccess(String str) {
    }

}
