/*
 * Shows one watch face's details, lets the user acquire it by points or activation code, and
 * installs it on a connected watch. onCreate reads the face id from the intent, builds the API,
 * bridge, package-store and captcha helpers, and queues the detail request; callback objects built
 * with this activity then fill its public fields and call the render and price methods. Installing
 * runs from showDeviceSelection to startInstall, which either installs a cached file at once
 * through installFromLocalPackage or queues a download handed to a DownloadCallback. Progress
 * arrives as local broadcasts to installReceiver, and resetInstallState tears down the dialog, its
 * view references and the receiver together.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.geetest.sdk.GT3GeetestUtils;
import com.google.android.material.card.MaterialCardView;

import com.ixmelia.assistant.bridge.AssistantConstants;
import com.ixmelia.assistant.bridge.DeviceInfo;
import com.ixmelia.assistant.bridge.DeviceRegistry;
import com.ixmelia.assistant.bridge.WatchDeviceImageLoader;

import app.watch.WatchBridgeDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Fields are public, and the listener, callback and task objects are constructed with this
 * activity. The install* view fields are filled by showInstallProgress and cleared together by
 * resetInstallState.
 */
public class WatchFaceDetailActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final int DEFAULT_STATE = 0;
    /**
     * Parsed from the theme-colour setting in onCreate, with a fixed fallback; used for the action
     * button tint, selected tabs, compatible device tags and price text.
     */
    public int accentColor;
    public WatchBridgeDispatcher appSettings;
    public Button contactPublisherButton;
    public Button actionButton;
    public AlertDialog installDialog;
    public RadialUploadProgressView installProgressView;
    public TextView installTitleText;
    public TextView installMessageText;
    public TextView installPercentText;
    public Button installActionButton;
    /**
     * Built in onCreate with the API loader; onDestroy casts its owner to the captcha utility and
     * releases it.
     */
    public DownloadCallback captchaHelper;
    public FlowLayout deviceTagsLayout;
    public TextView descriptionText;
    public LinearLayout bottomLayout;
    public ImageView iconView;
    public TextView metaText;
    public ReceiverDispatcher installReceiver;
    /**
     * Left false while the progress dialog and receiver are set up, set true just before the
     * bridge is asked to install, and cleared by resetInstallState.
     */
    public boolean installInProgress;
    public ImageView previewView;
    /**
     * Tracks whether installReceiver is registered, so unregisterInstallReceiver never unregisters
     * a receiver twice.
     */
    public boolean receiverRegistered;
    /**
     * Supplies cached packages and target files for startInstall; it is locked while its package
     * list is scanned.
     */
    public DownloadManager localPackageStore;
    public TextView nameText;
    public TextView authorText;
    public TextView originTypeText;
    public ProgressBar loadingBar;
    public View backButton;
    public ImageButton themeToggleButton;
    public ApiService loader;
    public WatchFacePurchaseState purchaseState;

    /**
     * Holds WatchFaceItem entries; renderFrameTabs draws one tab per entry and selectedTabIndex
     * indexes into this list.
     */
    public final ArrayList frameTabs = new ArrayList();
    public PointsInfo pointsInfo;
    public FrameLayout previewStage;
    public FrameLayout previewViewport;
    public ImageView shellView;
    public LinearLayout frameTabsLayout;
    public int selectedTabIndex = 0;
    public ScrollView contentScroll;
    public TextView previewLabel;
    public TextView priceDetailText;
    public TextView priceText;
    public TextView purchaseStatusText;
    /**
     * API base URL with "/api" removed, so relative image paths resolve against the site root.
     */
    public String baseUrl;
    public MaterialCardView screenshotsCard;
    public LinearLayout screenshotsLayout;
    public WatchFaceInfo watchFaceInfo;
    /**
     * Read from the intent in onCreate; any value of zero or less closes the activity.
     */
    public int watchFaceId;

    /**
     * Scales by screen density and rounds to the nearest pixel; for example 42 dp at density 2.75
     * is 115.5, which rounds to 116 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * A null state, which loadPurchaseState sets when there is no login token, counts as not
     * purchased; otherwise any one of the four flags is enough.
     */
    public final boolean isPurchased() {
        WatchFacePurchaseState state = purchaseState;
        return state != null && (state.isPurchased() || purchaseState.isOwner()
                || purchaseState.isAdmin() || purchaseState.canDownload());
    }

    /**
     * Static so callbacks can call it with an activity. With no token it clears the state and
     * re-renders the price section at once, with no network call; otherwise it queues a request on
     * the API executor and leaves the result to a WatchFaceDetailCallback.
     */
    public static void loadPurchaseState(WatchFaceDetailActivity activity) {
        if (TextUtils.isEmpty(activity.appSettings.getToken())) {
            activity.purchaseState = null;
            activity.updatePriceSection();
            return;
        }
        ApiService api = activity.loader;
        int id = activity.watchFaceId;
        WatchFaceDetailCallback callback = new WatchFaceDetailCallback(activity, 1);
        api.executor.execute(new ApiRequestTask2(api, callback, id, 5));
    }

    /**
     * Creates a state if none exists, then sets the purchased and download flags so isPurchased
     * turns true. The detail is stored as the order id only when it is non-empty, and the price
     * section is re-rendered last.
     */
    public static void applyPurchaseSuccess(WatchFaceDetailActivity activity, String detail) {
        if (activity.purchaseState == null) {
            activity.purchaseState = new WatchFacePurchaseState(0);
        }
        activity.purchaseState.markPurchased();
        activity.purchaseState.allowDownload();
        if (!TextUtils.isEmpty(detail)) {
            activity.purchaseState.setOrderId(detail);
        }
        activity.updatePriceSection();
    }

    /**
     * With showAll true every connected device is returned; otherwise only those that pass
     * isDeviceCompatible.
     */
    public final ArrayList getConnectedDevices(boolean showAll) {
        ArrayList result = new ArrayList();
        WatchBridgeDispatcher bridge = AssistantConstants.defaultHolder;
        bridge.initBridge(getApplicationContext());
        DeviceRegistry registry = (DeviceRegistry) bridge.target;
        ArrayList devices;
        // Copies the connected devices while holding the registry lock, so the map is not iterated
        // while another thread that locks the registry changes it; filtering runs after the lock
        // is released.
        synchronized (registry) {
            devices = new ArrayList();
            for (DeviceInfo device : (Collection<DeviceInfo>) registry.devicesByAddress.values()) {
                if (device.connected) {
                    devices.add(device);
                }
            }
        }
        int size = devices.size();
        int i = 0;
        while (i < size) {
            Object obj = devices.get(i);
            i++;
            DeviceInfo dev = (DeviceInfo) obj;
            if (showAll || isDeviceCompatible(dev)) {
                result.add(dev);
            }
        }
        return result;
    }

    /**
     * Returns false when the face details or the device are missing, and true for any device when
     * the face lists no compatible models. Otherwise the normalized device name must equal, or
     * contain, the normalized code, name or series of some model. Example: a model code "x2"
     * normalizes to "X2", and a device named "x2 pro" to "X2PRO", which contains "X2", so it
     * matches.
     */
    public final boolean isDeviceCompatible(DeviceInfo dev) {
        if (watchFaceInfo == null || dev == null) {
            return false;
        }
        List compatibleModels = watchFaceInfo.getCompatibleModels();
        if (compatibleModels == null || compatibleModels.isEmpty()) {
            return true;
        }
        // The candidate list holds only the device name; an empty name leaves it empty, so the
        // loop never runs and the result is false.
        ArrayList deviceNames = new ArrayList();
        String deviceName = dev.name;
        if (!TextUtils.isEmpty(deviceName)) {
            deviceNames.add(deviceName);
        }

        int size = deviceNames.size();
        int i = 0;
        while (i < size) {
            Object obj = deviceNames.get(i);
            i++;
            String normalizedDevice = normalizeDeviceName((String) obj);
            // A name made only of stripped words and separators normalizes to an empty string and
            // is skipped.
            if (TextUtils.isEmpty(normalizedDevice)) {
                continue;
            }

            Iterator iterator = compatibleModels.iterator();
            while (iterator.hasNext()) {
                WatchFaceDeviceModel model = (WatchFaceDeviceModel) iterator.next();
                String normalizedModel = normalizeDeviceName(model.getCode());
                String normalizedName = normalizeDeviceName(model.getName());
                String normalizedSeries = normalizeDeviceName(model.getSeries());
                // The isEmpty guards matter because any string contains the empty string; without
                // them a model with a blank field would match every device. The equality checks
                // cannot match blanks because normalizedDevice is non-empty here.
                if (normalizedDevice.equals(normalizedModel) || normalizedDevice.equals(normalizedName)
                        || normalizedDevice.equals(normalizedSeries)
                        || !TextUtils.isEmpty(normalizedModel) && normalizedDevice.contains(normalizedModel)
                        || !TextUtils.isEmpty(normalizedName) && normalizedDevice.contains(normalizedName)
                        || !TextUtils.isEmpty(normalizedSeries) && normalizedDevice.contains(normalizedSeries)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Strips brand words and separators so device and model names can be compared.
    public static String normalizeDeviceName(String deviceName) {
        // Null or empty input gives an empty string. Example: "ab-12_c watch" becomes "AB-12_C
        // WATCH", then "AB-12_C " once WATCH is removed, and "AB12C" once spaces, hyphens and
        // underscores are gone. Locale.US keeps upper-casing independent of the device locale.
        if (TextUtils.isEmpty(deviceName)) {
            return "";
        }
        String normalized = deviceName.toUpperCase(Locale.US);
        normalized = normalized.replace("HUAWEI", "");
        normalized = normalized.replace("WATCH", "");
        normalized = normalized.replace("SMART", "");
        normalized = normalized.replace(" ", "");
        normalized = normalized.replace("-", "");
        normalized = normalized.replace("_", "");
        return normalized.trim();
    }

    /**
     * No usable device opens an explanatory dialog, exactly one starts the install with no picker,
     * and two or more open a selection dialog. allowIncompatible is passed on to
     * getConnectedDevices, so with true every connected device is offered.
     */
    public final void showDeviceSelection(boolean allowIncompatible) {
        if (watchFaceInfo == null) {
            return;
        }
        ArrayList connectedDevices = getConnectedDevices(allowIncompatible);
        if (connectedDevices.isEmpty()) {
            // The second query with showAll true separates "watches connected but none compatible"
            // from "nothing connected"; only the first case gets the secondary button and its
            // WatchFaceDetailUiTask.
            boolean hasConnectedDevices = !getConnectedDevices(true).isEmpty();
            ArrayList compatibleNames = new ArrayList();

            Iterator iterator = watchFaceInfo.getCompatibleModels().iterator();
            while (iterator.hasNext()) {
                WatchFaceDeviceModel model = (WatchFaceDeviceModel) iterator.next();
                if (!TextUtils.isEmpty(model.getName())) {
                    compatibleNames.add(model.getName());
                }
            }

            String message;
            // Three messages: connected but unmatched, nothing connected and no model names known,
            // or nothing connected with the supported names already joined into the text.
            if (hasConnectedDevices) {
                message = "\u5f53\u524d\u5df2\u8fde\u63a5\u624b\u8868\u7684\u578b\u53f7\u4e0d\u9002\u914d\u8be5\u8868\u76d8\u3002";
            } else if (compatibleNames.isEmpty()) {
                message = "\u5f53\u524d\u6ca1\u6709\u68c0\u6d4b\u5230\u53ef\u5b89\u88c5\u8be5\u8868\u76d8\u7684\u5df2\u8fde\u63a5\u624b\u8868\uff0c\u8bf7\u5148\u8fde\u63a5\u517c\u5bb9\u8bbe\u5907\u540e\u518d\u8bd5\u3002";
            } else {
                message = "\u5f53\u524d\u6ca1\u6709\u68c0\u6d4b\u5230\u517c\u5bb9\u7684\u5df2\u8fde\u63a5\u624b\u8868\u3002\n\u652f\u6301\u8bbe\u5907\uff1a"
                        + TextUtils.join(" / ", compatibleNames);
            }

            // For the connected case the supported names are appended here, and only when there
            // are any; the third message above already carries them.
            showMessageDialog(
                    hasConnectedDevices ? "\u578b\u53f7\u4e0d\u9002\u914d" : "\u672a\u627e\u5230\u517c\u5bb9\u8bbe\u5907",
                    hasConnectedDevices && !compatibleNames.isEmpty()
                            ? util.StyleUtils.prefix(message, "\n\u652f\u6301\u8bbe\u5907\uff1a")
                            .append(TextUtils.join(" / ", compatibleNames)).toString()
                            : message,
                    "\u77e5\u9053\u4e86",
                    null,
                    hasConnectedDevices ? "\u5ffd\u7565\u578b\u53f7\u5b89\u88c5" : null,
                    hasConnectedDevices ? new WatchFaceDetailUiTask(this, 3) : null);
            return;
        }
        if (connectedDevices.size() == 1) {
            startInstall((DeviceInfo) connectedDevices.get(0));
            return;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_device_selection, null);
        LinearLayout layoutDeviceOptions = dialogView.findViewById(R.id.layoutDeviceOptions);
        Button btnDialogCancel = dialogView.findViewById(R.id.btnDialogCancel);
        Button btnDialogConfirm = dialogView.findViewById(R.id.btnDialogConfirm);
        // A one-element array so the option listeners can change the choice; -1 means nothing is
        // picked yet, which is why the confirm button starts disabled.
        final int[] selectedIndex = {-1};
        final ArrayList optionViews = new ArrayList();
        int selectionCount = connectedDevices.size();
        int selectionIndex = 0;
        while (selectionIndex < selectionCount) {
            Object selectedItem = connectedDevices.get(selectionIndex);
            selectionIndex++;
            DeviceInfo deviceInfo = (DeviceInfo) selectedItem;
            View optionView = LayoutInflater.from(this).inflate(
                    R.layout.item_device_selection_option,
                    layoutDeviceOptions,
                    false);
            bindDeviceOption(optionView, deviceInfo, false);
            layoutDeviceOptions.addView(optionView);
            optionViews.add(optionView);
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.setOnShowListener(new WatchFaceDialogShowListener(this, dialog, 2));
        dialog.show();
        // The buttons are styled after show(), once the dialog's views are attached.
        styleDialogButton(btnDialogCancel, false);
        styleDialogButton(btnDialogConfirm, true);
        btnDialogConfirm.setEnabled(false);
        btnDialogCancel.setOnClickListener(new DialogDismissListener(dialog, 9));
        // The confirm listener gets the shared index and the same device list the options were
        // built from, so an index maps straight to a device.
        btnDialogConfirm.setOnClickListener(new DialogClickListener3(this, selectedIndex, dialog, connectedDevices, 5));
        // Each option listener gets its own index plus all option views and the confirm button.
        int optionIndex = 0;
        while (optionIndex < optionViews.size()) {
            View optionView = (View) optionViews.get(optionIndex);
            optionView.setOnClickListener(
                    new WatchFaceSelectListener(this, selectedIndex, optionIndex, optionViews, connectedDevices, btnDialogConfirm));
            optionIndex++;
        }
    }

    public final void installFromLocalPackage(DeviceInfo device, LocalWatchFacePackage localPackage) {
        File watchFaceFile = localPackage.getLocalFile();
        // The cached file must still exist and be a regular file; otherwise any progress dialog
        // and receiver are torn down and a short toast is shown.
        if (watchFaceFile == null || !watchFaceFile.exists() || !watchFaceFile.isFile()) {
            resetInstallState();
            Toast.makeText(this, "\u8868\u76d8\u6587\u4ef6\u672a\u5c31\u7eea", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            File localFile = localPackage.getLocalFile();
            // The authority is the package name plus ".fileprovider" (package "a.b" gives
            // "a.b.fileprovider"); getUriForFile throws if the file is outside the provider's
            // configured paths, and the catch below handles that.
            String authority = getPackageName() + ".fileprovider";
            Uri packageUri = FileProvider.getUriForFile(this, authority, localFile);
            WatchBridgeDispatcher bridge = AssistantConstants.defaultHolder;
            bridge.initBridge(getApplicationContext());

            // When the bridge rejects the package for this device, the install state is reset and
            // a dialog explains it; nothing is sent to the watch.
            if (!bridge.canInstall(device, packageUri, getApplicationContext())) {
                resetInstallState();
                showMessageDialog(
                        "\u5b89\u88c5\u6821\u9a8c\u5931\u8d25",
                        "\u5f53\u524d\u5df2\u8fde\u63a5\u624b\u8868\u4e0d\u652f\u6301\u5b89\u88c5\u8be5\u8868\u76d8\uff0c\u8bf7\u786e\u8ba4\u8bbe\u5907\u578b\u53f7\u662f\u5426\u5339\u914d\u3002",
                        "\u77e5\u9053\u4e86",
                        null,
                        null,
                        null);
                return;
            }

            // The dialog is shown and the receiver registered before installPackage, so progress
            // broadcasts sent as soon as the transfer starts already have a listener.
            installInProgress = false;
            showInstallProgress("\u8868\u76d8\u5f00\u59cb\u4f20\u8f93", "\u6b63\u5728\u68c0\u67e5\u8bbe\u5907\u5e76\u51c6\u5907\u4f20\u8f93...");
            registerInstallReceiver();
            installInProgress = true;

            bridge.initBridge(getApplicationContext());
            bridge.installPackage(device, packageUri, getApplicationContext());
        } catch (Exception ex) {
            // Any exception, including a failed URI lookup or a bridge error, resets the install
            // state and shows the exception message in a long toast.
            resetInstallState();
            Toast.makeText(this, "\u8868\u76d8\u5b89\u88c5\u5931\u8d25: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public final void showInstallProgress(String title, String message) {
        // A dialog that is still showing is reused, so a second call, for example after a download
        // finishes, only replaces its texts; otherwise a new non-cancelable dialog is inflated and
        // its views are stored in the install fields.
        if (installDialog == null || !installDialog.isShowing()) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_install_progress, null);
            installTitleText = dialogView.findViewById(R.id.tvInstallProgressTitle);
            installMessageText = dialogView.findViewById(R.id.tvInstallProgressMessage);
            installProgressView = dialogView.findViewById(R.id.progressInstall);
            installPercentText = dialogView.findViewById(R.id.tvInstallProgressPercent);
            installActionButton = dialogView.findViewById(R.id.btnInstallProgressAction);
            installDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
            installDialog.setOnShowListener(new DialogShowListener3(1, this));
            installDialog.show();
            styleDialogButton(installActionButton, true);
            installActionButton.setEnabled(false);
        }
        if (installTitleText != null) {
            installTitleText.setText(title);
        }
        if (installMessageText != null) {
            installMessageText.setText(message);
        }
        // Every call sets the progress back to zero, resets the percent label, and disables the
        // action button and removes its listener; later broadcasts update them.
        if (installProgressView != null) {
            installProgressView.setProgress(0.0F);
        }
        if (installPercentText != null) {
            installPercentText.setText("\u4f20\u8f93\u72b6\u6001");
        }
        if (installActionButton != null) {
            installActionButton.setEnabled(false);
            installActionButton.setText("\u5904\u7406\u4e2d");
            installActionButton.setOnClickListener(null);
        }
    }

    /**
     * Nothing happens until the face details have loaded. The info text lists the name, then the
     * version, supported model names and points cost when each is present. The payment options are
     * radio buttons added at run time.
     */
    public final void showPurchaseDialog() {
        if (watchFaceInfo == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        RadioButton pointsOption = null;
        View dialogView = inflater.inflate(R.layout.dialog_purchase_confirm, null);
        TextView infoText = dialogView.findViewById(R.id.tvInfo);
        RadioGroup methodGroup = dialogView.findViewById(R.id.methodGroup);
        EditText activationCodeInput = dialogView.findViewById(R.id.inputActivationCode);
        TextView activationCodeGet = dialogView.findViewById(R.id.tvActivationCodeGet);
        Button cancelButton = dialogView.findViewById(R.id.btnCancel);
        Button confirmButton = dialogView.findViewById(R.id.btnConfirm);
        StringBuilder info = new StringBuilder("\u8868\u76d8\uff1a");
        info.append(watchFaceInfo.getName());
        if (!TextUtils.isEmpty(watchFaceInfo.getVersion())) {
            info.append("\n\u7248\u672c\uff1a");
            info.append(watchFaceInfo.getVersion());
        }
        ArrayList compatibleNames = new ArrayList();
        Iterator iterator = watchFaceInfo.getCompatibleModels().iterator();
        while (iterator.hasNext()) {
            WatchFaceDeviceModel model = (WatchFaceDeviceModel) iterator.next();
            if (!TextUtils.isEmpty(model.getName())) {
                compatibleNames.add(model.getName());
            }
        }
        if (!compatibleNames.isEmpty()) {
            info.append("\n\u9002\u914d\uff1a");
            info.append(TextUtils.join(" / ", compatibleNames));
        }
        // The same condition guards the points option below, so the cost line and the points
        // option always appear together; the current balance is added only when pointsInfo has
        // loaded.
        if (watchFaceInfo.isAllowPointsRedeem() && watchFaceInfo.getRedeemPointsCost() > 0) {
            info.append("\n\u79ef\u5206\u5151\u6362\uff1a");
            info.append(watchFaceInfo.getRedeemPointsCost());
            info.append(" \u79ef\u5206");
            if (pointsInfo != null) {
                info.append("\n\u5f53\u524d\u79ef\u5206\uff1a");
                info.append(pointsInfo.getPoints());
            }
        }
        infoText.setText(info.toString());
        if (watchFaceInfo.isAllowPointsRedeem() && watchFaceInfo.getRedeemPointsCost() > 0) {
            pointsOption = new RadioButton(this);
            // Each added option gets a unique generated id, which RadioGroup uses to track the
            // checked button.
            pointsOption.setId(View.generateViewId());
            pointsOption.setText("\u4f7f\u7528\u79ef\u5206\u5151\u6362");
            methodGroup.addView(pointsOption);
        }
        RadioButton codeOption = new RadioButton(this);
        codeOption.setId(View.generateViewId());
        codeOption.setText("\u4f7f\u7528\u6fc0\u6d3b\u7801\u5151\u6362");
        methodGroup.addView(codeOption);
        (pointsOption != null ? pointsOption : codeOption).setChecked(true);
        // The code input and its get link are visible only when activation code is the default
        // method. RadioVisibilityListener is given codeOption and these views for later changes.
        activationCodeInput.setVisibility(pointsOption == null ? View.VISIBLE : View.GONE);
        activationCodeGet.setVisibility(pointsOption == null ? View.VISIBLE : View.GONE);
        methodGroup.setOnCheckedChangeListener(
                new RadioVisibilityListener(codeOption, activationCodeInput, activationCodeGet, 1));
        activationCodeGet.setOnClickListener(new WatchFaceDetailClickListener(this, 1));
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.setOnShowListener(new WatchFaceDialogShowListener(this, dialog, 1));
        dialog.show();
        styleDialogButton(cancelButton, false);
        styleDialogButton(confirmButton, true);
        cancelButton.setOnClickListener(new DialogDismissListener(dialog, 8));
        // pointsOption is null when points redemption is not offered; the confirm listener also
        // gets the group, the code input and the dialog.
        confirmButton.setOnClickListener(
                new DialogClickListener2(this, pointsOption, methodGroup, activationCodeInput, dialog, 6));
    }

    public final void updateThemeIcon() {
        if (themeToggleButton == null) {
            return;
        }
        // Only the night bits of uiMode are compared: night-yes shows the moon icon, and night-no
        // or undefined shows the sun icon.
        int uiMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        themeToggleButton.setImageResource(uiMode == Configuration.UI_MODE_NIGHT_YES
                ? R.drawable.ic_store_moon : R.drawable.ic_store_sun);
    }

    public final void registerInstallReceiver() {
        // Unregistering first means repeated installs never leave two receivers attached.
        unregisterInstallReceiver();
        // The receiver listens for two sets of actions, the
        // progress-bar/text/info/message/finished set and the bridge install
        // progress/message/finished/failed set; LocalBroadcastManager delivers only within this
        // process.
        installReceiver = new ReceiverDispatcher(4, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("GB_Set_Progress_Bar");
        filter.addAction("GB_Set_Progress_Text");
        filter.addAction("GB_Set_Info_Text");
        filter.addAction("GB_Display_Message");
        filter.addAction("GB_Set_Finished");
        filter.addAction("com.ixmelia.assistant.bridge.ACTION_INSTALL_PROGRESS");
        filter.addAction("com.ixmelia.assistant.bridge.ACTION_INSTALL_MESSAGE");
        filter.addAction("com.ixmelia.assistant.bridge.ACTION_INSTALL_FINISHED");
        filter.addAction("com.ixmelia.assistant.bridge.ACTION_INSTALL_FAILED");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .registerReceiver(installReceiver, filter);
        receiverRegistered = true;
    }

    public final void unregisterInstallReceiver() {
        // The manager is called only when registration is recorded, but the reference and flag are
        // cleared in every case.
        if (receiverRegistered && installReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(installReceiver);
        }
        installReceiver = null;
        receiverRegistered = false;
    }

    public final void styleDialogWindow(AlertDialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        // A transparent window background lets the inflated layout's own background show; the
        // width is 92% of the screen, so 1080 px becomes 993 after the float is truncated.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.92F);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public final void styleDialogButton(Button button, boolean primary) {
        if (button == null) {
            return;
        }
        int textColor;
        button.setAllCaps(false);
        // The 42 dp minimum is set through both the TextView and the View setters so neither a
        // smaller value overrides it.
        button.setMinHeight(dpToPx(42));
        button.setMinimumHeight(dpToPx(42));
        button.setPadding(dpToPx(16), 0, dpToPx(16), 0);
        button.setBackgroundResource(
                primary ? R.drawable.dialog_primary_action : R.drawable.dialog_secondary_action);
        // Clearing the tint keeps the theme's button tint from recolouring the drawable set just
        // above.
        button.setBackgroundTintList(null);
        if (primary) {
            textColor = android.R.color.white;
        } else {
            textColor = R.color.store_primary_blue;
        }
        button.setTextColor(getColor(textColor));
    }

    public final void setupDialogButton(AlertDialog dialog, Button button, String text, boolean primary, Runnable action) {
        if (button == null) {
            return;
        }
        // An empty or null label hides the button, so a dialog shows only the buttons given text.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        styleDialogButton(button, primary);
        // The listener is given both the dialog and the action, which may be null.
        button.setOnClickListener(new DismissAndRunClickListener(dialog, action, 2));
    }

    public final void showMessageDialog(String title, String message, String positiveText, Runnable positiveAction,
                                        String negativeText, WatchFaceDetailUiTask negativeAction) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_glass_message, null);
        TextView titleView = dialogView.findViewById(R.id.tvDialogTitle);
        TextView messageView = dialogView.findViewById(R.id.tvDialogMessage);
        Button primaryButton = dialogView.findViewById(R.id.btnPrimary);
        Button secondaryButton = dialogView.findViewById(R.id.btnSecondary);
        Button tertiaryButton = dialogView.findViewById(R.id.btnTertiary);
        titleView.setText(title);
        messageView.setText(message);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        // The show listener is built with this activity and the dialog; the buttons are set up
        // only after show().
        dialog.setOnShowListener(new WatchFaceDialogShowListener(this, dialog, 0));
        dialog.show();
        setupDialogButton(dialog, primaryButton, positiveText, true, positiveAction);
        setupDialogButton(dialog, secondaryButton, negativeText, false, negativeAction);
        setupDialogButton(dialog, tertiaryButton, null, false, null);
        if (tertiaryButton.getVisibility() == View.VISIBLE) {
            tertiaryButton.setTextColor(getColor(R.color.store_text_secondary));
        }
    }

    /**
     * Fills one device row in the selection dialog. Incompatible devices reach this only when the
     * user chose to ignore the model check, hence the second wording of the model and status
     * lines. selected drives the picked marker, fill, outline colour and a 6 dp elevation; the
     * status badge looks the same either way.
     */
    public final void bindDeviceOption(View optionView, DeviceInfo device, boolean selected) {
        MaterialCardView cardRoot = optionView.findViewById(R.id.cardRoot);
        ImageView ivDeviceIcon = optionView.findViewById(R.id.ivDeviceIcon);
        TextView tvDeviceName = optionView.findViewById(R.id.tvDeviceName);
        TextView tvPicked = optionView.findViewById(R.id.tvPicked);
        TextView tvDeviceModel = optionView.findViewById(R.id.tvDeviceModel);
        TextView tvConnectedBadge = optionView.findViewById(R.id.tvConnectedBadge);
        TextView tvStatusBadge = optionView.findViewById(R.id.tvStatusBadge);
        TextView tvVersion = optionView.findViewById(R.id.tvVersion);
        // A null device gives an empty name, and the row falls back to a fixed label.
        String deviceName = device == null ? "" : device.name;
        tvDeviceName.setText(TextUtils.isEmpty(deviceName) ? "\u5df2\u8fde\u63a5\u8bbe\u5907" : deviceName);
        boolean compatible = isDeviceCompatible(device);
        tvDeviceModel.setText(
                compatible
                        ? "\u652f\u6301\u8868\u76d8\u5b89\u88c5"
                        : "\u578b\u53f7\u4e0d\u9002\u914d \u00b7 \u5df2\u786e\u8ba4\u5ffd\u7565\u578b\u53f7"
        );
        WatchDeviceImageLoader.showDeviceIcon(ivDeviceIcon, deviceName);
        tvConnectedBadge.setVisibility(View.VISIBLE);
        tvStatusBadge.setText(
                compatible
                        ? "\u5df2\u8fde\u63a5 \u00b7 \u53ef\u5b89\u88c5"
                        : "\u5df2\u8fde\u63a5 \u00b7 \u5ffd\u7565\u578b\u53f7\u5b89\u88c5"
        );
        tvVersion.setVisibility(View.GONE);
        tvPicked.setVisibility(selected ? View.VISIBLE : View.GONE);
        int strokeColor = getColor(R.color.store_primary_blue);
        int accent = getColor(R.color.post_accent);
        int selectedFill = Color.parseColor("#EAF4FF");
        int normalFill = Color.parseColor("#F2F8FF");
        int fillColor = selected ? selectedFill : normalFill;
        int outlineColor = selected ? strokeColor : Color.parseColor("#66007AFF");
        cardRoot.setCardBackgroundColor(fillColor);
        cardRoot.setStrokeColor(outlineColor);
        cardRoot.setStrokeWidth(dpToPx(2));
        cardRoot.setCardElevation(selected ? dpToPx(6) : 0);
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setCornerRadius(dpToPx(99));
        bg.setColor(Color.parseColor("#E8F2FF"));
        bg.setStroke(dpToPx(1), Color.parseColor("#66007AFF"));
        tvStatusBadge.setBackground(bg);
        tvStatusBadge.setTextColor(strokeColor);
    }

    public final String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Anything starting with "http" (including https) is returned unchanged; a relative path
        // such as /img/a.png is joined to baseUrl.
        if (url.startsWith("http")) {
            return url;
        }
        return util.UrlUtils.join(baseUrl, url, new StringBuilder());
    }

    public final void loadPreviewImage(int radiusDp, ImageView imageView, String url) {
        // The same drawable serves as placeholder and error image; the corner radius arrives in dp
        // and is converted to pixels.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.app_icon_background)
                .error(R.drawable.app_icon_background)
                .transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(dpToPx(radiusDp)));
        com.bumptech.glide.Glide
                .with(this)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Compatible tags get an accent fill with white text; others get the page background with a 1
     * dp border. The 8 dp right and bottom margins space the tags as they wrap in the FlowLayout.
     */
    public final void addDeviceTag(boolean compatible, String text) {
        TextView tag = new TextView(this);
        tag.setText(text);
        tag.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 12);
        tag.setTypeface(Typeface.DEFAULT_BOLD);
        tag.setPadding(dpToPx(12), dpToPx(7), dpToPx(12), dpToPx(7));
        tag.setTextColor(compatible
                ? Color.WHITE
                : getColor(R.color.store_text_primary));
        android.graphics.drawable.GradientDrawable background =
                new android.graphics.drawable.GradientDrawable();
        background.setCornerRadius(dpToPx(999));
        if (compatible) {
            background.setColor(accentColor);
        } else {
            background.setColor(getColor(R.color.store_bg_primary));
            background.setStroke(
                    dpToPx(1),
                    getColor(R.color.store_border));
        }
        tag.setBackground(background);
        ViewGroup.MarginLayoutParams params =
                new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, dpToPx(8), dpToPx(8));
        deviceTagsLayout.addView(tag, params);
    }

    public final void renderFrameTabs() {
        // All tabs are rebuilt on every call, so after changing selectedTabIndex this must be
        // called again to move the highlight.
        frameTabsLayout.removeAllViews();
        int index = 0;
        while (index < frameTabs.size()) {
            WatchFaceItem tab = (WatchFaceItem) frameTabs.get(index);
            TextView tabView = new TextView(this);
            tabView.setText(tab.title);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13);
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
            tabView.setPadding(dpToPx(14), dpToPx(9), dpToPx(14), dpToPx(9));
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = dpToPx(10);
            tabView.setLayoutParams(params);
            boolean selected = index == selectedTabIndex;
            tabView.setTextColor(selected
                    ? Color.WHITE
                    : getColor(R.color.store_text_primary));
            android.graphics.drawable.GradientDrawable background =
                    new android.graphics.drawable.GradientDrawable();
            background.setCornerRadius(dpToPx(999));
            if (selected) {
                background.setColor(accentColor);
            } else {
                background.setColor(getColor(R.color.store_bg_primary));
                background.setStroke(
                        dpToPx(1),
                        getColor(R.color.store_border));
            }
            tabView.setBackground(background);
            // Each tab's listener gets its own index and this activity.
            tabView.setOnClickListener(
                    new MultiActionClickListener(index, 3, this));
            frameTabsLayout.addView(tabView);
            index++;
        }
    }

    public final void applyFramePreview(WatchFaceItem frameItem) {
        FrameLayout.LayoutParams stageParams =
                (FrameLayout.LayoutParams) previewStage.getLayoutParams();
        // The stage has a fixed 240×342 dp size, while the screen viewport's size, offset and
        // corner radius come from the frame item in dp.
        stageParams.width = dpToPx(240);
        stageParams.height = dpToPx(342);
        stageParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        stageParams.topMargin = dpToPx(18);
        previewStage.setLayoutParams(stageParams);
        shellView.setImageResource(frameItem.shellResId);
        previewLabel.setText(frameItem.label);
        FrameLayout.LayoutParams viewportParams =
                (FrameLayout.LayoutParams) previewViewport.getLayoutParams();
        viewportParams.width = dpToPx(frameItem.viewportWidth);
        viewportParams.height = dpToPx(frameItem.viewportHeight);
        viewportParams.leftMargin = dpToPx(frameItem.viewportLeft);
        viewportParams.topMargin = dpToPx(frameItem.viewportTop);
        viewportParams.gravity = Gravity.TOP | Gravity.START;
        previewViewport.setLayoutParams(viewportParams);
        android.graphics.drawable.GradientDrawable background =
                new android.graphics.drawable.GradientDrawable();
        background.setColor(Color.BLACK);
        background.setCornerRadius(dpToPx(frameItem.cornerRadius));
        previewViewport.setBackground(background);
        // Clipping to the rounded black outline trims the preview to the frame's screen shape.
        previewViewport.setClipToOutline(true);
        if (watchFaceInfo != null) {
            String previewUrl = resolveUrl(watchFaceInfo.getPreviewImage());
            // Faces without the compatibility flag are drawn with a fixed 28 dp radius; others use
            // the frame's own radius.
            loadPreviewImage(
                    !watchFaceInfo.hasGtCompatibility() ? 28 : frameItem.cornerRadius,
                    previewView,
                    previewUrl);
        }
    }

    /**
     * Three states, checked in order: a price of zero or less counts as free even when purchased,
     * then owned, then waiting to be acquired. The action button text is the same in all three.
     */
    public final void updatePriceSection() {
        if (watchFaceInfo == null) {
            return;
        }
        boolean purchased = isPurchased();
        // Example: price 0 and isPurchased true still shows the free wording and green status.
        if (watchFaceInfo.getPrice() <= 0) {
            priceText.setText("\u514d\u8d39\u8868\u76d8");
            priceText.setTextColor(Color.parseColor("#16A34A"));
            priceDetailText.setText("\u68c0\u6d4b\u5230\u517c\u5bb9\u8bbe\u5907\u540e\u4f1a\u76f4\u63a5\u4e0b\u8f7d\uff0c\u5e76\u901a\u8fc7\u5df2\u8fde\u63a5\u624b\u8868\u5b8c\u6210\u5b89\u88c5\u3002");
            purchaseStatusText.setText("\u65e0\u9700\u6fc0\u6d3b");
            purchaseStatusText.setVisibility(View.VISIBLE);
            setStatusColors("#DCFCE7", "#166534");
            actionButton.setText("\u83b7\u53d6");
            return;
        }
        if (purchased) {
            priceText.setText("\u5df2\u62e5\u6709");
            priceText.setTextColor(accentColor);
            priceDetailText.setText("\u5f53\u524d\u8d26\u53f7\u5df2\u62e5\u6709\u8be5\u8868\u76d8\uff0c\u53ef\u76f4\u63a5\u6821\u9a8c\u8bbe\u5907\u5e76\u5f00\u59cb\u5b89\u88c5\u3002");
            purchaseStatusText.setText("\u5df2\u83b7\u53d6");
            purchaseStatusText.setVisibility(View.VISIBLE);
            setStatusColors("#DBEAFE", "#1D4ED8");
            actionButton.setText("\u83b7\u53d6");
            return;
        }
        priceText.setText(
                watchFaceInfo.isAllowPointsRedeem()
                        ? "\u79ef\u5206 / \u6fc0\u6d3b\u7801"
                        : "\u6fc0\u6d3b\u7801\u5151\u6362"
        );
        priceText.setTextColor(accentColor);
        // The detail mentions points only when redemption is allowed and costs more than zero
        // points; otherwise it describes activation-code redemption.
        priceDetailText.setText(
                watchFaceInfo.isAllowPointsRedeem() && watchFaceInfo.getRedeemPointsCost() > 0
                        ? "\u652f\u6301\u79ef\u5206\u5168\u989d\u5151\u6362\u6216\u6fc0\u6d3b\u7801\u5151\u6362\uff0c\u6210\u529f\u540e\u4f1a\u76f4\u63a5\u8fdb\u5165\u5b89\u88c5\u6d41\u7a0b\u3002"
                        : "\u5f53\u524d\u8868\u76d8\u9700\u5148\u5b8c\u6210\u6fc0\u6d3b\u7801\u5151\u6362\uff0c\u6210\u529f\u540e\u4f1a\u76f4\u63a5\u8fdb\u5165\u5b89\u88c5\u6d41\u7a0b\u3002"
        );
        purchaseStatusText.setText("\u5f85\u83b7\u53d6");
        purchaseStatusText.setVisibility(View.VISIBLE);
        setStatusColors("#FEF3C7", "#92400E");
        actionButton.setText("\u83b7\u53d6");
    }

    /**
     * Both arguments are hex colour strings; Color.parseColor throws IllegalArgumentException for
     * anything it cannot parse.
     */
    public final void setStatusColors(String backgroundColor, String textColor) {
        android.graphics.drawable.GradientDrawable background =
                new android.graphics.drawable.GradientDrawable();
        background.setColor(Color.parseColor(backgroundColor));
        background.setCornerRadius(dpToPx(999));
        purchaseStatusText.setBackground(background);
        purchaseStatusText.setTextColor(Color.parseColor(textColor));
    }

    /**
     * Installs from a cached package when one matches; otherwise resolves a target file and queues
     * a download. A missing face or device stops before anything is shown.
     */
    public final void startInstall(DeviceInfo device) {
        if (watchFaceInfo == null) {
            return;
        }
        if (device == null) {
            return;
        }
        String address = device.address;
        DownloadManager store = localPackageStore;
        int faceId = watchFaceInfo.getId();
        String version = watchFaceInfo.getVersion();
        LocalWatchFacePackage localPackage;
        // Pick the newest cached package matching this face, its version and the device.
        synchronized (store) {
            localPackage = null;
            // A candidate must have the same face id; its version and device uid must also match
            // whenever the face version or device address is known. The latest downloadedAt wins
            // and ties keep the earlier entry; for example, matches downloaded at 100 and 250 give
            // the one at 250.
            for (LocalWatchFacePackage candidate : (List<LocalWatchFacePackage>) store.loadPackages()) {
                if (candidate.getWatchFaceId() != faceId
                        || !TextUtils.isEmpty(version) && !TextUtils.equals(version, candidate.getVersion())
                        || !TextUtils.isEmpty(address) && !TextUtils.equals(address, candidate.getDeviceUid())
                        || localPackage != null && candidate.getDownloadedAt() <= localPackage.getDownloadedAt()) {
                    continue;
                }
                localPackage = candidate;
            }
        }
        // The chosen package's file is checked again; a deleted cache file falls through to a
        // fresh download.
        if (localPackage != null && localPackage.getLocalFile() != null
                && localPackage.getLocalFile().exists()
                && localPackage.getLocalFile().isFile()) {
            installFromLocalPackage(device, localPackage);
            return;
        }
        // getWatchFaceFile may throw. The failure goes to ErrorDialogHelper.tryShow first, and the toast shows only
        // when that returns false.
        File targetFile;
        try {
            targetFile =
                    localPackageStore.getWatchFaceFile(
                            watchFaceInfo,
                            device.name,
                            address
                    );
        } catch (Exception e) {
            String errorMessage = "\u521b\u5efa\u8868\u76d8\u7f13\u5b58\u5931\u8d25: " + e.getMessage();
            if (!ui.ErrorDialogHelper.tryShow(this, errorMessage)) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The progress dialog appears before the download is queued, and installFromLocalPackage
        // later reuses it if it is still showing.
        showInstallProgress(
                "\u6b63\u5728\u51c6\u5907\u8868\u76d8",
                "\u6b63\u5728\u4e0b\u8f7d\u8868\u76d8\u6587\u4ef6..."
        );
        ApiService api = loader;
        int id = watchFaceId;
        // The callback keeps the device and its address alongside the activity for the steps after
        // the download.
        DownloadCallback callback = new DownloadCallback(this, address, device, 11);
        api.executor.execute(new ApiCallRunnable(api, callback, targetFile, id));
    }

    public final void resetInstallState() {
        // The receiver goes first so no late broadcast lands on views that are being cleared.
        // Nulling every view reference makes the next showInstallProgress build a fresh dialog.
        unregisterInstallReceiver();
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }
        installDialog = null;
        installProgressView = null;
        installTitleText = null;
        installMessageText = null;
        installPercentText = null;
        installActionButton = null;
        installInProgress = false;
    }

    /**
     * Saved state reaches super only when ActivityGuard.isIntact(this) holds, and the method stops right after
     * super when ActivityGuard.isBlocked(this) holds.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Bundle safeBundle = guard.ActivityGuard.isIntact(this) ? savedInstanceState : null;
        super.onCreate(safeBundle);
        if (guard.ActivityGuard.isBlocked(this)) {
            return;
        }
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_watch_face_detail);
        loader = new ApiService(this);
        appSettings = new WatchBridgeDispatcher(this);
        captchaHelper = new DownloadCallback(this, loader);
        localPackageStore = new DownloadManager(this);
        // Every "/api" in the base URL is removed, not just a trailing one.
        baseUrl =
                ApiService.getBaseUrl()
                        .replace("/api", "");
        try {
            // A theme colour that is missing or unparsable makes parseColor throw, and the fixed
            // blue fallback is used.
            accentColor =
                    Color.parseColor(appSettings.getThemeColor());
        } catch (Exception e) {
            accentColor = Color.parseColor("#2196F3");
        }
        // A missing extra gives -1, which fails the check below; the activity finishes before any
        // view is looked up.
        watchFaceId = getIntent().getIntExtra("watch_face_id", -1);
        if (watchFaceId <= 0) {
            Toast.makeText(this, "\u8868\u76d8 ID \u65e0\u6548", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        backButton = findViewById(R.id.btnBack);
        themeToggleButton = findViewById(R.id.btnThemeToggle);
        loadingBar = findViewById(R.id.progressBar);
        contentScroll = findViewById(R.id.scrollContent);
        bottomLayout = findViewById(R.id.layoutBottom);
        iconView = findViewById(R.id.ivIcon);
        shellView = findViewById(R.id.ivShell);
        previewView = findViewById(R.id.ivPreview);
        previewLabel = findViewById(R.id.tvPreviewLabel);
        previewStage = findViewById(R.id.previewStage);
        previewViewport = findViewById(R.id.previewViewport);
        frameTabsLayout = findViewById(R.id.layoutFrameTabs);
        nameText = findViewById(R.id.tvName);
        authorText = findViewById(R.id.tvAuthor);
        originTypeText = findViewById(R.id.tvOriginType);
        contactPublisherButton = findViewById(R.id.btnContactPublisher);
        metaText = findViewById(R.id.tvMeta);
        deviceTagsLayout = findViewById(R.id.layoutDeviceTags);
        descriptionText = findViewById(R.id.tvDescription);
        screenshotsCard = findViewById(R.id.cardScreenshots);
        screenshotsLayout = findViewById(R.id.layoutScreenshots);
        priceText = findViewById(R.id.tvPrice);
        priceDetailText = findViewById(R.id.tvPriceDetail);
        purchaseStatusText = findViewById(R.id.tvPurchaseStatus);
        actionButton = findViewById(R.id.btnAction);
        backButton.setOnClickListener(
                new WatchFaceDetailClickListener(this, 0));
        themeToggleButton.setOnClickListener(
                new WatchFaceDetailClickListener(this, 2));
        actionButton.setOnClickListener(
                new WatchFaceDetailClickListener(this, 5));
        if (contactPublisherButton != null) {
            contactPublisherButton.setOnClickListener(
                    new WatchFaceDetailClickListener(this, 6));
        }
        actionButton.setBackgroundTintList(
                ColorStateList.valueOf(accentColor));
        updateThemeIcon();
        // The content and bottom bar stay hidden behind the loading bar until the detail callback
        // fills them.
        loadingBar.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        ApiService api = loader;
        int id = watchFaceId;
        WatchFaceDetailCallback callback = new WatchFaceDetailCallback(this, 0);
        // The detail request runs on the API executor and reports back to a
        // WatchFaceDetailCallback built with this activity.
        api.executor.execute(new ApiRequestTask2(id, 9, api, callback));
    }

    /**
     * Cleanup runs only when ActivityGuard.isIntact(this) holds. The receiver is unregistered and the captcha
     * helper released before super.
     */
    @Override
    public final void onDestroy() {
        if (!guard.ActivityGuard.isIntact(this)) {
            super.onDestroy();
            return;
        }
        // This also dismisses any progress dialog still showing, so it does not outlive the
        // activity window.
        resetInstallState();
        ((GT3GeetestUtils) captchaHelper.owner).destory();
        super.onDestroy();
    }
}
