/*
 * Runs the build screen for one order. It reads the order ID from the intent and starts an order
 * lookup on the ApiService executor. handleStatus turns each BuildStatus into icon, text, progress
 * and button changes. While a status is still in progress, handleStatus calls schedulePoll, which
 * posts a TimeoutTask on the main-thread handler three seconds later. Final statuses and onDestroy
 * call cancelPoll so no poll stays queued. signingType, retryCount and hapRetryCount are shared
 * state: handleStatus writes them, and handleStatus and onDownload read them to pick the download
 * route and the retry buttons.
 */
package com.ixmelia.assistant;

import android.view.Gravity;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.card.MaterialCardView;

import ui.BaseActivity;
import app.watch.WatchBridgeDispatcher;
import guard.ActivityGuard;
import app.task.BackgroundTask;
import tasks.TimeoutTask;

import java.io.File;

public class BuildActivity extends BaseActivity {
    /** Log tag (read by ViewRunnable kind 0). */
    public static final String TAG = "BuildActivity";
    /**
     * Each icon string is one supplementary code point built with Character.toChars, so it is two
     * chars long. The icons are meant to be drawn in tvStatusIcon, which gets the symbol font in
     * onCreate when that font loads.
     */
    public static final String ICON_DEFAULT = new String(Character.toChars(984206));
    public static final String ICON_TIP = new String(Character.toChars(983702));
    public static final String ICON_SUCCESS = new String(Character.toChars(983055));
    public static final String ICON_ERROR = new String(Character.toChars(983305));
    public static final String ICON_LOADING = new String(Character.toChars(984566));
    public static final String ICON_SEND = new String(Character.toChars(983255));
    public static final String ICON_ORDER = new String(Character.toChars(983236));
    public static final String ICON_SIGN = new String(Character.toChars(983451));

    public ImageView ivIcon;
    public View viewStatusBg;
    public TextView tvAppName;
    public TextView tvDeviceInfo;
    public TextView tvSigningType;
    public TextView tvStatusIcon;
    public TextView tvStatusText;
    public TextView tvStatusDesc;
    public TextView tvTipIcon;
    public LinearLayout layoutProgress;
    public ProgressBar progressBar;
    public TextView tvProgress;
    public TextView tvProgressHint;
    public Button btnStartBuild;
    public Button btnDownload;
    public Button btnInstall;
    public Button btnRebuild;
    public Button btnBuildUpdate;
    public TextView tvBuildFaq;
    public TextView tvTip;
    public TextView tvOrderId;
    public TextView tvOrderPrice;
    public TextView tvPaidAt;
    public ApiService apiService;
    public WatchBridgeDispatcher dispatcher;
    /**
     * Maps a LocalAppPackage record to the local File that a HAP download is written to.
     */
    public DownloadManager packageStore;
    public String orderId;
    /**
     * May be null. onDownload then falls back to the name "app", app id 0 and null version and
     * device fields.
     */
    public Order order;
    public String baseUrl;
    public int accentColor;
    public Typeface symbolTypeface;
    public Handler handler;
    /**
     * Holds the most recently scheduled poll so cancelPoll can remove it from the handler. It is
     * never cleared, so it may point at a task that has already run.
     */
    public TimeoutTask pollTask;
    public boolean autoStart;
    public boolean buildStarted;
    public ImageView btnBack;
    public View buildPanel;
    /**
     * Stays "auto" until a status carries a non-null signing type. With any other value,
     * onDownload opens the website install page instead of downloading.
     */
    public String signingType = "auto";
    /**
     * Empty until the first status arrives. A null status is also stored as empty.
     */
    public String currentStatus = "";
    /**
     * Copied from every status. After a failure, a rebuild is offered only while this is below 1.
     */
    public int retryCount = 0;
    /**
     * Copied from every status. A re-sign button is offered only while this is below 2.
     */
    public int hapRetryCount = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        // When ActivityGuard.isIntact is false, null is passed to super, so no saved state is
        // restored.
        super.onCreate(!ActivityGuard.isIntact(this) ? null : bundle);
        // A blocked activity returns before the layout is set, so every view field stays null.
        if (ActivityGuard.isBlocked(this)) return;
        setContentView(R.layout.activity_build);

