/*
 * Shows one watch from the bridge's device list and its actions: pair, connect or disconnect,
 * apps, watch faces and authorization. onCreateView builds the binding, onViewCreated registers
 * the activity-result launcher and click listeners, and onResume registers the device-changed
 * receiver and refreshes the screen. refreshUi rebuilds devices from
 * AssistantConstants.defaultHolder's snapshot and picks selectedDevice through findSelectedDevice.
 * It then derives the status text, records the watch as recent when it is usable, and fills every
 * view. Lifecycle callbacks, listeners and helpers all share devices, selectedDevice and binding,
 * and the next refreshUi call replaces them.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelia.assistant.bridge.AddressFormatter;
import com.ixmelia.assistant.bridge.AssistantConstants;
import com.ixmelia.assistant.bridge.DeviceInfo;
import com.ixmelia.assistant.bridge.NativeHuaweiPairingActivity;
import com.ixmelia.assistant.bridge.WatchDeviceImageLoader;
import databinding.GadgetFragmentBinding;
import app.watch.WatchBridgeDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class GadgetFragment extends androidx.fragment.app.Fragment {

    /**
     * Cleared and refilled on each refreshUi, so it holds only the latest snapshot;
     * findSelectedDevice picks from it.
     */
    public final ArrayList<DeviceInfo> devices = new ArrayList<>();
    /**
     * onResume passes this same instance with the device-changed filter and onPause hands it back, so the two
     * calls must use one object.
     */
    public final ReceiverDispatcher deviceChangedReceiver = new ReceiverDispatcher(2, this);
    /**
     * Null until onViewCreated runs; startPairing dereferences it.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> activityLauncher;

    /**
     * Null until onCreateView builds it; refreshUi and updateCounts return at once while it is
     * null.
     */
    public GadgetFragmentBinding binding;
    /**
     * When non-empty and equal to a listed device's address, this device is chosen before any
     * usable one.
     */
    public String preferredAddress;
    /**
     * Null when the snapshot is empty; otherwise one of the entries in devices.
     */
    public DeviceInfo selectedDevice;

    // A device counts as usable when connected, or linked without a pending authorization.
    public static boolean isUsable(DeviceInfo device) {
        // Connecting alone is not enough: ready=true, authRequired=true, connected=false gives
        // false.
        return device.connected || (device.ready && !device.authRequired);
    }

    @Override
    public final void onPause() {
        // Unregistering before super.onPause pairs with the registration in onResume, so no
        // device-changed broadcast reaches the fragment while it is paused.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(deviceChangedReceiver);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        androidx.localbroadcastmanager.content.LocalBroadcastManager lbm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext());
        IntentFilter intentFilter = new IntentFilter("com.ixmelia.assistant.bridge.ACTION_DEVICE_CHANGED");
        lbm.registerReceiver(deviceChangedReceiver, intentFilter);
        // A null status makes refreshUi derive the text from device state, replacing the loading
        // text that onViewCreated set.
        refreshUi(null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult contract = new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult();
        MultiCallback callback = new MultiCallback(2, this);

        // Past the created state registration is refused (IllegalStateException). The launcher
        // must therefore be set up before then.
        activityLauncher = registerForActivityResult(contract, callback);

        // The five listeners share one class and differ only in the index passed with the
        // fragment.
        binding.btnGoPair.setOnClickListener(new ButtonClickListener(this, 0));
        binding.deviceActionPrimary.setOnClickListener(new ButtonClickListener(this, 1));
        binding.deviceActionApps.setOnClickListener(new ButtonClickListener(this, 2));
        binding.deviceActionWatchfaces.setOnClickListener(new ButtonClickListener(this, 3));
        binding.deviceActionAuth.setOnClickListener(new ButtonClickListener(this, 4));

        // Shows the loading text until onResume refreshes with derived state.
        refreshUi(getString(R.string.gadg_status_loading));
    }

    public final String getDeviceName(DeviceInfo device) {
        // A non-empty stored override for this address wins; a null or empty one falls back to the
        // name the device reports.
        String storedName = com.ixmelia.assistant.bridge.WatchModelOverrides.getWatchName(requireContext(), device.address);
        return TextUtils.isEmpty(storedName) ? device.name : storedName;
    }

    public final void openWatchContent(int requestType) {
        // Only a connected, or ready and authorized, device may open its content; anything else
        // shows the pair-first toast.
        if (selectedDevice != null && isUsable(selectedDevice)) {
            Context context = requireContext();
            WatchBridgeDispatcher holder = AssistantConstants.defaultHolder;
            holder.initBridge(context.getApplicationContext());
            Context context2 = requireContext();
            DeviceInfo device = selectedDevice;
            holder.getBridge(context2);
            Intent intent = new Intent(context2, WatchDeviceContentActivity.class);
            intent.putExtra("device_address", device.address);
            // The request type is passed through unchanged as an extra for
            // WatchDeviceContentActivity.
            intent.putExtra("request_type", requestType);
            startActivity(intent);
        } else {
            Toast.makeText(requireContext(), R.string.gadg_go_pair_first, Toast.LENGTH_SHORT).show();
        }
    }

    public final void refreshUi(String statusText) {
        // Until onCreateView has built the views there is nothing to fill, so the refresh is
        // skipped.
        if (binding == null) return;

        devices.clear();
        WatchBridgeDispatcher holder = AssistantConstants.defaultHolder;
        // The bridge is initialized with the application context before the snapshot is read.
        holder.initBridge(requireContext().getApplicationContext());
        devices.addAll(holder.snapshotDevices());
        selectedDevice = findSelectedDevice();

        boolean isConnected = selectedDevice != null && isUsable(selectedDevice);
        String displayStatus = statusText;

        // Checks run in order, usable, then connecting, then auth required. Example:
        // connecting=true and authRequired=true but not usable gives the connecting text with the
        // device name.
        if (displayStatus == null) {
            if (selectedDevice == null) {
                displayStatus = getString(R.string.gadg_status_idle);
            } else if (isUsable(selectedDevice)) {
                displayStatus = getString(R.string.gadg_status_connected);
            } else if (selectedDevice.connecting) {
                displayStatus = getString(R.string.gadg_status_connecting, getDeviceName(selectedDevice));
            } else if (selectedDevice.authRequired) {
                displayStatus = getString(R.string.gadg_status_auth_required);
            } else {
                displayStatus = getString(R.string.gadg_status_go_pair);
            }
        }

        // Only a usable device is saved as the recent watch, and only while the fragment is
        // attached.
        if (isConnected && selectedDevice != null && isAdded()) {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences prefs = requireContext().getSharedPreferences("watch_assistant_prefs", 0);
            // Reads the shared default configuration; the values are not used here.
            new com.google.gson.Gson();

            String address = selectedDevice.address;
            String deviceName = getDeviceName(selectedDevice);

            // apply() writes asynchronously, so the refresh does not block on disk.
            prefs.edit()
                    .putString("recent_watch_address", address)
                    .putString("recent_watch_name", deviceName)
                    .apply();
        }

        binding.tvGadgStatus.setText(displayStatus);
        // The empty-state and device groups are mutually exclusive: exactly one is visible.
        binding.emptyStateGroup.setVisibility(selectedDevice == null ? View.VISIBLE : View.GONE);
        binding.connectedStateGroup.setVisibility(selectedDevice == null ? View.GONE : View.VISIBLE);

        if (selectedDevice != null) {
            String deviceName = getDeviceName(selectedDevice);
            WatchDeviceImageLoader.showDeviceIcon(binding.deviceImage, deviceName);
            binding.deviceName.setText(deviceName);

            String resolvedId = AddressFormatter.buildUdid(selectedDevice.serial, selectedDevice.address);
            // The UID shown is chosen in order: the device's own uid, then one built from serial
            // and address, then the unavailable placeholder.
            String deviceUid = selectedDevice.uid != null ? selectedDevice.uid :
                    (resolvedId != null ? resolvedId : getString(R.string.gadg_uid_unavailable));

            binding.deviceAddress.setText(deviceUid);
            // The listener receives the same text that is displayed.
            binding.deviceAddress.setOnClickListener(new DispatchingClickListener(this, 4, deviceUid));

            int battery = selectedDevice.batteryLevel;
            // A negative level means unknown; 0 still shows as "0%".
            binding.deviceBatteryValue.setText(battery >= 0 ? battery + "%" : getString(R.string.gadg_battery_unknown));

            int memory = selectedDevice.memoryMb;
            // Example: 512 gives "512 MB" and 1536 gives 1536/1024.0 = 1.5, shown as "1.50 GB".
            // Zero or a negative value shows the unknown text. Locale.US keeps the dot as the
            // decimal separator.
            String memoryText = memory <= 0 ? getString(R.string.gadg_memory_unknown) :
                    (memory >= 1024 ? String.format(Locale.US, "%.2f GB", memory / 1024.0f) : memory + " MB");
            binding.deviceMemoryValue.setText(memoryText);
            binding.deviceMemoryValue.setTextColor(requireContext().getColor(isConnected ? R.color.theme_primary : R.color.post_text_soft));

            binding.deviceConnectionHint.setText(isConnected ? getString(R.string.gadg_status_connected) : getString(R.string.gadg_status_go_pair));
            // For a usable device the primary action reads as disconnect in red; otherwise as
            // connect in the theme color.
            binding.deviceActionPrimary.setText(isConnected ? getString(R.string.gadg_disconnect) : getString(R.string.gadg_go_connect));
            binding.deviceActionPrimary.setTextColor(requireContext().getColor(isConnected ? android.R.color.holo_red_dark : R.color.theme_primary));

            binding.deviceActionApps.setVisibility(View.VISIBLE);
            binding.deviceActionWatchfaces.setVisibility(View.VISIBLE);

            // The app and watch-face actions stay visible but are disabled and dimmed to 45%
            // opacity until the device is usable.
            binding.deviceActionApps.setEnabled(isConnected);
            binding.deviceActionApps.setAlpha(isConnected ? 1.0f : 0.45f);
            binding.deviceActionWatchfaces.setEnabled(isConnected);
            binding.deviceActionWatchfaces.setAlpha(isConnected ? 1.0f : 0.45f);

            // Shows the counts the device already holds; negative values show as "--".
            updateCounts();

            if (isConnected && selectedDevice != null) {
                // Counts are still unknown, so ask the watch for them.
                if (selectedDevice.appCount < 0 || selectedDevice.watchfaceCount < 0) {
                    // A failing request is swallowed so the rest of the refresh still runs, and
                    // the counts stay as shown.
                    try {
                        holder.initBridge(requireContext().getApplicationContext());
                        holder.requestAppList(selectedDevice);
                    } catch (Throwable ignored) {
                    }
                }
            } else {
                updateCounts();
            }

            // The authorization action appears only when the device is not usable and has an
            // authorization pending.
            binding.deviceActionAuth.setVisibility(!isConnected && selectedDevice.authRequired ? View.VISIBLE : View.GONE);
            binding.deviceActionAuth.setText(selectedDevice.authRequired ? getString(R.string.gadg_submit_auth_pin) : getString(R.string.gadg_auth_tip_action));
        }
    }

    /**
     * Choice order: the device whose address matches preferredAddress, then the last usable
     * device, then the last device in the list. Example: [A ready and authorized, B connected, C
     * neither] with no preferred address gives B. If only C were listed, the result would be C. An
     * empty list gives null.
     */
    public final DeviceInfo findSelectedDevice() {
        if (!TextUtils.isEmpty(preferredAddress)) {
            for (DeviceInfo device : devices) {
                if (TextUtils.equals(preferredAddress, device.address)) {
                    return device;
                }
            }
        }

        DeviceInfo lastUsableDevice = null;
        // The loop keeps overwriting the candidate, so the last usable entry in snapshot order
        // wins, not the first.
        for (DeviceInfo device : devices) {
            if (isUsable(device)) {
                lastUsableDevice = device;
            }
        }
        if (lastUsableDevice != null) {
            return lastUsableDevice;
        }
        return devices.isEmpty() ? null : devices.get(devices.size() - 1);
    }

    public final void startPairing() {
        // The status shows the pairing-started text before the pairing screen opens.
        refreshUi(getString(R.string.gadg_status_pairing_started));
        androidx.activity.result.ActivityResultLauncher<Intent> launcher = activityLauncher;
        Context context = requireContext();
        AssistantConstants.defaultHolder.initBridge(context.getApplicationContext());
        Context context2 = requireContext();
        Intent intent = new Intent(context2, NativeHuaweiPairingActivity.class);
        // activityLauncher is assigned only in onViewCreated, so it must have run before this.
        launcher.launch(intent);
    }

    public final void updateCounts() {
        if (binding == null) return;
        // With no selection both counts are -1, so both rows show "--".
        int appCount = selectedDevice != null ? selectedDevice.appCount : -1;
        int faceCount = selectedDevice != null ? selectedDevice.watchfaceCount : -1;

        // A non-negative count is shown with a fixed suffix, so 12 becomes "12" plus that suffix;
        // a negative count shows "--".
        binding.deviceActionAppsCount.setText(appCount >= 0 ? appCount + "\u4e2a" : "--");
        binding.deviceActionWatchfacesCount.setText(faceCount >= 0 ? faceCount + "\u4e2a" : "--");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_gadg, container, false);
        // viewId always holds the id being looked up. When a lookup returns null, the nesting
        // falls through to the throw with that id.
        int viewId = R.id.btnGoPair;

        TextView btnGoPair = (TextView) view.findViewById(R.id.btnGoPair);
        if (btnGoPair != null) {
            viewId = R.id.connectedStateGroup;
            LinearLayout connectedStateGroup = (LinearLayout) view.findViewById(R.id.connectedStateGroup);
            if (connectedStateGroup != null) {
                viewId = R.id.deviceActionApps;
                LinearLayout deviceActionApps = (LinearLayout) view.findViewById(R.id.deviceActionApps);
                if (deviceActionApps != null) {
                    viewId = R.id.deviceActionAppsCount;
                    TextView deviceActionAppsCount = (TextView) view.findViewById(R.id.deviceActionAppsCount);
                    if (deviceActionAppsCount != null) {
                        viewId = R.id.deviceActionAuth;
                        TextView deviceActionAuth = (TextView) view.findViewById(R.id.deviceActionAuth);
                        if (deviceActionAuth != null) {
                            viewId = R.id.deviceActionPrimary;
                            TextView deviceActionPrimary = (TextView) view.findViewById(R.id.deviceActionPrimary);
                            if (deviceActionPrimary != null) {
                                viewId = R.id.deviceActionWatchfaces;
                                LinearLayout deviceActionWatchfaces = (LinearLayout) view.findViewById(R.id.deviceActionWatchfaces);
                                if (deviceActionWatchfaces != null) {
                                    viewId = R.id.deviceActionWatchfacesCount;
                                    TextView deviceActionWatchfacesCount = (TextView) view.findViewById(R.id.deviceActionWatchfacesCount);
                                    if (deviceActionWatchfacesCount != null) {
                                        viewId = R.id.deviceAddress;
                                        TextView deviceAddress = (TextView) view.findViewById(R.id.deviceAddress);
                                        if (deviceAddress != null) {
                                            viewId = R.id.deviceBatteryValue;
                                            TextView deviceBatteryValue = (TextView) view.findViewById(R.id.deviceBatteryValue);
                                            if (deviceBatteryValue != null) {
                                                viewId = R.id.deviceConnectionHint;
                                                TextView deviceConnectionHint = (TextView) view.findViewById(R.id.deviceConnectionHint);
                                                if (deviceConnectionHint != null) {
                                                    viewId = R.id.deviceImage;
                                                    ImageView deviceImage = (ImageView) view.findViewById(R.id.deviceImage);
                                                    if (deviceImage != null) {
                                                        viewId = R.id.deviceMemoryValue;
                                                        TextView deviceMemoryValue = (TextView) view.findViewById(R.id.deviceMemoryValue);
                                                        if (deviceMemoryValue != null) {
                                                            viewId = R.id.deviceName;
                                                            TextView deviceName = (TextView) view.findViewById(R.id.deviceName);
                                                            if (deviceName != null) {
                                                                viewId = R.id.emptyStateGroup;
                                                                LinearLayout emptyStateGroup = (LinearLayout) view.findViewById(R.id.emptyStateGroup);
                                                                if (emptyStateGroup != null) {
                                                                    viewId = R.id.tvGadgStatus;
                                                                    TextView tvGadgStatus = (TextView) view.findViewById(R.id.tvGadgStatus);
                                                                    if (tvGadgStatus != null) {
                                                                        // The layout's root must be a ScrollView, or this
                                                                        // cast throws ClassCastException.
                                                                        ScrollView root = (ScrollView) view;
                                                                        binding = new GadgetFragmentBinding(
                                                                                root,
                                                                                btnGoPair,
                                                                                connectedStateGroup,
                                                                                deviceActionApps,
                                                                                deviceActionAppsCount,
                                                                                deviceActionAuth,
                                                                                deviceActionPrimary,
                                                                                deviceActionWatchfaces,
                                                                                deviceActionWatchfacesCount,
                                                                                deviceAddress,
                                                                                deviceBatteryValue,
                                                                                deviceConnectionHint,
                                                                                deviceImage,
                                                                                deviceMemoryValue,
                                                                                deviceName,
                                                                                emptyStateGroup,
                                                                                tvGadgStatus
                                                                        );
                                                                        return root;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if deviceAddress is absent, viewId is still R.id.deviceAddress here, so the
        // message names that view's full resource name.
        String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
