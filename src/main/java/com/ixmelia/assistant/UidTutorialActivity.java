/*
 * Shows a tutorial screen with a back button, two link buttons and a list of feedback groups
 * filled in the background. onCreate consults ActivityGuard first, binds the views, and wires the
 * two buttons to UidTutorialClickListener with codes 1 and 2. It then plays an entrance animation
 * and calls loadFeedbackGroups. That call uses both groupsLayout and controller, so it must stay
 * after both are assigned.
 */
package com.ixmelia.assistant;

import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import guard.ActivityGuard;

public class UidTutorialActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final int DEFAULT_STATE = 0;

    public TextView groupHintView;
    public LinearLayout groupsLayout;


    public ApiService controller;

    public String uid;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // 校验未通过时丢弃保存的状态
        super.onCreate(ActivityGuard.isTrusted(this) ? savedInstanceState : null);
        // Returning here skips setContentView, so controller, groupsLayout and groupHintView stay
        // null for this instance.
        if (ActivityGuard.isBlocked(this)) {
            return;
        }
        setContentView(R.layout.activity_uid_tutorial);

        controller = new ApiService(this);

        ImageView btnBack = findViewById(R.id.btnBack);
        Button btnOpenHelp = findViewById(R.id.btnOpenHelp);
        Button btnOpenArticle = findViewById(R.id.btnOpenArticle);
        groupsLayout = findViewById(R.id.layoutGroups);
        groupHintView = findViewById(R.id.tvGroupHint);

        // 清除按钮默认着色与状态动画
        if (btnOpenHelp != null) {
            // Removing the tint and state animator lets the button's own background show without
            // the default elevation change on press.
            btnOpenHelp.setBackgroundTintList(null);
            btnOpenHelp.setStateListAnimator(null);
        }
        if (btnOpenArticle != null) {
            btnOpenArticle.setBackgroundTintList(null);
            btnOpenArticle.setStateListAnimator(null);
        }

        btnBack.setOnClickListener(v -> {
            animatePress(v);
            // finish is posted rather than called inline, so the press animation has started
            // before the activity closes.
            v.post(this::finish);
        });
        btnOpenHelp.setOnClickListener(new UidTutorialClickListener(this, 1));
        btnOpenArticle.setOnClickListener(new UidTutorialClickListener(this, 2));

        // 页面进入动画
        View root = findViewById(android.R.id.content);
        // The content starts fully transparent and 18 px lower, then fades and slides into place
        // over 320 ms with deceleration.
        if (root != null) {
            root.setAlpha(0f);
            root.setTranslationY(18f);
            root.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(320)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }

        loadFeedbackGroups();
    }

    /**
     * Shrinks to 97% scale over 70 ms; the end action then restores scale 1 over 90 ms. A null
     * view is ignored.
     */
    public static void animatePress(View v) {
        if (v == null) return;
        v.animate()
                .scaleX(0.97f)
                .scaleY(0.97f)
                .setDuration(70)
                .withEndAction(() -> v.animate().scaleX(1f).scaleY(1f).setDuration(90).start())
                .start();
    }

    private void loadFeedbackGroups() {
        // Two requests go out: fetchNotices with callback code 0, and an ExecutorTask with
        // callback code 1 and argument 10 on the service's executor.
        controller.fetchNotices(new FeedbackGroupsCallback(this, 0));

        // 只保留前两个固定子视图
        while (groupsLayout.getChildCount() > 2) {
            // Children from index 2 onward are removed so the two fixed children stay and entries
            // from an earlier load are cleared.
            groupsLayout.removeViewAt(2);
        }

        ApiService service = controller;
        FeedbackGroupsCallback callback = new FeedbackGroupsCallback(this, 1);
        service.executor.execute(new ExecutorTask(service, callback, 10));
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel; for example 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

}
