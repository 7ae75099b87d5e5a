/*
 * Handles selection of one option in a WatchFaceDetailActivity list. It records its own index in a
 * selection array shared with the other options. It then rebinds every option view with its
 * DeviceInfo, marking only the chosen one as selected, and enables the confirm button.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.Button;

import com.ixmelia.assistant.bridge.DeviceInfo;

import java.util.ArrayList;

public final class WatchFaceSelectListener implements View.OnClickListener {
    public final WatchFaceDetailActivity activity;
    public final int index;
    public final Button button;
    /**
     * This one-element array is shared by every option's listener, so the last click wins.
     */
    public final int[] selection;
    public final ArrayList views;
    public final ArrayList bridges;
    public WatchFaceSelectListener(WatchFaceDetailActivity watchFaceDetailActivity, int[] iArr, int i, ArrayList arrayList, ArrayList arrayList2, Button button) {
        this.activity = watchFaceDetailActivity;
        this.selection = iArr;
        this.index = i;
        this.views = arrayList;
        this.bridges = arrayList2;
        this.button = button;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = WatchFaceDetailActivity.DEFAULT_STATE;
        this.selection[0] = this.index;
        // Views and bridges are paired by index, so bridges needs at least as many entries as
        // views.
        for (int i2 = 0; i2 < this.views.size(); i2++) {
            this.activity.bindDeviceOption((View)this.views.get(i2), (DeviceInfo)this.bridges.get(i2), i2 == this.selection[0]);
        }
        // The button is enabled once any option has been chosen.
        this.button.setEnabled(true);
    }
}
