package com.ixmelia.assistant.bridge;

import android.view.View;

/**
 * A tap on a candidate row starts pairing with that watch.
 */
public final class ModelClickListener implements View.OnClickListener {
    public final NativeHuaweiPairingActivity activity;
    public final DiscoveredDevice device;

    public ModelClickListener(NativeHuaweiPairingActivity activity, DiscoveredDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void onClick(View view) {
        activity.selectCandidate(device);
    }
}
