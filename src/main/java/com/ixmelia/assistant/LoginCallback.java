/*
 * Receives a string result on behalf of a LoginActivity and acts according to the mode fixed at
 * construction. Mode 0 starts a background request that combines the email field with the
 * delivered string, and every other mode passes the string to submitLogin.
 */
package com.ixmelia.assistant;

import android.view.View;

public final class LoginCallback implements StringCallback {
    public final int mode;
    public final LoginActivity activity;
    public LoginCallback(LoginActivity loginActivity, int i) {
        this.mode = i;
        this.activity = loginActivity;
    }
    @Override // com.ixmelia.assistant.StringCallback
    public final void deliver(String str) {
        int i = this.mode;
        LoginActivity loginActivity = this.activity;
        switch (i) {
            case 0:
                // The email is trimmed before use. The send button is disabled and the progress
                // bar shown before the task is queued, so further taps cannot queue a second
                // request until something else re-enables the button.
                String trim = loginActivity.etEmail.getText().toString().trim();
                loginActivity.btnSendCode.setEnabled(false);
                loginActivity.progressBar.setVisibility(View.VISIBLE);
                ApiService apiClient = loginActivity.authRepository;
                // The task runs on the repository's own executor with task code 4, and its result
                // goes to a ConfigListener bound to the same activity in mode 6.
                apiClient.executor.execute(new TaskRunnable2(apiClient, trim, str, new ConfigListener(loginActivity, 6), 4));
                return;
            case 1:
                // Mode 1 and every other mode take the same path, submitting the delivered string
                // unchanged.
                loginActivity.submitLogin(str);
                return;
            default:
                loginActivity.submitLogin(str);
                return;
        }
    }
}
