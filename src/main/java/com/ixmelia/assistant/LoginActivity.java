/*
 * Runs the sign-in screen. onCreate sends a user who already has a stored token straight to
 * MainActivity; otherwise it binds the welcome, login, register and forgot-password views to
 * listeners and starts three background loads. Requests run on authRepository's executor, and
 * their results come back through ConfigListener callbacks. On a successful login,
 * handleLoginSuccess writes the token and user info into userSession's preferences and shows a
 * risk notice before anything else happens. The three pages share one screen and are swapped by
 * switchPage, while onDestroy releases countDownTimer and the captcha helper; goToMain always
 * clears the task and finishes this activity.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.geetest.sdk.GT3GeetestUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import guard.ActivityGuard;
import app.watch.WatchBridgeDispatcher;
import tasks.TaskRunnable;
import app.task.BackgroundTask;
import ui.BaseActivity;

public class LoginActivity extends BaseActivity {

    public LinearLayout layoutCode;
    public TextInputEditText etEmail;
    public TextInputEditText etPassword;
    public TextInputEditText etCode;
    public Button btnSendCode;
    public Button btnLogin;
    public ProgressBar progressBar;
    public TextView tvCaptchaHint;
    public SeekBar seekBarCaptcha;
    public TextView tvErrorMessage;
    public TextView tvRegister;
    public TextView tvForgotPassword;

    // 页面控制
    public LinearLayout loginPage;
    public LinearLayout registerPage;
    public LinearLayout forgotPasswordPage;

    // 注册页面组件
    public TextInputEditText etRegUsername;
    public TextInputEditText etRegEmail;
    public TextInputEditText etRegCode;
    public TextInputEditText etRegPassword;
    public TextInputEditText etRegConfirmPassword;
    public Button btnRegSendCode;
    public Button btnSubmitRegister;

    // 忘记密码页面组件
    public TextInputEditText etFpEmail;
    public TextInputEditText etFpCode;
    public TextInputEditText etFpNewPassword;
    public TextInputEditText etFpConfirmNewPassword;
    public Button btnFpSendCode;
    public Button btnSubmitForgotPassword;

    // 切换按钮
    public TextView tvBackToLoginFromRegister;
    public TextView tvBackToLoginFromForgot;

    // 底部链接
    public TextView tvTermsLink;
    public TextView tvPrivacyLink;

    /**
     * Null until a countdown is started, which is why onDestroy checks it before cancelling.
     */
    public CountDownTimer countDownTimer;
    public ApiService authRepository;

    public WatchBridgeDispatcher userSession;
    /**
     * Chooses the branch in submitLogin: true sends email and password, false sends email and the
     * typed code.
     */
    public boolean passwordLoginMode = true;
    /**
     * Read once in onResume, which clears it before navigating so the jump to MainActivity happens
     * a single time.
     */
    public boolean pendingMainNavigation = false;
    /**
     * Built in onCreate before the token check, so it exists even when the activity leaves early;
     * onDestroy casts its owner to GT3GeetestUtils to release it.
     */
    public DownloadCallback geetestHelper;
    public boolean captchaPassed = false;
    public int retryCount = 0;
    public ImageButton btnTogglePassword;
    public ImageButton btnToggleRegisterPassword;
    public ImageButton btnToggleConfirmPassword;
    public ImageButton btnToggleNewPassword;
    public ImageButton btnToggleConfirmNewPassword;
    public Typeface regularTypeface;
    public Typeface blackTypeface;
    public FooterConfig footerConfig;

    public LinearLayout welcomeContainer;
    public ScrollView loginFormScroll;
    public TextView btnWelcomeStart;
    public TextView tvWelcomeLogin;
    public TextView tvWelcomeTitle;
    public TextView tvWelcomeBrand;
    public ImageView ivWelcomeBrandIcon;
    public EllipseClipImageView imgLogo;

    // 反馈群相关视图
    public View tvFeedbackGroup;
    public TabLayout tabLayout;
    public View layoutPassword;
    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // When the guard disallows this activity, the saved state is dropped so nothing from it is
        // restored.
        super.onCreate(ActivityGuard.isAllowed(this) ? savedInstanceState : null);
        // Returning here happens before setContentView, so every view field stays null on this
        // path.
        if (ActivityGuard.redirectIfBlocked(this)) {
            return;
        }
        setContentView(R.layout.activity_login);

        // These three are created before the token check because goToMain and onDestroy's captcha
        // cleanup still need them when the login UI is skipped.
        authRepository = new ApiService(this);
        geetestHelper = new DownloadCallback(this, authRepository);
        userSession = new WatchBridgeDispatcher(this);
        // An existing token skips the whole form; the early return leaves all view fields unset.
        if (userSession.hasToken()) {
            goToMain(false);
            return;
        }

        welcomeContainer = findViewById(R.id.welcomeContainer);
        loginFormScroll = findViewById(R.id.loginFormScroll);
        btnWelcomeStart = findViewById(R.id.btnWelcomeStart);
        tvWelcomeLogin = findViewById(R.id.tvWelcomeLogin);
        tvWelcomeTitle = findViewById(R.id.tvWelcomeTitle);
        tvWelcomeBrand = findViewById(R.id.tvWelcomeBrand);
        ivWelcomeBrandIcon = findViewById(R.id.ivWelcomeBrandIcon);
        imgLogo = findViewById(R.id.imgLogo);
        tvTermsLink = findViewById(R.id.tvTermsLink);
        tvPrivacyLink = findViewById(R.id.tvPrivacyLink);
        tabLayout = findViewById(R.id.tabLayout);
        layoutPassword = findViewById(R.id.layoutPassword);
        layoutCode = findViewById(R.id.layoutCode);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        etCode = findViewById(R.id.etCode);
        btnSendCode = findViewById(R.id.btnSendCode);
        btnLogin = findViewById(R.id.btnLogin);
        progressBar = findViewById(R.id.progressBar);
        tvCaptchaHint = findViewById(R.id.tvCaptchaHint);
        seekBarCaptcha = findViewById(R.id.seekBarCaptcha);
        tvErrorMessage = findViewById(R.id.tvErrorMessage);
        tvRegister = findViewById(R.id.tvRegister);
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        tvFeedbackGroup = findViewById(R.id.tvFeedbackGroup);

        loginPage = findViewById(R.id.loginPage);

        registerPage = findViewById(R.id.registerPage);
        forgotPasswordPage = findViewById(R.id.forgotPasswordPage);

        etRegUsername = findViewById(R.id.etRegUsername);
        etRegEmail = findViewById(R.id.etRegEmail);
        etRegCode = findViewById(R.id.etRegCode);
        etRegPassword = findViewById(R.id.etRegPassword);
        etRegConfirmPassword = findViewById(R.id.etRegConfirmPassword);
        btnRegSendCode = findViewById(R.id.btnRegSendCode);
        btnSubmitRegister = findViewById(R.id.btnSubmitRegister);

        etFpEmail = findViewById(R.id.etFpEmail);
        etFpCode = findViewById(R.id.etFpCode);
        etFpNewPassword = findViewById(R.id.etFpNewPassword);
        etFpConfirmNewPassword = findViewById(R.id.etFpConfirmNewPassword);
        btnFpSendCode = findViewById(R.id.btnFpSendCode);
        btnSubmitForgotPassword = findViewById(R.id.btnSubmitForgotPassword);

        tvBackToLoginFromRegister = findViewById(R.id.tvBackToLoginFromRegister);
        tvBackToLoginFromForgot = findViewById(R.id.tvBackToLoginFromForgot);

        btnTogglePassword = findViewById(R.id.btnTogglePassword);
        btnToggleRegisterPassword = findViewById(R.id.btnToggleRegisterPassword);
        btnToggleConfirmPassword = findViewById(R.id.btnToggleConfirmPassword);
        btnToggleNewPassword = findViewById(R.id.btnToggleNewPassword);
        btnToggleConfirmNewPassword = findViewById(R.id.btnToggleConfirmNewPassword);

        // 绑定 Tab 与各按钮的事件
        tabLayout.addOnTabSelectedListener(new LoadStateListener(this, 0));
        btnWelcomeStart.setOnClickListener(new LoginClickListener(this, 0));
        tvWelcomeLogin.setOnClickListener(new LoginClickListener(this, 2));
        ivWelcomeBrandIcon.setOnClickListener(new LoginClickListener(this, 4));
        btnSendCode.setOnClickListener(new LoginClickListener(this, 5));
        btnLogin.setOnClickListener(new LoginClickListener(this, 6));
        tvRegister.setOnClickListener(new LoginClickListener(this, 7));
        tvForgotPassword.setOnClickListener(new LoginClickListener(this, 8));
        tvBackToLoginFromRegister.setOnClickListener(new LoginClickListener(this, 9));
        tvBackToLoginFromForgot.setOnClickListener(new LoginClickListener(this, 10));
        btnRegSendCode.setOnClickListener(new LoginClickListener(this, 12));
        btnSubmitRegister.setOnClickListener(new LoginClickListener(this, 11));
        btnFpSendCode.setOnClickListener(new LoginClickListener(this, 13));
        btnSubmitForgotPassword.setOnClickListener(new LoginClickListener(this, 14));
        btnTogglePassword.setOnClickListener(new LoginClickListener(this, 15));
        btnToggleRegisterPassword.setOnClickListener(new LoginClickListener(this, 16));
        btnToggleConfirmPassword.setOnClickListener(new LoginClickListener(this, 17));
        btnToggleNewPassword.setOnClickListener(new LoginClickListener(this, 18));
        btnToggleConfirmNewPassword.setOnClickListener(new LoginClickListener(this, 19));
        tvFeedbackGroup.setOnClickListener(new LoginClickListener(this, 20));
        tvTermsLink.setOnClickListener(new LoginClickListener(this, 1));
        tvPrivacyLink.setOnClickListener(new LoginClickListener(this, 3));

        // 隐藏旧的行内验证码提示 / 滑块
        tvCaptchaHint.setVisibility(View.GONE);
        seekBarCaptcha.setVisibility(View.GONE);

        etEmail.setOnFocusChangeListener(new LoginFocusListener(this, 0));
        etPassword.setOnFocusChangeListener(new LoginFocusListener(this, 1));
        etCode.setOnFocusChangeListener(new LoginFocusListener(this, 2));

        // 加载字体
        regularTypeface = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_3_55_regular_l3);
        blackTypeface = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_3_115_black);
        if (regularTypeface != null) {
            applyTypefaceRecursively(getWindow().getDecorView(), regularTypeface);
        }
        if (blackTypeface != null) {
            tvWelcomeTitle.setTypeface(blackTypeface);
            tvWelcomeBrand.setTypeface(blackTypeface);
        }

        // 欢迎页底部：同意条款文字，协议部分着色并加粗
        SpannableString spannableString = new SpannableString("登录/注册即表示您同意用户协议和隐私政策");
        spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.post_accent)), 11, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 11, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvWelcomeLogin.setText(spannableString);

        // 入场动画：图标与文字从左右两端滑入并淡入

        ivWelcomeBrandIcon.setAlpha(0f);
        tvWelcomeBrand.setAlpha(0f);
        ivWelcomeBrandIcon.setTranslationX(72f);
        tvWelcomeBrand.setTranslationX(-72f);
        ivWelcomeBrandIcon.animate().alpha(1f).translationX(0f).setStartDelay(500).setDuration(2200).setInterpolator(new DecelerateInterpolator(2.2f)).start();
        tvWelcomeBrand.animate().alpha(1f).translationX(0f).setStartDelay(500).setDuration(2200).setInterpolator(new DecelerateInterpolator(2.2f)).start();

        // 后台加载页面所需数据
        ApiService repository = this.authRepository;
        ConfigListener firstCallback = new ConfigListener(this, 5);
        repository.executor.execute(new CallbackTask(repository, 18, firstCallback));
        ApiService repository1 = this.authRepository;
        ConfigListener secondCallback = new ConfigListener(this, 1);
        repository1.executor.execute(new ApiResultTask(repository1, 24, secondCallback));
        this.authRepository.fetchNotices(new ConfigListener(this, 9));
    }

    /**
     * Rounds to the nearest pixel; for example, 16 dp at density 2.75 gives 44.0, which stays 44.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * The button is disabled and the progress bar shown before branching, so repeated taps cannot
     * queue a second request. The email is trimmed. In password mode the password is sent exactly
     * as typed and is not checked here. In code mode an empty code restores the button and spinner
     * and stops with a toast. The last BackgroundTask argument (4 or 5) and the callback index (7
     * or 8) tell the two requests apart.
     */
    public final void submitLogin(String captchaJSON) {
        final String email = etEmail.getText().toString().trim();
        btnLogin.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        if (passwordLoginMode) {
            String password = etPassword.getText().toString();
            ApiService repository = this.authRepository;
            ConfigListener callback = new ConfigListener(this, 7);
            repository.executor.execute(new BackgroundTask(repository, email, password, captchaJSON, callback, 4));
            return;
        }
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            btnLogin.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiService repository = this.authRepository;
        ConfigListener callback = new ConfigListener(this, 8);
        repository.executor.execute(new BackgroundTask(repository, email, code, captchaJSON, callback, 5));
    }

    /**
     * Static and given the activity explicitly. It resets the busy state, writes the token under
     * the "token" key straight into the session preferences and saves the user. Whatever comes
     * next is handed to the notice dialog as its confirm action, which carries loginResponse.
     */
    public static void handleLoginSuccess(LoginActivity activity, LoginResponse loginResponse) {
        activity.progressBar.setVisibility(View.GONE);
        activity.btnLogin.setEnabled(true);
        activity.clearError();
        WatchBridgeDispatcher session = activity.userSession;
        String token = loginResponse.getToken();
        ((SharedPreferences) session.prefs).edit().putString("token", token).apply();
        activity.userSession.saveUserInfo(loginResponse.getUser());
        ui.DialogHelper.show(activity, "玩机风险提示", "向手表安装第三方应用、修改设备内容或进行调试操作，可能造成耗电、卡顿、数据丢失、系统异常，甚至需要恢复出厂设置。\n\n平台内部分内容由创作者自行上传，请自行辨别来源、权限与安全性。因设备差异、操作不当或使用第三方内容造成的问题，需要由使用者自行承担，平台不承担相关责任。", null, false, "已知晓并继续", new UiActionTask(activity, 4, loginResponse), null, null, null, null);
    }

    /**
     * Empties the text as well as hiding it, so a later showError never briefly shows an old
     * message.
     */
    public final void clearError() {
        tvErrorMessage.setVisibility(View.GONE);
        tvErrorMessage.setText("");
    }

    public final void showError(String message) {
        tvErrorMessage.setText(message);
        tvErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Any previous error is cleared first. The caller's success and cancel handlers are wrapped in
     * a DownloadCallback, and startCaptcha receives the email, the purpose and the fixed 1.
     */
    public final void verifyCaptcha(String email, String purpose, StringCallback onSuccess, Runnable onCancel) {
        clearError();
        geetestHelper.startCaptcha(email, purpose, 1, new DownloadCallback(this, onSuccess, onCancel, 6));
    }

    /**
     * The shown flag is written before the group list is fetched, so the prompt appears at most
     * once per preferences store. A failed fetch still counts as shown, and every later call goes
     * straight to goToMain.
     */
    public final void showFeedbackGroupPrompt() {
        if (((SharedPreferences) userSession.prefs).getBoolean("feedback_group_prompt_shown", false)) {
            goToMain(false);
            return;
        }
        ((SharedPreferences) userSession.prefs).edit().putBoolean("feedback_group_prompt_shown", true).apply();
        ApiService repository = this.authRepository;
        TaskRunnable callback = new TaskRunnable(this, true, 3);
        repository.executor.execute(new ExecutorTask(repository, callback, 10));
    }

    /**
     * The button and the cancel listener both receive continueAfterDismiss, so closing by button
     * or by back passes the same choice on.
     */
    public static void showFeedbackGroupFailure(LoginActivity activity, boolean continueAfterDismiss) {
        new AlertDialog.Builder(activity).setTitle("请添加反馈群").setMessage("反馈群列表暂时获取失败。后续可以在登录页或帮助页面再次打开，遇到问题能更快得到帮助。").setPositiveButton("知道了", new LoginDialogClickListener(activity, continueAfterDismiss)).setOnCancelListener(new LoginCancelListener(activity, continueAfterDismiss, 1)).show();
    }

    /**
     * Null or empty HTML shows a toast naming the unavailable title instead of a dialog. The body
     * is parsed with the legacy HTML mode. The window is styled in the show listener, and the
     * button is styled only after show() inflates the dialog.
     */
    public final void showPolicyDialog(String title, String html) {
        if (TextUtils.isEmpty(html)) {
            Toast.makeText(this, title.concat("暂时不可用"), Toast.LENGTH_SHORT).show();
            return;
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_glass_policy, null);
        TextView tvDialogTitle = dialogView.findViewById(R.id.tvDialogTitle);
        TextView tvDialogContent = dialogView.findViewById(R.id.tvDialogContent);
        Button btnPrimary = dialogView.findViewById(R.id.btnPrimary);

        tvDialogTitle.setText(title);
        tvDialogContent.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));

        if (regularTypeface != null) {
            tvDialogContent.setTypeface(regularTypeface);
            btnPrimary.setTypeface(regularTypeface);
        }
        if (blackTypeface != null) {
            tvDialogTitle.setTypeface(blackTypeface);
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(dialogView);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogWindowShowListener(this, dialog, 0));
        dialog.show();

        styleDialogButton(btnPrimary, true);
        btnPrimary.setOnClickListener(new DismissClickListener(dialog, 5));
    }

    /**
     * Null is ignored. A primary button gets the primary drawable and white text; any other gets
     * the secondary drawable and blue text.
     */
    public final void styleDialogButton(Button button, boolean isPrimary) {
        if (button == null) {
            return;
        }
        button.setBackgroundResource(isPrimary ? R.drawable.dialog_primary_action : R.drawable.dialog_secondary_action);
        button.setTextColor(getColor(isPrimary ? android.R.color.white : R.color.store_primary_blue));
    }

    /**
     * The transparent background lets the custom layout draw its own card. The width is 92 percent
     * of the screen and truncated, so 1080 px gives 993.
     */
    public final void styleDialogWindow(androidx.appcompat.app.AlertDialog dialog) {
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.92f);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // --- 页面控制辅助方法 ---
    public final void switchPage(LinearLayout pageToShow) {
        progressBar.setVisibility(View.GONE);
        clearError();

        View currentPage = null;
        if (loginPage.getVisibility() == View.VISIBLE) {
            currentPage = loginPage;
        } else if (registerPage.getVisibility() == View.VISIBLE) {
            currentPage = registerPage;
        } else if (forgotPasswordPage.getVisibility() == View.VISIBLE) {
            currentPage = forgotPasswordPage;
        }

        if (currentPage == pageToShow) {
            return;
        }

        UiActionTask showTask = new UiActionTask(this, 2, pageToShow);

        if (currentPage == null) {
            showTask.run();
        } else {
            currentPage.animate().alpha(0f).setDuration(160).withEndAction(new UiActionTask(currentPage, 3, showTask)).start();
        }
    }

    // --- 密码显示切换逻辑 ---
    public static void togglePasswordVisibility(TextInputEditText editText, ImageButton toggleButton) {
        if (editText == null || toggleButton == null) return;

        int selection = editText.getSelectionStart();
        // 根据 TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (0x90) 判断当前是否为明文状态
        int inputType = editText.getInputType();

        if ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            // 当前是密文，切换到明文
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            toggleButton.setImageResource(R.drawable.ic_login_eye); // 显示睁眼图标
        } else {
            // 当前是明文，切换到密文
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            toggleButton.setImageResource(R.drawable.ic_login_eye_off); // 显示闭眼图标
        }

        // 恢复光标位置
        editText.setSelection(Math.min(Math.max(selection, 0), editText.length()));
    }

    /**
     * Walks the tree depth-first. A view can be both a TextView and a ViewGroup, and then both
     * branches run; a view that is neither is left alone.
     */
    public static void applyTypefaceRecursively(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypefaceRecursively(group.getChildAt(i), typeface);
            }
        }
    }

    /**
     * super.onDestroy runs on both paths, but cleanup is skipped when the guard disallows the
     * activity.
     */
    @Override
    public final void onDestroy() {
        if (!ActivityGuard.isAllowed(this)) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        // Cancelling stops a running countdown from ticking after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (geetestHelper != null) {
            ((GT3GeetestUtils) geetestHelper.owner).destory();
        }
    }

    /**
     * Lets a navigation requested while the activity was in the background happen on the next
     * resume.
     */
    @Override
    public final void onResume() {
        if (!ActivityGuard.isAllowed(this)) {
            super.onResume();
            return;
        }
        super.onResume();
        if (pendingMainNavigation) {
            pendingMainNavigation = false;
            goToMain(false);
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK removes the login screen from the back stack. When the argument is
     * true, the skip-once signal is set both on MainActivity's static field and as an intent
     * extra.
     */
    public final void goToMain(boolean fromWelcomeRandom) {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (fromWelcomeRandom) {
            MainActivity.skipLoginOnce = true;
            intent.putExtra("com.ixmelia.assistant.EXTRA_SKIP_LOGIN_ONCE", true);
        }
        startActivity(intent);
        finish();
    }



}
