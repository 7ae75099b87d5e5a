/*
 * Updates AppDetailActivity's install progress views. Kind 0 replaces the progress message with
 * the given text, and any other kind reports an install failure with the text as its detail.
 */
package com.ixmelia.assistant;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public final class AppDetailUpdateTask implements Runnable {
    public final int kind; public final AppDetailActivity activity; public final String text;
    public AppDetailUpdateTask(int kind, AppDetailActivity activity, String text) { this.kind = kind; this.activity = activity; this.text = text; }
    @Override public final void run() { switch (kind) {
        case 0 -> { String text = this.text; activity.installProgressMessage.setText(text); }
        // In quick install mode the failure goes to showInstallFailure, with a fixed label when
        // statusMessage is empty. Otherwise each progress view is null-checked and set to a failed
        // state, and the action button is re-enabled as a back action.
        default -> { AppDetailActivity activity2 = activity; boolean quickInstallMode = activity2.quickInstallMode; String text2 = text; if (quickInstallMode) { activity2.showInstallFailure(TextUtils.isEmpty(activity2.statusMessage) ? "向手表传输安装包" : activity2.statusMessage, text2); } else { TextView textView = activity2.installProgressTitle; if (textView != null) textView.setText("安装失败"); TextView textView2 = activity2.installProgressMessage; if (textView2 != null) textView2.setText(text2); RadialUploadProgressView ringView = activity2.installProgressRing; if (ringView != null) ringView.setProgress(0.0f); TextView textView3 = activity2.installProgressPercent; if (textView3 != null) textView3.setText("失败"); View view = activity2.installActionButton; if (view != null) { view.setEnabled(true); activity2.installActionButton.setText("返回"); activity2.installActionButton.setOnClickListener(new AppDetailClickListener(activity2, 6)); } } }
    } }
}
