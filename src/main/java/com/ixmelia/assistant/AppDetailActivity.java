/*
 * Shows one store app's details for the app id in the launching intent, and drives getting that
 * app (with points, a coupon or an activation code) and installing it on a connected watch.
 * onCreate wires the views and shows any summary passed as intent extras at once. It then asks
 * ApiService for the full detail and, when a token is stored, makes a second request;
 * AppDetailCallback instances carry the results back into bindAppInfo and the button updaters.
 * Quick install runs from the build-method dialog through a watch capacity check to
 * startAgcQuickInstall, which either reuses a cached signing profile or opens a Huawei session,
 * then uploads the signed file. Watch installs go through WatchBridgeDispatcher and report
 * progress by local broadcasts. resetInstallState tears down the receiver and progress dialog and
 * nulls every progress view field, which is why the progress setters check each view for null.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.geetest.sdk.GT3GeetestUtils;
import com.google.android.material.card.MaterialCardView;
import com.ixmelia.assistant.agc.HuaweiAgcProfileStore;
import com.ixmelia.assistant.agc.HuaweiAgcSession;
import com.ixmelia.assistant.bridge.AssistantConstants;
import com.ixmelia.assistant.bridge.DeviceInfo;
import com.ixmelia.assistant.bridge.HuaweiIdWebViewActivity;
import com.ixmelia.assistant.bridge.WatchDeviceImageLoader;

import devices.DeviceLookup;
import app.watch.WatchBridgeDispatcher;
import guard.ActivityGuard;
import util.UrlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AppDetailActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Zero constant; it is used as the "no animation" transition resource, as the substring start
     * index for dates, and as the unselected card elevation.
     */
    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    /**
     * Its executor field runs every request task built in this class; results come back through
     * the callback objects passed to those tasks.
     */
    public ApiService loader;
    public WatchBridgeDispatcher settings;
    /**
     * Built around the loader; onDestroy casts its owner field to GT3GeetestUtils and destroys it.
     */
    public DownloadCallback captchaHelper;
    public HuaweiAgcProfileStore profileStore;

    public View backButton;
    public ImageButton themeToggle;
    public ProgressBar loadingBar;
    public ScrollView contentScroll;
    public LinearLayout bottomLayout;

    public ImageView iconView;
    public TextView nameView;
    public TextView developerView;
    public TextView categoryView;
    public TextView autoSignView;
    public TextView ratingView;
    public TextView downloadsView;
    public TextView sizeView;
    public TextView viewsView;
    public TextView likeButton;
    public TextView favoriteButton;
    public TextView reviewButton;
    public TextView devicesView;
    public FlowLayout deviceTagsLayout;
    public MaterialCardView screenshotsCard;
    public LinearLayout screenshotsLayout;
    public TextView descriptionView;
    public TextView versionView;
    public TextView updateTimeView;
    public MaterialCardView updateLogsCard;
    public LinearLayout updateLogsLayout;
    public TextView updateLogTitleView;
    public LinearLayout reviewsLayout;
    public TextView priceView;
    public TextView priceDetailView;
    public TextView originalPriceView;
    public TextView purchaseStatusView;
    public Button purchaseButton;

    /**
     * Null until either the intent extras or the detail request fill it; when it comes from extras
     * it is a partial record that the full detail later replaces.
     */
    public AppInfo appInfo;
    /**
     * Points balance and coupon count read by the purchase dialog; when this is null, both are
     * shown and checked as zero.
     */
    public PointsInfo pointsInfo;
    public int appId;
    public int accentColor;
    /**
     * Decides the get-button label and whether reviewing is allowed; it is reset to false when no
     * token is stored.
     */
    public boolean purchased;
    /**
     * When set, onResume re-runs refreshPurchaseState.
     */
    public boolean reloadOnResume;
    /**
     * API base URL with "/api" removed, used to turn relative icon paths into full URLs.
     */
    public String baseUrl;
    public String appKey;

    /**
     * This field and the view fields after it belong to whichever install progress dialog is
     * current; each inflation reassigns them and resetInstallState nulls them.
     */
    public AlertDialog progressDialog;
    public TextView installProgressTitle;
    public TextView installProgressMessage;
    public RadialUploadProgressView installProgressRing;
    public TextView installProgressPercent;
    public Button installActionButton;
    public LinearLayout quickDownloadLayout;
    public ProgressBar quickDownloadBar;
    public TextView quickDownloadProgressText;
    public TextView quickDownloadSpeedText;
    /**
     * True while an install runs as part of quick install; stage messages then go to statusMessage
     * instead of a visible line, and failures open the failure dialog instead of a toast.
     */
    public boolean quickInstallMode;

    /**
     * Remembers the quick-install order and device while login or background steps run;
     * showInstallFailure clears both.
     */
    public String pendingOrderId;
    public DeviceAppSelection pendingDevice;
    /**
     * renderDeviceTags trims and upper-cases each tag before looking it up here, so entries only
     * match if they are stored in that form.
     */
    public final HashSet highlightedDeviceTags = new HashSet<>();

    public boolean detailsLoaded;
    public boolean autoQuickInstallStarted;
    public final ArrayList deviceList = new ArrayList<>();
    /**
     * Registered in a field initializer because AndroidX requires result launchers to be
     * registered before the activity starts; startHuaweiAgcInstall launches it for the Huawei ID
     * web view, and HuaweiLoginCallback receives the result.
     */
    public final androidx.activity.result.ActivityResultLauncher<Intent> installLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new HuaweiLoginCallback(this));
    /**
     * Label of the current install stage; reportInstallError uses it as the failed stage.
     */
    public String statusMessage;

    /**
     * Compared with "manual" ignoring case in the purchase dialog; any other value is shown as
     * automatic signing.
     */
    public String signMode = "auto";
    /**
     * Guards unregistering, so progressReceiver is only removed from LocalBroadcastManager after a
     * successful registration.
     */
    public boolean receiverRegistered;
    public ReceiverDispatcher progressReceiver;
    /**
     * Local package whose transfer to the watch was started last.
     */
    public LocalAppPackage installingPackage;

    public DownloadManager packageStore;

    /**
     * Prefers the marketing model name, then the raw model string, and otherwise returns a
     * placeholder; a null device also gets the placeholder.
     */
    public static String deviceModelName(Device device) {
        if (device != null && !TextUtils.isEmpty(device.getModelName())) {
            return device.getModelName();
        }
        if (device != null && !TextUtils.isEmpty(device.getModel())) {
            return device.getModel();
        }
        return "未知型号";
    }

    /**
     * Clearing the tint list lets the drawable's own colors show instead of the theme's button
     * tint; the minimum height is set through both setters, 42 dp each. A null button is ignored.
     */
    public final void styleDialogButton(Button button, boolean primary) {
        if (button == null) return;
        button.setAllCaps(false);
        button.setMinHeight(dp(42));
        button.setMinimumHeight(dp(42));
        button.setPadding(dp(16), 0, dp(16), 0);
        button.setBackgroundResource(primary
                ? R.drawable.dialog_primary_action
                : R.drawable.dialog_secondary_action);
        button.setBackgroundTintList(null);
        button.setTextColor(getColor(primary ? android.R.color.white : R.color.store_primary_blue));
    }

    /**
     * Truncates toward zero: 42 dp at density 2.75 is 115.5 and becomes 115 px.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // When the guard does not verify the activity, the saved state is dropped so the activity
        // starts fresh; when it is blocked, onCreate returns after super and no layout is set.
        boolean verified = ActivityGuard.isVerified(this);
        AppInfo info = null;
        super.onCreate(verified ? savedInstanceState : null);
        if (ActivityGuard.isBlocked(this)) {
            return;
        }
        this.setContentView(R.layout.activity_app_detail);
        // Passing 0 for both resources turns off the enter transition.
        this.overridePendingTransition(INITIAL_STATE, INITIAL_STATE);

        this.loader = new ApiService(this);
        this.settings = new WatchBridgeDispatcher(this);
        this.packageStore = new DownloadManager(this);
        this.profileStore = new HuaweiAgcProfileStore(this);
        this.captchaHelper = new DownloadCallback(this, this.loader);
        // String.replace removes every "/api" in the URL, not only a trailing one.
        this.baseUrl = ApiService.getBaseUrl().replace("/api", "");
        try {
            // Falls back to a fixed blue when the stored theme color is missing or is not a color
            // string that parseColor accepts.
            this.accentColor = Color.parseColor(this.settings.getThemeColor());
        }
        catch(Exception e) {
            this.accentColor = Color.parseColor("#2196F3");
        }

        // -1 marks a missing extra; the activity then finishes before any view lookup or request.
        this.appId = this.getIntent().getIntExtra("app_id", -1);
        if(this.appId == -1) {
            Toast.makeText(this, "应用ID无效", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        this.backButton = this.findViewById(R.id.btnBack);
        this.themeToggle = this.findViewById(R.id.btnThemeToggle);
        this.loadingBar = this.findViewById(R.id.progressBar);
        this.contentScroll = this.findViewById(R.id.scrollContent);
        this.bottomLayout = this.findViewById(R.id.layoutBottom);
        this.iconView = this.findViewById(R.id.ivIcon);
        this.nameView = this.findViewById(R.id.tvName);
        this.developerView = this.findViewById(R.id.tvDeveloper);
        this.categoryView = this.findViewById(R.id.tvCategory);
        this.autoSignView = this.findViewById(R.id.tvAutoSign);
        this.ratingView = this.findViewById(R.id.tvRating);
        this.downloadsView = this.findViewById(R.id.tvDownloads);
        this.sizeView = this.findViewById(R.id.tvSize);
        this.viewsView = this.findViewById(R.id.tvViews);
        this.likeButton = this.findViewById(R.id.btnLikeApp);
        this.favoriteButton = this.findViewById(R.id.btnFavoriteApp);
        this.reviewButton = this.findViewById(R.id.btnReviewApp);
        this.devicesView = this.findViewById(R.id.tvDevices);
        this.deviceTagsLayout = this.findViewById(R.id.layoutDeviceTags);
        this.screenshotsCard = this.findViewById(R.id.cardScreenshots);
        this.screenshotsLayout = this.findViewById(R.id.layoutScreenshots);
        this.descriptionView = this.findViewById(R.id.tvDescription);
        this.versionView = this.findViewById(R.id.tvVersion);
        this.updateTimeView = this.findViewById(R.id.tvUpdateTime);
        this.updateLogsCard = this.findViewById(R.id.cardUpdateLogs);
        this.updateLogsLayout = this.findViewById(R.id.layoutUpdateLogs);
        this.updateLogTitleView = this.findViewById(R.id.tvUpdateLogTitle);
        MaterialCardView reviewsCard = this.findViewById(R.id.cardReviews);
        this.reviewsLayout = this.findViewById(R.id.layoutReviews);
        this.priceView = this.findViewById(R.id.tvPrice);
        this.priceDetailView = this.findViewById(R.id.tvPriceDetail);
        this.originalPriceView = this.findViewById(R.id.tvOriginalPrice);
        this.purchaseStatusView = this.findViewById(R.id.tvPurchaseStatus);
        this.purchaseButton = this.findViewById(R.id.btnPurchase);

        // All buttons share AppDetailClickListener; only the integer passed with this activity
        // differs from button to button.
        this.backButton.setOnClickListener(new AppDetailClickListener(this, 0));
        if(this.themeToggle != null) {
            this.themeToggle.setOnClickListener(new AppDetailClickListener(this, 1));
            this.updateThemeToggleIcon();
        }
        this.purchaseButton.setOnClickListener(new AppDetailClickListener(this, 2));
        this.likeButton.setOnClickListener(new AppDetailClickListener(this, 4));
        this.favoriteButton.setOnClickListener(new AppDetailClickListener(this, 7));
        this.reviewButton.setOnClickListener(new AppDetailClickListener(this, 8));

        this.categoryView.setTextColor(this.accentColor);
        this.priceView.setTextColor(this.accentColor);
        // Replaces the theme background with a 24 dp rounded pill whose pressed color is 18%
        // blended toward black. The pressed state must be added first: a StateListDrawable uses
        // the first matching entry, and the empty state set matches everything.
        if(this.purchaseButton != null) {
            int buttonColor = this.getColor(R.color.store_primary_blue);
            float density = this.getResources().getDisplayMetrics().density;
            this.purchaseButton.setBackground(null);
            this.purchaseButton.setBackgroundTintList(null);
            StateListDrawable background = new StateListDrawable();
            GradientDrawable pressedShape = new GradientDrawable();
            pressedShape.setColor(AppDetailActivity.blendColor(buttonColor, 0.18f, Color.BLACK));
            pressedShape.setCornerRadius(24.0f * density);
            background.addState(new int[]{android.R.attr.state_pressed}, pressedShape);
            GradientDrawable normalShape = new GradientDrawable();
            normalShape.setColor(buttonColor);
            normalShape.setCornerRadius(density * 24.0f);
            background.addState(new int[0], normalShape);
            this.purchaseButton.setBackground(background);
        }
        // Extras are only used when app_name is present; they fill a provisional AppInfo so the
        // page shows content before the network detail arrives.
        Intent intent = this.getIntent();
        if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("app_name"))) {
            info = new AppInfo(0);
            info.setId(this.appId);
            info.setName(intent.getStringExtra("app_name"));
            info.setIcon(intent.getStringExtra("app_icon"));
            info.setCategory(intent.getStringExtra("app_category"));
            info.setDeveloper(intent.getStringExtra("app_developer"));
            info.setVersion(intent.getStringExtra("app_version"));
            info.setSize(intent.getStringExtra("app_size"));
            info.setDescription(intent.getStringExtra("app_description"));
            info.setRating(intent.getDoubleExtra("app_rating", 0.0));
            info.setDownloads(intent.getIntExtra("app_downloads", 0));
            info.setViews(intent.getIntExtra("app_views", 0));
        }
        this.appInfo = info;
        if(this.appInfo != null) {
            this.bindAppInfo(this.appInfo);
        }

        // The full detail is always requested, even after a prefill; the extra request with code 3
        // is only made when a login token exists.
        this.loadAppDetail();
        if(!TextUtils.isEmpty(this.settings.getToken())) {
            this.loader.submitRequest(new AppDetailCallback(this, 3));
        }
    }

    @Override
    public final void onDestroy() {
        // Unverified instances skip all cleanup; otherwise the receiver and progress dialog are
        // torn down before the captcha helper is destroyed.
        if(!ActivityGuard.isVerified(this)) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        this.resetInstallState();
        DownloadCallback helper = this.captchaHelper;
        if(helper != null) {
            ((GT3GeetestUtils) helper.owner).destory();
        }
    }

    @Override
    public final void onBackPressed() {
        this.finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    public final void onResume() {
        if(!ActivityGuard.isVerified(this)) {
            super.onResume();
            return;
        }
        super.onResume();
        if(this.reloadOnResume) {
            this.refreshPurchaseState();
        }
    }

    /**
     * Without a token, the purchase state is reset locally and no request is sent; with one,
     * purchased apps are fetched on the executor and delivered to callback code 4.
     */
    public final void refreshPurchaseState() {
        if(TextUtils.isEmpty(this.settings.getToken())) {
            this.purchased = false;
            this.deviceList.clear();
            this.updatePurchaseButton();
            this.updateReviewButton();
            return;
        }

        ApiService service = this.loader;
        service.executor.execute(new PurchasedAppsFetcher(service, new AppDetailCallback(this, 4), false));
    }

    public final void updateThemeToggleIcon() {
        if(this.themeToggle == null) {
            return;
        }
        // The mask 48 selects the night-mode bits of uiMode and 32 means night mode is on, so the
        // moon icon shows in dark theme and the sun icon otherwise.
        this.themeToggle.setImageResource((this.getResources().getConfiguration().uiMode & 48)
                == 32 ? R.drawable.ic_store_moon : R.drawable.ic_store_sun);
    }

    /**
     * Can run twice, once for the prefilled record and once for the full detail. It returns early
     * once the activity is finishing or destroyed, because results may arrive after the page has
     * closed.
     */
    public final void bindAppInfo(final AppInfo app) {
        if(app == null || this.isFinishing() || this.isDestroyed()) {
            return;
        }

        this.loadingBar.setVisibility(View.GONE);
        this.contentScroll.setVisibility(View.VISIBLE);
        this.bottomLayout.setVisibility(View.VISIBLE);

        this.nameView.setText(app.getName());
        this.developerView.setText(TextUtils.isEmpty(app.getDeveloper()) ? "未知开发者" : app.getDeveloper());

        String category = app.getCategory();
        // An empty category shows as other; a value containing a CJK ideograph in the range U+4E00
        // to U+9FA5 is shown as is; other values are lower-cased and mapped, so "Tools" falls into
        // the tools group. Unknown keys keep their original text.
        if(TextUtils.isEmpty(category)) {
            category = "其他";
        }
        else if(!category.matches(".*[\\u4e00-\\u9fa5].*")) {
            // Map English category keys to their display names
            switch(category.toLowerCase()) {
                case "health":
                    category = "健康";
                    break;
                case "social":
                    category = "社交";
                    break;
                case "sports":
                case "sport":
                    category = "运动";
                    break;
                case "travel":
                    category = "旅行";
                    break;
                case "finance":
                    category = "财务";
                    break;
                case "education":
                    category = "教育";
                    break;
                case "lifestyle":
                case "life":
                    category = "生活";
                    break;
                case "utility":
                case "tool":
                case "tools":
                case "utilities":
                    category = "工具";
                    break;
                case "book":
                case "reading":
                    category = "阅读";
                    break;
                case "game":
                    category = "游戏";
                    break;
                case "news":
                    category = "新闻";
                    break;
                case "music":
                    category = "音乐";
                    break;
                case "photo":
                case "photography":
                    category = "摄影";
                    break;
                case "video":
                    category = "视频";
                    break;
                default:
                    break;
            }
        }
        this.categoryView.setText(category);
        this.autoSignView.setVisibility(app.isAllowAutoSigning() ? View.VISIBLE : View.GONE);

        // One decimal place in the device locale, so a rating of 3.76 shows as 3.8.
        this.ratingView.setText(String.format(Locale.getDefault(), "%.1f", app.getRating()));
        this.downloadsView.setText(AppDetailActivity.formatCount(app.getDownloads()));
        this.viewsView.setText(AppDetailActivity.formatCount(app.getViews()));
        this.sizeView.setText(TextUtils.isEmpty(app.getSize()) ? "未知" : app.getSize());

        this.descriptionView.setText(TextUtils.isEmpty(app.getDescription()) ? "暂无介绍" : app.getDescription());
        this.versionView.setText(TextUtils.isEmpty(app.getVersion()) ? "1.0.0" : app.getVersion());

        // Keeps the first ten characters, which is the date part of an ISO-style timestamp;
        // shorter strings are shown whole, and an empty value shows as unknown.
        String updateTime = app.getUpdatedAt();
        String updateDate = "未知";
        if(!TextUtils.isEmpty(updateTime)) {
            try {
                updateDate = updateTime.length() >= 10 ? updateTime.substring(INITIAL_STATE, 10) : updateTime;
            }
            catch(Exception ignored) {
                updateDate = updateTime;
            }
        }
        this.updateTimeView.setText(updateDate);

        String iconUrl = app.getIcon();
        if(!TextUtils.isEmpty(iconUrl)) {
            // Any URL starting with "http" (including https) is used unchanged; other paths are
            // joined onto baseUrl. The same drawable serves as placeholder and error image, and
            // corners are rounded with a 32 px radius.
            if(!iconUrl.startsWith("http")) {
                iconUrl = UrlUtils.join(this.baseUrl, iconUrl, new StringBuilder());
            }

            Glide.with(this).load(iconUrl).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.app_icon_background)
                    .error(R.drawable.app_icon_background).transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(32))).into(this.iconView);
        }

        // The rest of the binding for this app is posted to the scroll view, so it runs in a later
        // UI-thread message instead of inside this call.
        this.contentScroll.post(new CallbackTask(this, 19, app));
    }

    /**
     * Counts of 10000 or more use 万 units, for example 12345 becomes "1.2万"; 1000 to 9999 use k,
     * so 1500 becomes "1.5k" and 9999 rounds to "10.0k"; smaller values are printed as they are.
     */
    public static String formatCount(int value) {
        if(value >= 10000) {
            return String.format(Locale.getDefault(), "%.1f万", ((double)value) / 10000);
        }
        else if(value >= 1000) {
            return String.format(Locale.getDefault(), "%.1fk", ((double)value) / 1000);
        }
        else {
            return String.valueOf(value);
        }
    }

    /**
     * The spinner only replaces the content when nothing was prefilled, so prefilled details stay
     * visible while the full record loads; the result goes to callback code 2.
     */
    public final void loadAppDetail() {
        if(this.appInfo == null) {
            this.loadingBar.setVisibility(View.VISIBLE);
            this.contentScroll.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.GONE);
        }

        ApiService service = this.loader;
        service.executor.execute(new ApiRequestTask2(this.appId, 3, service, new AppDetailCallback(this, 2)));
    }

    /**
     * The button stays enabled in both states; only its label and the status line change.
     */
    public final void updatePurchaseButton() {
        if(this.purchased) {
            this.purchaseStatusView.setText("当前已有设备已获取");
            this.purchaseStatusView.setVisibility(View.VISIBLE);
            this.purchaseButton.setEnabled(true);
            this.purchaseButton.setText("已获取");
        }
        else {
            this.purchaseStatusView.setVisibility(View.GONE);
            this.purchaseButton.setEnabled(true);
            this.purchaseButton.setText("获取");
        }
    }

    /**
     * Reviewing is only possible once the app has been obtained; otherwise the button is disabled
     * and drawn at 45% opacity.
     */
    public final void updateReviewButton() {
        this.reviewButton.setEnabled(this.purchased);
        this.reviewButton.setAlpha(this.purchased ? 1f : 0.45f);
        this.reviewButton.setText(this.purchased ? "评价" : "获取后评价");
    }

    /**
     * The points cost is the app's redeem cost; when that is not positive it comes from the price
     * at 0.12 per point, rounded up with a minimum of 1. A price of 1.00 gives 8.33 and so 9
     * points; a price of 0.05 gives 1 point; a free app gives 0, which disables the points option.
     */
    public final void showPurchaseDialog(DeviceAppSelection authInfo) {
        Device device = authInfo.device;
        int pointsCost;
        if(this.appInfo != null) {
            pointsCost = this.appInfo.getRedeemPointsCost();
            if(pointsCost <= 0) {
                // Without an explicit point cost, derive it from the price
                double price = this.appInfo.getPrice();
                if(!(price <= 0.0)) {
                    pointsCost = Math.max(1, ((int)Math.ceil(price / 0.12)));
                }
                else {
                    pointsCost = 0;
                }
            }
        }
        else {
            pointsCost = 0;
        }
        // Points need a positive cost and a balance at least that large; a coupon needs the app to
        // allow signing coupons and at least one coupon in stock.
        boolean canUsePoints = pointsCost > 0 && this.pointsInfo != null && (this.pointsInfo.getBalance() >= pointsCost);
        boolean canUseCoupon = this.appInfo != null && this.appInfo.isAllowSigningCoupon() && (this.pointsInfo != null && (this.pointsInfo.getCoupons() > 0));
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_purchase_confirm, null);
        TextView infoView = dialogView.findViewById(R.id.tvInfo);
        RadioGroup methodGroup = dialogView.findViewById(R.id.methodGroup);
        final EditText codeInput = dialogView.findViewById(R.id.inputActivationCode);
        TextView getCodeView = dialogView.findViewById(R.id.tvActivationCodeGet);
        Button cancelButton = dialogView.findViewById(R.id.btnCancel);
        Button confirmButton = dialogView.findViewById(R.id.btnConfirm);

        // The signing line shows manual only when signMode equals "manual" ignoring case; every
        // other value shows automatic.
        infoView.setText("应用：" + this.appInfo.getName() + "\n设备：" + (device.getName() != null ? device.getName() : "未命名设备") + "\n型号：" + AppDetailActivity.deviceModelName(device) + "\n签名方式：" + ("manual".equals("manual".equalsIgnoreCase(this.signMode) ? "manual" : "auto") ? "手动签名" : "自动签名"));

        // The radio buttons are added in code, so each gets a generated id; RadioGroup tracks the
        // checked button by id.
        RadioButton pointsOption = new RadioButton(this);
        pointsOption.setId(View.generateViewId());
        pointsOption.setText("使用积分兑换（需 " + pointsCost + " 积分，当前 " + (this.pointsInfo != null ? this.pointsInfo.getBalance() : 0) + "）");
        pointsOption.setEnabled(canUsePoints);
        methodGroup.addView(pointsOption);

        RadioButton couponOption = new RadioButton(this);
        couponOption.setId(View.generateViewId());
        couponOption.setText("使用签名卷兑换（当前 " + (this.pointsInfo != null ? this.pointsInfo.getCoupons() : 0) + " 张）");
        couponOption.setEnabled(canUseCoupon);
        methodGroup.addView(couponOption);

        RadioButton codeOption = new RadioButton(this);
        codeOption.setId(View.generateViewId());
        codeOption.setText("激活码兑换");
        methodGroup.addView(codeOption);

        // The default choice is points, then coupon, then activation code. The code field and its
        // get-code link only start visible when the code option is the default, and the
        // RadioVisibilityListener toggles them later. The code option is never disabled.
        if(canUsePoints) {
            pointsOption.setChecked(true);
        }
        else if(canUseCoupon) {
            couponOption.setChecked(true);
        }
        else {
            codeOption.setChecked(true);
            codeInput.setVisibility(View.VISIBLE);
            getCodeView.setVisibility(View.VISIBLE);
        }

        methodGroup.setOnCheckedChangeListener(new RadioVisibilityListener(codeOption, codeInput, getCodeView, 0));
        getCodeView.setOnClickListener(new AppDetailClickListener(this, 3));

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.setOnShowListener(new DialogShowListener2(this, dialog, 2));
        dialog.show();

        this.styleDialogButton(cancelButton, false);
        this.styleDialogButton(confirmButton, true);

        cancelButton.setOnClickListener(new DialogDismissListener(dialog, 2));
        // Confirm gets the group, all three options, the code field, the dialog and the selected
        // device, so it can tell which method was picked.
        confirmButton.setOnClickListener(new DialogClickListener(this, methodGroup, pointsOption, couponOption, codeInput, dialog, authInfo, 0));
    }

    /**
     * Does nothing when no purchased record is given. The app name prefers the loaded detail's
     * name, and the status reads ready only when the local package has its file on disk.
     */
    public final void showInstallMethodDialog(DeviceAppSelection authInfo, PurchasedApp app, LocalAppPackage localPackage) {
        if(app == null) {
            return;
        }

        String appName = this.appInfo != null && !TextUtils.isEmpty(this.appInfo.getName()) ? this.appInfo.getName() : app.getName();
        Device device = authInfo.device;
        String message = "设备：" + (device != null && !TextUtils.isEmpty(device.getName()) ? authInfo.device.getName() : "未命名设备") + "\n应用：" + (TextUtils.isEmpty(appName) ? "未知应用" : appName) + "\n版本：" + (TextUtils.isEmpty(app.getVersion()) ? "未知" : app.getVersion()) + "\n状态：" + (localPackage != null && localPackage.hasLocalFile() ? "已就绪" : "未就绪");

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_install_method, null);
        TextView messageView = dialogView.findViewById(R.id.tvDialogMessage);
        Button internalButton = dialogView.findViewById(R.id.btnInternalInstall);
        Button helperButton = dialogView.findViewById(R.id.btnDebugHelperInstall);
        Button repairButton = dialogView.findViewById(R.id.btnRepairInstall);
        Button updateButton = dialogView.findViewById(R.id.btnOneClickUpdate);
        Button cancelButton = dialogView.findViewById(R.id.btnCancel);

        messageView.setText(message);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.setOnShowListener(new DialogShowListener2(this, dialog, 4));
        dialog.show();

        this.styleDialogButton(internalButton, true);
        this.styleDialogButton(helperButton, false);
        this.styleDialogButton(repairButton, false);
        this.styleDialogButton(updateButton, false);
        this.styleDialogButton(cancelButton, false);

        internalButton.setOnClickListener(new DialogClickListener3(this, dialog, authInfo, localPackage));
        helperButton.setOnClickListener(new DialogClickListener2(this, dialog, authInfo, app, localPackage, 0));
        // Repair and one-click update share PurchaseDialogClickListener and differ only in the
        // trailing mode value, 0 or 1.
        repairButton.setOnClickListener(new PurchaseDialogClickListener(this, dialog, app, authInfo, 0));
        updateButton.setOnClickListener(new PurchaseDialogClickListener(this, dialog, app, authInfo, 1));
        cancelButton.setOnClickListener(new DialogDismissListener(dialog, 4));
    }

    /**
     * Repair and update differ only in their texts; both run AppCleanupTask for this order and
     * device as the confirm action, and cancel runs nothing.
     */
    public final void showRepairOrUpdateDialog(final String orderId, final DeviceAppSelection authInfo, boolean repairMode) {
        this.showGlassDialog(repairMode ? "安装修复" : "一键更新应用",
                repairMode ? "当快速安装传输完成后，手表中的应用消失、仅显示名称，或提示签名验证失败 30 时使用。确认后会清理该设备此应用的缓存安装包，并重新执行快速安装。" :
                        "将清理该设备此应用的缓存安装包，并通过快速安装重新签名最新版本。是否继续？",
                repairMode ? "确认修复" : "确认更新",
                new AppCleanupTask(this, orderId, authInfo), "取消", null);
    }

    /**
     * Needs an order id and a selection that has a device; otherwise it shows a toast and opens no
     * dialog.
     */
    public final void showBuildMethodDialog(final String orderId, final DeviceAppSelection authInfo) {
        if(TextUtils.isEmpty(orderId) || authInfo == null || authInfo.device == null) {
            Toast.makeText(this, "订单或设备信息不完整", Toast.LENGTH_SHORT).show();
            return;
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_build_method, null);
        Button simpleBuildButton = dialogView.findViewById(R.id.btnSimpleBuild);
        Button quickBuildButton = dialogView.findViewById(R.id.btnQuickBuild);
        Button repairButton = dialogView.findViewById(R.id.btnRepairInstall);
        Button updateButton = dialogView.findViewById(R.id.btnOneClickUpdate);
        Button cancelButton = dialogView.findViewById(R.id.btnCancel);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.setOnShowListener(new DialogShowListener2(this, dialog, 3));
        dialog.show();

        // Quick build is styled as the primary action; quick build, repair and update share
        // DialogActionClickListener with codes 0, 1 and 2.
        this.styleDialogButton(quickBuildButton, true);
        this.styleDialogButton(simpleBuildButton, false);
        this.styleDialogButton(repairButton, false);
        this.styleDialogButton(updateButton, false);
        this.styleDialogButton(cancelButton, false);

        simpleBuildButton.setOnClickListener(new ItemClickAction(this, dialog, orderId, 0));
        quickBuildButton.setOnClickListener(new DialogActionClickListener(this, dialog, orderId, authInfo, 0));
        repairButton.setOnClickListener(new DialogActionClickListener(this, dialog, orderId, authInfo, 1));
        updateButton.setOnClickListener(new DialogActionClickListener(this, dialog, orderId, authInfo, 2));
        cancelButton.setOnClickListener(new DialogDismissListener(dialog, 3));
    }

    /**
     * Needs appInfo and a device with a model and a UDID, which startAgcQuickInstall checks first.
     * Under the store lock it keeps profiles whose file is non-empty and which stay valid for more
     * than another hour. Among entries matching this package and UDID (UDID ignoring case) it
     * picks the one saved most recently. A matching profile that expires in 30 minutes is
     * therefore deleted, not used.
     */
    public final void startHuaweiAgcInstall(String orderId, DeviceAppSelection authInfo) {
        String originalPackage = this.appInfo.getPackageNameForDevice(authInfo.device.getModel()).trim();
        String udid = authInfo.device.getUid().trim();
        HuaweiAgcProfileStore store = this.profileStore;
        HuaweiAgcProfileStore.Entry cachedProfile;
        synchronized(store) {
            List entries = store.loadEntries();
            long now = System.currentTimeMillis();
            Iterator iterator = entries.iterator();
            cachedProfile = null;
            boolean changed = false;
            while(iterator.hasNext()) {
                HuaweiAgcProfileStore.Entry entry = (HuaweiAgcProfileStore.Entry) iterator.next();
                File profileFile = entry.getFile();
                // Keep profiles whose file exists and that stay valid for at least another hour
                if(profileFile != null && profileFile.isFile() && profileFile.length() != 0L
                        && HuaweiAgcProfileStore.Entry.getExpiresAt(entry) > 3600000L + now) {
                    if(originalPackage.equals(HuaweiAgcProfileStore.Entry.getOriginalPackageName(entry))
                            && udid.equalsIgnoreCase(HuaweiAgcProfileStore.Entry.getUdid(entry)) && (cachedProfile == null
                            || HuaweiAgcProfileStore.Entry.getSavedAt(entry) > HuaweiAgcProfileStore.Entry.getSavedAt(cachedProfile))) {
                        cachedProfile = entry;
                    }
                    continue;
                }
                if(profileFile != null && profileFile.exists()) {
                    profileFile.delete();
                }
                // Expired or file-less entries have their file deleted and are removed from the
                // list; the list is written back under "items" only when something was removed.
                iterator.remove();
                changed = true;
            }
            if(changed) {
                ((SharedPreferences) store.prefs).edit().putString("items", ((com.google.gson.Gson) store.gson).toJson(entries)).apply();
            }
        }

        // Apps whose signing type is self_sign_upload always go through a Huawei session, even
        // when a cached profile exists.
        boolean quickInstall = this.appInfo != null && ("self_sign_upload".equalsIgnoreCase(this.appInfo.getSigningType()));
        if(quickInstall || cachedProfile == null || cachedProfile.getFile() == null) {
            HuaweiAgcSession session = new HuaweiAgcSession(this);
            HuaweiAgcProfileStore loginSession = session.getSession();
            // With no stored session, progress shows 3% and the Huawei ID web view opens in
            // agc_session mode; the flow continues from installLauncher's result callback.
            if(loginSession == null) {
                this.setInstallProgress(3, "需要登录华为账号后继续");
                Intent webIntent = new Intent(this, HuaweiIdWebViewActivity.class);
                webIntent.putExtra("extra_mode", "agc_session");
                this.installLauncher.launch(webIntent);
                return;
            }

            // The session work runs on its own named thread, not on the loader's executor.
            new Thread(new AppTaskRunnable(this, loginSession, originalPackage, udid, orderId, authInfo, session, 1),
                    "HuaweiAgcQuickInstall").start();
            return;
        }

        // With a cached profile, the login and AGC creation steps are skipped and progress jumps
        // straight to 88%.
        this.setInstallProgress(88, "已找到本地有效证书，跳过华为登录和 AGC 创建");
        installSignedFile(orderId, authInfo, cachedProfile.getFile());
    }

    /**
     * Fails with a report when the profile file is missing; otherwise it sets 95% and uploads the
     * file with the order id on the loader's executor, and QuickSignCallback handles the reply.
     */
    public final void installSignedFile(String orderId, DeviceAppSelection authInfo, File signedFile) {
        if(signedFile == null || !signedFile.isFile()) {
            reportInstallError("本地证书文件不存在");
            return;
        }
        setInstallProgress(95, "正在由服务器校验订单并签名应用");
        TaskRunnable2 uploadTask = new TaskRunnable2(this.loader, new QuickSignCallback(this, orderId, authInfo, 1), signedFile,
                orderId, 0);
        this.loader.executor.execute(uploadTask);
    }

    /**
     * Checks for an original package name for this device model and for a device UDID before
     * anything starts. The pending order and device are recorded, and the stage label set, before
     * the dialog opens, so a failure during the first step reports this stage.
     */
    public final void startAgcQuickInstall(String orderId, DeviceAppSelection authInfo) {
        if(this.appInfo == null || TextUtils.isEmpty(this.appInfo.getPackageNameForDevice(authInfo.device.getModel()))) {
            Toast.makeText(this, "当前应用缺少原始包名，无法创建 AGC 应用", Toast.LENGTH_LONG).show();
            return;
        }

        if(TextUtils.isEmpty(authInfo.device.getUid())) {
            Toast.makeText(this, "当前设备缺少 UDID", Toast.LENGTH_LONG).show();
            return;
        }

        this.pendingOrderId = orderId;
        this.pendingDevice = authInfo;
        this.statusMessage = "准备快速安装";
        this.showQuickInstallProgressDialog();
        this.startHuaweiAgcInstall(orderId, authInfo);
    }

    /**
     * Quick install needs the watch to be connected. At 42 or more installed apps a warning is
     * shown, and its continue button runs AppCleanupTask with the device info; at 41 the install
     * starts directly.
     */
    public final void checkTargetWatchCapacity(String orderId, DeviceAppSelection authInfo) {
        DeviceInfo deviceInfo = DeviceLookup.findDeviceInfo(this, authInfo.device.getUid());
        if(deviceInfo == null || !deviceInfo.connected) {
            this.showGlassDialog("手表未连接", "快速安装需要目标手表完成连接，请连接手表并等待连接就绪后重试。", "知道了", null, null, null);
            return;
        }

        if(deviceInfo.appCount >= 42) {
            this.showGlassDialog("已安装应用较多", "当前手表已安装 " + deviceInfo.appCount + " 个应用，再安装可能出现未知问题。建议先删除部分应用后再继续。", "无视风险继续安装", new AppCleanupTask(this, orderId, authInfo, deviceInfo), "取消", null);
            return;
        }

        this.startAgcQuickInstall(orderId, authInfo);
    }

    /**
     * Does nothing while a progress dialog is already showing, so repeated calls keep the existing
     * views bound. The dialog cannot be cancelled, and its action button stays disabled as
     * "processing" until later steps change it.
     */
    public final void showQuickInstallProgressDialog() {
        if(this.progressDialog != null && this.progressDialog.isShowing()) {
            return;
        }

        View progressView = LayoutInflater.from(this).inflate(R.layout.dialog_install_progress, null);
        this.installProgressTitle = progressView.findViewById(R.id.tvInstallProgressTitle);
        this.installProgressMessage = progressView.findViewById(R.id.tvInstallProgressMessage);
        this.installProgressRing = progressView.findViewById(R.id.progressInstall);
        this.installProgressPercent = progressView.findViewById(R.id.tvInstallProgressPercent);
        this.installActionButton = progressView.findViewById(R.id.btnInstallProgressAction);
        this.quickDownloadLayout = progressView.findViewById(R.id.layoutQuickDownloadProgress);
        this.quickDownloadBar = progressView.findViewById(R.id.progressQuickDownload);
        this.quickDownloadProgressText = progressView.findViewById(R.id.tvQuickDownloadProgress);
        this.quickDownloadSpeedText = progressView.findViewById(R.id.tvQuickDownloadSpeed);

        this.installProgressTitle.setText("快速安装");
        this.installProgressMessage.setVisibility(View.GONE);
        this.installProgressPercent.setText("0%");
        this.installProgressRing.setProgress(0f);
        this.installActionButton.setEnabled(false);
        this.installActionButton.setText("处理中");

        this.progressDialog = new AlertDialog.Builder(this).setView(progressView).setCancelable(false).create();
        this.progressDialog.setOnShowListener(new AppDetailShowListener(this, 1));
        this.progressDialog.show();
        this.styleDialogButton(this.installActionButton, true);
    }

    /**
     * Only the title, message, ring, percent and action views are rebound here; the quick-download
     * fields keep whatever values they already had. The quick title and hidden message line are
     * only applied in quick-install mode.
     */
    public final void showInstallProgressDialog() {
        if(this.progressDialog != null && this.progressDialog.isShowing()) {
            return;
        }

        View progressView = LayoutInflater.from(this).inflate(R.layout.dialog_install_progress, null);
        this.installProgressTitle = progressView.findViewById(R.id.tvInstallProgressTitle);
        this.installProgressMessage = progressView.findViewById(R.id.tvInstallProgressMessage);
        this.installProgressRing = progressView.findViewById(R.id.progressInstall);
        this.installProgressPercent = progressView.findViewById(R.id.tvInstallProgressPercent);
        this.installActionButton = progressView.findViewById(R.id.btnInstallProgressAction);

        if(this.quickInstallMode) {
            this.installProgressTitle.setText("快速安装");
            this.installProgressMessage.setVisibility(View.GONE);
            this.installProgressPercent.setText("0%");
        }

        this.progressDialog = new AlertDialog.Builder(this).setView(progressView).setCancelable(false).create();
        this.progressDialog.setOnShowListener(new AppDetailShowListener(this, 0));
        this.styleDialogButton(this.installActionButton, true);
        this.installActionButton.setEnabled(false);
        this.progressDialog.show();
    }

    /**
     * Every view is checked for null because resetInstallState may have cleared them while a
     * download thread was still reporting.
     */
    public final void updateDownloadProgress(long downloaded, long total, double speed) {
        if(this.quickDownloadLayout != null) {
            this.quickDownloadLayout.setVisibility(View.VISIBLE);
        }

        if(this.quickDownloadBar != null) {
            // Percent is downloaded times 100 divided by total, capped at 100, so 3 MB of 12 MB
            // shows 25; an unknown total (0 or less) makes the bar indeterminate and the text
            // shows only the bytes received so far.
            if(total > 0) {
                int percent = (int)Math.min(100, (downloaded * 100) / total);
                this.quickDownloadBar.setIndeterminate(false);
                this.quickDownloadBar.setProgress(percent);
            }
            else {
                this.quickDownloadBar.setIndeterminate(true);
            }
        }

        if(this.quickDownloadProgressText != null) {
            if(total > 0) {
                int percent = (int)Math.min(100, (downloaded * 100) / total);
                this.quickDownloadProgressText.setText(AppDetailActivity.formatBytes(downloaded) + " / " +
                        AppDetailActivity.formatBytes(total) + "  " + percent + "%");
            }
            else {
                this.quickDownloadProgressText.setText("已下载 " + AppDetailActivity.formatBytes(downloaded));
            }
        }

        if(this.quickDownloadSpeedText != null) {
            String speedText = "--";
            // Speed is in bytes per second: 800 shows "800 B/s", 1536 shows "1.5 KB/s", and zero
            // or negative shows "--".
            if(speed > 0) {
                if(speed < 1024) {
                    speedText = String.format(Locale.US, "%.0f B/s", speed);
                }
                else if(speed < 1024 * 1024) {
                    speedText = String.format(Locale.US, "%.1f KB/s", speed / 1024);
                }
                else {
                    speedText = String.format(Locale.US, "%.1f MB/s", speed / (1024 * 1024));
                }
            }
            this.quickDownloadSpeedText.setText(speedText);
        }
    }

    /**
     * Uses binary units with a dot decimal mark: 512 gives "512 B", 1536 gives "1.5 KB", and
     * 5242880 gives "5.0 MB".
     */
    public static String formatBytes(long bytes) {
        if(bytes < 1024) {
            return bytes + " B";
        }
        if(bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /**
     * Clamps the value, so 120 shows 100% and -5 shows 0%. An empty message keeps the previous
     * stage label. The message line is kept hidden, so the stage text only survives in
     * statusMessage for failure reports.
     */
    public final void setInstallProgress(int percent, String message) {
        percent = Math.max(0, Math.min(100, percent));
        if(!TextUtils.isEmpty(message)) {
            this.statusMessage = message;
        }

        if(this.installProgressRing != null) {
            this.installProgressRing.setProgress(percent);
        }
        if(this.installProgressPercent != null) {
            this.installProgressPercent.setText(percent + "%");
        }
        if(this.installProgressMessage != null) {
            this.installProgressMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the failure against the last recorded stage, or the preparation stage when none is
     * set.
     */
    public final void reportInstallError(String message) {
        this.showInstallFailure(TextUtils.isEmpty(this.statusMessage) ? "准备快速安装" : this.statusMessage, message);
    }

    /**
     * Blank values get defaults. Pending order, device, quick mode and stage are cleared, and the
     * receiver and progress dialog are torn down, before the failure dialog opens, so a new
     * attempt starts clean.
     */
    public final void showInstallFailure(String stage, String message) {
        if(TextUtils.isEmpty(stage)) {
            stage = "快速安装";
        }
        if(TextUtils.isEmpty(message)) {
            message = "未知错误";
        }

        this.pendingOrderId = null;
        this.pendingDevice = null;
        this.quickInstallMode = false;
        this.statusMessage = null;
        this.resetInstallState();

        this.showGlassDialog("快速安装失败", "失败环节：" + stage + "\n\n原因：" + message, "知道了", null, null, null);
    }

    /**
     * An empty or null label hides its button. The tertiary button is always given no label, so
     * setupDialogButton hides it.
     */
    public final void showGlassDialog(String title, String message, String primaryText, Runnable primaryAction, String secondaryText, Runnable secondaryAction) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_glass_message, null);
        TextView titleView = dialogView.findViewById(R.id.tvDialogTitle);
        TextView messageView = dialogView.findViewById(R.id.tvDialogMessage);
        Button primaryButton = dialogView.findViewById(R.id.btnPrimary);
        Button secondaryButton = dialogView.findViewById(R.id.btnSecondary);
        Button tertiaryButton = dialogView.findViewById(R.id.btnTertiary);

        titleView.setText(title);
        messageView.setText(message);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.setOnShowListener(new DialogShowListener2(this, dialog, 0));
        dialog.show();

        this.setupDialogButton(dialog, primaryButton, primaryText, true, primaryAction);
        this.setupDialogButton(dialog, secondaryButton, secondaryText, false, secondaryAction);
        this.setupDialogButton(dialog, tertiaryButton, null, false, null);
        if(tertiaryButton.getVisibility() == View.VISIBLE) {
            tertiaryButton.setTextColor(this.getColor(R.color.store_text_secondary));
        }
    }

    /**
     * A transparent window background lets the layout's own shape show; the width is 92% of the
     * screen, so 1080 px gives 993 px.
     */
    public final void styleDialogWindow(AlertDialog dialog) {
        if(dialog == null || dialog.getWindow() == null) {
            return;
        }

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        int width = (int)(this.getResources().getDisplayMetrics().widthPixels * 0.92f);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Hidden buttons get no click listener. Visible ones are styled and hand their click, with the
     * dialog and the possibly null action, to DismissAndRunClickListener.
     */
    public final void setupDialogButton(AlertDialog dialog, Button button, String label, boolean primary, Runnable action) {
        if(button == null) {
            return;
        }

        if(TextUtils.isEmpty(label)) {
            button.setVisibility(View.GONE);
            return;
        }

        button.setVisibility(View.VISIBLE);
        button.setText(label);
        this.styleDialogButton(button, primary);
        button.setOnClickListener(new DismissAndRunClickListener(dialog, action, 0));
    }

    /**
     * Any earlier registration is removed first so progress events are not delivered twice. Both
     * the GB_ actions and the bridge's install actions are handled by one ReceiverDispatcher, and
     * LocalBroadcastManager only delivers broadcasts sent inside this process.
     */
    public final void registerInstallReceiver() {
        if(this.receiverRegistered && this.progressReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.progressReceiver);
        }

        this.progressReceiver = null;
        this.receiverRegistered = false;

        this.progressReceiver = new ReceiverDispatcher(0, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("GB_Set_Progress_Bar");
        filter.addAction("GB_Set_Progress_Text");
        filter.addAction("GB_Set_Info_Text");
        filter.addAction("GB_Display_Message");
        filter.addAction("GB_Set_Finished");
        filter.addAction("com.ixmelia.assistant.bridge.ACTION_INSTALL_PROGRESS");
        filter.addAction("com.ixmelia.assistant.bridge.ACTION_INSTALL_MESSAGE");
        filter.addAction("com.ixmelia.assistant.bridge.ACTION_INSTALL_FINISHED");
        filter.addAction("com.ixmelia.assistant.bridge.ACTION_INSTALL_FAILED");

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.progressReceiver, filter);
        this.receiverRegistered = true;
    }

    /**
     * In quick mode, the text only updates the stage label. Otherwise it is dropped when no
     * progress dialog exists, and applied on the UI thread because callers may be on other
     * threads.
     */
    public static void updateInstallMessage(AppDetailActivity activity, String message) {
        if(activity.quickInstallMode) {
            if(!TextUtils.isEmpty(message)) {
                activity.statusMessage = message;
            }
            if(activity.installProgressMessage != null) {
                activity.installProgressMessage.setVisibility(View.GONE);
            }
        }
        else {
            if(activity.installProgressMessage == null) {
                return;
            }
            activity.runOnUiThread(new AppDetailUpdateTask(0, activity, message));
        }
    }

    /**
     * Can be called repeatedly: the flag and null checks make later calls only reassign nulls.
     * Afterwards the progress setters do nothing until a dialog is inflated again.
     */
    public final void resetInstallState() {
        if(this.receiverRegistered && this.progressReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.progressReceiver);
        }

        this.progressReceiver = null;
        this.receiverRegistered = false;

        if(this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        this.progressDialog = null;
        this.installProgressRing = null;
        this.installProgressTitle = null;
        this.installProgressMessage = null;
        this.installProgressPercent = null;
        this.installActionButton = null;
        this.quickDownloadLayout = null;
        this.quickDownloadBar = null;
        this.quickDownloadProgressText = null;
        this.quickDownloadSpeedText = null;
    }

    /**
     * Streams the file in 8 KB chunks rather than reading it whole, and try-with-resources closes
     * the stream even when reading fails. Each digest byte becomes two lowercase hex digits,
     * giving 64 characters.
     */
    public static String sha256Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try(FileInputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }

        StringBuilder result = new StringBuilder();
        for(byte b : digest.digest()) {
            result.append(String.format(Locale.US, "%02x", b));
        }
        return result.toString();
    }

    /**
     * Only packages for this app id count, and the search runs under the store's lock. A package
     * with the same non-empty order id is returned at once. Otherwise packages bound to a
     * different device, when both device ids are known, or with a different version, when the
     * purchase has one, are skipped; of the rest, the most recently downloaded wins, and null
     * means nothing matched.
     */
    public final LocalAppPackage findLocalPackage(PurchasedApp app) {
        if(app == null) {
            return null;
        }

        LocalAppPackage matched = null;
        DownloadManager store = this.packageStore;
        int currentAppId = this.appId;
        String orderId = app.getOrderId();
        String version = app.getVersion();
        Integer boundDeviceId = app.getBoundDeviceId();
        synchronized(store) {
            List packages = store.loadPackages();
            for(Object item : packages) {
                LocalAppPackage candidate = (LocalAppPackage)item;
                if(candidate.getAppId() != currentAppId) continue;
                if(!TextUtils.isEmpty(orderId) && TextUtils.equals(orderId, candidate.getOrderId())) {
                    return candidate;
                }

                if(boundDeviceId != null && candidate.getDeviceId() != null && (boundDeviceId.intValue() != candidate.getDeviceId().intValue())) continue;
                if(!TextUtils.isEmpty(version) && !TextUtils.equals(version, candidate.getVersion())) continue;
                if(matched == null || (candidate.getDownloadedAt() > matched.getDownloadedAt())) {
                    matched = candidate;
                }
            }
            return matched;
        }
    }

    /**
     * Blends each channel linearly and drops alpha, so the result is opaque. With the amount
     * clamped to 0 to 1, 0x2196F3 (33, 150, 243) at 0.18 toward black gives (27, 123, 199).
     */
    public static int blendColor(int base, float amount, int target) {
        amount = Math.max(0, Math.min(1, amount));
        float red = (Color.red(base)) * (1 - amount) + (Color.red(target)) * amount;
        float green = (Color.green(base)) * (1 - amount) + (Color.green(target)) * amount;
        float blue = (Color.blue(base)) * (1 - amount) + (Color.blue(target)) * amount;
        return Color.rgb(Math.round(red), Math.round(green), Math.round(blue));
    }

    /**
     * Counts are shown in the labels. Each icon is mutated before tinting, so the tint does not
     * spread to other views that share the same drawable resource.
     */
    public final void bindSocialButtons(AppInfo app) {
        this.likeButton.setText("点赞 (" + app.getLikesCount() + ")");
        this.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_detail_icon_heart, 0, 0, 0);
        int likeColor = app.isLiked() ? this.getColor(R.color.post_like_active) : this.getColor(R.color.store_social_inactive);
        this.likeButton.setTextColor(likeColor);
        Drawable[] likeDrawables = this.likeButton.getCompoundDrawables();
        for(Drawable drawable : likeDrawables) {
            if(drawable != null) {
                drawable.mutate().setTint(likeColor);
            }
        }

        this.favoriteButton.setText("收藏 (" + app.getFavoritesCount() + ")");
        this.favoriteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_detail_icon_bookmark, 0, 0, 0);
        int favoriteColor = app.isFavorited() ? this.getColor(R.color.post_favorite_active) : this.getColor(R.color.store_social_inactive);
        this.favoriteButton.setTextColor(favoriteColor);
        Drawable[] favoriteDrawables = this.favoriteButton.getCompoundDrawables();
        for(Drawable drawable : favoriteDrawables) {
            if(drawable != null) {
                drawable.mutate().setTint(favoriteColor);
            }
        }

        this.updateReviewButton();
    }

    /**
     * A null or empty list shows one unhighlighted all-devices tag. Null and empty entries are
     * skipped, and each kept tag is highlighted when its trimmed, upper-cased text is in
     * highlightedDeviceTags.
     */
    public final void renderDeviceTags(List deviceTags) {
        if(this.deviceTagsLayout == null) {
            return;
        }

        this.deviceTagsLayout.removeAllViews();
        if(deviceTags == null || deviceTags.isEmpty()) {
            this.addDeviceTag(false, "全部设备");
            return;
        }

        for(Object tag : deviceTags) {
            String tagText = tag == null ? null : (String)tag;
            if(TextUtils.isEmpty(tagText)) continue;

            String upper = tagText == null ? "" : tagText.trim().toUpperCase();
            boolean highlighted = !upper.isEmpty() && this.highlightedDeviceTags.contains(upper);

            this.addDeviceTag(highlighted, tagText);
        }
    }

    /**
     * A highlighted tag uses the success color, with a fill at alpha 34 of 255, a 1 dp stroke at
     * alpha 102 and 8 dp corners. Others use the secondary text color and the shared tag drawable.
     * Each tag is wrap_content, with 4 dp side margins and 8 dp below.
     */
    public final void addDeviceTag(boolean highlighted, String text) {
        TextView tagView = new TextView(this);
        tagView.setText(text);
        tagView.setTextSize(13f);

        if(highlighted) {
            tagView.setTextColor(this.getColor(R.color.gb_wa_success));

            GradientDrawable tagBg = new GradientDrawable();
            int tagColor = this.getColor(R.color.gb_wa_success);
            tagBg.setColor(Color.argb(34, Color.red(tagColor), Color.green(tagColor), Color.blue(tagColor)));
            tagBg.setStroke(dp(1), Color.argb(102, Color.red(tagColor), Color.green(tagColor), Color.blue(tagColor)));
            tagBg.setCornerRadius(dp(8));

            tagView.setBackground(tagBg);
        }
        else {
            tagView.setTextColor(this.getColor(R.color.store_text_secondary));
            tagView.setBackgroundResource(R.drawable.app_detail_tag_background);
        }

        tagView.setPadding(dp(12), dp(6), dp(12), dp(6));

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-2, -2);
        params.setMargins(dp(4), 0, dp(4), dp(8));
        this.deviceTagsLayout.addView(tagView, params);
    }

    /**
     * The selection's enabled flag drives the connected badge and the connected styling. The
     * status reads not obtained, obtained but not ready, or obtained and ready, and the version
     * only shows in the last case, falling back to the detail version and then to unknown.
     */
    public final void bindDeviceCard(View cardView, DeviceAppSelection authInfo, boolean selected) {
        MaterialCardView cardRoot = cardView.findViewById(R.id.cardRoot);
        ImageView deviceIcon = cardView.findViewById(R.id.ivDeviceIcon);
        TextView deviceNameView = cardView.findViewById(R.id.tvDeviceName);
        TextView pickedView = cardView.findViewById(R.id.tvPicked);
        TextView deviceModelView = cardView.findViewById(R.id.tvDeviceModel);
        TextView connectedBadge = cardView.findViewById(R.id.tvConnectedBadge);
        TextView statusBadge = cardView.findViewById(R.id.tvStatusBadge);
        TextView deviceVersionView = cardView.findViewById(R.id.tvVersion);

        Device device = authInfo.device;
        String deviceName = (device != null && !TextUtils.isEmpty(device.getName())) ? device.getName() : "未命名设备";
        deviceNameView.setText(deviceName);
        deviceModelView.setText(AppDetailActivity.deviceModelName(device));
        WatchDeviceImageLoader.showDeviceIcon(deviceIcon, deviceName);
        boolean watchConnected = authInfo.enabled;
        connectedBadge.setVisibility(watchConnected ? View.VISIBLE : View.GONE);

        String availabilityText = authInfo.app != null ?
                (authInfo.visible ? "已获取 · 已就绪" : "已获取 · 未就绪") : "未获取";
        statusBadge.setText(availabilityText);

        if(authInfo.app != null && authInfo.visible) {
            String appVersion = (authInfo.app != null && !TextUtils.isEmpty(authInfo.app.getVersion())) ?
                    authInfo.app.getVersion() : (this.appInfo != null ? this.appInfo.getVersion() : "未知");
            deviceVersionView.setText("版本: " + appVersion);
            deviceVersionView.setVisibility(View.VISIBLE);
        }
        else {
            deviceVersionView.setVisibility(View.GONE);
        }

        pickedView.setVisibility(selected ? View.VISIBLE : View.GONE);

        int accentColor = this.getColor(R.color.store_primary_blue);
        int inactiveColor = this.getColor(R.color.post_accent);
        int bgColor = this.getColor(R.color.store_bg_secondary);
        int borderColor = this.getColor(R.color.store_border);

        // A selected card blends 10% toward the accent color and gets an accent stroke of 2 dp and
        // 6 dp elevation. A connected but unselected card blends 6% and gets a 2 dp stroke at
        // alpha 102. Otherwise the card keeps the plain background with a 1 dp border.
        int cardBgColor = selected ? AppDetailActivity.blendColor(bgColor, 0.1f, accentColor) :
                (watchConnected ? AppDetailActivity.blendColor(bgColor, 0.06f, accentColor) : bgColor);
        int strokeColor = selected ? accentColor :
                (watchConnected ? Color.argb(102, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor)) : borderColor);

        cardRoot.setCardBackgroundColor(cardBgColor);
        cardRoot.setStrokeColor(strokeColor);
        cardRoot.setStrokeWidth(selected || watchConnected ? dp(2) : dp(1));
        cardRoot.setCardElevation(selected ? dp(6) : INITIAL_STATE);

        // The radius of 99 dp turns the badge into a pill, tinted with the accent color when
        // connected and the inactive color when not.
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setCornerRadius(dp(99));
        int badgeColor = watchConnected ? accentColor : inactiveColor;
        badgeBackground.setColor(AppDetailActivity.blendColor(bgColor, 0.1f, badgeColor));
        badgeBackground.setStroke(dp(1), Color.argb(102, Color.red(badgeColor), Color.green(badgeColor), Color.blue(badgeColor)));
        statusBadge.setBackground(badgeBackground);
        statusBadge.setTextColor(watchConnected ? accentColor : inactiveColor);

        if(deviceVersionView != null && deviceVersionView.getVisibility() == View.VISIBLE) {
            deviceVersionView.setTextColor(selected ? accentColor : this.getColor(R.color.store_text_primary));
        }
    }

    /**
     * The isMainThread argument is stored as quickInstallMode and decides whether each failure
     * opens the failure dialog or shows a toast. The checks run in order: a local file exists, the
     * target watch is connected, the install binary is extracted, and the bridge says it can
     * install.
     */
    public final void installPackageToWatch(DeviceAppSelection authInfo, LocalAppPackage localPackage, boolean isMainThread) {
        this.quickInstallMode = isMainThread;
        if(localPackage == null || !localPackage.hasLocalFile()) {
            if(isMainThread) {
                this.showInstallFailure("准备向手表传输安装包", "安装包未就绪");
            }
            else {
                Toast.makeText(this, "安装包未就绪，请先前往构建页下载", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // A selection without a device looks up a null UID, and the lookup then decides
        // connectivity.
        DeviceInfo deviceInfo = DeviceLookup.findDeviceInfo(this,
                authInfo != null && authInfo.device != null ? authInfo.device.getUid() : null);
        if(deviceInfo == null || !deviceInfo.connected) {
            if(isMainThread) {
                this.showInstallFailure("连接目标手表", "目标手表未连接或连接尚未就绪，请连接后重试");
            }
            else {
                Toast.makeText(this, "目标手表未连接或连接尚未就绪，请先连接该设备", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        try {
            File binFile = this.packageStore.extractInstallBin(localPackage);
            // The extracted binary is shared as a content URI through the app's FileProvider
            // authority, which is the package name plus ".fileprovider".
            Uri installUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", binFile);
            WatchBridgeDispatcher bridge = AssistantConstants.defaultHolder;
            bridge.initBridge(this.getApplicationContext());
            if(!bridge.canInstall(deviceInfo, installUri, this.getApplicationContext())) {
                if(isMainThread) {
                    this.showInstallFailure("检查手表安装能力", "当前设备不支持直接安装该应用");
                }
                else {
                    Toast.makeText(this, "当前设备不支持直接安装该应用", Toast.LENGTH_LONG).show();
                }
                return;
            }

            // The progress dialog and receiver are set up before the install call, so broadcasts
            // sent as soon as the bridge starts have a receiver to reach.
            this.installingPackage = localPackage;
            if(isMainThread) {
                this.statusMessage = "向手表传输安装包";
            }
            this.showInstallProgressDialog();
            this.registerInstallReceiver();

            bridge.initBridge(this.getApplicationContext());
            bridge.installPackage(deviceInfo, installUri, this.getApplicationContext());
        }
        catch(Exception e) {
            this.resetInstallState();
            if(isMainThread) {
                this.showInstallFailure("启动手表安装", e.getMessage());
            }
            else {
                Toast.makeText(this, "软件内安装失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
