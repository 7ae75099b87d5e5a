/*
 * A dialog button listener whose mode picks one of two flows and how its three untyped values are
 * cast. Mode 0 validates GeneralSettingsActivity's change-password inputs and, if they pass, runs
 * a TaskRunnable2 carrying both passwords on the account ApiService executor. Any other mode,
 * owned by MainActivity, builds and shows a second dialog for verifying an email address and hands
 * its views to a DialogShowListener.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

/**
 * 对话框按钮的统一点击监听
 * 通过 mode 参数区分修改密码确认和邮箱验证流程
 */
public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * The owner and value arguments must match the types cast for this mode, or onClick throws
     * ClassCastException.
     */
    public final int mode;

    public SettingsDialogClickListener(androidx.appcompat.app.AppCompatActivity owner,
            Object value1,
            Object value2,
            Object value3,
            int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    /** owner: GeneralSettingsActivity / MainActivity */
    public final androidx.appcompat.app.AppCompatActivity owner;
    /** value1: 旧密码输入框 / 邮箱地址 */
    public final Object value1;
    /** value2: 新密码输入框 / ApiService */
    public final Object value2;
    /** value3: 确认密码输入框 / 验证回调参数 */
    public final Object value3;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // ---- 修改密码确认对话框：确认按钮 ----
                GeneralSettingsActivity activity = (GeneralSettingsActivity) owner;
                EditText oldPasswordInput = (EditText) value1;
                EditText newPasswordInput = (EditText) value2;
                EditText confirmInput = (EditText) value3;
                // Passwords are not trimmed, so spaces count toward the length and must match
                // exactly.
                final String oldPassword = oldPasswordInput.getText().toString();
                final String newPassword = newPasswordInput.getText().toString();
                final String confirm = confirmInput.getText().toString();

                // The confirm field is not checked here; if it is empty, the equality test below
                // fails whenever the new password is non-empty.
                if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
                    Toast.makeText(activity, "请填写完整信息", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Length is counted in chars: "abc12" (5) is rejected and "abc123" passes.
                if (newPassword.length() < 6) {
                    Toast.makeText(activity, "新密码至少 6 位", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (!newPassword.equals(confirm)) {
                    Toast.makeText(activity, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
                    break;
                }

                Toast.makeText(activity, "正在修改密码...", Toast.LENGTH_SHORT).show();
                ApiService apiClient = activity.accountHelper;
                // The result of the background task is delivered to this HuaweiDeviceStore
                // instance, built with code 14 and the activity.
                api.HuaweiDeviceStore callback = new api.HuaweiDeviceStore(14, activity);
                apiClient.executor.execute(new TaskRunnable2(apiClient, callback, oldPassword, newPassword, 2));
                break;
            }
            default: {
                // ---- 邮箱验证对话框 ----
                MainActivity activity = (MainActivity) owner;
                // value1 is the email, value2 the ApiService and value3 a WatchBridgeDispatcher,
                // all passed on to the show listener.
                String emailCopy = (String) value1;
                ApiService clientCopy = (ApiService) value2;
                app.watch.WatchBridgeDispatcher dialogContextCopy = (app.watch.WatchBridgeDispatcher) value3;

                // Inflated with a null parent because the dialog attaches the view, so the XML
                // root's layout params are not applied.
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_verify_email, null);

                TextView emailView = dialogView.findViewById(R.id.tvVerifyEmail);
                TextInputEditText etVerifyCode = dialogView.findViewById(R.id.etVerifyCode);
                Button btnSendCode = dialogView.findViewById(R.id.btnSendVerifyCode);
                ProgressBar progressVerify = dialogView.findViewById(R.id.progressVerify);

                emailView.setText("验证邮箱：" + emailCopy);

                // The buttons get null listeners here. An AlertDialog's buttons exist only once it
                // is shown, which is why the dialog and views go to the show listener.
                AlertDialog verifyDialog = new AlertDialog.Builder(activity)
                    .setTitle("验证邮箱")
                    .setView(dialogView)
                    .setPositiveButton("验证", null)
                    .setNegativeButton("取消", null)
                    .setCancelable(true)
                    .create();

                // 对话框显示时绑定按钮逻辑
                verifyDialog.setOnShowListener(new DialogShowListener(activity,
                    verifyDialog, btnSendCode, progressVerify, clientCopy, emailCopy,
                    etVerifyCode, dialogContextCopy));

                // Showing the dialog fires the show listener set above.
                verifyDialog.show();
                break;
            }
        }
    }
}
