/*
 * Shows a guide for the all-files-access permission. onCreate shows an optional error message
 * taken from the intent, wires the back, settings and done buttons to AllFilesAccessClickListener
 * indices 0 to 2, and fills the status. refreshPermissionStatus runs at creation and again on each
 * verified resume, so coming back from system settings updates the screen. statusText and
 * actionButton are the state shared between these methods.
 */
package com.ixmelia.assistant;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ui.BaseActivity;
import guard.ActivityGuard;

public class AllFilesAccessGuideActivity extends BaseActivity {
    public static final int DEFAULT_STATE;
    /**
     * Both fields are assigned in onCreate and stay null if onCreate returned early after a
     * redirect.
     */
    public Button actionButton;
    public TextView statusText;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Saved state is passed on only when canRestoreState returns true.
        super.onCreate(ActivityGuard.canRestoreState(this) ? savedInstanceState : null);
        if (ActivityGuard.isRedirected(this)) {
            return;
        }

        setContentView(R.layout.activity_all_files_access_guide);

        ImageView btnBack = findViewById(R.id.btnBack);
        TextView tvErrorMessage = findViewById(R.id.tvErrorMessage);
        statusText = findViewById(R.id.tvPermissionStatus);
        actionButton = findViewById(R.id.btnOpenSettings);

        String errorMessage = getIntent().getStringExtra("extra_error_message");
        // A null, empty or whitespace-only message hides the view; otherwise the trimmed text is
        // shown after a prefix.
        if (errorMessage != null && !errorMessage.trim().isEmpty()) {
            tvErrorMessage.setText("本次失败信息：" + errorMessage.trim());
        } else {
            tvErrorMessage.setVisibility(View.GONE);
        }

        btnBack.setOnClickListener(new AllFilesAccessClickListener(this, 0));
        actionButton.setOnClickListener(new AllFilesAccessClickListener(this, 1));
        findViewById(R.id.btnDone).setOnClickListener(new AllFilesAccessClickListener(this, 2));

        refreshPermissionStatus();
    }

    @Override
    public final void onResume() {
        // Both branches call super.onResume. Only a verified activity whose statusText was set
        // goes on to refresh, which skips the case where onCreate returned before finding the
        // views.
        if (!ActivityGuard.isVerified(this)) {
            super.onResume();
        } else {
            super.onResume();
            if (statusText != null) {
                refreshPermissionStatus();
            }
        }
    }

    public final void refreshPermissionStatus() {
        boolean granted;

        // Environment.isExternalStorageManager exists only from API 30; below that level, the
        // status is always treated as granted.
        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                granted = true;
            } else {
                granted = false;
            }
        } else {
            granted = true;
        }

        if (granted) {
            statusText.setText("权限状态：已开启");
        } else {
            statusText.setText("权限状态：未开启");
        }

        int color = granted ? R.color.gb_wa_success : R.color.gb_wa_danger;
        statusText.setTextColor(getColor(color));

        // The settings button is enabled only while the permission is missing, and its text
        // changes to match the state.
        actionButton.setEnabled(!granted);
        if (granted) {
            actionButton.setText("权限已开启");
        } else {
            actionButton.setText("前往授权");
        }
    }
}
