package captcha;

import com.geetest.sdk.GT3GeetestUtils;
import com.ixmelia.assistant.ApiService;
import com.ixmelia.assistant.DownloadCallback;
import com.ixmelia.assistant.RequestCallback;

/**
 * Receives the backend's answer to a Geetest verification started by DownloadCallback.startCaptcha
 * and hands the captcha token, or the failure text, to the request callback. dialogShown is true
 * when the answer follows the Geetest dialog (Geetest3Listener.onDialogResult), whose result view
 * is then closed with the matching success or failure state.
 */
public final class CaptchaCallback {
    public final DownloadCallback helper;
    public final boolean dialogShown;
    public final RequestCallback callback;

    public CaptchaCallback(DownloadCallback helper, boolean dialogShown, RequestCallback callback) {
        this.helper = helper;
        this.dialogShown = dialogShown;
        this.callback = callback;
    }

    public final void onVerified(ApiService.GeetestVerifyData data) {
        if (this.dialogShown) {
            ((GT3GeetestUtils) this.helper.owner).showSuccessDialog();
        }
        this.callback.onSuccess(data.captchaToken);
    }

    public final void onFailure(String message) {
        if (this.dialogShown) {
            ((GT3GeetestUtils) this.helper.owner).showFailedDialog();
        }
        this.callback.onMessage(message);
    }
}
