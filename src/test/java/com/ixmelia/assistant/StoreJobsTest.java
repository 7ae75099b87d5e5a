/*
 * Covers the Store tab in MainActivity and AppDetailActivity: browsing, search, filters, sort,
 * theme, detail contents, purchase, reviews and package export. Its helpers are reused by
 * QuickInstallJobsTest, so they are instance or static methods rather than setup hooks. openStore
 * must run first, because it sets token and main, which call, bindDevice, paidOrder and openDetail
 * depend on. Devices and orders are set up with direct backend calls or server methods, while the
 * user's path is driven by view clicks. Asynchronous results are polled with Backend.await, and
 * dialogs are read through latest() after the main looper is idled.
 */
package com.ixmelia.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Store tab and AppDetailActivity, from MainActivity with a stored login. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * When QuickInstallJobsTest uses this class as a helper, it replaces this field with its own
     * Backend.
     */
    @Rule public Backend backend = new Backend();

    /**
     * The account used for the login and for looking up the user's orders on the server.
     */
    static final String EMAIL = "buyer@watchstore.test";
    /**
     * Set by openStore; openDetail reads started activities from it and cachePackage writes
     * through it.
     */
    MainActivity main;
    /**
     * Session token from the login; every call and bindDevice request is sent with it.
     */
    String token;

    /** Logged-in start, then the Store pill, until the list has rows. */
    AppStoreFragment openStore() {
        // The login is stored before MainActivity is built, so the app starts logged in.
        token = backend.logIn(EMAIL);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.customNavStore).performClick();
        // Runs the fragment transaction the Store pill starts, so the fragment can be found by its
        // tag.
        ShadowLooper.idleMainLooper();
        AppStoreFragment store = (AppStoreFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
        // The list loads asynchronously; the store is returned only once loading is done and there
        // is at least one row.
        Backend.await(() -> !store.loading && store.appAdapter.getItemCount() > 0);
        return store;
    }

    static List<String> names(AppStoreFragment store) {
        List<String> out = new ArrayList<>();
        // The adapter holds plain objects, so each is cast to AppInfo to get its name.
        for (Object o : store.appAdapter.items) out.add(((AppInfo) o).getName());
        return out;
    }

    /**
     * Depth-first search for a TextView whose text equals the given one exactly. When a match sits
     * inside a group, the group that directly holds it is returned. For a group G holding TextView
     * T, the call on T returns T; T is G's child and not a group, so G is returned, and G is
     * passed up unchanged as a group. Only a root that is itself the matching TextView comes back
     * as the TextView.
     */
    static View rowWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = rowWithText(g.getChildAt(i), text);
                if (found != null) return found == g.getChildAt(i) && !(found instanceof ViewGroup) ? g : found;
            }
        }
        return null;
    }

    /** The row (a clickable parent) holding a label. */
    static View clickableWith(View root, String text) {
        View v = rowWithText(root, text);
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        return v;
    }

    /** Opens an app detail from the store list, as a tap on its row does. */
    AppDetailActivity openDetail(AppStoreFragment store, String name) {
        int index = names(store).indexOf(name);
        // RecyclerView creates view holders only during layout, so the list is scrolled and laid
        // out tall enough to hold the row before its holder is looked up.
        store.recyclerView.scrollToPosition(index);
        store.recyclerView.measure(0, 0);
        store.recyclerView.layout(0, 0, 1080, 20000);
        store.recyclerView.findViewHolderForAdapterPosition(index).itemView.performClick();
        // The row click only records the intent; the detail activity is built from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        // Details load asynchronously; callers get the page once they have arrived.
        Backend.await(() -> detail.detailsLoaded);
        return detail;
    }

    int bindDevice(String uid, String name, String model) throws Exception {
        // The JSON body is built by string concatenation, and the new device's id is returned from
        // data.id.
        return call("POST", "/device/bind", "{\"uid\":\"" + uid + "\",\"name\":\"" + name + "\",\"model\":\"" + model + "\"}")
                .getAsJsonObject("data").get("id").getAsInt();
    }

    com.google.gson.JsonObject call(String method, String path, String json) throws Exception {
        return backend.call(token, method, path, json);
    }

    /** An order placed and paid outside the app, as on the web shop. */
    String paidOrder(int appId, int deviceId) throws Exception {
        // The order is created through the API with signingType auto, then marked paid on the
        // server directly, without any payment step in the app.
        String id = call("POST", "/order/create", "{\"appId\":" + appId + ",\"deviceId\":" + deviceId + ",\"signingType\":\"auto\"}")
                .getAsJsonObject("data").get("orderId").getAsString();
        backend.server.markOrderPaid(id);
        return id;
    }

    static String title(AlertDialog dialog) {
        // The app's dialogs put their title in a custom tvDialogTitle view, so the AlertDialog
        // title is not used.
        return ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString();
    }

    static String udid(char c) {
        // A 64-character id made of one repeated character; udid('a') and udid('b') give two
        // distinct devices.
        char[] u = new char[64];
        Arrays.fill(u, c);
        return new String(u);
    }

    static AlertDialog latest() {
        // Idling first lets a dialog posted by a click be shown before the latest one is taken.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** 获取 → device picker → the named device → confirm. */
    void pickDevice(AppDetailActivity detail, String deviceName) {
        detail.purchaseButton.performClick();
        // Waits for the device picker itself, recognised by its options layout, rather than any
        // dialog.
        Backend.await(() -> latest() != null && latest().isShowing() && latest().findViewById(R.id.layoutDeviceOptions) != null);
        AlertDialog picker = latest();
        clickableWith(picker.findViewById(R.id.layoutDeviceOptions), deviceName).performClick();
        picker.findViewById(R.id.btnDialogConfirm).performClick();
        // Runs whatever dialog the confirm leads to (warning, purchase or build methods), so
        // callers can read it with latest().
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void browseAppsByCategoryFeaturedCardCacheAndRefresh() throws Exception {
        AppStoreFragment store = openStore();
        // Default order of the full list, as the backend returns it.
        assertEquals(Arrays.asList("腕上计算器", "像素跑酷", "喝水提醒", "番茄专注", "离线地图"), names(store));
        assertEquals("全部应用", store.listTitle.getText().toString());
        // The featured card loads separately from the list, so its title is awaited.
        Backend.await(() -> "离线地图".contentEquals(store.featuredTitle.getText()));
        assertEquals("离线地图：出门不怕没信号", store.featuredSubtitle.getText().toString());

        store.categoryTabs.getTabAt(1).select();
        Backend.await(() -> !store.loading && names(store).contains("传感器测试"));
        assertEquals(Arrays.asList("传感器测试", "表盘小工具集"), names(store));

        store.categoryTabs.getTabAt(3).select();
        // The tool category holds one app, and the list title changes to the category name.
        Backend.await(() -> !store.loading && names(store).equals(Arrays.asList("腕上计算器")));
        assertEquals("工具", store.listTitle.getText().toString());

        // Pull to refresh fetches again past the cache: a version published meanwhile shows.
        backend.server.publishAppVersion(101, "1.3.0", "新增科学计算");
        // Going back to the first tab is served from cache, so the old version 1.2.0 still shows.
        store.categoryTabs.getTabAt(0).select();
        Backend.await(() -> !store.loading && store.appList.size() == 5);
        assertEquals("1.2.0", store.appList.get(0).getVersion());
        // SwipeRefreshLayout gives no public way to fire its listener, so the private mListener
        // field is read and onRefresh is called as a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(store.refreshLayout)).onRefresh();
        // The refresh goes past the cache, so the version published meanwhile now shows.
        Backend.await(() -> !store.loading && store.appList.size() == 5 && "1.3.0".equals(store.appList.get(0).getVersion()));
    }

    @Test
    public void searchAppsOnTheServerButNotInTestApps() {
        AppStoreFragment store = openStore();
        store.searchInput.setText("计算");
        store.searchButton.performClick();
        Backend.await(() -> !store.loading && names(store).equals(Arrays.asList("腕上计算器")));
        assertEquals("搜索结果", store.listTitle.getText().toString());

        // An empty query leaves search mode and brings back the full five-app list.
        store.searchInput.setText("");
        store.searchButton.performClick();
        Backend.await(() -> !store.loading && names(store).size() == 5);
        assertFalse(store.searchMode);

        store.categoryTabs.getTabAt(1).select();
        Backend.await(() -> !store.loading && names(store).contains("传感器测试"));
        store.searchInput.setText("传感器");
        store.searchButton.performClick();
        // Checked right after the click without waiting, so this message is set at once, with no
        // server request behind it.
        assertEquals("测试应用暂不支持搜索", store.emptyText.getText().toString());
        assertEquals(View.VISIBLE, store.emptyLayout.getVisibility());
    }

    @Test
    public void filterByWatchModel() {
        AppStoreFragment store = openStore();
        // The model filter lists models fetched from the backend, so they must have arrived before
        // the button is pressed.
        Backend.await(() -> !store.deviceModels.isEmpty());
        store.modelButton.performClick();
        AlertDialog dialog = latest();
        clickableWith(dialog.getWindow().getDecorView(), "Watch D2").performClick();
        // The choice in the dialog applies only when the positive button is pressed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("番茄专注"), names(store));
        assertEquals("型号：D2", store.modelButton.getText().toString());
    }

    @Test
    public void sortByDownloads() {
        AppStoreFragment store = openStore();
        store.sortButton.performClick();
        AlertDialog dialog = latest();
        clickableWith(dialog.getWindow().getDecorView(), "热度").performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("离线地图", "喝水提醒", "腕上计算器", "像素跑酷", "番茄专注"), names(store));
        assertEquals("热度 · 下载量", store.sortButton.getText().toString());
    }

    @Test
    public void toggleLightAndDark() {
        AppStoreFragment store = openStore();
        boolean wasDark = store.isDarkTheme();
        store.themeToggle.performClick();
        assertEquals(!wasDark, store.isDarkTheme());
        // The theme choice is also reported through WatchBridgeDispatcher, as "light" or "dark".
        assertEquals(wasDark ? "light" : "dark", new app.watch.WatchBridgeDispatcher(main).getThemeMode());
        // The root background becomes 0xFFF2F2F7 for light and 0xFF000000 for dark.
        assertEquals(wasDark ? 0xFFF2F2F7 : 0xFF000000,
                ((android.graphics.drawable.ColorDrawable) store.rootView.getBackground()).getColor());
    }

    @Test
    public void openTheFeaturedAppAndAListItem() {
        AppStoreFragment store = openStore();
        // The featured card only opens an app once one has loaded.
        Backend.await(() -> store.featuredApp != null);
        store.featuredCard.performClick();
        Intent featured = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), featured.getComponent().getClassName());
        assertEquals(107, featured.getIntExtra("app_id", -1));

        AppDetailActivity detail = openDetail(store, "像素跑酷");
        assertEquals(102, detail.appId);
        assertEquals("像素跑酷", detail.nameView.getText().toString());
    }

    @Test
    public void appDetailShowsScreenshotsLogsReviewsTagsAndState() throws Exception {
        AppStoreFragment store = openStore();
        // Binding a GT4 watch first lets the detail page highlight its GT4 tag.
        bindDevice(udid('a'), "客厅手表", "GT4");
        AppDetailActivity detail = openDetail(store, "像素跑酷");
        Backend.await(() -> detail.screenshotsLayout.getChildCount() == 2);
        assertTrue(detail.updateLogsLayout.getChildCount() >= 1);
        assertNotNull(rowWithText(detail.updateLogsLayout, "修复跳跃判定"));
        assertNotNull(rowWithText(detail.deviceTagsLayout, "GT4"));
        Backend.await(() -> detail.highlightedDeviceTags.contains("GT4"));
        assertEquals("获取", detail.purchaseButton.getText().toString());
        assertEquals("获取后评价", detail.reviewButton.getText().toString());
    }

    @Test
    public void noAppIdClosesWithAMessage() {
        backend.logIn(EMAIL);
        // The intent has no app_id extra at all, so the page shows a toast and closes.
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, new Intent()).setup().get();
        assertEquals("应用ID无效", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void likeAndFavourite() {
        AppStoreFragment store = openStore();
        AppDetailActivity detail = openDetail(store, "喝水提醒");
        detail.likeButton.performClick();
        // Counts come back from the server, so the button text is awaited.
        Backend.await(() -> "点赞 (1)".contentEquals(detail.likeButton.getText()));
        detail.favoriteButton.performClick();
        Backend.await(() -> "收藏 (1)".contentEquals(detail.favoriteButton.getText()));
        assertTrue(detail.appInfo.isLiked() && detail.appInfo.isFavorited());
    }

    @Test
    public void adaptationWarningThenAnEmptyCodeIsRefused() throws Exception {
        AppStoreFragment store = openStore();
        bindDevice(udid('a'), "客厅手表", "GT4");
        bindDevice(udid('b'), "运动手表", "FIT3");
        AppDetailActivity detail = openDetail(store, "腕上计算器");
        // FIT3 is not in the app's list: the adaptation warning comes first.
        pickDevice(detail, "运动手表");
        Backend.await(() -> latest().findViewById(R.id.tvDialogTitle) != null);
        assertEquals("适配提醒", ((TextView) latest().findViewById(R.id.tvDialogTitle)).getText().toString());
        // The secondary button leaves the warning without buying, so the device can be picked
        // again.
        latest().findViewById(R.id.btnSecondary).performClick();

        pickDevice(detail, "客厅手表");
        AlertDialog purchase = latest();
        RadioGroup methods = purchase.findViewById(R.id.methodGroup);
        // Three methods are listed, with the third, the activation code, selected.
        assertEquals(3, methods.getChildCount());
        // The app is free and a new user holds no coupon: only the activation code is offered.
        assertTrue(((RadioButton) methods.getChildAt(2)).isChecked());
        purchase.findViewById(R.id.btnConfirm).performClick();
        // An empty code sets an error on the field and leaves the dialog open.
        assertEquals("请输入激活码", ((EditText) purchase.findViewById(R.id.inputActivationCode)).getError().toString());
        assertTrue(purchase.isShowing());
    }

    @Test
    public void noBoundDeviceLinksToDeviceManagement() {
        AppStoreFragment store = openStore();
        AppDetailActivity detail = openDetail(store, "腕上计算器");
        detail.purchaseButton.performClick();
        Backend.await(() -> latest() != null && latest().findViewById(R.id.tvDialogTitle) != null);
        assertEquals("未找到设备", ((TextView) latest().findViewById(R.id.tvDialogTitle)).getText().toString());
        // The primary button of the 未找到设备 dialog leads to device management.
        latest().findViewById(R.id.btnPrimary).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DeviceManageActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void redeemAnActivationCodeRefusedThenAccepted() throws Exception {
        AppStoreFragment store = openStore();
        bindDevice(udid('a'), "客厅手表", "GT4");
        AppDetailActivity detail = openDetail(store, "腕上计算器");
        pickDevice(detail, "客厅手表");
        AlertDialog purchase = latest();
        ((EditText) purchase.findViewById(R.id.inputActivationCode)).setText("WA-CODE-1");
        purchase.findViewById(R.id.btnConfirm).performClick();
        Backend.await(() -> "激活失败: 激活码无效或已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.server.orderIds(EMAIL).isEmpty());

        // Once the server accepts the code, the same steps create one order, which is paid at
        // once.
        backend.server.addActivationCode("WA-CODE-1");
        pickDevice(detail, "客厅手表");
        purchase = latest();
        ((EditText) purchase.findViewById(R.id.inputActivationCode)).setText("WA-CODE-1");
        purchase.findViewById(R.id.btnConfirm).performClick();
        Backend.await(() -> backend.server.orderIds(EMAIL).size() == 1);
        String order = backend.server.orderIds(EMAIL).get(0);
        assertEquals("paid", backend.server.orderStatus(order));
    }

    @Test
    public void getAnAppWithACouponCreatesAnUnpaidOrder() throws Exception {
        AppStoreFragment store = openStore();
        bindDevice(udid('a'), "客厅手表", "GT4");
        bindDevice(udid('b'), "跑步手表", "GT5");
        // A signing coupon won on the lucky wheel, one spin a day.
        backend.server.setRandomSeed(7);
        for (int day = 0; call("GET", "/points/info", null).getAsJsonObject("data").get("coupons").getAsInt() == 0 && day < 400; day++) {
            call("POST", "/points/lucky-wheel/spin", "{}");
            backend.server.advanceDays(1);
        }
        AppDetailActivity detail = openDetail(store, "腕上计算器");
        pickDevice(detail, "跑步手表");
        AlertDialog purchase = latest();
        RadioGroup methods = purchase.findViewById(R.id.methodGroup);
        // With a coupon held, the second method is selected.
        assertTrue(((RadioButton) methods.getChildAt(1)).isChecked());
        purchase.findViewById(R.id.btnConfirm).performClick();
        Backend.await(() -> backend.server.orderIds(EMAIL).size() == 1);
        String order = backend.server.orderIds(EMAIL).get(0);
        // A coupon order is created pending, not paid.
        assertEquals("pending", backend.server.orderStatus(order));
        Backend.await(() -> "获取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The build method dialog follows; a normal build opens the build page.
        AlertDialog build = latest();
        // A normal build opens BuildActivity for the new order and asks it to start on its own.
        build.findViewById(R.id.btnSimpleBuild).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(BuildActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order, next.getStringExtra("order_id"));
        assertTrue(next.getBooleanExtra("extra_auto_start", false));
    }

    @Test
    public void reviewOnlyOnceAcquired() throws Exception {
        AppStoreFragment store = openStore();
        int device = bindDevice(udid('a'), "客厅手表", "GT4");
        AppDetailActivity notYet = openDetail(store, "喝水提醒");
        notYet.reviewButton.performClick();
        assertEquals("获取后才能评价", ShadowToast.getTextOfLatestToast());
        // This page is closed so the later look-up of the next started activity reads the second
        // detail page.
        notYet.finish();

        // Order for app 103 (喝水提醒), placed and paid outside the app, which unlocks reviewing.
        paidOrder(103, device);
        AppDetailActivity detail = openDetail(store, "喝水提醒");
        Backend.await(() -> detail.purchased && "评价".contentEquals(detail.reviewButton.getText()));
        detail.reviewButton.performClick();
        AlertDialog review = latest();
        // Submitting with an empty text only shows a toast; the rating and text are filled before
        // the second submit.
        review.findViewById(R.id.btnSubmit).performClick();
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        ((android.widget.RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) review.findViewById(R.id.inputReview)).setText("提醒很准时");
        review.findViewById(R.id.btnSubmit).performClick();
        Backend.await(() -> "评价已发布".equals(ShadowToast.getTextOfLatestToast()));
        Backend.await(() -> rowWithText(detail.reviewsLayout, "提醒很准时") != null);
    }

    @Test
    public void acquiredAppWithANewVersionOffersUpdateOrTheOldBuild() throws Exception {
        AppStoreFragment store = openStore();
        int device = bindDevice(udid('a'), "客厅手表", "GT4");
        String order = paidOrder(101, device);
        // The new version is published after the order, so the acquired 1.2.0 is older than the
        // current one.
        backend.server.publishAppVersion(101, "1.3.0", "新增科学计算");
        AppDetailActivity detail = openDetail(store, "腕上计算器");
        Backend.await(() -> "已获取".contentEquals(detail.purchaseButton.getText()));
        pickDevice(detail, "客厅手表");
        Backend.await(() -> latest().findViewById(R.id.tvDialogTitle) != null && "发现新版本".equals(title(latest())));
        // 继续安装旧版本 with no package downloaded yet leads to the build methods.
        latest().findViewById(R.id.btnSecondary).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog build = latest();
        assertNotNull(build.findViewById(R.id.btnSimpleBuild));
        build.findViewById(R.id.btnSimpleBuild).performClick();
        assertEquals(order, shadowOf(detail).getNextStartedActivity().getStringExtra("order_id"));
    }

    /** Version 1.2.0 of app 101 for that order and device, as the build page's download leaves it in the package cache. */
    static void cachePackage(MainActivity main, String order, int device, java.io.File hap) {
        // The cache entry is keyed by app, order, version and device, so the detail page matches
        // it to this order and device.
        LocalAppPackage cached = new LocalAppPackage();
        cached.setAppId(101);
        cached.setOrderId(order);
        cached.setVersion("1.2.0");
        cached.setDeviceId(device);
        new DownloadManager(main).savePackage(cached, hap);
    }

    @Test
    public void aDownloadedPackageIsExportedForTheDebugHelper() throws Exception {
        AppStoreFragment store = openStore();
        int device = bindDevice(udid('a'), "客厅手表", "GT4");
        String order = paidOrder(101, device);
        // The package a finished download from the build page leaves in the package cache.
        java.io.File hap = new java.io.File(main.getFilesDir(), "calculator-1.2.0.hap");
        java.nio.file.Files.write(hap.toPath(), new byte[] {'P', 'K', 3, 4});
        cachePackage(main, order, device, hap);

        AppDetailActivity detail = openDetail(store, "腕上计算器");
        Backend.await(() -> detail.purchased);
        pickDevice(detail, "客厅手表");
        AlertDialog methods = latest();
        // A matching cached package shows as ready in the method dialog.
        assertTrue(((TextView) methods.findViewById(R.id.tvDialogMessage)).getText().toString().contains("状态：已就绪"));
        // The export copies the cached package into the haps folder of external storage, under its
        // own file name.
        methods.findViewById(R.id.btnDebugHelperInstall).performClick();
        assertEquals("下载完成", title(latest()));
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "haps/calculator-1.2.0.hap").isFile());
    }
}
