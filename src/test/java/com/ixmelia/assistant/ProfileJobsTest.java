/*
 * Robolectric tests drive the Profile tab, the general settings screen, the about, open-source and
 * disclaimer pages, help and feedback, the UID tutorial and the update dialog against the JUnit
 * rule `backend`, whose server each test seeds first. A test logs in with `backend.logIn`, which
 * sets `token` for the `call` helper, and then opens screens with `openProfileTab` or
 * `openSettings`; that also sets `main`, the activity that `follow` and `shadowOf` start from.
 * Dialog input goes through `answer` or `changePassword`, which both read the latest shown dialog.
 * `freshCaches` clears static state before each test so nothing carries over between tests.
 */
package com.ixmelia.assistant;

import static com.ixmelia.assistant.Backend.follow;
import static com.ixmelia.assistant.Backend.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The Profile tab, settings, about, help and the update check. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * A JUnit rule, so each test gets its own `Backend`; it supplies the login, the authenticated
     * `call`, the seeded `server` and the `await`, `follow` and `texts` helpers used below.
     */
    @Rule public Backend backend = new Backend();

    /**
     * Stays null until a test calls `backend.logIn`, and `call` passes it on unchanged, so a test
     * must log in before it reads server data.
     */
    private String token;

    @Before
    public void freshCaches() throws Exception {
        // FileProvider keeps the roots it resolved in a static cache; each test has new data dirs.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // This lets reflection read the field whatever its access modifier; without it, `get`
        // could throw `IllegalAccessException`.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // `ProfileFragment` holds these three counts in static fields. Without resetting them,
        // points, coupon or device counts from an earlier test could be shown before the new
        // backend answers.
        ProfileFragment.cachedPoints = null;
        ProfileFragment.cachedCouponCount = null;
        ProfileFragment.cachedDeviceCount = null;
    }

    /**
     * Uses whatever `token` holds at call time and returns the whole response object; callers take
     * `data` for user info or `code` for a result check.
     */
    private JsonObject call(String method, String path, String json) throws Exception {
        return backend.call(token, method, path, json);
    }

    /**
     * Set by `openProfileTab` or directly by a test; it is the starting activity for `follow` and
     * for reading started intents.
     */
    private MainActivity main;

    /**
     * `setup()` takes the activity through create, start and resume, and the nav click then adds
     * the profile fragment. The fragment may not be there at once, so the helper waits for the tag
     * "f5" before casting whatever is under that tag.
     */
    private ProfileFragment openProfileTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.customNavProfile).performClick();
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("f5") != null);
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("f5");
    }

    /**
     * Goes through the Profile tab's own settings button rather than starting the activity
     * directly, so the click handler that opens settings is tested too.
     */
    private GeneralSettingsActivity openSettings() {
        ProfileFragment profile = openProfileTab();
        profile.generalSettingsButton.performClick();
        return follow(main, GeneralSettingsActivity.class);
    }

    /** Types into the dialog the row opened and presses its positive button. */
    private static void answer(int inputId, String text) {
        // Always takes the latest dialog, so this must be called right after the click that opened
        // the row's dialog, before any other dialog appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(inputId)).setText(text);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button press posted to the main thread, so validation toasts exist by the
        // time the caller asserts on them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void profileSummaryShowsUserPointsCouponsDevicesAndVersion() throws Exception {
        token = backend.logIn("me@example.com");
        // One check-in is expected to show as 5 points below.
        call("POST", "/points/checkin", "{}");
        // The UID is "a1" repeated 32 times, a 64-character string; binding one device is what the
        // "1台设备" count checks.
        call("POST", "/device/bind", "{\"uid\":\"" + "a1".repeat(32) + "\",\"model\":\"GT4\"}");
        ProfileFragment profile = openProfileTab();
        JsonObject me = call("GET", "/user/info", null).getAsJsonObject("data");

        // Each value loads asynchronously, so the test waits on the condition instead of asserting
        // right away; the nickname is compared with what `/user/info` returns, not with a fixed
        // string.
        Backend.await(() -> profile.deviceCountText.getText().toString().equals("1台设备"));
        Backend.await(() -> profile.nameText.getText().toString().equals(me.get("nickname").getAsString()));
        assertEquals("UID: " + me.get("uid").getAsString(), profile.uidText.getText().toString());
        Backend.await(() -> profile.pointsText.getText().toString().equals("5"));
        Backend.await(() -> profile.checkInButton.getText().toString().equals("已签到"));
        Backend.await(() -> profile.couponCountText.getText().toString().equals("签名卷 0张"));
        assertTrue(profile.levelText.getText().toString().startsWith("Lv."));
        // The version label is read from the app itself, not from the server, so it is asserted
        // directly.
        assertEquals("版本号: 1.0", profile.versionText.getText().toString());
    }

    @Test
    public void loggedOutProfileSaysNotLoggedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Four taps on the welcome text and then a tap on the brand icon produce the intent the
        // next line reads; the test never logs in.
        for (int i = 0; i < 4; i++) login.findViewById(R.id.tvWelcomeLogin).performClick();
        login.findViewById(R.id.ivWelcomeBrandIcon).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // `MainActivity` is built from that captured intent, so it starts in the state the login
        // screen handed over.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.customNavProfile).performClick();
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("f5") != null);
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("f5");
        assertEquals("未登录", profile.nameText.getText().toString());
        assertEquals("请先登录", profile.bioText.getText().toString());
    }

    @Test
    public void nicknameIsChangedAndAnEmptyOneRefused() throws Exception {
        token = backend.logIn("me@example.com");
        GeneralSettingsActivity settings = openSettings();
        settings.nicknameRow.performClick();
        // A nickname of two spaces is refused like an empty one, so the check must ignore
        // surrounding whitespace.
        answer(R.id.etInput, "  ");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        settings.nicknameRow.performClick();
        answer(R.id.etInput, "小明");
        Backend.await(() -> "小明".contentEquals(settings.nicknameText.getText()));
        assertEquals("昵称更新成功", ShadowToast.getTextOfLatestToast());
        // Reading the nickname back from the server proves the change was sent, not only shown in
        // the row.
        assertEquals("小明", call("GET", "/user/info", null).getAsJsonObject("data").get("nickname").getAsString());
    }

    @Test
    public void qqNumberIsChangedAndAnEmptyOneRefused() throws Exception {
        token = backend.logIn("me@example.com");
        GeneralSettingsActivity settings = openSettings();
        settings.qqRow.performClick();
        // Here the input is truly empty, unlike the whitespace-only nickname case.
        answer(R.id.etInput, "");
        assertEquals("QQ 号不能为空", ShadowToast.getTextOfLatestToast());

        settings.qqRow.performClick();
        answer(R.id.etInput, "123456789");
        Backend.await(() -> "123456789".contentEquals(settings.qqText.getText()));
        assertEquals("123456789", call("GET", "/user/info", null).getAsJsonObject("data").get("qqNumber").getAsString());
    }

    /**
     * Fills all three password fields in the dialog and then presses OK, so each case sets the
     * old, new and confirmation values together.
     */
    private void changePassword(GeneralSettingsActivity settings, String old, String fresh, String confirm) {
        settings.passwordRow.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etOldPassword)).setText(old);
        ((EditText) dialog.findViewById(R.id.etNewPassword)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.etConfirmPassword)).setText(confirm);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void passwordIsChangedAfterTheChecks() throws Exception {
        token = backend.logIn("me@example.com");
        GeneralSettingsActivity settings = openSettings();
        // "12345" is 5 characters, one short of the 6-character minimum. The next case passes the
        // length check but the confirmation differs. Both toasts appear without any wait, so these
        // checks happen before any request is sent.
        changePassword(settings, "secret1", "12345", "12345");
        assertEquals("新密码至少 6 位", ShadowToast.getTextOfLatestToast());
        changePassword(settings, "secret1", "newpass1", "newpass2");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());

        changePassword(settings, "secret1", "newpass1", "newpass1");
        // Only the valid change reaches the server, so its success toast is awaited rather than
        // read at once.
        Backend.await(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stand-in now holds the new password: it is the old one of a further change.
        assertEquals(0, call("POST", "/user/change-password", "{\"oldPassword\":\"newpass1\",\"newPassword\":\"newpass3\"}").get("code").getAsInt());
    }

    @Test
    public void displayModeIsAppliedAtOnceAndKept() throws Exception {
        token = backend.logIn("me@example.com");
        GeneralSettingsActivity settings = openSettings();
        // Each mode is applied through `AppCompatDelegate` as soon as its view is clicked, with no
        // restart or confirm step.
        settings.darkThemeView.performClick();
        assertEquals("显示模式已更新", ShadowToast.getTextOfLatestToast());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        settings.lightThemeView.performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // The choice is also written to the "watch_assistant_prefs" preferences, where light mode
        // is stored as "light" under "theme_mode".
        assertEquals("light", RuntimeEnvironment.getApplication().getSharedPreferences("watch_assistant_prefs", Context.MODE_PRIVATE).getString("theme_mode", null));
        settings.systemThemeView.performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void autoConnectSwitchIsKept() throws Exception {
        token = backend.logIn("me@example.com");
        GeneralSettingsActivity settings = openSettings();
        settings.autoConnectSwitch.performClick();
        assertEquals("已开启自动连接最近手表", ShadowToast.getTextOfLatestToast());
        // A new settings activity has to read the switch state back from storage, so it being
        // checked shows the setting was saved and not just toggled in the view.
        GeneralSettingsActivity again = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        assertTrue(again.autoConnectSwitch.isChecked());
    }

    @Test
    public void forcedUpdateAtStartDownloadsChecksAndInstalls() throws Exception {
        token = backend.logIn("me@example.com");
        // The final `true` is what the test name calls forced: the dialog below cannot be
        // cancelled and its negative button is hidden.
        backend.server.publishAssistantUpdate(2, "2.0.0", "修复问题", true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check runs at startup with no button press, so the test waits for a dialog whose
        // title starts with the new-version text.
        Backend.await(() -> updateDialog() != null);
        android.app.AlertDialog dialog = updateDialog();
        assertEquals("发现新版本 2.0.0", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda store the intent it finds. The loop empties the
        // whole queue of started intents, because others may come before the install intent, and
        // keeps the last `ACTION_VIEW`.
        Intent[] started = new Intent[1];
        Backend.await(() -> {
            for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) started[0] = next;
            }
            return started[0] != null;
        });
        Intent install = started[0];
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is named from the version, "2.0.0" here, and is served through the
        // app's file provider under the external_files root.
        assertEquals("content://com.ixmelia.assistant.fileprovider/external_files/apk/update_2.0.0.apk", install.getData().toString());
    }

    /**
     * Returns the first shown `AlertDialog` whose title has the new-version prefix, or null if
     * none is shown, which lets it serve as a wait condition.
     */
    private static android.app.AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // `String.valueOf` turns a null title into "null", so dialogs without a title are
            // skipped instead of throwing.
            if (d instanceof android.app.AlertDialog && String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()).startsWith("发现新版本")) return (android.app.AlertDialog) d;
        }
        return null;
    }

    @Test
    public void checkFromSettingsSaysUpToDate() throws Exception {
        token = backend.logIn("me@example.com");
        GeneralSettingsActivity settings = openSettings();
        settings.findViewById(R.id.btnCheckUpdate).performClick();
        // The checking toast appears at once on the click; the up-to-date toast replaces it only
        // after the server replies, so it is awaited.
        assertEquals("正在检查更新...", ShadowToast.getTextOfLatestToast());
        Backend.await(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutShowsVersionOpenSourceAndDisclaimer() throws Exception {
        token = backend.logIn("me@example.com");
        GeneralSettingsActivity settings = openSettings();
        settings.aboutRow.performClick();
        AboutAppActivity about = follow(settings, AboutAppActivity.class);
        assertEquals("版本 1.0 (1)", ((TextView) about.findViewById(R.id.tvAppVersion)).getText().toString());

        about.findViewById(R.id.btnOpenSourceInfo).performClick();
        OpenSourceRepositoryActivity openSource = follow(about, OpenSourceRepositoryActivity.class);
        View link = null;
        // Scans every text on the page and keeps the last one with the link prefix, then finds the
        // view showing that exact text so it can be clicked.
        for (String t : texts(openSource.getWindow().getDecorView())) if (t.startsWith("https://github.com/")) link = findText(openSource.getWindow().getDecorView(), t);
        link.performClick();
        assertEquals("https://github.com/Kyant0/AndroidLiquidGlass", shadowOf(openSource).getNextStartedActivity().getData().toString());

        about.findViewById(R.id.btnDisclaimer).performClick();
        DisclaimerActivity disclaimer = follow(about, DisclaimerActivity.class);
        List<String> sections = texts(disclaimer.getWindow().getDecorView());
        // The collected texts serve as the failure message, so a missing section heading shows
        // what the page did contain.
        assertTrue(sections.toString(), sections.contains("软件用途") && sections.contains("声明变更"));
    }

    /**
     * Searches depth-first in child order and returns the first `TextView` whose text equals
     * `text`, or null. `contentEquals` compares the `CharSequence` without converting it to a
     * `String` first.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void helpShowsGroupsAndDownloadsAndInstallsTheHelper() throws Exception {
        token = backend.logIn("me@example.com");
        ProfileFragment profile = openProfileTab();
        profile.helpFeedbackButton.performClick();
        HelpFeedbackActivity help = follow(main, HelpFeedbackActivity.class);
        Backend.await(() -> texts(help.feedbackGroupsLayout).toString().contains("987654321"));
        // Clicks the second text in the groups layout; the seeded data makes that row open the
        // second group's join link.
        findText(help.feedbackGroupsLayout, texts(help.feedbackGroupsLayout).get(1)).performClick();
        assertEquals("https://qm.qq.example/join/2", shadowOf(help).getNextStartedActivity().getData().toString());
        help.findViewById(R.id.btnVisitWebsite).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(help).getNextStartedActivity().getAction());

        // The install button stays hidden until a helper package has been downloaded.
        assertEquals(View.GONE, help.installHelperButton.getVisibility());
        // Choosing the new-device option is what makes the download save as
        // "debug_helper_new.apk".
        help.findViewById(R.id.rbNewDevice).performClick();
        help.downloadHelperButton.performClick();
        // The second press comes while the first download is still running and is expected to show
        // the please-wait toast.
        help.downloadHelperButton.performClick();
        assertEquals("正在下载中，请稍候...", ShadowToast.getTextOfLatestToast());
        Backend.await(() -> help.installHelperButton.getVisibility() == View.VISIBLE);
        File apk = new File(help.getFilesDir(), "packages/debug_helper_new.apk");
        assertTrue(apk.length() > 0);

        help.installHelperButton.performClick();
        Intent install = shadowOf(help).getNextStartedActivity();
        assertEquals("content://com.ixmelia.assistant.fileprovider/files/packages/debug_helper_new.apk", install.getData().toString());

        // Once the file is deleted, the install press shows the missing-file toast and hides the
        // button again.
        apk.delete();
        help.installHelperButton.performClick();
        assertEquals("安装文件不存在，请重新下载", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, help.installHelperButton.getVisibility());
    }

    @Test
    public void uidTutorialOpensHelpAndTheArticleOrSaysItIsMissing() throws Exception {
        token = backend.logIn("me@example.com");
        ProfileFragment profile = openProfileTab();
        profile.deviceManageButton.performClick();
        DeviceManageActivity devices = follow(main, DeviceManageActivity.class);
        devices.findViewById(R.id.tvUidTutorial).performClick();
        UidTutorialActivity tutorial = follow(devices, UidTutorialActivity.class);
        // The tutorial loads the group list and the user's UID separately, so the test waits for
        // both before using the buttons.
        Backend.await(() -> texts(tutorial.groupsLayout).toString().contains("987654321"));
        Backend.await(() -> tutorial.uid != null);

        tutorial.findViewById(R.id.btnOpenArticle).performClick();
        // The article link is built from the server's host root plus the configured column id.
        assertEquals(backend.server.hostRoot() + "/column/301", shadowOf(tutorial).getNextStartedActivity().getData().toString());
        tutorial.findViewById(R.id.btnOpenHelp).performClick();
        assertEquals(HelpFeedbackActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // Both the snake-case and camel-case keys are cleared, so neither spelling can still
        // supply a column id to the new activity.
        backend.server.setSiteConfig("bind_device_help_column_id", "");
        backend.server.setSiteConfig("bindDeviceHelpColumnId", "");
        UidTutorialActivity unset = Robolectric.buildActivity(UidTutorialActivity.class).setup().get();
        // More than two children in the groups layout shows the config has loaded, so the article
        // button now sees the empty column id.
        Backend.await(() -> unset.groupsLayout.getChildCount() > 2);
        unset.findViewById(R.id.btnOpenArticle).performClick();
        assertEquals("管理员尚未配置教程文章", ShadowToast.getTextOfLatestToast());
    }
}
