/*
 * Performs one UI step of the login screen, chosen by kind. The steps are revealing the login
 * form, re-enabling one of the send-code, register or login buttons, scrolling the form to the
 * top, or, for any other kind, finishing the activity and removing its task. It touches views
 * directly, so it must run on the UI thread.
 */
package com.ixmelia.assistant;

import android.view.View;

public final class LoginUiRunnable implements Runnable {
    public final int kind;
    public final LoginActivity activity;

    public LoginUiRunnable(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                LoginActivity local = activity;
                // The welcome view is hidden and the form starts fully transparent and 24 pixels
                // lower, then fades in and slides up over 220 ms.
                local.welcomeContainer.setVisibility(View.GONE);
                local.loginFormScroll.setAlpha(0.0F);
                local.loginFormScroll.setTranslationY(24.0F);
                local.loginFormScroll.setVisibility(View.VISIBLE);
                local.loginFormScroll.animate().alpha(1.0F).translationY(0.0F).setDuration(220L).start();
                return;
            }
            case 1: {
                activity.btnSendCode.setEnabled(true);
                return;
            }
            case 2: {
                activity.btnSubmitRegister.setEnabled(true);
                return;
            }
            case 3: {
                activity.btnLogin.setEnabled(true);
                return;
            }
            case 4: {
                activity.btnLogin.setEnabled(true);
                return;
            }
            case 5: {
                activity.btnFpSendCode.setEnabled(true);
                return;
            }
            case 6: {
                activity.btnRegSendCode.setEnabled(true);
                return;
            }
            case 7: {
                activity.loginFormScroll.smoothScrollTo(0, 0);
                return;
            }
            default: {
                activity.finishAndRemoveTask();
            }
        }
    }
}
