/*
 * Builds the about screen. Setup stops early when ActivityGuard redirects. Otherwise it lays the
 * page out edge to edge and applies window insets to the root view through an AgcLoginOptions
 * listener. It then fills in the title and the version label, and wires the back, open-source and
 * disclaimer buttons to AboutAppClickListener instances that differ only by the index 0, 1 or 2.
 */
package com.ixmelia.assistant;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import login.AgcLoginOptions;
import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;
import ui.BaseActivity;
import guard.ActivityGuard;

public class AboutAppActivity extends BaseActivity {
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Saved state reaches super only when canRestoreState returns true. Otherwise the activity
        // starts fresh.
        super.onCreate(ActivityGuard.canRestoreState(this) ? savedInstanceState : null);
        // When isRedirected is true, no layout is set and none of the views below exist.
        if (ActivityGuard.isRedirected(this)) {
            return;
        }

        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_about_app);

        View root = findViewById(R.id.aboutAppRoot);
        AgcLoginOptions options = new AgcLoginOptions(2);

        ViewCompat.setOnApplyWindowInsetsListener(root, options);
        ViewCompat.requestApplyInsets(root);

        TextView profileToolbarTitle = findViewById(R.id.profileToolbarTitle);
        profileToolbarTitle.setText(R.string.about_app_title);
        ImageView ivBack = findViewById(R.id.btnBack);
        if (ivBack != null) {
            ivBack.setOnClickListener(new AboutAppClickListener(this, 0));
        }

        TextView tvAppVersion = findViewById(R.id.tvAppVersion);
        if (tvAppVersion != null) {
            try {
                PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                long versionCode;
                // getLongVersionCode exists only from API 28, so older devices read the int
                // versionCode field instead.
                if (Build.VERSION.SDK_INT >= 28) {
                    versionCode = packageInfo.getLongVersionCode();
                } else {
                    versionCode = packageInfo.versionCode;
                }

                // The label is the version prefix followed by the name and the code in
                // parentheses; for example, name 1.2.0 and code 12 give "1.2.0 (12)" after the
                // prefix.
                tvAppVersion.setText("版本 " + packageInfo.versionName + " (" + versionCode + ")");
            } catch (Exception e) {
                // Any exception from the package lookup replaces the label with a fixed
                // unavailable message instead of crashing the screen.
                tvAppVersion.setText("版本信息不可用");
            }
        }

        View btnOpenSourceInfo = findViewById(R.id.btnOpenSourceInfo);
        if (btnOpenSourceInfo != null) {
            btnOpenSourceInfo.setOnClickListener(new AboutAppClickListener(this, 1));
        }

        // This view is not null-checked like the others, so the layout must contain btnDisclaimer
        // or a NullPointerException is thrown.
        findViewById(R.id.btnDisclaimer).setOnClickListener(new AboutAppClickListener(this, 2));
    }
}
