/*
 * Finds nearby watches through a Bluetooth LE scan, classic discovery and the phone's bonded list,
 * and keeps them in an insertion-ordered map keyed by address that is redrawn as tappable rows.
 * onCreate fills that map from the account store's known devices, registers broadcast receivers,
 * then either asks for permissions or starts scanning; onDeviceFound and addBondedDevices add
 * entries and redraw. Tapping a row goes to selectCandidate, which needs a stored Huawei account
 * id, then either asks the system to bond or passes the device to the shared watch bridge in
 * connectTransport. The scanning flag and leScanner change only in startScan and stopScan, and
 * each lifecycle override checks ActivityGuard first.
 */
package com.ixmelia.assistant.bridge;

import android.view.Gravity;
import android.text.InputType;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelia.assistant.ApiService;
import com.ixmelia.assistant.ExecutorTask;
import com.ixmelia.assistant.R;

import app.watch.WatchBridgeDispatcher;
import guard.ActivityGuard;
import api.HuaweiDeviceStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class NativeHuaweiPairingActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Keyed by Bluetooth address; LinkedHashMap keeps rows in first-seen order, and putting an
     * address again replaces its value without moving its row.
     */
    public final LinkedHashMap<String, DiscoveredDevice> candidates = new LinkedHashMap();
    public final ArrayList pendingList = new ArrayList();
    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> permissionLauncher;
    public HuaweiDeviceStore accountStore;
    public BluetoothLeScanner leScanner;
    public boolean scanning;
    /**
     * Holds the address handed to the bridge's connect call; it is set just before that call and
     * cleared only when the call throws.
     */
    public String connectingAddress;
    /**
     * Device waiting on system bonding; selectCandidate sets it when bonding starts or is already
     * under way, and clears it when createBond fails or throws.
     */
    public DiscoveredDevice pendingCandidate;
    public TextView statusText;
    public TextView scanButton;
    public ProgressBar progressBar;
    public LinearLayout candidateList;
    public EditText accountInput;
    public final NativeHuaweiPairingReceiver deviceChangedReceiver = new NativeHuaweiPairingReceiver(this, 0);
    /**
     * Bound to the main looper; onDestroy removes every callback and message still queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final NativeHuaweiPairingReceiver discoveryReceiver = new NativeHuaweiPairingReceiver(this, 1);
    public final BleScanCallback scanCallback = new BleScanCallback(this);
    /**
     * Lets onDestroy unregister discoveryReceiver at most once, because unregistering a receiver
     * that is not registered throws.
     */
    public boolean receiverRegistered;
    private static final int REQ_PERMS = 5410;

    /**
     * Chooses a name by priority: the device's own name, then the passed-in name, then the stored
     * displayName. Example: a device with no name whose address is already listed as "Watch GT 3"
     * keeps that name. The device is accepted if its address is non-empty and it is either already
     * known or its name passes isHuaweiCandidate. Each accepted device is saved to the store and
     * the list is redrawn. A SecurityException from a revoked permission drops the event.
     */
    public static void onDeviceFound(NativeHuaweiPairingActivity activity, BluetoothDevice bluetoothDevice, String str) {
        LinkedHashMap<String, DiscoveredDevice> linkedHashMap = activity.candidates;
        // From API 31, reading a device's name and bond state needs BLUETOOTH_CONNECT, so devices
        // are ignored without it.
        if (bluetoothDevice == null || !activity.canUseBluetooth()) {
            return;
        }
        try {
            String address = bluetoothDevice.getAddress();
            String name = bluetoothDevice.getName();
            if (!TextUtils.isEmpty(name)) {
                str = name;
            }
            DiscoveredDevice discoveredDevice = linkedHashMap.get(address);
            if (TextUtils.isEmpty(str) && discoveredDevice != null) {
                str = discoveredDevice.displayName;
            }
            // Devices already in the map or in the store skip the name filter, so a saved watch
            // with an empty or generic advertised name is still listed.
            boolean z = discoveredDevice != null || activity.accountStore.hasStoredDevice(address);
            if (!TextUtils.isEmpty(address) && (z || isHuaweiCandidate(str))) {
                if (TextUtils.isEmpty(str)) {
                    // Only reached for known devices, since an empty name never passes
                    // isHuaweiCandidate.
                    str = "HUAWEI Watch";
                }
                linkedHashMap.put(address, new DiscoveredDevice(address, str));
                activity.accountStore.saveDeviceName(address, str);
                Log.d("NativeHuaweiPair", "candidate accepted address=" + address + " name=" + str + " known=" + z + " bondState=" + bluetoothDevice.getBondState());
                activity.renderCandidates();
            }
        } catch (SecurityException unused) {
        }
    }

    /**
     * Matches on substrings after uppercasing with Locale.US, so the test ignores case. "Watch GT
     * 4" passes on WATCH, and any name containing FIT, such as "OUTFIT", also passes. The final
     * pattern needs an S followed by digits and, later, an E followed by digits. An empty or null
     * name always fails.
     */
    public static boolean isHuaweiCandidate(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String upper = str.toUpperCase(Locale.US);
        return upper.contains("HUAWEI") || upper.contains("HONOR") || upper.contains("WATCH") || upper.contains("BAND") || upper.contains("GT") || upper.contains("FIT") || upper.contains("MOVEMENT") || upper.contains("ULTIMATE") || upper.matches(".*S\\d+.*E\\d+.*");
    }

    /**
     * Clears and rebuilds every row on each call. An empty map shows one centered hint asking the
     * user to keep the watch in pairing mode, and statusText is left as it was. Otherwise the
     * status text is set and one row is inflated per entry, in map order.
     */
    public final void renderCandidates() {
        LinkedHashMap<String, DiscoveredDevice> linkedHashMap = this.candidates;
        this.candidateList.removeAllViews();
        if (linkedHashMap.isEmpty()) {
            TextView textView = new TextView(this);
            textView.setText("暂未发现设备，请保持手表处于配对模式。");
            textView.setTextSize(14.0f);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getColor(R.color.gb_wa_text_secondary));
            textView.setPadding(0, dpToPx(24), 0, dpToPx(24));
            this.candidateList.addView(textView);
            return;
        }
        this.statusText.setText("选择设备开始连接，长按可纠正型号或修改华为账号。");
        for (DiscoveredDevice discoveredDevice : linkedHashMap.values()) {
            LinearLayout container = this.candidateList;
            View itemView = LayoutInflater.from(this).inflate(R.layout.item_native_huawei_candidate, this.candidateList, false);
            ImageView ivItemImage = itemView.findViewById(R.id.item_image);
            TextView tvItemName = itemView.findViewById(R.id.item_name);
            TextView tvItemDetails = itemView.findViewById(R.id.item_details);
            TextView tvItemStatus = itemView.findViewById(R.id.item_status);

            String address = discoveredDevice.address;
            // A stored model override wins over the discovered name, and the chosen name sets both
            // the icon and the title.
            String watchName = WatchModelOverrides.getWatchName(this, address);
            if (TextUtils.isEmpty(watchName)) {
                watchName = discoveredDevice.displayName;
            }
            WatchDeviceImageLoader.showDeviceIcon(ivItemImage, watchName);
            tvItemName.setText(watchName);

            String huaweiAccountId = accountStore.getHuaweiAccount(address);
            if (TextUtils.isEmpty(huaweiAccountId)) {
                tvItemDetails.setText(util.UrlUtils.join(address, "\n未设置华为账号"));
            } else {
                StringBuilder sB = new StringBuilder().append(address).append("\n华为账号: ");
                String account = huaweiAccountId;
                // Only the first and last three characters of a long account id are shown
                if (huaweiAccountId.length() > 6) {
                    // Example: "1234567890" is shown as "123...890"; ids of six characters or
                    // fewer are shown whole.
                    account = huaweiAccountId.substring(0, 3) + "..." + huaweiAccountId.substring(huaweiAccountId.length() - 3);
                }
                sB.append(account);
                tvItemDetails.setText(sB.toString());
            }

            // Stays Integer.MIN_VALUE when the permission is missing or the address can't be
            // resolved, so the row is labelled unpaired.
            int bondState = Integer.MIN_VALUE;
            BluetoothDevice device = null;
            if (canUseBluetooth()) {
                BluetoothManager btManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                BluetoothAdapter adapter = btManager != null ? btManager.getAdapter() : null;
                if (adapter != null) {
                    try {
                        // A malformed address throws IllegalArgumentException; it is caught so the
                        // row still appears, without a bond state.
                        device = adapter.getRemoteDevice(address);
                    } catch (IllegalArgumentException | SecurityException ignored) {
                    }
                }
            }
            if (device != null) {
                bondState = device.getBondState();
            }

            // 12 and 11 are BluetoothDevice.BOND_BONDED and BOND_BONDING; BOND_NONE and the
            // unknown value both show "未配对".
            String statusLabel = bondState == 12 ? "已配对" : bondState == 11 ? "配对中" : "未配对";
            tvItemStatus.setText(statusLabel);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.bottomMargin = dpToPx(12);
            itemView.setLayoutParams(layoutParams);

            // A tap starts connecting and a long press opens editing; the status text tells the
            // user a long press corrects the model or the account.
            itemView.setOnClickListener(new ModelClickListener(this, discoveredDevice));
            itemView.setOnLongClickListener(new ModelLongClickListener(this, discoveredDevice));
            container.addView(itemView);
        }
    }

    /**
     * Window changes are made after show(), because the window's layout is applied once the dialog
     * is on screen. The transparent background lets the content's own drawable show. Width is 92%
     * of the screen, truncated by the int cast: 1080 px gives 993.
     */
    public final androidx.appcompat.app.AlertDialog showCustomDialog(LinearLayout content) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(content);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.92f), -2);
        }
        return dialog;
    }

    /**
     * z is true when selectCandidate finds no stored account; it then uses the "fill in before
     * connecting" hint and labels the save button "保存并连接". The input starts with the stored
     * account id. Each call replaces the accountInput field, so it always refers to the latest
     * dialog's input.
     */
    public final void showAccountDialog(DiscoveredDevice candidate, boolean z) {
        LinearLayout dialogPanel = createDialogPanel("华为账号");
        TextView hintText = new TextView(this);
        hintText.setText((z
                ? "当前设备尚未填写华为账号 ID，请填写并保存后继续连接。"
                : "华为账号 ID 可在需要沿用原有手表绑定时填写。")
                .concat("它不是手机号、邮箱或设备 UDID；不知道账号 ID 时可点击“获取”查询。"));
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextColor(getColor(R.color.store_text_secondary));
        hintText.setTextSize(13.0f);
        hintText.setLineSpacing(dpToPx(2), 1.0f);
        LinearLayout.LayoutParams hintLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        hintLayoutParams.topMargin = dpToPx(10);
        dialogPanel.addView(hintText, hintLayoutParams);

        accountInput = new EditText(this);
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        accountInput.setSingleLine(true);
        accountInput.setHint("华为账号ID");
        accountInput.setText(accountStore.getHuaweiAccount(candidate.address));
        // Puts the cursor after the prefilled account id so the user can type straight on.
        accountInput.setSelection(accountInput.getText().length());
        int paddingH = dpToPx(16);
        // Vertical padding is half the horizontal: at density 2.0, 16dp is 32 px sideways and 16
        // px top and bottom.
        int paddingV = paddingH / 2;
        accountInput.setPadding(paddingH, paddingV, paddingH, paddingV);
        accountInput.setTextColor(getColor(R.color.store_text_primary));
        accountInput.setHintTextColor(getColor(R.color.store_text_secondary));
        accountInput.setBackgroundResource(R.drawable.dialog_secondary_action);
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(-1, dpToPx(52));
        inputLayoutParams.topMargin = dpToPx(16);
        dialogPanel.addView(accountInput, inputLayoutParams);

        TextView fetchButton = createDialogButton(false, "获取");
        LinearLayout.LayoutParams fetchLayoutParams = new LinearLayout.LayoutParams(-1, dpToPx(52));
        fetchLayoutParams.topMargin = dpToPx(12);
        dialogPanel.addView(fetchButton, fetchLayoutParams);

        LinearLayout actionRow = new LinearLayout(this);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams actionRowParams = new LinearLayout.LayoutParams(-1, dpToPx(48));
        actionRowParams.topMargin = dpToPx(18);
        
        TextView cancelButton = createDialogButton(false, "取消");
        TextView saveButton = createDialogButton(true, z ? "保存并连接" : "保存");
        
        // Zero width with weight 1.0 on both buttons splits the row evenly; the save button sits
        // 12dp to the right of cancel.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
        LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
        saveParams.leftMargin = dpToPx(12);
        
        actionRow.addView(cancelButton, cancelParams);
        actionRow.addView(saveButton, saveParams);
        dialogPanel.addView(actionRow, actionRowParams);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(dialogPanel);
        androidx.appcompat.app.AlertDialog dialog = builder.create();

        cancelButton.setOnClickListener(new DismissDialogClickListener(dialog, 2));
        // The save handler gets the input, the z flag, the candidate, the dialog and the fetch
        // button, so it can act on all of them.
        saveButton.setOnClickListener(new HuaweiIdSubmitClickListener(this, accountInput, z, candidate, dialog, fetchButton));
        fetchButton.setOnClickListener(new PairingActionClickListener(this, 1));
        
        dialog.setOnShowListener(new DialogSizeListener(this, dialog));
        dialog.show();
    }

    /**
     * Stops with a "Bluetooth off" message when there is no adapter or it is disabled. Otherwise
     * it starts an LE scan if a scanner exists, restarts classic discovery, and merges in bonded
     * devices. A SecurityException from any of these shows a missing-permission message and hides
     * the progress bar.
     */
    public final void startScan() {
        BluetoothManager btManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = btManager != null ? btManager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled()) {
            this.statusText.setText("蓝牙未开启，请先打开蓝牙。");
            this.progressBar.setVisibility(View.GONE);
            return;
        }
        // getBluetoothLeScanner can return null; in that case only classic discovery runs.
        this.leScanner = adapter.getBluetoothLeScanner();
        try {
            this.scanning = true;
            this.progressBar.setVisibility(View.VISIBLE);
            this.scanButton.setText(R.string.gb_wa_discovery_stop);
            this.statusText.setText(R.string.discovery_subtitle);
            if (this.leScanner != null) {
                this.leScanner.startScan(this.scanCallback);
            }
            // Any classic discovery already running is cancelled before a new one starts.
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            boolean classicDiscoveryStarted = adapter.startDiscovery();
            Log.i("NativeHuaweiPair", "scan started ble=" + (this.leScanner != null) + " classic=" + classicDiscoveryStarted + " knownCandidates=" + candidates.size());
            // Bonded devices are added after scanning starts, so paired watches that are not
            // advertising still appear.
            addBondedDevices(adapter);
        } catch (SecurityException unused) {
            this.statusText.setText("缺少蓝牙扫描权限。");
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Can run when nothing is scanning: a null scanner is skipped and discovery is cancelled only
     * if active. Called from onDestroy, selectCandidate and connectTransport before status or
     * connection work.
     */
    public final void stopScan() {
        if (this.leScanner != null) {
            try {
                this.leScanner.stopScan(this.scanCallback);
            } catch (SecurityException unused) {
            }
        }
        // Cleared so the next startScan gets the adapter's current scanner.
        this.leScanner = null;
        BluetoothManager btManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = btManager != null ? btManager.getAdapter() : null;
        try {
            if (adapter != null && adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        } catch (SecurityException unused2) {
        }
        this.scanning = false;
        this.progressBar.setVisibility(View.GONE);
        this.scanButton.setText(R.string.gb_wa_discovery_start);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Saved state is discarded when the guard check does not pass
        super.onCreate(ActivityGuard.isVerified(this) ? bundle : null);
        if (ActivityGuard.blockIfUnverified(this)) return;
        // The account store is created before anything reads it below, and onDeviceFound,
        // renderCandidates and selectCandidate all read it.
        this.accountStore = new HuaweiDeviceStore(this, 18);
        ApiService apiClient = new ApiService(this);
        HuaweiDeviceStore loadCallback = new HuaweiDeviceStore(19, this);
        ExecutorTask task = new ExecutorTask(apiClient, loadCallback, 2);
        // The background task is queued before the UI is built; onCreate does not wait for it.
        apiClient.executor.execute(task);
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult contract = new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult();
        PairingAccountListener resultListener = new PairingAccountListener(this);
        // Activity-result launchers must be registered before the activity reaches STARTED, so
        // this stays in onCreate.
        this.permissionLauncher = registerForActivityResult(contract, resultListener);
        setContentView(R.layout.activity_native_huawei_pairing);
        this.statusText = findViewById(R.id.pairingStatus);
        this.scanButton = findViewById(R.id.pairingScanButton);
        this.progressBar = findViewById(R.id.pairingProgress);
        this.candidateList = findViewById(R.id.pairingCandidates);
        this.scanButton.setOnClickListener(new PairingActionClickListener(this, 0));
        // Known devices from the store, mapping address to name, appear at once, before any scan
        // result arrives.
        for (Map.Entry<String, String> entry : ((Map<String, String>) this.accountStore.getKnownDevices()).entrySet()) {
            this.candidates.put(entry.getKey(), new DiscoveredDevice(entry.getKey(), entry.getValue()));
        }
        renderCandidates();
        // Bond changes, classic discovery results and discovery-finished events all go to
        // discoveryReceiver.
        IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.FOUND");
        intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        // From API 33 the export flag is given explicitly; these broadcasts come from the system
        // Bluetooth process, outside the app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.discoveryReceiver, intentFilter, null, null, android.content.Context.RECEIVER_EXPORTED);
        } else if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(this.discoveryReceiver, intentFilter, null, null, 0);
        } else {
            registerReceiver(this.discoveryReceiver, intentFilter, null, null);
        }
        this.receiverRegistered = true;
        // Device-change notices come through LocalBroadcastManager, which delivers only within
        // this process.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.deviceChangedReceiver, new IntentFilter("com.ixmelia.assistant.bridge.ACTION_DEVICE_CHANGED"));
        String[] requiredPermissions = requiredPermissions();
        int length = requiredPermissions.length;
        boolean missingPermission = false;
        int i = 0;
        // Stops at the first permission not granted (checkSelfPermission returns 0 for granted).
        // Example: on API 31+ with SCAN granted and CONNECT denied, missingPermission becomes true
        // and both permissions are requested.
        while (true) {
            if (i < length) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, requiredPermissions[i]) != 0) {
                    missingPermission = true;
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        if (missingPermission) {
            // The result comes back to onRequestPermissionsResult under REQ_PERMS; scanning starts
            // only from there on this path.
            androidx.core.app.ActivityCompat.requestPermissions(this, requiredPermissions(), REQ_PERMS);
        } else {
            startScan();
        }
    }

    @Override
    public final void onDestroy() {
        // When unverified, onCreate returned before registering anything, so cleanup is skipped.
        if (!ActivityGuard.isVerified(this)) {
            super.onDestroy();
            return;
        }
        stopScan();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.deviceChangedReceiver);
        // Passing null removes every pending callback and message, so none runs after destroy.
        this.handler.removeCallbacksAndMessages(null);
        if (this.receiverRegistered) {
            try {
                // IllegalArgumentException means the receiver is no longer registered; it is
                // ignored so super.onDestroy still runs.
                unregisterReceiver(this.discoveryReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            this.receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!ActivityGuard.isVerified(this) || requestCode != REQ_PERMS) {
            return;
        }
        // Checks the live grants rather than grantResults; any one missing shows the permission
        // message, otherwise scanning starts.
        for (String p : requiredPermissions()) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, p) != 0) {
                this.statusText.setText("需要蓝牙和定位权限才能扫描手表。");
                this.progressBar.setVisibility(View.GONE);
                return;
            }
        }
        startScan();
    }

    @Override
    public final void onResume() {
        if (!ActivityGuard.isVerified(this)) {
            super.onResume();
            return;
        }
        super.onResume();
        // candidateList is null when onCreate returned early. Redrawing reloads model overrides,
        // account ids and bond states that may have changed while the activity was paused.
        if (this.candidateList != null) {
            renderCandidates();
        }
    }

    /**
     * With no account id, opens the account dialog with z set to true and stops. Otherwise it
     * resolves the device and checks its bond state. BOND_NONE (10) starts system bonding, unless
     * HuaweiNativeBridge.isGt2eName accepts the name. BOND_BONDING (11) waits. All other cases,
     * including an unbonded device whose name passes isGt2eName, go straight to connectTransport.
     */
    public final void selectCandidate(DiscoveredDevice discoveredDevice) {
        HuaweiDeviceStore store = this.accountStore;
        String address = discoveredDevice.address;
        String name = discoveredDevice.displayName;

        String huaweiAccountId = store.getHuaweiAccount(address);
        if (TextUtils.isEmpty(huaweiAccountId)) {
            showAccountDialog(discoveredDevice, true);
            return;
        }

        BluetoothDevice bluetoothDevice = null;
        AddressFormatter.log(this, "pairing candidate selected; accountPresent=" + !TextUtils.isEmpty(huaweiAccountId));
        Log.i("NativeHuaweiPair", "connect candidate address=" + address + " name=" + name + " huaweiIdPresent=" + !TextUtils.isEmpty(huaweiAccountId));
        if (canUseBluetooth()) {
            BluetoothManager btManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = btManager != null ? btManager.getAdapter() : null;
            if (adapter != null) {
                bluetoothDevice = null;
                try {
                    bluetoothDevice = adapter.getRemoteDevice(address);
                } catch (IllegalArgumentException | SecurityException ignored) {
                }
            }
        }
        if (bluetoothDevice == null) {
            Toast.makeText(this, "暂时无法识别这台设备。", Toast.LENGTH_SHORT).show();
            return;
        }
        int bondState = bluetoothDevice.getBondState();
        AddressFormatter.log(this, "pairing bond state=" + bondState);
        Log.i("NativeHuaweiPair", "pairing check address=" + address + " androidBondState=" + bondState);
        // Example: an unbonded device with a name that isGt2eName accepts skips createBond and,
        // since its state is not 11, connects directly.
        if (bondState != 10 || HuaweiNativeBridge.isGt2eName(name)) {
            if (bondState != 11) {
                connectTransport(discoveredDevice);
                return;
            }
            // Bonding is already under way, so the device is only marked pending and scanning
            // stops; nothing else happens here.
            this.pendingCandidate = discoveredDevice;
            stopScan();
            this.statusText.setText("正在等待系统蓝牙配对完成...");
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.pendingCandidate = discoveredDevice;
            stopScan();
            this.statusText.setText("正在配对 " + name + "，请在手机和手表上确认...");
            this.progressBar.setVisibility(View.VISIBLE);
            try {
                // true means the bond request started; the method returns with pendingCandidate
                // set and progress showing. false resets that state and scans again.
                if (bluetoothDevice.createBond()) {
                    return;
                }
                this.pendingCandidate = null;
                this.progressBar.setVisibility(View.GONE);
                this.statusText.setText("无法发起配对，请确认手表处于可配对状态后重试。");
                startScan();
            } catch (SecurityException unused) {
                this.pendingCandidate = null;
                this.progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "缺少蓝牙连接权限，无法配对。", Toast.LENGTH_LONG).show();
                startScan();
            }
        }
    }

    /**
     * Stops scanning and shows a connecting status. It then sets up the shared dispatcher with the
     * application context and looks up the device. A null lookup, or an exception from connect,
     * hides progress, shows a toast and restarts scanning. The outcome of a connect that does not
     * throw is not handled here.
     */
    public final void connectTransport(DiscoveredDevice discoveredDevice) {
        AddressFormatter.log(this, "pairing transport start");
        stopScan();
        this.statusText.setText("正在连接 " + discoveredDevice.displayName + "...");
        this.progressBar.setVisibility(View.VISIBLE);
        WatchBridgeDispatcher dispatcher = AssistantConstants.defaultHolder;
        dispatcher.initBridge(getApplicationContext());
        DeviceInfo device = dispatcher.discoverDevice(discoveredDevice.address, this);
        if (device == null) {
            this.progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "暂时无法识别这台设备。", Toast.LENGTH_SHORT).show();
            startScan();
            return;
        }
        try {
            this.connectingAddress = discoveredDevice.address;
            dispatcher.getBridge(null).connect(device);
        } catch (Exception e) {
            AddressFormatter.log(this, "pairing transport failed; error=" + e.getClass().getSimpleName());
            this.connectingAddress = null;
            this.progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "连接失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
            startScan();
        }
    }

    /**
     * z true gives white text on the primary drawable; false gives blue text on the secondary
     * drawable.
     */
    public final TextView createDialogButton(boolean z, String str) {
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(15.0f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(getColor(z ? android.R.color.white : R.color.store_primary_blue));
        textView.setBackgroundResource(z ? R.drawable.dialog_primary_action : R.drawable.dialog_secondary_action);
        return textView;
    }

    /**
     * Returns a vertical panel that holds only a bold, centered 20sp title; callers add their own
     * views below it.
     */
    public final LinearLayout createDialogPanel(String str) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(dpToPx(22), dpToPx(20), dpToPx(22), dpToPx(18));
        linearLayout.setBackgroundResource(R.drawable.dialog_glass_panel);
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getColor(R.color.store_text_primary));
        textView.setTextSize(20.0f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(-1, -2));
        return linearLayout;
    }

    /**
     * Example: at density 2.75, 12dp gives 33 px, and 22dp gives 60.5, which Math.round turns into
     * 61.
     */
    public final int dpToPx(int i) {
        return Math.round(i * getResources().getDisplayMetrics().density);
    }

    public final boolean canUseBluetooth() {
        // Before API 31 there is no runtime BLUETOOTH_CONNECT permission, so access is always
        // allowed there.
        return Build.VERSION.SDK_INT < 31 || androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == 0;
    }

    /**
     * API 31+ needs SCAN and CONNECT; older versions need fine location to get discovery results.
     * A new array is built on each call.
     */
    public static String[] requiredPermissions() {
        ArrayList<String> arr = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 31) {
            arr.add("android.permission.BLUETOOTH_SCAN");
            arr.add("android.permission.BLUETOOTH_CONNECT");
        } else {
            arr.add("android.permission.ACCESS_FINE_LOCATION");
        }
        return arr.toArray(new String[0]);
    }

    /**
     * Unlike onDeviceFound, bonded devices pass on name alone, so a stored device is not accepted
     * here unless its name matches. The list is redrawn once after the loop, and a
     * SecurityException ends the loop before that redraw.
     */
    public final void addBondedDevices(BluetoothAdapter bluetoothAdapter) {
        if (!canUseBluetooth()) {
            return;
        }
        try {
            for (BluetoothDevice bluetoothDevice : bluetoothAdapter.getBondedDevices()) {
                String address = bluetoothDevice.getAddress();
                String name = bluetoothDevice.getName();
                if (!TextUtils.isEmpty(address) && isHuaweiCandidate(name)) {
                    this.candidates.put(address, new DiscoveredDevice(address, TextUtils.isEmpty(name) ? address : name));
                    this.accountStore.saveDeviceName(address, TextUtils.isEmpty(name) ? "HUAWEI Watch" : name);
                }
            }
            renderCandidates();
        } catch (SecurityException unused) {
        }
    }
}
