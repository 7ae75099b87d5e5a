package com.ixmelia.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

/**
 * kind 0: opens the email verification dialog for a login; any other kind shows update info on the UI thread.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public final Object data;

    public DialogActionListener(Object owner, int kind, Object data) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        Object data = this.data;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                LoginActivity loginActivity = (LoginActivity) this.owner;
                String safeEmail = (String) this.data;
                View inflate = loginActivity.getLayoutInflater().inflate(R.layout.dialog_verify_email, null);
                TextView textView = (TextView) inflate.findViewById(R.id.tvVerifyEmail);
                TextInputEditText textInputEditText = (TextInputEditText) inflate.findViewById(R.id.etVerifyCode);
                Button button = (Button) inflate.findViewById(R.id.btnSendVerifyCode);
                ProgressBar progressBar = (ProgressBar) inflate.findViewById(R.id.progressVerify);
                textView.setText("验证邮箱：" + safeEmail);
                // No click listener is given for the positive button here. Setting the dialog as
                // not cancelable stops the back key and outside touches from closing it.
                AlertDialog create = new AlertDialog.Builder(loginActivity).setTitle("验证邮箱").setView(inflate).setPositiveButton("验证", null).setNegativeButton("跳过", new LoginSuccessListener(loginActivity, 1)).setCancelable(false).create();
                create.setOnShowListener(new LoginDialogShowListener(loginActivity, create, button, progressBar, safeEmail, textInputEditText));
                create.show();
                // Runs after show() so the dialog's views exist under the decor view. It is
                // skipped when no regular typeface is loaded.
                if (loginActivity.regularTypeface != null && create.getWindow() != null) {
                    LoginActivity.applyTypefaceRecursively(create.getWindow().getDecorView(), loginActivity.regularTypeface);
                }
                return;
            default:
                UpdateManager updateManager = (UpdateManager) this.owner;
                UpdateInfo updateInfo = (UpdateInfo) this.data;
                Context context = (Context) updateManager.context;
                // When the context is not an Activity, there is no UI thread to post to, and the
                // update info is dropped.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.runOnUiThread(new ApiTaskRunnable(updateManager, updateInfo, activity, 19));
                    return;
                }
                return;
        }
    }
}
