/*
 * Profile screen fragment that shows the signed-in user's header, points, coupon count, device
 * count and navigation rows, or a guest view when the session has no token. onViewCreated binds
 * the views, starts entry animations, attaches click listeners and then starts background loads
 * through ApiService, whose results come back through ProfileLoadCallback objects. Points, coupon
 * count and device count share static caches with a 60-second lifetime across fragment instances,
 * and per-instance loading flags stop duplicate requests. onResume repeats those three loads, and
 * bindUser and bindPoints write loaded data into the views.
 */
package com.ixmelia.assistant;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.watch.WatchBridgeDispatcher;
import util.UrlUtils;

public class ProfileFragment extends androidx.fragment.app.Fragment
{

    /**
     * These cached values and their fetch times are static, so they outlive this fragment and are
     * shared by every instance. A new fragment created within the TTL shows them without sending a
     * request.
     */
    public static PointsInfo cachedPoints;
    public static Integer cachedCouponCount;
    public static Integer cachedDeviceCount;
    public static long pointsFetchedAt;
    public static long couponFetchedAt;
    public static long deviceFetchedAt;
    /**
     * A cached value is reused while less than this many milliseconds have passed since it was
     * fetched. For example, with a fetch at 0 ms, a call at 59,999 ms reuses it and a call at
     * 60,000 ms requests again.
     */
    private static final long CACHE_TTL_MS = 60_000L;
    /**
     * Each flag is set just before its request is dispatched, so a second load call returns early.
     * None of this fragment's load methods clear these flags; they stay set until something else
     * resets them.
     */
    public boolean pointsLoading = false;
    public boolean couponsLoading = false;
    public boolean devicesLoading = false;

    public ImageView avatarImage;
    public ImageView backgroundImage;
    public TextView nameText;
    public TextView bioText;
    public TextView badgeText;
    public TextView uidText;
    public TextView statsText;
    public View headerLayout;
    public TextView versionText;
    public TextView copyrightText;
    public LinearLayout generalSettingsButton;
    public LinearLayout helpFeedbackButton;
    public LinearLayout logoutButton;

    public View onlineDot;
    public LinearLayout myOrdersButton;
    public LinearLayout deviceManageButton;

    public TextView pointsText;
    public TextView levelText;
    public TextView continuousDaysText;
    public Button checkInButton;
    public Button luckyWheelButton;

    public TextView couponCountText;
    public LinearLayout couponsButton;
    public LinearLayout pointsCenterButton;

    public TextView deviceCountText;

    public WatchBridgeDispatcher userSession;
    public ApiService profileRepository;

