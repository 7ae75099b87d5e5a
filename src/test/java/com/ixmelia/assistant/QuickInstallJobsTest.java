/*
 * Runs the quick install flow end to end under Robolectric, against an AgcStub server and a
 * StandInWatch. Setup resets the phone, starts AgcStub and passes its base and login URLs to the
 * app through system properties. startWithWatchAndOrder then connects the watch through stored
 * auto-connect preferences, binds it on the backend and places a paid order. Each test taps
 * through AppDetailActivity dialogs and finishes the sign-in in HuaweiIdWebViewActivity by
 * fetching its page itself. It then checks what the watch, the detail page and AGC end up holding.
 * Teardown clears both properties and stops the servers so later tests start without them.
 */
package com.ixmelia.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.ixmelia.assistant.bridge.AddressFormatter;
import com.ixmelia.assistant.bridge.HuaweiIdWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.agc.AgcStub;
import stubs.watch.StandInWatch;

/** Quick install through AppGallery Connect, with the AGC stand-in (stubs/server/stubs/agc) and the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class QuickInstallJobsTest {
    /**
     * The StoreJobsTest helper gets this rule's Backend in standIns, so both classes send their
     * calls to one backend.
     */
    @Rule public Backend backend = new Backend();

    AgcStub agc;
    StandInWatch watch;
    /**
     * Built from the watch's serial and address, so the device binding and the AGC profile checks
     * use the same value.
     */
    String udid;
    /**
     * Backend id of the bound watch, as returned by bindDevice.
     */
    int device;
    /** Apps already on the stand-in watch when it connects. */
    int appsOnWatch;
    /**
     * Store fragment returned by openStore, kept so detailOf can open app rows from it.
     */
    AppStoreFragment list;
    /** The store's helpers (log-in start, detail, device binding, paid order, device picker). */
    final StoreJobsTest store = new StoreJobsTest();

    /** A fresh phone (WatchContentJobsTest.resetPhone), and the AGC stand-in with the app pointed at it. */
    @Before
    public void standIns() {
        WatchContentJobsTest.resetPhone();
        // The helper is created with new rather than by the JUnit runner, so its own @Rule is
        // never applied; without this assignment its calls would have no backend.
        store.backend = backend;
        // The URLs are read back from agc rather than fixed, so the properties below follow
        // wherever the server listens.
        agc = AgcStub.start(0);
        // Set before any activity is built, so the app finds the AGC server and the login page
        // when the quick build starts.
        System.setProperty("assistant.agc.base", agc.baseUrl());
        System.setProperty("assistant.huawei.login", agc.loginUrl());
    }

    @After
    public void stopStandIns() {
        // Cleared after every test so a later test does not pick up the address of a server that
        // has already stopped.
        System.clearProperty("assistant.agc.base");
        System.clearProperty("assistant.huawei.login");
        agc.stop();
        // watch is only created by startWithWatchAndOrder, so it is still null if a test fails
        // before that call.
        if (watch != null) watch.stop();
    }

    /** What the WebView does with the page it was told to load: fetch it and keep the cookies it sets. */
    static void loadPage(HuaweiIdWebViewActivity web) throws Exception {
        // Robolectric's WebView does not fetch anything, so the test takes the last URL handed to
        // loadUrl and requests it with OkHttp. Each Set-Cookie is stored under that URL in
        // CookieManager, where the activity's Done button looks for a session.
        String url = shadowOf(web.webView).getLastLoadedUrl();
        try (okhttp3.Response page = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            for (String cookie : page.headers("Set-Cookie")) CookieManager.getInstance().setCookie(url, cookie);
        }
    }

    /**
     * The app's start with the recent watch auto-connecting (each test its own: the bridge outlives a
     * test), the app bought for that watch (bound as "腕上手表"), then the store. Returns the order.
     */
    String startWithWatchAndOrder(int appId, int n) throws Exception {
        // Granted up front so Bluetooth scanning and connecting run without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        // n makes the address and serial differ per test, because the bridge outlives a test; n=1
        // gives address A0:B1:C2:D3:E4:41 and serial SN-GT4-0041.
        watch = new StandInWatch("HUAWEI WATCH GT 4-A1B", "A0:B1:C2:D3:E4:4" + n, "GT4", "SN-GT4-004" + n, 76).pairedBefore().inRange(true);
        udid = AddressFormatter.buildUdid(watch.serial, watch.address);
        // Each entry is "package:label"; for i=0 that is com.example.app0:应用0. appsOnWatch is 0
        // unless a test sets it first.
        for (int i = 0; i < appsOnWatch; i++) watch.apps.add("com.example.app" + i + ":应用" + i);
        // commit writes synchronously, so the auto-connect settings are in place before
        // MainActivity is built in openStore.
        RuntimeEnvironment.getApplication().getSharedPreferences("watch_assistant_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("auto_connect_recent_watch", true).putString("recent_watch_address", watch.address)
                .putString("recent_watch_name", watch.name).commit();
        list = store.openStore();
        // Binding waits until the watch reports it is authenticated, so the connection is up
        // before any detail page looks for it.
        Backend.await(() -> watch.authenticated);
        device = store.bindDevice(udid, "腕上手表", "GT4");
        return store.paidOrder(appId, device);
    }

    AppDetailActivity detailOf(String appName) {
        AppDetailActivity detail = store.openDetail(list, appName);
        // The quick build needs the paid order, so callers get the page only after it has marked
        // the app purchased.
        Backend.await(() -> detail.purchased);
        return detail;
    }

    @Test
    public void quickInstallSignsInCreatesTheProfileAndInstallsTheSignedHap() throws Exception {
        String order = startWithWatchAndOrder(101, 1);
        AppDetailActivity detail = detailOf("腕上计算器");
        store.pickDevice(detail, "腕上手表");
        // The quick build button is in the method dialog that appears after the device is picked.
        StoreJobsTest.latest().findViewById(R.id.btnQuickBuild).performClick();
        // Runs the posted work, so the sign-in activity has been started before the test reads it.
        ShadowLooper.idleMainLooper();

        // No Huawei session yet: the sign-in page of the stand-in, in AGC session mode.
        ShadowActivity.IntentForResult signIn = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("agc_session", signIn.intent.getStringExtra("extra_mode"));
        HuaweiIdWebViewActivity web = Robolectric.buildActivity(HuaweiIdWebViewActivity.class, signIn.intent).setup().get();
        // Tapped before the page is loaded: no cookie exists yet, so the activity stays open and
        // shows a toast.
        web.doneButton.performClick();
        assertEquals("请先在页面中完成华为账号登录", ShadowToast.getTextOfLatestToast());
        loadPage(web);
        web.doneButton.performClick();
        // With the cookie stored, Done finishes the activity. Its result is passed to the detail
        // page by hand, because Robolectric does not deliver results between activities built
        // separately.
        Backend.await(web::isFinishing);
        shadowOf(detail).receiveResult(signIn.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        // The HAP the backend signed with the AGC profile is downloaded and sent to the watch, which installs it.
        Backend.await(() -> detail.installProgressTitle != null && "传输完成".contentEquals(detail.installProgressTitle.getText()));
        assertEquals("100%", detail.installProgressPercent.getText().toString());
        assertEquals("返回", detail.installActionButton.getText().toString());
        // The watch lists the installed app as package:label, and here both parts are the package
        // name.
        Backend.await(() -> watch.apps.contains("com.watchstore.calculator:com.watchstore.calculator"));
        assertTrue(detail.installingPackage.hasLocalFile());
        assertEquals(order, detail.installingPackage.getOrderId());
        // On AGC: a project, an app under a derived package name, a debug certificate, the watch and a profile for it.
        String agcPackage = agc.appPackages().get(0);
        // AGC holds the app under a name derived from the original package, not the original
        // package name itself.
        assertTrue(agcPackage.startsWith("com.watchstore.calculator.nexus."));
        assertEquals(1, agc.certCount());
        assertEquals(Arrays.asList(agcPackage + ":" + udid), agc.profiles());

        // Signed out of Huawei, 返回, then 修复: the cached package is cleared and the stored profile signs again, without AGC.
        CookieManager.getInstance().removeAllCookies(null);
        // With the install finished the action button reads 返回, and tapping it leaves the progress
        // view.
        detail.installActionButton.performClick();
        store.pickDevice(detail, "腕上手表");
        StoreJobsTest.latest().findViewById(R.id.btnRepairInstall).performClick();
        // Confirms the repair prompt. The status then shows the server signing, with no new
        // sign-in.
        StoreJobsTest.latest().findViewById(R.id.btnPrimary).performClick();
        assertEquals("正在由服务器校验订单并签名应用", detail.statusMessage);
        Backend.await(() -> detail.installProgressTitle != null && "传输完成".contentEquals(detail.installProgressTitle.getText()));
        // The profile list is the same single entry, so the repair ran without creating anything
        // new on AGC.
        assertEquals(Arrays.asList(agcPackage + ":" + udid), agc.profiles());
    }

    @Test
    public void aWatchWith42AppsWarnsFirstThenTheUserCancelsOrGoesOn() throws Exception {
        // Must be set before startWithWatchAndOrder, which fills the watch with this many apps.
        appsOnWatch = 42;
        startWithWatchAndOrder(101, 4);
        AppDetailActivity detail = detailOf("腕上计算器");
        // Waits until the detail page's device info reports the 42 apps; before that, the warning
        // has no count to act on.
        Backend.await(() -> devices.DeviceLookup.findDeviceInfo(detail, udid).appCount == 42);
        store.pickDevice(detail, "腕上手表");
        StoreJobsTest.latest().findViewById(R.id.btnQuickBuild).performClick();
        assertEquals("已安装应用较多", StoreJobsTest.title(StoreJobsTest.latest()));
        // The secondary button cancels, and no order is left pending for the quick build.
        StoreJobsTest.latest().findViewById(R.id.btnSecondary).performClick();
        assertNull(detail.pendingOrderId);

        store.pickDevice(detail, "腕上手表");
        StoreJobsTest.latest().findViewById(R.id.btnQuickBuild).performClick();
        // The primary button goes on past the warning, straight to the AGC session sign-in.
        StoreJobsTest.latest().findViewById(R.id.btnPrimary).performClick();
        assertEquals("agc_session", shadowOf(detail).getNextStartedActivityForResult().intent.getStringExtra("extra_mode"));
    }

    @Test
    public void aHuaweiSessionAgcNoLongerKnowsGoesBackToTheSignIn() throws Exception {
        startWithWatchAndOrder(101, 5);
        // A sign-in kept from earlier whose session the console has since dropped.
        CookieManager.getInstance().setCookie(agc.baseUrl(), "agc_session=0123456789abcdef");
        RuntimeEnvironment.getApplication().getSharedPreferences("huawei_agc_session", Context.MODE_PRIVATE).edit().putString("team_id", agc.teamId).commit();
        AppDetailActivity detail = detailOf("腕上计算器");
        store.pickDevice(detail, "腕上手表");
        StoreJobsTest.latest().findViewById(R.id.btnQuickBuild).performClick();
        // The rejected session leads back to the sign-in before any app is created on AGC.
        Backend.await(() -> "华为账号凭证已过期，请重新登录".equals(detail.statusMessage));
        assertEquals("agc_session", shadowOf(detail).getNextStartedActivityForResult().intent.getStringExtra("extra_mode"));
        assertTrue(agc.appPackages().isEmpty());
    }

    @Test
    public void openedForAnAutoQuickInstallGoesStraightToTheHuaweiSignIn() throws Exception {
        String order = startWithWatchAndOrder(101, 3);
        // These extras ask the page to start the quick install for the given order and device on
        // its own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("app_id", 101)
                .putExtra("auto_quick_install_order_id", order).putExtra("auto_quick_install_device_id", device);
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        // Both the flag and the started sign-in are awaited, because the auto start runs after the
        // details load.
        Backend.await(() -> detail.autoQuickInstallStarted && shadowOf(detail).peekNextStartedActivityForResult() != null);
        assertEquals("agc_session", shadowOf(detail).getNextStartedActivityForResult().intent.getStringExtra("extra_mode"));
        assertEquals(order, detail.pendingOrderId);
    }

    @Test
    public void quickInstallNeedsTheConnectedWatchAndAPackageName() throws Exception {
        startWithWatchAndOrder(101, 2);
        // A second device, with udid('b') and no watch behind it, is bound and paid for so it
        // appears in the picker.
        store.paidOrder(101, store.bindDevice(StoreJobsTest.udid('b'), "书房手表", "GT4"));
        // An empty package name is set for the app before its detail page loads it.
        backend.server.setAppPackageName(101, "");
        AppDetailActivity detail = detailOf("腕上计算器");

        store.pickDevice(detail, "书房手表");
        StoreJobsTest.latest().findViewById(R.id.btnQuickBuild).performClick();
        // That device is not the connected watch, so the quick build stops at the 手表未连接 dialog.
        assertEquals("手表未连接", StoreJobsTest.title(StoreJobsTest.latest()));

        store.pickDevice(detail, "腕上手表");
        StoreJobsTest.latest().findViewById(R.id.btnQuickBuild).performClick();
        // The connected watch passes, but the empty package name stops the build with a toast
        // before any order is pending.
        assertEquals("当前应用缺少原始包名，无法创建 AGC 应用", ShadowToast.getTextOfLatestToast());
        assertNull(detail.pendingOrderId);
    }
}
