package com.ixmelia.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import app.watch.WatchBridgeDispatcher;
import tasks.TaskRunnable;

/** @noinspection unused*/
public final class ActionRunnable implements Runnable {
    /**
     * kind picks the action run() performs, and target is cast to the type that case expects, so a
     * mismatched pair fails with ClassCastException only when run. Any kind above 20 takes the
     * side sheet settling path.
     */
    public final int kind;
    public final Object target;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((WatchBridgeDispatcher) target).onMessage("未登录");
                break;
            case 1:
                ((BuildCallback) target).onMessage("未登录");
                break;
            case 2:
                ((OrderListCallback) target).onMessage("未登录");
                break;
            case 3: {
                MessageThreadActivity activity = (MessageThreadActivity) target;
                // Scrolls the thread to its bottom so the newest message is in view.
                activity.scrollView.fullScroll(View.FOCUS_DOWN);
                break;
            }
            case 4: {
                OrderListActivity activity = (OrderListActivity) target;
                new AlertDialog.Builder(activity).setTitle("公益捐赠声明").setMessage(
                                "捐赠加速获取应用属于公益性质，不属于商品买卖。\n\n"
                                        + "由于服务器资源紧张，为保证网站运营，你可在同意后前往捐赠网站获取激活码，再返回站内完成激活。")
                        .setNegativeButton("不同意", null)
                        .setPositiveButton("同意并前往", new ActionDialogListener(activity, 0)).show();
                break;
            }
            case 5: {
                PointsCenterActivity activity = (PointsCenterActivity) target;
                ApiService api = activity.pointsApi;
                PointsCallback callback = new PointsCallback(activity, 0);
                // The points request is queued on the client's executor, and loadPoints() runs
                // right away without waiting for it.
                api.executor.execute(new ExecutorTask(api, callback, 9));
                activity.loadPoints();
                break;
            }
            case 6: {
                PostDetailActivity activity = ((PostActionCallback) target).activity;
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(activity.commentInput, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            }
            case 7: {
                PostDetailActivity activity = ((PostDetailCallback) target).activity;
                activity.detailScrollView.fullScroll(View.FOCUS_DOWN);
                // Scrolls to the last comment only when the list exists and is non-empty; for 5
                // comments the index passed is 4.
                if (activity.commentsRecycler != null && activity.commentAdapter.visibleComments.size() > 0) {
                    activity.commentsRecycler.smoothScrollToPosition(activity.commentAdapter.visibleComments.size() - 1);
                }
                break;
            }
            case 8:
                Toast.makeText((Context) ((UpdateManager) ((TaskRunnable) target).owner).context,
                        "已经是最新版本", Toast.LENGTH_SHORT).show();
                break;
            case 9:
                // Library role (Material text field end-icon state refresh); no app code constructs it.
                break;
            case 10:
                // Library role (Material DropdownMenuEndIconDelegate popup state); no app code constructs it.
                break;
            case 11:
                ((TextInputLayout) target).getEditText().requestLayout();
                break;
            case 12:
                // Library role (a Material MaterialButton internal runnable); no app code constructs it.
                break;
            case 13:
                // Library role (Material CarouselLayoutManager keyline refresh); no app code constructs it.
                break;
            case 14:
                // Library role (Compose AndroidComposeView measureAndLayout + semantics change check); no app code constructs it.
                break;
            case 15:
                // Library role (androidx.dynamicanimation AnimationHandler frame callback for spring animations); no app code constructs it.
                break;
            case 16:
                // Library role (EmojiCompat FontRequestEmojiCompatConfig font loading, TypefaceCompat, MetadataRepo); no app code constructs it.
                break;
            case 17:
                // Library role (Compose ContentCapture change checker); no app code constructs it.
                break;
            case 18:
                // Library role (AndroidX FragmentActivity restoring the fragment manager's saved state); no app code constructs it.
                break;
            case 19: {
                Activity activity = (Activity) target;
                // A finishing activity is not recreated. Library role (androidx.core ActivityRecreator), now its
                // public entry ActivityCompat.recreate.
                if (!activity.isFinishing()) {
                    androidx.core.app.ActivityCompat.recreate(activity);
                }
                break;
            }
            case 20:
                // Library role (a library search screen focusing its input and showing the keyboard); no app code constructs it.
                break;
            default:
                // Library role (Material SideSheetBehavior settle runnable, SheetSettleTracker); no app code constructs it.
                break;
        }
    }
}
