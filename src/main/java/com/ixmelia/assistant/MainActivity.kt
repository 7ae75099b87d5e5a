package com.ixmelia.assistant

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ui.BaseActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.ixmelia.assistant.bridge.AssistantConstants
import com.ixmelia.assistant.bridge.DeviceInfo
import app.watch.WatchBridgeDispatcher
import guard.ActivityGuard
import navigation.NavItemSelectedListener
import push.PushAgent
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : BaseActivity() {

    @JvmField
    var selectedTab: Int = 0
    @JvmField
    var bottomNavigation: BottomNavigationView? = null
    @JvmField
    var viewPager: ViewPager2? = null
    @JvmField
    var liquidNav: WidgetTintHelper? = null
    @JvmField
    var navItemLayouts: Array<FrameLayout>? = null
    @JvmField
    var navItemIcons: Array<View>? = null
    @JvmField
    var navItemLabels: Array<TextView>? = null
    @JvmField
    var operationBadge: TextView? = null
    @JvmField
    var activeTint: Int = 0
    @JvmField
    var inactiveTint: Int = 0
    @JvmField
    var taskRunner: ApiService? = null
    @JvmField
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    @JvmField
    var summaryRequestId: Int = 0
    @JvmField
    var messageSummary: MessageSummary? = null
    @JvmField
    var lastSummaryTime: Long = 0L
    @JvmField
    var dialogsSuppressed: Boolean = false
    @JvmField
    var pendingAnnouncementHash: String? = null
    @JvmField
    var autoConnectChecked: Boolean = false
    @JvmField
    var autoConnecting: Boolean = false
    @JvmField
    var autoConnectAddress: String? = null
    @JvmField
    val autoConnectTimeout: MainActivityTask = MainActivityTask(this, 2)

    // 监听设备变更广播
    @JvmField
    val deviceChangedReceiver: ReceiverDispatcher = ReceiverDispatcher(3, this)

    override fun onCreate(bundle: Bundle?) {
        val savedState = if (ActivityGuard.isStateValid(this)) bundle else null
        super.onCreate(savedState)

        if (ActivityGuard.shouldRedirect(this)) {
            return
        }

        val deviceRegistry = WatchBridgeDispatcher(this)
        AppCompatDelegate.setDefaultNightMode(WatchBridgeDispatcher.nightMode(deviceRegistry.themeMode))
        val sharedPreferences = getSharedPreferences("watch_assistant_prefs", MODE_PRIVATE)
        Gson()
        val intent = intent
        val fromLogin = intent != null && intent.getBooleanExtra(
            "com.ixmelia.assistant.EXTRA_SKIP_LOGIN_ONCE", false
        ) && skipLoginOnce
        skipLoginOnce = false
        if (intent != null) {
            intent.removeExtra("com.ixmelia.assistant.EXTRA_SKIP_LOGIN_ONCE")
        }
        val token = sharedPreferences.getString("token", null)
        if (!TextUtils.isEmpty(token) || fromLogin) {
            if (!fromLogin) {
                val syncRegistry = WatchBridgeDispatcher(this)
                val syncClient = ApiService(this)
                val syncCallback = DownloadCallback(this, syncRegistry, syncClient, 7)
                syncClient.executor.execute(ExecutorTask(syncClient, syncCallback, 8))
            }
            UpdateManager(this).checkUpdate(false)
            enableEdgeToEdge()
            applySystemBarStyle()
            setContentView(R.layout.activity_main)
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main), MainTabController(this))
            viewPager = findViewById(R.id.viewPager)
            bottomNavigation = findViewById(R.id.bottomNavigation)
            val navViews = arrayOf<FrameLayout>(
                findViewById(R.id.customNavPosts),
                findViewById(R.id.customNavStore),
                findViewById(R.id.customNavGadg),
                findViewById(R.id.customNavOperation),
                findViewById(R.id.customNavDownload),
                findViewById(R.id.customNavProfile)
            )
            navItemLayouts = navViews

            val navIcons = arrayOf<View>(
                findViewById(R.id.customNavPostsIcon),
                findViewById(R.id.customNavStoreIcon),
                findViewById(R.id.customNavGadgIcon),
                findViewById(R.id.customNavOperationIcon),
                findViewById(R.id.customNavDownloadIcon),
                findViewById(R.id.customNavProfileIcon)
            )
            navItemIcons = navIcons

            val navLabels = arrayOf<TextView>(
                findViewById(R.id.customNavPostsLabel),
                findViewById(R.id.customNavStoreLabel),
                findViewById(R.id.customNavGadgLabel),
                findViewById(R.id.customNavOperationLabel),
                findViewById(R.id.customNavDownloadLabel),
                findViewById(R.id.customNavProfileLabel)
            )
            navItemLabels = navLabels
            operationBadge = findViewById(R.id.customNavOperationBadge)
            activeTint = Color.parseColor("#2196F3")
            inactiveTint = if (isDarkMode) -5986126 else -8551027
            configureBottomNav()
            taskRunner = ApiService(this)
            val mainPagerAdapter = MainPagerAdapter(this)
            viewPager!!.adapter = mainPagerAdapter
            viewPager!!.offscreenPageLimit = 2
            val child = viewPager!!.getChildAt(0)
            if (child is RecyclerView) {
                val recyclerView = child
                recyclerView.itemAnimator = null
                recyclerView.overScrollMode = 2
            }
            viewPager!!.isUserInputEnabled = false
            val composeView = findViewById(R.id.liquidBottomNavigation) as ComposeView
            val pager = viewPager!!
            val navListener = MainTabController(this)
            val liquid = WidgetTintHelper()
            liquid.host = composeView
            liquid.listener = navListener
            liquid.backdrop = pager.parent as LiquidBackdropLayout
            liquid.selectedIndex = mutableIntStateOf(pager.currentItem)
            liquid.accentColor = mutableIntStateOf(-15817307)
            liquid.active = mutableStateOf(true)
            composeView.setContent { LiquidNavContent(liquid) }
            liquidNav = liquid
            configureBottomNav()
            val navViews2 = navItemLayouts
            if (navViews2 != null) {
                for (index in navViews2.indices) {
                    navViews2[index].setOnClickListener(MultiActionClickListener(index, 0, this))
                }
                updateNavSelection(false)
            }
            bottomNavigation!!.setOnItemSelectedListener(NavItemSelectedListener(4))
            viewPager!!.registerOnPageChangeCallback(MainPageChangeListener(0, this))
            applyNavTheme()
            refreshMessageSummary()
            handleIntentTab()
            taskRunner!!.fetchNotices(MainActivityCallback(this, 0))
            return
        } else {
            startActivity(
                Intent(
                    this,
                    LoginActivity::class.java
                )
            )
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        if (!ActivityGuard.isStateValid(this)) {
            super.onNewIntent(intent)
            return
        }
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntentTab()
    }

    fun handleIntentTab() {
        // 根据 Intent 携带的参数跳转到指定 Tab
        val intent = intent ?: return
        val openTab = intent.getStringExtra("openTab")
        if ("store" == openTab) {
            selectPage(1)
            selectedTab = 1
            updateNavSelection(false)
            val storeModeIntent = Intent("com.ixmelia.assistant.action.OPEN_STORE_MODE")
            storeModeIntent.putExtra("storeMode", intent.getStringExtra("storeMode"))
            LocalBroadcastManager.getInstance(this).sendBroadcast(storeModeIntent)
            return
        }
        if ("gadg" == openTab) {
            selectPage(2)
            selectedTab = 2
            updateNavSelection(false)
            return
        }
        val targetUserId = intent.getStringExtra("messageTargetUserId")
        if (targetUserId != null && !targetUserId.trim { it <= ' ' }.isEmpty()) {
            selectPage(3)
            selectedTab = 3
            updateNavSelection(false)
        }
    }

    override fun onResume() {
        if (!ActivityGuard.isStateValid(this)) {
            super.onResume()
            return
        }
        super.onResume()
        // 注册设备变更广播
        val deviceChangedFilter = IntentFilter("com.ixmelia.assistant.bridge.ACTION_DEVICE_CHANGED")
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceChangedReceiver, deviceChangedFilter)
        applySystemBarStyle()
        if (liquidNav != null) {
            liquidNav!!.active.value = true
        }
        applyNavTheme()
        refreshMessageSummary()
        // 最近手表自动连接
        if (autoConnectChecked) return
        autoConnectChecked = true
        val sharedPreferences = getSharedPreferences("watch_assistant_prefs", MODE_PRIVATE)
        Gson()
        if (!sharedPreferences.getBoolean("auto_connect_recent_watch", false)) {
            return
        }
        val address = sharedPreferences.getString("recent_watch_address", null)
        if (TextUtils.isEmpty(address)) {
            return
        }
        val defaultHolder = AssistantConstants.defaultHolder
        defaultHolder.initBridge(applicationContext)
        val snapshotDevices = defaultHolder.snapshotDevices()
        var deviceInfo: DeviceInfo? = null
        for (candidate in snapshotDevices) {
            if (TextUtils.equals(
                    address,
                    candidate.address
                ) && (candidate.connected || candidate.ready)
            ) {
                deviceInfo = candidate
                break
            }
        }
        if (deviceInfo != null) {
            val boundWatchName =
                com.ixmelia.assistant.bridge.WatchModelOverrides.getWatchName(this, deviceInfo.address)
            val watchName = if (TextUtils.isEmpty(boundWatchName)) deviceInfo.name else boundWatchName
            sharedPreferences.edit().putString("recent_watch_address", deviceInfo.address)
                .putString("recent_watch_name", watchName).apply()
        } else {
            autoConnectAddress = address
            autoConnecting = true
            val recentWatchName = sharedPreferences.getString("recent_watch_name", null)
            val message = if (TextUtils.isEmpty(recentWatchName)) "正在自动连接最近手表"
            else "正在自动连接：$recentWatchName"
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            val discoverDevice = defaultHolder.discoverDevice(address, this)
            if (discoverDevice == null) {
                autoConnecting = false
                Toast.makeText(this, "未找到最近连接过的手表", Toast.LENGTH_SHORT).show()
                return
            }
            try {
                defaultHolder.getBridge(null).connect(discoverDevice)
                mainHandler.postDelayed(autoConnectTimeout, 15000L)
            } catch (e: Exception) {
                autoConnecting = false
                Toast.makeText(this, "自动连接失败：" + e.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onPause() {
        if (liquidNav != null) {
            liquidNav!!.active.value = false
        }
        mainHandler.removeCallbacks(autoConnectTimeout)
        // 取消设备变更广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceChangedReceiver)
        super.onPause()
    }

    override fun onDestroy() {
        if (!ActivityGuard.isStateValid(this)) {
            super.onDestroy()
            return
        }
        val liquid = liquidNav
        if (liquid != null) {
            liquid.active.value = false
            liquid.host.disposeComposition()
        }
        super.onDestroy()
    }

    fun refreshMessageSummary() {
        val runner = taskRunner
        if (bottomNavigation == null || runner == null) {
            return
        }
        val currentTimeMillis = System.currentTimeMillis()
        val cached = messageSummary
        if (cached != null && currentTimeMillis - lastSummaryTime < 10000L) {
            applySummary(cached)
            return
        }
        val newId = ++summaryRequestId
        runner.executor.execute(ExecutorTask(runner, PushAgent(newId, this), 4))
    }

    fun applySummary(messageSummary: MessageSummary?) {
        val totalUnreadCount = if (messageSummary == null) 0 else Math.max(
            0,
            messageSummary.unreadCount
        ) + Math.max(0, messageSummary.unreadConversations)
        updateBadge(totalUnreadCount)
    }

    fun updateBadge(n: Int) {
        if (operationBadge != null) {
            if (n <= 0) {
                operationBadge!!.visibility = View.GONE
            } else {
                operationBadge!!.visibility = View.VISIBLE
                operationBadge!!.text = Math.min(n, 99).toString()
            }
        }
        if (bottomNavigation != null) {
            if (n <= 0) {
                bottomNavigation!!.removeBadge(R.id.nav_operation)
                return
            }
            val badgeDrawable = bottomNavigation!!.getOrCreateBadge(R.id.nav_operation)
            badgeDrawable.setVisible(true)
            badgeDrawable.number = Math.min(n, 99)
            badgeDrawable.maxCharacterCount = 3
            badgeDrawable.backgroundColor = -52904
            badgeDrawable.badgeTextColor = -1
        }
    }

    fun selectPage(index: Int) {
        if (viewPager == null || viewPager!!.currentItem == index) {
            return
        }
        val canScrollHorizontally = Math.abs(viewPager!!.currentItem - index) == 1
        viewPager!!.setCurrentItem(index, canScrollHorizontally)
    }

    fun updateNavSelection(animate: Boolean) {
        if (liquidNav != null) {
            liquidNav!!.selectedIndex.intValue = selectedTab
        }
        if (navItemLayouts == null || navItemIcons == null || navItemLabels == null) {
            return
        }
        for (index in navItemLayouts!!.indices) {
            val selected = index == selectedTab
            val navLayout = navItemLayouts!![index]
            val navIcon = navItemIcons!![index]
            val navLabel = navItemLabels!![index]
            val targetWidth = dpToPx(if (selected) 82 else 42)
            val layoutParams = navLayout.layoutParams
            if (animate) {
                val animator = ValueAnimator.ofInt(
                    if (navLayout.width > 0) navLayout.width else layoutParams.width,
                    targetWidth
                )
                animator.duration = 240L
                animator.interpolator = DecelerateInterpolator(1.8f)
                animator.addUpdateListener(LayoutWidthAnimator(layoutParams, navLayout))
                animator.start()
            } else {
                layoutParams.width = targetWidth
                navLayout.layoutParams = layoutParams
            }
            navLayout.setBackgroundResource(if (selected) R.drawable.bottom_nav_pill_active else 0)
            val color = if (selected) activeTint else inactiveTint
            if (navIcon is ImageView) {
                navIcon.imageTintList = ColorStateList.valueOf(color)
            } else if (navIcon is TextView) {
                navIcon.setTextColor(color)
            }
            navLabel.setTextColor(if (selected) activeTint else inactiveTint)
            navLabel.animate().cancel()
            navLabel.visibility = if (selected) View.VISIBLE else View.GONE
            navLabel.alpha = if (selected) 1.0f else 0.0f
            navLabel.translationX = if (selected) 0.0f else (-dpToPx(4)).toFloat()
        }
    }

    fun applyNavTheme() {
        val themeColor = WatchBridgeDispatcher(this).themeColor
        var i: Int
        try {
            i = Color.parseColor(themeColor)
        } catch (e: IllegalArgumentException) {
            i = Color.parseColor("#2196F3")
        }
        if (liquidNav != null) {
            liquidNav!!.accentColor.intValue = i
        }
        if (bottomNavigation != null) {
            val colorStateList = ColorStateList(
                arrayOf(
                    intArrayOf(
                        android.R.attr.state_selected
                    ),
                    intArrayOf(-android.R.attr.state_selected)
                ),
                intArrayOf(
                    i,
                    if (isDarkMode) -5986126 else -7564645
                )
            )
            activeTint = i
            inactiveTint = if (!isDarkMode) -8551027 else -5986126
            updateNavSelection(false)
            bottomNavigation!!.itemIconTintList = colorStateList
            bottomNavigation!!.itemTextColor = colorStateList
            bottomNavigation!!.setBackgroundColor(0)
            // 通过反射将选中指示器颜色设为透明，兼容不同版本的 Material 组件
            try {
                val method: Method = bottomNavigation!!.javaClass.getMethod(
                    "setItemActiveIndicatorColor",
                    ColorStateList::class.java
                )
                method.invoke(bottomNavigation, ColorStateList.valueOf(0))
            } catch (e: Exception) {
                try {
                    val declaredField: Field =
                        bottomNavigation!!.javaClass.getDeclaredField("itemActiveIndicatorColor")
                    declaredField.isAccessible = true
                    declaredField.set(bottomNavigation, ColorStateList.valueOf(0))
                } catch (e1: Exception) {
                }
            }
        }
    }

    fun configureBottomNav() {
        if (bottomNavigation == null) {
            return
        }
        bottomNavigation!!.visibility = View.GONE
        bottomNavigation!!.labelVisibilityMode = 1
        bottomNavigation!!.setItemHorizontalTranslationEnabled(false)
        bottomNavigation!!.setItemActiveIndicatorEnabled(false)
        bottomNavigation!!.setHapticFeedbackEnabled(true)
        bottomNavigation!!.itemIconSize = dpToPx(23)
        bottomNavigation!!.itemRippleColor = ColorStateList.valueOf(0)
        bottomNavigation!!.setBackgroundColor(0)
    }

    fun dpToPx(i: Int): Int {
        return (i * getResources().displayMetrics.density + 0.5f).toInt()
    }

    val isDarkMode: Boolean
        get() = (getResources().configuration.uiMode and 0x30) == 32

    fun applySystemBarStyle() {
        getWindow().setStatusBarColor(0)
        getWindow().setNavigationBarColor(0)
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().setNavigationBarDividerColor(0)
        }
        if (Build.VERSION.SDK_INT >= 29) {
            getWindow().setStatusBarContrastEnforced(false)
            getWindow().setNavigationBarContrastEnforced(false)
        }
        val insetsController = WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView())
        insetsController.isAppearanceLightStatusBars = !isDarkMode
        insetsController.isAppearanceLightNavigationBars = !isDarkMode
    }

    companion object {
        // 与 Intent 附加参数同时满足时跳过一次登录校验
        @JvmField
        var skipLoginOnce: Boolean = false

        @JvmStatic
        fun checkStartupNotices(activity: MainActivity) {
            if (!TextUtils.isEmpty(activity.pendingAnnouncementHash)) {
                val announcementHash = activity.pendingAnnouncementHash
                activity.getSharedPreferences("startup_notices", Context.MODE_PRIVATE).edit()
                    .putString("read_announcement_hash", sha256Hex(announcementHash)).apply()
                activity.pendingAnnouncementHash = null
            }
            if (activity.dialogsSuppressed) {
                return
            }
            val shortcuts = activity.getSharedPreferences("startup_notices", Context.MODE_PRIVATE)
            var sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
            val todayDateStamp = sdf.format(Date())
            if (TextUtils.equals(todayDateStamp, shortcuts.getString("skip_app_updates_date", ""))) {
                return
            }
            val runner = activity.taskRunner!!
            val callback = MainActivityCallback(activity, 1)
            runner.executor.execute(PurchasedAppsFetcher(runner, callback, false))
        }

        @JvmStatic
        fun checkAppUpdatesSequentially(
            activity: MainActivity,
            purchasedApps: ArrayList<PurchasedApp>,
            index: Int,
            allUpdates: ArrayList<PurchasedAppUpdate>
        ) {
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }
            if (index < purchasedApps.size) {
                val app = purchasedApps[index]
                val runner = activity.taskRunner!!
                val orderId = app.orderId
                val callback = ChildViewManager(
                    activity,
                    app,
                    allUpdates,
                    purchasedApps,
                    index
                )
                runner.executor.execute(ApiRequestTask(runner, callback, orderId, 1))
                return
            }
            if (allUpdates.isEmpty() || activity.dialogsSuppressed || activity.isFinishing) {
                return
            }
            val deviceRegistry = WatchBridgeDispatcher(activity)
            allUpdates.removeIf(UpdateHandledPredicate(deviceRegistry))
            if (allUpdates.isEmpty() || activity.isFinishing || activity.isDestroyed) {
                return
            }
            val scrollView: ScrollView = MaxHeightScrollView(activity, activity)
            val layout = LinearLayout(activity)
            layout.orientation = LinearLayout.VERTICAL
            scrollView.addView(
                layout,
                FrameLayout.LayoutParams(-1, -2)
            )
            val textView = TextView(activity)
            textView.text = "以下已获取应用有新版本："
            textView.setTextColor(activity.getColor(R.color.store_text_secondary))
            textView.textSize = 14.0f
            layout.addView(textView)
            val inflatedRows = ArrayList<View>()
            for (pending in allUpdates) {
                val row =
                    activity.layoutInflater.inflate(R.layout.item_app_update_reminder, layout, false)
                val nameView = row.findViewById<TextView>(R.id.tvUpdateAppName)
                val app = pending.app
                val update = pending.update
                nameView.text = app.name
                val detailsView = row.findViewById<TextView>(R.id.tvUpdateDetails)
                val builder = StringBuilder()
                if (!TextUtils.isEmpty(update.version)) {
                    builder.append(update.version)
                }
                if (!TextUtils.isEmpty(app.boundDeviceName)) {
                    if (builder.length > 0) {
                        builder.append(" · ")
                    }
                    builder.append(app.boundDeviceName)
                }
                if (!TextUtils.isEmpty(update.updateContent)) {
                    if (builder.length > 0) {
                        builder.append("\n")
                    }
                    builder.append(update.updateContent.trim { it <= ' ' })
                }
                detailsView.text = builder
                detailsView.visibility = if (builder.length == 0) View.GONE else View.VISIBLE
                inflatedRows.add(row)
                layout.addView(row)
            }
            val dualLoopDialog = ui.DialogHelper.show(
                activity,
                "发现应用更新",
                null,
                scrollView,
                true,
                "前往更新",
                MainActivityTask(activity, 3),
                "今日不再提醒",
                MainActivityTask(activity, 0),
                "本次不再提醒",
                MainActivityTask(activity, 1)
            )
            dualLoopDialog.setOnDismissListener(DismissAction(1, activity))
            for (rowIndex in inflatedRows.indices) {
                val row = inflatedRows[rowIndex]
                val pending = allUpdates[rowIndex]
                val markButton = row.findViewById<View>(R.id.btnMarkUpdated)
                markButton.contentDescription = pending.app.name + "，已更新"
                markButton.setOnClickListener(
                    DialogClickListener(
                        activity,
                        deviceRegistry,
                        pending,
                        layout,
                        row,
                        allUpdates,
                        dualLoopDialog
                    )
                )
            }
        }

        @JvmStatic
        fun sha256Hex(text: String?): String {
            try {
                val digest = MessageDigest.getInstance("SHA-256")
                    .digest((if (text == null) "" else text.trim { it <= ' ' }).toByteArray(StandardCharsets.UTF_8))
                val builder = StringBuilder(digest.size * 2)
                for (b in digest) {
                    builder.append(String.format(Locale.US, "%02x", b.toInt() and 0xff))
                }
                return builder.toString()
            } catch (e: Exception) {
                return if (text != null) text.trim { it <= ' ' } else ""
            }
        }
    }
}
