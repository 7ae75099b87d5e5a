/*
 * Records a device chosen in a selection dialog into the caller's code and name arrays, and shows
 * the name in place of the hint. Writing into the shared arrays makes the choice readable to
 * whoever holds them after the callback returns.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.TextView;

public final class ViewUpdateCallback implements DeviceSelectionCallback {
    public final DeviceManageActivity activity;
    public final String[] codes;
    public final String[] names;
    public final TextView nameView;
    public final TextView hintView;

    public ViewUpdateCallback(DeviceManageActivity activity, String[] codes, String[] names, TextView nameView, TextView hintView) {
        this.activity = activity;
        this.codes = codes;
        this.names = names;
        this.nameView = nameView;
        this.hintView = hintView;
    }

    @Override
    public final void onDeviceSelected(String code, String name) {
        DeviceManageActivity local = activity;
        // Only element 0 of codes and names is written, so each array needs at least one element.
        codes[0] = code;
        names[0] = name;
        nameView.setText(name);
        nameView.setTextColor(local.getColor(R.color.post_text));
        hintView.setVisibility(View.GONE);
    }
}
