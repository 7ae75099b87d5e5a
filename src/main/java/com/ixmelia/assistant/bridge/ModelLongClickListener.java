package com.ixmelia.assistant.bridge;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixmelia.assistant.DeviceModel;
import com.ixmelia.assistant.DialogClickListener3;

/**
 * A long press on a candidate row opens the model picker for that watch, listing the models the
 * backend gave (pendingList): 确定 keeps the picked model (DialogClickListener3's pairing branch),
 * 华为账号 opens the Huawei account dialog for that watch, not required.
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
        LinearLayout panel = activity.createDialogPanel("纠正型号");
        // Shared with the confirm listener; -1 until a model is picked.
        int[] selectedIndex = {-1};
        RadioGroup options = new RadioGroup(activity);
        for (int i = 0; i < activity.pendingList.size(); i++) {
            RadioButton option = new RadioButton(activity);
            option.setId(i + 1);
            option.setText(((DeviceModel) activity.pendingList.get(i)).getName());
            options.addView(option);
        }
        options.setOnCheckedChangeListener((group, checkedId) -> selectedIndex[0] = checkedId - 1);
        panel.addView(options);
        TextView accountButton = activity.createDialogButton(false, "华为账号");
        TextView confirmButton = activity.createDialogButton(true, "确定");
        panel.addView(accountButton, new LinearLayout.LayoutParams(-1, activity.dpToPx(48)));
        panel.addView(confirmButton, new LinearLayout.LayoutParams(-1, activity.dpToPx(48)));
        AlertDialog dialog = activity.showCustomDialog(panel);
        accountButton.setOnClickListener(v -> {
            dialog.dismiss();
            activity.showAccountDialog(device, false);
        });
        confirmButton.setOnClickListener(new DialogClickListener3(activity, selectedIndex, device, dialog, 6));
        return true;
    }
}