    /**
     * Converts density-independent units to pixels by multiplying by the screen density and
     * rounding. For example, 16 at density 2.75 gives 44.
     */
    public final int dp(int value)
    {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Both helpers are created again each time the view is created. Everything below relies on
        // them, including the click listeners and the load calls.
        userSession = new WatchBridgeDispatcher(requireContext());
        profileRepository = new ApiService(requireContext());

        avatarImage = view.findViewById(R.id.avatar);
        backgroundImage = view.findViewById(R.id.backgroundImage);
        onlineDot = view.findViewById(R.id.viewOnlineDot);
        nameText = view.findViewById(R.id.tvName);
        bioText = view.findViewById(R.id.tvBio);
        uidText = view.findViewById(R.id.tvUid);
        badgeText = view.findViewById(R.id.tvBadge);
        statsText = view.findViewById(R.id.tvProfileStats);
        versionText = view.findViewById(R.id.tvVersion);
        copyrightText = view.findViewById(R.id.tvCopyright);
        generalSettingsButton = view.findViewById(R.id.btnGeneralSettings);
        helpFeedbackButton = view.findViewById(R.id.btnHelpFeedback);
        logoutButton = view.findViewById(R.id.btnLogout);
        headerLayout = view.findViewById(R.id.headerLayout);

        pointsText = view.findViewById(R.id.tvPoints);
        levelText = view.findViewById(R.id.tvLevelExperience);
        continuousDaysText = view.findViewById(R.id.tvContinuousDays);
        checkInButton = view.findViewById(R.id.btnCheckIn);
        luckyWheelButton = view.findViewById(R.id.btnLuckyWheel);
        // Clearing the tint list and the state list animator lets the button's own background show
        // without the default tint or the press elevation animation.
        if (checkInButton != null)
        {
            checkInButton.setBackgroundTintList(null);
            checkInButton.setStateListAnimator(null);
        }

        couponCountText = view.findViewById(R.id.tvCouponCount);
        couponsButton = view.findViewById(R.id.btnCoupons);
        pointsCenterButton = view.findViewById(R.id.btnPointsCenter);
        deviceManageButton = view.findViewById(R.id.btnDeviceManage);
        deviceCountText = view.findViewById(R.id.tvDeviceCount);
        myOrdersButton = view.findViewById(R.id.btnMyOrders);
        TextView orderCountText = view.findViewById(R.id.tvOrderCount);

        try
        {
            // If the package lookup throws for any reason, the catch shows a fixed version label
            // instead.
            PackageInfo pInfo =
                    requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText("版本号: " + version);
        }
        catch (Exception e)
        {
            versionText.setText("版本号: 1.0");
        }
        
        copyrightText.setText("© 2026 Example Studio | Sample Shop " + "版权所有\n" +
                "部分资源来源于网络 如有侵权 请联系删除");

        if (getView() != null)
        {
            if (headerLayout != null)
            {
                // The header starts fully transparent, 18 px above its place, and slides down
                // while fading in over 420 ms.
                headerLayout.setAlpha(0f);
                headerLayout.setTranslationY(-18f);
                headerLayout.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(420)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            }

            // The rows use start delays 40 ms apart, so they appear one after another from top to
            // bottom.
            fadeIn(myOrdersButton, 90);
            fadeIn(deviceManageButton, 130);
            fadeIn(generalSettingsButton, 170);
            fadeIn(helpFeedbackButton, 210);
            fadeIn(logoutButton, 250);
        }

        // 各按钮的点击处理按序号区分
        generalSettingsButton.setOnClickListener(new NavClickListener(this, 0));
        // Each of these listeners is set without a null check, so the layout must supply every one
        // of these views. The only difference between the listeners is the index passed in.
        helpFeedbackButton.setOnClickListener(new NavClickListener(this, 1));
        logoutButton.setOnClickListener(new NavClickListener(this, 2));
        checkInButton.setOnClickListener(new NavClickListener(this, 3));
        luckyWheelButton.setOnClickListener(new NavClickListener(this, 4));
        couponsButton.setOnClickListener(new NavClickListener(this, 5));
        pointsCenterButton.setOnClickListener(new NavClickListener(this, 6));
        deviceManageButton.setOnClickListener(new NavClickListener(this, 7));
        myOrdersButton.setOnClickListener(new NavClickListener(this, 8));

        // 加载用户信息
        if (userSession.hasToken())
            profileRepository.executor.execute(
                    new ExecutorTask(profileRepository, new ProfileLoadCallback(this, 0), 8));
        else
            showUserOrGuest();

        // These four calls run whether or not a token exists, because each method handles the
        // no-token case itself.
        loadHeaderBackground();
        loadPoints();
        loadCouponCount();
        loadDeviceCount();
    }

