package app.watch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.gson.Gson;
import com.ixmelia.assistant.ApiService;
import com.ixmelia.assistant.AppDetailActivity;
import com.ixmelia.assistant.CachedListSnapshot;
import com.ixmelia.assistant.CommunityPostListResponse;
import com.ixmelia.assistant.DeviceAppSelection;
import com.ixmelia.assistant.Order;
import com.ixmelia.assistant.OrderActionClickListener2;
import com.ixmelia.assistant.OrderListActivity;
import com.ixmelia.assistant.AppUpdateInfo;
import com.ixmelia.assistant.AppUpdateResponse;
import com.ixmelia.assistant.PostsFragment;
import com.ixmelia.assistant.RequestCallback;
import com.ixmelia.assistant.RequestTask;
import com.ixmelia.assistant.ResultCallback;
import com.ixmelia.assistant.UserInfo;
import com.ixmelia.assistant.WatchFaceDetailActivity;

import api.HuaweiDeviceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings store: SharedPreferences "watch_assistant_prefs" with the login token, the
 * cached user, the display mode and the theme colour. The decompiled callers also name it
 * watch/app/storage/device/config/session/registry.DeviceRegistry and store.TokenStore.
 *
 * The same merged class is also the result callback of a few screens (also named a2.i0_2), built
 * with (screen, kind, payload): kind 7 the order created from AppDetailActivity's purchase dialog
 * (payload the DeviceAppSelection), kind 10 the community post list of PostsFragment (payload the
 * cache key), kind 12 the captcha of WatchFaceDetailActivity's activation-code redeem (payload the
 * code). The settings store has kind -1 and keeps its SharedPreferences in prefs and target.
 */
public class WatchBridgeDispatcher implements ResultCallback, RequestCallback {
    public static final String PREFS = "watch_assistant_prefs";

    public final int kind;
    public Object prefs;
    public Object target;
    public Object helper;

    public WatchBridgeDispatcher(Context context) {
        this.kind = -1;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.target = this.prefs;
    }

    public WatchBridgeDispatcher(Object helper, int kind, Object target) {
        this.kind = kind;
        this.helper = helper;
        this.target = target;
    }

    private SharedPreferences sp() {
        return (SharedPreferences) prefs;
    }

    public String getToken() {
        return sp().getString("token", null);
    }

    public boolean hasToken() {
        String token = getToken();
        return token != null && !token.isEmpty();
    }

    public String getThemeColor() {
        return sp().getString("theme_color", "#1E6FD9");
    }

    public String getThemeMode() {
        return sp().getString("theme_mode", "system");
    }

    public void setThemeMode(String mode) {
        sp().edit().putString("theme_mode", mode).apply();
    }

