/*
 * Drives the device-management screen through its real UI under Robolectric, starting from
 * MainActivity, and checks rows, dialogs and toasts against the server that the Backend rule
 * provides. The helpers open the screen and lay out its RecyclerView so that each row can be read
 * as "name|model|default". Other helpers find views in dialog windows by text, hint or error
 * colour, so a test can type and tap the way a user would. Devices are bound either directly
 * through the backend API before the screen opens, or through the screen's add dialogs. awaitRows
 * then polls until the adapter count matches and the progress bar is hidden.
 */
package com.ixmelia.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Device management (Profile → 设备管理), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * JUnit rule that supplies the server and the logIn and callOk calls used by the tests and
     * helpers below.
     */
    @Rule public Backend backend = new Backend();

    /**
     * Resets shared phone state through WatchContentJobsTest before each test, so no test here
     * depends on what an earlier one left behind.
     */
    @org.junit.Before
    public void noWatchesKnownYet() {
        WatchContentJobsTest.resetPhone();
    }

    /**
     * Each id repeats a two-character pair 32 times, which gives the 64 characters the add
     * dialog's length check asks for; UDID_A is shown in its row as "a1a1a1a1...a1a1a1a1".
     */
    static final String UDID_A = repeat("a1", 32), UDID_B = repeat("b2", 32), UDID_C = repeat("c3", 32);

    /**
     * Concatenates s n times; n of zero or less gives an empty string.
     */
    static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(s);
        return b.toString();
    }

    /** From the app's start: MainActivity (logged in) → Profile tab → 设备管理. */
    static DeviceManageActivity openDeviceManage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // navItemLayouts[5] is clicked as the Profile tab, matching position 5 in the pager.
        main.navItemLayouts[5].performClick();
        // Both the fragment and its view are awaited, because the pager creates the page after the
        // click and btnDeviceManage lives in that view.
        Backend.await(() -> Backend.fragment(main, ProfileFragment.class) != null && Backend.fragment(main, ProfileFragment.class).getView() != null);
        Backend.fragment(main, ProfileFragment.class).getView().findViewById(R.id.btnDeviceManage).performClick();
        DeviceManageActivity activity = Backend.follow(main, DeviceManageActivity.class);
        // Waits for both a loaded model list and a hidden progress bar, so the rows and the model
        // picker are ready when a test starts using them.
        Backend.await(() -> !activity.modelList.isEmpty() && activity.progressBar.getVisibility() != View.VISIBLE);
        return activity;
    }

    /** The texts of the bound-device rows, "name|model|UID: …" each. */
    static List<String> rows(DeviceManageActivity activity) {
        RecyclerView list = activity.recyclerView;
        // Measuring and laying out at 1080×4000 pixels makes the RecyclerView create its row
        // views; without a layout pass getChildCount stays 0 under Robolectric.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The default tag is appended only when it is visible, so the default device reads
            // "客厅手表|Watch GT 4|default" and any other row reads like "跑步手表|Watch GT 5".
            out.add(((TextView) row.findViewById(R.id.tvDeviceName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tvDeviceModel)).getText()
                    + (row.findViewById(R.id.tvDefaultTag).getVisibility() == View.VISIBLE ? "|default" : ""));
        }
        return out;
    }

    static View row(DeviceManageActivity activity, String name) {
        // rows is called only for its measure-and-layout pass, so that the children exist before
        // they are searched by name.
        rows(activity);
        RecyclerView list = activity.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares the String with the TextView's CharSequence, which need not
            // be a String.
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvDeviceName)).getText())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    static View latestDialogView() {
        // Robolectric records the most recently shown dialog, and its decor view serves as the
        // root for the text, hint and error searches.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog.getWindow().getDecorView();
    }

    static View withText(View root, String text) {
        // EditTexts are excluded so that typed input never counts as a label; the search is
        // depth-first and the first match wins.
        View found = find(root, v -> v instanceof TextView && !(v instanceof EditText) && text.contentEquals(((TextView) v).getText()));
        if (found == null) throw new AssertionError("no view with text " + text);
        return found;
    }

    /** Taps the text as a user would: the nearest view around it that listens to clicks. */
    static void tap(View root, String text) {
        View v = withText(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static EditText withHint(View root, String hint) {
        // Inputs without a hint are skipped before the comparison, because contentEquals throws on
        // a null argument.
        EditText found = (EditText) find(root, v -> v instanceof EditText && ((EditText) v).getHint() != null && hint.contentEquals(((EditText) v).getHint()));
        if (found == null) throw new AssertionError("no input " + hint);
        return found;
    }

    /** The dialog's visible error line. */
    static String errorText(View root) {
        // The error line is recognised by colour: it is the first visible non-input TextView whose
        // current colour equals R.color.post_like_active, and the method returns null when there
        // is none.
        View found = find(root, v -> v instanceof TextView && !(v instanceof EditText) && v.getVisibility() == View.VISIBLE
                && ((TextView) v).getCurrentTextColor() == v.getContext().getColor(R.color.post_like_active));
        return found == null ? null : ((TextView) found).getText().toString();
    }

    /**
     * Predicate over views that find uses for the text, hint and colour searches.
     */
    interface Match { boolean test(View v); }

    /**
     * Pre-order depth-first search: the root is tested before its children and the children in
     * index order, so the first match in layout order is returned, or null if nothing matches.
     */
    static View find(View v, Match m) {
        if (m.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), m);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** 添加设备 → 自定义添加, fill in and pick a model, 添加. */
    static void addByHand(DeviceManageActivity activity, String udid, String name, String modelName) {
        // Each tap opens a new dialog, so the latest dialog is fetched again after the first tap,
        // and the form dialog is the one kept in dialog.
        activity.findViewById(R.id.btnAddDevice).performClick();
        tap(latestDialogView(), "自定义添加");
        View dialog = latestDialogView();
        withHint(dialog, "64 位设备 UDID").setText(udid);
        withHint(dialog, "例如：我的 GT4").setText(name);
        // A null modelName leaves the model unset, and the form then refuses to add with
        // "请选择设备型号".
        if (modelName != null) {
            // The model field opens a picker dialog; the model is tapped in that newest dialog,
            // while the form itself stays referenced as dialog for the final 添加.
            tap(dialog, "请选择设备型号");
            tap(latestDialogView(), modelName);
        }
        tap(dialog, "添加");
    }

    static void awaitRows(DeviceManageActivity activity, int n) {
        // Both conditions are required, so the count is read from a finished reload and not from
        // the list shown while loading.
        Backend.await(() -> activity.progressBar.getVisibility() != View.VISIBLE && activity.adapter.getItemCount() == n);
    }

    /** Binds a device for the logged-in user straight at the stand-in, as another phone would have. */
    void bind(String token, String uid, String name, String model) throws Exception {
        // The JSON is built by concatenation, so name and model must not contain quotes or
        // backslashes; the model here is a short code such as GT4, which the rows show as "Watch
        // GT 4".
        backend.callOk(token, "POST", "/device/bind", "{\"uid\":\"" + uid + "\",\"name\":\"" + name + "\",\"model\":\"" + model + "\"}");
    }

    DeviceManageActivity openWithThreeDevices() throws Exception {
        String token = backend.logIn("dev@example.com");
        // The three devices are bound in this order, and UDID_A, the first one bound, is the one
        // expected to carry the default tag.
        bind(token, UDID_A, "客厅手表", "GT4");
        bind(token, UDID_B, "跑步手表", "GT5");
        bind(token, UDID_C, "备用手表", "FIT3");
        DeviceManageActivity activity = openDeviceManage();
        awaitRows(activity, 3);
        return activity;
    }

    @Test
    public void deviceListShowsBoundDevicesAndTheModels() throws Exception {
        DeviceManageActivity activity = openWithThreeDevices();
        // Model codes appear as display names (GT4 as "Watch GT 4", GT5 as "Watch GT 5", FIT3 as
        // "Watch Fit 3"), and only the first bound device is tagged default.
        assertEquals(Arrays.asList("客厅手表|Watch GT 4|default", "跑步手表|Watch GT 5", "备用手表|Watch Fit 3"), rows(activity));
        // The 64-character UID is shown as its first eight and last eight characters joined by
        // "...".
        assertEquals("UID: a1a1a1a1...a1a1a1a1", ((TextView) row(activity, "客厅手表").findViewById(R.id.tvDeviceUid)).getText().toString());
        assertEquals(View.GONE, activity.emptyLayout.getVisibility());
        // The model list loaded from the server is expected to hold six entries.
        assertEquals(6, activity.modelList.size());
    }

    @Test
    public void addDeviceByHandBindsItWithTheChosenModel() {
        backend.logIn("dev@example.com");
        DeviceManageActivity activity = openDeviceManage();
        // With no device bound yet, the empty layout is visible.
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());

        addByHand(activity, UDID_A, "我的 GT4", "Watch GT 4");
        awaitRows(activity, 1);
        // A second device added by hand is not made default; the tag stays on the first one.
        addByHand(activity, UDID_B, "手表二", "Watch 5");
        awaitRows(activity, 2);

        assertEquals(Arrays.asList("我的 GT4|Watch GT 4|default", "手表二|Watch 5"), rows(activity));
        assertEquals("设备绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addByHandChecksUdidNameAndModel() {
        backend.logIn("dev@example.com");
        DeviceManageActivity activity = openDeviceManage();
        activity.findViewById(R.id.btnAddDevice).performClick();
        tap(latestDialogView(), "自定义添加");
        View dialog = latestDialogView();

        // The checks run in order: an empty UDID first, then the length (the 6 characters of
        // "abc123" are reported), then the model once a name is filled in; the dialog stays open
        // after each failure.
        tap(dialog, "添加");
        assertEquals("请先填写设备 UDID", errorText(dialog));
        withHint(dialog, "64 位设备 UDID").setText("abc123");
        tap(dialog, "添加");
        assertEquals("设备 UDID 必须是 64 位，当前为 6 位", errorText(dialog));
        withHint(dialog, "64 位设备 UDID").setText(UDID_A);
        withHint(dialog, "例如：我的 GT4").setText("我的表");
        tap(dialog, "添加");
        assertEquals("请选择设备型号", errorText(dialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addFromWatchWithNoneConnectedOffersTheWatchTab() {
        backend.logIn("dev@example.com");
        DeviceManageActivity activity = openDeviceManage();
        activity.findViewById(R.id.btnAddDevice).performClick();
        // With no watch connected, a notice appears instead of a picker, and its "前往连接" button
        // leads back to MainActivity.
        tap(latestDialogView(), "从已连接设备添加");

        View notice = latestDialogView();
        withText(notice, "当前还没有检测到设备");
        tap(notice, "前往连接");

        MainActivity main = Backend.follow(activity, MainActivity.class);
        // Pager position 2 is the GadgetFragment page.
        assertEquals(2, main.viewPager.getCurrentItem());
    }

    @Test
    public void renameAndChangeModel() throws Exception {
        DeviceManageActivity activity = openWithThreeDevices();
        row(activity, "跑步手表").findViewById(R.id.btnRename).performClick();
        View dialog = latestDialogView();
        // Leading and trailing spaces are typed on purpose; the row then reads "越野手表", so the name
        // is trimmed before it is saved.
        withHint(dialog, "例如：我的 GT4").setText("  越野手表 ");
        tap(dialog, "保存");
        Backend.await(() -> rows(activity).contains("越野手表|Watch GT 5"));

        row(activity, "备用手表").findViewById(R.id.btnEditModel).performClick();
        View modelDialog = latestDialogView();
        // The field showing the current model opens a picker in which "Watch 5" is chosen, and 保存
        // is then tapped in the model dialog kept from before.
        tap(modelDialog, "Watch Fit 3");
        tap(latestDialogView(), "Watch 5");
        tap(modelDialog, "保存");
        Backend.await(() -> rows(activity).contains("备用手表|Watch 5"));
    }

    @Test
    public void renameChecksTheName() throws Exception {
        DeviceManageActivity activity = openWithThreeDevices();
        row(activity, "客厅手表").findViewById(R.id.btnRename).performClick();
        View dialog = latestDialogView();
        // A name that is blank after trimming is reported as missing, and 51 characters are over
        // the 50-character limit.
        withHint(dialog, "例如：我的 GT4").setText("   ");
        tap(dialog, "保存");
        assertEquals("请输入设备名称", errorText(dialog));
        withHint(dialog, "例如：我的 GT4").setText(repeat("表", 51));
        tap(dialog, "保存");
        assertEquals("设备名称不能超过 50 个字符", errorText(dialog));
    }

    @Test
    public void setDefaultAndUnbindAfterConfirming() throws Exception {
        DeviceManageActivity activity = openWithThreeDevices();
        // Making 备用手表 the default removes the tag from 客厅手表, so only one row carries it.
        row(activity, "备用手表").findViewById(R.id.btnSetDefault).performClick();
        Backend.await(() -> rows(activity).contains("备用手表|Watch Fit 3|default"));
        assertEquals("已设为默认设备", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(activity).contains("客厅手表|Watch GT 4"));

        row(activity, "客厅手表").findViewById(R.id.btnUnbind).performClick();
        // Unbinding first asks through a platform AlertDialog titled 解绑设备, and only its positive
        // button sends the unbind.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("解绑设备", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRows(activity, 2);
        assertEquals("设备已解绑", ShadowToast.getTextOfLatestToast());
        // After the unbind, the two remaining rows keep their order and 备用手表 stays default.
        assertEquals(Arrays.asList("跑步手表|Watch GT 5", "备用手表|Watch Fit 3|default"), rows(activity));
    }

    @Test
    public void addFromTheConnectedWatchBindsItsUdidAndModel() {
        backend.logIn("dev@example.com");
        // WatchJobsTest's helpers grant Bluetooth and connect this watch through the app's watch
        // tab before the device screen opens.
        WatchJobsTest.grantBluetooth();
        stubs.watch.StandInWatch watch = new stubs.watch.StandInWatch("HUAWEI WATCH GT 4-A1B", "A0:B1:C2:D3:E4:11", "GT4",
                "SN-GT4-0011", 80).inRange(true);
        try {
            WatchJobsTest.openWatchTab(watch);
            // Polls the shared device holder until this address is connected with a uid, so the
            // add picker can list it as connected.
            Backend.await(() -> com.ixmelia.assistant.bridge.AssistantConstants.defaultHolder.snapshotDevices().stream()
                    .anyMatch(d -> watch.address.equals(d.address) && d.connected && d.uid != null));
            DeviceManageActivity activity = openDeviceManage();
            activity.findViewById(R.id.btnAddDevice).performClick();
            tap(latestDialogView(), "从已连接设备添加");
            View picker = latestDialogView();
            withText(picker, "已连接，可直接添加");
            tap(picker, "选择");
            View confirm = latestDialogView();
            // The expected UDID is computed from the serial and the address by
            // AddressFormatter.buildUdid, and the confirm dialog's UDID input must be prefilled
            // with exactly that value.
            String udid = com.ixmelia.assistant.bridge.AddressFormatter.buildUdid("SN-GT4-0011", watch.address);
            assertEquals(udid, withHint(confirm, "64 位设备 UDID").getText().toString());
            tap(confirm, "添加");
            awaitRows(activity, 1);
            // The watch's advertised name becomes the device name, and its model code GT4 is shown
            // as "Watch GT 4".
            assertEquals(Arrays.asList("HUAWEI WATCH GT 4-A1B|Watch GT 4|default"), rows(activity));
        } finally {
            // stop runs in finally so the watch is shut down even when an assertion fails.
            watch.stop();
        }
    }
}
