/*
 * Robolectric tests that drive the app's Watch tab (GadgetFragment, reached through the third
 * navigation item of MainActivity) and the pairing screen against StandInWatch objects that answer
 * over the shadowed Bluetooth adapter. Each test logs in through the Backend rule and grants the
 * Bluetooth and location permissions where the flow needs them. It then builds one or more
 * watches, clicks views and waits with Backend.await until the asynchronous Bluetooth work shows
 * on screen. openWatchTab seeds the preferences so the app auto-connects to a given watch at
 * start, while openPairing follows the tab's pair button into NativeHuaweiPairingActivity. The
 * reset before each test and the watch stop after it keep watches and stored devices from carrying
 * over between tests.
 */
package com.ixmelia.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ixmelia.assistant.bridge.AddressFormatter;
import com.ixmelia.assistant.bridge.HuaweiIdWebViewActivity;
import com.ixmelia.assistant.bridge.NativeHuaweiPairingActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import api.HuaweiDeviceStore;

import stubs.watch.StandInWatch;

/** The Watch tab and the watch over Bluetooth with the stand-in watch (stubs/watch). */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {
    /**
     * As a JUnit rule it wraps every test and supplies logIn and the polling await helper that
     * every test relies on.
     */
    @Rule public Backend backend = new Backend();

    /**
     * Runs before each test and calls the reset helper shared with WatchContentJobsTest, so each
     * test starts from the phone state that helper sets.
     */
    @org.junit.Before
    public void noWatchesKnownYet() {
        WatchContentJobsTest.resetPhone();
    }

    /**
     * Held in a field so that outOfRange can stop the watch after the test, even when an assertion
     * failed midway.
     */
    StandInWatch watch;

    @After
    public void outOfRange() {
        // JUnit builds a new instance per test, so this stays null in tests that build no watch,
        // such as the permission test.
        if (watch != null) watch.stop();
    }

    /**
     * These are granted together by grantBluetooth and denied together in the last test to show a
     * stored watch that is listed but unreachable.
     */
    static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    static void grantBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants on the application's shadow, so every activity of the app sees them; tests call
        // this before building the screen that checks them.
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** The app's start with the recent watch remembered for auto-connect, then the Watch tab. */
    static GadgetFragment openWatchTab(StandInWatch recent) {
        // commit writes synchronously, so the auto-connect flag and the watch's address and name
        // are stored before MainActivity is built on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("watch_assistant_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("auto_connect_recent_watch", true)
                .putString("recent_watch_address", recent.address)
                .putString("recent_watch_name", recent.name).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navItemLayouts[2].performClick();
        // The fragment and its view binding appear only after the main looper runs, so this waits
        // for both; callers read tab.binding immediately.
        Backend.await(() -> gadget(main) != null && gadget(main).binding != null);
        return gadget(main);
    }

    static GadgetFragment gadget(MainActivity main) {
        // Returns the first GadgetFragment attached to the activity, or null before the tab has
        // been shown, which the await loops rely on.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof GadgetFragment) return (GadgetFragment) f;
        return null;
    }

    static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void watchTabShowsTheConnectedWatchAndCopiesItsUid() {
        backend.logIn("watch@example.com");
        grantBluetooth();
        watch = new StandInWatch("HUAWEI WATCH GT 4-A1B", "A0:B1:C2:D3:E4:01", "GT4", "SN-GT4-0001", 76);
        watch.apps.add("com.example.timer:计时器");
        watch.apps.add("com.example.notes:便签");
        watch.watchFaces.add("classic:1.0");
        watch.inRange(true);
        GadgetFragment tab = openWatchTab(watch);

        // The 76% is the last constructor argument of the watch, shown with a percent sign;
        // isUsable also requires the connection to be ready before the texts are checked.
        Backend.await(() -> text(tab.binding.deviceBatteryValue).equals("76%") && GadgetFragment.isUsable(tab.selectedDevice));
        assertEquals(tab.getString(R.string.gadg_status_connected), text(tab.binding.deviceConnectionHint));
        // The shown UID is derived by AddressFormatter.buildUdid from the serial and the Bluetooth
        // address; 64 characters is also the length AgcStub accepts for a device udid.
        String udid = AddressFormatter.buildUdid("SN-GT4-0001", watch.address);
        assertEquals("HUAWEI WATCH GT 4-A1B", text(tab.binding.deviceName));
        assertEquals(udid, text(tab.binding.deviceAddress));
        assertEquals(64, udid.length());
        // Two entries were added to watch.apps and one to watch.watchFaces, giving the counts 2
        // and 1; the memory figure is not set by this test.
        Backend.await(() -> text(tab.binding.deviceActionAppsCount).equals("2个") && text(tab.binding.deviceActionWatchfacesCount).equals("1个")
                && text(tab.binding.deviceMemoryValue).equals("512 MB"));

        // Clicking the address line puts the UID on the system clipboard, which is read back
        // through the application's ClipboardManager.
        tab.binding.deviceAddress.performClick();
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals(udid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void disconnectReleasesTheWatch() {
        backend.logIn("watch@example.com");
        grantBluetooth();
        watch = new StandInWatch("HUAWEI WATCH 4-C2D", "A0:B1:C2:D3:E4:02", "WATCH4", "SN-W4-0002", 55).inRange(true);
        GadgetFragment tab = openWatchTab(watch);
        Backend.await(() -> tab.selectedDevice != null && GadgetFragment.isUsable(tab.selectedDevice));

        // With the watch connected, the primary action disconnects it, and the toast names the
        // watch being released.
        tab.binding.deviceActionPrimary.performClick();
        assertEquals("正在断开与 HUAWEI WATCH 4-C2D 的连接", ShadowToast.getTextOfLatestToast());
        // Disconnection finishes asynchronously; the button label switches back to the connect
        // text only after selectedDevice.connected turns false.
        Backend.await(() -> !tab.selectedDevice.connected);
        assertEquals(tab.getString(R.string.gadg_go_connect), text(tab.binding.deviceActionPrimary));
    }

    @Test
    public void pairingAsksForPermissionsAndForBluetooth() {
        backend.logIn("watch@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navItemLayouts[2].performClick();
        Backend.await(() -> gadget(main) != null && gadget(main).binding != null);
        gadget(main).binding.btnGoPair.performClick();
        // Robolectric records the intent started for a result instead of launching it, so the test
        // builds the pairing activity from that intent itself.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NativeHuaweiPairingActivity.class.getName(), next.getComponent().getClassName());

        NativeHuaweiPairingActivity denied = Robolectric.buildActivity(NativeHuaweiPairingActivity.class, next).setup().get();
        String[] asked = NativeHuaweiPairingActivity.requiredPermissions();
        denied.onRequestPermissionsResult(5410, asked, new int[asked.length]);
        // No permissions have been granted yet in this test, so the screen reports that scanning
        // needs Bluetooth and location.
        assertEquals("需要蓝牙和定位权限才能扫描手表。", text(denied.statusText));

        grantBluetooth();
        // With the permissions granted but the adapter disabled, a freshly built pairing screen
        // reports Bluetooth as off and scanning stays false.
        shadowOf(StandInWatch.adapter()).setEnabled(false);
        NativeHuaweiPairingActivity off = Robolectric.buildActivity(NativeHuaweiPairingActivity.class, next).setup().get();
        assertEquals("蓝牙未开启，请先打开蓝牙。", text(off.statusText));
        assertFalse(off.scanning);
    }

    @Test
    public void pinFromTheWatchScreenCompletesPairing() {
        backend.logIn("watch@example.com");
        grantBluetooth();
        // withPin makes this watch require the PIN 482913, so the tab shows the auth action and
        // the auth-required status instead of connecting.
        watch = new StandInWatch("HUAWEI WATCH FIT 3-E5F", "A0:B1:C2:D3:E4:03", "FIT3", "SN-FIT3-0003", 64)
                .withPin("482913").inRange(true);
        GadgetFragment tab = openWatchTab(watch);
        Backend.await(() -> tab.binding.deviceActionAuth.getVisibility() == View.VISIBLE);
        assertEquals(tab.getString(R.string.gadg_status_auth_required), text(tab.binding.tvGadgStatus));

        tab.binding.deviceActionAuth.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(tab.getString(R.string.gadg_auth_pin_empty), ShadowToast.getTextOfLatestToast());

        tab.binding.deviceActionAuth.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) DeviceJobsTest.find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText("482913");
        // Called before the confirm button so that it is already in effect when the tab sends the
        // PIN.
        watch.acceptNextLink();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        String paired = tab.getString(R.string.gadg_status_pair_success, "HUAWEI WATCH FIT 3-E5F");
        Backend.await(() -> text(tab.binding.tvGadgStatus).equals(paired) && text(tab.binding.deviceBatteryValue).equals("64%"));
        assertEquals(tab.getString(R.string.gadg_disconnect), text(tab.binding.deviceActionPrimary));
        // After pairing, the watch object holds a session key, showing that the exchange reached
        // the watch side.
        assertNotNull(watch.sessionKey);
    }

    /** The Watch tab's 去配对: the pairing screen as the tab starts it for its result. */
    static NativeHuaweiPairingActivity openPairing(MainActivity main) {
        // The same steps as in the permission test: show the Watch tab, press its pair button and
        // build the screen from the recorded intent.
        main.navItemLayouts[2].performClick();
        Backend.await(() -> gadget(main) != null && gadget(main).binding != null);
        gadget(main).binding.btnGoPair.performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(NativeHuaweiPairingActivity.class, next).setup().get();
    }

    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void pairingANewWatchBondsConnectsAndReturnsIt() {
        backend.logIn("watch@example.com");
        grantBluetooth();
        // Two discoverable watches are built, so the candidate list must show both before one is
        // picked by name.
        watch = new StandInWatch("HUAWEI WATCH GT 5-A7B", "A0:B1:C2:D3:E4:05", "GT5", "SN-GT5-0005", 81).discoverable();
        StandInWatch other = new StandInWatch("HUAWEI WATCH D2-C8D", "A0:B1:C2:D3:E4:06", "D2", "SN-D2-0006", 40).discoverable();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NativeHuaweiPairingActivity pairing = openPairing(main);
        Backend.await(() -> pairing.candidates.size() == 2 && pairing.pendingList.size() == 6);

        DeviceJobsTest.tap(pairing.candidateList, watch.name);
        View dialog = dialogView();
        // The fetch button starts HuaweiIdWebViewActivity for a result, and receiveResult hands
        // back an account ID as the web sign-in would.
        DeviceJobsTest.tap(dialog, "获取");
        Intent fetch = shadowOf(pairing).getNextStartedActivityForResult().intent;
        assertEquals(HuaweiIdWebViewActivity.class.getName(), fetch.getComponent().getClassName());
        shadowOf(pairing).receiveResult(fetch, Activity.RESULT_OK, new Intent().putExtra("extra_huawei_id", "260086000123456789"));
        DeviceJobsTest.tap(dialog, "保存并连接");
        Backend.await(() -> text(pairing.statusText).startsWith("配对成功"));
        // One second of delayed main-looper work is run so that the pairing screen can finish
        // itself after the success status.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Backend.await(pairing::isFinishing);
        // Only the watch field is stopped after the test, so the second watch is stopped here.
        other.stop();

        assertEquals(watch.address, shadowOf(pairing).getResultIntent().getStringExtra("selected_device_address"));
        // The pairing screen's result code and intent are delivered to MainActivity as Android
        // would deliver them, so the Watch tab picks up the returned address.
        shadowOf(main).receiveResult(pairing.getIntent(), shadowOf(pairing).getResultCode(), shadowOf(pairing).getResultIntent());
        GadgetFragment tab = gadget(main);
        Backend.await(() -> text(tab.binding.tvGadgStatus).equals(tab.getString(R.string.gadg_status_pair_success, watch.name)));
        // The fetched account ID is stored under the watch's Bluetooth address.
        assertEquals("260086000123456789", pairing.accountStore.getHuaweiAccount(watch.address));
    }

    @Test
    public void longPressCorrectsTheModelAndTheHuaweiAccount() {
        backend.logIn("watch@example.com");
        grantBluetooth();
        watch = new StandInWatch("HUAWEI WATCH 5-E9F", "A0:B1:C2:D3:E4:07", "WATCH5", "SN-W5-0007", 70).discoverable();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NativeHuaweiPairingActivity pairing = openPairing(main);
        Backend.await(() -> pairing.candidates.size() == 1 && pairing.pendingList.size() == 6);

        // A long press opens the correction dialog; picking the model and confirming relabels the
        // candidate row with that model.
        pairing.candidateList.getChildAt(0).performLongClick();
        DeviceJobsTest.withText(dialogView(), "Watch 5").performClick();
        DeviceJobsTest.tap(dialogView(), "确定");
        DeviceJobsTest.withText(pairing.candidateList, "Watch 5");

        pairing.candidateList.getChildAt(0).performLongClick();
        DeviceJobsTest.tap(dialogView(), "华为账号");
        DeviceJobsTest.withHint(dialogView(), "华为账号ID").setText("1098765432");
        DeviceJobsTest.tap(dialogView(), "保存");
        // The account is shown masked as its first three and last three digits: 1098765432 becomes
        // 109...432.
        DeviceJobsTest.withText(pairing.candidateList, watch.address + "\n华为账号: 109...432");
        // A separately built HuaweiDeviceStore reads the same value, so the correction is stored
        // rather than kept only in the activity.
        assertEquals("1098765432", new HuaweiDeviceStore(pairing, 18).getHuaweiAccount(watch.address));

        // Without the Bluetooth permissions the stored watch is still listed, but can't be reached.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        // A new pairing screen is built after the permissions are denied, so it starts without
        // them.
        NativeHuaweiPairingActivity denied = Robolectric.buildActivity(NativeHuaweiPairingActivity.class, pairing.getIntent()).setup().get();
        DeviceJobsTest.tap(denied.candidateList, "Watch 5");
        assertEquals("暂时无法识别这台设备。", ShadowToast.getTextOfLatestToast());
    }
}
