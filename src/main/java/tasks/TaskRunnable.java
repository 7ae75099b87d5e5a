package tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelia.assistant.AppStoreFragment;
import com.ixmelia.assistant.DialogWindowShowListener;
import com.ixmelia.assistant.FeedbackClickListener;
import com.ixmelia.assistant.FeedbackGroup;
import com.ixmelia.assistant.FeedbackGroupsResponse;
import com.ixmelia.assistant.LoginActivity;
import com.ixmelia.assistant.LoginCancelListener;
import com.ixmelia.assistant.LoginDismissListener;
import com.ixmelia.assistant.R;
import com.ixmelia.assistant.ResultCallback;
import com.ixmelia.assistant.UiActionTask;
import com.ixmelia.assistant.UpdateInfo;
import com.ixmelia.assistant.UpdateManager;

import java.util.List;

/**
 * A result callback that carries its owner and one flag; kind picks the screen. The decompiled
 * callers also name it task.TaskRunnable, task.TaskCallback, update.UpdateCallback and
 * support.DispatchCallback.
 * Kind 1: the device-model list of AppStoreFragment; flag opens the model filter once loaded.
 * Kind 3: the feedback groups of LoginActivity, one row each opening its join link; flag is passed
 * on to the dialog's listeners, as LoginActivity.showFeedbackGroupFailure does.
 * Kind 4: the app update check of UpdateManager; flag is checkUpdate's showResult.
 */
public final class TaskRunnable implements ResultCallback {
    public final int kind;
    public final Object owner;
    public final boolean flag;

    public TaskRunnable(Object owner, boolean flag, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final void onResult(Object result) {
        switch (this.kind) {
            case 1: {
                AppStoreFragment fragment = (AppStoreFragment) this.owner;
                List models = (List) result;
                fragment.deviceModels.clear();
                if (models != null) {
                    fragment.deviceModels.addAll(models);
                }
                fragment.updateFilterLabels();
                // The filter was asked for while the list was still missing, so it opens now.
                if (this.flag) {
                    fragment.showModelFilterDialog();
                }
                return;
            }
            case 3: {
                LoginActivity activity = (LoginActivity) this.owner;
                if (activity.isFinishing()) {
                    return;
                }
                List groups = ((FeedbackGroupsResponse) result).getGroups();
                // Without groups the prompt is the same as when the list could not be fetched.
                if (groups == null || groups.isEmpty()) {
                    LoginActivity.showFeedbackGroupFailure(activity, this.flag);
                    return;
                }
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_glass_message, null);
                ((TextView) dialogView.findViewById(R.id.tvDialogTitle)).setText("请添加反馈群");
                ((TextView) dialogView.findViewById(R.id.tvDialogMessage)).setText("加入反馈群后，UID、安装、构建问题都可以第一时间得到帮助。");
                Button btnPrimary = dialogView.findViewById(R.id.btnPrimary);
                dialogView.findViewById(R.id.btnSecondary).setVisibility(View.GONE);
                androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity).setView(dialogView).create();
                ViewGroup panel = (ViewGroup) dialogView;
                // One row per group, above the button; a row opens the group's join link.
                for (FeedbackGroup group : (List<FeedbackGroup>) groups) {
                    TextView row = new TextView(activity);
                    row.setText(group.getRowText());
                    row.setPadding(24, 16, 24, 16);
                    row.setBackgroundResource(R.drawable.profile_menu_item_bg);
                    row.setTextColor(activity.getColor(R.color.post_text));
                    row.setOnClickListener(new FeedbackClickListener(activity, group, dialog, this.flag));
                    panel.addView(row, panel.indexOfChild(btnPrimary));
                }
                btnPrimary.setText("知道了");
                activity.styleDialogButton(btnPrimary, true);
                btnPrimary.setOnClickListener(new LoginDismissListener(activity, dialog, this.flag));
                dialog.setOnCancelListener(new LoginCancelListener(activity, this.flag, 1));
                dialog.setOnShowListener(new DialogWindowShowListener(activity, dialog, 1));
                dialog.show();
                return;
            }
            default:
                onSuccess(result);
                return;
        }
    }

    @Override
    public final void onMessage(String message) {
        switch (this.kind) {
            case 1: {
                AppStoreFragment fragment = (AppStoreFragment) this.owner;
                // A failed fetch may be asked for again from the model filter.
                fragment.modelsRequested = false;
                if (this.flag) {
                    Toast.makeText(fragment.requireContext(), "加载型号失败: " + message, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 3:
                LoginActivity.showFeedbackGroupFailure((LoginActivity) this.owner, this.flag);
                return;
            default:
                onError(message);
                return;
        }
    }

    /** Kind 4: the update check's answer, delivered on the main thread. */
    public final void onSuccess(Object result) {
        UpdateManager updateManager = (UpdateManager) this.owner;
        UpdateInfo updateInfo = (UpdateInfo) result;
        if (updateInfo.hasUpdate()) {
            new UiActionTask(updateManager, 7, updateInfo).run();
        } else if (this.flag) {
            // The same notice as ActionRunnable kind 8.
            Toast.makeText((Context) updateManager.context, "已经是最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    /** Kind 4: the update check failed; only a check the user asked for reports it. */
    public final void onError(String message) {
        if (this.flag) {
            new UiActionTask(this, 9, message).run();
        }
    }
}
