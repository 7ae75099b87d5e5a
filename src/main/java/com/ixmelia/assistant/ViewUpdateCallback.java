package com.ixmelia.assistant;

import android.view.View;
import android.widget.TextView;

/**
 * Writes the chosen device into one-slot arrays the caller reads back and updates the two views.
 */
public final class ViewUpdateCallback implements DeviceSelectionCallback {
    public final DeviceManageActivity activity;
    public final String[] names;
    public final String[] values;
    public final TextView nameView;
    public final TextView hintView;

    public ViewUpdateCallback(DeviceManageActivity activity, String[] names, String[] values, TextView nameView, TextView hintView) {
        this.activity = activity;
        this.names = names;
        this.values = values;
        this.nameView = nameView;
        this.hintView = hintView;
    }

    @Override
    public final void onDeviceSelected(String name, String iconName) {
        String tag = DeviceManageActivity.TAG;
        DeviceManageActivity local = activity;
        // Only element 0 of names and values is written, so each array needs at least one element.
        names[0] = name;
        values[0] = iconName;
        nameView.setText(iconName);
        nameView.setTextColor(local.getColor(R.color.post_text));
        // The hint is hidden once a device has been chosen.
        hintView.setVisibility(View.GONE);
    }
}
