/*
 * Responds to buttons in the device-adding dialogs of DeviceManageActivity. Mode 0 returns to
 * MainActivity, mode 2 and every other value reopen the add-device dialog, and mode 1 builds a
 * picker from the devices the watch bridge reports. For each device, mode 1 resolves a display
 * name, a catalogue model and a UDID, and wraps them in a ConnectedWatchCandidate. It then lays
 * out one row per candidate in a new dialog, and each row hands its candidate to
 * DeviceClickListener. Every branch dismisses the dialog that owns the tapped button before moving
 * on.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelia.assistant.bridge.AddressFormatter;
import com.ixmelia.assistant.bridge.AssistantConstants;
import com.ixmelia.assistant.bridge.WatchModelOverrides;
import com.ixmelia.assistant.bridge.DeviceInfo;
import app.watch.WatchBridgeDispatcher;
import matching.ModelMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click handler for the add-device dialogs of {@link DeviceManageActivity}; {@code mode} selects the action.
 */
public final class DeviceManageClickListener3 implements View.OnClickListener {
    /**
     * Selects the branch in onClick; 2, 3 and any value not listed all reach the same default
     * branch.
     */
    public final int mode;
    public final DeviceManageActivity activity;
    /**
     * The dialog holding the tapped button; each branch dismisses it first.
     */
    public final androidx.appcompat.app.AlertDialog dialog;

