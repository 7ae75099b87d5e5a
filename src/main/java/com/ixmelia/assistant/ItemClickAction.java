/*
 * One click listener shared by several screens: its type picks the action and decides how owner,
 * value and extra are cast. The types cover opening a build after purchase, clearing a local
 * package, expanding or collapsing comment replies, choosing a device, starting a build for a paid
 * order, removing a topic chip, and publishing a chosen string to waiting runnables. The
 * constructors differ only in argument order, and the device-dialog constructor fixes type 3.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public final class ItemClickAction implements View.OnClickListener {
    public final Object owner;
    public final int type;
    public final Object value;
    public final Object extra;

    public ItemClickAction(Object owner, Object value, Object extra, int type) {
        this.type = type;
        this.owner = owner;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Note the argument order here: the String comes second and is stored in extra, not in value.
     */
    public ItemClickAction(Object owner, String extra, Object value, int type) {
        this.type = type;
        this.owner = owner;
        this.extra = extra;
        this.value = value;
    }

    public ItemClickAction(DeviceManageActivity deviceManageActivity, androidx.appcompat.app.AlertDialog dialog, DeviceSelectionCallback deviceSelectionCallback, DeviceModel deviceModel) {
        this.type = 3;
        this.owner = dialog;
        this.value = deviceSelectionCallback;
        this.extra = deviceModel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                AppDetailActivity appDetailActivity = (AppDetailActivity) this.owner;
                AlertDialog alertDialog = (AlertDialog) this.value;
                String orderId = (String) this.extra;
                int state = AppDetailActivity.INITIAL_STATE;
                alertDialog.dismiss();
                // The purchase button is re-enabled and relabelled before BuildActivity opens with
                // the order id and extra_auto_start set to true.
                appDetailActivity.purchaseButton.setEnabled(true);
                appDetailActivity.purchaseButton.setText("查看构建");
                Intent intent = new Intent(appDetailActivity, BuildActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("extra_auto_start", true);
                appDetailActivity.startActivity(intent);
                return;
            case 1:
                AppDetailActivity appActivity = (AppDetailActivity) this.owner;
                AlertDialog dialog = (AlertDialog) this.value;
                LocalAppPackage localAppPackage = (LocalAppPackage) this.extra;
                dialog.dismiss();
                // The toast appears only when removePackage reports that something was removed.
                if (appActivity.packageStore.removePackage(localAppPackage)) {
                    Toast.makeText(appActivity, "安装包已清理", Toast.LENGTH_SHORT).show();
                }
                return;
            case 2:
                CommentAdapter adapter = (CommentAdapter) this.owner;
                CommunityComment comment = (CommunityComment) this.value;
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = (AppRowViewHolder) this.extra;
                Log.d("PostCommentsDebug", "toggle click id=" + comment.getId() + " expandedBefore=" + adapter.expandedIds.contains(Integer.valueOf(comment.getId())) + " replyCount=" + adapter.countDescendants(comment.getId()) + " content=" + CommentAdapter.abbreviate(comment.getContent()));
                // The toggle follows the current expandedIds state, and the visible list is
                // rebuilt before notifyDataSetChanged so the adapter reports the new rows.
                if (adapter.expandedIds.contains(comment.getId())) {
                    adapter.collapseChildren(comment.getId());
                } else {
                    adapter.expandChildren(comment.getId());
                }
                adapter.rebuildVisibleComments();
                adapter.dumpDebugState("after toggle id=" + comment.getId());
                adapter.notifyDataSetChanged();
                PostDetailActivity postDetailActivity = adapter.listener.activity;
                View recycler = postDetailActivity.commentsRecycler;
                // Follow-up layout work is posted so it runs after the data change is handled;
                // both the recycler and the row's parent can be null, hence the checks.
                if (recycler != null) {
                    recycler.post(new PostCommentsLayoutTask(postDetailActivity, 1));
                }
                View parent = (View) holder.itemView.getParent();
                if (parent != null) {
                    parent.post(new ViewRunnable(parent, 1));
                    return;
                }
                return;
            case 3:
                DeviceManageActivity.animatePress(view);
                androidx.appcompat.app.AlertDialog deviceManageDialog = (androidx.appcompat.app.AlertDialog) this.owner;
                DeviceSelectionCallback deviceSelectionCallback = (DeviceSelectionCallback) this.value;
                DeviceModel deviceModel = (DeviceModel) this.extra;
                deviceManageDialog.dismiss();
                deviceSelectionCallback.onDeviceSelected(deviceModel.getCode(), deviceModel.getName());
                return;
            case 4:
                OrderAdapter orderAdapter = (OrderAdapter) this.owner;
                String status = (String) this.extra;
                Order order = (Order) this.value;
                // Only paid orders start a build, and only when an item action listener is set;
                // other statuses are ignored.
                if ("paid".equals(status)) {
                    OrderListCallback callback = orderAdapter.itemActionListener;
                    if (callback != null) {
                        callback.startBuild(order);
                        return;
                    }
                    return;
                }
                return;
            case 5:
                PostPublishActivity activity = (PostPublishActivity) this.owner;
                String tag = (String) this.extra;
                CustomStyledView chipView = (CustomStyledView) this.value;
                // The topic set entry and its chip view are both removed, so the selection and the
                // visible chips stay in step.
                activity.selectedTopics.remove(tag);
                activity.topicLayout.removeView(chipView);
                return;
            default:
                String[] result = (String[]) this.owner;
                String text = (String) this.extra;
                ArrayList<Runnable> runnables = (ArrayList<Runnable>) this.value;
                // The one-element array is a shared holder: the text is stored first so each
                // runnable, run in list order, can read it.
                result[0] = text;
                int size = runnables.size();
                for (int i = 0; i < size; i++) {
                    runnables.get(i).run();
                }
                return;
        }
    }
}
