/*
 * A click listener shared by two device dialogs; its mode picks both the branch and how the
 * untyped constructor values are cast. Modes 0 and 1 both confirm DeviceManageActivity's
 * add-device dialog: they read and trim the UDID and name inputs and show the first failed check
 * in the error text. Only when every check passes do they dismiss the dialog, show the progress
 * bar and run a BackgroundTask on the ApiService executor, with a DeviceManageCallback in mode 3
 * receiving the result. The two modes differ in which input value1 holds and in the order of the
 * checks. Any other mode handles a tap on a device card in AppDetailActivity's watch picker.
 */
package com.ixmelia.assistant;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 设备相关对话框的统一点击监听
 * 通过 mode 参数区分手表选择确定按钮和添加设备确认按钮
 */
public final class DeviceDialogClickListener implements View.OnClickListener {

    /**
     * The owner, value and view arguments must match the types cast for this mode, or onClick
     * throws ClassCastException.
     */
    public final int mode;

    public DeviceDialogClickListener(androidx.appcompat.app.AppCompatActivity owner,
            Object value1,
            Object value2,
            View view,
            Object value3,
            KeyEvent.Callback keyCallback,
            int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value1 = value1;
        this.value2 = value2;
        this.view = view;
        this.value3 = value3;
        this.keyCallback = keyCallback;
    }

    /** owner: DeviceManageActivity / AppDetailActivity */
    public final androidx.appcompat.app.AppCompatActivity owner;
    /** value1: 第一个输入框 / int[] selectedIndex */
    public final Object value1;
    /** value2: 第二个输入框 / 设备卡片列表 */
    public final Object value2;
    /** value3: 已选型号 / 设备选项列表 */
    public final Object value3;
    /** 对话框，或确定按钮（Button） */
    public final KeyEvent.Callback keyCallback;
    /** 错误提示文本，或被点击的设备卡片 */
    public final View view;

    @Override
    public final void onClick(View v) {
        switch (mode) {
            // ---- 手表选择确定按钮 ----
            default: {
                AppDetailActivity activity = (AppDetailActivity) owner;
                // value1 is a one-element array shared with the dialog, so the chosen index
                // outlives this click; value3 holds the DeviceAppSelection for each card, in the
                // same order as the cards in value2.
                int[] selectedIndex = (int[]) value1;
                ArrayList confirmButtons = (ArrayList) value2;
                ArrayList selections = (ArrayList) value3;
                Button actionButton = (Button) keyCallback;
                // Here view is the tapped card. If it is not in the list, indexOf gives -1 and no
                // card is drawn as selected.
                selectedIndex[0] = confirmButtons.indexOf(view);
                // Every card is redrawn so the previous highlight is cleared; for example, tapping
                // the third of four cards sets the index to 2, and only idx 2 is bound as
                // selected.
                for (int idx = 0; idx < confirmButtons.size(); idx++) {
                    View c = (View) confirmButtons.get(idx);
                    DeviceAppSelection s = (DeviceAppSelection) selections.get(idx);
                    activity.bindDeviceCard(c, s, idx == selectedIndex[0]);
                }
                actionButton.setEnabled(true);
                break;
            }

            // ---- 添加设备确认按钮（先校验名称）----
            case 1: {
                DeviceManageActivity activity = (DeviceManageActivity) owner;
                EditText deviceNameInput = (EditText) value1;
                EditText udidInput = (EditText) value2;
                TextView errorText = (TextView) view;
                String[] selectedModel = (String[]) value3;
                androidx.appcompat.app.AlertDialog addDeviceDialog = (androidx.appcompat.app.AlertDialog) keyCallback;

                // The press animation runs before validation, so rejected taps animate too.
                DeviceManageActivity.animatePress(v);
                String deviceName = deviceNameInput.getText().toString().trim();
                String udid = udidInput.getText().toString().trim();

                // Mode 1 checks in this order: name, UDID present, UDID length, model. The first
                // failure shows its message, and break leaves the dialog open.
                if (TextUtils.isEmpty(deviceName)) {
                    DeviceManageActivity.fadeInText(errorText, "请先设置设备名称");
                    break;
                }
                if (TextUtils.isEmpty(udid)) {
                    DeviceManageActivity.fadeInText(errorText, "请先确认设备 UDID");
                    break;
                }
                // Length is counted after trimming and must be exactly 64; a 63-character input
                // shows "当前为 63 位". The characters themselves are not checked.
                if (udid.length() != 64) {
                    DeviceManageActivity.fadeInText(errorText, "设备 UDID 必须是 64 位，当前为 " + udid.length() + " 位");
                    break;
                }
                // isEmpty rejects both a null and an empty model.
                if (TextUtils.isEmpty(selectedModel[0])) {
                    DeviceManageActivity.fadeInText(errorText, "请选择设备型号");
                    break;
                }
                // The dialog is dismissed only after all checks have passed.
                addDeviceDialog.dismiss();
                String deviceModel = selectedModel[0];
                activity.progressBar.setVisibility(View.VISIBLE);
                ApiService apiClient = activity.deviceRepository;
                DeviceManageCallback callback = new DeviceManageCallback(activity, 3);
                // The request runs on the executor rather than the click thread, and the progress
                // bar is shown before it starts.
                apiClient.executor.execute(new app.task.BackgroundTask(apiClient, callback, udid, deviceName, deviceModel, 1));
                break;
            }

            case 0: {
                // ---- 添加设备确认按钮（先校验 UDID）----
                DeviceManageActivity activity = (DeviceManageActivity) owner;
                // In mode 0, value1 is the UDID input and value2 the name input, the reverse of
                // mode 1, and the UDID is checked before the name.
                EditText udidInput = (EditText) value1;
                EditText deviceNameInput = (EditText) value2;
                TextView errorText = (TextView) view;
                String[] selectedModel = (String[]) value3;
                androidx.appcompat.app.AlertDialog addDeviceDialog = (androidx.appcompat.app.AlertDialog) keyCallback;

                DeviceManageActivity.animatePress(v);
                String udid = udidInput.getText().toString().trim();
                String deviceName = deviceNameInput.getText().toString().trim();

                if (TextUtils.isEmpty(udid)) {
                    DeviceManageActivity.fadeInText(errorText, "请先填写设备 UDID");
                    break;
                }
                if (udid.length() != 64) {
                    DeviceManageActivity.fadeInText(errorText, "设备 UDID 必须是 64 位，当前为 " + udid.length() + " 位");
                    break;
                }
                if (TextUtils.isEmpty(deviceName)) {
                    DeviceManageActivity.fadeInText(errorText, "请先设置设备名称");
                    break;
                }
                // Only a null model is rejected here, so an empty string passes; mode 1 rejects
                // both.
                if (selectedModel[0] == null) {
                    DeviceManageActivity.fadeInText(errorText, "请选择设备型号");
                    break;
                }

                addDeviceDialog.dismiss();
                String deviceModel = selectedModel[0];
                activity.progressBar.setVisibility(View.VISIBLE);
                ApiService apiClient = activity.deviceRepository;
                DeviceManageCallback callback = new DeviceManageCallback(activity, 3);
                apiClient.executor.execute(new app.task.BackgroundTask(apiClient, callback, udid, deviceName, deviceModel, 1));
                break;
            }
        }
    }
}
