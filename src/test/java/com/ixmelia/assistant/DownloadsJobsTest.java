/*
 * Tests the downloads tab, the download manager screen, the package cache screen and the handler
 * for .hap files opened from other apps, all under Robolectric with the server from the Backend
 * rule. Orders are placed directly through the API before an activity starts, so the tab lists
 * whatever the server returns for that user. File work is checked on Robolectric's external
 * storage and cache directories. Confirmation dialogs are accepted through clickPositive, which
 * also drains the main looper so that toasts and list changes are in place before the asserts.
 */
package com.ixmelia.assistant;

import static com.ixmelia.assistant.Backend.follow;
import static com.ixmelia.assistant.Backend.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class DownloadsJobsTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Session token set at the start of each test by backend.logIn; api sends its calls with it,
     * so it must be set before order is used.
     */
    private String token;

    /** A call to the stand-in's API as the user, for what the user did elsewhere before the test. */
    private JsonObject api(String method, String path, String json) throws Exception {
        // callOk sends the call with the user's token and returns the parsed JSON reply.
        return backend.callOk(token, method, path, json);
    }

    /** Binds a watch and buys an app for it; paid=true marks the order paid through the stand-in. */
    private String order(int appId, String signingType, boolean paid) throws Exception {
        // Derives a distinct 64-digit uid for each app and signing type: app 103 with "auto" gives
        // 103*10+4 = 1034, padded with zeros to 64 digits, and 102 with "manual" gives 1026.
        String uid = String.format("%064d", appId * 10 + signingType.length());
        // Binds a new device for each order and keeps the numeric id from data.id to use in the
        // order.
        int device = api("POST", "/device/bind", "{\"uid\":\"" + uid + "\",\"model\":\"GT4\"}").getAsJsonObject("data").get("id").getAsInt();
        String id = api("POST", "/order/create", "{\"appId\":" + appId + ",\"deviceId\":" + device + ",\"signingType\":\"" + signingType + "\"}")
                .getAsJsonObject("data").get("orderId").getAsString();
        // Unpaid orders stay pending, as app 101 does in the first test.
        if (paid) backend.server.markOrderPaid(id);
        return id;
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void downloadsTabListsAcquiredAutoSignAppsAndOpensOne() throws Exception {
        token = backend.logIn("dl@test.example");
        // Of these three orders only 103 is both paid and auto-signed, so the tab lists one app;
        // 102 is manual and 101 is unpaid.
        order(103, "auto", true);
        order(102, "manual", true);
        order(101, "auto", false);
        MainActivity main = startMain();
        main.findViewById(R.id.customNavDownload).performClick();
        Backend.await(() -> fragment(main, DownloadFragment.class) != null
                && fragment(main, DownloadFragment.class).adapter.getItemCount() == 1);
        DownloadFragment tab = fragment(main, DownloadFragment.class);
        assertEquals("喝水提醒", tab.adapter.apps.get(0).getName());

        // An order placed after the tab has loaded appears only once refreshButton reloads the
        // list.
        order(105, "auto", true);
        tab.refreshButton.performClick();
        Backend.await(() -> tab.adapter.getItemCount() == 2);

        RecyclerView list = tab.recyclerView;
        // Measuring and laying out the list creates its row views, which Robolectric does not do
        // without a layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        TextView action = row.findViewById(R.id.btnAction);
        assertEquals("查看", action.getText().toString());
        action.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        // The test does not fix the row order, so the first row may be either auto app; its 查看
        // button opens AppDetailActivity with that app's id.
        assertTrue(next.getIntExtra("app_id", 0) == 105 || next.getIntExtra("app_id", 0) == 103);
    }

    @Test
    public void downloadsTabAsksToLogInOnceTheSessionIsGone() throws Exception {
        token = backend.logIn("gone@test.example");
        MainActivity main = startMain();
        main.findViewById(R.id.customNavDownload).performClick();
        Backend.await(() -> fragment(main, DownloadFragment.class) != null);
        // Removing the token from prefs after the tab has opened ends the session, and refreshing
        // then only shows the login toast.
        main.getSharedPreferences("watch_assistant_prefs", 0).edit().remove("token").commit();
        fragment(main, DownloadFragment.class).refreshButton.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the intent the download manager reads: the URL, a folder under external storage, a
     * file name, a display name and an expected lower-case SHA-256 hex, which may be null.
     */
    private static Intent download(String url, String folder, String file, String hash) {
        return new Intent(RuntimeEnvironment.getApplication(), DownloadManagerActivity.class)
                .putExtra("extra_download_url", url).putExtra("extra_folder_name", folder)
                .putExtra("extra_file_name", file).putExtra("extra_app_name", "助手安装包").putExtra("extra_expected_hash", hash);
    }

    @Test
    public void downloadManagerShowsNoTaskFromTheTabAndDownloadsWithHashCheckFromItsExtras() throws Exception {
        token = backend.logIn("mgr@test.example");
        MainActivity main = startMain();
        main.findViewById(R.id.customNavDownload).performClick();
        Backend.await(() -> fragment(main, DownloadFragment.class) != null);
        fragment(main, DownloadFragment.class).downloadManagerButton.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The tab's intent carries no download extras, so this screen shows "暂无任务".
        DownloadManagerActivity empty = Robolectric.buildActivity(DownloadManagerActivity.class, opened).setup().get();
        assertEquals("暂无任务", empty.appNameView.getText().toString());

        // No screen of the app sends these extras: the test plays the caller.
        String url = backend.server.hostRoot() + "/uploads/apks/watch-assistant-2.apk";
        byte[] bytes;
        // The APK is fetched once directly so its length and hash are known before the screen
        // downloads it.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            bytes = r.body().bytes();
        }
        StringBuilder hash = new StringBuilder();
        // Two lower-case hex digits per byte, so the 32-byte digest becomes 64 characters.
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(bytes)) hash.append(String.format("%02x", b));
        // Both downloads are saved in the WatchAssistant folder on external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "WatchAssistant");

        DownloadManagerActivity good = Robolectric.buildActivity(DownloadManagerActivity.class, download(url, "WatchAssistant", "ok.apk", hash.toString())).setup().get();
        Backend.await(() -> good.statusView.getText().toString().startsWith("下载完成"));
        assertEquals("下载完成，文件已验证通过", good.statusView.getText().toString());
        // The progress text ends with "(100%)" once the whole file has arrived.
        assertTrue(good.progressView.getText().toString().endsWith("(100%)"));
        assertEquals(bytes.length, new File(dir, "ok.apk").length());

        // The first two hex digits of the hash are replaced with "00"; the expected result is the
        // failure status, and bad.apk must not be left on disk.
        DownloadManagerActivity bad = Robolectric.buildActivity(DownloadManagerActivity.class, download(url, "WatchAssistant", "bad.apk", "00" + hash.substring(2))).setup().get();
        Backend.await(() -> bad.statusView.getText().toString().startsWith("下载完成"));
        assertEquals("下载完成，但文件校验失败，已删除", bad.statusView.getText().toString());
        assertFalse(new File(dir, "bad.apk").exists());

        // A folder name containing ".." is refused: the screen shows no task instead of
        // downloading outside the folder.
        DownloadManagerActivity outside = Robolectric.buildActivity(DownloadManagerActivity.class, download(url, "../elsewhere", "x.apk", null)).setup().get();
        assertEquals("暂无任务", outside.appNameView.getText().toString());
    }

    /**
     * Writes a zero-filled file of size bytes at the path DownloadManager gives for this package,
     * then records it, as an earlier install would have done.
     */
    private static File cached(DownloadManager store, int appId, String name, int size) throws Exception {
        LocalAppPackage pkg = new LocalAppPackage();
        pkg.setAppId(appId);
        pkg.setAppName(name);
        pkg.setVersion("1.0.0");
        pkg.setDeviceName("Watch GT 4");
        File file = store.getPackageFile(pkg);
        java.nio.file.Files.write(file.toPath(), new byte[size]);
        store.savePackage(pkg, file);
        return file;
    }

    @Test
    public void packageCacheListsDeletesAndClearsPackagesAndCertificates() throws Exception {
        token = backend.logIn("cache@test.example");
        MainActivity main = startMain();
        // Two packages cached by earlier installs, and no certificate yet.
        File first = cached(new DownloadManager(main), 103, "喝水提醒", 2048);
        File second = cached(new DownloadManager(main), 104, "番茄专注", 1024);
        main.findViewById(R.id.customNavProfile).performClick();
        Backend.await(() -> fragment(main, ProfileFragment.class) != null);
        fragment(main, ProfileFragment.class).generalSettingsButton.performClick();
        GeneralSettingsActivity settings = follow(main, GeneralSettingsActivity.class);
        settings.findViewById(R.id.btnManagePackageCache).performClick();
        PackageCacheActivity cache = follow(settings, PackageCacheActivity.class);
        assertEquals("缓存安装包 2 个，共 3.0 KB", cache.summaryText.getText().toString());
        assertEquals(2, cache.packageContainer.getChildCount());

        // Either package may be in the first row, so the test below only requires that exactly one
        // of the two files is gone.
        cache.packageContainer.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        assertEquals("已删除安装包", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cache.packageContainer.getChildCount());
        assertTrue(first.exists() != second.exists());
        File left = first.exists() ? first : second;

        cache.findViewById(R.id.btnClearAll).performClick();
        // Clearing everything asks for confirmation first.
        clickPositive();
        assertEquals("已清理 1 个安装包", ShadowToast.getTextOfLatestToast());
        assertFalse(left.exists());
        assertEquals(0, cache.packageContainer.getChildCount());

        cache.findViewById(R.id.btnClearCertificates).performClick();
        // With no certificate recorded, clearing only reports that there is nothing to clear, and
        // no confirmation is accepted here.
        assertEquals("暂无可清理的证书", ShadowToast.getTextOfLatestToast());
        File p7b = new File(main.getCacheDir(), "profile.p7b");
        java.nio.file.Files.write(p7b.toPath(), new byte[] {1, 2, 3});
        // A certificate entry is saved directly into the screen's packageCache, and refreshList
        // must run before the screen can see it.
        cache.packageCache.saveEntry(p7b, "com.example.water", "com.example.water.agc", "UDID1", 0L);
        cache.refreshList();
        cache.findViewById(R.id.btnClearCertificates).performClick();
        clickPositive();
        assertEquals("已清理 1 个证书", ShadowToast.getTextOfLatestToast());
        assertEquals("暂无本地 P7B 证书", cache.certificateSummaryText.getText().toString());
    }

    /**
     * Clicks the positive button of the latest dialog, which must be an androidx AlertDialog, then
     * runs queued main-thread work so that its result shows.
     */
    private static void clickPositive() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The VIEW intent a file manager sends for a .hap file, resolved the way Android resolves it. */
    private static Intent viewHap(android.net.Uri uri) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream");
        // resolveActivity checks that the manifest routes this VIEW intent to HapHandlerActivity;
        // the intent is then addressed to that exact class.
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(HapHandlerActivity.class.getName(), target.activityInfo.name);
        return view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    @Test
    public void hapFileFromAnotherAppLeadsToTheAssistantDownloadOrIsHandedToIt() throws Exception {
        android.net.Uri uri = android.net.Uri.parse("content://com.example.files/shared/watch-tool.hap");
        byte[] hap = {'P', 'K', 3, 4, 9, 9};
        // Robolectric's content resolver serves the bytes in hap for this URI, and the copy on
        // disk is compared against them later.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(hap));

        // With the assistant package not installed, the first positive click leads to a dialog
        // titled 未安装调测助手, whose positive button opens HelpFeedbackActivity.
        HapHandlerActivity missing = Robolectric.buildActivity(HapHandlerActivity.class, viewHap(uri)).setup().get();
        clickPositive();
        TextView title = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("未安装调测助手", title.getText().toString());
        clickPositive();
        assertEquals(HelpFeedbackActivity.class.getName(), shadowOf(missing).getNextStartedActivity().getComponent().getClassName());

        // Once a package with this name is installed, the handler hands the file over: it copies
        // the bytes to haps/ on external storage, starts that package's StartUpActivity and
        // finishes.
        android.content.pm.PackageInfo deveco = new android.content.pm.PackageInfo();
        deveco.packageName = "com.huawei.deveco.assistant";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(deveco);
        HapHandlerActivity handler = Robolectric.buildActivity(HapHandlerActivity.class, viewHap(uri)).setup().get();
        clickPositive();
        // The start happens after the copy finishes, so it is polled for.
        Backend.await(() -> shadowOf(handler).peekNextStartedActivity() != null);
        Intent started = shadowOf(handler).getNextStartedActivity();
        assertEquals("com.huawei.deveco.assistant.activity.StartUpActivity", started.getComponent().getClassName());
        File copy = new File(Environment.getExternalStorageDirectory(), "haps/watch-tool.hap");
        assertTrue(java.util.Arrays.equals(hap, java.nio.file.Files.readAllBytes(copy.toPath())));
        assertTrue(handler.isFinishing());

        // A VIEW intent with no data only produces the "无法获取文件" toast.
        Robolectric.buildActivity(HapHandlerActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
        assertEquals("无法获取文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageErrorOpensTheAllFilesAccessGuide() throws Exception {
        android.net.Uri uri = android.net.Uri.parse("content://com.example.files/locked/watch-tool.hap");
        // Opening this URI throws a SecurityException with an EACCES message, which the guide
        // screen repeats below.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            throw new SecurityException("open failed: EACCES (Permission denied)");
        });
        android.content.pm.PackageInfo deveco = new android.content.pm.PackageInfo();
        deveco.packageName = "com.huawei.deveco.assistant";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(deveco);
        // A phone with its shared storage mounted, where the app was not given all-files access.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Storage is mounted while MANAGE_EXTERNAL_STORAGE stays at MODE_DEFAULT, so the guide
        // reports the permission as not granted.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_DEFAULT);
        HapHandlerActivity handler = Robolectric.buildActivity(HapHandlerActivity.class, viewHap(uri)).setup().get();
        clickPositive();
        Backend.await(() -> shadowOf(handler).peekNextStartedActivity() != null);
        // The handler sends the failure to AllFilesAccessGuideActivity, which shows the exception
        // message after the prefix 文件处理失败.
        AllFilesAccessGuideActivity guide = follow(handler, AllFilesAccessGuideActivity.class);
        TextView failure = guide.findViewById(R.id.tvErrorMessage);
        assertEquals("本次失败信息：文件处理失败: open failed: EACCES (Permission denied)", failure.getText().toString());
        assertEquals(View.VISIBLE, failure.getVisibility());
        assertEquals("权限状态：未开启", guide.statusText.getText().toString());

        guide.actionButton.performClick();
        Intent settings = shadowOf(guide).getNextStartedActivity();
        // The guide opens the all-files access settings page for this app's own package.
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.getAction());
        assertEquals("package:com.ixmelia.assistant", settings.getDataString());

        // A phone without any such settings screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), startActivity fails when nothing resolves the intent, so the
        // button falls back to a toast.
        guide.actionButton.performClick();
        assertEquals("无法打开权限设置，请按页面说明手动搜索“所有文件”", ShadowToast.getTextOfLatestToast());
        guide.findViewById(R.id.btnDone).performClick();
        // The done button finishes the guide.
        assertTrue(guide.isFinishing());
    }
}
