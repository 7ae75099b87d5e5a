/*
 * Shows one private chat and sends messages in it. onCreate reads the extras, binds the views and
 * listeners, adds a chip for each quick reply, then either requests the history on the
 * repository's executor or shows a start hint when there is no conversation yet. renderMessages
 * redraws the whole list from a response. onResume reads the remark and background saved under the
 * same per-thread keys as MessageSettingsActivity, so changes made there show on return. The
 * sending flag and the disabled send button stop a second send from starting while one is running.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import guard.ActivityGuard;
import java.util.Arrays;
import java.util.List;

/**
 * One private chat. Extras: "conversationId" (0 for a chat not started yet), "receiverUserId",
 * "title" and "avatar". The history loads by id (ConversationCallback kind 0); a send
 * (ConversationCallback kind 1) answers with the whole conversation, which is drawn again.
 */
public class MessageThreadActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Raw list of strings; onCreate casts each entry to String for its chip and passes it to
     * DispatchingClickListener case 9.
     */
    public static final List QUICK_REPLIES = Arrays.asList("你好", "在吗？", "谢谢！", "好的", "收到");

    /**
     * Zero or less means no conversation yet: no history is requested and threadPrefKey names the
     * thread by receiverUserId.
     */
    public int conversationId;
    /**
     * May arrive null from the intent; renderMessages fills it from the response's partner, and
     * sendMessage addresses the message with it.
     */
    public String receiverUserId;
    public String title;
    public String avatar;
    /**
     * Set in sendMessage before the request is queued; while true, sendMessage returns at once.
     */
    public boolean sending;

    public ApiService repository;
    public SharedPreferences preferences;
    public LinearLayout messageContainer;
    public ScrollView scrollView;
    public EditText inputEdit;
    public TextView sendButton;
    public TextView titleView;

    /**
     * Clears and redraws the bubbles: the user's own on the right, the partner's on the left, then
     * scrolls to the newest. A null response draws nothing.
     */
    public static void renderMessages(MessageThreadActivity activity, ConversationDetailResponse response) {
        if (response == null) {
            return;
        }
        // A chat opened with only a conversation id learns its partner here.
        if (TextUtils.isEmpty(activity.receiverUserId) && response.getPartner() != null) {
            // This only matters while receiverUserId is empty, so a receiver passed in the extras
            // is never overwritten.
            activity.receiverUserId = String.valueOf(response.getPartner().getId());
        }
        // Every call starts from an empty container, so drawing the conversation again after a
        // send does not duplicate bubbles.
        activity.messageContainer.removeAllViews();
        List<ConversationDetailResponse.Message> messages = response.getMessages();
        // A null or empty list shows the same hint as a chat not started yet, and nothing is
        // scrolled.
        if (messages == null || messages.isEmpty()) {
            activity.addHintView("发送第一条消息开始聊天");
            return;
        }
        for (ConversationDetailResponse.Message message : messages) {
            TextView bubble = new TextView(activity);
            bubble.setText(message.getContent());
            bubble.setTextSize(15.0f);
            bubble.setPadding(activity.dp(12), activity.dp(8), activity.dp(12), activity.dp(8));
            bubble.setMaxWidth(activity.dp(260));
            if (message.isMine()) {
                bubble.setBackgroundColor(-14575885);
                // -1 as an ARGB int is opaque white.
                bubble.setTextColor(-1);
            } else {
                bubble.setBackgroundColor(-1);
                bubble.setTextColor(-15066082);
            }
            // -2 is WRAP_CONTENT, so a bubble is only as wide as its text, up to the 260 dp max
            // width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            // 8388613 is Gravity.END, 8388611 Gravity.START.
            params.gravity = message.isMine() ? 8388613 : 8388611;
            params.topMargin = activity.dp(6);
            activity.messageContainer.addView(bubble, params);
            TextView time = new TextView(activity);
            time.setText(MessageListActivity.trimDate(message.getCreatedAt()));
            time.setTextSize(11.0f);
            time.setTextColor(-6907229);
            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(-2, -2);
            // The timestamp takes its bubble's gravity, so it sits under the bubble on the same
            // side.
            timeParams.gravity = params.gravity;
            activity.messageContainer.addView(time, timeParams);
        }
        // The scroll is posted rather than run now, so it happens after the new children have been
        // laid out and the full height is known.
        activity.scrollView.post(new ActionRunnable(3, activity));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The saved state reaches the superclass only when ActivityGuard allows it; otherwise the
        // activity starts fresh.
        super.onCreate(ActivityGuard.canRestoreState(this) ? savedInstanceState : null);
        if (ActivityGuard.isBlocked(this)) return;
        setContentView(R.layout.activity_message_thread);
        Intent intent = getIntent();
        this.conversationId = intent.getIntExtra("conversationId", 0);
        this.receiverUserId = intent.getStringExtra("receiverUserId");
        this.title = intent.getStringExtra("title");
        this.avatar = intent.getStringExtra("avatar");
        this.repository = new ApiService(this);
        this.preferences = getSharedPreferences("watch_assistant_prefs", 0);
        this.messageContainer = (LinearLayout) findViewById(R.id.threadMessages);
        this.scrollView = (ScrollView) findViewById(R.id.threadScroll);
        this.inputEdit = (EditText) findViewById(R.id.threadInput);
        this.sendButton = (TextView) findViewById(R.id.threadSend);
        this.titleView = (TextView) findViewById(R.id.tvTitle);
        View root = findViewById(R.id.threadRoot);
        // Insets listener for the root that pads the header and the input bar.
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsPaddingListener(0, 0, findViewById(R.id.threadHeader), findViewById(R.id.threadInputBar)));
        // ThreadActionListener kinds 0 to 3 are the back, settings, emoji and send controls.
        findViewById(R.id.btnBack).setOnClickListener(new ThreadActionListener(this, 0));
        findViewById(R.id.threadSettings).setOnClickListener(new ThreadActionListener(this, 1));
        findViewById(R.id.threadEmoji).setOnClickListener(new ThreadActionListener(this, 2));
        this.sendButton.setOnClickListener(new ThreadActionListener(this, 3));
        this.inputEdit.addTextChangedListener(new InputTextWatcher(0, this));
        this.inputEdit.setOnEditorActionListener(new EditorActionHandler(1, this));
        loadAvatar((ImageView) findViewById(R.id.ivAvatar), this.avatar);
        LinearLayout quickReplies = (LinearLayout) findViewById(R.id.threadQuickReplies);
        for (Object reply : QUICK_REPLIES) {
            TextView chip = new TextView(this);
            chip.setText((String) reply);
            chip.setTextSize(13.0f);
            chip.setTextColor(-14671578);
            chip.setBackgroundResource(R.drawable.message_search_bg);
            chip.setPadding(dp(12), dp(6), dp(12), dp(6));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.rightMargin = dp(8);
            chip.setOnClickListener(new DispatchingClickListener(this, 9, reply));
            quickReplies.addView(chip, params);
        }
        // Sets the label before any typing; with empty input it shows "＋".
        updateSendButton();
        // Only a conversation that already has an id has history to load.
        if (this.conversationId > 0) {
            ApiService apiService = this.repository;
            apiService.executor.execute(new ApiRequestTask2(apiService, new ConversationCallback(this, 0), this.conversationId, 8));
        } else {
            addHintView("发送第一条消息开始聊天");
        }
    }

    /** The remark and the background set in MessageSettingsActivity apply on every return. */
    @Override
    public final void onResume() {
        super.onResume();
        String remark = this.preferences.getString(threadPrefKey("remark"), "");
        // The remark wins, then the title extra, then "私信": with no remark and a null title the
        // header reads "私信".
        this.titleView.setText(!TextUtils.isEmpty(remark) ? remark : TextUtils.isEmpty(this.title) ? "私信" : this.title);
        int background = this.preferences.getInt(threadPrefKey("background"), 0);
        // 1 warm, 2 blue, 3 dark; 0 keeps the default.
        int[] colors = {-657672, -2356, -1379329, -14671578};
        // An index outside 0..3 falls back to entry 0, so a stored 5 shows the default colour.
        this.scrollView.setBackgroundColor(colors[background >= 0 && background < 4 ? background : 0]);
    }

    public final String threadPrefKey(String name) {
        // Uses the settings screen's key format, so both screens read and write the same entries.
        return MessageSettingsActivity.threadPrefKey(this.conversationId, this.receiverUserId, name);
    }

    public final boolean hasInputText() {
        // Spaces only count as empty: "   " gives false.
        return this.inputEdit.getText().toString().trim().length() > 0;
    }

    /** The one button sends when there is text and offers "more" otherwise. */
    public final void updateSendButton() {
        this.sendButton.setText(hasInputText() ? "发送" : "＋");
    }

    /** Text of only spaces is not sent; a send in progress blocks a second one. */
    public final void sendMessage() {
        // The trimmed text is what gets sent, so leading and trailing spaces never reach the
        // server.
        String content = this.inputEdit.getText().toString().trim();
        if (this.sending || content.isEmpty()) {
            return;
        }
        this.sending = true;
        // The button stays disabled for as long as the send runs.
        this.sendButton.setEnabled(false);
        ApiService apiService = this.repository;
        // The send is addressed by receiverUserId, not by conversationId.
        apiService.executor.execute(new TaskRunnable2(apiService, new ConversationCallback(this, 1), this.receiverUserId, content, 5));
    }

    public final int dp(int i) {
        return UiUtils.dpToPx(this, i);
    }

    public final void addHintView(String str) {
        MessageListActivity.addHint(this, this.messageContainer, str);
    }

    public final void loadAvatar(ImageView imageView, String avatar) {
        // A null or empty URL leaves the image view as the layout set it.
        if (!TextUtils.isEmpty(avatar)) {
            MessageListActivity.loadAvatarUrl(this, imageView, avatar);
        }
    }
}
