/*
 * Dialog button listener for LoginActivity that confirms a successful login with a short toast and
 * then moves on to the feedback-group prompt.
 */
package com.ixmelia.assistant;

import android.content.DialogInterface;
import android.widget.Toast;

public final class LoginSuccessListener implements DialogInterface.OnClickListener {
    public final int which;
    public final LoginActivity activity;

    public LoginSuccessListener(LoginActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This reads the field set by the constructor, not the onClick parameter of the same name,
        // so the pressed button index plays no part in what happens.
        int kind = this.which;
        LoginActivity activity = this.activity;
        // Both branches are identical. Every kind, whatever button was pressed, shows the
        // login-success toast and then calls showFeedbackGroupPrompt().
        switch (kind) {
            case 0:
                Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
                activity.showFeedbackGroupPrompt();
                break;
            default:
                Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
                activity.showFeedbackGroupPrompt();
                break;
        }
    }
}
