/*
 * Sets up the settings screen on create: it reads stored settings and the saved user through
 * WatchBridgeDispatcher, binds each row to a GeneralSettingsClickListener chosen by an integer
 * code, and fades the content in. refreshThemeSelection restyles the three theme options from the
 * stored mode. applyTheme saves a new mode, applies it as the app's night mode and restyles the
 * options. The auto-connect switch starts from the stored flag and reports changes to a
 * CheckedChangeHandler.
 */
package com.ixmelia.assistant;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import ui.BaseActivity;
import guard.ActivityGuard;
import app.watch.WatchBridgeDispatcher;

/**
 * General settings: nickname / QQ number / change password / theme / package cache / about / auto-connect.
 */
public class GeneralSettingsActivity extends BaseActivity {

    public static final int INITIAL_STATE = 0;

    public LinearLayout nicknameRow;
    public LinearLayout qqRow;
    public LinearLayout passwordRow;
    public TextView nicknameText;
    public TextView qqText;
    public TextView systemThemeView;
    public TextView lightThemeView;
    public TextView darkThemeView;
    public View clearCacheRow;
    public View aboutRow;
    public SwitchCompat autoConnectSwitch;
    public WatchBridgeDispatcher settingsStore;
    public ApiService accountHelper;

    /** Press effect: shrinks the view slightly, then runs the end action. */
    public static void animatePress(View v) {
        if (v == null) return;
        v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(70)
                .withEndAction(new ViewRunnable(v, 4)).start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Saved state is used only when the guard allows it; a blocked activity returns before any
        // view is set.
        super.onCreate(ActivityGuard.canRestoreState(this) ? savedInstanceState : null);
        if (ActivityGuard.isBlocked(this)) return;

        setContentView(R.layout.activity_general_settings);

        // Settings store and API service
        settingsStore = new WatchBridgeDispatcher(this);
        accountHelper = new ApiService(this);

        // Initialize views
        nicknameRow = findViewById(R.id.btnEditNickname);
        qqRow = findViewById(R.id.btnEditQQ);
        passwordRow = findViewById(R.id.btnChangePassword);
        nicknameText = findViewById(R.id.tvCurrentNickname);
        qqText = findViewById(R.id.tvCurrentQQ);
        systemThemeView = findViewById(R.id.tvThemeSystem);
        lightThemeView = findViewById(R.id.tvThemeLight);
        darkThemeView = findViewById(R.id.tvThemeDark);
        clearCacheRow = findViewById(R.id.btnManagePackageCache);
        aboutRow = findViewById(R.id.btnAboutApp);
        autoConnectSwitch = findViewById(R.id.switchAutoConnectRecentWatch);

        // Back button
        View back = findViewById(R.id.btnBack);
        // The integer selects the action inside the listener; each row gets its own code.
        back.setOnClickListener(new GeneralSettingsClickListener(this, 0));

        // Theme selection
        if (systemThemeView != null && lightThemeView != null && darkThemeView != null) {
            systemThemeView.setOnClickListener(new GeneralSettingsClickListener(this, 6));
            lightThemeView.setOnClickListener(new GeneralSettingsClickListener(this, 7));
            darkThemeView.setOnClickListener(new GeneralSettingsClickListener(this, 8));
            refreshThemeSelection();
        }

        if (autoConnectSwitch != null) {
            int accent = getColor(R.color.white);
            int muted = getColor(R.color.post_text_soft);
            // ColorStateList takes the first matching state set, so the checked state gets the
            // first color and any other state the second.
            int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{-android.R.attr.state_checked}};
            autoConnectSwitch.setThumbTintList(new ColorStateList(states, new int[]{accent, muted}));
            autoConnectSwitch.setTrackTintList(new ColorStateList(states, new int[]{-27392, -2630429}));
            // The stored flag, false when absent, is set before the listener is attached, so this
            // first setChecked doesn't reach the handler.
            autoConnectSwitch.setChecked(((SharedPreferences) settingsStore.target).getBoolean("auto_connect_recent_watch", false));
            autoConnectSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(this, 0));
        }

        View checkUpdate = findViewById(R.id.btnCheckUpdate);
        if (checkUpdate != null) checkUpdate.setOnClickListener(new GeneralSettingsClickListener(this, 1));

        // Package cache manager
        if (clearCacheRow != null) clearCacheRow.setOnClickListener(new GeneralSettingsClickListener(this, 5));

        // About app
        if (aboutRow != null) aboutRow.setOnClickListener(new GeneralSettingsClickListener(this, 9));

        // Account rows
        nicknameRow.setOnClickListener(new GeneralSettingsClickListener(this, 2));
        // These three rows are used without null checks, unlike the optional rows above, so the
        // layout must contain them.
        qqRow.setOnClickListener(new GeneralSettingsClickListener(this, 3));
        passwordRow.setOnClickListener(new GeneralSettingsClickListener(this, 4));

        // Load user data
        UserInfo user = settingsStore.getUserInfo();
        // Without a saved user the two texts keep the layout's values; an empty or null value
        // shows the not-set placeholder.
        if (user != null) {
            String nickname = user.getNickname();
            String qqNumber = user.getQqNumber();
            nicknameText.setText(TextUtils.isEmpty(nickname) ? "未设置" : nickname);
            qqText.setText(TextUtils.isEmpty(qqNumber) ? "未设置" : qqNumber);
        }

        View content = findViewById(android.R.id.content);
        if (content != null) {
            // The content starts transparent and 18 px lower, then eases into place over 360 ms.
            content.setAlpha(0f);
            content.setTranslationY(18f);
            content.animate().alpha(1f).translationY(0f).setDuration(360).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    public final void refreshThemeSelection() {
        String theme = settingsStore.getThemeMode();
        // Only an exact match of "system", "light" or "dark" highlights an option; any other
        // stored value leaves all three unselected.
        styleThemeOption(systemThemeView, "system".equals(theme));
        styleThemeOption(lightThemeView, "light".equals(theme));
        styleThemeOption(darkThemeView, "dark".equals(theme));
    }

    public final void applyTheme(String themeMode) {
        // The mode is stored before it is applied, then the options are restyled;
        // setDefaultNightMode can recreate started activities.
        settingsStore.setThemeMode(themeMode);
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(WatchBridgeDispatcher.nightMode(themeMode));
        refreshThemeSelection();
        Toast.makeText(this, "显示模式已更新", Toast.LENGTH_SHORT).show();
    }

    public final void styleThemeOption(TextView view, boolean selected) {
        if (view == null) return;
        int accent = getColor(R.color.post_accent);
        int soft = getColor(R.color.post_card_soft);
        int text = getColor(selected ? R.color.white : R.color.post_text);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        // Sizes round to the nearest pixel: at density 3.0 the 18 dp radius is 54 px and the 1 dp
        // stroke is 3 px.
        drawable.setCornerRadius((int) (18 * density + 0.5f));
        drawable.setColor(selected ? accent : soft);
        drawable.setStroke((int) (1 * density + 0.5f), selected ? accent : getColor(R.color.post_line));
        view.setBackground(drawable);
        view.setBackgroundTintList(ColorStateList.valueOf(selected ? accent : soft));
        view.setTextColor(text);
    }

}