        this.apiService = new ApiService(this);
        this.dispatcher = new WatchBridgeDispatcher(this);
        this.packageStore = new DownloadManager(this);
        // Removes "/api" from the API base, so a base of X/api becomes X. onDownload appends its
        // download path to this value.
        this.baseUrl = ApiService.getBaseUrl().replace("/api", "");
        // The handler is bound to the main looper, so delayed polls run on the UI thread, where
        // views may be changed.
        this.handler = new Handler(Looper.getMainLooper());
        this.accentColor = getColor(R.color.post_accent);
        this.orderId = getIntent().getStringExtra("order_id");
        this.autoStart = getIntent().getBooleanExtra("extra_auto_start", false);
        // A missing or empty order ID ends the screen at once, before any view lookup, listener or
        // request below runs.
        if (this.orderId == null || this.orderId.isEmpty()) {
            Toast.makeText(this, "订单ID无效", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        this.btnBack = findViewById(R.id.btnBack);
        this.ivIcon = findViewById(R.id.ivIcon);
        this.viewStatusBg = findViewById(R.id.viewStatusBg);
        this.tvAppName = findViewById(R.id.tvAppName);
        this.tvDeviceInfo = findViewById(R.id.tvDeviceInfo);
        this.tvSigningType = findViewById(R.id.tvSigningType);
        this.tvStatusIcon = findViewById(R.id.tvStatusIcon);
        this.tvStatusText = findViewById(R.id.tvStatusText);
        this.tvStatusDesc = findViewById(R.id.tvStatusDesc);
        this.tvTipIcon = findViewById(R.id.tvTipIcon);
        this.layoutProgress = findViewById(R.id.layoutProgress);
        this.progressBar = findViewById(R.id.progressBar);
        this.tvProgress = findViewById(R.id.tvProgress);
        this.tvProgressHint = findViewById(R.id.tvProgressHint);
        this.btnStartBuild = findViewById(R.id.btnStartBuild);
        this.btnDownload = findViewById(R.id.btnDownload);
        this.btnInstall = findViewById(R.id.btnInstall);
        this.btnRebuild = findViewById(R.id.btnRebuild);
        this.btnBuildUpdate = findViewById(R.id.btnBuildUpdate);
        this.tvBuildFaq = findViewById(R.id.tvBuildFaq);
        MaterialCardView cardTip = findViewById(R.id.cardTip);
        this.buildPanel = cardTip;
        this.tvTip = findViewById(R.id.tvTip);
        this.tvOrderId = findViewById(R.id.tvOrderId);
        this.tvOrderPrice = findViewById(R.id.tvOrderPrice);
        this.tvPaidAt = findViewById(R.id.tvPaidAt);

        // getFont may return null. In that case both icon views keep their default typeface.
        this.symbolTypeface = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.hmsymbol);
        if (this.symbolTypeface != null) {
            this.tvStatusIcon.setTypeface(this.symbolTypeface);
            this.tvTipIcon.setTypeface(this.symbolTypeface);
        }

        // Each clickable view gets its own BuildButtonListener, told apart by a kind number from 0
        // to 6.
        this.btnBack.setOnClickListener(new BuildButtonListener(this, 0));
        this.btnStartBuild.setOnClickListener(new BuildButtonListener(this, 1));
        this.btnDownload.setOnClickListener(new BuildButtonListener(this, 2));
        this.btnInstall.setOnClickListener(new BuildButtonListener(this, 3));
        this.btnRebuild.setOnClickListener(new BuildButtonListener(this, 4));
        this.btnBuildUpdate.setOnClickListener(new BuildButtonListener(this, 5));
        this.tvBuildFaq.setOnClickListener(new BuildButtonListener(this, 6));

        this.tvSigningType.setTextColor(this.accentColor);
        this.tvProgress.setTextColor(this.accentColor);
        this.tvBuildFaq.setTextColor(this.accentColor);
        this.tvStatusIcon.setTextColor(this.accentColor);
        this.tvTipIcon.setTextColor(this.accentColor);

        this.tvTipIcon.setText(ICON_TIP);
        // Clears the theme tint and press animation on four buttons. btnInstall is not reset and
        // keeps its layout styling.
        resetButtonStyle(this.btnStartBuild);
        resetButtonStyle(this.btnDownload);
        resetButtonStyle(this.btnRebuild);
        resetButtonStyle(this.btnBuildUpdate);

        // The false argument hides the progress row. The start button stays hidden until a status
        // reaches the default case in handleStatus.
        updateStatus("loading", "加载中...", "正在获取订单信息", false);
        this.btnStartBuild.setVisibility(View.GONE);

        // Runs the order lookup on the ApiService executor, off the UI thread. The result comes
        // back through BuildCallback kind 1.
        this.apiService.executor.execute(new ApiTaskRunnable(this.apiService, new BuildCallback(this, 1), this.orderId, 8));

        // Fades the content in from alpha 0 and 20 px lower to its resting place over 360 ms. The
        // animation is skipped if the content view is missing.
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.setAlpha(0f);
            contentView.setTranslationY(20f);
            contentView.animate().alpha(1f).translationY(0f).setDuration(360).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    @Override
    public final void onDestroy() {
        // When the guard check fails, only the platform teardown runs.
        if (!ActivityGuard.isIntact(this)) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        // Removes any queued poll so a delayed TimeoutTask does not run after the activity is
        // destroyed.
        cancelPoll();
    }

    public final void onConfirmBuild() {
        // Disabling the button first stops a second tap from sending another start request while
        // this one is in flight.
        this.btnStartBuild.setEnabled(false);
        this.btnStartBuild.setText("启动中...");
        this.buildStarted = true;
        // Sends the start request through ApiRequestTask on the executor. Its reply comes back
        // through BuildCallback kind 3.
        this.apiService.executor.execute(new ApiRequestTask(this.apiService, new BuildCallback(this, 3), this.orderId, 5));
    }

    public final void onDownload() {
        // With a non-auto signing type, nothing is downloaded: the browser opens the install page
        // for this order instead.
        if (!"auto".equals(this.signingType)) {
            String aquaUrl = ApiService.getBaseUrl().replace("/api", "") + "/install/" + this.orderId;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(aquaUrl)));
            return;
        }

