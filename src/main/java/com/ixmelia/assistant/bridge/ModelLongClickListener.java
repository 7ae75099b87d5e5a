package com.ixmelia.assistant.bridge;

import android.view.View;

/**
 * A long press on a candidate row opens the Huawei account dialog for that watch, not required.
 */
public final class ModelLongClickListener implements View.OnLongClickListener {
    public final NativeHuaweiPairingActivity activity;
    public final DiscoveredDevice device;

    public ModelLongClickListener(NativeHuaweiPairingActivity activity, DiscoveredDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final boolean onLongClick(View view) {
        activity.showAccountDialog(device, false);
        return true;
    }
}
