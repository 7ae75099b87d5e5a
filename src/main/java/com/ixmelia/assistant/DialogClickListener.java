/*
 * Handles clicks for several dialogs, choosing behavior by the integer kind set at construction
 * and casting the generic fields to different types in each branch. Kind 0 reads a purchase
 * dialog's radio choice and either starts a captcha for an activation code or submits an order;
 * kind 1 starts a lucky wheel draw; kind 2 marks an app update as handled and removes its row;
 * every other kind submits a verification code. Network work is handed to an ApiService executor
 * with a callback object, and the listener itself only dismisses dialogs, disables buttons or
 * shows progress before that hand-off.
 */
package com.ixmelia.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

import app.watch.WatchBridgeDispatcher;

import java.util.ArrayList;

/** @noinspection all*/
public final class DialogClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; the other fields are cast to different types per branch, so
     * the caller must pass objects matching that kind's casts or onClick throws
     * ClassCastException.
     */
    public final int kind;
    public final Object host;
    public final Object source;
    public final Object holder;
    public final View view;
    public final Object input;
    public final Object items;
    public final Object dialog;

    /**
     * Builds the kind 2 listener with typed parameters, so the update-row branch's casts always
     * match what was stored.
     */
    public DialogClickListener(MainActivity host, WatchBridgeDispatcher source, PurchasedAppUpdate holder,
            LinearLayout view, View input, ArrayList items, AlertDialog dialog) {
        kind = 2;
        this.host = host;
        this.source = source;
        this.holder = holder;
        this.view = view;
        this.input = input;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View clickedView) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                AppDetailActivity activity = (AppDetailActivity) host;
                RadioGroup group = (RadioGroup) source;
                RadioButton pointsOption = (RadioButton) holder;
                RadioButton couponOption = (RadioButton) view;
                EditText codeInput = (EditText) input;
                AlertDialog alert = (AlertDialog) dialog;
                DeviceAppSelection selection = (DeviceAppSelection) items;
                String method;
                // If neither the points nor the coupon option is checked, including when nothing
                // is checked at all, the method falls back to "code".
                if (group.getCheckedRadioButtonId() == pointsOption.getId()) {
                    method = "points";
                } else if (group.getCheckedRadioButtonId() == couponOption.getId()) {
                    method = "coupon";
                } else {
                    method = "code";
                }
                // Null text becomes an empty string, so the empty check below treats it as a
                // missing code.
                String code = codeInput.getText() != null
                        ? codeInput.getText().toString().trim() : "";
                // Only the code method needs input; an empty code leaves the dialog open and puts
                // an error on the field instead.
                if ("code".equals(method) && TextUtils.isEmpty(code)) {
                    codeInput.setError("请输入激活码");
                } else {
                    alert.dismiss();
                    if ("code".equals(method)) {
                        activity.purchaseButton.setEnabled(false);
                        activity.purchaseButton.setText("兑换中...");
                        // Code redemption passes through a captcha first; QuickSignCallback keeps
                        // the code and device selection to continue once the captcha finishes.
                        activity.captchaHelper.startCaptcha("", "redeem_activation_code", 2,
                                new QuickSignCallback(activity, code, selection, 0));
                    } else {
                        boolean useCoupon = "coupon".equals(method);
                        boolean usePoints = "points".equals(method);
                        activity.purchaseButton.setEnabled(false);
                        activity.purchaseButton.setText("获取中...");
                        // Any sign mode other than "manual" (case-insensitive), null included, is
                        // sent as "auto".
                        String signMode = !"manual".equalsIgnoreCase(activity.signMode) ? "auto" : "manual";
                        ApiService api = activity.loader;
                        int appId = activity.appId;
                        int deviceId = selection.device.getId();
                        WatchBridgeDispatcher callback = new WatchBridgeDispatcher(activity, 7, selection);
                        // At most one of useCoupon and usePoints is true here, and both are false
                        // only if the method was neither; the code method never reaches this call.
                        api.executor.execute(new CreateOrderTask(api, callback, appId, deviceId, signMode, useCoupon,
                                usePoints));
                    }
                }
                break;
            }
            case 1: {
                boolean[] drawing = (boolean[]) host;
                TextView drawButton = (TextView) source;
                Activity activity = (Activity) holder;
                TextView statusView = (TextView) view;
                ActionRunnable delegate = (ActionRunnable) input;
                ArrayList prizes = (ArrayList) dialog;
                LuckyWheelView wheel = (LuckyWheelView) items;
                // drawing is a shared one-element flag, so taps during a running draw are ignored;
                // the flag and the views are handed to the pointer controller for the draw result.
                if (!drawing[0]) {
                    drawing[0] = true;
                    drawButton.setEnabled(false);
                    drawButton.setText("抽取中");
                    drawButton.setTextSize(13.0f);
                    drawButton.setBackground(UiUtils.createRoundedBackground(Color.rgb(148, 163, 184),
                            UiUtils.dpToPx(activity, 60)));
                    statusView.setText("正在获取本次幸运奖项...");
                    PointerController pointerController = new PointerController();
                    pointerController.textFieldDrawableIds = prizes;
                    pointerController.menuDrawableIds = statusView;
                    pointerController.selectHandleDrawableIds = wheel;
                    pointerController.popupDrawableIds = drawButton;
                    pointerController.tabDrawableIds = activity;
                    pointerController.checkableDrawableIds = drawing;
                    // The API comes from the ActionRunnable's target, so input must wrap a
                    // PointsCenterActivity.
                    ApiService api = ((PointsCenterActivity) delegate.target).pointsApi;
                    LuckyWheelCallback callback = new LuckyWheelCallback(pointerController);
                    api.executor.execute(new CallbackTask2(api, 27, callback));
                }
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) host;
                WatchBridgeDispatcher prefsHolder = (WatchBridgeDispatcher) source;
                PurchasedAppUpdate update = (PurchasedAppUpdate) holder;
                LinearLayout container = (LinearLayout) view;
                View row = (View) input;
                ArrayList updates = (ArrayList) items;
                AlertDialog alert = (AlertDialog) dialog;
                // The order id is the preference key suffix; for example an id "42" with update
                // version "1.3" stores "1.3" under "handled_app_update:42".
                String packageName = update.app.getOrderId();
                AppUpdateInfo updateInfo = update.update;
                // With a missing id or update info nothing is saved, yet the toast still shows and
                // the row is still removed below.
                if (packageName != null && !packageName.isEmpty() && updateInfo != null) {
                    ((SharedPreferences) prefsHolder.target).edit()
                            .putString("handled_app_update:".concat(packageName), updateInfo.getVersion())
                            .apply();
                }
                Toast.makeText(activity, "已标记为已更新，下次不再提醒", Toast.LENGTH_SHORT).show();
                container.removeView(row);
                updates.remove(update);
                // The dialog closes only once the last pending update row has been removed.
                if (updates.isEmpty()) {
                    alert.dismiss();
                }
                break;
            }
            default: {
                MainActivity activity = (MainActivity) host;
                TextInputEditText codeInput = (TextInputEditText) source;
                ProgressBar progress = (ProgressBar) holder;
                Button submitButton = (Button) view;
                ApiService api = (ApiService) input;
                AlertDialog alert = (AlertDialog) dialog;
                WatchBridgeDispatcher prefsHolder = (WatchBridgeDispatcher) items;
                // Whitespace is trimmed first, so a code of only spaces counts as empty.
                String code = codeInput.getText().toString().trim();
                if (code.isEmpty()) {
                    Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays disabled while the request runs, which
                    // blocks repeat submits.
                    progress.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(false);
                    // The handler carries the activity, progress view, dialog, preferences holder
                    // and submit button into the request callback.
                    CaptchaResultHandler handler = new CaptchaResultHandler();
                    handler.activity = activity;
                    handler.progressView = progress;
                    handler.dialog = alert;
                    handler.owner = prefsHolder;
                    handler.submitButton = submitButton;
                    api.executor.execute(new ApiRequestTask(api, handler, code, 3));
                }
                break;
            }
        }
    }

    public DialogClickListener(Object host, View source, KeyEvent.Callback holder, TextView view, Object input,
            Object dialog, Object items, int kind) {
        this.kind = kind;
        this.host = host;
        this.source = source;
        this.holder = holder;
        this.view = view;
        this.input = input;
        this.dialog = dialog;
        this.items = items;
    }
}
