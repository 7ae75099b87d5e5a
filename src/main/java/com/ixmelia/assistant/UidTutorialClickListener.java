/*
 * Handles taps on UidTutorialActivity. Action 0 closes the screen, 1 opens HelpFeedbackActivity,
 * and any other value opens the configured tutorial article through a view intent. Both actions
 * other than closing play the press animation first.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class UidTutorialClickListener implements View.OnClickListener {
    public final int action;
    public final UidTutorialActivity activity;

    public UidTutorialClickListener(UidTutorialActivity uidTutorialActivity, int i) {
        this.action = i;
        this.activity = uidTutorialActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;

        UidTutorialActivity uidTutorialActivity = this.activity;
        switch (i) {
            case 0:
                uidTutorialActivity.finish();
                break;
            case 1:
                UidTutorialActivity.animatePress(view);
                uidTutorialActivity.startActivity(new Intent(uidTutorialActivity, HelpFeedbackActivity.class));
                break;
            default:
                UidTutorialActivity.animatePress(view);

                String string = uidTutorialActivity.uid;

                // A null or blank uid shows a not-configured toast instead of opening anything.
                if (string == null || string.trim().isEmpty()) {
                    Toast.makeText(uidTutorialActivity, "管理员尚未配置教程文章", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    uidTutorialActivity.getSharedPreferences("watch_assistant_prefs", Context.MODE_PRIVATE);
                    new com.google.gson.Gson();

                    // Every /api in the base URL is removed, then /column/ and the trimmed uid are
                    // appended. Example: a base of X/api with uid " 42 " gives X/column/42.
                    String others = ApiService.getBaseUrl().replace("/api", "") + "/column/" + uidTutorialActivity.uid.trim();

                    uidTutorialActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(others)));
                } catch (Exception e) {
                    Toast.makeText(uidTutorialActivity, "无法打开教程文章", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
    }
}