    public DeviceManageClickListener3(DeviceManageActivity deviceManageActivity, androidx.appcompat.app.AlertDialog pairingDialog, int i) {
        this.mode = i;
        this.activity = deviceManageActivity;
        this.dialog = pairingDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                DeviceManageActivity.animatePress(view);
                this.dialog.dismiss();
                // CLEAR_TOP brings an existing MainActivity forward and drops activities above it,
                // and the tab key "gadg" travels as the openTab extra.
                Intent intent = new Intent(this.activity, MainActivity.class);
                intent.putExtra("openTab", "gadg");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.activity.startActivity(intent);
                return;
            case 1:
                DeviceManageActivity.animatePress(view);
                this.dialog.dismiss();
                DeviceManageActivity deviceManageActivity = this.activity;
                List<DeviceModel> list = deviceManageActivity.modelList;
                // With no models loaded no device could be matched, so the picker is not built and
                // a toast asks the user to retry.
                if (list.isEmpty()) {
                    Toast.makeText(deviceManageActivity, "设备型号加载中，请稍后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<ConnectedWatchCandidate> strings = new ArrayList<>();
                // initBridge is called with the application context, not the activity, before the
                // device list is read from the same shared holder.
                WatchBridgeDispatcher holder = AssistantConstants.defaultHolder;
                holder.initBridge(deviceManageActivity.getApplicationContext());
                ArrayList<DeviceInfo> devices = holder.snapshotDevices();

                for (DeviceInfo device : devices) {
                    String device_name;
                    // A null entry still produces a row with an empty name, no model and an empty
                    // UDID, so it ends up disabled under the placeholder name.
                    if (device == null) {
                        device_name = "";
                    } else {
                        // The stored name wins; the bridge-reported name is used only when
                        // that result is empty.
                        device_name = WatchModelOverrides.getWatchName(deviceManageActivity, device.address);
                        if (TextUtils.isEmpty(device_name)) {
                            device_name = device.name;
                        }
                    }

                    DeviceModel matchedModel = null;
                    if (!list.isEmpty()) {
                        String targetAddress = device != null ? device.address : null;
                        // The override code is read from the watch_model_overrides preferences
                        // under a key built from the device address and "code".
                        String face_model_code = deviceManageActivity.getApplicationContext().getSharedPreferences("watch_model_overrides", 0).getString(WatchModelOverrides.key(targetAddress, "code"), null);

                        // A saved override code wins; without a match, fall back to the name and alias scoring.
                        if (!TextUtils.isEmpty(face_model_code)) {
                            // The first model whose code equals the override exactly is taken; an
                            // override naming no loaded model leaves matchedModel null and falls
                            // through to scoring.
                            for (DeviceModel candidate : list) {
                                String candidate_code = candidate.getCode();
                                if (TextUtils.equals(face_model_code, candidate_code)) {
                                    matchedModel = candidate;
                                    break;
                                }
                            }
                        }

                        if (matchedModel == null) {
                            List<String> aliases = device != null ? device.fingerprints : null;
                            if (!list.isEmpty()) {
                                // Search terms are the resolved name followed by every non-empty
                                // fingerprint; with no terms scoring is skipped and the device
                                // stays unmatched.
                                List<String> searchTerms = new ArrayList<>();
                                if (!TextUtils.isEmpty(device_name)) {
                                    searchTerms.add(device_name);
                                }
                                if (aliases != null) {
                                    for (String alias : aliases) {
                                        if (!TextUtils.isEmpty(alias)) {
                                            searchTerms.add(alias);
                                        }
                                    }
                                }
                                if (!searchTerms.isEmpty()) {
                                    // Starting at -1 lets a first candidate scoring 0 be taken,
                                    // and the strict comparison keeps the earliest of equally
                                    // scored models. With scores 0, 3, 3 the second model wins
                                    // with 3. If every score is 0, the first model is picked and
                                    // then cleared below, because a best score of 0 or less counts
                                    // as no match.
                                    int bestScore = -1;
                                    for (DeviceModel candidate : list) {
                                        int localScore = ModelMatcher.scoreDeviceModel(candidate, searchTerms);
                                        if (localScore > bestScore) {
                                            bestScore = localScore;
                                            matchedModel = candidate;
                                        }
                                    }
                                    if (bestScore <= 0) {
                                        matchedModel = null;
                                    }
                                }
                            }
                        }
                    }

                    String rawUdid;
                    // The bridge's uid is preferred; otherwise a UDID is built from serial and
                    // address, and a null result becomes an empty string so later checks only need
                    // isEmpty.
                    if (device != null) {
                        rawUdid = device.uid;
                        if (TextUtils.isEmpty(rawUdid)) {
                            rawUdid = AddressFormatter.buildUdid(device.serial, device.address);
                            if (rawUdid == null) {
                                rawUdid = "";
                            }
                        }
                    } else {
                        rawUdid = "";
                    }

                    // A row is selectable only when all four hold: a real device, connected, a
                    // matched model and a non-empty UDID.
                    boolean canAdd = device != null && device.connected && matchedModel != null && !TextUtils.isEmpty(rawUdid);

                    String statusText;
                    // The status names the first problem in this order: no model, then no UDID,
                    // then not connected. A connected device with a model but no UDID shows the
                    // UDID message. The status is empty exactly when canAdd is true.
                    if (matchedModel == null) {
                        statusText = "未识别到匹配型号，请使用自定义添加";
                    } else if (TextUtils.isEmpty(rawUdid)) {
                        statusText = "暂时无法读取 UDID，请先完成连接";
                    } else {
                        statusText = (device != null && device.connected) ? "" : "设备未连接，请先前往连接";
                    }

                    // Unmatched devices carry an empty code and a fallback model name, and the
                    // UDID is passed even when the row is disabled.
                    strings.add(new ConnectedWatchCandidate(
                            TextUtils.isEmpty(device_name) ? "未命名设备" : device_name,
                            matchedModel != null ? matchedModel.getCode() : "",
                            matchedModel != null ? matchedModel.getName() : "未识别型号",
                            rawUdid,
                            canAdd,
                            statusText
                    ));
                }

                // Only an empty snapshot reaches this, since null entries were turned into rows
                // above.
                if (strings.isEmpty()) {
                    deviceManageActivity.showNotConnectedDialog("当前还没有检测到设备", "请先前往连接设备，连接成功后即可自动识别 UDID 和型号。");
                    return;
                }

                ScrollView scrollView = new ScrollView(deviceManageActivity);
                // setFillViewport stretches the content to the dialog height when the list is
                // short.
                scrollView.setFillViewport(true);
                scrollView.setBackgroundResource(R.drawable.device_dialog_background);

                LinearLayout content = new LinearLayout(deviceManageActivity);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setPadding(
                        deviceManageActivity.dpToPx(18),
                        deviceManageActivity.dpToPx(18),
                        deviceManageActivity.dpToPx(18),
                        deviceManageActivity.dpToPx(16)
                );
                scrollView.addView(content);

                TextView title = new TextView(deviceManageActivity);
                title.setText("从已连接设备添加");
                title.setTextSize(18.0f);
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                title.setTextColor(deviceManageActivity.getColor(R.color.post_text));
                content.addView(title);

                TextView subtitle = new TextView(deviceManageActivity);
                subtitle.setText("已连接的设备可直接选择，未连接设备会置灰并提示前往连接。");
                subtitle.setTextSize(13.0f);
                subtitle.setTextColor(deviceManageActivity.getColor(R.color.post_text_soft));
                content.addView(subtitle, deviceManageActivity.createMarginParams(6));

                // The dialog is created before the rows because every row, button and custom-add
                // listener needs it in order to dismiss it. It is shown only after all of them are
                // added.
                androidx.appcompat.app.AlertDialog pairingDialog = deviceManageActivity.createDialog(scrollView);

                for (ConnectedWatchCandidate device_info : strings) {
                    LinearLayout deviceView = new LinearLayout(deviceManageActivity);
                    deviceView.setOrientation(LinearLayout.HORIZONTAL);
                    deviceView.setGravity(Gravity.CENTER_VERTICAL);
                    deviceView.setPadding(
                            deviceManageActivity.dpToPx(14),
                            deviceManageActivity.dpToPx(14),
                            deviceManageActivity.dpToPx(14),
                            deviceManageActivity.dpToPx(14)
                    );
                    deviceView.setBackgroundResource(R.drawable.device_dialog_select);
                    deviceView.setClickable(true);
                    deviceView.setFocusable(true);

                    boolean enabled = device_info.enabled;
                    if (!enabled) {
                        // Disabled rows are only dimmed. They stay clickable and still get
                        // listeners, which receive the ConnectedWatchCandidate with its enabled flag.
                        deviceView.setAlpha(0.55f);
                    }

                    deviceView.addView(deviceManageActivity.createIconView(18, false), new LinearLayout.LayoutParams(deviceManageActivity.dpToPx(22), deviceManageActivity.dpToPx(22)));

                    LinearLayout textGroup = new LinearLayout(deviceManageActivity);
                    textGroup.setOrientation(LinearLayout.VERTICAL);
                    // Width 0 with weight 1 gives the text column all the space left between icon
                    // and button; -2 is WRAP_CONTENT for the height.
                    LinearLayout.LayoutParams textGroupParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    textGroupParams.leftMargin = deviceManageActivity.dpToPx(12);
                    deviceView.addView(textGroup, textGroupParams);

                    TextView deviceNameView = new TextView(deviceManageActivity);
                    deviceNameView.setText(device_info.name);
                    deviceNameView.setTextSize(15.0f);
                    deviceNameView.setTypeface(deviceNameView.getTypeface(), Typeface.BOLD);
                    deviceNameView.setTextColor(deviceManageActivity.getColor(R.color.post_text));
                    textGroup.addView(deviceNameView);

                    TextView modelView = new TextView(deviceManageActivity);
                    modelView.setText(device_info.modelName);
                    modelView.setTextSize(12.0f);
                    modelView.setTextColor(deviceManageActivity.getColor(R.color.post_text_soft));
                    LinearLayout.LayoutParams modelParams = new LinearLayout.LayoutParams(-2, -2);
                    modelParams.topMargin = deviceManageActivity.dpToPx(4);
                    textGroup.addView(modelView, modelParams);

                    TextView desc = new TextView(deviceManageActivity);
                    desc.setText(enabled ? "已连接，可直接添加" : device_info.statusText);
                    desc.setTextSize(12.0f);
                    desc.setTextColor(enabled ? deviceManageActivity.getColor(R.color.post_accent) : deviceManageActivity.getColor(R.color.post_like_active));
                    LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-2, -2);
                    descParams.topMargin = deviceManageActivity.dpToPx(4);
                    textGroup.addView(desc, descParams);

                    // Enabled rows get a filled accent button with white text (-1 is the colour
                    // int for opaque white); disabled rows get an outline button with soft text
                    // and a go-to-connect label.
                    View actionButton = deviceManageActivity.createButton(
                            enabled ? "选择" : "前往连接",
                            enabled ? R.drawable.post_accent_button : R.drawable.profile_outline_button,
                            enabled ? -1 : deviceManageActivity.getColor(R.color.post_text_soft)
                    );
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                            deviceManageActivity.dpToPx(88),
                            deviceManageActivity.dpToPx(40)
                    );
                    deviceView.addView(actionButton, buttonParams);

                    // Row and button share the same candidate and dialog and differ only in mode,
                    // 0 for the row and 1 for the button.
                    deviceView.setOnClickListener(new DeviceClickListener(deviceManageActivity, device_info, pairingDialog, 0));
                    actionButton.setOnClickListener(new DeviceClickListener(deviceManageActivity, device_info, pairingDialog, 1));

                    LinearLayout.LayoutParams deviceParams = deviceManageActivity.createMarginParams(12);
                    content.addView(deviceView, deviceParams);
                }

                View customButton = deviceManageActivity.createButton("改为自定义添加", R.drawable.profile_outline_button, deviceManageActivity.getColor(R.color.post_accent));
                // Mode 3 lands in the default branch, which dismisses this picker and reopens the
                // add-device dialog.
                customButton.setOnClickListener(new DeviceManageClickListener3(deviceManageActivity, pairingDialog, 3));
                LinearLayout.LayoutParams customParams = deviceManageActivity.createMarginParams(16);
                content.addView(customButton, customParams);

                pairingDialog.show();
                break;
            case 2:
                // fall through
            default:
                // The current dialog is dismissed before showAddDeviceDialog runs, so the old
                // dialog is closed when the new one opens.
                DeviceManageActivity.animatePress(view);
                this.dialog.dismiss();
                this.activity.showAddDeviceDialog();
                break;
        }
    }
}
