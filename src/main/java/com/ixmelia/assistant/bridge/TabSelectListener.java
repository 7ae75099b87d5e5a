/*
 * Click handler for one button in a group that acts as a tab selector. It stores its index in a
 * shared one-element array and restyles every button in the group. The chosen button gets the
 * primary background and white text, and the rest get the secondary background and blue text.
 */
package com.ixmelia.assistant.bridge;

import android.view.View;
import android.widget.TextView;

import com.ixmelia.assistant.R;

/**
 * Click listener that highlights the selected button and dims the others.
 */
public final class TabSelectListener implements View.OnClickListener {
    public final NativeHuaweiPairingActivity activity;
    public final int[] selected;
    public final int index;
    public final TextView[] buttons;

    public TabSelectListener(NativeHuaweiPairingActivity activity, int[] selected, int index, TextView[] buttons) {
        this.activity = activity;
        this.selected = selected;
        this.index = index;
        this.buttons = buttons;
    }

    @Override
    public final void onClick(View view) {
        NativeHuaweiPairingActivity a = this.activity;
        a.getClass();
        int[] iArr = this.selected;
        int i2 = this.index;
        // The selected array is one cell shared by the whole group, so whoever reads it afterwards
        // sees the last button clicked.
        iArr[0] = i2;
        // Every button is restyled on each click, which resets the one that was previously chosen.
        for (int i3 = 0; i3 < this.buttons.length; i3++) {
            this.buttons[i3].setBackgroundResource(i3 == i2 ? R.drawable.dialog_primary_action : R.drawable.dialog_secondary_action);
            this.buttons[i3].setTextColor(a.getColor(i3 == i2 ? android.R.color.white : R.color.store_primary_blue));
        }
    }
}
