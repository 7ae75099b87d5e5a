/*
 * Opens whatever a tapped notification points to. Kind 0 first sends the notification's id as a
 * one-item list to the API on the repository executor. It then opens a post detail screen, an app
 * detail screen or a conversation thread, depending on the target type. Any other kind opens the
 * thread directly.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.view.View;

import java.util.Collections;
import java.util.List;

public final class MessageClickListener implements View.OnClickListener {
    public final MessageListActivity activity;
    public final int kind;
    public final NotificationItem item;

    public MessageClickListener(MessageListActivity messageListActivity, NotificationItem notificationItem, int kind) {
        this.kind = kind;
        this.activity = messageListActivity;
        this.item = notificationItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent;
        int kind = this.kind;
        NotificationItem notificationItem = this.item;
        MessageListActivity messageListActivity = this.activity;
        switch (kind) {
            case 0:
                ApiService apiService = messageListActivity.repository;
                List list = Collections.singletonList(notificationItem.getId());
                tasks.SingleTaskRunnable singleTaskRunnable = new tasks.SingleTaskRunnable(24);
                apiService.executor.execute(new ApiTaskRunnable(apiService, singleTaskRunnable, list, 9));
                // The literal's equals is called, so a null target type matches nothing. Post and
                // app targets need a positive target id: for example, type "post" with id 0 opens
                // neither screen and, not being "conversation", does nothing beyond the API call.
                if ("post".equals(notificationItem.getTargetType()) && notificationItem.getTargetId() > 0) {
                    intent = new Intent(messageListActivity, (Class<?>) PostDetailActivity.class);
                    intent.putExtra("postId", notificationItem.getTargetId());
                } else if (!"app".equals(notificationItem.getTargetType()) || notificationItem.getTargetId() <= 0) {
                    if (!"conversation".equals(notificationItem.getTargetType())) {
                        return;
                    }
                    messageListActivity.openThread(notificationItem);
                    return;
                } else {
                    intent = new Intent(messageListActivity, (Class<?>) AppDetailActivity.class);
                    intent.putExtra("app_id", notificationItem.getTargetId());
                }
                messageListActivity.startActivity(intent);
                return;
            default:
                messageListActivity.openThread(notificationItem);
                return;
        }
    }
}