    /**
     * Starts the view transparent and 18 px below its place, then fades and slides it in over 330
     * ms after the given delay. A null view is ignored.
     */
    public static void fadeIn(View v, long delay)
    {
        if (v == null)
            return;
        v.setAlpha(0f);
        v.setTranslationY(18f);
        v.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(delay)
                .setDuration(330)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    public final void loadHeaderBackground()
    {
        // Without a token, the header shows the bundled fallback drawable and nothing is fetched.
        if (!userSession.hasToken())
        {
            if (backgroundImage != null)
            {
                backgroundImage.setImageResource(
                        com.ixmelia.assistant.R.drawable.profile_header_fallback);
            }
            return;
        }

        String backgroundUrl = null;
        // 先从内存中的用户信息拿
        UserInfo cachedInfo = userSession.getUserInfo();
        if (cachedInfo != null)
        {
            backgroundUrl = cachedInfo.getProfileBackgroundImage();
        }
        // 缺失时走本地持久化兜底
        if (backgroundUrl == null || backgroundUrl.isEmpty())
        {
            // Reads the persisted URL stored under the key background_url. The null default keeps
            // the value null when nothing was saved, so the checks below still apply.
            backgroundUrl =
                    ((SharedPreferences) userSession.target).getString("background_url", null);
        }
        // A relative path is resolved against the API base URL with every "/api" occurrence
        // removed. A value starting with "http", which includes https, is used unchanged. For
        // example, a stored "img/bg.png" becomes the stripped base plus "/img/bg.png".
        if (backgroundUrl != null && !backgroundUrl.isEmpty()
                && !backgroundUrl.startsWith("http"))
        {
            String baseUrl = ApiService.getBaseUrl().replace("/api", "");
            // Paths with a leading slash are joined by UrlUtils.join; the rest get a "/"
            // inserted here.
            backgroundUrl = backgroundUrl.startsWith("/") ? UrlUtils.join(baseUrl, backgroundUrl)
                    : baseUrl + "/" + backgroundUrl;
        }
        // This branch is reached when neither the in-memory user info nor the preferences gave a
        // URL.
        if (backgroundUrl == null || backgroundUrl.isEmpty())
        {
            if (backgroundImage != null)
            {
                backgroundImage.setImageResource(
                        com.ixmelia.assistant.R.drawable.profile_header_fallback);
            }
            return;
        }
        // Without the fragment's view or the image view nothing is loaded, not even the fallback.
        if (getView() == null || backgroundImage == null)
        {
            return;
        }
        // Disk caching is turned off, so the image is neither stored on nor read from disk. The
        // fallback drawable shows while loading and again if loading fails.
        com.bumptech.glide.Glide
                .with(this)
                .load(backgroundUrl)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .centerCrop()
                .placeholder(com.ixmelia.assistant.R.drawable.profile_header_fallback)
                .error(com.ixmelia.assistant.R.drawable.profile_header_fallback)
                .into(backgroundImage);
    }

    public final void showUserOrGuest()
    {
        // Cached user info is bound immediately. Otherwise a placeholder is shown, chosen by
        // whether a token exists.
        UserInfo cached = userSession.getUserInfo();
        if (cached != null)
        {
            bindUser(cached);
            return;
        }
        // 已登录但用户信息尚未就绪时显示加载中占位
        if (userSession.hasToken())
        {
            nameText.setText(
                    "加载中...");
            bioText.setText(
                    "请稍候");
            uidText.setText("UID: --");
        }
        else
        {
            // 游客视图
            nameText.setText(
                    "未登录");
            bioText.setText(
                    "请先登录");
            uidText.setText("UID: --");
        }
        // In both cases without cached info, the avatar is reset to the launcher icon.
        avatarImage.setImageResource(com.ixmelia.assistant.R.mipmap.ic_launcher);
    }

    public final void loadCouponCount()
    {
        // Guests get no coupon request, and the count text keeps whatever it last showed.
        if (!userSession.hasToken())
            return;
        long now = System.currentTimeMillis();
        // A null cachedCouponCount means no count has been fetched yet, so the code falls through
        // to a request.
        if (cachedCouponCount != null && now - couponFetchedAt < CACHE_TTL_MS)
        {
            couponCountText.setText(
                    "签名卷 " + cachedCouponCount + "张");
            return;
        }
        if (couponsLoading)
            return;
        couponsLoading = true;
        // The result is delivered through a ProfileLoadCallback built with code 2. On this path
        // the method itself never writes the count text.
        profileRepository.executor.execute(
                new ExecutorTask(profileRepository, new ProfileLoadCallback(this, 2), 0));
    }

    // 设备数量加载
    public final void loadDeviceCount()
    {
        if (!userSession.hasToken())
            return;
        long now = System.currentTimeMillis();
        if (cachedDeviceCount != null && now - deviceFetchedAt < CACHE_TTL_MS)
        {
            deviceCountText.setText(cachedDeviceCount + "台设备");
            return;
        }
        if (devicesLoading)
            return;
        devicesLoading = true;
        // Unlike the points and coupon loads, this request goes through submitRequest instead of
        // the repository's executor.
        profileRepository.submitRequest(new ProfileLoadCallback(this, 3));
    }

    public final void loadPoints()
    {
        if (!userSession.hasToken())
            return;
        long now = System.currentTimeMillis();
        if (cachedPoints != null && now - pointsFetchedAt < CACHE_TTL_MS)
        {
            // The cached points object is re-applied through bindPoints, so the check-in and wheel
            // button states are restored along with the numbers.
            bindPoints(cachedPoints);
            return;
        }
        if (pointsLoading)
            return;
        pointsLoading = true;
        profileRepository.executor.execute(
                new ExecutorTask(profileRepository, new ProfileLoadCallback(this, 1), 9));
    }

    public final void bindPoints(PointsInfo info)
    {
        // Returns without changes when the data is null or the view is gone, so a result that
        // arrives after the view is destroyed touches no views.
        if (info == null || getView() == null)
            return;

        pointsText.setText(String.valueOf(info.getAvailablePoints()));
        continuousDaysText.setText(
                "连续签到" + info.getContinuousDays() + "天");

        // The check-in button is disabled and relabeled as checked in once today's check-in is
        // recorded. Otherwise it is enabled with the normal check-in label.
        if (info.isCheckedInToday())
        {
            checkInButton.setEnabled(false);
            checkInButton.setText(
                    "已签到");
        }
        else
        {
            checkInButton.setEnabled(true);
            checkInButton.setText(
                    "签到");
        }

        // When the lucky wheel is off, its button is both hidden and disabled.
        luckyWheelButton.setVisibility(
                info.isLuckyWheelEnabled() ? View.VISIBLE : View.GONE);
        luckyWheelButton.setEnabled(info.isLuckyWheelEnabled());
    }

    // 刷新UI
    public final void bindUser(UserInfo info)
    {
        // Null info leaves every view as it was.
        if (info == null)
            return;

        // The name falls back to a generic user label when the nickname is null or empty.
        if (info.getNickname() != null && !info.getNickname().isEmpty())
            nameText.setText(info.getNickname());
        else
            nameText.setText(
                    "用户");

        // The bio prefers a non-empty QQ number. It then uses the email whenever that is non-null,
        // with no emptiness check, and otherwise shows a default tagline.
        if (info.getQqNumber() != null && !info.getQqNumber().isEmpty())
            bioText.setText(
                    "QQ: " + info.getQqNumber());
        else if (info.getEmail() != null)
            bioText.setText(info.getEmail());
        else
            bioText.setText(
                    "热爱生活的数码爱好者");

        if (info.getUid() != null && !info.getUid().isEmpty())
            uidText.setText("UID: " + info.getUid());
        else
            uidText.setText("UID: --");

        UserBadge userBadge = info.getPrimaryBadge();
        List<UserBadge> badges = info.getBadges();
        // The primary badge wins. When there is none, the first entry of the badge list is used,
        // and the badge view is hidden if neither yields a non-empty name.
        UserBadge badgeToShow = userBadge;
        if (badgeToShow == null && badges != null && !badges.isEmpty())
            badgeToShow = badges.get(0);

        if (badgeText != null)
        {
            if (badgeToShow != null && badgeToShow.getName() != null
                    && !badgeToShow.getName().isEmpty())
            {
                badgeText.setText(badgeToShow.getName());
                try
                {
                    // The badge color string sets a translucent fill (alpha 40 of 255), a stronger
                    // stroke (alpha 150) and the text color. parseColor throws on a null or
                    // unparseable string, and the catch then applies the stock chip background and
                    // the accent text color.
                    int color = Color.parseColor(badgeToShow.getColor());
                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(Color.argb(40, Color.red(color), Color.green(color),
                            Color.blue(color)));
                    bg.setStroke(dp(1), Color.argb(150, Color.red(color),
                            Color.green(color), Color.blue(color)));
                    bg.setCornerRadius(dp(16));
                    badgeText.setBackground(bg);
                    badgeText.setTextColor(color);
                }
                catch (Exception e)
                {
                    badgeText.setBackgroundResource(R.drawable.profile_metric_chip);
                    badgeText.setTextColor(requireContext().getColor(R.color.post_accent));
                }
                badgeText.setPadding(dp(12), dp(5), dp(12), dp(5));
                badgeText.setTextSize(13);
                badgeText.setVisibility(View.VISIBLE);
            }
            else
            {
                badgeText.setVisibility(View.GONE);
            }
        }

        Boolean isOnlineValue = info.getProfileOnlineStatus();
        // A null online status counts as offline.
        boolean isOnline = isOnlineValue != null && isOnlineValue;


        if (onlineDot != null)
        {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The dot's color depends on the online state, and a 3 dp white ring is drawn around
            // it.
            dot.setColor(Color.parseColor(isOnline ? "#22C55E" : "#94A3B8"));
            dot.setStroke(dp(3), Color.WHITE);
            onlineDot.setBackground(dot);
        }

        if (statsText != null)
        {
            int expCurrent = info.getExperience();
            // The total is never below the current experience: with experience 120 and next-level
            // experience 100, the text shows 120/120. A level progress with a positive required
            // value replaces both numbers.
            int expTotal = Math.max(info.getNextLevelExperience(), info.getExperience());
            UserInfo.LevelProgress levelProgress = info.getLevelProgress();
            if (levelProgress != null && levelProgress.getRequired() > 0)
            {
                expCurrent = levelProgress.getCurrent();
                expTotal = levelProgress.getRequired();
            }
            statsText.setText("Lv." + info.getLevel()
                    + "  ·  经验 " + expCurrent + "/" + expTotal
                    + "  ·  下载 " + formatCount(info.getTotalDownloads())
                    + "  ·  浏览 " + formatCount(info.getTotalViews()));
        }

        if (levelText != null)
        {
            int currentLevel = info.getLevel();
            int currentExp = info.getExperience();
            int nextExp = Math.max(info.getNextLevelExperience(), currentExp);
            // The gap is clamped at zero. For example, a level progress with current 30 and
            // required 50 shows "30/50" and a gap of 20.
            int gap = Math.max(nextExp - currentExp, 0);
            UserInfo.LevelProgress lp = info.getLevelProgress();
            if (lp != null && lp.getRequired() > 0)
            {
                currentExp = lp.getCurrent();
                nextExp = lp.getRequired();
                gap = Math.max(nextExp - currentExp, 0);
            }
            levelText.setText("Lv." + currentLevel
                    + "  当前经验 " + currentExp + "/" + nextExp
                    + "  距下一级 " + gap);
        }

        // The avatar is loaded with a circle crop and no disk cache. The launcher icon serves as
        // the placeholder and as the error image, and also replaces a missing or empty avatar URL.
        if (info.getAvatar() != null && !info.getAvatar().isEmpty())
        {
            com.bumptech.glide.request.BaseRequestOptions request = com.bumptech.glide.Glide
                    .with(this)
                    .load(info.getAvatar())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher);
            ((com.bumptech.glide.RequestBuilder) request.circleCrop())
                    .into(avatarImage);
        }
        else
        {
            avatarImage.setImageResource(R.mipmap.ic_launcher);
        }
    }

    /**
     * Values of 10,000 or more use the 万 unit and values of 1,000 or more use k, each with one
     * decimal: 12,345 becomes "1.2万", 1,500 becomes "1.5k" and 999 stays "999". String.format uses
     * the default locale, so the decimal separator follows the device settings.
     */
    public static String formatCount(int value)
    {
        if (value >= 10_000)
            return String.format("%.1f万", value / 10_000.0);
        if (value >= 1_000)
            return String.format("%.1fk", value / 1_000.0);
        return String.valueOf(value);
    }

    public static void pressScale(View v)
    {
        if (v == null)
            return;
        // Shrinks the view to 97% over 70 ms, then snaps it straight back to full size in the end
        // action, without animating the return.
        v.animate()
                .scaleX(0.97f)
                .scaleY(0.97f)
                .setDuration(70)
                .withEndAction(
                        () ->
                        {
                            v.setScaleX(1f);
                            v.setScaleY(1f);
                        })
                .start();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Within the TTL, the cached values are shown again without any request. After the TTL,
        // fresh requests go out unless a loading flag is still set.
        loadPoints();
        loadCouponCount();
        loadDeviceCount();
    }
}
