package com.ixmelia.assistant;

import android.view.Gravity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import guard.ActivityGuard;

/**
 * The message lists opened from the Messages tab. Extra "mode" "conversations" lists the private
 * conversations (MessageListCallback mode 1); any other mode lists the notifications of the
 * "filterType" extra (MessageListCallback mode 0).
 */
public class MessageListActivity extends androidx.appcompat.app.AppCompatActivity {
    public static int INITIAL_VALUE;

    /** 1 ALL, 2 LIKES, 3 FOLLOWS, 4 COMMENTS, 5 ACTIVITY, 6 SYSTEM, as MessageFragment sends them. */
    public int filterType = 1;

    public LinearLayout messageContainer;

    public ApiService repository;

    public boolean conversationsMode;

    public static String defaultIfEmpty(String str, String fallback) {
        return TextUtils.isEmpty(str) ? fallback : str;
    }

    /** Drops the highlight tags; null gives "". */
    public static String sanitize(String str) {
        return SpanStyler.stripTags(str).trim();
    }

    /** "yyyy-MM-ddTHH:mm:ss..." becomes "yyyy-MM-dd HH:mm"; null gives "". */
    public static String trimDate(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String date = str.replace('T', ' ');
        return date.length() > 16 ? date.substring(0, 16) : date;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(ActivityGuard.canRestoreState(this) ? savedInstanceState : null);
        if (ActivityGuard.isBlocked(this)) return;
        setContentView(R.layout.activity_message_list);
        this.repository = new ApiService(this);
        this.messageContainer = (LinearLayout) findViewById(R.id.messageContainer);
        Intent intent = getIntent();
        this.conversationsMode = "conversations".equals(intent.getStringExtra("mode"));
        String filter = intent.getStringExtra("filterType");
        if ("LIKES".equals(filter)) {
            this.filterType = 2;
        } else if ("FOLLOWS".equals(filter)) {
            this.filterType = 3;
        } else if ("COMMENTS".equals(filter)) {
            this.filterType = 4;
        } else if ("ACTIVITY".equals(filter)) {
            this.filterType = 5;
        } else if ("SYSTEM".equals(filter)) {
            this.filterType = 6;
        } else {
            this.filterType = 1;
        }
        String[] titles = {"全部通知", "赞和收藏", "新增关注", "评论和@", "活动消息", "系统通知"};
        ((TextView) findViewById(R.id.tvTitle)).setText(this.conversationsMode ? "私信" : titles[this.filterType - 1]);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        load();
    }

    public final void load() {
        ApiService apiService = this.repository;
        if (this.conversationsMode) {
            apiService.executor.execute(new ExecutorTask(apiService, new MessageListCallback(this, 1), 3));
        } else {
            apiService.executor.execute(new ExecutorTask(apiService, new MessageListCallback(this, 0), 6));
        }
    }

    public final int dp(int i) {
        return UiUtils.dpToPx(this, i);
    }

    public final void addHintView(String str) {
        addHint(this, this.messageContainer, str);
    }

    /** A centred grey line of text at the end of a message list (empty and footer hints); the thread uses it too. */
    static void addHint(android.app.Activity activity, LinearLayout container, String str) {
        TextView textView = new TextView(activity);
        textView.setText(str);
        textView.setTextColor(-6907229);
        textView.setTextSize(14.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, UiUtils.dpToPx(activity, 24), 0, UiUtils.dpToPx(activity, 24));
        container.addView(textView, new LinearLayout.LayoutParams(-1, -2));
    }

    public final void loadAvatar(ImageView imageView, String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            imageView.setImageResource(R.drawable.avatar_placeholder);
            return;
        }
        loadAvatarUrl(this, imageView, avatar);
    }

    /** Relative avatar paths are resolved against the server root, as in MessageFragment; the thread uses it too. */
    static void loadAvatarUrl(androidx.fragment.app.FragmentActivity activity, ImageView imageView, String avatar) {
        String avatarUrl = avatar;
        if (!avatar.startsWith("http")) {
            String baseUrl = ApiService.getBaseUrl().replace("/api", "");
            avatarUrl = avatar.startsWith("/") ? util.UrlUtils.join(baseUrl, avatar) : baseUrl + "/" + avatar;
        }
        com.bumptech.glide.Glide.with(activity).load(avatarUrl).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform().placeholder(R.drawable.avatar_placeholder).error(R.drawable.avatar_placeholder)).into(imageView);
    }

    /**
     * Opens the private chat with the notification's actor. A "conversation" target gives the
     * conversation id; otherwise 0 is passed and the thread is found by the first message.
     */
    public final void openThread(NotificationItem notificationItem) {
        CommunityAuthor actor = notificationItem.getActor();
        Intent intent = new Intent(this, MessageThreadActivity.class);
        intent.putExtra("conversationId", "conversation".equals(notificationItem.getTargetType()) ? notificationItem.getTargetId() : 0);
        intent.putExtra("receiverUserId", actor == null ? "" : actor.getUid());
        intent.putExtra("title", actor == null ? "用户" : defaultIfEmpty(actor.getNickname(), "用户"));
        intent.putExtra("avatar", actor == null ? "" : actor.getAvatar());
        startActivity(intent);
    }
}
