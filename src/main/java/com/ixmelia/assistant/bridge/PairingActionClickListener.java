package com.ixmelia.assistant.bridge;

import android.content.Intent;
import android.view.View;

/**
 * kind 0 is the scan button; kind 1 the account dialog's fetch button, which opens the Huawei ID
 * web sign-in (HuaweiIdWebViewActivity, started by name for its result, the ID that
 * PairingAccountListener puts in the dialog).
 */
public final class PairingActionClickListener implements View.OnClickListener {
    public final NativeHuaweiPairingActivity activity;
    public final int kind;

    public PairingActionClickListener(NativeHuaweiPairingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.startScan();
                return;
            default:
                activity.permissionLauncher.launch(new Intent().setClassName(activity,
                        "com.ixmelia.assistant.bridge.HuaweiIdWebViewActivity"));
        }
    }
}
