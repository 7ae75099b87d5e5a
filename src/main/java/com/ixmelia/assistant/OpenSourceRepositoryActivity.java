/*
 * Builds the open-source notice screen in code, as one vertical LinearLayout holding a back
 * control, a title, a line naming the project and the repository link. Each child is made with
 * UiUtils.createTextView and added in order, and the root becomes the content view only at the
 * end.
 */
package com.ixmelia.assistant;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import guard.ActivityGuard;
import ui.BaseActivity;

/**
 * 开源许可 (About → 开源许可): names the open-source project the app's liquid-glass bar builds on
 * and its repository link, which RepositoryLinkClickListener (kind 1) opens; kind 0 is the back
 * control. The screen is built in code.
 */
public class OpenSourceRepositoryActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(ActivityGuard.canRestoreState(this) ? savedInstanceState : null);
        // A blocked activity stops before any view is built.
        if (ActivityGuard.isBlocked(this)) return;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 16), UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 20));
        // Lets the system window insets pad the root, so the back control stays clear of the
        // status bar.
        root.setFitsSystemWindows(true);

        TextView back = UiUtils.createTextView(this, "‹ 返回", 16, Color.rgb(71, 85, 105), 0);
        back.setContentDescription("返回");
        back.setPadding(0, UiUtils.dpToPx(this, 8), 0, UiUtils.dpToPx(this, 8));
        back.setOnClickListener(new RepositoryLinkClickListener(this, 0));
        // -2 is WRAP_CONTENT, so only the text itself takes the tap.
        root.addView(back, new LinearLayout.LayoutParams(-2, -2));

        TextView title = UiUtils.createTextView(this, "开源许可", 22, Color.rgb(17, 24, 39), 1);
        title.setPadding(0, UiUtils.dpToPx(this, 12), 0, UiUtils.dpToPx(this, 8));
        // -1 is MATCH_PARENT, so the title and the lines under it span the full width.
        root.addView(title, new LinearLayout.LayoutParams(-1, -2));

        TextView body = UiUtils.createTextView(this, "本应用的液态玻璃效果使用了开源项目 AndroidLiquidGlass。", 14, Color.rgb(71, 85, 105), 0);
        root.addView(body, new LinearLayout.LayoutParams(-1, -2));

        TextView link = UiUtils.createTextView(this, "https://github.com/Kyant0/AndroidLiquidGlass", 14, Color.rgb(0, 122, 255), 0);
        link.setGravity(Gravity.CENTER_VERTICAL);
        link.setPadding(0, UiUtils.dpToPx(this, 16), 0, UiUtils.dpToPx(this, 16));
        // Vertical padding of 16 dp enlarges the tap area around the link text.
        link.setOnClickListener(new RepositoryLinkClickListener(this, 1));
        root.addView(link, new LinearLayout.LayoutParams(-1, -2));

        setContentView(root);
    }
}