    public UserInfo getUserInfo() {
        String json = sp().getString("user_info", null);
        return json == null ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public void saveUserInfo(UserInfo userInfo) {
        sp().edit().putString("user_info", new Gson().toJson(userInfo)).apply();
    }

    /** The AppCompat night mode for a stored display mode: "dark", "light", else follow the system. */
    public static int nightMode(String mode) {
        if ("dark".equals(mode)) return AppCompatDelegate.MODE_NIGHT_YES;
        if ("light".equals(mode)) return AppCompatDelegate.MODE_NIGHT_NO;
        return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
    }

    @Override
    public void onResult(Object result) {
        onSuccess(result);
    }

    @Override
    public void onMessage(String message) {
        switch (this.kind) {
            // The captcha did not pass, so the redeem request is never sent.
            case 12: {
                WatchFaceDetailActivity activity = (WatchFaceDetailActivity) this.helper;
                activity.actionButton.setEnabled(true);
                activity.updatePriceSection();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            default:
                onError(message);
                return;
        }
    }

    public void onSuccess(Object result) {
        switch (this.kind) {
            case 7: {
                Order order = (Order) result;
                AppDetailActivity activity = (AppDetailActivity) this.helper;
                // Falls back to getId when the order carries no separate order id.
                String orderId = !TextUtils.isEmpty(order.getOrderId()) ? order.getOrderId() : order.getId();
                Toast.makeText(activity, "获取成功", Toast.LENGTH_SHORT).show();
                // The purchase state is refreshed before the build-method dialog opens with the
                // new order id.
                activity.refreshPurchaseState();
                activity.showBuildMethodDialog(orderId, (DeviceAppSelection) this.target);
                return;
            }
            case 9: {
                // An order's update check (OrderListActivity, 检查更新): a newer version leads to
                // the order's build page.
                AppUpdateResponse response = (AppUpdateResponse) result;
                OrderListActivity activity = (OrderListActivity) this.helper;
                if (response == null || !response.isHasUpdate()) {
                    Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
                    return;
                }
                AppUpdateInfo update = response.getUpdate();
                String version = update != null && update.getVersion() != null ? update.getVersion() : "";
                String content = update != null && update.getUpdateContent() != null ? "\n\n" + update.getUpdateContent() : "";
                new android.app.AlertDialog.Builder(activity).setTitle("发现新版本")
                        .setMessage("新版本 " + version + " 可用，是否前往构建更新？" + content)
                        .setPositiveButton("前往构建", new OrderActionClickListener2(activity, (Order) this.target, 1))
                        .setNegativeButton("取消", null).show();
                return;
            }
            default: {
                PostsFragment fragment = (PostsFragment) this.helper;
                CommunityPostListResponse response = (CommunityPostListResponse) result;
                fragment.loading = false;
                fragment.swipeRefresh.setRefreshing(false);
                List posts = response.getList();
                ArrayList items = posts != null ? new ArrayList(posts) : new ArrayList();
                fragment.postAdapter.setItems(items);
                // The page is cached under the category the request was made for.
                PostsFragment.pageCache.put((String) this.target, new CachedListSnapshot(items));
                fragment.servedFromCache = false;
                return;
            }
        }
    }

    public void onError(String message) {
        switch (this.kind) {
            case 7: {
                AppDetailActivity activity = (AppDetailActivity) this.helper;
                activity.updatePurchaseButton();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            case 9:
                Toast.makeText((OrderListActivity) this.helper, "检查更新失败: " + message, Toast.LENGTH_SHORT).show();
                return;
            default: {
                PostsFragment fragment = (PostsFragment) this.helper;
                fragment.loading = false;
                fragment.swipeRefresh.setRefreshing(false);
                if (fragment.isAdded()) {
                    Toast.makeText(fragment.requireContext(), "加载失败: " + message, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /** Kind 12: the captcha passed; the code is redeemed with its token. */
    @Override
    public void onSuccess(String captchaToken) {
        WatchFaceDetailActivity activity = (WatchFaceDetailActivity) this.helper;
        ApiService service = activity.loader;
        service.executor.execute(new RequestTask(service, new HuaweiDeviceStore(17, this), activity.watchFaceInfo.getId(), (String) this.target, captchaToken));
    }

    /** Kind 12: the captcha dialog closed; the button is usable again. */
    @Override
    public void onFinish() {
        WatchFaceDetailActivity activity = (WatchFaceDetailActivity) this.helper;
        activity.actionButton.setEnabled(true);
        activity.updatePriceSection();
    }
    /** The bridge holder (AssistantConstants.defaultHolder): target the registry, helper the bridge. */
    public WatchBridgeDispatcher() {
        this.kind = -2;
        this.target = com.ixmelia.assistant.bridge.DeviceRegistry.instance;
    }

    /** App metadata read from a package's config.json: target the bundle name, helper the vendor. */
    public WatchBridgeDispatcher(String bundleName, String vendor, String version) {
        this.kind = -3;
        this.target = bundleName;
        this.helper = vendor;
        this.prefs = version;
    }

    /** Bridge holder: loads the saved watches and makes the bridge once, on the application context. */
    public synchronized void initBridge(Context context) {
        if (this.helper != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        com.ixmelia.assistant.bridge.DeviceRegistry registry = (com.ixmelia.assistant.bridge.DeviceRegistry) this.target;
        registry.context = appContext;
        registry.loadDevices();
        this.helper = new com.ixmelia.assistant.bridge.HuaweiNativeBridge(appContext, registry);
    }

    public com.ixmelia.assistant.bridge.HuaweiNativeBridge getBridge(Context context) {
        if (context != null) {
            initBridge(context);
        }
        return (com.ixmelia.assistant.bridge.HuaweiNativeBridge) this.helper;
    }

    public ArrayList<com.ixmelia.assistant.bridge.DeviceInfo> snapshotDevices() {
        com.ixmelia.assistant.bridge.DeviceRegistry registry = (com.ixmelia.assistant.bridge.DeviceRegistry) this.target;
        synchronized (registry) {
            return new ArrayList<>(registry.devicesByAddress.values());
        }
    }

    /**
     * The registry entry for the address; an unknown address is looked up on the Bluetooth adapter
     * and added. Null when the adapter does not know it either.
     */
    public com.ixmelia.assistant.bridge.DeviceInfo discoverDevice(String address, Context context) {
        com.ixmelia.assistant.bridge.HuaweiNativeBridge bridge = getBridge(context);
        com.ixmelia.assistant.bridge.DeviceRegistry registry = (com.ixmelia.assistant.bridge.DeviceRegistry) this.target;
        com.ixmelia.assistant.bridge.DeviceInfo known = registry.getDevice(address);
        if (known != null) {
            return known;
        }
        android.bluetooth.BluetoothDevice device = bridge.getRemoteDevice(address);
        if (device == null) {
            return null;
        }
        ArrayList identifiers = bridge.identifiersOf(device);
        String name = identifiers.size() > 1 ? (String) identifiers.get(1) : address;
        com.ixmelia.assistant.bridge.DeviceInfo info = new com.ixmelia.assistant.bridge.DeviceInfo(device, address,
                name, null, null, "Discovered", -1, -1, false, false, false, false, -1, -1, identifiers);
        registry.addDevice(info);
        return info;
    }

    /** Asks the watch for its app list and then its watch-face list. */
    public void requestAppList(com.ixmelia.assistant.bridge.DeviceInfo info) {
        com.ixmelia.assistant.bridge.HuaweiNativeBridge bridge = getBridge(null);
        bridge.refreshManagementLists(bridge.requireReadyAddress(info));
    }

    public void activateWatchface(com.ixmelia.assistant.bridge.DeviceInfo info, com.ixmelia.assistant.bridge.AppEntry entry) {
        com.ixmelia.assistant.bridge.HuaweiNativeBridge bridge = getBridge(null);
        bridge.operateWatchface(bridge.requireReadyAddress(info),
                new com.ixmelia.assistant.bridge.ValueTriple(entry.id, (byte) 1, false), false);
    }

    /** A watch face (type 2) is deleted by the face operation 2; an app by its package name. */
    public void deleteItem(com.ixmelia.assistant.bridge.DeviceInfo info, com.ixmelia.assistant.bridge.AppEntry entry) {
        com.ixmelia.assistant.bridge.HuaweiNativeBridge bridge = getBridge(null);
        String address = bridge.requireReadyAddress(info);
        if (entry.type == 2) {
            bridge.operateWatchface(address, new com.ixmelia.assistant.bridge.ValueTriple(entry.id, (byte) 2, false), false);
        } else {
            bridge.deleteApp(address, entry.id);
        }
    }

    /** Keeps the PIN for the address and reconnects; the new session takes the PIN when it starts. */
    public void submitPin(com.ixmelia.assistant.bridge.DeviceInfo info, String pin) {
        com.ixmelia.assistant.bridge.HuaweiNativeBridge bridge = getBridge(null);
        bridge.storedPinsByAddress.put(info.address, pin.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        bridge.connect(info);
    }

    /** True when the watch's session is ready and the file is an app package or a watch face. */
    public boolean canInstall(com.ixmelia.assistant.bridge.DeviceInfo info, android.net.Uri uri, Context context) {
        com.ixmelia.assistant.bridge.HuaweiNativeBridge bridge = getBridge(context);
        return bridge.readySession(info) != null && bridge.recoveryHelper.inspect(uri).type != 3;
    }

    /**
     * Queues the upload of an app package (upload type 6) or a watch face (type 1); it starts once
     * the command queue is idle. Progress and the result come as the bridge's install broadcasts.
     */
    public void installPackage(com.ixmelia.assistant.bridge.DeviceInfo info, android.net.Uri uri, Context context) {
        com.ixmelia.assistant.bridge.HuaweiNativeBridge bridge = getBridge(context);
        String address = bridge.requireReadyAddress(info);
        install.InstallResult result = bridge.recoveryHelper.inspect(uri);
        if (result.type == 3) {
            throw new UnsupportedOperationException("Unsupported package");
        }
        com.ixmelia.assistant.bridge.Command upload = new com.ixmelia.assistant.bridge.Command(result.fileName,
                result.type == 2 ? (byte) 1 : (byte) 6, result.data);
        if (result.type == 1 && result.name != null) {
            bridge.pendingPackageNames.put(address, result.name);
        }
        // Commands still queued would wait behind the pending upload, and it for them: they are
        // dropped; the one in flight completes first.
        bridge.clearCommandQueue(address);
        bridge.pendingUploads.put(address, upload);
        bridge.notifyInstallProgress(0, true);
        bridge.mainHandler.post(new com.ixmelia.assistant.bridge.TransferTimeoutTask(bridge, address, upload, 1));
    }
}
