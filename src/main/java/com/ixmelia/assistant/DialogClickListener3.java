/*
 * Handles a button click in one of several dialogs, choosing the behavior by the mode fixed at
 * construction. Each mode reads the four Object fields as different concrete types and casts them
 * on click, so the values given to the constructor must match what that mode's branch expects. The
 * branches submit an app review, act on a chosen target device for an app, install a local
 * package, verify a login code, open a conversation, pick a device for a watch face, or save a
 * watch model override for a paired device. Most branches pass the real work to the owning
 * activity or fragment, or to an ApiService executor.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import app.task.BackgroundTask;

import com.ixmelia.assistant.bridge.DeviceInfo;
import com.ixmelia.assistant.bridge.DiscoveredDevice;
import com.ixmelia.assistant.bridge.NativeHuaweiPairingActivity;

import java.util.ArrayList;
import java.util.List;

/** 按 mode 分派的各类对话框按钮点击处理。 */
public final class DialogClickListener3 implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 2 for the typed constructor, otherwise whatever the generic
     * constructor receives, with any value outside 0 to 5 taking the default branch.
     */
    public final int mode;
    public final Object owner;
    /**
     * This slot does not always hold a dialog: mode 3 keeps a ProgressBar here, mode 4 a title
     * string, and the default branch a DiscoveredDevice.
     */
    public final Object dialog;
    public final Object input;
    /**
     * Mode-specific value, such as the RatingBar in mode 0, the target list in modes 1 and 5, or
     * the androidx dialog that the default branch dismisses.
     */
    public final Object extra;

    /**
     * Builds the mode 2 listener, which dismisses the dialog and installs the given local package
     * for the given selection.
     */
    public DialogClickListener3(AppDetailActivity owner, AlertDialog dialog, DeviceAppSelection input, LocalAppPackage extra) {
        mode = 2;
        this.owner = owner;
        this.dialog = dialog;
        this.input = input;
        this.extra = extra;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                {
                    AppDetailActivity activity = (AppDetailActivity) owner;
                    EditText editText = (EditText) input;
                    AlertDialog dialog = (AlertDialog) this.dialog;
                    RatingBar bar = (RatingBar) extra;
                    
                    // Trimming makes a review of only spaces count as empty, and in that case the
                    // dialog stays open so the text can be corrected.
                    String content = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(activity, "评价内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        ApiService loader = activity.loader;
                        int id = activity.appId;
                        // Math.round rounds half up, so a rating of 3.5 stars is submitted as 4.
                        int stars = Math.round(bar.getRating());
                        AppDetailCallback callback = new AppDetailCallback(activity, 7);
                        // The review is submitted on the loader's executor, and AppDetailCallback
                        // with code 7 on the activity receives the outcome.
                        loader.executor.execute(new CommentSubmitTask(loader, callback, content, stars, id));
                    }
                    break;
                }
            case 1:
                {
                    AppDetailActivity activity = (AppDetailActivity) owner;
                    // Single-element array filled in by the choice list; a negative value means
                    // nothing was chosen, so the click is ignored and the dialog stays open.
                    int[] selectedIndex = (int[]) input;
                    AlertDialog dialog = (AlertDialog) this.dialog;
                    ArrayList<DeviceAppSelection> targets = (ArrayList<DeviceAppSelection>) extra;
                    
                    if (selectedIndex[0] < 0) break;
                    dialog.dismiss();
                    DeviceAppSelection target = targets.get(selectedIndex[0]);
                    if (target == null) break;
                    Device currentDevice = target.device;
                    if (currentDevice == null) break;
                    
                    // The sign mode is set to auto before any of the follow-up dialogs below can
                    // open.
                    activity.signMode = "auto";
                    PurchasedApp app = target.app;
                    // Nothing has been obtained for this device yet, so its model is checked
                    // against the app's supported list before the purchase dialog is offered.
                    if (app == null) {
                        AppInfo currentApp = activity.appInfo;
                        // When the app info or its device list is missing, or the device reports
                        // no model, the check is skipped and the purchase dialog opens directly.
                        if (currentApp == null || currentDevice == null) {
                            activity.showPurchaseDialog(target);
                            break;
                        }
                        
                        List<String> model2 = currentApp.getDevice();
                        if (model2 == null || model2.isEmpty()) {
                            activity.showPurchaseDialog(target);
                            break;
                        }
                        
                        String model = currentDevice.getModel();
                        // The comparison ignores case and surrounding spaces, so a device model "
                        // ab12 " matches a list entry "AB12"; null entries become empty strings
                        // and cannot match, because an empty device model already returned above.
                        String model3 = model == null ? "" : model.trim().toUpperCase();
                        if (model3.isEmpty()) {
                            activity.showPurchaseDialog(target);
                            break;
                        }
                        
                        boolean match = false;
                        for (String host : model2) {
                            String model4 = host == null ? "" : host.trim().toUpperCase();
                            if (model3.equals(model4)) {
                                match = true;
                                break;
                            }
                        }
                        
                        // An unlisted model gets a warning first; the purchase goes on only
                        // through CallbackTask code 21 if the user picks continue, and cancel does
                        // nothing.
                        if (!match) {
                            String name = target.device.getName();
                            if (name == null) {
                                name = "当前设备";
                            }
                            String message = util.UrlUtils.join(name, " 暂未在当前应用适配名单内，继续获取可能导致构建失败，是否继续？");
                            AppDetailActivity activity1 = activity;
                            activity1.showGlassDialog("适配提醒", message, "继续", 
                                    new CallbackTask(activity, 21, target),
                                    "取消", null);
                            break;
                        }
                        
                        activity.showPurchaseDialog(target);
                    } else {
                        // An existing purchase without an order id is not acted on beyond a toast.
                        if (app == null || TextUtils.isEmpty(app.getOrderId())) {
                            Toast.makeText(activity, "当前设备已获取，但未找到可用订单", Toast.LENGTH_SHORT).show();
                            break;
                        }

                        LocalAppPackage localPackage = activity.findLocalPackage(app);
                        // The local package is used only when one is found and it reports a local
                        // file.
                        boolean useLocal = localPackage != null && localPackage.hasLocalFile();
                        String latestVersion = null;
                        if (activity.appInfo != null) {
                            latestVersion = activity.appInfo.getVersion();
                        }
                        // Any difference counts: with app version "2.0" and purchased version
                        // "1.5", the user can update through ApiTaskRunnable code 16 or keep the
                        // old version through TaskRunnable. An empty current version skips this
                        // prompt.
                        if (!TextUtils.isEmpty(latestVersion) && !TextUtils.equals(latestVersion, app.getVersion())) {
                            activity.showGlassDialog("发现新版本", "当前设备已获取旧版本，是否前往构建更新？", "一键更新",
                                    new ApiTaskRunnable(activity, app, target, 16),
                                    "继续安装旧版本",
                                    new TaskRunnable(activity, useLocal, target, app, localPackage));
                        } else if (useLocal) {
                            // For an unchanged version with a local file, the user picks how to
                            // install it; without one, how to build it from the order id.
                            activity.showInstallMethodDialog(target, app, localPackage);
                        } else {
                            activity.showBuildMethodDialog(app.getOrderId(), target);
                        }
                    }
                    break;
                }
            case 2:
                {
                    AppDetailActivity activity = (AppDetailActivity) owner;
                    AlertDialog dialog = (AlertDialog) this.dialog;
                    DeviceAppSelection selection = (DeviceAppSelection) input;
                    LocalAppPackage localPackage = (LocalAppPackage) extra;
                    
                    dialog.dismiss();
                    activity.installPackageToWatch(selection, localPackage, false);
                    break;
                }
            case 3:
                {
                    LoginActivity activity = (LoginActivity) owner;
                    Button button = (Button) input;
                    ProgressBar bar = (ProgressBar) dialog;
                    String code = (String) extra;
                    
                    // The button is disabled and the progress bar shown before the request is
                    // queued, so the code cannot be sent again while it is being verified;
                    // DownloadCallback code 5 receives both views.
                    button.setEnabled(false);
                    bar.setVisibility(View.VISIBLE);
                    ApiService authRepository = activity.authRepository;
                    DownloadCallback callback = new DownloadCallback(activity, bar, button, 5);
                    authRepository.executor.execute(new BackgroundTask(authRepository, code, "verify", "", callback, 3));
                    break;
                }
            case 4:
                {
                    MessageFragment fragment = (MessageFragment) owner;
                    ConversationItem item = (ConversationItem) input;
                    String title = (String) dialog;
                    String sendState = (String) extra;
                    
                    // The session id stays empty when the conversation has no partner; otherwise
                    // it is the partner's numeric id as text.
                    String sessionId = "";
                    if (item.getPartner() != null) {
                        sessionId = String.valueOf(item.getPartner().getId());
                    }
                    fragment.openThread(item.getConversationId(), sessionId, title, sendState);
                    break;
                }
            case 5:
                {
                    WatchFaceDetailActivity activity = (WatchFaceDetailActivity) owner;
                    int[] selectedIndex = (int[]) input;
                    AlertDialog dialog = (AlertDialog) this.dialog;
                    ArrayList<DeviceInfo> targets = (ArrayList<DeviceInfo>) extra;
                    
                    // Same guard as mode 1: a negative index ignores the click and leaves the
                    // dialog open.
                    if (selectedIndex[0] < 0) break;
                    dialog.dismiss();
                    activity.startInstall(targets.get(selectedIndex[0]));
                    break;
                }
            default:
                {
                    NativeHuaweiPairingActivity activity = (NativeHuaweiPairingActivity) owner;
                    int[] selectedIndex = (int[]) input;
                    DiscoveredDevice candidate = (DiscoveredDevice) dialog;
                    androidx.appcompat.app.AlertDialog pairingDialog = (androidx.appcompat.app.AlertDialog) extra;
                    
                    int index = selectedIndex[0];
                    // Unlike the other selection branches, a missing selection here shows a toast
                    // instead of being silently ignored.
                    if (index < 0) {
                        Toast.makeText(activity, "请先选择型号。", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    
                    String address = candidate.address;
                    // The index points into the activity's pendingList, which has to hold
                    // DeviceModel entries in the same order as the choices shown.
                    DeviceModel selectedModel = (DeviceModel) activity.pendingList.get(index);
                    // The override is saved only when the device address and the model's code and
                    // name are all non-empty; otherwise nothing is stored, but the dialog still
                    // closes.
                    if (!TextUtils.isEmpty(address) 
                            && !TextUtils.isEmpty(selectedModel.getCode()) 
                            && !TextUtils.isEmpty(selectedModel.getName())) {
                        // Mode 0 is MODE_PRIVATE; code and name go under separate keys built from
                        // the device address, and apply writes them asynchronously.
                        SharedPreferences prefs = activity.getApplicationContext()
                                .getSharedPreferences("watch_model_overrides", 0);
                        prefs.edit()
                                .putString(com.ixmelia.assistant.bridge.WatchModelOverrides.key(address, "code"), selectedModel.getCode())
                                .putString(com.ixmelia.assistant.bridge.WatchModelOverrides.key(address, "name"), selectedModel.getName())
                                .apply();
                    }
                    
                    // The candidate list is re-rendered after the edit has been queued.
                    pairingDialog.dismiss();
                    activity.renderCandidates();
                    break;
                }
        }
    }

    /**
     * Generic constructor; its argument order owner, input, dialog, extra differs from the typed
     * constructor's owner, dialog, input, extra.
     */
    public DialogClickListener3(Object owner, Object input, Object dialog, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.input = input;
        this.dialog = dialog;
        this.extra = extra;
    }
}
