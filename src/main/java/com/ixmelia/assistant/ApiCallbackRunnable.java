/*
 * Packages an API response and a captcha callback into a Runnable, so the verification result can
 * be delivered when the Runnable is run, for example on another thread. run() treats the response
 * data as a Geetest verification result. It calls onVerified only when the response succeeded and
 * carries a non-null captcha token. Otherwise it passes the response message to onFailure.
 */
package com.ixmelia.assistant;

import captcha.CaptchaCallback;

public final class ApiCallbackRunnable implements Runnable {
    public final ApiResponse response;
    public final CaptchaCallback callback;
    /**
     * Both switch branches run the same check, so the value of mode does not change the outcome.
     */
    public final int mode;

    public ApiCallbackRunnable(ApiResponse apiResponse, CaptchaCallback captchaCallback, int i) {
        this.mode = i;
        this.response = apiResponse;
        this.callback = captchaCallback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ApiResponse apiResponse = this.response;
                boolean success = apiResponse.isSuccess();
                CaptchaCallback captchaCallback = this.callback;
                // The conditions are tested left to right, so the data is cast only after it is
                // known to be non-null; data of any other type would throw ClassCastException.
                if (!success || apiResponse.getData() == null || ((ApiService.GeetestVerifyData) apiResponse.getData()).captchaToken == null) {
                    captchaCallback.onFailure(apiResponse.getMessage());
                    return;
                } else {
                    captchaCallback.onVerified((ApiService.GeetestVerifyData) apiResponse.getData());
                    return;
                }
            default:
                ApiResponse apiResponse2 = this.response;
                boolean success2 = apiResponse2.isSuccess();
                CaptchaCallback captchaCallback2 = this.callback;
                if (!success2 || apiResponse2.getData() == null || ((ApiService.GeetestVerifyData) apiResponse2.getData()).captchaToken == null) {
                    captchaCallback2.onFailure(apiResponse2.getMessage());
                    return;
                } else {
                    captchaCallback2.onVerified((ApiService.GeetestVerifyData) apiResponse2.getData());
                    return;
                }
        }
    }
}
