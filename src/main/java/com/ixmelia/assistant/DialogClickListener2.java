/*
 * Handles a dialog button click for several screens, with kind picking the action. Each branch
 * casts the four Object fields to the views and data it needs and validates the input. It then
 * closes the dialog, shows an error, or starts work. Most branches show a busy state and queue a
 * request on an ApiService executor, with a callback that gets the dialog or views. The request
 * runs off the main thread, so onClick returns before any result arrives.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

import app.task.BackgroundTask;
import ui.ErrorDialogHelper;
import app.watch.WatchBridgeDispatcher;

public final class DialogClickListener2 implements View.OnClickListener {
    /**
     * Kind 0 serves AppDetailActivity, kinds 1 to 3 DeviceManageActivity, 4 LoginActivity and 5
     * MainActivity, and any other value serves WatchFaceDetailActivity. The host must match the
     * kind, or the cast in onClick throws.
     */
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity activity;
    /**
     * The four slots are untyped, so a caller must put each object where its branch casts it; kind
     * 1, for instance, expects the name input in first and the dialog in fourth.
     */
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object first;

    /**
     * Stores the dialog in first and the three views in second to fourth by parameter name, which
     * matches the slots that kind 4 and the default branch read.
     */
    public DialogClickListener2(androidx.appcompat.app.AppCompatActivity activity, TextView second, View third, TextView fourth, AlertDialog first,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.first = first;
    }

    /**
     * Stores each argument in the field of the same name, for branches whose slot types differ
     * from those of the other constructor.
     */
    public DialogClickListener2(androidx.appcompat.app.AppCompatActivity activity, Object first, Object second, Object third, Object fourth,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(View view) {
        Object first = this.first;
        Object second = this.second;
        Object third = this.third;
        Object fourth = this.fourth;
        androidx.appcompat.app.AppCompatActivity host = this.activity;
        switch (this.kind) {
            case 0: {
                AppDetailActivity activity = (AppDetailActivity) host;
                AlertDialog dialog = (AlertDialog) first;
                DeviceAppSelection authInfo = (DeviceAppSelection) second;
                PurchasedApp app = (PurchasedApp) third;
                LocalAppPackage localPackage = (LocalAppPackage) fourth;
                int state = AppDetailActivity.INITIAL_STATE;
                // The dialog closes before either path, so it is gone even when the export fails.
                dialog.dismiss();
                // A package with a local file is exported at once; otherwise the user is asked to
                // pick a build method for the app's order.
                if (localPackage != null && localPackage.hasLocalFile()) {
                    try {
                        activity.packageStore.exportHap(localPackage);
                        activity.showGlassDialog("下载完成",
                                "安装包已下载至 haps。\n请前往调测助手 > 应用管理 完成安装。",
                                "知道了", null, null, null);
                    } catch (Exception e) {
                        String message = "下载失败: " + e.getMessage();
                        // The helper dialog is tried first; when it reports that it did not show,
                        // a long toast carries the same message.
                        if (!ErrorDialogHelper.tryShow(activity, message)) {
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    activity.showBuildMethodDialog(app.getOrderId(), authInfo);
                }
                return;
            }
            case 1: {
                DeviceManageActivity activity = (DeviceManageActivity) host;
                EditText nameInput = (EditText) first;
                TextView errorText = (TextView) second;
                Device device = (Device) third;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) fourth;
                DeviceManageActivity.animatePress(view);
                // Surrounding spaces are trimmed before both checks, so a name of only spaces
                // counts as empty, a 50-character name passes and a 51-character name is rejected.
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    DeviceManageActivity.fadeInText(errorText, "请输入设备名称");
                } else if (name.length() > 50) {
                    DeviceManageActivity.fadeInText(errorText, "设备名称不能超过 50 个字符");
                } else {
                    int deviceId = device.getId();
                    // The progress bar is shown before the rename task is
                    // queued.
                    activity.progressBar.setVisibility(View.VISIBLE);
                    ApiService deviceRepository = activity.deviceRepository;
                    DeviceRenameCallback renameCallback = new DeviceRenameCallback(activity, dialog, 0);
                    // ApiCallRunnable kind 8 carries the device id and the new name, and the
                    // callback built with mode 0 is given the dialog.
                    deviceRepository.executor.execute(
                            new ApiCallRunnable(deviceRepository, renameCallback, deviceId, name, 8));
                }
                return;
            }
            case 2: {
                DeviceManageActivity activity = (DeviceManageActivity) host;
                String[] selectedModel = (String[]) first;
                String[] models = (String[]) second;
                TextView modelText = (TextView) third;
                TextView errorText = (TextView) fourth;
                DeviceManageActivity.animatePress(view);
                // The picker result goes to ViewUpdateCallback, which gets the selection array,
                // the model list and both text views.
                activity.showModelPicker(
                        new ViewUpdateCallback(activity, selectedModel, models, modelText, errorText));
                return;
            }
            case 3: {
                DeviceManageActivity activity = (DeviceManageActivity) host;
                String[] selectedModel = (String[]) first;
                TextView errorText = (TextView) second;
                Device device = (Device) third;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) fourth;
                DeviceManageActivity.animatePress(view);
                // selectedModel[0] holds the chosen model; a null or empty value shows an error
                // and sends no request.
                if (TextUtils.isEmpty(selectedModel[0])) {
                    DeviceManageActivity.fadeInText(errorText, "请选择设备型号");
                } else if (TextUtils.equals(device.getModel(), selectedModel[0])) {
                    dialog.dismiss();
                } else {
                    int deviceId = device.getId();
                    String model = selectedModel[0];
                    activity.progressBar.setVisibility(View.VISIBLE);
                    ApiService deviceRepository = activity.deviceRepository;
                    DeviceRenameCallback modelCallback = new DeviceRenameCallback(activity, dialog, 1);
                    // Takes the same path as the rename, but with ApiCallRunnable kind 9 and
                    // callback mode 1.
                    deviceRepository.executor.execute(
                            new ApiCallRunnable(deviceRepository, modelCallback, deviceId, model, 9));
                }
                return;
            }
            case 4: {
                LoginActivity activity = (LoginActivity) host;
                TextInputEditText codeInput = (TextInputEditText) second;
                ProgressBar progressBar = (ProgressBar) third;
                Button button = (Button) fourth;
                AlertDialog dialog = (AlertDialog) first;
                int state = LoginActivity.DEFAULT_STATE;
                // A code made only of spaces counts as empty and only raises a short toast.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // The progress bar shows and this button is disabled before queueing, so the
                    // button cannot send the code again while the request runs. The callback is
                    // given both, along with the dialog.
                    progressBar.setVisibility(View.VISIBLE);
                    button.setEnabled(false);
                    ApiService authRepository = activity.authRepository;
                    LoginCaptchaCallback captchaCallback =
                            new LoginCaptchaCallback(activity, progressBar, dialog, button);
                    // ApiRequestTask kind 3 carries the entered code.
                    authRepository.executor.execute(new ApiRequestTask(authRepository, captchaCallback, code, 3));
                }
                return;
            }
            case 5: {
                MainActivity activity = (MainActivity) host;
                Button button = (Button) first;
                ProgressBar progressBar = (ProgressBar) second;
                ApiService apiService = (ApiService) third;
                String value = (String) fourth;
                boolean skipLoginOnce = MainActivity.skipLoginOnce;
                button.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                DownloadCallback callback = new DownloadCallback(activity, progressBar, button, 8);
                // BackgroundTask kind 3 gets the value with the action "verify" and an empty
                // string, and DownloadCallback mode 8 receives the progress bar and button.
                apiService.executor.execute(new BackgroundTask(apiService, value, "verify", "", callback, 3));
                return;
            }
            default: {
                WatchFaceDetailActivity activity = (WatchFaceDetailActivity) host;
                RadioButton pointsOption = (RadioButton) second;
                RadioGroup optionGroup = (RadioGroup) third;
                EditText codeInput = (EditText) fourth;
                AlertDialog dialog = (AlertDialog) first;
                int state = WatchFaceDetailActivity.DEFAULT_STATE;
                // The points path needs the points option to exist and be the checked button.
                // Otherwise the activation code path runs, which includes the case where
                // pointsOption is null.
                if (pointsOption != null && optionGroup.getCheckedRadioButtonId() == pointsOption.getId()) {
                    PointsInfo pointsInfo = activity.pointsInfo;
                    // Points equal to the points cost are enough to redeem. A null pointsInfo counts as
                    // insufficient.
                    if (pointsInfo != null && pointsInfo.getPoints() >= activity.watchFaceInfo.getRedeemPointsCost()) {
                        // With 100 points and a cost of 100 the redemption goes ahead; with 99
                        // points it falls to the insufficient branch.
                        dialog.dismiss();
                        // The action button is disabled and relabelled before the request is
                        // queued, so it cannot start a second redemption meanwhile.
                        activity.actionButton.setEnabled(false);
                        activity.actionButton.setText("兑换中...");
                        ApiService loader = activity.loader;
                        int watchFaceId = activity.watchFaceId;
                        WatchFaceDetailCallback detailCallback = new WatchFaceDetailCallback(activity, 3);
                        // ApiRequestTask2 kind 2 sends the watch face id, and
                        // WatchFaceDetailCallback mode 3 handles the answer.
                        loader.executor.execute(new ApiRequestTask2(loader, detailCallback, watchFaceId, 2));
                    } else {
                        codeInput.setVisibility(View.GONE);
                        Toast.makeText(activity, "当前积分不足，无法兑换该表盘", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String code;
                    // Null text is treated as an empty code, which sets an error on the input
                    // instead of submitting.
                    if (codeInput.getText() != null) {
                        code = codeInput.getText().toString().trim();
                    } else {
                        code = "";
                    }
                    if (TextUtils.isEmpty(code)) {
                        codeInput.setError("请输入激活码");
                    } else {
                        dialog.dismiss();
                        activity.actionButton.setEnabled(false);
                        activity.actionButton.setText("兑换中...");
                        // No request is sent here. A captcha starts for "redeem_activation_code",
                        // and the code travels in the WatchBridgeDispatcher built with kind 12,
                        // which is passed as the last argument.
                        activity.captchaHelper.startCaptcha("", "redeem_activation_code", 2,
                                new WatchBridgeDispatcher(activity, 12, code));
                    }
                }
                return;
            }
        }
    }
}
