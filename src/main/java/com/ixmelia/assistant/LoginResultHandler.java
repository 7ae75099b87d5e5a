/*
 * Holds four untyped values and serves two separate callbacks. deliver treats them as a login
 * screen plus its user, password and code, shows the progress bar, and hands the credentials and
 * the received token to the repository's executor. onCancel treats the first value as a view and
 * the fourth as the cancelled operation. It clears the view's animation and logs the cancel.
 */
package com.ixmelia.assistant;

import android.util.Log;
import android.view.View;

public final class LoginResultHandler implements StringCallback, androidx.core.os.CancellationSignal.OnCancelListener {

    /**
     * These fields are untyped so one class can hold either role's values, and each method casts
     * them to what it needs.
     */
    public final Object activity;
    public final Object user;
    public final Object password;
    public final Object code;

    public LoginResultHandler(Object activity, Object user, Object password, Object code) {
        this.activity = activity;
        this.user = user;
        this.password = password;
        this.code = code;
    }

    @Override
    public void deliver(String token) {
        LoginActivity loginActivity = (LoginActivity) this.activity;
        String user = (String) this.user;
        String password = (String) this.password;
        String code = (String) this.code;
        loginActivity.progressBar.setVisibility(View.VISIBLE);
        ApiService authRepository = loginActivity.authRepository;
        ConfigListener loginCallbackDispatcher = new ConfigListener(loginActivity, 2);
        // The progress bar is shown on the calling thread before the task is queued. The login
        // then runs on the repository's executor with the three credentials and the token, and the
        // ConfigListener built around the activity receives the result.
        authRepository.executor.execute(new BackgroundTask(authRepository, user, password, code, token, loginCallbackDispatcher, 0));
    }

    @Override
    public void onCancel() {
        View view = (View) this.activity;
        // user, password and code held the fragment library's special-effects controller,
        // animation info and operation; their package-private members (ending the view
        // transition, completing the effect) are run by the served androidx.fragment itself.
        Object operation = this.code;
        view.clearAnimation();
        // The message string is only built when FragmentManager logging passes the check at level
        // 2.
        if (androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Animation from operation " + operation + " has been cancelled.");
        }
    }
}
