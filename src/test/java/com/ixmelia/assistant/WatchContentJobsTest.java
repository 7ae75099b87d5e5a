/*
 * Drives the watch content screens end to end against a StandInWatch and the Backend rule. They
 * cover listing the watch's apps and faces, setting the current face, deleting items, installing a
 * local .hwt theme file, and installing store faces and acquired apps from their detail pages.
 * Most tests build a StandInWatch, then log in and connect through the Watch tab with connect.
 * They then open a screen and advance the main looper with tick until the asserted state appears.
 * resetPhone clears static phone state before each test, and any watch is stopped after it; the
 * store helpers need main and token set first.
 */
package com.ixmelia.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixmelia.assistant.bridge.AddressFormatter;
import com.ixmelia.assistant.bridge.AppEntry;
import com.ixmelia.assistant.bridge.AssistantConstants;
import com.ixmelia.assistant.bridge.DeviceRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.watch.StandInWatch;

/** The watch's apps and watch faces and installing to the watch, with the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchContentJobsTest {
    /**
     * Backend provides the server (backend.server) that the app and these helpers call; as a JUnit
     * rule it wraps each test.
     */
    @Rule public Backend backend = new Backend();
    /**
     * Set by each test before connecting; it stays null in the test that uses no watch, which
     * outOfRange checks.
     */
    StandInWatch watch;
    /**
     * The activity hosting the Watch tab; openFromStore and acquiredAndBuilt read intents and
     * files from it, so it must be set first.
     */
    MainActivity main;
    /**
     * Login token from connect or the test itself, sent as the Bearer header by call and fetch.
     */
    String token;
    /**
     * Kept so a test can pause and resume the content screen.
     */
    ActivityController<WatchDeviceContentActivity> screen;

    @Before
    public void freshPhone() {
        resetPhone();
    }

    /**
     * A fresh phone: no watches known, and the bridge made anew on this test's application, as at a
     * process start; FileProvider forgets the roots of an earlier test's application.
     */
    static void resetPhone() {
        // Static state outlives a test in the same JVM, so the bridge helper and FileProvider's
        // sCache map, reached by reflection, are cleared by hand here.
        AssistantConstants.defaultHolder.helper = null;
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Cleared while holding the registry instance's monitor, so code that synchronizes on it
        // sees both maps emptied together.
        synchronized (DeviceRegistry.instance) {
            DeviceRegistry.instance.devicesByAddress.clear();
            DeviceRegistry.instance.listsByKey.clear();
        }
    }

    @After
    public void outOfRange() {
        // Stops the watch so it does not run into the next test.
        if (watch != null) watch.stop();
    }

    /** Lets time pass on the main looper, where the bridge's command queue and timers run, until the condition holds. */
    static void tick(BooleanSupplier condition) {
        // Each check first runs 100 ms of main-looper time and then tests the condition;
        // Backend.await decides how long to keep trying.
        Backend.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /**
     * The watch, paired before, in range and connected at the app's start (logged in before): the
     * Watch tab showing it ready to take commands and installs.
     */
    static GadgetFragment connected(StandInWatch watch) {
        // Bluetooth permission is granted before the Watch tab opens and the app tries to reach
        // the watch.
        WatchJobsTest.grantBluetooth();
        // Marked as paired earlier and in range, so the app can find and connect it on start.
        watch.pairedBefore().inRange(true);
        GadgetFragment tab = WatchJobsTest.openWatchTab(watch);
        // The connection finishes asynchronously; the wait ends when the tab's selected device
        // counts as usable and the apps action is enabled.
        tick(() -> GadgetFragment.isUsable(tab.selectedDevice) && tab.binding.deviceActionApps.isEnabled());
        return tab;
    }

    GadgetFragment connect() {
        // The token is stored before connected starts the app, and it is kept for call and fetch.
        token = backend.logIn("content@example.com");
        GadgetFragment tab = connected(watch);
        // Later helpers read started intents and file directories from this activity.
        main = (MainActivity) tab.requireActivity();
        return tab;
    }

    /** Then its apps (1) or watch faces (2) from the Watch tab. */
    WatchDeviceContentActivity openContent(int requestType) {
        GadgetFragment tab = connect();
        (requestType == 2 ? tab.binding.deviceActionWatchfaces : tab.binding.deviceActionApps).performClick();
        // Any requestType other than 2 taps the apps action. The tap only records an intent, so
        // the content screen is built from that intent and gets the same extras.
        screen = Robolectric.buildActivity(WatchDeviceContentActivity.class, shadowOf(main).getNextStartedActivity());
        // setup runs the activity through create, start, resume and visible, so the screen has
        // begun loading when it is returned.
        return screen.setup().get();
    }

    static String names(WatchDeviceContentActivity content) {
        StringBuilder names = new StringBuilder();
        // Each item is read as an AppEntry and followed by ';', so two items give "a;b;" and an
        // empty list gives an empty string.
        for (Object item : content.adapter.items) names.append(((AppEntry) item).name).append(';');
        return names.toString();
    }

    @Test
    public void contentListsTheWatchAppsAndFacesWithStorePreviews() {
        watch = new StandInWatch("HUAWEI WATCH GT 4-B2C", "A0:B1:C2:D3:E4:21", "GT4", "SN-GT4-0021", 80);
        // Entries hold two parts joined by a colon; the list shows an app's second part and a
        // face's first part, as the assertions below expect.
        watch.apps.add("com.watchstore.calculator:腕上计算器");
        watch.watchFaces.add("classic:1.0");
        WatchDeviceContentActivity content = openContent(1);
        tick(() -> names(content).equals("腕上计算器;"));
        // The icon URL reaches itemMap after the names appear, so it gets a wait of its own.
        tick(() -> content.itemMap.get("腕上计算器") != null);
        assertTrue(((String) content.itemMap.get("腕上计算器")).endsWith("/uploads/icons/calculator.png"));

        // Tab 1 switches the screen to the watch faces.
        content.tabLayout.getTabAt(1).select();
        tick(() -> names(content).equals("classic;"));
        // With one face listed, the empty view stays hidden.
        assertEquals(View.GONE, content.emptyView.getVisibility());
    }

    /** The shown row of the named item, the list laid out as on a screen. */
    static View row(WatchDeviceContentActivity content, String name) {
        RecyclerView list = content.findViewById(R.id.appmanager_list);
        // Without measure and layout the RecyclerView has no child views and no row could be
        // found; 1080 by 1920 px leaves room for the few rows these tests list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only rows laid out inside the 1920 px height are searched, matched on the exact text of
        // item_name.
        for (int i = 0; i < list.getChildCount(); i++) if (name.equals(text(list.getChildAt(i).findViewById(R.id.item_name)))) return list.getChildAt(i);
        throw new AssertionError(name + " is not shown");
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps the action with that label in the dialog on top. */
    static void tap(String label) {
        // The decor view of the latest dialog is searched for a TextView whose text equals the
        // label exactly.
        DeviceJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && label.equals(text(v))).performClick();
        // Idling runs whatever the click posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void setTheCurrentFaceAndDeleteItemsOnTheWatch() {
        watch = new StandInWatch("HUAWEI WATCH GT 4-C3D", "A0:B1:C2:D3:E4:22", "GT4", "SN-GT4-0022", 70);
        watch.apps.add("com.watchstore.water:喝水提醒");
        watch.watchFaces.addAll(java.util.List.of("basic:1.0", "classic:1.0", "sport:2.0"));
        // basic is a preset face, so its row offers no action, as the toast below checks.
        watch.presetWatchFaces.add("basic:1.0");
        watch.currentWatchFace = "basic:1.0";
        WatchDeviceContentActivity content = openContent(2);
        tick(() -> names(content).equals("basic;classic;sport;"));

        row(content, "basic").performClick();
        assertEquals("这个项目没有可用操作", ShadowToast.getTextOfLatestToast());

        // A non-preset face opens an action dialog; setting it current shows a toast at once, and
        // the watch changes later.
        row(content, "sport").performClick();
        tap("设为当前表盘");
        assertEquals("已发送设为当前请求", ShadowToast.getTextOfLatestToast());
        // Both the watch's current face and the row's status label must switch to sport.
        tick(() -> "sport:2.0".equals(watch.currentWatchFace) && text(row(content, "sport").findViewById(R.id.item_status)).equals("当前表盘"));

        row(content, "classic").performClick();
        // Deleting asks for confirmation: the first tap picks the action, the second confirms it.
        tap("删除表盘");
        tap("删除");
        assertEquals("已发送删除请求", ShadowToast.getTextOfLatestToast());
        // The list drops classic only once the watch has removed it.
        tick(() -> names(content).equals("basic;sport;") && !watch.watchFaces.contains("classic:1.0"));

        // Tab 0 goes back to the apps, which the face deletions left alone.
        content.tabLayout.getTabAt(0).select();
        tick(() -> names(content).equals("喝水提醒;"));
        row(content, "喝水提醒").performClick();
        tap("删除应用");
        tap("删除");
        // Deleting the only app leaves both the watch and the list empty.
        tick(() -> watch.apps.isEmpty() && content.adapter.items.isEmpty());
    }

    static Uri pickedFile(String name, byte[] bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    /** A watch-face theme file: description.xml and the face for the watch (5000 bytes: three chunks of the stand-in's 2048). */
    static byte[] theme(String title) throws IOException {
        byte[] face = new byte[5000];
        // A fixed seed makes the face bytes the same in every run.
        new Random(7).nextBytes(face);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the ZipOutputStream, which finishes the archive before its
        // bytes are read.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("description.xml"));
            // description.xml carries the given title and version 1.0.
            zip.write(("<HwTheme><title>" + title + "</title><version>1.0</version></HwTheme>").getBytes(StandardCharsets.UTF_8));
            // The face payload sits in an entry named com.huawei.watchface next to the
            // description.
            zip.putNextEntry(new ZipEntry("com.huawei.watchface"));
            zip.write(face);
        }
        return bytes.toByteArray();
    }

    @Test
    public void installALocalWatchFaceFileAndRefuseOtherFiles() throws Exception {
        watch = new StandInWatch("HUAWEI WATCH GT 4-D4E", "A0:B1:C2:D3:E4:23", "GT4", "SN-GT4-0023", 60);
        watch.watchFaces.add("classic:1.0");
        watch.currentWatchFace = "classic:1.0";
        WatchDeviceContentActivity content = openContent(2);
        tick(() -> names(content).equals("classic;"));

        // The add button starts a document picker for a result instead of installing anything.
        content.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(content).getNextStartedActivityForResult();
        assertEquals(7101, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // A plain text file is refused with a toast and no transfer starts.
        shadowOf(content).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(pickedFile("notes.txt", "milk, eggs".getBytes())));
        assertEquals("当前设备不支持直接安装该文件", ShadowToast.getTextOfLatestToast());

        // A .hwt theme made by theme starts the transfer, and the title shows that at once.
        shadowOf(content).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(pickedFile("dawn.hwt", theme("晨光"))));
        assertEquals("表盘开始传输", text(content.installTitleView));
        tick(() -> content.installTitleView != null && text(content.installTitleView).equals("传输完成"));
        // The new face is appended after classic and becomes the watch's current face.
        assertEquals(2, watch.watchFaces.size());
        assertEquals(watch.watchFaces.get(1), watch.currentWatchFace);

        content.installActionButton.performClick();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS); // the bridge holds list requests back for 30 s after an install
        // Pausing and resuming makes the screen ask for the list again, now that the hold-back has
        // passed.
        screen.pause().resume();
        // The refreshed list shows both faces, with the new one, second, marked current.
        tick(() -> content.adapter.items.size() == 2 && ((AppEntry) content.adapter.items.get(1)).isCurrent);
    }

    @Test
    public void installAWatchFaceFromItsDetailPage() throws Exception {
        watch = new StandInWatch("HUAWEI WATCH GT 4-E5F", "A0:B1:C2:D3:E4:24", "GT4", "SN-GT4-0024", 90);
        connect();
        // Tab 1 of the store is watch faces; the detail screen is built from the intent the row
        // tap recorded.
        WatchFaceDetailActivity detail = Robolectric.buildActivity(WatchFaceDetailActivity.class, openFromStore(1, "极简黑金")).setup().get();
        // The face info loads asynchronously, and the action button is enabled only after it
        // arrives.
        tick(() -> detail.watchFaceInfo != null && detail.actionButton.isEnabled());

        detail.actionButton.performClick();
        tick(() -> detail.installTitleText != null && text(detail.installTitleText).equals("传输完成"));
        assertEquals(1, watch.watchFaces.size());
        // The downloaded face remains as one file in the watchfaces folder under external files.
        assertEquals(1, new File(detail.getExternalFilesDir(null), "watchfaces").list().length);
    }

    /** Store tab, its apps (0) or watch faces (1), then the named item, as a tap on its row; the intent it starts. */
    Intent openFromStore(int tab, String name) {
        // The store pill in the custom navigation bar switches MainActivity to the store page, the
        // fragment tagged f1.
        main.findViewById(R.id.customNavStore).performClick();
        ShadowLooper.idleMainLooper();
        AppStoreFragment store = (AppStoreFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
        store.contentTypeTabs.getTabAt(tab).select();
        ItemAdapter adapter = tab == 0 ? store.appAdapter : store.watchFaceAdapter;
        java.util.List<String> names = new java.util.ArrayList<>();
        // names is rebuilt on each try, so it matches the adapter's order when the wait ends.
        tick(() -> {
            names.clear();
            // Apps arrive as AppInfo and faces as WatchFaceInfo.
            for (Object item : adapter.items) names.add(item instanceof AppInfo ? ((AppInfo) item).getName() : ((WatchFaceInfo) item).getName());
            return !store.loading && names.contains(name);
        });
        // measure(0, 0) measures without limits; the 8000 px layout then binds enough rows for
        // findViewHolderForAdapterPosition to find the item.
        store.recyclerView.measure(0, 0);
        store.recyclerView.layout(0, 0, 1080, 8000);
        store.recyclerView.findViewHolderForAdapterPosition(names.indexOf(name)).itemView.performClick();
        // The row tap only records the activity it starts; that intent is returned for the caller
        // to build.
        return shadowOf(main).getNextStartedActivity();
    }

    JsonObject call(String path, String json) throws IOException {
        // Posts the JSON with the token and returns only the data object of the reply.
        return backend.call(token, "POST", path, json).getAsJsonObject("data");
    }

    boolean fetch(String path, File into) {
        Request request = new Request.Builder().url(backend.server.baseUrl() + path).header("Authorization", "Bearer " + token).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A failed reply or a JSON body means the package is not ready yet, so nothing is
            // written and false lets the waiting caller try again.
            if (!response.isSuccessful() || response.body().contentType().toString().contains("json")) return false;
            Files.write(into.toPath(), response.body().bytes());
            return true;
        } catch (IOException e) {
            // Network errors also count as not ready yet.
            return false;
        }
    }

    /**
     * The calculator (app 101) acquired on the web shop for the watch bound under that UDID and built;
     * its HAP in the package cache, as a finished download from the build page leaves it.
     */
    File acquiredAndBuilt(String udid) throws Exception {
        // A 1 ms build step keeps the wait for the finished build short.
        backend.server.setBuildStepMillis(1);
        // Binding under this UDID creates the device, and its id is needed for the order.
        int device = call("/device/bind", "{\"uid\":\"" + udid + "\",\"name\":\"我的手表\",\"model\":\"GT4\"}").get("id").getAsInt();
        // Orders app 101 for that device with automatic signing.
        String order = call("/order/create", "{\"appId\":101,\"deviceId\":" + device + ",\"signingType\":\"auto\"}").get("orderId").getAsString();
        // Marked paid on the server directly, with no payment flow.
        backend.server.markOrderPaid(order);
        call("/order/build/start", "{\"orderId\":\"" + order + "\"}");
        File hap = new File(main.getFilesDir(), "calculator-1.2.0.hap");
        // Polls the HAP download until the server sends the package instead of JSON.
        Backend.await(() -> fetch("/order/build/hap/" + order, hap));
        // Registers the HAP in the package cache under the order and device, so the detail page
        // finds it downloaded.
        StoreJobsTest.cachePackage(main, order, device, hap);
        return hap;
    }

    /** The calculator's detail from the store, 获取 → 我的手表 → confirm: the install methods of the acquired app. */
    AppDetailActivity installMethods(AppDetailActivity detail) {
        // With null, the calculator is opened from the store and the wait ends once the page knows
        // it is purchased; a page passed in is reused as it is.
        if (detail == null) {
            detail = Robolectric.buildActivity(AppDetailActivity.class, openFromStore(0, "腕上计算器")).setup().get();
            AppDetailActivity shown = detail;
            tick(() -> shown.purchased);
        }
        // For an acquired app the purchase button opens the device choice.
        detail.purchaseButton.performClick();
        tick(() -> StoreJobsTest.latest() != null && StoreJobsTest.latest().findViewById(R.id.layoutDeviceOptions) != null);
        android.app.AlertDialog picker = StoreJobsTest.latest();
        // Picks the device bound as 我的手表 in acquiredAndBuilt, then confirms.
        StoreJobsTest.clickableWith(picker.findViewById(R.id.layoutDeviceOptions), "我的手表").performClick();
        picker.findViewById(R.id.btnDialogConfirm).performClick();
        // The wait ends when the dialog offering in-app install has replaced the device choice.
        tick(() -> StoreJobsTest.latest().findViewById(R.id.btnInternalInstall) != null);
        return detail;
    }

    @Test
    public void installAnAcquiredAppFromItsDetailPage() throws Exception {
        watch = new StandInWatch("HUAWEI WATCH GT 4-F6A", "A0:B1:C2:D3:E4:25", "GT4", "SN-GT4-0025", 85);
        connect();
        // The UDID made from the watch's serial and address ties the bound device and the order to
        // this connected watch.
        File hap = acquiredAndBuilt(AddressFormatter.buildUdid(watch.serial, watch.address));
        AppDetailActivity detail = installMethods(null);
        StoreJobsTest.latest().findViewById(R.id.btnInternalInstall).performClick();
        // The installed app shows on the watch with its package as both parts of the entry.
        tick(() -> watch.apps.contains("com.watchstore.calculator:com.watchstore.calculator"));
        // A .bin for the app is left under install_bin in external files.
        assertTrue(new File(main.getExternalFilesDir(null), "install_bin/calculator-1.2.0.bin").isFile());

        // 返回 after the transfer offers to keep or clear the package.
        tick(() -> "返回".contentEquals(detail.installActionButton.getText()));
        detail.installActionButton.performClick();
        // Clearing deletes the cached HAP file, checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClear).performClick();
        assertEquals("安装包已清理", ShadowToast.getTextOfLatestToast());
        assertFalse(hap.exists());
    }

    @Test
    public void inAppInstallNeedsTheConnectedWatchAndThePackage() throws Exception {
        // No watch is created or connected; MainActivity starts directly after logging in.
        token = backend.logIn("content@example.com");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The package is bound to a UDID that no connected watch has.
        File hap = acquiredAndBuilt(StoreJobsTest.udid('c'));
        AppDetailActivity detail = installMethods(null);
        StoreJobsTest.latest().findViewById(R.id.btnInternalInstall).performClick();
        // The install is refused because the target watch is not connected.
        assertEquals("目标手表未连接或连接尚未就绪，请先连接该设备", ShadowToast.getTextOfLatestToast());

        // Opens the device choice again on the same page without going back through the store.
        installMethods(detail);
        assertTrue(hap.delete()); // the package is cleared while the dialog is open
        StoreJobsTest.latest().findViewById(R.id.btnInternalInstall).performClick();
        // The missing package is reported even though the watch is still not connected, so the
        // package is checked before the connection.
        assertEquals("安装包未就绪，请先前往构建页下载", ShadowToast.getTextOfLatestToast());
    }
}
