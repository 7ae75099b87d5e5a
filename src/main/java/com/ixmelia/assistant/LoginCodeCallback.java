/*
 * Takes a string delivered by a LoginActivity step and starts the follow-up request on the
 * activity's authRepository executor. Mode 0 sends the stored account with "reset" and a
 * ConfigListener of mode 3. Any other mode sends "register" with a ConfigListener of mode 0.
 */
package com.ixmelia.assistant;

import android.view.View;

public final class LoginCodeCallback implements StringCallback {

    public final int mode;
    public final LoginActivity activity;
    /**
     * Fixed at construction, so each delivered string is paired with this same account.
     */
    public final String account;

    public LoginCodeCallback(LoginActivity loginActivity, String str, int i) {
        this.mode = i;
        this.activity = loginActivity;
        this.account = str;
    }

    @Override
    public final void deliver(String str) {
        switch (this.mode) {
            case 0:
                LoginActivity loginActivity = this.activity;
                // The bar is made visible here, and nothing in this class hides it again.
                loginActivity.progressBar.setVisibility(View.VISIBLE);
                ApiService apiClient = loginActivity.authRepository;
                String str2 = this.account;
                ConfigListener loginActivityCallback = new ConfigListener(loginActivity, 3);
                // The delivered string is the fourth BackgroundTask argument, after the account
                // and the "reset" label; the trailing 3 is the task kind.
                apiClient.executor.execute(new app.task.BackgroundTask(apiClient, str2, "reset", str, loginActivityCallback, 3));
                return;
            default:
                LoginActivity loginActivity2 = this.activity;
                loginActivity2.progressBar.setVisibility(View.VISIBLE);
                ApiService apiClient2 = loginActivity2.authRepository;
                String str3 = this.account;
                ConfigListener loginActivityCallback2 = new ConfigListener(loginActivity2, 0);
                apiClient2.executor.execute(new app.task.BackgroundTask(apiClient2, str3, "register", str, loginActivityCallback2, 3));
                return;
        }
    }
}
