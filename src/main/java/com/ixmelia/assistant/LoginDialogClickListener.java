package com.ixmelia.assistant;

import android.content.DialogInterface;

/** 登录对话框按钮点击监听器 */
public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public final LoginActivity activity;
    public final boolean clearSession;

    public LoginDialogClickListener(LoginActivity activity, boolean clearSession) {
        this.activity = activity;
        this.clearSession = clearSession;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only a listener built with clearSession set goes on to the main screen, as the dialog's
        // cancel listener does; otherwise the click only closes the dialog.
        if (this.clearSession) {
            this.activity.goToMain(false);
        }
    }
}
