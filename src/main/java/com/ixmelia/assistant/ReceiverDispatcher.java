/*
 * Forwards broadcasts to one of several screens. The integer kind, given with an owner object at
 * construction, selects the screen, and the owner is cast to that screen's type when a broadcast
 * arrives. Kinds 0 and 4 turn install-status actions (messages, progress, finish, failure) into UI
 * updates on two detail screens, mostly posted through runOnUiThread. Kind 1 opens a store mode,
 * and kinds 2 and 3 look up the changed device in the shared registry and refresh a fragment or
 * record the recent watch. Kind and target must match, otherwise the cast throws
 * ClassCastException once it is reached.
 */
package com.ixmelia.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixmelia.assistant.bridge.DeviceInfo;

public final class ReceiverDispatcher extends BroadcastReceiver {
    /**
     * 0 app detail, 1 store fragment, 2 gadget fragment, 3 main activity, 4 watch-face detail; any
     * other value makes onReceive do nothing.
     */
    public final int kind;
    public final Object target;

    public ReceiverDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // kind selects which owner this receiver forwards the broadcast to
        switch (this.kind) {
            // Every path inside each case ends in a return, so no case falls through into the next
            // one.
            case 0:
                // The cast runs before the action is inspected, so a wrong target type fails even
                // for broadcasts this kind ignores.
                AppDetailActivity activity = (AppDetailActivity) this.target;
                String action = intent.getAction();
                // A null action is ignored. Otherwise the action is first mapped to a code so that
                // actions with the same handling can share a branch in the second switch; unknown
                // actions keep -1 and reach the empty default.
                if (action != null) {
                    int c = -1;
                    switch (action) {
                        case "GB_Display_Message":
                            c = 0;
                            break;
                        case "GB_Set_Info_Text":
                            c = 1;
                            break;
                        case "com.ixmelia.assistant.bridge.ACTION_INSTALL_PROGRESS":
                            c = 2;
                            break;
                        case "com.ixmelia.assistant.bridge.ACTION_INSTALL_FINISHED":
                            c = 3;
                            break;
                        case "GB_Set_Progress_Text":
                            c = 4;
                            break;
                        case "GB_Set_Progress_Bar":
                            c = 5;
                            break;
                        case "com.ixmelia.assistant.bridge.ACTION_INSTALL_FAILED":
                            c = 6;
                            break;
                        case "com.ixmelia.assistant.bridge.ACTION_INSTALL_MESSAGE":
                            c = 7;
                            break;
                        case "GB_Set_Finished":
                            c = 8;
                            break;
                        default:
                            break;
                    }
                    switch (c) {
                        case 0:
                            // This action reads only the message extra and does not fall back to
                            // text, and an empty or missing message is dropped.
                            String stringExtra = intent.getStringExtra("message");
                            if (!TextUtils.isEmpty(stringExtra)) {
                                // Unlike the other branches, the update here is a direct static
                                // call rather than a runOnUiThread post.
                                AppDetailActivity.updateInstallMessage(activity, stringExtra);
                                return;
                            }
                            return;
                        case 1:
                        case 4:
                        case 7:
                            // Info text, progress text and install message prefer the message
                            // extra and fall back to text; if both are empty, nothing is updated.
                            String stringExtra2 = intent.getStringExtra("message");
                            if (TextUtils.isEmpty(stringExtra2)) {
                                stringExtra2 = intent.getStringExtra("text");
                            }
                            if (!TextUtils.isEmpty(stringExtra2)) {
                                AppDetailActivity.updateInstallMessage(activity, stringExtra2);
                                return;
                            }
                            return;
                        case 2:
                        case 5:
                            // The indeterminate state is posted only when the extra is present and
                            // true and both the ring and the percent view exist; a false value
                            // changes nothing.
                            if (intent.hasExtra("indeterminate")) {
                                boolean booleanExtra = intent.getBooleanExtra("indeterminate", false);
                                if (activity.installProgressRing != null && booleanExtra && activity.installProgressPercent != null) {
                                    activity.runOnUiThread(new AppDetailRedirectListener(activity, 2));
                                }
                            }
                            // The indeterminate flag and the progress value are handled
                            // independently, so one intent may update either or both.
                            if (intent.hasExtra("progress")) {
                                int intExtra = intent.getIntExtra("progress", 0);
                                if (activity.installProgressRing != null) {
                                    // Progress is clamped to 0..100 before posting, e.g. 130
                                    // becomes 100 and -5 becomes 0. Only the ring must exist for
                                    // this update.
                                    activity.runOnUiThread(new UploadProgressTask(Math.max(0, Math.min(100, intExtra)), 0, activity));
                                    return;
                                }
                                return;
                            }
                            return;
                        case 3:
                        case 8:
                            int i = AppDetailActivity.INITIAL_STATE;
                            // Install finished and GB_Set_Finished share this branch, which posts
                            // the listener with code 3.
                            activity.runOnUiThread(new AppDetailRedirectListener(activity, 3));
                            return;
                        case 6:
                            // A failure is always posted; when the message is empty, a fixed
                            // fallback text is used instead.
                            String stringExtra3 = intent.getStringExtra("message");
                            if (TextUtils.isEmpty(stringExtra3)) {
                                stringExtra3 = "安装失败";
                            }
                            activity.runOnUiThread(new AppDetailUpdateTask(1, activity, stringExtra3));
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            case 1:
                // Only the open-store-mode action is handled, and the storeMode extra is passed on
                // unchanged, which may be null when it is absent.
                if ("com.ixmelia.assistant.action.OPEN_STORE_MODE".equals(intent.getAction())) {
                    AppStoreFragment appStoreFragment = (AppStoreFragment) this.target;
                    appStoreFragment.openMode(intent.getStringExtra("storeMode"));
                    return;
                }
                return;
            case 2:
                GadgetFragment gadgetFragment = (GadgetFragment) this.target;
                // The fragment must still be added, because requireContext throws when it is not
                // attached.
                if ("com.ixmelia.assistant.bridge.ACTION_DEVICE_CHANGED".equals(intent.getAction()) && gadgetFragment.isAdded()) {
                    Context context2 = gadgetFragment.requireContext();
                    app.watch.WatchBridgeDispatcher deviceRegistryHelper = com.ixmelia.assistant.bridge.AssistantConstants.defaultHolder;
                    // The shared holder is initialised with the application context on every
                    // change before its target is cast to a DeviceRegistry and queried by the
                    // device_address extra.
                    deviceRegistryHelper.initBridge(context2.getApplicationContext());
                    DeviceInfo deviceInfo = ((com.ixmelia.assistant.bridge.DeviceRegistry) deviceRegistryHelper.target).getDevice(intent.getStringExtra("device_address"));
                    String str = null;
                    // An address the registry does not know refreshes the UI with no status text.
                    if (deviceInfo == null) {
                        gadgetFragment.refreshUi(null);
                        return;
                    }
                    DeviceInfo deviceInfo2 = gadgetFragment.selectedDevice;
                    // The UI is refreshed when nothing is selected, when the change concerns the
                    // selected address, or when the changed device is usable. A change to a
                    // different, unusable device is ignored. Example: with A selected, an unusable
                    // B changes nothing, while an unusable A refreshes with a null status.
                    if (deviceInfo2 == null || TextUtils.equals(deviceInfo2.address, deviceInfo.address) || GadgetFragment.isUsable(deviceInfo)) {
                        if (GadgetFragment.isUsable(deviceInfo)) {
                            // A success text naming the device is passed only for a usable device.
                            str = gadgetFragment.getString(R.string.gadg_status_pair_success, gadgetFragment.getDeviceName(deviceInfo));
                        }
                        gadgetFragment.refreshUi(str);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                MainActivity mainActivity = (MainActivity) this.target;
                // Only a known device that is connected or ready is recorded; every other change
                // returns without touching preferences.
                if ("com.ixmelia.assistant.bridge.ACTION_DEVICE_CHANGED".equals(intent.getAction())) {
                    app.watch.WatchBridgeDispatcher deviceRegistryHelper2 = com.ixmelia.assistant.bridge.AssistantConstants.defaultHolder;
                    deviceRegistryHelper2.initBridge(mainActivity.getApplicationContext());
                    DeviceInfo deviceInfo3 = ((com.ixmelia.assistant.bridge.DeviceRegistry) deviceRegistryHelper2.target).getDevice(intent.getStringExtra("device_address"));
                    if (deviceInfo3 != null) {
                        String str2 = deviceInfo3.address;
                        if (deviceInfo3.connected || deviceInfo3.ready) {
                            // The preferences are opened with mode 0, the private mode.
                            SharedPreferences sp = mainActivity.getSharedPreferences("watch_assistant_prefs", 0);
                            String v = com.ixmelia.assistant.bridge.WatchModelOverrides.getWatchName(mainActivity, str2);
                            // If getWatchName returns an empty name, the device's own name is stored
                            // instead.
                            if (TextUtils.isEmpty(v)) {
                                v = deviceInfo3.name;
                            }
                            // The address and name are saved as the most recent watch before the
                            // auto-connect check and regardless of its outcome. apply writes them
                            // asynchronously.
                            sp.edit().putString("recent_watch_address", str2).putString("recent_watch_name", v).apply();
                            // Only an auto-connect in progress for this exact address is
                            // completed, and a blank target never matches. The flag is cleared and
                            // the pending timeout is removed so that it no longer runs, and then a
                            // connected toast is shown.
                            if (mainActivity.autoConnecting && !TextUtils.isEmpty(mainActivity.autoConnectAddress) && TextUtils.equals(mainActivity.autoConnectAddress, str2)) {
                                mainActivity.autoConnecting = false;
                                mainActivity.mainHandler.removeCallbacks(mainActivity.autoConnectTimeout);
                                Toast.makeText(mainActivity, "设备已连接：" + v, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 4:
                WatchFaceDetailActivity activity2 = (WatchFaceDetailActivity) this.target;
                String action2 = intent.getAction();
                // The action mapping is the same as for kind 0, but here GB_Display_Message joins
                // the text actions and so also falls back to the text extra.
                if (action2 != null) {
                    int c2 = -1;
                    switch (action2) {
                        case "GB_Display_Message":
                            c2 = 0;
                            break;
                        case "GB_Set_Info_Text":
                            c2 = 1;
                            break;
                        case "com.ixmelia.assistant.bridge.ACTION_INSTALL_PROGRESS":
                            c2 = 2;
                            break;
                        case "com.ixmelia.assistant.bridge.ACTION_INSTALL_FINISHED":
                            c2 = 3;
                            break;
                        case "GB_Set_Progress_Text":
                            c2 = 4;
                            break;
                        case "GB_Set_Progress_Bar":
                            c2 = 5;
                            break;
                        case "com.ixmelia.assistant.bridge.ACTION_INSTALL_FAILED":
                            c2 = 6;
                            break;
                        case "com.ixmelia.assistant.bridge.ACTION_INSTALL_MESSAGE":
                            c2 = 7;
                            break;
                        case "GB_Set_Finished":
                            c2 = 8;
                            break;
                        default:
                            break;
                    }
                    switch (c2) {
                        case 0:
                        case 1:
                        case 4:
                        case 7:
                            String stringExtra4 = intent.getStringExtra("message");
                            if (TextUtils.isEmpty(stringExtra4)) {
                                stringExtra4 = intent.getStringExtra("text");
                            }
                            // Text is posted only when the message view exists, so updates that
                            // arrive before the view is available are dropped.
                            if (!TextUtils.isEmpty(stringExtra4) && activity2.installMessageText != null) {
                                activity2.runOnUiThread(new WatchFaceDialogRunnable(activity2, stringExtra4, 1));
                                return;
                            }
                            return;
                        case 2:
                        case 5:
                            // A false indeterminate flag does nothing. Only a true flag with an
                            // existing progress view posts the indeterminate task.
                            if (intent.hasExtra("indeterminate")) {
                                if (intent.getBooleanExtra("indeterminate", false)) {
                                    if (activity2.installProgressView != null) {
                                        activity2.runOnUiThread(new WatchFaceDetailUiTask(activity2, 2));
                                    }
                                } else {
                                }
                            }
                            if (intent.hasExtra("progress")) {
                                int intExtra2 = intent.getIntExtra("progress", 0);
                                if (activity2.installProgressView != null) {
                                    // The value is clamped to 0..100 as in kind 0, but posted with
                                    // mode 2 and guarded by the single progress view.
                                    activity2.runOnUiThread(new UploadProgressTask(Math.max(0, Math.min(100, intExtra2)), 2, activity2));
                                    return;
                                }
                                return;
                            }
                            return;
                        case 3:
                        case 8:
                            // Both finish actions post the detail UI task with code 1.
                            activity2.runOnUiThread(new WatchFaceDetailUiTask(activity2, 1));
                            return;
                        case 6:
                            String stringExtra5 = intent.getStringExtra("message");
                            // A missing failure message gets the same fallback text as kind 0, and
                            // the failure is always posted.
                            if (TextUtils.isEmpty(stringExtra5)) {
                                stringExtra5 = "安装失败";
                            }
                            activity2.runOnUiThread(new WatchFaceDialogRunnable(activity2, stringExtra5, 2));
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            default:
                // Library role (AppCompat AppCompatDelegateImpl.AutoNightModeManager receiver: every broadcast calls onChange())
        }
    }
}
