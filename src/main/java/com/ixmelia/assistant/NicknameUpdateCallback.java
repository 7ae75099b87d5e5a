/*
 * Reports the result of a profile field update in GeneralSettingsActivity. Type 0 handles the
 * nickname; any other type handles the QQ number. On failure a toast shows the error text after a
 * fixed prefix. On success a toast confirms, the matching text view shows newValue, and the stored
 * UserInfo is updated and saved. If settingsStore returns no UserInfo, only the screen changes.
 */
package com.ixmelia.assistant;

import android.widget.TextView;
import android.widget.Toast;

/**
 * 昵称（QQ 号）更新结果回调
 */
public final class NicknameUpdateCallback implements ResultCallback {
    public final GeneralSettingsActivity activity;
    /**
     * Value the update sent. It reaches the screen and the store only on success, never on
     * failure.
     */
    public final String newValue;
    public final int type;

    public NicknameUpdateCallback(GeneralSettingsActivity generalSettingsActivity, String str, int i) {
        this.type = i;
        activity = generalSettingsActivity;
        newValue = str;
    }

    @Override
    public final void onMessage(String str) {
        // Both branches show the same failure toast; the type only matters on success.
        switch (type) {
            case 0:
                Toast.makeText(activity, "\u66f4\u65b0\u5931\u8d25: " + str, Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(activity, "\u66f4\u65b0\u5931\u8d25: " + str, Toast.LENGTH_SHORT).show();
                return;
        }
    }

    @Override
    public final void onResult(Object obj) {
        switch (type) {
            case 0:
                // The success payload is Void, so obj carries no data and is only cast.
                Void v = (Void)obj;
                Toast.makeText(activity, "\u6635\u79f0\u66f4\u65b0\u6210\u529f", Toast.LENGTH_SHORT).show();
                activity.nicknameText.setText(newValue);
                // Read, change one field, then save, so the other fields of the stored UserInfo
                // are kept.
                UserInfo userInfo = activity.settingsStore.getUserInfo();
                if (userInfo != null) {
                    userInfo.setNickname(newValue);
                    activity.settingsStore.saveUserInfo(userInfo);
                    return;
                }
                return;
            default:
                Void v2 = (Void)obj;
                Toast.makeText(activity, "QQ \u53f7\u66f4\u65b0\u6210\u529f", Toast.LENGTH_SHORT).show();
                activity.qqText.setText(newValue);
                UserInfo userInfo2 = activity.settingsStore.getUserInfo();
                if (userInfo2 != null) {
                    userInfo2.setQqNumber(newValue);
                    activity.settingsStore.saveUserInfo(userInfo2);
                    return;
                }
                return;
        }
    }
}