        String name = this.order != null ? this.order.getAppName() : "app";
        // Replaces each of \ / : * ? " < > | with an underscore, so "A/B:C" becomes "A_B_C". This
        // keeps the name usable in a file path.
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        // baseUrl already lacks "/api", so the path re-adds it once, as
        // X/api/order/build/hap/<orderId>.
        String aquaUrl = this.baseUrl + "/api/order/build/hap/" + this.orderId;
        LocalAppPackage file = new LocalAppPackage(0);
        file.setAppId(this.order != null ? this.order.getAppId() : 0);
        file.setOrderId(this.orderId);
        file.setAppName(name);
        file.setVersion(this.order != null ? this.order.getAppVersion() : null);
        file.setDeviceId(this.order != null ? this.order.getDeviceId() : null);
        file.setDeviceName(this.order != null ? this.order.getDeviceName() : null);
        file.setDeviceModel(this.order != null ? this.order.getDeviceModel() : null);
        file.setSigningType(this.signingType);
        // The package record is filled in before this call, so packageStore can derive the target
        // file from it.
        File file2 = this.packageStore.getPackageFile(file);
        // The button is disabled before the thread starts, so a repeated tap cannot start a second
        // download.
        this.btnDownload.setEnabled(false);
        this.btnDownload.setText("下载中...");
        Toast.makeText(this, "开始下载HAP安装包", Toast.LENGTH_SHORT).show();
        final String token = this.dispatcher.getToken();
        // The download runs on a new plain thread, not the API executor. BackgroundTask receives
        // the URL, the dispatcher token, the target file and the package record.
        new Thread(new BackgroundTask(this, aquaUrl, token, file2, file, 8)).start();
    }

    /**
     * Static and given the activity explicitly. Progress steps are fixed per status: queued 5,
     * command_sent 15, whitelist 30, building 50, completed without a signed file 80, signing 90,
     * and each of these schedules the next poll. failed, signed, pending_manual and the other
     * completed cases cancel polling. Any other status, including null, shows the start button.
     */
    public static void handleStatus(BuildActivity activity, final BuildStatus buildStatus) {
        String status = buildStatus.getStatus();
        int queuePosition = buildStatus.getQueuePosition();
        activity.currentStatus = status != null ? status : "";
        activity.retryCount = buildStatus.getRetryCount();
        activity.hapRetryCount = buildStatus.getHapRetryCount();
        String signingType = buildStatus.getSigningType();
        // A null signing type keeps the previous value instead of resetting it.
        if (signingType != null) {
            activity.signingType = signingType;
        }
        // Switching on "" instead of a null status sends null to default rather than throwing
        // NullPointerException.
        String statusString = status != null ? status : "";
        switch (statusString) {
            case "whitelist":
                activity.updateStatus("order", "添加白名单中...", "正在添加设备白名单", true);
                activity.animateProgress(30);
                activity.setProgressHint("正在添加设备白名单...");
                activity.schedulePoll();
                return;
            case "building":
                activity.updateStatus("build", "构建中...", "正在构建应用", true);
                activity.animateProgress(50);
                activity.setProgressHint("正在构建应用...");
                activity.schedulePoll();
                return;
            case "completed":
                String apFile = buildStatus.getSignedHapFile();
                // With auto signing, completed without a signed HAP file name means signing is
                // still under way, so polling continues at 80%. Once the name is present, the
                // screen matches the signed case.
                if ("auto".equals(activity.signingType)) {
                    if (apFile == null || apFile.isEmpty()) {
                        activity.updateStatus("order", "证书已生成", "P7B证书已生成，正在签名中", true);
                        activity.animateProgress(80);
                        activity.setProgressHint("正在签名中...");
                        activity.schedulePoll();
                        return;
                    } else {
                        activity.cancelPoll();
                        activity.updateStatus("success", "签名完成", "HAP安装包已就绪", false);
                        activity.setStatusBackground("#DCFCE7");
                        activity.btnDownload.setText("下载HAP安装包");
                        activity.btnDownload.setVisibility(View.VISIBLE);
                        activity.btnStartBuild.setVisibility(View.GONE);
                        // A hapRetryCount of 0 or 1 offers a re-sign. At 2 or more the rebuild
                        // button is hidden.
                        if (activity.hapRetryCount < 2) {
                            activity.btnRebuild.setVisibility(View.VISIBLE);
                            activity.btnRebuild.setText("重新签名HAP");
                            activity.btnRebuild.setEnabled(true);
                        } else {
                            activity.btnRebuild.setVisibility(View.GONE);
                        }
                        return;
                    }
                } else {
                    // Non-auto signing finishes on the website, so this shows the same screen as
                    // pending_manual.
                    activity.cancelPoll();
                    activity.updateStatus("success", "构建完成", "请前往网站完成构建和安装", false);
                    activity.setStatusBackground("#DCFCE7");
                    activity.btnDownload.setText("前往网站完成构建");
                    activity.btnDownload.setVisibility(View.VISIBLE);
                    activity.btnStartBuild.setVisibility(View.GONE);
                    activity.btnRebuild.setVisibility(View.GONE);
                    return;
                }
            case "failed":
                activity.cancelPoll();
                String message = buildStatus.getMessage();
                activity.updateStatus("error", "构建失败", message != null ? message : "请稍后重试或联系管理员", false);
                activity.setStatusBackground("#FEE2E2");
                activity.btnStartBuild.setVisibility(View.GONE);
                // Only a retryCount of 0 allows a rebuild. From 1 up, the button stays visible but
                // disabled and shows the retry-limit text.
                if (activity.retryCount < 1) {
                    activity.btnRebuild.setVisibility(View.VISIBLE);
                    activity.btnRebuild.setText("重新构建");
                    activity.btnRebuild.setEnabled(true);
                } else {
                    activity.btnRebuild.setVisibility(View.VISIBLE);
                    activity.btnRebuild.setText("已达重试上限");
                    activity.btnRebuild.setEnabled(false);
                }
                return;
            case "queued":
                // A queue position of 3 gives "3 tasks ahead". A position of 0 or below gives a
                // plain waiting message.
                activity.updateStatus("loading", "排队中...", queuePosition > 0 ? "前方还有 " + queuePosition + " 个任务" : "等待处理", true);
                activity.animateProgress(5);
                activity.setProgressHint("排队等待构建...");
                activity.schedulePoll();
                return;
            case "signed":
                activity.cancelPoll();
                activity.updateStatus("success", "签名完成", "HAP安装包已就绪", false);
                activity.setStatusBackground("#DCFCE7");
                activity.btnDownload.setText("下载HAP安装包");
                activity.btnDownload.setVisibility(View.VISIBLE);
                activity.btnStartBuild.setVisibility(View.GONE);
                if (activity.hapRetryCount < 2) {
                    activity.btnRebuild.setVisibility(View.VISIBLE);
                    activity.btnRebuild.setText("重新签名HAP");
                    activity.btnRebuild.setEnabled(true);
                } else {
                    activity.btnRebuild.setVisibility(View.GONE);
                }
                return;
            case "command_sent":
                activity.updateStatus("send", "下达指令...", "正在下达构建指令", true);
                activity.animateProgress(15);
                activity.setProgressHint("正在下达构建指令...");
                activity.schedulePoll();
                return;
            case "pending_manual":
                activity.cancelPoll();
                activity.updateStatus("success", "构建完成", "请前往网站完成构建和安装", false);
                activity.setStatusBackground("#DCFCE7");
                activity.btnDownload.setText("前往网站完成构建");
                activity.btnDownload.setVisibility(View.VISIBLE);
                activity.btnStartBuild.setVisibility(View.GONE);
                activity.btnRebuild.setVisibility(View.GONE);
                return;
            case "signing":
                activity.updateStatus("sign", "签名中...", "正在签名HAP包", true);
                activity.animateProgress(90);
                activity.setProgressHint("正在签名HAP包...");
                activity.schedulePoll();
                return;
            default:
                // The default case neither schedules nor cancels a poll and leaves the progress
                // hint as it was.
                activity.updateStatus("build", "准备构建", "点击下方按钮开始构建应用", false);
                activity.setStatusBackground("#EAFBF8");
                activity.btnStartBuild.setVisibility(View.VISIBLE);
                activity.btnStartBuild.setText("开始构建");
                activity.btnStartBuild.setEnabled(true);
                break;
        }
    }

    /**
     * Animates only forward. Going from 30 to 50 animates over 500 ms, while going from 90 back to
     * 5 jumps at once. The percent label shows the target value immediately in both cases.
     */
    public final void animateProgress(int i) {
        int currentProgress = this.progressBar.getProgress();
        if (i > currentProgress) {
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(this.progressBar, "progress", currentProgress, i);
            progressAnimator.setDuration(500);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.start();
        } else {
            this.progressBar.setProgress(i);
        }
        this.tvProgress.setText(i + "%");
    }

    /**
     * str picks the icon: loading and refresh share one, error and warning share one, and build
     * matches default. str must not be null, because a switch on a null String throws. z shows or
     * hides the progress row. The icon then grows from 90% to full size over 220 ms.
     */
    public final void updateStatus(String str, String str2, String str3, boolean z) {
        String icon;
        switch (str) {
            case "loading":
            case "refresh":
                icon = ICON_LOADING;
                break;
            case "success":
                icon = ICON_SUCCESS;
                break;
            case "error":
            case "warning":
                icon = ICON_ERROR;
                break;
            case "build":
                icon = ICON_DEFAULT;
                break;
            case "send":
                icon = ICON_SEND;
                break;
            case "sign":
                icon = ICON_SIGN;
                break;
            case "order":
                icon = ICON_ORDER;
                break;
            default:
                icon = ICON_DEFAULT;
                break;
        }
        this.tvStatusIcon.setText(icon);
        this.tvStatusText.setText(str2);
        this.tvStatusDesc.setText(str3);
        this.layoutProgress.setVisibility(z ? View.VISIBLE : View.GONE);
        this.tvStatusIcon.setScaleX(0.9f);
        this.tvStatusIcon.setScaleY(0.9f);
        this.tvStatusIcon.animate().scaleX(1f).scaleY(1f).setDuration(220).start();
    }

    public final void setProgressHint(String str) {
        if (this.tvProgressHint != null) {
            this.tvProgressHint.setText(str);
        }
    }

    /**
     * Paints viewStatusBg as an oval filled with the given color. It has a 1 dp ring in the accent
     * color at alpha 72 of 255.
     */
    public final void setStatusBackground(String color) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(Color.parseColor(color));
            // Rounds 1 dp to whole pixels. At density 2.75, 2.75 + 0.5 truncates to 3 px.
            int i = (int) ((getResources().getDisplayMetrics().density * 1) + 0.5f);
            drawable.setStroke(i, Color.argb(72, Color.red(this.accentColor), Color.green(this.accentColor), Color.blue(this.accentColor)));
            this.viewStatusBg.setBackground(drawable);
        } catch (Exception unused) {
        }
    }

    /**
     * Accepts null. It drops the tint list and state-list animator so the button's own background
     * shows unchanged when pressed.
     */
    public static void resetButtonStyle(Button button) {
        if (button == null) return;
        button.setBackgroundTintList(null);
        button.setStateListAnimator(null);
        button.setIncludeFontPadding(false);
        button.setGravity(Gravity.CENTER);
    }

    /**
     * Shrinks the view to 97% over 70 ms, then passes it to ViewRunnable kind 0 as the end action.
     */
    public static void animatePress(View view) {
        if (view == null) return;
        view.animate().scaleX(0.97f).scaleY(0.97f).setDuration(70).withEndAction(new ViewRunnable(view, 0)).start();
    }

    // Replaces any pending task with a new one that runs after three seconds.
    public final void schedulePoll() {
        cancelPoll();
        TimeoutTask task = this.pollTask = new TimeoutTask(4, this);
        this.handler.postDelayed(task, 3000);
    }

    /**
     * Removes only the queued callback. Calling this when nothing is queued has no effect, so it
     * may be called repeatedly.
     */
    public final void cancelPoll() {
        TimeoutTask task = this.pollTask;
        if (task != null) {
            this.handler.removeCallbacks(task);
        }
    }
}
