/*
 * Handles two kinds of results for UidTutorialActivity. Kind 0 takes a SiteConfig and stores its
 * bind-device help column id in the activity's uid field. Any other kind takes a
 * FeedbackGroupsResponse and adds one clickable row per group to the activity's groups layout. On
 * error, kind 0 drops the message, while the other kinds show a "failed to load feedback groups"
 * hint.
 */
package com.ixmelia.assistant;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class FeedbackGroupsCallback implements ResultCallback {
    public final int kind;
    public final UidTutorialActivity activity;

    public FeedbackGroupsCallback(UidTutorialActivity uidTutorialActivity, int kind) {
        this.kind = kind;
        this.activity = uidTutorialActivity;
    }

    private final void logError(String str) {
    }

    @Override
    public final void onMessage(String str) {
        switch (this.kind) {
            case 0:
                return;
            default:
                this.activity.groupHintView.setText("反馈群暂时获取失败，请稍后再试。");
                return;
        }
    }

    @Override
    public final void onResult(Object obj) {
        String bindDeviceHelpColumnId;
        List<FeedbackGroup> groups;
        switch (this.kind) {
            case 0:
                SiteConfig siteConfig = (SiteConfig) obj;
                UidTutorialActivity uidTutorialActivity = this.activity;
                // A null config sets uid to null rather than keeping an earlier value.
                if (siteConfig != null) {
                    bindDeviceHelpColumnId = siteConfig.getBindDeviceHelpColumnId();
                } else {
                    bindDeviceHelpColumnId = null;
                }
                uidTutorialActivity.uid = bindDeviceHelpColumnId;
                return;
            default:
                FeedbackGroupsResponse feedbackGroupsResponse = (FeedbackGroupsResponse) obj;
                if (feedbackGroupsResponse != null) {
                    groups = feedbackGroupsResponse.getGroups();
                } else {
                    groups = null;
                }
                UidTutorialActivity tutorialActivity = this.activity;
                // A null response and an empty group list both fall through to the "no feedback
                // groups available" hint.
                if (groups != null && !groups.isEmpty()) {
                    tutorialActivity.groupHintView.setText("加入反馈群后，UID、安装、构建问题都可以第一时间得到帮助。");
                    // Rows are appended to groupsLayout without removing its existing children, so
                    // delivering the result twice adds each group again.
                    for (FeedbackGroup feedbackGroup : groups) {
                        ViewGroup viewGroup = tutorialActivity.groupsLayout;
                        TextView textView = new TextView(tutorialActivity);
                        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. Each row has a
                        // 10 dp top margin, a minimum height of 58 dp, and 14 dp side and 8 dp
                        // vertical padding, all converted through dpToPx.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams.topMargin = tutorialActivity.dpToPx(10);
                        textView.setLayoutParams(layoutParams);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setMinHeight(tutorialActivity.dpToPx(58));
                        textView.setPadding(tutorialActivity.dpToPx(14), tutorialActivity.dpToPx(8), tutorialActivity.dpToPx(14), tutorialActivity.dpToPx(8));
                        textView.setText(feedbackGroup.getRowText());
                        textView.setTextSize(14.0f);
                        textView.setTextColor(tutorialActivity.getResources().getColor(R.color.post_text));
                        textView.setBackgroundResource(R.drawable.profile_menu_item_bg);
                        textView.setClickable(true);
                        textView.setFocusable(true);
                        // DispatchingClickListener kind 14 receives the tapped group.
                        textView.setOnClickListener(new DispatchingClickListener(tutorialActivity, 14, feedbackGroup));
                        viewGroup.addView(textView);
                    }
                } else {
                    tutorialActivity.groupHintView.setText("暂无可用反馈群，请稍后再试。");
                }
                return;
        }
    }
}
