/*
 * Renders the message list of a MessageListActivity from loader results. Mode 0 takes a
 * notification response, filters it by the activity's filterType and builds one inflated row per
 * kept item. Any other mode takes a list of ConversationItem and builds one row per conversation.
 * Both paths empty messageContainer first and add hint views for empty lists, so each result
 * replaces what was shown. Mode 0 also sends the ids of unread shown notifications to the
 * repository's executor before building rows, and failures in either mode only show a toast.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MessageListCallback implements ResultCallback {
    public final int mode;
    public final MessageListActivity activity;

    public MessageListCallback(MessageListActivity messageListActivity, int i) {
        this.mode = i;
        this.activity = messageListActivity;
    }

    @Override // com.ixmelia.assistant.ResultCallback
    public final void onResult(Object obj) {
        // Used as the MessageClickListener mode for whole-row clicks; it stays 0.
        int i = 0;
        switch (this.mode) {
            case 0:
                NotificationListResponse notificationListResponse = (NotificationListResponse) obj;
                List<NotificationItem> items = notificationListResponse != null ? notificationListResponse.getList() : null;
                MessageListActivity messageListActivity = this.activity;
                messageListActivity.messageContainer.removeAllViews();
                ArrayList<NotificationItem> arrayList = new ArrayList<>();
                if (items != null) {
                    for (NotificationItem notificationItem : items) {
                        boolean matches = false;
                        if (notificationItem != null) {
                            // filterType maps to a category by subtracting 1. filterType 2 keeps
                            // like and favorite types, 3 keeps follows, 4 keeps comments and
                            // mentions, 5 keeps activity messages and 6 keeps system messages,
                            // while 1 or any other value keeps every item. Null items never match.
                            int category = messageListActivity.filterType - 1;
                            if (category == 1) {
                                matches = "post_like".equals(notificationItem.getType()) || "post_favorite".equals(notificationItem.getType()) || "app_like".equals(notificationItem.getType()) || "app_favorite".equals(notificationItem.getType());
                            } else if (category != 2) {
                                if (category != 3) {
                                    if (category == 4) {
                                        matches = "activity_message".equals(notificationItem.getType());
                                    } else if (category != 5) {
                                        matches = true;
                                    } else {
                                        matches = "system_message".equals(notificationItem.getType());
                                    }
                                } else {
                                    matches = "post_comment".equals(notificationItem.getType()) || "app_comment".equals(notificationItem.getType()) || "mention".equals(notificationItem.getType());
                                }
                            } else {
                                matches = "follow".equals(notificationItem.getType());
                            }
                        }
                        if (matches) {
                            arrayList.add(notificationItem);
                        }
                    }
                }
                // The explanatory banner for filterType 2 is added before the empty check, so it
                // also shows above the empty hint.
                if (messageListActivity.filterType == 2) {
                    TextView textView = new TextView(messageListActivity);
                    textView.setText("如果你不想继续收到某条内容的「赞和收藏」通知，可以忽略该通知。");
                    textView.setTextColor(-7039074);
                    textView.setTextSize(14.0f);
                    textView.setBackgroundResource(R.drawable.message_search_bg);
                    textView.setPadding(messageListActivity.dp(18), messageListActivity.dp(18), messageListActivity.dp(18), messageListActivity.dp(18));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.setMargins(messageListActivity.dp(16), messageListActivity.dp(16), messageListActivity.dp(16), messageListActivity.dp(10));
                    textView.setLayoutParams(layoutParams);
                    messageListActivity.messageContainer.addView(textView);
                }
                if (arrayList.isEmpty()) {
                    String str;
                    // Only filterType 1 uses the general no-notification text; every other filter
                    // uses the no-related-messages text.
                    if (messageListActivity.filterType == 1) {
                        str = "暂无通知";
                    } else {
                        str = "暂无相关消息";
                    }
                    messageListActivity.addHintView(str);
                    return;
                }
                // Collects the ids of unread items that passed the filter; read and filtered-out
                // items are not sent, and no task runs when none are unread.
                ArrayList<Integer> arrayList2 = new ArrayList<>();
                for (NotificationItem notificationItem2 : arrayList) {
                    if (notificationItem2 != null && !notificationItem2.isRead()) {
                        arrayList2.add(Integer.valueOf(notificationItem2.getId()));
                    }
                }
                if (!arrayList2.isEmpty()) {
                    ApiService apiService = messageListActivity.repository;
                    // Runs on the repository's executor, and rows are built right away without
                    // waiting for it.
                    apiService.executor.execute(new ApiTaskRunnable(apiService, new tasks.SingleTaskRunnable(23), arrayList2, 9));
                }
                for (NotificationItem notificationItem3 : arrayList) {
                    View inflate = messageListActivity.getLayoutInflater().inflate(R.layout.item_message_row, messageListActivity.messageContainer, false);
                    ImageView avatarView = (ImageView) inflate.findViewById(R.id.messageRowAvatar);
                    TextView titleView = (TextView) inflate.findViewById(R.id.messageRowTitle);
                    TextView badgeView = (TextView) inflate.findViewById(R.id.messageRowBadge);
                    TextView metaView = (TextView) inflate.findViewById(R.id.messageRowMeta);
                    TextView contentView = (TextView) inflate.findViewById(R.id.messageRowContent);
                    TextView previewView = (TextView) inflate.findViewById(R.id.messageRowPreview);
                    TextView dateView = (TextView) inflate.findViewById(R.id.messageRowDate);
                    TextView actionView = (TextView) inflate.findViewById(R.id.messageRowAction);
                    // A missing actor gives an empty avatar URL and the fallback nickname; a
                    // present nickname goes through defaultIfEmpty and then sanitize.
                    messageListActivity.loadAvatar(avatarView, notificationItem3.getActor() != null ? notificationItem3.getActor().getAvatar() : "");
                    titleView.setText(notificationItem3.getActor() != null ? MessageListActivity.sanitize(MessageListActivity.defaultIfEmpty(notificationItem3.getActor().getNickname(), "用户")) : "用户");
                    badgeView.setVisibility(View.GONE);
                    dateView.setText(MessageListActivity.trimDate(notificationItem3.getCreatedAt()));
                    actionView.setVisibility(View.GONE);
                    // The item title is used as the label only for filterType 1 and unknown
                    // filters; the branches below replace it with a fixed phrase for each filter.
                    String sanitize = MessageListActivity.sanitize(notificationItem3.getTitle());
                    if (messageListActivity.filterType == 3) {
                        sanitize = "开始关注你了";
                    } else if (messageListActivity.filterType == 2) {
                        // Post favorites, app favorites and app likes get their own phrases; any
                        // other type, including post_like, reads as a like on a post.
                        String type = notificationItem3.getType();
                        if ("post_favorite".equals(type)) {
                            sanitize = "收藏了你的帖子";
                        } else if ("app_favorite".equals(type)) {
                            sanitize = "收藏了你的作品";
                        } else if ("app_like".equals(type)) {
                            sanitize = "赞了你的作品";
                        } else {
                            sanitize = "赞了你的帖子";
                        }
                    } else if (messageListActivity.filterType == 4) {
                        // mention and app_comment are singled out; every other type reads as a
                        // comment on a post.
                        String type2 = notificationItem3.getType();
                        if ("mention".equals(type2)) {
                            sanitize = "在评论区提到了你";
                        } else if ("app_comment".equals(type2)) {
                            sanitize = "评论了你的作品";
                        } else {
                            sanitize = "评论了你的帖子";
                        }
                    } else if (messageListActivity.filterType == 5) {
                        sanitize = "活动消息";
                    } else if (messageListActivity.filterType == 6) {
                        sanitize = "系统通知";
                    }
                    // The meta line is the label, two spaces, then the trimmed date, which
                    // dateView also shows.
                    metaView.setText(new StringBuilder().append(sanitize).append("  ").append(MessageListActivity.trimDate(notificationItem3.getCreatedAt())).toString());
                    // Follow rows drop content and preview and show a direct-message action
                    // instead; its click uses MessageClickListener mode 1, separate from the row's
                    // mode 0 click.
                    if (messageListActivity.filterType == 3) {
                        contentView.setVisibility(View.GONE);
                        previewView.setVisibility(View.GONE);
                        actionView.setVisibility(View.VISIBLE);
                        actionView.setText("发私信");
                        actionView.setOnClickListener(new MessageClickListener(messageListActivity, notificationItem3, 1));
                    } else {
                        contentView.setVisibility(View.VISIBLE);
                        if (messageListActivity.filterType == 4) {
                            // Comment rows show the comment text, and the preview falls back from
                            // target preview to target title to a fixed prompt.
                            contentView.setText(MessageListActivity.sanitize(MessageListActivity.defaultIfEmpty(notificationItem3.getContent(), "评论了你的内容")));
                            previewView.setText(MessageListActivity.sanitize(MessageListActivity.defaultIfEmpty(notificationItem3.getTargetPreview(), MessageListActivity.defaultIfEmpty(notificationItem3.getTargetTitle(), "点击查看详情"))));
                        } else if (messageListActivity.filterType == 5 || messageListActivity.filterType == 6) {
                            // First line goes to the content view, the rest to the preview
                            String sanitize2 = MessageListActivity.sanitize(MessageListActivity.defaultIfEmpty(notificationItem3.getContent(), "点击查看详情"));
                            // indexOf(10) finds the first '\n', so "Title\n body " gives content
                            // "Title" and preview "body"; text without a newline leaves the
                            // preview empty.
                            int indexOf = sanitize2.indexOf(10);
                            String[] strArr = indexOf >= 0 ? new String[]{sanitize2.substring(0, indexOf).trim(), sanitize2.substring(indexOf + 1).trim()} : new String[]{sanitize2, ""};
                            contentView.setText(strArr[0]);
                            previewView.setText(strArr[1]);
                        } else {
                            // The remaining filters (1, 2 and unknown values) show the target
                            // title, and the preview falls back from target preview to the item
                            // content to a fixed prompt.
                            contentView.setText(MessageListActivity.sanitize(MessageListActivity.defaultIfEmpty(notificationItem3.getTargetTitle(), "你的内容")));
                            previewView.setText(MessageListActivity.sanitize(MessageListActivity.defaultIfEmpty(notificationItem3.getTargetPreview(), MessageListActivity.defaultIfEmpty(notificationItem3.getContent(), "点击查看详情"))));
                        }
                        previewView.setVisibility(View.VISIBLE);
                    }
                    inflate.setOnClickListener(new MessageClickListener(messageListActivity, notificationItem3, i));
                    messageListActivity.messageContainer.addView(inflate);
                }
                // These footer hints are added only after rows, since the empty case already
                // returned with its own hint.
                if (messageListActivity.filterType == 4) {
                    messageListActivity.addHintView("查看历史消息");
                    return;
                } else if (messageListActivity.filterType == 2) {
                    messageListActivity.addHintView("- THE END -");
                    return;
                } else {
                    return;
                }
            default:
                List list = (List) obj;
                MessageListActivity messageListActivity2 = this.activity;
                messageListActivity2.messageContainer.removeAllViews();
                // A null or empty conversation list shows a single hint and no rows.
                if (list == null || list.isEmpty()) {
                    messageListActivity2.addHintView("暂无私信");
                    return;
                }
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ConversationItem conversationItem = (ConversationItem) it.next();
                    View inflate2 = messageListActivity2.getLayoutInflater().inflate(R.layout.item_message_row, messageListActivity2.messageContainer, false);
                    ImageView avatarView2 = (ImageView) inflate2.findViewById(R.id.messageRowAvatar);
                    TextView titleView2 = (TextView) inflate2.findViewById(R.id.messageRowTitle);
                    TextView badgeView2 = (TextView) inflate2.findViewById(R.id.messageRowBadge);
                    TextView metaView2 = (TextView) inflate2.findViewById(R.id.messageRowMeta);
                    TextView contentView2 = (TextView) inflate2.findViewById(R.id.messageRowContent);
                    TextView previewView2 = (TextView) inflate2.findViewById(R.id.messageRowPreview);
                    TextView dateView2 = (TextView) inflate2.findViewById(R.id.messageRowDate);
                    TextView actionView2 = (TextView) inflate2.findViewById(R.id.messageRowAction);
                    // Conversation rows use only avatar, title, meta (the last message or a
                    // start-chat prompt), date and badge; content, preview and action are hidden.
                    messageListActivity2.loadAvatar(avatarView2, conversationItem.getPartner() == null ? "" : conversationItem.getPartner().getAvatar());
                    titleView2.setText(conversationItem.getPartner() != null ? MessageListActivity.sanitize(MessageListActivity.defaultIfEmpty(conversationItem.getPartner().getNickname(), "用户")) : "用户");
                    badgeView2.setVisibility(View.GONE);
                    metaView2.setText(MessageListActivity.sanitize(MessageListActivity.defaultIfEmpty(conversationItem.getLastMessage(), "发送第一条消息开始聊天")));
                    contentView2.setVisibility(View.GONE);
                    previewView2.setVisibility(View.GONE);
                    actionView2.setVisibility(View.GONE);
                    dateView2.setText(MessageListActivity.trimDate(conversationItem.getLastMessageAt()));
                    // The unread badge appears only for counts above zero and caps its text, so 5
                    // shows "5" and 150 shows "99+".
                    if (conversationItem.getUnreadCount() > 0) {
                        badgeView2.setVisibility(View.VISIBLE);
                        badgeView2.setText(conversationItem.getUnreadCount() > 99 ? "99+" : String.valueOf(conversationItem.getUnreadCount()));
                    }
                    // The row click goes through DispatchingClickListener mode 7 and carries the
                    // conversation.
                    inflate2.setOnClickListener(new DispatchingClickListener(messageListActivity2, 7, conversationItem));
                    messageListActivity2.messageContainer.addView(inflate2);
                }
                return;
        }
    }

    @Override // com.ixmelia.assistant.ResultCallback
    public final void onMessage(String str) {
        switch (this.mode) {
            case 0:
                Toast.makeText(this.activity, str, Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(this.activity, str, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
