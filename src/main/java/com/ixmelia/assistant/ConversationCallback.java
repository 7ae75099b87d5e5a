/*
 * Delivers conversation replies to the message thread screen: kind 0 handles loading an existing
 * thread, and any other kind handles the reply to a sent message.
 */
package com.ixmelia.assistant;

public final class ConversationCallback implements ResultCallback { public final int cbKind;
        public final MessageThreadActivity activity;
        public ConversationCallback(MessageThreadActivity activity, int kind) { this.cbKind = kind; this.activity = activity; }
        /**
         * For a send, the input is cleared and the button re-enabled even when the reply is null.
         * A positive conversation id from the server replaces the stored one, so later sends join
         * that thread.
         */
        @Override public final void onResult(Object result) { if (this.cbKind != 0) { ConversationDetailResponse resp = (ConversationDetailResponse) result; activity.sending = false; activity.sendButton.setEnabled(true); activity.inputEdit.setText(""); if (resp != null && resp.getConversationId() > 0) { activity.conversationId = resp.getConversationId(); } MessageThreadActivity.renderMessages(activity, resp); } else { ConversationDetailResponse response = (ConversationDetailResponse) result; MessageThreadActivity.renderMessages(activity, response); } }
        /**
         * Errors show as a toast; the send kind also clears the sending flag and re-enables the
         * button so a retry is possible.
         */
        @Override public final void onMessage(String msg) { if (this.cbKind != 0) { activity.sending = false; activity.sendButton.setEnabled(true); android.widget.Toast.makeText(activity, msg, android.widget.Toast.LENGTH_SHORT).show(); } else { android.widget.Toast.makeText(this.activity, msg, android.widget.Toast.LENGTH_SHORT).show(); } }
    }
