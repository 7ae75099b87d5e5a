package com.ixmelia.assistant;

import android.view.View;

import android.widget.TextView;

/**
 * Both kinds run the same code.
 */
public final class ModelPickerCallback implements DeviceSelectionCallback {
    public final DeviceManageActivity activity;
    public final String[] selected;
    public final TextView titleView;
    public final TextView detailView;
    public final int kind;

    /**
     * selected is a one-element holder. The caller reads the chosen model code from selected[0], so
     * the array must not be empty.
     */
    public ModelPickerCallback(DeviceManageActivity deviceManageActivity, String[] selected, TextView detailView, TextView titleView, int kind) {
        this.kind = kind;
        this.activity = deviceManageActivity;
        this.selected = selected;
        this.detailView = detailView;
        this.titleView = titleView;
    }

    @Override
    public final void onDeviceSelected(String code, String name) {
        switch (this.kind) {
            case 0:
                // Only the code is stored. The name is only displayed.
                this.selected[0] = code;
                this.detailView.setText(name);
                this.detailView.setTextColor(this.activity.getColor(R.color.post_text));
                // The title is hidden once a device is chosen, and is never shown
                // again here.
                this.titleView.setVisibility(View.GONE);
                return;
            default:
                this.selected[0] = code;
                this.detailView.setText(name);
                this.detailView.setTextColor(this.activity.getColor(R.color.post_text));
                this.titleView.setVisibility(View.GONE);
                return;
        }
    }
}
