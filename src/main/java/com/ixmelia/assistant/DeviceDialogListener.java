/*
 * Handles taps on a device row, where the constructor's int picks the action: 0 opens a rename
 * dialog, 1 opens a model-selection dialog, 2 starts a background request for the device, and any
 * other value asks the user to confirm unbinding. Every branch first plays the press animation and
 * then reads the row adapter's callback. When that callback is null, the tap only animates. Both
 * dialogs are built in code through helper methods on DeviceManageActivity (dpToPx,
 * createMarginParams, createLabel, createButton, createDialog). The dialog is created before its
 * button listeners, because those listeners need a reference to it, and it is shown only after
 * they are attached.
 */
package com.ixmelia.assistant;

import android.app.Dialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class DeviceDialogListener implements View.OnClickListener {
    /**
     * Branch selector for onClick: 0 renames, 1 changes the model, 2 runs the request, and any
     * other value unbinds.
     */
    public final int type;
    public final DeviceViewHolder holder;
    public final Device device;

    /**
     * The argument order is holder, device, then type, which is not the same as the field order.
     */
    public DeviceDialogListener(DeviceViewHolder deviceViewHolder, Device device, int i) {
        this.type = i;
        this.holder = deviceViewHolder;
        this.device = device;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        Device device = this.device;
        DeviceViewHolder deviceViewHolder = this.holder;
        switch (type) {
            case 0:
                DeviceViewHolder.animatePress(view);
                // The activity is reached only through the adapter's callback, so a row whose
                // adapter has no callback can open no dialog.
                DeviceManageCallback deviceManageCallback = deviceViewHolder.adapter.callback;
                if (deviceManageCallback != null) {
                    final DeviceManageActivity deviceManageActivity = deviceManageCallback.activity;
                    LinearLayout linearLayout = new LinearLayout(deviceManageActivity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setPadding(deviceManageActivity.dpToPx(20), deviceManageActivity.dpToPx(20), deviceManageActivity.dpToPx(20), deviceManageActivity.dpToPx(16));
                    linearLayout.setBackgroundResource(R.drawable.device_dialog_background);
                    TextView textView = new TextView(deviceManageActivity);
                    textView.setText("修改设备名称");
                    textView.setTextSize(18.0f);
                    // Style 1 is Typeface.BOLD, applied on top of the view's current typeface.
                    textView.setTypeface(textView.getTypeface(), 1);
                    textView.setTextColor(deviceManageActivity.getColor(R.color.post_text));
                    linearLayout.addView(textView);
                    TextView textView2 = new TextView(deviceManageActivity);
                    textView2.setText("设置一个便于识别的设备名称。");
                    textView2.setTextSize(13.0f);
                    textView2.setTextColor(deviceManageActivity.getColor(R.color.post_text_soft));
                    linearLayout.addView(textView2, deviceManageActivity.createMarginParams(6));
                    linearLayout.addView(deviceManageActivity.createLabel("设备名称"), deviceManageActivity.createMarginParams(16));
                    final EditText editText = new EditText(deviceManageActivity);
                    editText.setBackgroundResource(R.drawable.device_dialog_input);
                    editText.setTextColor(deviceManageActivity.getColor(R.color.post_text));
                    editText.setHintTextColor(deviceManageActivity.getColor(R.color.post_text_soft));
                    editText.setHint("例如：我的 GT4");
                    // A null name gives an empty field rather than the text "null". The next line
                    // puts the cursor after the existing text so the user can edit its end.
                    editText.setText(device.getName() != null ? device.getName() : "");
                    editText.setSelection(editText.getText().length());
                    editText.setSingleLine(true);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    editText.setPadding(deviceManageActivity.dpToPx(14), deviceManageActivity.dpToPx(14), deviceManageActivity.dpToPx(14), deviceManageActivity.dpToPx(14));
                    linearLayout.addView(editText, deviceManageActivity.createMarginParams(8));
                    // Error line for the rename dialog. It starts GONE, and the save listener is
                    // the only other place it is passed to.
                    final TextView textView3 = new TextView(deviceManageActivity);
                    textView3.setTextColor(deviceManageActivity.getColor(R.color.post_like_active));
                    textView3.setTextSize(13.0f);
                    textView3.setVisibility(View.GONE);
                    linearLayout.addView(textView3, deviceManageActivity.createMarginParams(10));
                    LinearLayout linearLayout2 = new LinearLayout(deviceManageActivity);
                    linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                    // Gravity.END packs the two buttons against the trailing edge of the row.
                    linearLayout2.setGravity(Gravity.END);
                    linearLayout.addView(linearLayout2, deviceManageActivity.createMarginParams(18));
                    View cancelButton = deviceManageActivity.createButton("取消", R.drawable.profile_outline_button, deviceManageActivity.getColor(R.color.post_text_soft));
                    // A text colour of -1 is 0xFFFFFFFF, opaque white, drawn on the accent
                    // background.
                    View saveButton = deviceManageActivity.createButton("保存", R.drawable.post_accent_button, -1);
                    // Cancel is 88 by 44 dp. Save is wider at 112 by 44 dp and sits 10 dp to its
                    // right.
                    linearLayout2.addView(cancelButton, new LinearLayout.LayoutParams(deviceManageActivity.dpToPx(88), deviceManageActivity.dpToPx(44)));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(deviceManageActivity.dpToPx(112), deviceManageActivity.dpToPx(44));
                    layoutParams.leftMargin = deviceManageActivity.dpToPx(10);
                    linearLayout2.addView(saveButton, layoutParams);
                    AlertDialog nameDialog = deviceManageActivity.createDialog(linearLayout);
                    cancelButton.setOnClickListener(new DismissClickListener(deviceManageActivity, nameDialog, 1));
                    Dialog dialog = nameDialog;
                    // Save listener mode 1 gets the input field, the error line, the device and
                    // the dialog, so it can read the name, report problems, and close the dialog
                    // itself.
                    saveButton.setOnClickListener(new DialogClickListener2(deviceManageActivity, editText, textView3, device, dialog, 1));
                    dialog.show();
                    return;
                }
                return;
            case 1:
                DeviceViewHolder.animatePress(view);
                DeviceManageCallback deviceManageCallback2 = deviceViewHolder.adapter.callback;
                if (deviceManageCallback2 != null) {
                    final DeviceManageActivity deviceManageActivity2 = deviceManageCallback2.activity;
                    LinearLayout linearLayout3 = new LinearLayout(deviceManageActivity2);
                    linearLayout3.setOrientation(LinearLayout.VERTICAL);
                    linearLayout3.setPadding(deviceManageActivity2.dpToPx(20), deviceManageActivity2.dpToPx(20), deviceManageActivity2.dpToPx(20), deviceManageActivity2.dpToPx(16));
                    linearLayout3.setBackgroundResource(R.drawable.device_dialog_background);
                    TextView textView4 = new TextView(deviceManageActivity2);
                    textView4.setText("修改设备型号");
                    textView4.setTextSize(18.0f);
                    textView4.setTypeface(textView4.getTypeface(), 1);
                    textView4.setTextColor(deviceManageActivity2.getColor(R.color.post_text));
                    linearLayout3.addView(textView4);
                    TextView textView5 = new TextView(deviceManageActivity2);
                    textView5.setText("选择设备对应的型号，用于匹配构建和安装。");
                    textView5.setTextSize(13.0f);
                    textView5.setTextColor(deviceManageActivity2.getColor(R.color.post_text_soft));
                    linearLayout3.addView(textView5, deviceManageActivity2.createMarginParams(6));
                    linearLayout3.addView(deviceManageActivity2.createLabel("设备型号"), deviceManageActivity2.createMarginParams(16));
                    // Single-element arrays act as shared mutable holders. The same strArr goes to
                    // both the picker listener and the save listener, so any value the picker
                    // stores there is the one save reads. strArr2 holds the display text.
                    final String[] strArr = {device.getModel()};
                    // The display text falls back to the raw model when no model name is set. If
                    // both are null, the selector starts with no text.
                    final String[] strArr2 = {device.getModelName() != null ? device.getModelName() : device.getModel()};
                    final TextView textView6 = new TextView(deviceManageActivity2);
                    textView6.setText(strArr2[0]);
                    textView6.setTextSize(14.0f);
                    textView6.setTextColor(deviceManageActivity2.getColor(R.color.post_text));
                    textView6.setBackgroundResource(R.drawable.device_dialog_select);
                    textView6.setPadding(deviceManageActivity2.dpToPx(14), deviceManageActivity2.dpToPx(14), deviceManageActivity2.dpToPx(14), deviceManageActivity2.dpToPx(14));
                    linearLayout3.addView(textView6, deviceManageActivity2.createMarginParams(8));
                    final TextView textView7 = new TextView(deviceManageActivity2);
                    textView7.setTextColor(deviceManageActivity2.getColor(R.color.post_like_active));
                    textView7.setTextSize(13.0f);
                    textView7.setVisibility(View.GONE);
                    linearLayout3.addView(textView7, deviceManageActivity2.createMarginParams(10));
                    LinearLayout linearLayout4 = new LinearLayout(deviceManageActivity2);
                    linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout4.setGravity(Gravity.END);
                    linearLayout3.addView(linearLayout4, deviceManageActivity2.createMarginParams(18));
                    View cancelButton2 = deviceManageActivity2.createButton("取消", R.drawable.profile_outline_button, deviceManageActivity2.getColor(R.color.post_text_soft));
                    View saveButton2 = deviceManageActivity2.createButton("保存", R.drawable.post_accent_button, -1);
                    linearLayout4.addView(cancelButton2, new LinearLayout.LayoutParams(deviceManageActivity2.dpToPx(88), deviceManageActivity2.dpToPx(44)));
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(deviceManageActivity2.dpToPx(112), deviceManageActivity2.dpToPx(44));
                    layoutParams2.leftMargin = deviceManageActivity2.dpToPx(10);
                    linearLayout4.addView(saveButton2, layoutParams2);
                    AlertDialog modelDialog = deviceManageActivity2.createDialog(linearLayout3);
                    // Tapping the selector opens the picker (mode 2), which receives both holders,
                    // the selector view, and the error line.
                    textView6.setOnClickListener(new DialogClickListener2(deviceManageActivity2, strArr, strArr2, textView6, textView7, 2));
                    cancelButton2.setOnClickListener(new DismissClickListener(deviceManageActivity2, modelDialog, 2));
                    Dialog dialog2 = modelDialog;
                    // Save mode 3 receives only strArr, the model value, and not the display name
                    // in strArr2.
                    saveButton2.setOnClickListener(new DialogClickListener2(deviceManageActivity2, strArr, textView7, device, dialog2, 3));
                    dialog2.show();
                    return;
                }
                return;
            case 2:
                DeviceViewHolder.animatePress(view);
                DeviceManageCallback deviceManageCallback3 = deviceViewHolder.adapter.callback;
                if (deviceManageCallback3 != null) {
                    DeviceManageActivity deviceManageActivity3 = deviceManageCallback3.activity;
                    // The progress bar is shown before the request starts; this branch never
                    // hides it, so the callback must.
                    deviceManageActivity3.progressBar.setVisibility(View.VISIBLE);
                    ApiService apiService = deviceManageActivity3.deviceRepository;
                    int deviceId = device.getId();
                    // Callback type 4 and task type 4 form the pair for this request. The task
                    // runs on the repository's executor, so the click returns at once.
                    DeviceManageCallback onlineCallback = new DeviceManageCallback(deviceManageActivity3, 4);
                    apiService.executor.execute(new ApiRequestTask2(apiService, onlineCallback, deviceId, 4));
                    return;
                }
                return;
            default:
                DeviceViewHolder.animatePress(view);
                DeviceManageCallback deviceManageCallback4 = deviceViewHolder.adapter.callback;
                if (deviceManageCallback4 != null) {
                    DeviceManageActivity deviceManageActivity4 = deviceManageCallback4.activity;
                    // Confirmation dialog: the confirm button runs CallbackTask type 24 with this
                    // device, while cancel has no action and only closes the dialog. A null device
                    // name is shown as the text null inside the quotes.
                    ui.DialogHelper.show(deviceManageActivity4, "解绑设备", "请仅在不再使用设备 \"" + device.getName() + "\" 时解绑。\n\n解绑可能导致该设备关联的订单数据丢失，后续无法更新或重新安装已获取的应用；已安装在手表上的应用不受影响。\n\n解绑不能解决连接、安装或签名问题。请先尝试对应的修复功能，确认风险后再继续。", null, true, "已知晓，继续解绑", new CallbackTask(deviceManageActivity4, 24, device), "取消", null, null, null);
                    return;
                }
                return;
        }
    }
}
