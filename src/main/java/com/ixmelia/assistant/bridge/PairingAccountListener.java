/*
 * Handles the result of the activity launched to pick a Huawei ID. When the result is OK and its
 * data carries a non-empty extra_huawei_id, the ID is copied into the pairing screen's account
 * field and the cursor is put after it. A cancelled result, or a result with no data, is ignored
 * silently. An OK result whose extra is missing or empty shows a short toast and leaves the field
 * unchanged.
 */
package com.ixmelia.assistant.bridge;

import android.view.View;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Launcher listener for the Huawei ID picker result.
 */
public final class PairingAccountListener implements ActivityResultCallback<ActivityResult> {
    public final NativeHuaweiPairingActivity activity;

    public PairingAccountListener(NativeHuaweiPairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        ActivityResult result2 = result;
        int i = NativeHuaweiPairingActivity.DEFAULT_FLAG;
        NativeHuaweiPairingActivity a = this.activity;
        a.getClass();
        // -1 is Activity.RESULT_OK.
        if (result2.getResultCode() == -1) {
            Intent intent2 = result2.getData();
            if (intent2 != null) {
                String stringExtra = intent2.getStringExtra("extra_huawei_id");
                // A null extra and an empty extra both take this branch.
                if (TextUtils.isEmpty(stringExtra)) {
                    Toast.makeText(a, "\u6ca1\u6709\u8bfb\u53d6\u5230\u534e\u4e3a ID\u3002", Toast.LENGTH_SHORT).show();
                    return;
                }
                TextView textView = a.accountInput;
                // If the account field is null, the ID is not shown, but the fetch is still
                // logged.
                if (textView != null) {
                    textView.setText(stringExtra);
                    a.accountInput.setSelection(stringExtra.length());
                }
                // The log records only that an ID was present, never the ID itself.
                Log.i("NativeHuaweiPair", "Huawei ID fetched from web account; present=true");
            }
        }
    }
}
