/*
 * Routes clicks on the app store fragment's controls by an action code. Code 0 submits the search,
 * 1 toggles light and dark themes, 2 opens the featured watch face or app, 3 shows the model
 * filter, and any other code opens a sort-order dialog. The sort dialog keeps its choice in a
 * one-element array. That array is shared by the tasks that draw each row's selected state, the
 * row click handler and the confirm action.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import app.watch.WatchBridgeDispatcher;

import java.util.ArrayList;

public final class MenuClickListener implements View.OnClickListener {
    public final int action;
    public final AppStoreFragment host;

    public MenuClickListener(AppStoreFragment appStoreFragment, int i) {
        this.action = i;
        this.host = appStoreFragment;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                this.host.submitSearch();
                return;
            case 1: {
                final AppStoreFragment fragment = this.host;
                // The new theme is the opposite of the current one. It is saved to settings before
                // the global night mode is set and the fragment reapplies its theme.
                final String targetTheme = fragment.isDarkTheme() ? "light" : "dark";
                fragment.settings.setThemeMode(targetTheme);
                AppCompatDelegate.setDefaultNightMode(WatchBridgeDispatcher.nightMode(targetTheme));
                fragment.applyTheme();
                return;
            }
            case 2: {
                // In watch_face mode only the featured watch face is used. A null item or an id of
                // 0 or less makes the click do nothing, and the featured app path below follows
                // the same rule.
                if ("watch_face".equals(this.host.mode)) {
                    WatchFaceInfo featuredWatchFace = this.host.featuredWatchFace;
                    if (featuredWatchFace == null || featuredWatchFace.getId() <= 0) {
                        return;
                    }
                    Intent intent = new Intent(this.host.requireContext(), WatchFaceDetailActivity.class);
                    intent.putExtra("watch_face_id", this.host.featuredWatchFace.getId());
                    this.host.startActivity(intent);
                    return;
                }
                FeaturedApp featuredApp = this.host.featuredApp;
                if (featuredApp == null || featuredApp.getAppId() <= 0) {
                    return;
                }
                final Intent intent2 = new Intent(this.host.requireContext(), AppDetailActivity.class);
                intent2.putExtra("app_id", this.host.featuredApp.getAppId());
                this.host.startActivity(intent2);
                return;
            }
            case 3:
                this.host.showModelFilterDialog();
                return;
            default: {
                final AppStoreFragment fragment = this.host;
                final androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) fragment.requireActivity();
                // The slot starts as the fragment's current sortOrder. Holding it in an array lets
                // every row task, the click handler and the confirm task share one value.
                final String[] selected = { fragment.sortOrder };
                final RefreshCallback runnable = new RefreshCallback(fragment);
                // These three arrays are parallel and indexed together, and the empty key stands
                // for the default order. Adding an option means extending all three.
                final String[] keys = { "", "hot", "new" };
                final String[] labels = { "默认排序", "热度", "发布时间" };
                final String[] descs = { "使用当前分类的默认顺序", "按下载量从高到低", "最新发布的作品优先" };
                final LinearLayout container = new LinearLayout(activity);
                container.setOrientation(LinearLayout.VERTICAL);
                final ArrayList<BackgroundTask> list2 = new ArrayList<BackgroundTask>();
                for (int i = 0; i < keys.length; ++i) {
                    final String key = keys[i];
                    final TextView textView = ui.ViewFactory.createTextView(activity, labels[i], 15, R.color.store_text_primary);
                    final TextView textView2 = ui.ViewFactory.createTextView(activity, descs[i], 12, R.color.store_text_secondary);
                    final LinearLayout linearLayout2 = new LinearLayout(activity);
                    linearLayout2.setOrientation(LinearLayout.VERTICAL);
                    linearLayout2.addView(textView);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.topMargin = ui.ViewFactory.dp(activity, 4);
                    linearLayout2.addView(textView2, layoutParams);
                    final TextView textView3 = ui.ViewFactory.createTextView(activity, "", 16, R.color.store_primary_blue);
                    final LinearLayout linearLayout3 = ui.ViewFactory.createRow(activity, linearLayout2, textView3);
                    list2.add(new BackgroundTask(activity, linearLayout3, textView, textView3, key, selected));
                    // The handler receives the list itself, which later iterations keep filling.
                    // By the time a row can be clicked, the list holds all three row tasks.
                    linearLayout3.setOnClickListener(new ItemClickAction(selected, key, list2, 6));
                    final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams2.topMargin = ui.ViewFactory.dp(activity, 8);
                    container.addView(linearLayout3, layoutParams2);
                }
                // Each row task runs once so the row matching the current sortOrder shows as
                // selected before the dialog opens. If sortOrder matches no key, no row is marked.
                for (final Runnable r : list2) {
                    r.run();
                }
                // The confirm button gets a task built from the refresh callback and the shared
                // selection. The cancel button is given no action.
                ui.DialogHelper.show(activity, "排序方式", null, container, true, "应用排序", new UiActionTask(runnable, 5, selected), "取消", null, null, null);
                return;
            }
        }
    }
}
