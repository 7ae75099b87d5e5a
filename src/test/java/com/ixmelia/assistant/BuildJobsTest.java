package com.ixmelia.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class BuildJobsTest {
    @Rule public Backend backend = new Backend();

    private String token;
    private int devices;

    // ------------------------------------------------------------------ helpers

    /** What another job left behind: a watch bound and an app ordered for it, as the stand-in keeps them. */
    private JsonObject post(String path, JsonObject body) throws Exception {
        Request request = new Request.Builder().url(backend.server.baseUrl() + path)
                .addHeader("Authorization", "Bearer " + token)
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(envelope.toString(), 0, envelope.get("code").getAsInt());
            return envelope.getAsJsonObject("data");
        }
    }

    /** A paid order for app 101 on a new GT4 watch; "auto" or "manual" signing. */
    private String paidOrder(String signingType) throws Exception {
        if (token == null) token = backend.logIn("builder@watch.test");
        JsonObject bind = new JsonObject();
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 64; i++) uid.append((char) ('A' + (i + devices) % 26));
        devices++;
        bind.addProperty("uid", uid.toString());
        bind.addProperty("model", "GT4");
        bind.addProperty("name", "我的 GT4 " + devices);
        int deviceId = post("/device/bind", bind).get("id").getAsInt();
        JsonObject create = new JsonObject();
        create.addProperty("appId", 101);
        create.addProperty("deviceId", deviceId);
        create.addProperty("signingType", signingType);
        String orderId = post("/order/create", create).get("orderId").getAsString();
        backend.server.markOrderPaid(orderId);
        return orderId;
    }

    /** Main screen → 我的 → 我的订单 → the order's row → the build page. */
    private BuildActivity openFromMyOrders(String orderId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.customNavProfile).performClick();
        Backend.await(() -> main.findViewById(R.id.btnMyOrders) != null);
        main.findViewById(R.id.btnMyOrders).performClick();
        OrderListActivity list = Backend.follow(main, OrderListActivity.class);
        Backend.await(() -> list.orderAdapter.getItemCount() > 0);
        RecyclerView rv = list.recyclerView;
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        int position = -1;
        for (int i = 0; i < list.orderAdapter.getItemCount(); i++) {
            if (orderId.equals(((Order) list.orderAdapter.orders.get(i)).getOrderId())) position = i;
        }
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent build = shadowOf(list).getNextStartedActivity();
        assertEquals(orderId, build.getStringExtra("order_id"));
        return Robolectric.buildActivity(BuildActivity.class, build).setup().get();
    }

    /** The order's build page, its build started there and followed until the status shows. */
    private BuildActivity buildFromMyOrders(String orderId, String status) {
        BuildActivity build = openFromMyOrders(orderId);
        Backend.await(() -> build.btnStartBuild.getVisibility() == View.VISIBLE);
        build.btnStartBuild.performClick();
        awaitStatus(build, status);
        return build;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Lets the stand-in's clock and the screen's 3 s poll run until the status text shows. */
    private static void awaitStatus(BuildActivity build, String status) {
        Backend.await(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            return status.equals(text(build.tvStatusText));
        });
    }


    @Test
    public void startABuildAndFollowItToCompletion() throws Exception {
        backend.server.setBuildStepMillis(150);
        String orderId = paidOrder("auto");
        BuildActivity build = openFromMyOrders(orderId);
        Backend.await(() -> build.btnStartBuild.getVisibility() == View.VISIBLE);
        assertEquals("自动签名", text(build.tvSigningType));
        assertEquals(orderId, text(build.tvOrderId));
        assertEquals("准备构建", text(build.tvStatusText));

        build.btnStartBuild.performClick();
        awaitStatus(build, "签名完成");
        assertEquals("HAP安装包已就绪", text(build.tvStatusDesc));
        assertEquals(View.VISIBLE, build.btnDownload.getVisibility());
        assertEquals("completed", build.currentStatus);
    }

    @Test
    public void appDetailsSimpleBuildStartsTheBuildByItself() throws Exception {
        backend.server.setBuildStepMillis(150);
        String orderId = paidOrder("auto");
        // The intent app detail's 简单构建 sends (ItemClickAction kind 0).
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BuildActivity.class)
                .putExtra("order_id", orderId).putExtra("extra_auto_start", true);
        BuildActivity build = Robolectric.buildActivity(BuildActivity.class, intent).setup().get();
        awaitStatus(build, "签名完成");
        assertEquals(View.GONE, build.btnStartBuild.getVisibility());
    }

    @Test
    public void aBuildPageWithoutAnOrderIsRefused() {
        BuildActivity build = Robolectric.buildActivity(BuildActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BuildActivity.class)).setup().get();
        assertEquals("订单ID无效", ShadowToast.getTextOfLatestToast());
        assertTrue(build.isFinishing());
    }


    @Test
    public void downloadTheSignedHapIntoThePackageCache() throws Exception {
        backend.server.setBuildStepMillis(100);
        String orderId = paidOrder("auto");
        BuildActivity build = buildFromMyOrders(orderId, "签名完成");
        build.btnDownload.performClick();
        Backend.await(() -> "下载完成，安装包已保存到应用数据目录".equals(ShadowToast.getTextOfLatestToast()));
        java.io.File cached = null;
        for (Object p : build.packageStore.loadPackages()) {
            LocalAppPackage local = (LocalAppPackage) p;
            if (orderId.equals(local.getOrderId())) cached = local.getLocalFile();
        }
        assertTrue(cached != null && cached.isFile() && cached.length() > 0);
        assertEquals("下载HAP安装包", text(build.btnDownload));
    }

    @Test
    public void manualSigningFinishesOnTheWebsite() throws Exception {
        backend.server.setBuildStepMillis(100);
        String orderId = paidOrder("manual");
        BuildActivity build = openFromMyOrders(orderId);
        Backend.await(() -> build.btnStartBuild.getVisibility() == View.VISIBLE);
        assertEquals("手动签名", text(build.tvSigningType));
        build.btnStartBuild.performClick();
        awaitStatus(build, "构建完成");
        assertEquals("前往网站完成构建", text(build.btnDownload));
        build.btnDownload.performClick();
        Intent browser = shadowOf(build).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.server.hostRoot() + "/install/" + orderId, browser.getDataString());
    }


    @Test
    public void installMethodDialogHandsQuickInstallToAppDetail() throws Exception {
        backend.server.setBuildStepMillis(100);
        String orderId = paidOrder("auto");
        BuildActivity build = openFromMyOrders(orderId);
        Backend.await(() -> build.order != null);
        build.btnInstall.performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择安装方式", shadowOf(dialog).getTitle().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent detail = shadowOf(build).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("app_id", 0));
        assertEquals(orderId, detail.getStringExtra("auto_quick_install_order_id"));
        assertEquals(build.order.getDeviceId().intValue(), detail.getIntExtra("auto_quick_install_device_id", -1));
    }


    @Test
    public void aFailedBuildIsRebuiltOnceOnly() throws Exception {
        backend.server.setBuildStepMillis(100);
        paidOrder("auto");
        String failing = paidOrder("auto");
        backend.server.failBuild(failing, true);
        BuildActivity build = buildFromMyOrders(failing, "构建失败");
        assertEquals("构建失败：签名服务返回错误，请重新构建或联系管理员", text(build.tvStatusDesc));
        assertEquals("重新构建", text(build.btnRebuild));

        build.btnRebuild.performClick();
        Backend.await(() -> "已重新加入构建队列".equals(ShadowToast.getTextOfLatestToast()));
        awaitStatus(build, "构建失败");
        assertEquals("已达重试上限", text(build.btnRebuild));
        assertTrue(!build.btnRebuild.isEnabled());
    }

    @Test
    public void aCompletedHapIsReSignedAtMostTwice() throws Exception {
        backend.server.setBuildStepMillis(100);
        String orderId = paidOrder("auto");
        BuildActivity build = buildFromMyOrders(orderId, "签名完成");
        for (int round = 1; round <= 2; round++) {
            assertEquals("重新签名HAP", text(build.btnRebuild));
            build.btnRebuild.performClick();
            Backend.await(() -> "HAP重新签名成功".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            assertEquals(round, build.hapRetryCount);
        }
        assertEquals(View.GONE, build.btnRebuild.getVisibility());
    }


    @Test
    public void buildTheUpdatePackageWhenTheAppHasANewVersion() throws Exception {
        backend.server.setBuildStepMillis(100);
        String orderId = paidOrder("auto");
        BuildActivity first = buildFromMyOrders(orderId, "签名完成");
        assertEquals(View.GONE, first.btnBuildUpdate.getVisibility());
        // The app gets a new version; the order's build page now offers the update package.
        backend.server.publishAppVersion(101, "9.9.9", "新版本");
        BuildActivity build = openFromMyOrders(orderId);
        Backend.await(() -> build.btnBuildUpdate.getVisibility() == View.VISIBLE);
        build.btnBuildUpdate.performClick();
        Backend.await(() -> "更新包构建成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("更新包构建完成", text(build.tvStatusText));
        assertEquals("下载更新包HAP", text(build.btnDownload));
    }


    @Test
    public void buildFaqShowsTheSiteConfigItems() throws Exception {
        String orderId = paidOrder("auto");
        BuildActivity build = openFromMyOrders(orderId);
        build.tvBuildFaq.performClick();
        BuildFaqActivity page = Backend.follow(build, BuildFaqActivity.class);
        // The built-in entry holds the page until the site config's build_faq_items replace it.
        Backend.await(() -> page.faqContainer.getChildCount() == 3);
        String all = String.join("\n", Backend.texts(page.faqContainer));
        assertTrue(all, all.contains("1. 签名需要多久？")
                && all.contains("通常 1～3 分钟，排队时会显示队列位置。")
                && all.contains("3. 自动签名和手动签名有什么区别？"));
    }

}
