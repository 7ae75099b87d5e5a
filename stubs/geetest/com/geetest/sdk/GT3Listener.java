// Stand-in for the Geetest GT3 Android SDK (com.geetest.sdk, not served): the listener the captcha
// dialog reports through. Only the callbacks the app's Geetest3Listener implements.
package com.geetest.sdk;

public abstract class GT3Listener {

    /** The SDK's button was pressed: the app fetches the challenge (api1) and calls getGeetest(). */
    public abstract void onButtonClick();

    /** 1 when the user solved the captcha, 0 when not. */
    public abstract void onReceiveCaptchaCode(int code);

    /** The dialog's result JSON: geetest_challenge, geetest_validate, geetest_seccode (for api2). */
    public abstract void onDialogResult(String result);

    public abstract void onStatistics(String statistics);

    /** The user closed the dialog. */
    public abstract void onClosed(int num);

    public abstract void onSuccess(String result);

    public abstract void onFailed(GT3ErrorBean errorBean);
}
