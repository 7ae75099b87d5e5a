/*
 * Lists the apps or watch faces on one watch and starts installing a file onto it. The
 * device_address and request_type extras select the device and the content kind (2 means watch
 * faces). refreshContent resolves the device through AssistantConstants.defaultHolder and fills
 * the adapter. Refreshes run on resume, and a device-changed receiver is registered between
 * onStart and onStop. A result for request 7101 is checked with canInstall, then shows a progress
 * dialog, registers installReceiver and calls installPackage. resetInstallState undoes all of this
 * and clears installing, the flag that blocks refreshDevice.
 */
package com.ixmelia.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import com.ixmelia.assistant.bridge.AssistantConstants;
import com.ixmelia.assistant.bridge.DeviceRegistry;
import com.ixmelia.assistant.bridge.DeviceInfo;
import guard.ActivityGuard;
import util.UrlUtils;
import app.watch.WatchBridgeDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class WatchDeviceContentActivity
        extends androidx.appcompat.app.AppCompatActivity {

    public final HashMap itemMap = new HashMap();

    /**
     * Resolved from deviceAddress by refreshContent. It is null when the address is empty or the
     * registry returns no match, and callers test it before any bridge call.
     */
    public DeviceInfo device;
    public String deviceAddress;
    /**
     * Comes from the request_type extra with a default of 1. The value 2 switches titles, labels,
     * counts and the initial tab to watch-face mode, and it is also passed to getList.
     */
    public int requestType;
    public ApiService apiService;

    /**
     * Registered in onStart and unregistered in onStop, so it receives device-changed broadcasts
     * only while the activity is started.
     */
    public final WatchDeviceReceiver deviceChangedReceiver =
            new WatchDeviceReceiver(this, 0);

    public TextView emptyView;

    public final HashSet itemSet =
            new HashSet();

    /**
     * Set to true just before installPackage and cleared by resetInstallState. While it is true,
     * refreshDevice does nothing.
     */
    public boolean installing;

    /**
     * Built by showInstallDialog. The install views below point into its layout and are nulled
     * together with it in resetInstallState.
     */
    public AlertDialog installDialog;

    public WatchDeviceContentAdapter adapter;
    public TextView titleView;
    public TextView installTitleView;
    public TextView installMessageView;
    public TextView installPercentView;

    public RadialUploadProgressView
            installProgressView;

    public Button installActionButton;
    public TabLayout tabLayout;

    // 安装广播接收器及其注册状态
    public boolean receiverRegistered = false;
    /**
     * installReceiver and receiverRegistered change together: set here, cleared in
     * resetInstallState. Unregistering is therefore only attempted for a receiver that was
     * actually registered.
     */
    public WatchDeviceReceiver installReceiver;

    // ================= INSTALL RECEIVER =================

    public final void registerInstallReceiver() {

        // Unregistering any previous receiver first means repeated calls leave at most one install
        // receiver listening.
        if (receiverRegistered && installReceiver != null) {
            // 先注销旧的接收器
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(installReceiver);
        }

        installReceiver = null;
        receiverRegistered = false;

        // A fresh receiver (code 1) is created on every call instead of reusing the old one.
        installReceiver =
                new WatchDeviceReceiver(
                        this, 1);

        IntentFilter filter =
                new IntentFilter();

        // One filter covers both the GB_ action names and the bridge install progress, message,
        // finished and failed actions, so either form reaches the same receiver.
        filter.addAction(
                "GB_Set_Progress_Bar");
        filter.addAction(
                "GB_Set_Progress_Text");
        filter.addAction(
                "GB_Set_Info_Text");
        filter.addAction(
                "GB_Display_Message");
        filter.addAction(
                "GB_Set_Finished");

        filter.addAction(
                "com.ixmelia.assistant.bridge.ACTION_INSTALL_PROGRESS");
        filter.addAction(
                "com.ixmelia.assistant.bridge.ACTION_INSTALL_MESSAGE");
        filter.addAction(
                "com.ixmelia.assistant.bridge.ACTION_INSTALL_FINISHED");
        filter.addAction(
                "com.ixmelia.assistant.bridge.ACTION_INSTALL_FAILED");

        // LocalBroadcastManager delivers only broadcasts sent through it inside this process.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(installReceiver, filter);

        receiverRegistered = true;
    }

    // ================= REFRESH =================

    public final void refreshDevice() {

        // No refresh runs while an install is in progress.
        if (installing)
            return;

        // With no cached device, refreshContent tries to resolve it first. If it is still null, no
        // app list is requested.
        if (device == null) {
            refreshContent();
        }

        if (device != null) {
            try {

                // The bridge is initialised before the list request. Any exception from either
                // call becomes a long toast carrying its message.
                AssistantConstants
                        .defaultHolder
                        .initBridge(getApplicationContext());

                AssistantConstants
                        .defaultHolder
                        .requestAppList(device);

            } catch (Exception e) {
                Toast.makeText(
                        this,
                        "刷新失败：" +
                                e.getMessage(),
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    /**
     * Delays in milliseconds for scheduleRefresh: one refresh now, then two more at 1.5 s and 5 s.
     */
    public static final long[]
            RESUME_DELAYS_MS =
            {0L, 1500L, 5000L};

    /**
     * The same schedule with a fourth entry at 12 s.
     */
    public static final long[]
            EXTENDED_DELAYS_MS =
            {0L, 1500L, 5000L, 12000L};

    /**
     * A delay of 0 or less calls refreshDevice synchronously; any other delay posts an
     * UploadProgressTask2 on the decor view. With RESUME_DELAYS_MS this is one direct call plus
     * posts at 1500 and 5000 ms.
     */
    public final void scheduleRefresh(long[] delays) {

        for (long delay : delays) {

            if (delay <= 0) {
                refreshDevice();
            } else {

                getWindow().getDecorView().postDelayed(
                        new UploadProgressTask2(this, 0),
                        delay
                );
            }
        }
    }

    /**
     * Picks position 1 in watch-face mode and 0 otherwise, and does nothing with fewer than two
     * tabs. select is skipped when that tab is already selected; -1 means nothing is selected yet.
     */
    public final void selectInitialTab() {

        if (tabLayout == null ||
                tabLayout.getTabCount() < 2)
            return;

        TabLayout.Tab tab =
                tabLayout.getTabAt(
                        isWatchMode() ? 1 : 0);

        if (tab == null)
            return;

        // A tab whose parent is null throws IllegalArgumentException instead of being selected.
        TabLayout parent = tab.parent;
        if (parent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }

        int oldIndex =
                parent.getSelectedTabPosition();

        if (oldIndex == -1
                || oldIndex != tab.getPosition()) {
            tab.select();
        }
    }

    /**
     * Returns early while a dialog is already showing, so repeated calls keep the current views.
     * Otherwise it inflates the progress layout, stores its views in the install fields, titles it
     * by mode, and shows a dialog that cannot be cancelled, with its action button disabled.
     */
    public final void showInstallDialog() {

        if (installDialog != null &&
                installDialog.isShowing())
            return;

        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View dialog =
                LayoutInflater.from(this)
                        .inflate(
                                R.layout
                                        .dialog_install_progress,
                                null
                        );

        installTitleView =
                dialog.findViewById(
                        R.id
                                .tvInstallProgressTitle
                );

        installMessageView =
                dialog.findViewById(
                        R.id
                                .tvInstallProgressMessage
                );

        installProgressView =
                dialog.findViewById(
                        R.id
                                .progressInstall
                );

        installPercentView =
                dialog.findViewById(
                        R.id
                                .tvInstallProgressPercent
                );

        installActionButton =
                dialog.findViewById(
                        R.id
                                .btnInstallProgressAction
                );

        // findViewById returns null when the layout lacks an id, so each view is null-checked
        // before use.
        if (installTitleView != null) {
            installTitleView.setText(
                    isWatchMode()
                            ? "表盘开始传输"
                            : "应用开始传输"
            );
        }

        installDialog =
                new AlertDialog.Builder(
                        this
                )
                        .setView(dialog)
                        .setCancelable(false)
                        .create();

        if (installActionButton != null) {

            installActionButton.setEnabled(
                    false);

            installActionButton
                    .setText(
                            "后台安装中"
                    );
        }

        installDialog.show();
    }

    // ================= ACTIVITY =================

    @Override
    public final void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {

        // Runs the superclass first, then nothing more when ActivityGuard.isTrusted is false.
        super.onActivityResult(
                requestCode,
                resultCode,
                data
        );

        if (!ActivityGuard.isTrusted(this))
            return;

        // Only request code 7101 with RESULT_OK and a non-null data Uri continues; every other
        // result is ignored.
        if (requestCode != 7101
                || resultCode !=
                Activity.RESULT_OK
                || data == null
                || data.getData() == null)
            return;

        Uri uri = data.getData();

        // Keeps only the read and write grant bits from the result flags. Only the read bit is
        // then persisted: flags with both bits give 3, and 3 & 1 = 1.
        int permission =
                data.getFlags() &
                        (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                |
                                Intent
                                        .FLAG_GRANT_WRITE_URI_PERMISSION);

        if (permission != 0) {
            try {
                // takePersistableUriPermission throws SecurityException when the grant is not
                // persistable. That is swallowed, so the install still proceeds under the
                // temporary grant.
                getContentResolver()
                        .takePersistableUriPermission(
                                uri,
                                permission &
                                        Intent
                                                .FLAG_GRANT_READ_URI_PERMISSION
                        );
            } catch (Exception ignored) {
            }
        }

        // The device is re-resolved from deviceAddress before use. A null device ends here with a
        // short toast and no install state is touched.
        refreshContent();

        if (device == null) {
            Toast.makeText(
                    this,
                    "请先连接手表",
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        try {

            AssistantConstants
                    .defaultHolder
                    .initBridge(getApplicationContext());

            // When canInstall rejects the file, a long toast is shown before any dialog, receiver
            // or flag is set up.
            if (!AssistantConstants
                    .defaultHolder
                    .canInstall(
                            device,
                            uri,
                            getApplicationContext()
                    )) {

                Toast.makeText(
                        this,
                        "当前设备不支持直接安装该文件",
                        Toast.LENGTH_LONG
                ).show();
                return;
            }

            // The order matters: the dialog first so its views exist, then the receiver so
            // broadcasts sent while installPackage starts are received, then the flag that blocks
            // refreshes.
            showInstallDialog();

            registerInstallReceiver();

            installing = true;

            AssistantConstants
                    .defaultHolder
                    .initBridge(getApplicationContext());

            AssistantConstants
                    .defaultHolder
                    .installPackage(
                            device,
                            uri,
                            getApplicationContext()
                    );

        } catch (Exception e) {

            // Any exception from the bridge calls clears the flag, tears down the dialog and
            // receiver through resetInstallState, and shows the message.
            installing = false;

            resetInstallState();

            Toast.makeText(
                    this,
                    "安装失败：" +
                            e.getMessage(),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    public final void onCreate(
            Bundle savedInstanceState) {

        // When ActivityGuard.isTrusted is false, null is passed so saved state is not restored. A
        // blocked activity then returns before any view or field is set.
        super.onCreate(
                ActivityGuard.isTrusted(this)
                        ? savedInstanceState
                        : null
        );

        if (ActivityGuard.isBlocked(this))
            return;

        // Without this extra, deviceAddress is null and refreshContent treats the screen as having
        // no device.
        deviceAddress =
                getIntent()
                        .
                        getStringExtra(
                                "device_address"
                        );

        requestType =
                getIntent()
                        .
                        getIntExtra(
                                "request_type",
                                1
                        );

        Intent legacyIntent =
                getIntent()
                        .
                        getParcelableExtra(
                                "legacy_intent"
                        );

        apiService =
                new ApiService(this);

        setContentView(
                R.layout
                        .activity_watch_device_content
        );

        ((TextView) findViewById(
                R.id
                        .appmanager_back))
                .setOnClickListener(
                        v -> finish()
                );

        titleView =
                findViewById(
                        R.id
                                .appmanager_title
                );

        emptyView =
                findViewById(
                        R.id
                                .appmanager_empty
                );

        tabLayout =
                findViewById(
                        R.id
                                .charts_pagerTabStrip
                );

        // Tabs are added in order, apps at position 0 and watch faces at 1. These are the indices
        // selectInitialTab relies on.
        TabLayout.Tab appTab =
                tabLayout.newTab();

        // The label is read from the owning TabLayout's resources; a tab with no parent throws.
        TabLayout appTabParent =
                appTab.parent;

        if (appTabParent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }

        appTab.setText(
                appTabParent
                        .
                        getResources()
                        .
                        getText(
                                R.string
                                        .gb_wa_tabs_apps
                        )
        );

        tabLayout.addTab(appTab);

        TabLayout.Tab watchFaceTab =
                tabLayout.newTab();

        TabLayout watchFaceTabParent =
                watchFaceTab.parent;

        if (watchFaceTabParent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }

        watchFaceTab.setText(
                watchFaceTabParent
                        .
                        getResources()
                        .
                        getText(
                                R.string
                                        .gb_wa_tabs_watchfaces
                        )
        );

        tabLayout.addTab(watchFaceTab);

        // Called before the selection listener is attached, so this initial selection does not go
        // through LoadStateListener.
        selectInitialTab();

        tabLayout.addOnTabSelectedListener(
                new LoadStateListener(
                        this, 2
                )
        );

        RecyclerView recyclerView =
                findViewById(
                        R.id
                                .appmanager_list
                );

        recyclerView
                .setLayoutManager(
                        new LinearLayoutManager(
                                this,
                                RecyclerView.VERTICAL,
                                false
                        )
                );

        adapter =
                new WatchDeviceContentAdapter(
                        this
                );

        recyclerView
                .setAdapter(
                        adapter
                );

        ((FloatingActionButton)
                findViewById(
                        R.id.fab
                ))
                .setOnClickListener(
                        new DeviceContentClickListener(
                                this, 1
                        )
                );

        // Initial fill from the registry; onResume fills again right after onStart.
        refreshContent();
    }

    @Override
    public final void onDestroy() {

        // When isTrusted is false only the superclass runs, so the install dialog and receiver are
        // not torn down here.
        if (!ActivityGuard.isTrusted(this)) {
            super.onDestroy();
            return;
        }

        // Unregisters the install receiver and dismisses the dialog before the activity is
        // destroyed.
        resetInstallState();

        super.onDestroy();
    }

    @Override
    public final void onResume() {

        if (!ActivityGuard.isTrusted(this)) {
            super.onResume();
            return;
        }

        super.onResume();

        // Reloads from the registry at once, then asks the bridge for a fresh list now and posts
        // two later refreshes.
        refreshContent();

        scheduleRefresh(
                RESUME_DELAYS_MS
        );
    }

    @Override
    public final void onStart() {

        // The same isTrusted check guards onStop, keeping registration and unregistration of
        // deviceChangedReceiver paired.
        if (!ActivityGuard.isTrusted(this)) {
            super.onStart();
            return;
        }

        super.onStart();

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                        deviceChangedReceiver,
                        new IntentFilter(
                                "com.ixmelia.assistant.bridge.ACTION_DEVICE_CHANGED"
                        )
                );
    }

    @Override
    public final void onStop() {

        if (!ActivityGuard.isTrusted(this)) {
            super.onStop();
            return;
        }

        // Unregistered on every stop, so no device-changed broadcast reaches a stopped activity.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(
                        deviceChangedReceiver
                );

        super.onStop();
    }

    /**
     * Builds centred 13 sp text in the secondary colour, with 2 dp of extra line spacing converted
     * to pixels.
     */
    public final TextView createSecondaryText(
            String text) {

        TextView view =
                new TextView(this);

        view.setText(text);
        view.setGravity(
                Gravity.CENTER
        );

        view.setTextColor(
                getColor(
                        R.color
                                .gb_wa_text_secondary
                )
        );

        view.setTextSize(13f);
        view.setLineSpacing(
                dpToPx(2),
                1f
        );

        return view;
    }

    /**
     * Builds a vertical container with 22 dp side, 20 dp top and 18 dp bottom padding on the popup
     * background.
     */
    public final LinearLayout createPopupLayout() {

        LinearLayout layout =
                new LinearLayout(this);

        layout.setOrientation(
                LinearLayout.VERTICAL
        );

        layout.setPadding(
                dpToPx(22),
                dpToPx(20),
                dpToPx(22),
                dpToPx(18)
        );

        layout.setBackgroundResource(
                R.drawable
                        .gb_wa_popup_bg
        );

        return layout;
    }

    /**
     * Builds a bold 20 sp centred title limited to one line, with an ellipsis at the end when it
     * overflows.
     */
    public final TextView createTitleView(
            String text) {

        TextView view =
                new TextView(this);

        view.setText(text);

        view.setGravity(
                Gravity.CENTER
        );

        view.setTextColor(
                getColor(
                        R.color
                                .gb_wa_text_primary
                )
        );

        view.setTextSize(20f);
        view.setTypeface(
                Typeface.DEFAULT_BOLD
        );

        view.setSingleLine(true);
        view.setEllipsize(
                TextUtils.TruncateAt
                        .END
        );

        return view;
    }

    /**
     * A primary button gets white text on the primary background; otherwise secondary-colour text
     * on the secondary background.
     */
    public final TextView createButton(
            boolean primary,
            String text) {

        TextView button =
                new TextView(this);

        button.setText(text);
        button.setGravity(
                Gravity.CENTER
        );

        button.setTextSize(15f);
        button.setTypeface(
                Typeface.DEFAULT_BOLD
        );

        button.setTextColor(
                getColor(
                        primary
                                ? android.R.color.white
                                : R.color.gb_wa_text_secondary
                )
        );

        button.setBackgroundResource(
                primary
                        ? R.drawable
                        .gb_wa_primary_button_bg
                        : R.drawable
                        .gb_wa_secondary_button_bg
        );

        return button;
    }

    /**
     * Can run more than once because each step checks state first. Afterwards every install field
     * is null and both flags are false, so a later showInstallDialog builds a new dialog.
     */
    public final void resetInstallState() {

        installing = false;

        // 注销安装广播接收器
        if (receiverRegistered
                && installReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(installReceiver);
        }

        installReceiver = null;
        receiverRegistered = false;

        if (installDialog != null
                && installDialog.isShowing()) {
            installDialog.dismiss();
        }

        installDialog = null;

        installProgressView = null;
        installTitleView = null;
        installMessageView = null;
        installPercentView = null;
        installActionButton = null;
    }

    /**
     * Math.round gives the nearest pixel; 22 dp at density 2.75 is 60.5, which becomes 61 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(
                dp *
                        getResources()
                                .
                                getDisplayMetrics()
                                .
                                density
        );
    }

    public final boolean isWatchMode() {
        return requestType == 2;
    }

    /**
     * Null or empty input returns null, and http or https URLs return unchanged. Otherwise, /api
     * is removed from the base URL (String.replace removes every occurrence) and trailing slashes
     * are stripped. The path is then forced to start with a slash and joined to the base.
     */
    public final String resolveUrl(
            String url) {

        if (TextUtils.isEmpty(url))
            return null;

        if (url.startsWith(
                "http://") ||
                url.startsWith(
                        "https://"))
            return url;

        getSharedPreferences(
                "watch_assistant_prefs",
                0
        );

        new com.google.gson.Gson();

        String base =
                ApiService.getBaseUrl()
                        .
                        replace(
                        "/api",
                        ""
                );

        // A base ending in /api/ leaves a trailing slash after the replace, which this loop
        // removes.
        while (base.endsWith("/")) {
            base = base.substring(
                    0,
                    base.length() - 1
            );
        }

        if (!url.startsWith("/")) {
            url = "/" + url;
        }

        return UrlUtils.join(
                base,
                url
        );
    }

    /**
     * Resolves device from deviceAddress and then, if the views are bound, refreshes the list and
     * texts. The null-view check lets it run before or without setContentView.
     */
    public final void refreshContent() {

        if (TextUtils.isEmpty(
                deviceAddress
        )) {
            device = null;
        } else {
            WatchBridgeDispatcher registry =
                    AssistantConstants
                            .defaultHolder;

            registry.initBridge(getApplicationContext());

            // registry.target is cast to DeviceRegistry; a null result is handled below as no
            // device.
            device =
                    ((DeviceRegistry) registry.target)
                            .getDevice(
                                    deviceAddress
                            );
        }

        if (titleView == null
                || adapter == null
                || emptyView == null)
            return;

        if (device == null) {

            // The list is cleared in place because the adapter is notified about this same
            // ArrayList.
            ArrayList items = adapter.items;
            items.clear();
            items.addAll(
                    new ArrayList()
            );
            adapter.notifyDataSetChanged();

            emptyView.setVisibility(
                    View.VISIBLE
            );

            emptyView.setText(
                    "暂无设备数据"
            );

            return;
        }

        WatchBridgeDispatcher registry =
                AssistantConstants
                        .defaultHolder;

        registry.initBridge(getApplicationContext());

        // Loads items of the current kind for the resolved device's address.
        List loaded =
                ((DeviceRegistry) registry.target)
                        .getList(
                                requestType,
                                device.address
                        );

        ArrayList items = adapter.items;
        items.clear();
        items.addAll(loaded);
        adapter.notifyDataSetChanged();

        String typeLabel =
                (
                        isWatchMode()
                                ? "表盘"
                                : "应用"
                );

        int manifestCount =
                isWatchMode()
                        ? device.watchfaceCount
                        : device.appCount;

        // While nothing is loaded, the device's own count (clamped at 0) is shown; otherwise the
        // loaded size. For example, an empty list with watchfaceCount 5 shows the device name with
        // 5 watch faces being read.
        int count =
                loaded.isEmpty()
                        ? Math.max(
                        manifestCount,
                        0
                )
                        : loaded.size();

        titleView.setText(

                getString(

                        R.string
                                .
                                watch_device_manager_title

                )

        );

        // The empty view is visible only while no items are loaded. Its text reports the count
        // being read when the device reports a positive count, otherwise that none are installed.
        emptyView.setVisibility(
                loaded.isEmpty()
                        ? View.VISIBLE
                        : View.GONE
        );

        emptyView.setText(

                manifestCount > 0

                        ? device.name
                        +
                        " · 正在读取 "
                        +
                        count
                        +
                        " 个"
                        +
                        typeLabel

                        :

                        "暂无已安装"
                                +
                                typeLabel

        );
    }
}
