/*
 * Handles clicks on the device management screen by an action code fixed at construction. Code 0
 * closes the screen, 1 shows a dialog offering two ways to add a device, and any other code opens
 * the UID tutorial. Every code except 0 first plays the activity's press animation on the clicked
 * view.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DeviceManageClickListener2 implements View.OnClickListener {
    public final int action;
    public final DeviceManageActivity activity;

    /**
     * action selects the branch in onClick. The activity is the context for every view, dialog and
     * intent built there.
     */
    public DeviceManageClickListener2(DeviceManageActivity deviceManageActivity, int i) {
        this.action = i;
        this.activity = deviceManageActivity;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0: {
                DeviceManageActivity deviceManageActivity = this.activity;
                deviceManageActivity.finish();
                return;
            }
            case 1: {
                DeviceManageActivity deviceManageActivity3 = this.activity;
                DeviceManageActivity.animatePress(view);
                LinearLayout linearLayout = new LinearLayout(deviceManageActivity3);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // Padding is 20 dp on the left, top and right and 18 dp at the bottom, converted
                // with the activity's dpToPx.
                linearLayout.setPadding(deviceManageActivity3.dpToPx(20), deviceManageActivity3.dpToPx(20), deviceManageActivity3.dpToPx(20), deviceManageActivity3.dpToPx(18));
                linearLayout.setBackgroundResource(R.drawable.device_dialog_background);
                TextView textView = new TextView(deviceManageActivity3);
                textView.setText("添加设备");
                textView.setTextSize(18.0f);
                // Style 1 is Typeface.BOLD, applied to the current family.
                textView.setTypeface(textView.getTypeface(), 1);
                textView.setTextColor(deviceManageActivity3.getColor(R.color.post_text));
                linearLayout.addView(textView);
                TextView textView2 = new TextView(deviceManageActivity3);
                textView2.setText("可直接从已连接设备添加，也可手动输入 UDID 自定义添加。");
                textView2.setTextSize(13.0f);
                textView2.setTextColor(deviceManageActivity3.getColor(R.color.post_text_soft));
                // Margins are 8 dp under this hint, 14 dp before the first option row and 12 dp
                // before the second.
                linearLayout.addView(textView2, deviceManageActivity3.createMarginParams(8));
                View createDeviceRow = deviceManageActivity3.createDeviceRow("从已连接设备添加", "自动获取设备 UDID 和型号");
                View createDeviceRow2 = deviceManageActivity3.createDeviceRow("自定义添加", "手动选择型号并输入 UDID");
                linearLayout.addView(createDeviceRow, deviceManageActivity3.createMarginParams(14));
                linearLayout.addView(createDeviceRow2, deviceManageActivity3.createMarginParams(12));
                // The dialog is built before the row listeners so that both can receive it. Codes
                // 1 and 2 let DeviceManageClickListener3 tell the two rows apart.
                androidx.appcompat.app.AlertDialog createDialog = deviceManageActivity3.createDialog(linearLayout);
                createDeviceRow.setOnClickListener(new DeviceManageClickListener3(deviceManageActivity3, createDialog, 1));
                createDeviceRow2.setOnClickListener(new DeviceManageClickListener3(deviceManageActivity3, createDialog, 2));
                createDialog.show();
                return;
            }
            default: {
                DeviceManageActivity deviceManageActivity4 = this.activity;
                DeviceManageActivity.animatePress(view);
                deviceManageActivity4.startActivity(new Intent(deviceManageActivity4, UidTutorialActivity.class));
                return;
            }
        }
    }
}
