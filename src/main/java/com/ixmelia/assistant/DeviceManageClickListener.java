/*
 * Click listener for the two model pickers on the device management screen. Each tap plays the
 * press animation on the tapped view and then opens a picker with a new ModelPickerCallback, built
 * from the names and both text views.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.TextView;

/**
 * Both actions animate the press and open the model picker. They differ only in the flag given to
 * ModelPickerCallback: action 0 passes 1, any other action passes 0.
 */
public final class DeviceManageClickListener implements View.OnClickListener {
    public final int action;
    public final DeviceManageActivity activity;
    /**
     * Passed by reference, together with the two text views, to each new callback, so the callback
     * works on the same array and views held here.
     */
    public final String[] names;
    public final TextView firstView;
    public final TextView secondView;

    public DeviceManageClickListener(DeviceManageActivity deviceManageActivity, String[] strArr, TextView textView, TextView textView2, int i) {
        this.action = i;
        this.activity = deviceManageActivity;
        this.names = strArr;
        this.firstView = textView;
        this.secondView = textView2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                DeviceManageActivity.animatePress(view);
                DeviceManageActivity deviceManageActivity = this.activity;
                String[] strArr = this.names;
                TextView textView = this.firstView;
                TextView textView2 = this.secondView;
                // A fresh callback is created on every tap, and nothing from an earlier tap is
                // reused.
                deviceManageActivity.showModelPicker(new ModelPickerCallback(deviceManageActivity, strArr, textView, textView2, 1));
                return;
            default:
                DeviceManageActivity.animatePress(view);
                DeviceManageActivity deviceManageActivity2 = this.activity;
                String[] strArr2 = this.names;
                TextView textView3 = this.firstView;
                TextView textView4 = this.secondView;
                deviceManageActivity2.showModelPicker(new ModelPickerCallback(deviceManageActivity2, strArr2, textView3, textView4, 0));
                return;
        }
    }
}
