/*
 * One click handler with two uses, fixed by the constructor that builds it. Kind 0 opens a
 * feedback group's join link from a login dialog, closes the dialog and, when flag is set, moves
 * on toward the main screen. Kind 1 toggles an item in a selection set, or clears the set when
 * flag is set, and then runs the given runnable.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FeedbackClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * In kind 0, flag asks to continue to the main screen after the click; in kind 1, it makes a
     * click clear the whole set.
     */
    public final boolean flag;

    public FeedbackClickListener(LoginActivity first, FeedbackGroup second, androidx.appcompat.app.AlertDialog third, boolean flag) {
        this.kind = 0;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
    }

    public FeedbackClickListener(boolean flag, LinkedHashSet first, String second, ApiTaskRunnable third) {
        this.kind = 1;
        this.flag = flag;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        Object first = this.first;
        Object second = this.second;
        Object third = this.third;
        boolean flag = this.flag;
        switch (this.kind) {
            case 0: {
                LoginActivity activity = (LoginActivity) first;
                FeedbackGroup group = (FeedbackGroup) second;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) third;
                boolean opened;
                // A null or whitespace-only URL is treated as missing.
                if (group.getJoinUrl() != null && !group.getJoinUrl().trim().isEmpty()) {
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(group.getJoinUrl())));
                        opened = true;
                    } catch (Exception e) {
                        Toast.makeText(activity, "无法打开加群链接", Toast.LENGTH_SHORT).show();
                        opened = false;
                    }
                } else {
                    Toast.makeText(activity, "该群暂时没有可用加群链接", Toast.LENGTH_SHORT).show();
                    opened = false;
                }

                dialog.dismiss();
                if (flag) {
                    // When the link opened, navigation is only marked as pending; when it did not,
                    // goToMain(false) runs at once.
                    if (opened) {
                        activity.pendingMainNavigation = true;
                    } else {
                        activity.goToMain(false);
                    }
                }
                return;
            }
            default: {
                Set selection = (LinkedHashSet) first;
                String item = (String) second;
                ApiTaskRunnable onChanged = (ApiTaskRunnable) third;
                if (flag) {
                    selection.clear();
                } else if (!selection.remove(item)) {
                    selection.add(item);
                }
                onChanged.run();
                return;
            }
        }
    }
}
