/*
 * One click handler serves every button of the login screen, and the variant picks the action:
 * page switches, password-visibility toggles, policy dialogs, a hidden skip gesture, and the
 * validated send-code, login, register and reset flows. Validation reads the activity's text
 * fields and stops at the first failing check with a single toast. Requests that pass validation
 * disable their button first and go through the activity's verifyCaptcha with a purpose string, a
 * result callback and a UI runnable. The password reset is the exception: it submits straight to
 * the auth repository's executor. All shared state lives on LoginActivity, which this class reads
 * and changes directly.
 */
package com.ixmelia.assistant;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import tasks.TaskRunnable;

public final class LoginClickListener implements View.OnClickListener {
    // Selects which button of the login screen this instance handles.
    public final int variant;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Holds the toast text chosen by whichever validation check fails; branches that pass
        // return before it is shown.
        String message;
        LoginActivity activity = this.activity;
        switch (this.variant) {
            case 0:
                // Fades the welcome view out while moving it up 24px over 180 ms; LoginUiRunnable
                // variant 0 runs only once the animation ends.
                activity.welcomeContainer.animate().alpha(0.0f).translationY(-24.0f).setDuration(180L).withEndAction(new LoginUiRunnable(activity, 0)).start();
                return;
            case 1: {
                FooterConfig config = activity.footerConfig;
                // A missing footer config still opens the dialog, with null content.
                activity.showPolicyDialog("用户协议", config != null ? config.getTermsOfService() : null);
                return;
            }
            case 2:
                // Hidden skip gesture: taps are counted only while captchaPassed is false, and the
                // tap that brings retryCount to 4 or more turns it on. Starting from 0 that is the
                // fourth tap, after which the short-circuit stops the counting.
                if (!activity.captchaPassed && ++activity.retryCount >= 4) {
                    activity.captchaPassed = true;
                    Toast.makeText(activity, "临时跳过入口已开启", Toast.LENGTH_SHORT).show();
                }
                return;
            case 3: {
                FooterConfig config = activity.footerConfig;
                activity.showPolicyDialog("隐私政策", config != null ? config.getPrivacyPolicy() : null);
                return;
            }
            case 4:
                // Does nothing until the skip gesture has set captchaPassed.
                if (activity.captchaPassed) {
                    activity.goToMain(true);
                    return;
                }
                return;
            case 5: {
                // The email is trimmed before the empty and format checks, so surrounding spaces
                // are never sent.
                String email = activity.etEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    message = "请输入邮箱";
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    message = "邮箱格式不正确";
                } else {
                    // The button is disabled before the captcha check starts so a second tap
                    // cannot send another code request.
                    activity.btnSendCode.setEnabled(false);
                    activity.verifyCaptcha(email, "user_send_code:login", new LoginCallback(activity, 0), new LoginUiRunnable(activity, 1));
                    return;
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            case 6: {
                String email = activity.etEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    message = "请输入邮箱";
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    message = "邮箱格式不正确";
                } else if (activity.passwordLoginMode) {
                    if (TextUtils.isEmpty(activity.etPassword.getText().toString())) {
                        message = "请输入密码";
                    } else {
                        activity.btnLogin.setEnabled(false);
                        // Each flow passes its own purpose string to verifyCaptcha; password login
                        // and code login use callback variants 1 and 2.
                        activity.verifyCaptcha(email, "user_login_password", new LoginCallback(activity, 1), new LoginUiRunnable(activity, 3));
                        return;
                    }
                } else if (TextUtils.isEmpty(activity.etCode.getText().toString().trim())) {
                    message = "请输入验证码";
                } else {
                    activity.btnLogin.setEnabled(false);
                    activity.verifyCaptcha(email, "user_login_code", new LoginCallback(activity, 2), new LoginUiRunnable(activity, 4));
                    return;
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            case 7:
                // Cases 7 to 10 only switch pages; 9 and 10 both return to the login page.
                activity.switchPage(activity.registerPage);
                return;
            case 8:
                activity.switchPage(activity.forgotPasswordPage);
                return;
            case 9:
                activity.switchPage(activity.loginPage);
                return;
            case 10:
                activity.switchPage(activity.loginPage);
                return;
            case 11: {
                String username = activity.etRegUsername.getText().toString().trim();
                String email = activity.etRegEmail.getText().toString().trim();
                String code = activity.etRegCode.getText().toString().trim();
                String password = activity.etRegPassword.getText().toString();
                String confirmPassword = activity.etRegConfirmPassword.getText().toString();
                // Checks run in a fixed order and only the first failure is reported, so an empty
                // field hides a bad email or a short password.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(email) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(activity, "请填写完整信息", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(activity, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                } else if (password == null || password.length() < 6) {
                    Toast.makeText(activity, "密码至少6位字符", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!password.equals(confirmPassword)) {
                    Toast.makeText(activity, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    activity.btnSubmitRegister.setEnabled(false);
                    // Unlike the other flows, this result handler is built with the entered email,
                    // password and code.
                    activity.verifyCaptcha(email, "user_register", new LoginResultHandler(activity, email, password, code), new LoginUiRunnable(activity, 2));
                    return;
                }
            }
            case 12: {
                String email = activity.etRegEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    message = "请输入邮箱";
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    message = "邮箱格式不正确";
                } else {
                    activity.btnRegSendCode.setEnabled(false);
                    // Register and reset code requests share LoginCodeCallback, told apart by its
                    // last argument: 1 here, 0 for reset.
                    activity.verifyCaptcha(email, "user_send_code:register", new LoginCodeCallback(activity, email, 1), new LoginUiRunnable(activity, 6));
                    return;
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            case 13: {
                // Unlike the other send-code cases, each failure here shows its toast directly
                // instead of going through message.
                String email = activity.etFpEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(activity, "请输入邮箱", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(activity, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    activity.btnFpSendCode.setEnabled(false);
                    activity.verifyCaptcha(email, "user_send_code:reset", new LoginCodeCallback(activity, email, 0), new LoginUiRunnable(activity, 5));
                    return;
                }
            }
            case 14: {
                String email = activity.etFpEmail.getText().toString().trim();
                String code = activity.etFpCode.getText().toString().trim();
                String newPassword = activity.etFpNewPassword.getText().toString();
                String confirmNewPassword = activity.etFpConfirmNewPassword.getText().toString();
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(code) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmNewPassword)) {
                    message = "请填写完整信息";
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    message = "邮箱格式不正确";
                } else if (newPassword == null || newPassword.length() < 6) {
                    message = "密码至少6位字符";
                } else if (!newPassword.equals(confirmNewPassword)) {
                    message = "两次输入的密码不一致";
                } else {
                    // Reset skips verifyCaptcha: it shows the progress bar and runs BackgroundTask
                    // variant 6 on the auth repository's executor, reporting to ConfigListener
                    // variant 4.
                    activity.btnSubmitForgotPassword.setEnabled(false);
                    activity.progressBar.setVisibility(View.VISIBLE);
                    ApiService service = activity.authRepository;
                    ConfigListener callback = new ConfigListener(activity, 4);
                    service.executor.execute(new app.task.BackgroundTask(service, email, code, newPassword, callback, 6));
                    return;
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            case 15:
                // Each toggle case pairs a password field with its own eye button, so toggling one
                // field leaves the others unchanged.
                LoginActivity.togglePasswordVisibility(activity.etPassword, activity.btnTogglePassword);
                return;
            case 16:
                LoginActivity.togglePasswordVisibility(activity.etRegPassword, activity.btnToggleRegisterPassword);
                return;
            case 17:
                LoginActivity.togglePasswordVisibility(activity.etRegConfirmPassword, activity.btnToggleConfirmPassword);
                return;
            case 18:
                LoginActivity.togglePasswordVisibility(activity.etFpNewPassword, activity.btnToggleNewPassword);
                return;
            case 19:
                LoginActivity.togglePasswordVisibility(activity.etFpConfirmNewPassword, activity.btnToggleConfirmNewPassword);
                return;
            default: {
                // Any variant outside 0 to 19 lands here and runs ExecutorTask variant 10 on the
                // auth executor, with TaskRunnable as its callback.
                ApiService service = activity.authRepository;
                TaskRunnable callback = new TaskRunnable(activity, false, 3);
                service.executor.execute(new ExecutorTask(service, callback, 10));
                return;
            }
        }
    }
}
