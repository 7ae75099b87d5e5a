/*
 * Builds the help and feedback screen and tracks whether a helper package is already stored on the
 * device. onCreate inflates the layout, wires listeners that share this activity, shows a loading
 * placeholder in the feedback-group list, and hands a background task to the ApiService executor
 * with a callback built around this activity. Group rows come from createGroupView, which sizes
 * everything through dpToPx. updateDownloadState checks for a locally stored helper APK matching
 * the selected device radio button and switches the download area to a finished state when one
 * exists. The page content fades and slides in once setup ends.
 */
package com.ixmelia.assistant;

import android.view.Gravity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import api.HuaweiDeviceStore;

import java.io.File;

/**
 * 问题反馈页面
 */
public class HelpFeedbackActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    public ApiService feedbackGroupLoader;
    public LinearLayout feedbackGroupsLayout;
    public RadioGroup deviceVersionGroup;
    public RadioButton oldDeviceButton;
    public LinearLayout downloadProgressLayout;
    public ProgressBar downloadProgressBar;
    public TextView downloadProgressText;
    public Button downloadHelperButton;
    public Button installHelperButton;
    /**
     * Set only by updateDownloadState when the matching APK exists; if no file is found the field
     * keeps its earlier value.
     */
    public File helperApkFile;
    public boolean pending = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Saved state reaches the superclass only when canRestoreState allows it, and setup stops
        // early when redirectIfNeeded reports a redirect.
        super.onCreate(guard.ActivityGuard.canRestoreState(this) ? savedInstanceState : null);
        if (guard.ActivityGuard.redirectIfNeeded(this)) return;
        setContentView(R.layout.activity_help_feedback);

        feedbackGroupLoader = new ApiService(this);

        ImageView btnBack = findViewById(R.id.btnBack);
        Button btnVisitWebsite = findViewById(R.id.btnVisitWebsite);
        feedbackGroupsLayout = findViewById(R.id.layoutFeedbackGroups);
        deviceVersionGroup = findViewById(R.id.rgDeviceVersion);
        oldDeviceButton = findViewById(R.id.rbOldDevice);
        RadioButton newDeviceButton = findViewById(R.id.rbNewDevice);
        downloadProgressLayout = findViewById(R.id.layoutDownloadProgress);
        downloadProgressBar = findViewById(R.id.progressBarDownload);
        downloadProgressText = findViewById(R.id.tvDownloadProgress);
        downloadHelperButton = findViewById(R.id.btnDownloadHelper);
        installHelperButton = findViewById(R.id.btnInstallHelper);

        // The click listeners share one class and are told apart by the int code: 0 for back, 1
        // for the website button, 2 for download, 3 for install.
        btnBack.setOnClickListener(new HelpFeedbackClickListener(this, 0));
        if (btnVisitWebsite != null) {
            btnVisitWebsite.setBackgroundTintList(null);
            btnVisitWebsite.setStateListAnimator(null);
        }
        if (downloadHelperButton != null) {
            downloadHelperButton.setBackgroundTintList(null);
            downloadHelperButton.setStateListAnimator(null);
        }
        if (installHelperButton != null) {
            installHelperButton.setBackgroundTintList(null);
            installHelperButton.setStateListAnimator(null);
        }
        // The list is cleared before the placeholder is added, so only one loading row is shown.
        // The placeholder is built with a null group and so gets no click handler.
        feedbackGroupsLayout.removeAllViews();
        TextView loadingView = createGroupView("正在获取反馈群...", null);
        feedbackGroupsLayout.addView(loadingView);
        ApiService loader = feedbackGroupLoader;
        HuaweiDeviceStore callback = new HuaweiDeviceStore(15, this);
        // Loading runs on the loader's executor rather than the UI thread; the callback object
        // carries a reference to this activity so its result can reach the list.
        loader.executor.execute(new ExecutorTask(loader, callback, 10));
        btnVisitWebsite.setOnClickListener(new HelpFeedbackClickListener(this, 1));
        deviceVersionGroup.setOnCheckedChangeListener(new RadioCheckListener(this, 0));
        downloadHelperButton.setOnClickListener(new HelpFeedbackClickListener(this, 2));
        installHelperButton.setOnClickListener(new HelpFeedbackClickListener(this, 3));
        // Runs once at startup so a helper APK downloaded in an earlier session is shown as
        // already available.
        updateDownloadState();
        View page = findViewById(android.R.id.content);
        if (page != null) {
            // The content view starts fully transparent and 18 pixels lower, then eases to its
            // normal place over 360 ms.
            page.setAlpha(0.0f);
            page.setTranslationY(18.0f);
            page.animate()
                    .alpha(1.0f)
                    .translationY(0.0f)
                    .setDuration(360L)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    /**
     * Shrinks the view to 97% on both axes over 70 ms and then runs a ViewRunnable on the same
     * view as the end action; a null view is ignored.
     */
    public static void animatePress(View view) {
        if (view == null) return;
        view.animate()
                .scaleX(0.97f)
                .scaleY(0.97f)
                .setDuration(70L)
                .withEndAction(new ViewRunnable(view, 5))
                .start();
    }

    public final TextView createGroupView(String text, FeedbackGroup group) {
        TextView textView = new TextView(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the list width and grows
        // with its text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dpToPx(8);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMinHeight(dpToPx(58));
        textView.setPadding(dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8));
        textView.setText(text);
        textView.setTextSize(14.0f);
        textView.setTextColor(getResources().getColor(R.color.post_text));
        textView.setBackgroundResource(R.drawable.profile_menu_item_bg);
        // Only rows backed by a group become clickable and focusable, so status or placeholder
        // rows stay inert.
        if (group != null) {
            textView.setClickable(true);
            textView.setFocusable(true);
            textView.setOnClickListener(new DispatchingClickListener(this, 5, group));
        }
        return textView;
    }

    public final int dpToPx(int i) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 58 dp gives
        // 159.5 + 0.5 = 160 px.
        return (int) ((getResources().getDisplayMetrics().density * i) + 0.5f);
    }

    public final void updateDownloadState() {
        File destFile = new File(getFilesDir(), "packages");
        if (destFile.exists()) {
            // The old-device file is chosen only when that radio button exists and is checked; any
            // other state looks for the new-device file.
            File file = new File(destFile, oldDeviceButton != null && oldDeviceButton.isChecked() ? "debug_helper_old.apk" : "debug_helper_new.apk");
            // When no file is found nothing is changed, so the download controls keep whatever
            // state they already had.
            if (file.exists()) {
                helperApkFile = file;
                downloadProgressLayout.setVisibility(View.VISIBLE);
                downloadProgressBar.setProgress(100);
                downloadProgressText.setText("已检测到本地安装包，保存在应用数据目录");
                downloadHelperButton.setEnabled(true);
                downloadHelperButton.setText("重新下载调测助手");
                installHelperButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
