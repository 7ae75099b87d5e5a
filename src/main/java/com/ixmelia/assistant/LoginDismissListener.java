/*
 * Closes a login dialog and, when reloadOnDismiss is set, passes false to LoginActivity.goToMain.
 */
package com.ixmelia.assistant;

import android.view.View;

public final class LoginDismissListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final LoginActivity activity;
    public final boolean reloadOnDismiss;

    public LoginDismissListener(LoginActivity loginActivity, androidx.appcompat.app.AlertDialog dialog, boolean reloadOnDismiss) {
        this.activity = loginActivity;
        this.dialog = dialog;
        this.reloadOnDismiss = reloadOnDismiss;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        // With the flag false the dialog only closes and nothing else happens.
        if (this.reloadOnDismiss) {
            this.activity.goToMain(false);
        }
    }
}
