/*
 * Handles cancellation of a login-screen dialog. When dismissOnCancel is set it calls
 * goToMain(false) on the activity, and otherwise it does nothing. Both mode branches run identical
 * logic, so mode does not change the outcome.
 */
package com.ixmelia.assistant;

import android.content.DialogInterface;

public final class LoginCancelListener implements DialogInterface.OnCancelListener {
    public final LoginActivity activity;
    /**
     * When false, cancelling leaves the user on the login activity.
     */
    public final boolean dismissOnCancel;
    public final int mode;

    public LoginCancelListener(LoginActivity activity, boolean dismissOnCancel, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dismissOnCancel = dismissOnCancel;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        int mode = this.mode;
        boolean dismissOnCancel = this.dismissOnCancel;
        LoginActivity activity = this.activity;
        switch (mode) {
            case 0: {
                int state = LoginActivity.DEFAULT_STATE;
                // The navigation runs on the dialog's cancel path, so it happens whenever the
                // dialog is cancelled with dismissOnCancel set.
                if (dismissOnCancel) {
                    activity.goToMain(false);
                    return;
                }
                return;
            }
            default: {
                int state = LoginActivity.DEFAULT_STATE;
                if (dismissOnCancel) {
                    activity.goToMain(false);
                    return;
                }
                return;
            }
        }
    }
}
