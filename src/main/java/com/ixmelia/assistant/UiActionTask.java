/*
 * Small UI steps run as a Runnable, each an integer kind paired with a target and a payload that
 * run casts to the types that kind expects. The kinds cover the helper-download result in
 * HelpFeedbackActivity and page switching and post-login handling in LoginActivity. They also
 * cover filter changes in AppStoreFragment and update dialogs and errors for UpdateManager.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import tasks.TaskRunnable;

public final class UiActionTask implements Runnable {
    public final int kind; public final Object target; public final Object payload;
    public UiActionTask(Object target, int kind, Object payload) { this.kind = kind; this.target = target; this.payload = payload; }
    @Override public final void run() { int kind = this.kind; Object payload = this.payload; Object target = this.target; switch (kind) {
        // Clearing pending and re-enabling the button allows another download attempt.
        case 0 -> { HelpFeedbackActivity helpFeedbackActivity = (HelpFeedbackActivity) target; Exception e = (Exception) payload; helpFeedbackActivity.pending = false; helpFeedbackActivity.downloadHelperButton.setEnabled(true); helpFeedbackActivity.downloadHelperButton.setText("下载调测助手"); helpFeedbackActivity.downloadProgressLayout.setVisibility(View.GONE); Toast.makeText(helpFeedbackActivity, "下载失败: " + e.getMessage(), Toast.LENGTH_LONG).show(); }
        // The file is stored before the install button becomes visible, so installing has a
        // file to use.
        case 1 -> { HelpFeedbackActivity helpFeedbackActivity2 = (HelpFeedbackActivity) target; File file = (File) payload; helpFeedbackActivity2.pending = false; helpFeedbackActivity2.helperApkFile = file; helpFeedbackActivity2.downloadHelperButton.setEnabled(true); helpFeedbackActivity2.downloadHelperButton.setText("重新下载调测助手"); helpFeedbackActivity2.downloadProgressBar.setProgress(100); helpFeedbackActivity2.downloadProgressText.setText("下载完成，已保存到应用数据目录"); helpFeedbackActivity2.installHelperButton.setVisibility(View.VISIBLE); Toast.makeText(helpFeedbackActivity2, "下载完成，已保存到应用数据目录，可直接安装", Toast.LENGTH_LONG).show(); }
        // Hides all three login pages before fading the chosen one in from alpha 0 over 220 ms, so
        // only one page is visible. A LoginUiRunnable of kind 7 is then posted to the form's
        // scroll view.
        case 2 -> { LoginActivity loginActivity = (LoginActivity) target; LinearLayout linearLayout = (LinearLayout) payload; loginActivity.loginPage.setVisibility(View.GONE); loginActivity.registerPage.setVisibility(View.GONE); loginActivity.forgotPasswordPage.setVisibility(View.GONE); linearLayout.setAlpha(0f); linearLayout.setVisibility(View.VISIBLE); linearLayout.animate().alpha(1f).setDuration(220L).start(); loginActivity.loginFormScroll.post(new LoginUiRunnable(loginActivity, 7)); }
        // Resets alpha to 1 after hiding, so a later plain setVisibility(VISIBLE) shows the layout
        // fully opaque. It then runs the chained action on the same thread.
        case 3 -> { LinearLayout linearLayout2 = (LinearLayout) target; UiActionTask nextAction = (UiActionTask) payload; int defaultState = LoginActivity.DEFAULT_STATE; linearLayout2.setVisibility(View.GONE); linearLayout2.setAlpha(1f); nextAction.run(); }
        // A null user or a verified email counts as done and goes straight to the feedback prompt.
        // Otherwise a non-cancelable dialog forces a choice between verifying now or later.
        case 4 -> { LoginActivity loginActivity2 = (LoginActivity) target; LoginResponse loginResponse = (LoginResponse) payload; int defaultState2 = LoginActivity.DEFAULT_STATE; if (loginResponse.getUser() == null || loginResponse.getUser().isEmailVerified()) { Toast.makeText(loginActivity2, "登录成功", Toast.LENGTH_SHORT).show(); loginActivity2.showFeedbackGroupPrompt(); } else { String email = loginResponse.getUser().getEmail(); new AlertDialog.Builder(loginActivity2).setTitle("邮箱验证").setMessage("您的邮箱尚未验证，验证后可享受完整服务。是否现在验证？").setPositiveButton("立即验证", new DialogActionListener(loginActivity2, 0, email)).setNegativeButton("稍后再说", new LoginSuccessListener(loginActivity2, 0)).setCancelable(false).show(); } }
        // Only the first element of the String array is read as the new sort order, and the labels
        // are updated before the content is reloaded.
        case 5 -> { RefreshCallback refreshCallback = (RefreshCallback) target; String sortOrder = ((String[]) payload)[0]; AppStoreFragment appStoreFragment = refreshCallback.host; appStoreFragment.sortOrder = sortOrder; appStoreFragment.updateFilterLabels(); appStoreFragment.refreshContent(); }
        // The payload is copied before selectedDevices is cleared, so passing the fragment's own
        // set keeps its contents instead of emptying them.
        case 6 -> { RefreshCallback refreshCallback2 = (RefreshCallback) target; LinkedHashSet linkedHashSet = (LinkedHashSet) payload; LinkedHashSet linkedHashSet2 = new LinkedHashSet(linkedHashSet); AppStoreFragment appStoreFragment2 = refreshCallback2.host; Set set = appStoreFragment2.selectedDevices; set.clear(); set.addAll(linkedHashSet2); appStoreFragment2.updateFilterLabels(); appStoreFragment2.refreshContent(); }
        // A forced update makes the dialog non-cancelable and leaves out the later button, so
        // updating is the only choice. A null update text falls back to a generic message.
        case 7 -> { UpdateManager updateManager = (UpdateManager) target; UpdateInfo updateInfo = (UpdateInfo) payload; AlertDialog.Builder builder = new AlertDialog.Builder((Context) updateManager.context).setTitle("发现新版本 " + updateInfo.getVersion()).setMessage(updateInfo.getUpdateInfo() != null ? updateInfo.getUpdateInfo() : "发现新版本，是否立即更新？").setCancelable(!updateInfo.isForceUpdate()).setPositiveButton("立即更新", new DialogActionListener(updateManager, 1, updateInfo)); if (!updateInfo.isForceUpdate()) { builder.setNegativeButton("稍后更新", new DismissDialogListener()); } builder.create().show(); }
        case 8 -> { UpdateManager updateManager2 = (UpdateManager) target; String message = (String) payload; Context context = (Context) updateManager2.context; new AlertDialog.Builder(context).setTitle("错误").setMessage(message).setPositiveButton("确定", null).show(); }
        // The target is the TaskRunnable whose owner is the UpdateManager, not the manager itself.
        case 9 -> { UpdateManager updateManager3 = (UpdateManager) ((TaskRunnable) target).owner; Toast.makeText((Context) updateManager3.context, "检查更新失败: " + ((String) payload), Toast.LENGTH_SHORT).show(); }
        // The dialog kept in request is dismissed first, when present, before showMessage reports
        // the failure.
        default -> { UpdateManager updateManager4 = (UpdateManager) ((DownloadCallback) target).owner; Dialog dialog = (AlertDialog) updateManager4.request; if (dialog != null) { dialog.dismiss(); } updateManager4.showMessage("下载失败: " + ((String) payload)); }
    } }
}
