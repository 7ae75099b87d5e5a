/*
 * Handles taps on a MessageFragment's header controls by action. Action 0 opens
 * MessageListActivity in conversations mode and 1 shows a toast. Action 2 opens notifications with
 * 5, and any other value opens them with 6.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public final class TabClickListener implements View.OnClickListener {
    public final int action;
    public final MessageFragment fragment;

    public TabClickListener(MessageFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                // requireContext throws IllegalStateException when the fragment is no longer
                // attached, so taps must arrive while it is attached.
                Intent intent = new Intent(this.fragment.requireContext(), MessageListActivity.class);
                intent.putExtra("mode", "conversations");
                this.fragment.startActivity(intent);
                return;
            }
            case 1:
                Toast.makeText(this.fragment.requireContext(), "\u641c\u7d22\u6682\u672a\u63a5\u5165", Toast.LENGTH_SHORT).show();
                return;
            case 2:
                this.fragment.openNotifications(5);
                return;
            default:
                this.fragment.openNotifications(6);
                return;
        }
    }
}
