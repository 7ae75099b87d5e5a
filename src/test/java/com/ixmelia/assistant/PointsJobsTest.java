/*
 * Exercises the points centre, the lucky wheel and the order list under Robolectric, reached from
 * MainActivity's profile tab. Each test logs in and often prepares server state first, through the
 * API or the server's hooks. These hooks cover seeded randomness, advancing days, paid orders,
 * published versions and a restarted server with an edited seed. The test then starts MainActivity
 * and follows the activities each click starts. ProfileFragment keeps points, coupon and device
 * counts in static fields, so they are cleared before each test. The order-list helpers wait out
 * the list's double first load and lay rows out before reading them.
 */
package com.ixmelia.assistant;

import static com.ixmelia.assistant.Backend.follow;
import static com.ixmelia.assistant.Backend.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * The logged-in user's token, set at the start of each test and used by api and orders.
     */
    private String token;

    @org.junit.Before
    public void freshProcess() {
        // The profile's caches are static: a new process starts without them.
        ProfileFragment.cachedPoints = null;
        ProfileFragment.cachedCouponCount = null;
        ProfileFragment.cachedDeviceCount = null;
        ProfileFragment.pointsFetchedAt = ProfileFragment.couponFetchedAt = ProfileFragment.deviceFetchedAt = 0;
    }

    /** A call to the stand-in's API as the user, for what the user did elsewhere before the test. */
    private JsonObject api(String method, String path, String json) throws Exception {
        return backend.callOk(token, method, path, json);
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ProfileFragment profile(MainActivity main) {
        main.findViewById(R.id.customNavProfile).performClick();
        // cachedPoints being set shows the profile's points load has answered, not just that the
        // fragment exists.
        Backend.await(() -> fragment(main, ProfileFragment.class) != null && ProfileFragment.cachedPoints != null);
        return fragment(main, ProfileFragment.class);
    }

    private static boolean toasted(String text) {
        // The null check covers the time before any toast has been shown; after that the text must
        // match exactly.
        return ShadowToast.getLatestToast() != null && text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkInFromProfileAndSecondCheckInSameDayIsRefused() {
        token = backend.logIn("pts@test.example");
        MainActivity main = startMain();
        ProfileFragment me = profile(main);
        me.pointsCenterButton.performClick();
        PointsCenterActivity centre = follow(main, PointsCenterActivity.class);
        Backend.await(() -> centre.pointsInfo != null);

        me.checkInButton.performClick();
        // The profile's button turns to 已签到 once the server accepts. A first check-in gives a
        // streak of 1 and 5 points.
        Backend.await(() -> "已签到".contentEquals(me.checkInButton.getText()));
        assertEquals("连续签到1天", me.continuousDaysText.getText().toString());
        assertEquals("5", me.pointsText.getText().toString());

        // The points centre was opened before: its button still offers the check-in.
        centre.checkInButton.performClick();
        Backend.await(() -> toasted("签到失败: 今日已签到，明天再来吧"));
        // The refusal comes from the server, and the centre's button keeps its label.
        assertEquals("签到", centre.checkInButton.getText().toString());
    }

    /** The stand-in's wheel picks from weights 40/30/15/5/5/5 with its seeded Random: a seed landing in [from, to). */
    private static long seedFor(int from, int to) {
        // Returns the first seed from 0 upward whose Random(seed).nextInt(100) lies in [from, to).
        // The cumulative weights give the bands [0,40), [40,70), [70,85), [85,90), [90,95) and
        // [95,100). So seedFor(70, 85) selects the third prize and seedFor(90, 95) the fifth. from
        // must be below to, or the search never ends.
        for (long seed = 0; ; seed++) {
            int pick = new java.util.Random(seed).nextInt(100);
            if (pick >= from && pick < to) return seed;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so the expiry line has its real width
    public void pointsCentreShowsPointsCouponsAndTransactionsAndOpensOnTheTabAsked() throws Exception {
        token = backend.logIn("centre@test.example");
        // Two coupons won on the wheel on two earlier days, and a check-in today.
        for (int day = 0; day < 2; day++) {
            // The seed is set again each day, so both spins land in [90, 95), the fifth prize;
            // advanceDays then moves the server one day on before the next spin.
            backend.server.setRandomSeed(seedFor(90, 95));
            api("POST", "/points/lucky-wheel/spin", "{}");
            backend.server.advanceDays(1);
        }
        // Today's check-in gives the 5 points and the 1-day streak asserted below.
        api("POST", "/points/checkin", "{}");
        MainActivity main = startMain();
        ProfileFragment me = profile(main);
        me.pointsCenterButton.performClick();
        PointsCenterActivity centre = follow(main, PointsCenterActivity.class);
        // Both the points info and the two coupons must have arrived before any text is read.
        Backend.await(() -> centre.pointsInfo != null && centre.couponAdapter.getItemCount() == 2);
        assertEquals("5", centre.pointsText.getText().toString());
        assertEquals("连续签到 1 天", centre.continuousDaysText.getText().toString());
        assertEquals("可用签名卷: 2张", centre.couponCountText.getText().toString());
        // The expiry line of today's batch, "失效" included, is laid out inside the card beside the streak.
        View screen = centre.getWindow().getDecorView();
        // The width is fixed at 320 px and the height left unbounded, then the screen is laid out
        // at the measured height. This gives the expiry text its real position for the bounds
        // check.
        screen.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        screen.layout(0, 0, 320, screen.getMeasuredHeight());
        assertTrue(centre.expiryText.getText().toString().endsWith("失效"));
        // The right edge, relative to the parent, may not pass the parent's width, so the whole
        // line, 失效 included, fits in the card.
        assertTrue(centre.expiryText.getRight() <= ((View) centre.expiryText.getParent()).getWidth());

        centre.tabTransactions.performClick();
        // One transaction is listed, and the tabs switch the two lists' visibility.
        Backend.await(() -> centre.transactionAdapter.getItemCount() == 1);
        assertEquals(View.VISIBLE, centre.transactionsList.getVisibility());
        assertEquals(View.GONE, centre.couponsList.getVisibility());

        me.couponsButton.performClick();
        // A second centre, started from the profile's coupons button, opens with the transactions
        // list visible.
        PointsCenterActivity onTab = follow(main, PointsCenterActivity.class);
        assertEquals(View.VISIBLE, onTab.transactionsList.getVisibility());
    }

    @Test
    public void luckyWheelSpinsToThePrizeTheServerChose() {
        token = backend.logIn("wheel@test.example");
        backend.server.setRandomSeed(seedFor(70, 85)); // the third segment, "30 积分"
        MainActivity main = startMain();
        profile(main).pointsCenterButton.performClick();
        PointsCenterActivity centre = follow(main, PointsCenterActivity.class);
        // The wheel button is enabled only once the centre has loaded what it needs.
        Backend.await(() -> centre.luckyWheelButton.isEnabled());
        centre.luckyWheelButton.performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The status line is found by its starting text and later shows the prize.
        TextView status = text(dialog, "奖品将由转盘决定");
        java.util.ArrayList<View> start = new java.util.ArrayList<>();
        // The start control is found by its content description, not by its text.
        dialog.getWindow().getDecorView().findViewsWithText(start, "开始抽奖", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        start.get(0).performClick();
        Backend.await(() -> {
            // Idling the main looper by 5 seconds inside the await runs the spin animation until
            // the status announces the prize.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            return status.getText().toString().startsWith("恭喜获得");
        });
        assertEquals("恭喜获得：30 积分", status.getText().toString());
        // The wheel view is found anywhere in the dialog. Its final rotation is 1800 + 360 − 150 =
        // 2010°, which turns back by the segment's middle to bring it under the pointer.
        LuckyWheelView wheel = (LuckyWheelView) DeviceJobsTest.find(dialog.getWindow().getDecorView(), v -> v instanceof LuckyWheelView);
        // Five turns, then the middle of segment 2 of 6 (150°) under the pointer at the top.
        assertEquals(1800f + 360f - 150f, wheel.getRotation(), 0.01f);
    }

    private static TextView text(android.app.Dialog dialog, String wanted) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains wanted, ignoring case. The first
        // match is returned, and an empty result throws IndexOutOfBoundsException.
        dialog.getWindow().getDecorView().findViewsWithText(found, wanted, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    /** Binds watches and orders apps for them (unpaid, as the stand-in keeps them); returns the order ids, oldest first. */
    private java.util.List<String> orders(int watches, int... apps) throws Exception {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (int w = 0; w < watches; w++) {
            // A 64-character uid when there are fewer than ten watches. The token's hash is masked
            // to 0..65535, zero-padded to 63 digits, then followed by the watch index, so each
            // watch and each user gets its own.
            String uid = String.format("%063d%d", token.hashCode() & 0xffff, w);
            int device = api("POST", "/device/bind", "{\"uid\":\"" + uid + "\",\"model\":\"GT4\"}").getAsJsonObject("data").get("id").getAsInt();
            // Orders are created per watch, in the order the apps are given. orders(6, 101, 102,
            // 103, 105) therefore returns 24 ids, four per watch.
            for (int app : apps) {
                ids.add(api("POST", "/order/create", "{\"appId\":" + app + ",\"deviceId\":" + device + ",\"signingType\":\"auto\"}")
                        .getAsJsonObject("data").get("orderId").getAsString());
            }
        }
        return ids;
    }

    private OrderListActivity openOrders(MainActivity main) {
        profile(main).myOrdersButton.performClick();
        OrderListActivity list = follow(main, OrderListActivity.class);
        // The list loads page 1 twice as it opens (created, resumed): both answers come back first, or
        // a late one would land on a later page.
        Backend.await(() -> ((java.util.concurrent.ThreadPoolExecutor) list.orderApi.executor).getActiveCount() == 0 && !list.loading);
        // Runs what the answers posted to the main thread, so the adapter is filled when the list
        // is returned.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return list;
    }

    /** The row of the order list showing this order, laid out as on screen. */
    private static View row(OrderListActivity list, String orderId) {
        androidx.recyclerview.widget.RecyclerView rv = list.recyclerView;
        for (int i = 0; i < list.orderAdapter.getItemCount(); i++) {
            Order o = (Order) list.orderAdapter.orders.get(i);
            if (orderId.equals(o.getOrderId())) {
                // Scrolling, then measuring and laying out at 1080 x 1920, makes the RecyclerView
                // bind the row. Without the layout, findViewHolderForAdapterPosition would return
                // null.
                rv.scrollToPosition(i);
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 1080, 1920);
                return rv.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // An AssertionError, which the cancel test's await catches while the list reloads.
        throw new AssertionError("no row for " + orderId);
    }

    private static void clickDialogButton(int which) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        // Idling after the click runs what the dialog's handler posted.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void myOrdersPagesFiltersByTabRefreshesAndLeavesForTheStore() throws Exception {
        token = backend.logIn("orders@test.example");
        // 24 unpaid orders; the first is then marked paid.
        java.util.List<String> ids = orders(6, 101, 102, 103, 105);
        backend.server.markOrderPaid(ids.get(0));
        MainActivity main = startMain();
        OrderListActivity list = openOrders(main);
        // The first page holds 20 of them.
        assertEquals(20, list.orderAdapter.getItemCount());
        // Scrolled to its end, the list appends the next page.
        row(list, ((Order) list.orderAdapter.orders.get(19)).getOrderId());
        // Binding the last row and then scrolling far down reaches the list's end, so it appends
        // the remaining 4: 20 + 4 = 24.
        list.recyclerView.scrollBy(0, 100000);
        Backend.await(() -> list.orderAdapter.getItemCount() == 24 && !list.loading);

        // Tab 2 lists only the paid order, shown as 已激活; tab 1 then brings back a first page of
        // 20.
        list.tabLayout.getTabAt(2).select();
        Backend.await(() -> list.orderAdapter.getItemCount() == 1);
        assertEquals(1, list.orderAdapter.getItemCount());
        assertEquals("已激活", ((TextView) row(list, ids.get(0)).findViewById(R.id.tvStatus)).getText().toString());
        list.tabLayout.getTabAt(1).select();
        Backend.await(() -> list.orderAdapter.getItemCount() == 20);
        assertEquals(20, list.orderAdapter.getItemCount());

        // Paid elsewhere meanwhile: pulling the list down shows it.
        backend.server.markOrderPaid(ids.get(1));
        // Calling the listener directly doesn't show the indicator, so it is set on by hand; the
        // await shows the refresh turned it off.
        list.swipeRefresh.setRefreshing(true);
        refreshListener(list.swipeRefresh).onRefresh();
        Backend.await(() -> !list.swipeRefresh.isRefreshing());
        assertFalse(list.swipeRefresh.isRefreshing());
        list.tabLayout.getTabAt(2).select();
        // Two paid orders after the refresh: the first and the one paid meanwhile.
        Backend.await(() -> list.orderAdapter.getItemCount() == 2);
        assertEquals(2, list.orderAdapter.getItemCount());

        list.tabLayout.getTabAt(3).select();
        // Tab 3 has no orders here and shows the empty text; its store button closes the list.
        Backend.await(() -> "暂无订单".equals(list.emptyText.getText().toString()));
        assertEquals("暂无订单", list.emptyText.getText().toString());
        list.goStoreButton.performClick();
        assertTrue(list.isFinishing());
    }

    private static androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener refreshListener(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout has no getter for its listener, so the private field mListener is
        // read by reflection. A library change to that name breaks this helper.
        java.lang.reflect.Field field = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    @Test
    public void cancellingAPendingOrderAsksThenCancelsIt() throws Exception {
        token = backend.logIn("cancel@test.example");
        String id = orders(1, 103).get(0);
        OrderListActivity list = openOrders(startMain());
        row(list, id).findViewById(R.id.btnCancel).performClick();
        // The positive button confirms the cancel dialog; the server then holds the order as
        // cancelled.
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        Backend.await(() -> toasted("订单已取消"));
        assertEquals("cancelled", backend.server.orderStatus(id));
        // The list reloads after the cancel, so row may briefly find no such order; its
        // AssertionError counts as not yet.
        Backend.await(() -> {
            try {
                return "已取消".equals(((TextView) row(list, id).findViewById(R.id.tvStatus)).getText().toString());
            } catch (AssertionError reloading) {
                return false;
            }
        });
    }

    @Test
    public void payingAPendingOrderOpensTheDonationPageAndLeavesItUnpaid() throws Exception {
        token = backend.logIn("pay@test.example");
        String id = orders(1, 102).get(0);
        OrderListActivity list = openOrders(startMain());
        Backend.await(() -> list.statusFilter != null);
        row(list, id).findViewById(R.id.btnPay).performClick();
        // Confirming payment only opens the site's donation page in a view intent; the server
        // still reports the order pending.
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://shop.example/donate", page.getDataString());
        assertEquals("pending", backend.server.orderStatus(id));
    }

    @Test
    public void paidOrderChecksForUpdatesAndOpensItsBuildPage() throws Exception {
        token = backend.logIn("build@test.example");
        String id = orders(1, 105).get(0);
        backend.server.markOrderPaid(id);
        OrderListActivity list = openOrders(startMain());
        row(list, id).findViewById(R.id.btnCheckUpdate).performClick();
        // With no newer version on the server, the check ends in this toast.
        Backend.await(() -> toasted("已是最新版本"));

        backend.server.publishAppVersion(105, "2.0.0", "更快的传感器读取");
        // The latest dialog is remembered so the await can tell when a new one appears.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        row(list, id).findViewById(R.id.btnCheckUpdate).performClick();
        Backend.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before);
        // Confirming the update starts BuildActivity for this order; btnView below starts a screen
        // with the same order_id.
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        Intent build = shadowOf(list).getNextStartedActivity();
        assertEquals(BuildActivity.class.getName(), build.getComponent().getClassName());
        assertEquals(id, build.getStringExtra("order_id"));

        row(list, id).findViewById(R.id.btnView).performClick();
        assertEquals(id, shadowOf(list).getNextStartedActivity().getStringExtra("order_id"));
    }

    /** Starts the stand-in again from a copy of its seed with the site's settings changed. */
    private void serverWith(java.util.function.Consumer<JsonObject> change) throws Exception {
        java.nio.file.Path seedFile = java.nio.file.Paths.get("stubs/server/seed.json");
        // The seed file is read relative to the working directory and changed in memory. It is
        // then written to a temp file, so the seed on disk is left as it was.
        JsonObject seed = JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(seedFile), "UTF-8")).getAsJsonObject();
        change.accept(seed);
        java.io.File copy = java.io.File.createTempFile("seed", ".json");
        java.nio.file.Files.write(copy.toPath(), seed.toString().getBytes("UTF-8"));
        // The running server is stopped and BackendStub.start(0) starts a new one while
        // backend.seed points at the copy. The property is cleared right after, and
        // assistant.api.base points the app at the new server's URL.
        backend.server.stop();
        System.setProperty("backend.seed", copy.getPath());
        backend.server = stubs.backend.BackendStub.start(0);
        System.clearProperty("backend.seed");
        System.setProperty("assistant.api.base", backend.server.baseUrl());
    }

    @Test
    public void wheelWithoutPrizesAndSiteWithoutDonationPageAreReported() throws Exception {
        // An empty prize list and an empty donation address. serverWith runs before logIn, so the
        // account lives on the new server.
        serverWith(seed -> {
            seed.add("luckyWheelItems", new com.google.gson.JsonArray());
            seed.getAsJsonObject("siteConfig").addProperty("donationUrl", "");
        });
        token = backend.logIn("bare@test.example");
        String id = orders(1, 103).get(0);
        MainActivity main = startMain();
        profile(main).pointsCenterButton.performClick();
        PointsCenterActivity centre = follow(main, PointsCenterActivity.class);
        Backend.await(() -> centre.luckyWheelButton.isEnabled());
        centre.luckyWheelButton.performClick();
        assertEquals("正在获取转盘配置，请稍后重试", ShadowToast.getTextOfLatestToast());
        // Without prizes the wheel refuses with a toast and disables its button.
        assertFalse(centre.luckyWheelButton.isEnabled());

        OrderListActivity list = openOrders(main);
        Backend.await(() -> list.statusFilter != null);
        row(list, id).findViewById(R.id.btnPay).performClick();
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        // With no donation address the confirmation shows a toast instead of starting a page.
        assertEquals("暂未配置捐赠网站地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkInAsksToLogInOnceTheSessionIsGone() {
        token = backend.logIn("out@test.example");
        MainActivity main = startMain();
        ProfileFragment me = profile(main);
        // Removing the stored token after the profile loaded logs the app out behind the open
        // screen; mode 0 is MODE_PRIVATE.
        main.getSharedPreferences("watch_assistant_prefs", 0).edit().remove("token").commit();
        me.checkInButton.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
