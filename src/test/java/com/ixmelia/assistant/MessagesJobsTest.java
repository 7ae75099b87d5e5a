/*
 * Drives the Messages tab and the screens it opens under Robolectric, with a second account acting
 * through the server's HTTP API. Each test first calls twoUsers. It leaves me one follow, one like
 * and one comment notification and, if asked, one private message. The test then opens the tab and
 * waits for its loads to settle. From there it clicks rows and buttons and checks the views, the
 * toasts and the started intents, and, where a change must persist, the server's own answer.
 */
package com.ixmelia.assistant;

import static com.ixmelia.assistant.Backend.follow;
import static com.ixmelia.assistant.Backend.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Messages tab and its screens, with two users writing to each other. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {
    /**
     * A fresh Backend per test; every token and id below belongs to its server.
     */
    @Rule public Backend backend = new Backend();

    /**
     * The other account's token, kept to send further messages and to read its side of the
     * conversation.
     */
    private String otherToken;
    /**
     * Ids are read back from the server, so the assertions follow whatever numbering it hands out.
     */
    private int otherId;
    private int myId;
    private int myPostId;

    /** Me logged in; the other user follows me, likes and comments my post and writes to me. */
    private void twoUsers(boolean write) throws Exception {
        String myToken = backend.logIn("me@example.com");
        myId = JsonParser.parseString(call(myToken, "GET", "/user/info", null)).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
        // The second account is created on the server directly; its token comes from issueToken,
        // not from a login through the app.
        otherId = backend.server.addUser("other@example.com", "secret1", true);
        otherToken = backend.server.issueToken("other@example.com");
        JsonObject post = JsonParser.parseString(call(myToken, "POST", "/column/posts", "{\"title\":\"我的表盘\",\"contentMd\":\"正文\"}")).getAsJsonObject();
        myPostId = post.getAsJsonObject("data").get("id").getAsInt();
        // Follow, like and comment each give me one notification: three unread, one per badge.
        call(otherToken, "POST", "/user/follow", "{\"targetUserId\":\"" + myId + "\"}");
        call(otherToken, "POST", "/column/posts/" + myPostId + "/like", "{}");
        call(otherToken, "POST", "/column/posts/" + myPostId + "/comments", "{\"content\":\"好看\"}");
        // Only with write is there a conversation; the notification test passes false.
        if (write) send(otherToken, myId, "你好呀");
    }

    private String send(String token, int to, String content) throws Exception {
        return call(token, "POST", "/message/conversations/send", "{\"receiverUserId\":\"" + to + "\",\"content\":\"" + content + "\"}");
    }

    private String call(String token, String method, String path, String json) throws Exception {
        return backend.call(token, method, path, json).toString();
    }

    /**
     * The fragment is added asynchronously under tag f3, so the first await waits for it before
     * the cast. The second waits until pendingLoads is 0, meaning every load it started has
     * answered.
     */
    private MessageFragment openMessagesTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.customNavOperation).performClick();
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("f3") != null);
        MessageFragment fragment = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("f3");
        Backend.await(() -> fragment.pendingLoads == 0);
        return fragment;
    }

    /**
     * Searches direct children in order and returns the first whose texts hold an element equal to
     * text. The error lists all texts so a miss is readable.
     */
    private static View rowWith(ViewGroup container, String text) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (texts(container.getChildAt(i)).contains(text)) return container.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + texts(container));
    }

    @Test
    public void messageCentreShowsRowsBadgesAndConversationsAndRefreshes() throws Exception {
        twoUsers(true);
        MessageFragment fragment = openMessagesTab();

        ViewGroup list = fragment.listContainer;
        // The position checks below need the conversation row in place: 0 is activity, 1 the
        // conversation, 2 system notifications.
        Backend.await(() -> list.getChildCount() > 2 && texts(list.getChildAt(1)).contains("你好呀"));
        assertTrue(texts(list.getChildAt(0)).contains("活动消息"));
        // Name, last message and an unread count of 1 appear as separate texts of one row.
        assertTrue(texts(list.getChildAt(1)).containsAll(List.of("用户1000" + otherId, "你好呀", "1")));
        assertTrue(texts(list.getChildAt(2)).contains("系统通知"));
        assertEquals("1", fragment.likesBadge.getText().toString());
        assertEquals("1", fragment.followsBadge.getText().toString());
        assertEquals("1", fragment.commentsBadge.getText().toString());

        // The tab loads twice as it opens (view created, resumed): both rounds come back before the
        // new message, or a late answer of the first would show the list without it.
        Backend.await(() -> ((java.util.concurrent.ThreadPoolExecutor) fragment.adapter.executor).getActiveCount() == 0);
        // Sent after the first loads have finished, so only the refresh can bring it in.
        send(otherToken, myId, "在吗");
        SwipeRefreshLayout swipe = fragment.swipeRefresh;
        // The indicator is on as soon as onRefresh returns. The await needs both the new message
        // and the indicator off, so the refresh must finish, not just start.
        new MultiCallback(3, fragment).onRefresh();
        assertTrue(swipe.isRefreshing());
        Backend.await(() -> texts(fragment.listContainer).contains("在吗") && !swipe.isRefreshing());

        fragment.getView().findViewById(R.id.messageSearch).performClick();
        assertEquals("搜索暂未接入", ShadowToast.getTextOfLatestToast());

        // Activity and system rows start the same screen, told apart only by the filterType extra.
        list.getChildAt(0).performClick();
        Intent activity = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals("ACTIVITY", activity.getStringExtra("filterType"));
        list.getChildAt(2).performClick();
        assertEquals("SYSTEM", shadowOf(fragment.requireActivity()).getNextStartedActivity().getStringExtra("filterType"));
        list.getChildAt(1).performClick();
        MessageThreadActivity thread = follow(fragment.requireActivity(), MessageThreadActivity.class);
        // The thread loads its own messages; they must include the one sent after the tab opened.
        Backend.await(() -> texts(thread.messageContainer).contains("在吗"));
    }

    @Test
    public void notificationListMarksReadAndOpensThePostOrThread() throws Exception {
        twoUsers(false);
        MessageFragment fragment = openMessagesTab();
        fragment.getView().findViewById(R.id.messageActionLikes).performClick();
        MessageListActivity likes = follow(fragment.requireActivity(), MessageListActivity.class);
        Backend.await(() -> likes.messageContainer.getChildCount() > 2);
        View row = rowWith(likes.messageContainer, "用户1000" + otherId);
        assertTrue(texts(row).toString(), texts(row).get(2).startsWith("赞了你的帖子") && texts(row).contains("我的表盘"));
        // Opening the likes list marks the like read on the server: three unread from twoUsers
        // minus one leaves 2.
        Backend.await(() -> unreadNotifications() == 2);

        // A like row opens the liked post, passing my post's id as postId.
        row.performClick();
        Intent post = shadowOf(likes).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(myPostId, post.getIntExtra("postId", 0));

        fragment.getView().findViewById(R.id.messageActionFollows).performClick();
        MessageListActivity follows = follow(fragment.requireActivity(), MessageListActivity.class);
        Backend.await(() -> texts(follows.messageContainer).contains("发私信"));
        // In the follows list the follower's row carries a message action, which opens a thread
        // with that user.
        rowWith(follows.messageContainer, "发私信").findViewById(R.id.messageRowAction).performClick();
        MessageThreadActivity thread = follow(follows, MessageThreadActivity.class);
        // receiverUserId holds 10000 plus otherId as text, while the title is the display name the
        // rows showed.
        assertEquals(String.valueOf(10000 + otherId), thread.receiverUserId);
        assertEquals("用户1000" + otherId, thread.titleView.getText().toString());
    }

    /**
     * Polled inside Backend.await, whose lambda can't throw checked exceptions, so any failure is
     * rethrown as AssertionError. A freshly issued token for me keeps the call apart from the
     * app's session.
     */
    private int unreadNotifications() {
        try {
            String me = backend.server.issueToken("me@example.com");
            return JsonParser.parseString(call(me, "GET", "/message/summary", null)).getAsJsonObject().getAsJsonObject("data").get("unreadNotifications").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Shared opening for the thread tests. messageAdd lists the conversations, and the other
     * user's row still shows 1 unread. Its click starts the thread, which follow returns.
     */
    private MessageThreadActivity openThreadFromConversationList() {
        MessageFragment fragment = openMessagesTab();
        fragment.getView().findViewById(R.id.messageAdd).performClick();
        MessageListActivity list = follow(fragment.requireActivity(), MessageListActivity.class);
        Backend.await(() -> texts(list.messageContainer).contains("你好呀"));
        View row = rowWith(list.messageContainer, "用户1000" + otherId);
        assertTrue(texts(row).contains("1"));
        row.performClick();
        return follow(list, MessageThreadActivity.class);
    }

    @Test
    public void conversationListOpensTheThread() throws Exception {
        twoUsers(true);
        MessageThreadActivity thread = openThreadFromConversationList();
        assertTrue(thread.conversationId > 0);
        Backend.await(() -> texts(thread.messageContainer).contains("你好呀"));
    }

    @Test
    public void privateChatSendsTypedTextAndQuickRepliesButNoEmptyMessage() throws Exception {
        twoUsers(true);
        MessageThreadActivity thread = openThreadFromConversationList();
        Backend.await(() -> texts(thread.messageContainer).contains("你好呀"));

        // With an empty input the send button only shows a toast; nothing is sent.
        thread.sendButton.performClick();
        assertEquals("更多功能暂未接入", ShadowToast.getTextOfLatestToast());
        thread.findViewById(R.id.threadEmoji).performClick();
        assertEquals("表情面板暂未接入", ShadowToast.getTextOfLatestToast());

        // Whitespace-only text is dropped before any request, so sending is still false right
        // after sendMessage.
        thread.inputEdit.setText("   ");
        thread.sendMessage();
        assertFalse(thread.sending);

        thread.inputEdit.setText("晚上好");
        // With text in the input the same button reads 发送, sends, and clears the input on success.
        assertEquals("发送", thread.sendButton.getText().toString());
        thread.sendButton.performClick();
        Backend.await(() -> texts(thread.messageContainer).contains("晚上好"));
        assertEquals("", thread.inputEdit.getText().toString());

        ViewGroup replies = thread.findViewById(R.id.threadQuickReplies);
        // A quick reply only fills the input; it still needs the send click.
        rowWith(replies, "谢谢！").performClick();
        assertEquals("谢谢！", thread.inputEdit.getText().toString());
        thread.sendButton.performClick();
        Backend.await(() -> texts(thread.messageContainer).contains("谢谢！"));

        String history = call(otherToken, "GET", "/message/conversations/" + thread.conversationId, null);
        assertTrue(history.contains("晚上好") && history.contains("谢谢！"));
        // 3 messages: the one from twoUsers plus the two sent here, so the blank attempt added
        // nothing.
        assertEquals(3, JsonParser.parseString(history).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("messages").size());
    }

    @Test
    public void chatSettingsKeepBackgroundAndRemark() throws Exception {
        twoUsers(true);
        MessageThreadActivity thread = openThreadFromConversationList();
        thread.findViewById(R.id.threadSettings).performClick();
        MessageSettingsActivity settings = follow(thread, MessageSettingsActivity.class);

        ((RadioButton) settings.findViewById(R.id.messageBgDark)).performClick();
        assertEquals("聊天背景已更新", ShadowToast.getTextOfLatestToast());
        ((EditText) settings.findViewById(R.id.messageRemarkInput)).setText(" 老朋友 ");
        // The remark was entered with spaces around it; the reopened thread shows it trimmed.
        settings.findViewById(R.id.messageRemarkSave).performClick();
        assertEquals("备注已保存", ShadowToast.getTextOfLatestToast());

        // A new thread built from the same intent must read both settings back, so they outlive
        // the first activity instance.
        MessageThreadActivity again = Robolectric.buildActivity(MessageThreadActivity.class, thread.getIntent()).setup().get();
        assertEquals("老朋友", again.titleView.getText().toString());
        assertEquals(-14671578, ((android.graphics.drawable.ColorDrawable) again.scrollView.getBackground()).getColor());
    }
}
