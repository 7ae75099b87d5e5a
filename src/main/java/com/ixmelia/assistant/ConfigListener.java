/*
 * Completes the login screen's network requests. Each instance serves one request, and actionIndex
 * decides both what onResult does with the returned object and how onMessage reports a failure. On
 * success, depending on the index, it hides the progress bar and shows a toast or starts a code
 * countdown, hands a login response to handleLoginSuccess, stores footer settings, loads the
 * welcome image or shows a maintenance dialog. Failures of user-started requests re-enable the
 * button that started them and show the error.
 */
package com.ixmelia.assistant;

import android.view.View;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Toast;

public final class ConfigListener implements ResultCallback {
    /**
     * Indexes 0 to 8 have their own branches; any other value is handled as the site-config result
     * in onResult and ignored in onMessage.
     */
    public final int actionIndex;
    public final LoginActivity activity;

    public ConfigListener(LoginActivity activity, int actionIndex) {
        this.actionIndex = actionIndex;
        this.activity = activity;
    }

    private void dismissMessage(String str) {
    }

    private void logMessage(String str) {
    }

    private void showToastMessage(String str) {
    }

    @Override
    public final void onResult(Object obj) {
        switch (actionIndex) {
            case 0:
                // The result object is unused. The countdown runs on btnRegSendCode, which is
                // re-enabled here only on failure, in onMessage.
                Void v = (Void) obj;
                LoginActivity activity = this.activity;
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
                new CodeCountdownTimer(activity.btnRegSendCode, 1).start();
                return;
            case 1:
                // Assigned without a null check, so a null result clears footerConfig.
                this.activity.footerConfig = (FooterConfig) obj;
                return;
            case 2:
                LoginResponse loginResponse = (LoginResponse) obj;
                LoginActivity activity2 = this.activity;
                activity2.progressBar.setVisibility(View.GONE);
                activity2.btnSubmitRegister.setEnabled(true);
                LoginActivity.handleLoginSuccess(activity2, loginResponse);
                return;
            case 3:
                Void v2 = (Void) obj;
                LoginActivity activity3 = this.activity;
                activity3.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity3, "验证码已发送", Toast.LENGTH_SHORT).show();
                // Same as index 0, but for btnFpSendCode.
                new CodeCountdownTimer(activity3.btnFpSendCode, 1).start();
                return;
            case 4:
                Void v3 = (Void) obj;
                LoginActivity activity4 = this.activity;
                activity4.progressBar.setVisibility(View.GONE);
                activity4.btnSubmitForgotPassword.setEnabled(true);
                // After a successful reset, a toast says the password was reset and the user is
                // switched back to loginPage.
                Toast.makeText(activity4, "密码重置成功，请登录", Toast.LENGTH_SHORT).show();
                activity4.switchPage(activity4.loginPage);
                return;
            case 5:
                MobileConfig mobileConfig = (MobileConfig) obj;
                // A null config or an empty welcome URL leaves the current logo in place;
                // otherwise nexus_empty serves as both placeholder and error image.
                if (mobileConfig == null || TextUtils.isEmpty(mobileConfig.getWelcomeImageUrl())) {
                    return;
                }
                LoginActivity activity5 = this.activity;
                com.bumptech.glide.Glide.with(activity5).load(mobileConfig.getWelcomeImageUrl()).placeholder(R.drawable.nexus_empty).error(R.drawable.nexus_empty).into(activity5.imgLogo);
                return;
            case 6:
                Void v4 = (Void) obj;
                LoginActivity activity6 = this.activity;
                activity6.progressBar.setVisibility(View.GONE);
                activity6.clearError();
                Toast.makeText(activity6, "验证码已发送", Toast.LENGTH_SHORT).show();
                // Unlike indexes 0 and 3, this countdown is kept in countDownTimer, and any
                // earlier one is cancelled first so only one timer runs; start() returns the same
                // timer.
                CountDownTimer countDownTimer = activity6.countDownTimer;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                activity6.countDownTimer = new CodeCountdownTimer(activity6, 3).start();
                return;
            case 7:
                LoginResponse loginResponse2 = (LoginResponse) obj;
                LoginActivity.handleLoginSuccess(this.activity, loginResponse2);
                return;
            case 8:
                LoginResponse loginResponse3 = (LoginResponse) obj;
                LoginActivity.handleLoginSuccess(this.activity, loginResponse3);
                return;
            default:
                SiteConfig siteConfig = (SiteConfig) obj;
                // The dialog appears only when maintenance is enabled and the activity is not
                // finishing. A blank message uses the built-in notice; a whitespace-only message
                // passes the emptiness check and trims to an empty body.
                if (siteConfig == null || !siteConfig.isMobileMaintenanceEnabled()) {
                    return;
                }
                LoginActivity activity7 = this.activity;
                if (activity7.isFinishing()) {
                    return;
                }
                String trim = TextUtils.isEmpty(siteConfig.getMobileMaintenanceMessage()) ? "系统正在维护，请稍后再试。" : siteConfig.getMobileMaintenanceMessage().trim();
                // The single button, labelled to quit the app, runs LoginUiRunnable with mode 8.
                ui.DialogHelper.show(activity7, "系统维护中", trim, null, false, "退出应用", new LoginUiRunnable(activity7, 8), null, null, null, null);
                return;
        }
    }

    @Override
    public final void onMessage(String str) {
        switch (actionIndex) {
            case 0:
                LoginActivity activity = this.activity;
                activity.progressBar.setVisibility(View.GONE);
                activity.btnRegSendCode.setEnabled(true);
                activity.showError(str);
                return;
            case 2:
                LoginActivity activity2 = this.activity;
                activity2.progressBar.setVisibility(View.GONE);
                activity2.btnSubmitRegister.setEnabled(true);
                activity2.showError(str);
                return;
            case 3:
                LoginActivity activity3 = this.activity;
                activity3.progressBar.setVisibility(View.GONE);
                activity3.btnFpSendCode.setEnabled(true);
                activity3.showError(str);
                return;
            case 4:
                LoginActivity activity4 = this.activity;
                activity4.progressBar.setVisibility(View.GONE);
                activity4.btnSubmitForgotPassword.setEnabled(true);
                activity4.showError(str);
                return;
            // Failures for indexes 1 and 5, and for any index not listed, are dropped without
            // feedback.
            case 5:
            default:
                return;
            case 6:
                LoginActivity activity5 = this.activity;
                activity5.progressBar.setVisibility(View.GONE);
                // Re-enables btnSendCode, whose countdown the success branch keeps in
                // countDownTimer.
                activity5.btnSendCode.setEnabled(true);
                activity5.showError(str);
                return;
            // Indexes 7 and 8 are handled identically in both callbacks.
            case 7:
                LoginActivity activity6 = this.activity;
                activity6.progressBar.setVisibility(View.GONE);
                activity6.btnLogin.setEnabled(true);
                activity6.showError(str);
                return;
            case 8:
                LoginActivity activity7 = this.activity;
                activity7.progressBar.setVisibility(View.GONE);
                activity7.btnLogin.setEnabled(true);
                activity7.showError(str);
                return;
        }
    }
}
