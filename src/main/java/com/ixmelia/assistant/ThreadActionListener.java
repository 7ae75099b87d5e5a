/*
 * One click listener serves four buttons of the message thread screen, chosen by actionIndex.
 * Index 0 closes the screen. Index 1 opens MessageSettingsActivity with the receiver, conversation
 * and title. Index 2 shows a toast saying the emoji panel is not available. Any other index sends
 * the typed message, or shows a toast about more features when the input is empty.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public final class ThreadActionListener implements View.OnClickListener {
    public final int actionIndex;
    public final MessageThreadActivity activity;

    public ThreadActionListener(MessageThreadActivity messageThreadActivity, int i) {
        this.actionIndex = i;
        this.activity = messageThreadActivity;
    }

    @Override
    public final void onClick(View v) {
        int i = this.actionIndex;
        MessageThreadActivity messageThreadActivity = this.activity;
        switch (i) {
            case 0:
                messageThreadActivity.finish();
                return;
            case 1:
                Intent intent = new Intent(messageThreadActivity, (Class<?>) MessageSettingsActivity.class);
                intent.putExtra("receiverUserId", messageThreadActivity.receiverUserId);
                intent.putExtra("conversationId", messageThreadActivity.conversationId);
                // A null or empty title is replaced by "私信" before it is passed on.
                intent.putExtra("title", TextUtils.isEmpty(messageThreadActivity.title) ? "私信" : messageThreadActivity.title);
                messageThreadActivity.startActivity(intent);
                return;
            case 2:
                Toast.makeText(messageThreadActivity, "表情面板暂未接入", Toast.LENGTH_SHORT).show();
                return;
            default:
                if (messageThreadActivity.hasInputText()) {
                    messageThreadActivity.sendMessage();
                    return;
                } else {
                    Toast.makeText(messageThreadActivity, "更多功能暂未接入", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
