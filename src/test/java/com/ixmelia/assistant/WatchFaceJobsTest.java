/*
 * Drives the store's watch-face pages against the Backend rule. The tests cover browsing with the
 * featured card, author search, model filter and sort, and switching the store to faces by intent.
 * They also cover the detail page's frames, models, price and purchase state, and getting faces
 * free, with points, with an activation code or while logged out. openWatchFaceStore logs in,
 * opens the store tab and waits for the four faces the server lists. openDetail taps a listed face
 * and follows the started activity until its info shows. listedNames reads the adapter only while
 * the list is visible.
 */
package com.ixmelia.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceJobsTest {
    /**
     * A fresh Backend wraps each test; the faces, codes, orders and points checked here come from
     * backend.server.
     */
    @Rule public Backend backend = new Backend();

    // ------------------------------------------------------------------ helpers

    private MainActivity main;

    /** Logs in, starts the app on MainActivity, taps the store pill and the "表盘" content tab. */
    private AppStoreFragment openWatchFaceStore() {
        // Logging in before MainActivity starts means the app starts with the session already
        // stored.
        backend.logIn("face.fan@watch.test");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.customNavStore).performClick();
        // The store fragment is added after the tap, and its view must exist before its widgets
        // are used.
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("f1") != null
                && main.getSupportFragmentManager().findFragmentByTag("f1").getView() != null);
        AppStoreFragment store = (AppStoreFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
        // Tab 1 of the content types is watch faces.
        store.contentTypeTabs.getTabAt(1).select();
        // The server lists four faces, so the wait ends when all of them have loaded.
        Backend.await(() -> !store.loading && store.watchFaceList.size() == 4);
        return store;
    }

    private static java.util.List<String> listedNames(AppStoreFragment store) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // A hidden list reads as no names, whatever the adapter holds.
        if (store.recyclerView.getVisibility() != View.VISIBLE) return names;
        for (Object item : store.watchFaceAdapter.items) names.add(((WatchFaceInfo) item).getName());
        return names;
    }

    /** Opens the detail screen the way a tap on a listed face does. */
    private WatchFaceDetailActivity openDetail(AppStoreFragment store, String name) {
        RecyclerView list = store.recyclerView;
        // An unbounded measure and then a 4000 px layout make rows exist for
        // findViewHolderForAdapterPosition.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Positions come from listedNames, which reads the adapter in order.
        int position = listedNames(store).indexOf(name);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Backend.follow builds the detail screen from the activity the tap started.
        WatchFaceDetailActivity detail = Backend.follow(main, WatchFaceDetailActivity.class);
        // Waits until the info is loaded and the content scroll is shown.
        Backend.await(() -> detail.watchFaceInfo != null && detail.contentScroll.getVisibility() == View.VISIBLE);
        return detail;
    }


    @Test
    public void browseWatchFacesWithFeaturedSearchModelFilterAndSort() {
        AppStoreFragment store = openWatchFaceStore();
        // With no filter the title reads 全部表盘 and all four faces show.
        assertEquals("全部表盘", store.listTitle.getText().toString());
        assertEquals(4, listedNames(store).size());
        // The daily featured face from the stand-in fills the featured card.
        Backend.await(() -> store.featuredWatchFace != null);
        // The card's title is the featured face's name.
        assertEquals(store.featuredWatchFace.getName(), store.featuredTitle.getText().toString());

        // Local search by author.
        store.searchInput.setText("阿杰");
        store.searchButton.performClick();
        // Two faces match the author search, in list order.
        assertEquals(java.util.Arrays.asList("星空数字", "复古机械"), listedNames(store));

        // Clear the search, then filter by model FIT3 through the model dialog.
        store.searchInput.setText("");
        store.searchButton.performClick();
        store.modelButton.performClick();
        AlertDialog models = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the model by its label in the dialog, then applies it with the positive button.
        DeviceJobsTest.tap(models.getWindow().getDecorView(), "Watch Fit 3");
        models.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the filter set by the dialog's click reach the list.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Only one face supports that model.
        assertEquals(java.util.Arrays.asList("方块运动"), listedNames(store));

        // Back to all models, sorted by downloads.
        store.modelButton.performClick();
        AlertDialog all = ShadowAlertDialog.getLatestAlertDialog();
        DeviceJobsTest.tap(all.getWindow().getDecorView(), "全部型号");
        all.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        store.sortButton.performClick();
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        DeviceJobsTest.tap(sort.getWindow().getDecorView(), "热度");
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Sorting by 热度 orders all four faces once the filter is back to all models.
        assertEquals(java.util.Arrays.asList("极简黑金", "星空数字", "方块运动", "复古机械"), listedNames(store));
    }

    @Test
    public void openStoreModeIntentSwitchesTheStoreToWatchFaces() {
        backend.logIn("face.fan@watch.test");
        // The controller is kept so a new intent can be delivered to the running activity.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.customNavStore).performClick();
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("f1") != null
                && main.getSupportFragmentManager().findFragmentByTag("f1").getView() != null);
        AppStoreFragment store = (AppStoreFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
        // The store first opens in app mode.
        assertEquals("应用", store.titleView.getText().toString());
        // Another screen asks for the store's watch-face mode (MainActivity sends OPEN_STORE_MODE).
        controller.newIntent(new Intent(main, MainActivity.class)
                .putExtra("openTab", "store").putExtra("storeMode", "watchface"));
        // The switch reloads the list, and it is done when all four faces are listed.
        Backend.await(() -> !store.loading && listedNames(store).size() == 4);
        assertEquals("表盘", store.titleView.getText().toString());
        // The content tab follows the mode as well as the title.
        assertEquals(1, store.contentTypeTabs.getSelectedTabPosition());
    }

    @Test
    public void searchWithoutMatchShowsTheEmptyHint() {
        AppStoreFragment store = openWatchFaceStore();
        store.searchInput.setText("不存在的表盘");
        // A search term that no face matches.
        store.searchButton.performClick();
        // The empty layout takes the list's place, with a hint about model and search term.
        assertEquals(View.VISIBLE, store.emptyLayout.getVisibility());
        assertEquals("没有符合条件的表盘，请调整型号或搜索词", store.emptyText.getText().toString());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** A check-in through the stand-in's API, as the points job leaves it: 5 points. */
    private void checkIn(String token) throws Exception {
        // Posts an empty JSON body to /points/checkin with the given token.
        okhttp3.Request request = new okhttp3.Request.Builder().url(backend.server.baseUrl() + "/points/checkin")
                .addHeader("Authorization", "Bearer " + token)
                .post(okhttp3.RequestBody.create("{}", okhttp3.MediaType.get("application/json"))).build();
        // The response is closed at once; only the server's side effect matters.
        new okhttp3.OkHttpClient().newCall(request).execute().close();
    }


    @Test
    public void detailShowsFramesModelsPriceAndPurchaseState() {
        WatchFaceDetailActivity detail = openDetail(openWatchFaceStore(), "星空数字");
        assertEquals("星空数字", text(detail.nameText));
        assertEquals("极客阿杰", text(detail.authorText));
        // 星空数字 lists four compatible models, Watch GT 4 first.
        assertEquals(4, detail.deviceTagsLayout.getChildCount());
        assertEquals("Watch GT 4", text((TextView) detail.deviceTagsLayout.getChildAt(0)));
        // The preview label names the frame shown first.
        assertEquals("GT 3 / 4 / 5 / 6", text(detail.previewLabel));
        // Price text for a face got with points or a code.
        assertEquals("积分 / 激活码", text(detail.priceText));
        // The purchase state loads after the info, so the status is read once it is set.
        Backend.await(() -> detail.purchaseState != null);
        assertEquals("待获取", text(detail.purchaseStatusText));
    }

    @Test
    public void squareFaceOffersTwoFramesAndIsFree() {
        WatchFaceDetailActivity detail = openDetail(openWatchFaceStore(), "方块运动");
        // Two frame tabs switch the preview label between FIT 2 and FIT 3 / 4 / 5.
        assertEquals(2, detail.frameTabsLayout.getChildCount());
        assertEquals("FIT 2", text(detail.previewLabel));
        detail.frameTabsLayout.getChildAt(1).performClick();
        assertEquals("FIT 3 / 4 / 5", text(detail.previewLabel));
        // A free face needs no activation.
        assertEquals("免费表盘", text(detail.priceText));
        assertEquals("无需激活", text(detail.purchaseStatusText));
    }

    @Test
    public void detailWithoutAFaceIdIsRefused() {
        // The intent carries no face id.
        WatchFaceDetailActivity detail = Robolectric.buildActivity(WatchFaceDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WatchFaceDetailActivity.class)).setup().get();
        assertEquals("表盘 ID 无效", ShadowToast.getTextOfLatestToast());
        // The screen refuses with a toast and finishes itself.
        assertTrue(detail.isFinishing());
    }


    @Test
    public void getAFreeFaceGoesToTheDeviceChoice() {
        WatchFaceDetailActivity detail = openDetail(openWatchFaceStore(), "极简黑金");
        // Getting a free face goes straight to the device choice.
        detail.actionButton.performClick();
        // No watch is connected here: the device choice says so and names the compatible models.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未找到兼容设备", text(dialog.findViewById(R.id.tvDialogTitle)));
        // The message lists the compatible models joined by " / ".
        assertTrue(text(dialog.findViewById(R.id.tvDialogMessage)).contains("Watch GT 4 / Watch GT 5"));
    }

    @Test
    public void getAPaidFaceChecksPointsThenOffersPointsOrCode() throws Exception {
        AppStoreFragment store = openWatchFaceStore();
        // A token issued for the same account checks in once, leaving 5 points.
        checkIn(backend.server.issueToken("face.fan@watch.test"));
        WatchFaceDetailActivity detail = openDetail(store, "星空数字");
        detail.actionButton.performClick();
        // Waits for the dialog and for the points info it shows.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && detail.pointsInfo != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String info = text(dialog.findViewById(R.id.tvInfo));
        // The dialog text is passed as the failure message so a mismatch shows what was there.
        assertTrue(info, info.contains("积分兑换：200 积分") && info.contains("当前积分：5"));
        // 5 points are not the 200 the face costs: refused before any order is made.
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("当前积分不足，无法兑换该表盘", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.orderIds("face.fan@watch.test").isEmpty());
    }

    @Test
    public void getAFaceLoggedOutAsksToLogIn() {
        AppStoreFragment store = openWatchFaceStore();
        WatchFaceDetailActivity detail = openDetail(store, "复古机械");
        // The token is removed after the page has opened, so the tap finds no login even though
        // the page loaded while logged in.
        RuntimeEnvironment.getApplication().getSharedPreferences("watch_assistant_prefs", Context.MODE_PRIVATE)
                .edit().remove("token").commit();
        detail.actionButton.performClick();
        // The app asks to log in instead of getting the face.
        assertEquals("请先登录后再获取表盘", ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void redeemAnActivationCodeThroughTheOrderCaptcha() {
        // The server will accept this one code.
        backend.server.addActivationCode("FACE-2026");
        WatchFaceDetailActivity detail = openDetail(openWatchFaceStore(), "复古机械");
        detail.actionButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.inputActivationCode)).setText("face-2026");
        // Entered in lower case, the code still redeems the one added in upper case.
        dialog.findViewById(R.id.btnConfirm).performClick();
        // Redemption is asynchronous, and the wait ends on the toast that says installing starts.
        Backend.await(() -> "激活成功，开始安装表盘".equals(ShadowToast.getTextOfLatestToast()));
        // The price text changes to owned.
        assertEquals("已拥有", text(detail.priceText));
        // The redemption made an order for the account, now paid.
        String orderId = backend.server.orderIds("face.fan@watch.test").get(0);
        assertEquals("paid", backend.server.orderStatus(orderId));
    }

    @Test
    public void anUnknownActivationCodeIsRefused() {
        WatchFaceDetailActivity detail = openDetail(openWatchFaceStore(), "复古机械");
        detail.actionButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.inputActivationCode)).setText("NOPE-0000");
        // A code the server never issued.
        dialog.findViewById(R.id.btnConfirm).performClick();
        // Waits for the failure toast, whose text carries the server's reason.
        Backend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("激活失败"));
        assertEquals("激活失败: 激活码无效或已被使用", ShadowToast.getTextOfLatestToast());
        // The purchase status stays pending.
        assertEquals("待获取", text(detail.purchaseStatusText));
    }


    @Test
    public void contactThePublisherShowsAndCopiesTheEmail() {
        WatchFaceDetailActivity detail = openDetail(openWatchFaceStore(), "星空数字");
        // Opens a dialog with the publisher's email.
        detail.contactPublisherButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("maker@watchstore.test", text(dialog.findViewById(R.id.tvDialogMessage)));
        // The primary button copies the email to the clipboard and confirms with a toast.
        dialog.findViewById(R.id.btnPrimary).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("maker@watchstore.test", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("发布者邮箱已复制", ShadowToast.getTextOfLatestToast());
    }
}
