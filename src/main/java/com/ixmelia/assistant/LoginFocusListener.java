/*
 * Clears the login form error whenever a watched field gains focus. All three branches do the same
 * thing, so the action code does not change behaviour, and losing focus does nothing.
 */
package com.ixmelia.assistant;

import android.view.View;

public final class LoginFocusListener implements View.OnFocusChangeListener {
    public final int action;
    public final LoginActivity activity;

    public LoginFocusListener(LoginActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        int i = this.action;
        LoginActivity loginActivity = this.activity;
        switch (i) {
            case 0:
                if (z) {
                    loginActivity.clearError();
                }
                return;
            case 1:
                if (z) {
                    loginActivity.clearError();
                }
                return;
            default:
                if (z) {
                    loginActivity.clearError();
                    return;
                }
                return;
        }
    }
}
