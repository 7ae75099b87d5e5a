package com.ixmelia.assistant;

import android.view.View;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.watch.WatchBridgeDispatcher;

/**
 * Answers the e-mail verification code sent from the home screen's verify dialog: on success the
 * stored user is marked verified and the dialog closes; on failure the dialog stays open for
 * another try. The caller fills the fields before the request is queued.
 */
public final class CaptchaResultHandler implements ResultCallback {
    public androidx.appcompat.app.AppCompatActivity activity;
    public ProgressBar progressView;
    public AlertDialog dialog;
    public WatchBridgeDispatcher owner;
    public Button submitButton;

    @Override
    public final void onResult(Object result) {
        this.progressView.setVisibility(View.GONE);
        UserInfo user = this.owner.getUserInfo();
        if (user != null) {
            user.markEmailVerified();
            this.owner.saveUserInfo(user);
        }
        this.dialog.dismiss();
        Toast.makeText(this.activity, "邮箱验证成功！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onMessage(String message) {
        this.progressView.setVisibility(View.GONE);
        this.submitButton.setEnabled(true);
        Toast.makeText(this.activity, "验证失败: " + message, Toast.LENGTH_SHORT).show();
    }
}
