/*
 * A dialog button listener for GeneralSettingsActivity that reads the trimmed text of one input
 * and, when it is non-empty, sends it as an ApiTaskRunnable on the account ApiService's executor.
 * Mode 0 treats the text as a QQ number, with task code 6 and a NicknameUpdateCallback in mode 1.
 * Any other mode treats it as a nickname, with task code 4 and callback mode 0.
 */
package com.ixmelia.assistant;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 修改昵称/QQ 对话框的确定按钮监听
 * 通过 mode=0/其他 区分 QQ号 / 昵称 的验证和提交逻辑
 */
public final class ProfileUpdateClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public ProfileUpdateClickListener(GeneralSettingsActivity owner, EditText input, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.input = input;
    }

    // ---- 修改昵称/QQ对话框的确定按钮 ----
    public final GeneralSettingsActivity owner;
    public final EditText input;

    @Override
    public final void onClick(DialogInterface d, int which) {
        // The which argument is never read, so any dialog button given this listener submits.
        switch (mode) {
            case 0: {
                GeneralSettingsActivity activity = owner;
                // Because the text is trimmed, input of only spaces counts as empty and just shows
                // a toast; nothing is sent.
                String newQq = input.getText().toString().trim();
                if (TextUtils.isEmpty(newQq)) {
                    Toast.makeText(activity, "QQ 号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "正在更新...", Toast.LENGTH_SHORT).show();
                    ApiService apiClient = activity.accountHelper;
                    // The callback receives the new value as well as the result.
                    NicknameUpdateCallback callback = new NicknameUpdateCallback(activity, newQq, 1);
                    apiClient.executor.execute(new ApiTaskRunnable(apiClient, callback, newQq, 6));
                }
                break;
            }
            default: {
                GeneralSettingsActivity activity = owner;
                String newNickname = input.getText().toString().trim();
                if (TextUtils.isEmpty(newNickname)) {
                    Toast.makeText(activity, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "正在更新...", Toast.LENGTH_SHORT).show();
                    ApiService apiClient = activity.accountHelper;
                    NicknameUpdateCallback callback = new NicknameUpdateCallback(activity, newNickname, 0);
                    apiClient.executor.execute(new ApiTaskRunnable(apiClient, callback, newNickname, 4));
                }
                break;
            }
        }
    }
}
