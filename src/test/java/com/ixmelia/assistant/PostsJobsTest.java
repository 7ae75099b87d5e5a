/*
 * Tests the community posts feature under Robolectric: the Posts tab in MainActivity, the post
 * detail screen, the publish screen and the author profile. All of them run against the Backend
 * rule's server. The helpers reach screens as a user would. openPostsTab waits for the first page,
 * openPost taps a card and waits for its comments, and layout measures views 1080 px wide so
 * RecyclerView children exist before texts are read. Assertions check both the screen and, through
 * api, the server's stored state. PostsFragment keeps a static page cache, cleared before each
 * test.
 */
package com.ixmelia.assistant;

import static com.ixmelia.assistant.Backend.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Community posts, from the Posts tab of MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostsJobsTest {
    /**
     * A fresh server per test; the posts, users and comments named below come from its initial
     * data.
     */
    @Rule public Backend backend = new Backend();

    /**
     * Set by openPostsTab; later helpers and postsFragment read its fragments and started intents.
     */
    private MainActivity main;

    @Before
    public void freshCache() {
        // The page cache is static and would outlive the previous test's stand-in.
        PostsFragment.pageCache.clear();
    }

    // ---- helpers: the screens as a user reaches them ----

    private PostsFragment openPostsTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is found by type among all fragments, so its tag doesn't matter; it may not
        // exist right after setup.
        Backend.await(() -> postsFragment() != null);
        PostsFragment posts = postsFragment();
        Backend.await(() -> !posts.loading && posts.postAdapter.getItemCount() > 0);
        // Laid out once so postList has child views for cardWithTitle.
        layout(posts.postList);
        return posts;
    }

    private PostsFragment postsFragment() {
        // Returns the first PostsFragment, or null while there is none; the await above polls for
        // it.
        return (PostsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PostsFragment).findFirst().orElse(null);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST));
        // Width exactly 1080 and height up to 2400. The layout is at least 1 px tall even when the
        // measured height is 0.
        view.layout(0, 0, 1080, Math.max(view.getMeasuredHeight(), 1));
    }

    /** The card of the post with this title, tapped on the Posts tab; the detail screen it starts. */
    private PostDetailActivity openPost(String title) {
        PostsFragment posts = openPostsTab();
        View card = cardWithTitle(posts, title);
        card.performClick();
        PostDetailActivity detail = Backend.follow(main, PostDetailActivity.class);
        // Waits until the comments header shows its count text.
        Backend.await(() -> detail.commentsTitleView.getText().toString().startsWith("共 "));
        return detail;
    }

    private static View cardWithTitle(PostsFragment posts, String title) {
        // Laid out again so child views reflect adapter changes since the last layout; only cards
        // within the 2400 px bound are searched.
        layout(posts.postList);
        for (int i = 0; i < posts.postList.getChildCount(); i++) {
            View child = posts.postList.getChildAt(i);
            if (texts(child).contains(title)) return child;
        }
        throw new AssertionError("no card " + title + " in " + texts(posts.postList));
    }

    private static List<View> commentRows(PostDetailActivity detail) {
        layout(detail.commentsRecycler);
        List<View> rows = new ArrayList<>();
        // Only attached, laid-out rows are counted, so folded replies don't appear until expanded.
        for (int i = 0; i < detail.commentsRecycler.getChildCount(); i++) rows.add(detail.commentsRecycler.getChildAt(i));
        return rows;
    }

    private static View rowWith(PostDetailActivity detail, String content) {
        for (View row : commentRows(detail)) {
            // Matches the comment text exactly, not by contains.
            if (((TextView) row.findViewById(R.id.tvCommentContent)).getText().toString().equals(content)) return row;
        }
        throw new AssertionError("no comment row " + content);
    }

    /** The refresh the swipe gesture starts: the listener the fragment gave its SwipeRefreshLayout. */
    private static void pullToRefresh(PostsFragment posts) throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(posts.swipeRefresh)).onRefresh();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis, running delayed posts such as page
        // animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the stand-in holds, read or changed through its own HTTP API. */
    private JsonObject api(String method, String path, String token, String json) throws Exception {
        JsonObject o = backend.call(token, method, path, json);
        // Unwraps data only when it is an object. Lists, a missing data field and other answers
        // come back as the whole envelope.
        return o.has("data") && o.get("data").isJsonObject() ? o.getAsJsonObject("data") : o;
    }

    private static int count(JsonArray list, String key, String value) {
        int n = 0;
        for (int i = 0; i < list.size(); i++) {
            // Counts elements whose key, read as a string, equals value: two elements with
            // category publish give 2.
            if (value.equals(list.get(i).getAsJsonObject().get(key).getAsString())) n++;
        }
        return n;
    }


    @Test
    public void browsePostsByCategoryRefreshAndCache() throws Exception {
        backend.logIn("reader@watchstore.test");
        PostsFragment posts = openPostsTab();
        // Three posts on the default tab; only one of them is listed under tab 1.
        assertEquals(3, posts.postAdapter.getItemCount());
        assertTrue(texts(posts.postList).contains("新手必看：如何绑定手表"));

        posts.tabLayout.getChildAt(1).performClick(); // 教程
        Backend.await(() -> !posts.loading);
        layout(posts.postList);
        assertTrue(texts(posts.postList).contains("新手必看：如何绑定手表"));
        assertEquals(1, posts.postAdapter.getItemCount());

        // A new post on the server; 推荐 within 10 s is served from the cache without it...
        String author = backend.server.issueToken("maker@watchstore.test");
        api("POST", "/column/posts", author, "{\"title\":\"新帖\",\"contentMd\":\"正文\",\"category\":\"publish\"}");
        // servedFromCache tells a cache answer from a fetch; the count stays at 3.
        posts.tabLayout.getChildAt(0).performClick(); // 推荐
        assertTrue(posts.servedFromCache);
        assertEquals(3, posts.postAdapter.getItemCount());

        // ...and pulling to refresh fetches it.
        pullToRefresh(posts);
        // The refresh bypasses the cache: 3 + 1 = 4 cards, and the indicator is off when it ends.
        Backend.await(() -> posts.postAdapter.getItemCount() == 4);
        assertFalse(posts.swipeRefresh.isRefreshing());
        // The new card shows its author's display name from the server.
        assertTrue(texts(cardWithTitle(posts, "新帖")).contains("极客阿杰"));
    }

    @Test
    public void openAndReadPostWithCardPagesAndCommentTree() {
        backend.logIn("reader@watchstore.test");
        PostDetailActivity detail = openPost("新手必看：如何绑定手表");
        // The card tap passes the post's server id, 301 for this post.
        assertEquals(301, detail.postId);
        assertEquals("新手必看：如何绑定手表", detail.titleView.getText().toString());
        assertEquals("表盘作者小林", detail.authorView.getText().toString());
        assertTrue(detail.contentView.getText().toString().contains("复制 64 位 UDID"));
        // The meta line counts 2 comments though one row is shown: the comment and its folded
        // reply.
        assertTrue(detail.metaView.getText().toString().contains("评论 2"));
        // A post without a related app hides the app panel.
        assertEquals(View.GONE, detail.relatedAppLayout.getVisibility());

        // One top-level comment with its reply folded away; the toggle opens and closes it.
        assertEquals(1, commentRows(detail).size());
        TextView toggle = rowWith(detail, "写得很清楚，感谢！").findViewById(R.id.tvReplyToggle);
        // The toggle text carries the number of folded replies.
        assertEquals("— 展开 1 条回复", toggle.getText().toString());
        toggle.performClick();
        assertEquals(2, commentRows(detail).size());
        rowWith(detail, "不客气，有问题随时留言。");
        // The toggle is looked up again because the rows are rebound after the click.
        toggle = rowWith(detail, "写得很清楚，感谢！").findViewById(R.id.tvReplyToggle);
        assertEquals("收起回复", toggle.getText().toString());
        toggle.performClick();
        assertEquals(1, commentRows(detail).size());
    }

    @Test
    public void readPostPagesBySwipeAndDots() {
        backend.logIn("reader@watchstore.test");
        PostDetailActivity detail = openPost("像素跑酷 2.0 更新说明");
        // Text card plus one image: two dots, the related app shown.
        assertEquals(2, detail.dotsLayout.getChildCount());
        assertEquals(View.VISIBLE, detail.relatedAppLayout.getVisibility());
        assertEquals("像素跑酷", detail.relatedAppNameView.getText().toString());

        detail.dotsLayout.getChildAt(1).performClick();
        // 500 ms lets the page change finish before currentPage and the views are checked.
        idle(500);
        assertEquals(1, detail.currentPage);
        assertEquals(View.VISIBLE, detail.coverView.getVisibility());
        assertEquals(View.GONE, detail.textCardLayout.getVisibility());

        // A left swipe past the last page wraps to the text card.
        View card = detail.cardPreviewLayout;
        long t = SystemClock.uptimeMillis();
        // Down at x 600, up at x 300: a 300 px leftward drag with 5 px of vertical drift, read as
        // a swipe to the next page. From the last page it wraps to 0.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 305, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 305, 0));
        idle(500);
        assertEquals(0, detail.currentPage);
        assertEquals(View.VISIBLE, detail.textCardLayout.getVisibility());
    }

    @Test
    public void commentAndReply() throws Exception {
        String token = backend.logIn("reader@watchstore.test");
        PostDetailActivity detail = openPost("表盘设计心得分享");
        // This post starts with no comments.
        assertEquals("共 0 条评论", detail.commentsTitleView.getText().toString());

        detail.commentInput.performClick();
        // Tapping the input reveals the send button.
        assertEquals(View.VISIBLE, detail.sendButton.getVisibility());
        detail.commentInput.setText("很有启发");
        detail.sendButton.performClick();
        Backend.await(() -> "共 1 条评论".contentEquals(detail.commentsTitleView.getText()));
        assertEquals("评论已发布", latestToast());
        // The server's UTC time reads as just now on a phone eight hours ahead of UTC.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // Rebinding after the zone change makes the rows format times again in the new zone.
            // The finally block restores the default so later tests run in the usual zone.
            detail.commentAdapter.notifyDataSetChanged();
            assertEquals("刚刚", ((TextView) rowWith(detail, "很有启发").findViewById(R.id.tvCommentTime)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }

        // Reply: tap the comment's reply, write, send.
        rowWith(detail, "很有启发").findViewById(R.id.tvCommentReply).performClick();
        // Tapping a comment's reply points the input at that comment; its hint names whom it
        // answers.
        assertTrue(detail.commentInput.getHint().toString().startsWith("回复 "));
        detail.commentInput.setText("同感");
        detail.sendButton.performClick();
        // The reply is done when activeComment is cleared and the first root comment has one
        // descendant.
        Backend.await(() -> detail.activeComment == null && detail.commentAdapter.countDescendants(
                detail.commentAdapter.rootComments.get(0).getId()) == 1);

        // The server nests the reply under its root: one top-level comment with one reply.
        JsonArray comments = api("GET", "/column/posts/303", token, null).getAsJsonArray("comments");
        assertEquals(1, comments.size());
        JsonObject root = comments.get(0).getAsJsonObject();
        assertEquals("很有启发", root.get("content").getAsString());
        assertEquals("同感", root.getAsJsonArray("replies").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void likeAndFavouritePost() throws Exception {
        String token = backend.logIn("reader@watchstore.test");
        PostDetailActivity detail = openPost("表盘设计心得分享");
        detail.likeDockView.performClick();
        // Each dock view shows its count, 1 after the server accepted the tap.
        Backend.await(() -> "1".contentEquals(detail.likeDockView.getText()));
        detail.favoriteDockView.performClick();
        Backend.await(() -> "1".contentEquals(detail.favoriteDockView.getText()));

        JsonObject post = api("GET", "/column/posts/303", token, null);
        // The server records both for this user.
        assertTrue(post.get("liked").getAsBoolean());
        assertTrue(post.get("favorited").getAsBoolean());

        detail.likeDockView.performClick(); // a second tap takes the like back
        Backend.await(() -> "0".contentEquals(detail.likeDockView.getText()));
    }

    @Test
    public void likeComment() throws Exception {
        String token = backend.logIn("reader@watchstore.test");
        PostDetailActivity detail = openPost("像素跑酷 2.0 更新说明");
        rowWith(detail, "夜间关卡好评").findViewById(R.id.tvCommentLike).performClick();
        // The row is looked up again after the like, since the adapter rebinds it.
        Backend.await(() -> "1".contentEquals(((TextView) rowWith(detail, "夜间关卡好评").findViewById(R.id.tvCommentLike)).getText()));
        JsonObject comment = api("GET", "/column/posts/302", token, null).getAsJsonArray("comments").get(0).getAsJsonObject();
        assertTrue(comment.get("liked").getAsBoolean());
        // On the server the comment is liked by this user, with a count of 1.
        assertEquals(1, comment.get("likeCount").getAsInt());
    }

    @Test
    public void followAndUnfollowAuthor() throws Exception {
        String token = backend.logIn("reader@watchstore.test");
        PostDetailActivity detail = openPost("像素跑酷 2.0 更新说明");
        // The author of this post, id 10002 on the server, isn't followed at the start.
        assertEquals("关注", detail.followButton.getText().toString());

        detail.followButton.performClick();
        // Each tap toggles the follow. The toast confirms the server's answer, and the server's
        // public profile agrees.
        Backend.await(() -> "已关注".equals(latestToast()));
        assertEquals("已关注", detail.followButton.getText().toString());
        assertTrue(api("GET", "/user/public/10002", token, null).get("isFollowed").getAsBoolean());

        detail.followButton.performClick();
        Backend.await(() -> "已取消关注".equals(latestToast()));
        assertEquals("关注", detail.followButton.getText().toString());
        assertFalse(api("GET", "/user/public/10002", token, null).get("isFollowed").getAsBoolean());
    }

    @Test
    public void openRelatedAppAndAuthor() {
        backend.logIn("reader@watchstore.test");
        PostDetailActivity detail = openPost("像素跑酷 2.0 更新说明");
        detail.relatedAppLayout.performClick();
        Intent app = shadowOf(detail).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), app.getComponent().getClassName());
        // The related app and the avatar each start their screen with the id as an extra: an int
        // app_id and a string uid.
        assertEquals(102, app.getIntExtra("app_id", 0));

        detail.avatarView.performClick();
        Intent author = shadowOf(detail).getNextStartedActivity();
        assertEquals(AuthorProfileActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("10002", author.getStringExtra("uid"));

        // A commenter's name opens their profile too.
        rowWith(detail, "夜间关卡好评").findViewById(R.id.tvCommentAuthor).performClick();
        // The commenter's uid differs from the post author's.
        assertEquals("10001", shadowOf(detail).getNextStartedActivity().getStringExtra("uid"));
    }

    @Test
    public void publishPostWithMarkupTopicStyleCategoryAndRelatedApp() throws Exception {
        String token = backend.logIn("reader@watchstore.test");
        PostsFragment posts = openPostsTab();
        posts.getView().findViewById(R.id.btnPublishPost).performClick();
        PostPublishActivity publish = Backend.follow(main, PostPublishActivity.class);
        // tags must be loaded before the related-app picker is used; the picker's item 1 is read
        // from the same list.
        Backend.await(() -> publish.tags != null && !publish.tags.isEmpty());

        EditText title = publish.findViewById(R.id.etTitle);
        title.setText("手表 新表盘");
        // Selection 0..2 covers 手表 and 3..6 covers 新表盘. Each button wraps the selected text in its
        // markup, giving [hl]手表[/hl] [accent]新表盘[/accent].
        title.setSelection(0, 2);
        publish.findViewById(R.id.btnHighlight).performClick();
        title.setSelection(3, 6);
        publish.findViewById(R.id.btnAccent).performClick();
        ((EditText) publish.findViewById(R.id.etContent)).setText("分享一个新做的表盘");
        ((EditText) publish.findViewById(R.id.etTopic)).setText("#表盘");
        // The topic is appended to the content after a blank line, as the stored contentMd shows.
        publish.findViewById(R.id.btnAddTopic).performClick();
        ((ViewGroup) publish.findViewById(R.id.layoutStyles)).getChildAt(2).performClick(); // 晴空
        ((ViewGroup) publish.findViewById(R.id.layoutCategories)).getChildAt(0).performClick(); // 教程区
        publish.findViewById(R.id.btnRelatedApp).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        AppInfo chosen = (AppInfo) publish.tags.get(1);
        // Item 1 of the picker matches tags.get(1); the panel then names the chosen app.
        picker.getListView().performItemClick(null, 1, 1);
        assertEquals("关联软件：" + chosen.getName(), publish.relatedAppView.getText().toString());

        publish.findViewById(R.id.btnPublish).performClick();
        // The publish screen finishes once the server has accepted the post.
        Backend.await(publish::isFinishing);
        assertEquals("发布成功", latestToast());

        // The post is looked up in the tutorial category, where category child 0 placed it; style
        // child 2 is stored as sky.
        JsonObject post = api("GET", "/column/posts?page=1&pageSize=30&category=tutorial", token, null)
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("[hl]手表[/hl] [accent]新表盘[/accent]", post.get("title").getAsString());
        assertEquals("分享一个新做的表盘\n\n#表盘", post.get("contentMd").getAsString());
        assertEquals("sky", post.get("cardStyle").getAsString());
        assertEquals(chosen.getId(), post.getAsJsonObject("relatedApp").get("id").getAsInt());

        // Back on the Posts tab a refresh shows the new card, in the sky colour, without the tags.
        pullToRefresh(posts);
        Backend.await(() -> posts.postAdapter.getItemCount() == 4);
        View card = cardWithTitle(posts, "手表 新表盘");
        // The card background is the palette colour for sky.
        assertEquals(cards.CardPalette.colorOf("sky"),
                ((android.graphics.drawable.GradientDrawable) card.getBackground()).getColor().getDefaultColor());
        android.text.Spanned shown = (android.text.Spanned) ((TextView) ((ViewGroup) card).getChildAt(0)).getText();
        // The card shows the title without markup. 手表 spans 0..2, so its span ends at 2, and 新表盘
        // starts at 3, after the space.
        assertEquals(2, shown.getSpanEnd(shown.getSpans(0, shown.length(), NumberBadgeSpan.class)[0]));
        assertEquals(3, shown.getSpanStart(shown.getSpans(0, shown.length(), HighlightSpan.class)[0]));
    }

    @Test
    public void authorPublicProfileWithWorksColumnsSocialLinksAndFollow() throws Exception {
        String authorToken = backend.server.issueToken("author@watchstore.test");
        // The author sets a number through /user/qq-number with its own token before the reader
        // logs in; the profile then lists it under social bindings.
        api("PUT", "/user/qq-number", authorToken, "{\"qqNumber\":\"12345678\"}");
        String token = backend.logIn("reader@watchstore.test");
        PostDetailActivity detail = openPost("表盘设计心得分享");
        detail.authorView.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The intent from the author tap starts the profile screen directly.
        AuthorProfileActivity profile = Robolectric.buildActivity(AuthorProfileActivity.class, intent).setup().get();
        // profile is set once the public profile has loaded.
        Backend.await(() -> profile.profile != null);

        assertEquals("表盘作者小林", profile.nameView.getText().toString());
        assertEquals("UID 10001", profile.uidView.getText().toString());
        // The counts are two-line labels: the number, then the word.
        assertEquals("2\n帖子", profile.postsView.getText().toString());
        assertEquals("6\n作品", profile.worksView.getText().toString()); // 4 apps, 2 watch faces
        assertEquals(6, profile.worksLayout.getChildCount());
        assertEquals(2, profile.postsLayout.getChildCount());
        assertEquals(List.of("QQ · 12345678"), texts(profile.socialBindingsLayout));

        // A watch face among the works opens the watch face screen, a column the post.
        View face = null;
        for (int i = 0; i < profile.worksLayout.getChildCount(); i++) {
            // The loop keeps the last matching child; this watch face opens with id 201.
            if (texts(profile.worksLayout.getChildAt(i)).contains("极简黑金")) face = profile.worksLayout.getChildAt(i);
        }
        face.performClick();
        Intent faceIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(WatchFaceDetailActivity.class.getName(), faceIntent.getComponent().getClassName());
        assertEquals(201, faceIntent.getIntExtra("watch_face_id", 0));
        profile.postsLayout.getChildAt(0).performClick();
        assertEquals(PostDetailActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        profile.followButton.performClick();
        Backend.await(() -> "已关注".equals(latestToast()));
        assertEquals("已关注", profile.followButton.getText().toString());
        assertTrue(api("GET", "/user/public/10001", token, null).get("isFollowed").getAsBoolean());
    }

    @Test
    public void checksTheCodeMakes() {
        backend.logIn("reader@watchstore.test");
        PostDetailActivity detail = openPost("表盘设计心得分享");
        PostsFragment posts = postsFragment();

        // A blank comment is ignored: nothing is sent, no toast.
        ShadowToast.reset();
        // Toasts were reset, so a null latest toast proves the blank send showed none.
        detail.commentInput.setText("   ");
        detail.sendButton.performClick();
        // Idling 300 ms gives any posted work the chance to run before the absence of effects is
        // asserted.
        idle(300);
        assertNull(latestToast());
        assertEquals(0, detail.commentAdapter.getItemCount());

        // The publish screen: no title, then a style with no selection.
        posts.getView().findViewById(R.id.btnPublishPost).performClick();
        // Building from the started intent consumes it, so the final check sees only what was
        // started later.
        PostPublishActivity publish = Robolectric.buildActivity(PostPublishActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        publish.findViewById(R.id.btnPublish).performClick();
        assertEquals("先写一个标题", latestToast());
        ((EditText) publish.findViewById(R.id.etTitle)).setText("标题");
        // Highlight with no selection refuses with a toast.
        publish.findViewById(R.id.btnHighlight).performClick();
        assertEquals("先选中标题里的文字", latestToast());

        detail.authorView.performClick();
        AuthorProfileActivity profile = Robolectric.buildActivity(AuthorProfileActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();

        // Logged out (the stored token gone) while the screens stay open: every action asks to log in.
        RuntimeEnvironment.getApplication().getSharedPreferences("watch_assistant_prefs", Context.MODE_PRIVATE)
                .edit().remove("token").commit();
        // Each view in turn, with the input refilled so the send button has text to send. Every
        // click must show 请先登录 and start nothing.
        for (View v : new View[] {detail.sendButton, detail.likeDockView, detail.favoriteDockView, detail.followButton,
                profile.followButton, posts.getView().findViewById(R.id.btnPublishPost)}) {
            ShadowToast.reset();
            detail.commentInput.setText("写点什么");
            v.performClick();
            assertEquals("请先登录", latestToast());
        }
        // Nothing was started from main: the publish button didn't open the publish screen while
        // logged out.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
