/*
 * Starts MainActivity under Robolectric against the server from the Backend rule and checks launch
 * and home-shell behaviour. This covers the session check, tab switching through the nav pills and
 * the Compose bottom navigation, deep links, the unread badge, notices, update reminders,
 * auto-connect and e-mail verification. A test logs in by writing a token issued by the server
 * into watch_assistant_prefs before the activity starts. Several tests start the activity more
 * than once to check what is remembered between starts. Dialogs are found by title through
 * awaitDialog, and timed behaviour is advanced with ShadowLooper instead of real waiting.
 */
package com.ixmelia.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

/** The home screen's jobs, from MainActivity's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Expected fragment class for each pager position, in the same order as navIds.
     */
    private static final String[] TAB_FRAGMENTS = {"PostsFragment", "AppStoreFragment", "GadgetFragment",
            "MessageFragment", "DownloadFragment", "ProfileFragment"};

    // ---- open home with a token; without one, on to login

    @Test
    public void homeWithTokenSyncsUserAndOpensEachOfTheSixTabs() {
        // Announcements are switched off so that no dialog covers the tab clicks.
        backend.server.setSiteConfig("mobile_announcement_enabled", false);
        backend.logIn("home@example.com");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Both prefs values are written from server replies after launch, so they are polled.
        Backend.await(() -> prefs().getString("user_info", "").contains("home@example.com"));
        Backend.await(() -> prefs().getString("background_url", "").endsWith("/uploads/mobile/background.png"));
        assertEquals(6, home.viewPager.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            home.findViewById(navIds()[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(i, home.viewPager.getCurrentItem());
            // The pager's fragments are tagged "f" followed by the position, which is how each
            // page is looked up here.
            Fragment page = home.getSupportFragmentManager().findFragmentByTag("f" + i);
            assertNotNull("page " + i, page);
            assertEquals(TAB_FRAGMENTS[i], page.getClass().getSimpleName());
            assertNotNull(page.getView());
        }
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeWithoutTokenGoesOnToLogin() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Without a token, the activity starts LoginActivity and finishes itself.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void rejectedTokenAtStartClearsTheSessionAndGoesToLogin() {
        // The server does not recognise this token, so the user check fails, the token is removed
        // and the login screen opens.
        prefs().edit().putString("token", "expired-token").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        Backend.await(home::isFinishing);
        assertNull(prefs().getString("token", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void silentUpdateCheckAtStartOffersOnlyANewerVersion() {
        logInAs("update@example.com", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Twenty 100 ms steps give the silent check two seconds of looper time; with nothing
        // published it must not show the "已经是最新版本" toast.
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(ShadowToast.showedToast("已经是最新版本"));

        // After 1.1.0 is published, a new start shows the update dialog with the release notes as
        // its message.
        backend.server.publishAssistantUpdate(2, "1.1.0", "同步更快", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog update = awaitDialog("发现新版本 1.1.0");
        assertEquals("同步更快", shadowOf(update).getMessage().toString());
    }

    // ---- switch tabs with the nav pills and with the liquid bottom navigation

    @Test
    public void navPillWidensWithItsLabelAndSwitchesThePage() {
        MainActivity home = startHome("pills@example.com");

        home.findViewById(R.id.customNavDownload).performClick();
        ShadowLooper.idleMainLooper();

        // Download is pager position 4, and only the selected pill shows its label.
        assertEquals(4, home.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.customNavDownloadLabel).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.customNavPostsLabel).getVisibility());
    }

    @Test
    public void liquidNavTabClickSwitchesThePager() {
        MainActivity home = startHome("liquid@example.com");

        // The Compose nav exposes four clickable tabs for six pages: the fourth leads to position
        // 5 and the second to position 1.
        List<SemanticsNode> tabs = liquidTabs(home);
        assertEquals(4, tabs.size());
        click(tabs.get(3));
        ShadowLooper.idleMainLooper();
        assertEquals(5, home.viewPager.getCurrentItem());
        click(liquidTabs(home).get(1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, home.viewPager.getCurrentItem());
        // The Compose nav's selected index follows the pager position.
        assertEquals(1, home.liquidNav.getSelectedIndex().getIntValue());
    }

    // ---- deep links, at start and through onNewIntent

    @Test
    public void deepLinksOpenStoreWithModeThenWatchThenMessages() {
        logInAs("deep@example.com", true);
        List<String> modes = new ArrayList<>();
        // Store mode arrives by local broadcast, and this receiver records every mode it receives.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                modes.add(intent.getStringExtra("storeMode"));
            }
        }, new IntentFilter("com.ixmelia.assistant.action.OPEN_STORE_MODE"));
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("openTab", "store").putExtra("storeMode", "watchface");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity home = controller.get();
        ShadowLooper.idleMainLooper();
        // openTab "store" selects position 1, and the mode is broadcast as "watchface".
        assertEquals(1, home.viewPager.getCurrentItem());
        assertEquals("watchface", modes.get(0));

        // Links delivered through onNewIntent are handled too: "gadg" selects position 2, and a
        // messageTargetUserId on its own selects the messages tab at 3, in both the pager and
        // selectedTab.
        controller.newIntent(new Intent().putExtra("openTab", "gadg"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, home.viewPager.getCurrentItem());

        controller.newIntent(new Intent().putExtra("messageTargetUserId", "7"));
        ShadowLooper.idleMainLooper();
        assertEquals(3, home.viewPager.getCurrentItem());
        assertEquals(3, home.selectedTab);
    }

    // ---- unread badge

    @Test
    public void unreadBadgeCountsConversationsFromTheSummary() throws Exception {
        int me = logInAs("badge@example.com", true);
        // Two other users each send one message to this user, so two conversations are unread and
        // the badge reads 2.
        for (String sender : new String[] {"a@example.com", "b@example.com"}) {
            backend.server.addUser(sender, "secret1", true);
            JsonObject body = new JsonObject();
            body.addProperty("receiverUserId", String.valueOf(me));
            body.addProperty("content", "你好");
            // Each message is sent with the sender's own token.
            http("POST", "/message/conversations/send", backend.server.issueToken(sender), body);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView badge = home.findViewById(R.id.customNavOperationBadge);
        Backend.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
    }

    // ---- maintenance and announcement notices

    @Test
    public void announcementShowsOnceAndMaintenanceOnlyOffersExit() {
        logInAs("notice@example.com", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog notice = awaitDialog("平台公告");
        assertTrue(shadowOf(notice).getMessage().toString().contains("欢迎使用 Watch Store"));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Finishing the activity and then resetting ShadowDialog leaves only the next start's
        // dialogs to inspect.
        home.finish();

        // Read once: the next start shows no announcement.
        ShadowDialog.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A set taskRunner shows that startup work has begun; two seconds of looper time then pass
        // before the check that no dialog appeared.
        Backend.await(() -> again.taskRunner != null);
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());

        backend.server.setSiteConfig("mobile_maintenance_enabled", true);
        backend.server.setSiteConfig("mobile_maintenance_message", "升级数据库中");
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog maintenance = awaitDialog("系统维护中");
        assertEquals("升级数据库中", shadowOf(maintenance).getMessage().toString());
        // The maintenance dialog cannot be cancelled and its negative button is hidden, so the
        // positive button, which finishes the activity, is the only way out.
        assertFalse(shadowOf(maintenance).isCancelable());
        assertNotNull(maintenance.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(View.GONE, maintenance.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        maintenance.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(third.isFinishing());
    }

    // ---- reminder for updates to acquired apps

    @Test
    public void updateReminderListsBothAcquiredAppsAndMarksOneUpdated() throws Exception {
        acquireTwoAppsWithUpdates("owner@example.com");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog reminder = awaitDialog("发现应用更新");
        // Child 0 is the hint line, so app names are read from index 1.
        LinearLayout rows = reminderRows(reminder);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvUpdateAppName)).getText().toString());
        }
        // App 101, which was given 2.0.0, is listed before 104.
        assertEquals(List.of("腕上计算器", "番茄专注"), names);
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.tvUpdateDetails)).getText().toString().startsWith("2.0.0"));

        // Marking a row as updated removes it, keeps the dialog open, and stores the new version
        // under "handled_app_update:" followed by the order id.
        rows.getChildAt(1).findViewById(R.id.btnMarkUpdated).performClick();
        assertEquals(2, rows.getChildCount());
        assertTrue(reminder.isShowing());
        String orderId = backend.server.orderIds("owner@example.com").get(0);
        assertEquals("2.0.0", prefs().getString("handled_app_update:" + orderId, null));

        // The positive button opens OrderListActivity.
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void updateReminderSkippedTodayAndHandledRowsStayAway() throws Exception {
        acquireTwoAppsWithUpdates("skip@example.com");
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog reminder = awaitDialog("发现应用更新");
        // The negative button stores a non-empty skip_app_updates_date in startup_notices, and
        // while it is set a new start shows no reminder.
        reminder.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("startup_notices", Context.MODE_PRIVATE)
                .getString("skip_app_updates_date", "").isEmpty());

        // Skipped for today: a new start asks nothing.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());

        // Another day, with one app marked updated at its new version: only the other one is listed.
        RuntimeEnvironment.getApplication().getSharedPreferences("startup_notices", Context.MODE_PRIVATE)
                .edit().remove("skip_app_updates_date").commit();
        // The first order is marked handled at 2.0.0, which leaves only 番茄专注; together with the
        // hint line that makes two children.
        prefs().edit().putString("handled_app_update:" + backend.server.orderIds("skip@example.com").get(0), "2.0.0").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog second = awaitDialog("发现应用更新");
        LinearLayout rows = reminderRows(second);
        assertEquals(2, rows.getChildCount());
        assertEquals("番茄专注", ((TextView) rows.findViewById(R.id.tvUpdateAppName)).getText().toString());
        // The neutral button only closes the reminder.
        second.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(second.isShowing());
    }

    // ---- auto-connect to the most recent watch

    @Test
    public void autoConnectStartsForTheRecentWatchOnlyWhenSwitchedOn() {
        logInAs("watch@example.com", true);
        // Both Bluetooth permissions are granted so the auto-connect path is not stopped by a
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
        prefs().edit().putString("recent_watch_address", "00:11:22:AA:BB:CC")
                .putString("recent_watch_name", "GT 5 小表").commit();
        // With auto_connect_recent_watch not set, a remembered watch alone starts nothing and
        // shows no toast.
        MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(off.autoConnecting);
        assertNull(ShadowToast.getTextOfLatestToast());

        prefs().edit().putBoolean("auto_connect_recent_watch", true).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast("正在自动连接：GT 5 小表"));
        // The remembered address is the one the connection attempt targets.
        assertEquals("00:11:22:AA:BB:CC", home.autoConnectAddress);
        assertTrue(ShadowToast.getTextOfLatestToast(), home.autoConnecting);

        // No watch answers: after 15 s the attempt gives up once.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertFalse(home.autoConnecting);
        assertEquals("自动连接失败，请确认手表蓝牙可用并在附近", ShadowToast.getTextOfLatestToast());
    }

    // ---- e-mail verification prompt at start

    @Test
    public void unverifiedEmailIsPromptedAndVerifiedWithTheMailedCode() throws Exception {
        logInAs("new@example.com", false);
        // The token is kept so emailVerified can be read back from the server at the end.
        String token = lastToken;
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = awaitDialog("邮箱验证");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog verify = awaitDialog("验证邮箱");
        Button submit = verify.getButton(AlertDialog.BUTTON_POSITIVE);

        // Submitting without a code only shows a toast and keeps the dialog open.
        submit.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isShowing());

        verify.findViewById(R.id.btnSendVerifyCode).performClick();
        // The server records the mailed code, and the test reads it back to type it in.
        Backend.await(() -> backend.server.lastCode("new@example.com") != null);
        ((TextView) verify.findViewById(R.id.etVerifyCode)).setText(backend.server.lastCode("new@example.com"));
        submit.performClick();
        Backend.await(() -> "邮箱验证成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(http("GET", "/user/info", token, null).getAsJsonObject("data").get("emailVerified").getAsBoolean());
    }

    // ---- helpers

    private String lastToken;

    /**
     * Creates the user with password secret1, stores a token for it as MainActivity's session, and
     * returns the new user id, which the badge test uses as the receiver.
     */
    private int logInAs(String email, boolean verified) {
        int id = backend.server.addUser(email, "secret1", verified);
        lastToken = backend.server.issueToken(email);
        prefs().edit().putString("token", lastToken).commit();
        return id;
    }

    private MainActivity startHome(String email) {
        // Announcements are switched off and the looper is drained once, so the home screen is
        // settled before tabs are clicked.
        backend.server.setSiteConfig("mobile_announcement_enabled", false);
        logInAs(email, true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Two free apps bought for a bound watch, paid, then each given a new version. */
    private void acquireTwoAppsWithUpdates(String email) throws Exception {
        backend.server.setSiteConfig("mobile_announcement_enabled", false);
        logInAs(email, true);
        JsonObject bind = new JsonObject();
        // A 64-character uid, the length the device API is given everywhere in these tests.
        bind.addProperty("uid", "A".repeat(64));
        bind.addProperty("model", "WATCH4");
        bind.addProperty("name", "我的表");
        int deviceId = http("POST", "/device/bind", lastToken, bind).getAsJsonObject("data").get("id").getAsInt();
        for (int appId : new int[] {101, 104}) {
            JsonObject order = new JsonObject();
            order.addProperty("appId", appId);
            order.addProperty("deviceId", deviceId);
            order.addProperty("signingType", "auto");
            JsonObject answer = http("POST", "/order/create", lastToken, order);
            backend.server.markOrderPaid(answer.getAsJsonObject("data").get("orderId").getAsString());
            // New versions are published after payment: 2.0.0 for app 101 and 3.1.0 for app 104.
            backend.server.publishAppVersion(appId, appId == 101 ? "2.0.0" : "3.1.0", "新增功能");
        }
    }

    private JsonObject http(String method, String path, String token, JsonObject body) throws Exception {
        // A null body is sent as null, for calls such as GET that have no body.
        return backend.callOk(token, method, path, body == null ? null : body.toString());
    }

    private static AlertDialog awaitDialog(String title) {
        // A one-element array lets the lambda pass its match out; when several shown dialogs share
        // the title, the last one in getShownDialogs is returned.
        AlertDialog[] found = new AlertDialog[1];
        Backend.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()
                        && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The reminder's list: the hint line, then one row per app. */
    private static LinearLayout reminderRows(AlertDialog dialog) {
        // Takes the first mark-updated button and goes up two parents, from its row to the
        // LinearLayout holding the rows; at least one row must exist.
        View button = dialog.findViewById(R.id.btnMarkUpdated);
        return (LinearLayout) button.getParent().getParent();
    }

    private static int[] navIds() {
        return new int[] {R.id.customNavPosts, R.id.customNavStore, R.id.customNavGadg,
                R.id.customNavOperation, R.id.customNavDownload, R.id.customNavProfile};
    }

    private static List<SemanticsNode> liquidTabs(MainActivity home) {
        ComposeView view = home.findViewById(R.id.liquidBottomNavigation);
        List<SemanticsNode> tabs = new ArrayList<>();
        // The ComposeView's first child implements RootForTest, and its unmerged semantics tree is
        // walked for clickable nodes.
        collectClickable(((RootForTest) view.getChildAt(0)).getSemanticsOwner().getUnmergedRootSemanticsNode(), tabs);
        return tabs;
    }

    private static void collectClickable(SemanticsNode node, List<SemanticsNode> out) {
        // Pre-order walk, so the tabs come out in tree order, which the index-based clicks rely
        // on.
        if (node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) out.add(node);
        for (SemanticsNode child : node.getChildren()) collectClickable(child, out);
    }

    @SuppressWarnings("unchecked")
    private static void click(SemanticsNode node) {
        ((Function0<Boolean>) node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction()).invoke();
    }

    private static SharedPreferences prefs() {
        // The app's main preferences file, which holds the token and the other startup state read
        // by these tests.
        return RuntimeEnvironment.getApplication().getSharedPreferences("watch_assistant_prefs", Context.MODE_PRIVATE);
    }
}
