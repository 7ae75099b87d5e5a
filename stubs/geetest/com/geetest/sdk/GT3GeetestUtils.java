// Stand-in for the Geetest GT3 Android SDK (com.geetest.sdk, not served): the captcha dialog. It
// runs the SDK's custom flow: startCustomFlow() asks the app for the challenge (onButtonClick), the
// app hands it over with setApi1Json and getGeetest(), and the "dialog" answers the challenge as a
// user solving it would, through onReceiveCaptchaCode(1) and onDialogResult(result JSON), so the
// app's own api2 (/captcha/verify) call runs. No UI is drawn. The answer is computed from the
// challenge the same way the backend stand-in (stubs/server, BackendStub.geetestValidate) checks it:
// geetest_validate = lower-case hex MD5 of "geetest-standin:" + gt + ":" + challenge,
// geetest_seccode = geetest_validate + "|jordan".
package com.geetest.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class GT3GeetestUtils {
    private final Context context;
    private GT3ConfigBean config;
    private boolean dialogShowing;
    private boolean destroyed;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
        this.destroyed = false;
    }

    /** Starts a session the way the SDK's own button would: the app is asked for api1. */
    public void startCustomFlow() {
        if (config == null || config.getListener() == null || destroyed) {
            return;
        }
        dialogShowing = true;
        config.getListener().onButtonClick();
    }

    /** Loads the captcha for the challenge set with setApi1Json and answers it. */
    public void getGeetest() {
        if (config == null || config.getListener() == null || destroyed) {
            return;
        }
        final GT3Listener listener = config.getListener();
        JSONObject api1 = config.getApi1Json();
        final String gt = api1 == null ? "" : api1.optString("gt", "");
        final String challenge = api1 == null ? "" : api1.optString("challenge", "");
        final boolean ok = api1 != null && api1.optInt("success", 0) == 1 && !gt.isEmpty() && !challenge.isEmpty();
        dialogShowing = true;
        post(() -> {
            if (destroyed || !dialogShowing) {
                return;
            }
            if (!ok) {
                listener.onFailed(new GT3ErrorBean("_201", "api1 result invalid", 0, challenge, "gt3"));
                return;
            }
            try {
                String validate = md5Hex("geetest-standin:" + gt + ":" + challenge);
                JSONObject result = new JSONObject();
                result.put("geetest_challenge", challenge);
                result.put("geetest_validate", validate);
                result.put("geetest_seccode", validate + "|jordan");
                listener.onReceiveCaptchaCode(1);
                listener.onDialogResult(result.toString());
            } catch (Exception e) {
                listener.onFailed(new GT3ErrorBean("_202", String.valueOf(e.getMessage()), 0, challenge, "gt3"));
            }
        });
    }

    /** api2 passed: the dialog shows its success state and closes. */
    public void showSuccessDialog() {
        dialogShowing = false;
        if (config != null && config.getListener() != null && !destroyed) {
            config.getListener().onSuccess("");
        }
    }

    /** api2 failed: the dialog shows its failure state. */
    public void showFailedDialog() {
        dialogShowing = false;
    }

    public void dismissGeetestDialog() {
        dialogShowing = false;
    }

    /** Releases the session (the SDK's own spelling). */
    public void destory() {
        destroyed = true;
        dialogShowing = false;
        config = null;
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    private static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }

    private static String md5Hex(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
