package com.ixmelia.assistant;

import android.view.View;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.watch.WatchBridgeDispatcher;

/**
 * The answer to the e-mail verification code sent from the login screen's "验证邮箱" dialog
 * (POST /user/verify-email, DialogClickListener2 kind 4). It is the login screen's counterpart of
 * MainActivity's verify callback in UpdateManager.
 */
public final class LoginCaptchaCallback implements ResultCallback {
    public final LoginActivity activity;
    public final ProgressBar progressBar;
    public final AlertDialog dialog;
    public final Button button;

    public LoginCaptchaCallback(LoginActivity activity, ProgressBar progressBar, AlertDialog dialog, Button button) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.dialog = dialog;
        this.button = button;
    }

    /**
     * Hides the progress bar, closes the dialog and marks the stored user as verified, then goes
     * on as the dialog's "跳过" button does, to the feedback-group prompt and the main screen.
     */
    @Override
    public void onResult(Object result) {
        LoginActivity activity = this.activity;
        this.progressBar.setVisibility(View.GONE);
        this.dialog.dismiss();
        WatchBridgeDispatcher session = activity.userSession;
        UserInfo cachedUserInfo = session.getUserInfo();
        if (cachedUserInfo != null) {
            cachedUserInfo.markEmailVerified();
            session.saveUserInfo(cachedUserInfo);
        }
        Toast.makeText(activity, "邮箱验证成功！", Toast.LENGTH_SHORT).show();
        activity.showFeedbackGroupPrompt();
    }

    /**
     * The dialog stays open and its button is enabled again, so the code can be corrected.
     */
    @Override
    public void onMessage(String message) {
        this.progressBar.setVisibility(View.GONE);
        this.button.setEnabled(true);
        Toast.makeText(this.activity, "验证失败: " + message, Toast.LENGTH_SHORT).show();
    }
}
