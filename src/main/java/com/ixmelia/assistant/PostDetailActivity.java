/*
 * Shows one community post. The view has a card preview that pages between a text card and the
 * post's images, author details with a follow button, like, favorite and comment counters in a
 * bottom dock, and a comment list with an input field. onCreate binds the views, gives each click
 * listener its own integer code, shows the non-editing bar and calls loadPost. loadPost runs a
 * request on ApiService's executor and passes the result to PostDetailCallback. Paging state lives
 * in currentPage and imageUrls: showCardPage redraws the card and its dot row from them, and
 * animateSwipe fades the old face out before the next page is drawn.
 */
package com.ixmelia.assistant;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ui.BaseActivity;
import app.watch.WatchBridgeDispatcher;
import guard.ActivityGuard;
import util.UrlUtils;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;

public class PostDetailActivity extends BaseActivity {
    public static final int INITIAL_STATE = 0;
    /**
     * Post to show, read from the "postId" intent extra in onCreate. It is 0 when the extra is
     * missing, and every loadPost request sends it.
     */
    public int postId;
    public ApiService repository;
    public WatchBridgeDispatcher apiConfig;
    public TextView authorView;
    public CommentAdapter commentAdapter;
    public TextView cardTitleView;
    public TextView titleView;
    public TextView contentView;
    public TextView commentsTitleView;
    public TextView likeDockView;
    public TextView favoriteDockView;
    public TextView commentCountDockView;
    public View commentToolsRow;
    public ScrollView detailScrollView;
    public ImageView avatarView;
    public ImageView coverView;
    public LinearLayout textCardLayout;
    public LinearLayout dotsLayout;
    public FrameLayout cardPreviewLayout;
    public TextView metaView;
    public EditText commentInput;
    public RecyclerView commentsRecycler;
    public Button sendButton;
    public Button followButton;
    /**
     * Image paths for the card pages. Page i (i ≥ 1) shows entry i − 1, and the list size plus one
     * gives the page count and the dot count.
     */
    public final ArrayList<String> imageUrls = new ArrayList<>();
    public CommunityAuthor author;
    public CommunityComment activeComment;
    public View relatedAppLayout;
    public TextView relatedAppNameView;
    public ImageView relatedAppIconView;
    /**
     * Current card page: 0 is the text card and 1..imageUrls.size() are images.
     */
    public int currentPage = 0;
    public int defaultCardColor = android.graphics.Color.WHITE;
    public float touchStartX = 0f;
    public float touchStartY = 0f;
    public boolean touchActive = false;
    public boolean touchMoved = false;
    /**
     * Platform scaled touch slop, set in onCreate: how far in pixels a pointer may move before the
     * movement counts as a drag instead of a tap.
     */
    public int touchSlop = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Saved state goes to the base class only when ActivityGuard allows restoring; otherwise
        // the activity starts as if it were new.
        super.onCreate(ActivityGuard.canRestoreState(this) ? savedInstanceState : null);
        // A blocked activity returns before setContentView, so none of the view or service fields
        // below get assigned.
        if (ActivityGuard.isBlocked(this)) {
            return;
        }
        setContentView(R.layout.activity_post_detail);
        repository = new ApiService(this);
        apiConfig = new WatchBridgeDispatcher(this);
        postId = getIntent().getIntExtra("postId", 0);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        View root = findViewById(R.id.postDetailRoot);
        View bottomBar = findViewById(R.id.commentBar);
        // CommentBarInsetsListener handles window insets on the root and receives both the root
        // and the comment bar.
        ViewCompat.setOnApplyWindowInsetsListener(
                root,
                new CommentBarInsetsListener(this, root, bottomBar));

        findViewById(R.id.btnBack).setOnClickListener(new PostDetailClickListener(this, 0));

        authorView = findViewById(R.id.tvAuthor);
        cardTitleView = findViewById(R.id.tvCardTitle);
        kotlin.jvm.internal.Intrinsics.checkNotNull(cardTitleView);
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        metaView = findViewById(R.id.tvPostMeta);
        relatedAppLayout = findViewById(R.id.layoutRelatedApp);
        relatedAppNameView = findViewById(R.id.tvRelatedAppName);
        relatedAppIconView = findViewById(R.id.ivRelatedAppIcon);
        commentsTitleView = findViewById(R.id.tvCommentsTitle);
        likeDockView = findViewById(R.id.tvLikePostDock);
        favoriteDockView = findViewById(R.id.tvFavoritePostDock);
        commentCountDockView = findViewById(R.id.tvCommentCountDock);
        // When the layout lacks the dock ids, findViewById returns null, so like and favorite fall
        // back to the tvLikePost and tvFavoritePost ids. The comment count view has no fallback,
        // and updateBottomBar null-checks each view.
        if (likeDockView == null) likeDockView = findViewById(R.id.tvLikePost);
        if (favoriteDockView == null) favoriteDockView = findViewById(R.id.tvFavoritePost);
        avatarView = findViewById(R.id.ivAuthorAvatar);
        coverView = findViewById(R.id.ivCover);
        textCardLayout = findViewById(R.id.layoutTextCard);
        dotsLayout = findViewById(R.id.layoutImageDots);
        cardPreviewLayout = findViewById(R.id.cardPreview);
        commentInput = findViewById(R.id.etComment);
        commentToolsRow = findViewById(R.id.commentToolsRow);
        detailScrollView = findViewById(R.id.detailScroll);
        sendButton = findViewById(R.id.btnSend);
        followButton = findViewById(R.id.btnFollow);
        // Clearing the tint list lets these buttons show their own background drawables instead of
        // a theme tint.
        sendButton.setBackgroundTintList(null);
        followButton.setBackgroundTintList(null);
        commentsRecycler = findViewById(R.id.recyclerComments);

        commentAdapter = new CommentAdapter(this, new PostActionCallback(this, 0));
        // The list takes no part in nested scrolling and may change size as items arrive. Up to 20
        // off-screen item views are kept ready for reuse.
        commentsRecycler.setNestedScrollingEnabled(false);
        commentsRecycler.setHasFixedSize(false);
        commentsRecycler.setItemViewCacheSize(20);
        commentsRecycler.setLayoutManager(new VerticalLayoutManager(RecyclerView.VERTICAL));
        commentsRecycler.setAdapter(commentAdapter);

        // One listener instance serves both the author name and the avatar. The
        // PostDetailClickListeners created here use codes 0 to 6, one per action.
        PostDetailClickListener authorOpen = new PostDetailClickListener(this, 1);
        authorView.setOnClickListener(authorOpen);
        avatarView.setOnClickListener(authorOpen);
        followButton.setOnClickListener(new PostDetailClickListener(this, 2));
        sendButton.setOnClickListener(new PostDetailClickListener(this, 3));
        likeDockView.setOnClickListener(new PostDetailClickListener(this, 4));
        favoriteDockView.setOnClickListener(new PostDetailClickListener(this, 5));
        // SwipeTouchListener receives touches on the card preview, and CommentFocusListener
        // receives focus changes on the comment input.
        cardPreviewLayout.setOnTouchListener(new SwipeTouchListener(0, this));
        commentInput.setOnFocusChangeListener(new CommentFocusListener(0, this));
        commentInput.setOnClickListener(new PostDetailClickListener(this, 6));

        // Starts in the non-editing bar, with dock counters shown and send and tools hidden,
        // before the first load.
        updateBottomBar(false);
        loadPost(false);
    }

    // Page 0 is the text card; pages 1..n show the post images.
    public final void showCardPage() {
        // Page 0 paints the default card color and shows only the text card. Alpha and translation
        // are reset so that a face animateSwipe left faded or shifted is fully visible again.
        if (currentPage == 0) {
            applyCardBackground(defaultCardColor);
            coverView.setVisibility(View.GONE);
            textCardLayout.setVisibility(View.VISIBLE);
            coverView.setAlpha(1f);
            coverView.setTranslationX(0f);
            textCardLayout.setAlpha(1f);
            textCardLayout.setTranslationX(0f);
        } else {
            // Image pages map to imageUrls at currentPage − 1. With 3 images, page 2 loads entry 1
            // through resolveUrl and Glide. Pages below 1 or above 3 leave the card content as it
            // was.
            int index = currentPage - 1;
            if (index >= 0 && index < imageUrls.size()) {
                applyCardBackground(getColor(R.color.post_card_soft));
                textCardLayout.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
                coverView.setAlpha(1f);
                coverView.setTranslationX(0f);
                textCardLayout.setAlpha(1f);
                textCardLayout.setTranslationX(0f);
                com.bumptech.glide.Glide.with(this).load(resolveUrl(imageUrls.get(index))).into(coverView);
            }
        }
        // The dot row is rebuilt on every call, even when the page is out of range. With no images
        // dotCount is 1 and the row is hidden.
        dotsLayout.removeAllViews();
        int dotCount = imageUrls.size() + 1;
        if (dotCount <= 1) {
            dotsLayout.setVisibility(View.GONE);
            return;
        }
        dotsLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < dotCount; i++) {
            TextView dot = new TextView(this);
            dot.setText("●");
            // The current page's dot is larger (18sp against 14sp) and uses the accent color. For
            // example, 3 images give 4 dots, and page 2 highlights the third dot.
            dot.setTextSize(i == currentPage ? 18f : 14f);
            dot.setTextColor(i == currentPage ? getColor(R.color.post_accent) : Color.parseColor("#99A1AA"));
            dot.setPadding(dp(4), 0, dp(4), 0);
            // Each dot's listener gets that dot's page index i.
            dot.setOnClickListener(new MultiActionClickListener(i, 2, this));
            dotsLayout.addView(dot);
        }
    }

    public final void bindCounter(TextView view, int iconRes, int count, boolean active, int activeColorRes) {
        // Inactive counters use the plain text color; active ones use the color resource passed
        // in.
        int color = getColor(active ? activeColorRes : R.color.post_text);
        view.setText(String.valueOf(count));
        view.setTextColor(color);
        // Only the heart and star outline icons have filled versions for the active state; any
        // other icon is used as given.
        if (active && iconRes == R.drawable.ic_soft_heart) {
            iconRes = R.drawable.ic_soft_heart_filled;
        } else if (active && iconRes == R.drawable.ic_soft_star) {
            iconRes = R.drawable.ic_soft_star_filled;
        }
        Drawable icon = getDrawable(iconRes);
        if (icon != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource. If getDrawable returns null, the previous
            // compound drawable stays.
            Drawable tinted = icon.mutate();
            tinted.setTint(color);
            view.setCompoundDrawablesWithIntrinsicBounds(tinted, null, null, null);
        }
    }

    public final void loadPost(final boolean keepShowingComments) {
        // The request runs on ApiService's executor rather than the UI thread. ApiRequestTask2
        // gets the post id, the code 7 and the repository, and PostDetailCallback receives the
        // result along with keepShowingComments.
        repository.executor.execute(new ApiRequestTask2(postId, 7, repository,
                new PostDetailCallback(this, keepShowingComments, 0)));
    }

    public final String resolveUrl(String path) {
        // Null, empty and already absolute paths are returned unchanged; anything starting with
        // "http" counts as absolute, so https paths do too.
        if (path == null || path.isEmpty() || path.startsWith("http")) return path;
        // Every "/api" is removed from the base URL. For example, base B/api with path img/a.png
        // gives B/img/a.png. A path with a leading slash is combined through UrlUtils.join
        // instead.
        String base = ApiService.getBaseUrl().replace("/api", "");
        return path.startsWith("/") ? UrlUtils.join(base, path) : base + "/" + path;
    }

    public final void applyCardBackground(int color) {
        // Each call builds a new rounded drawable with 28dp corners and a 1dp border in the line
        // color. Clipping to the outline keeps the cover image inside the rounded corners.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(28));
        bg.setStroke(dp(1), getColor(R.color.post_line));
        cardPreviewLayout.setBackground(bg);
        cardPreviewLayout.setClipToOutline(true);
    }

    public final void animateSwipe(final int direction, final int fromPage, boolean forward) {
        // When forward is false, the page is redrawn at once with no animation.
        if (!forward) {
            showCardPage();
            return;
        }
        // toView is the face of fromPage (the text card for page 0, the cover otherwise), and it
        // is the view that slides out.
        final View toView = fromPage == 0 ? textCardLayout : coverView;
        float dist = dp(26);
        // A non-negative direction moves the old face 26dp left and sets the new one to enter from
        // the right; a negative direction mirrors both.
        final float outgoing = direction >= 0 ? -dist : dist;
        final float incoming = direction >= 0 ? dist : -dist;
        // Running animations on all faces are cancelled first, so an earlier swipe's end action
        // does not run on top of this one.
        toView.animate().cancel();
        coverView.animate().cancel();
        textCardLayout.animate().cancel();
        // When the 150 ms fade-out ends, SlideInRunnable runs with the incoming offset.
        toView.animate()
                .translationX(outgoing)
                .alpha(0f)
                .setDuration(150)
                .withEndAction(new SlideInRunnable(this, incoming))
                .start();
    }

    public final void updateBottomBar(boolean editing) {
        // editing true shows send and the tool row and hides the three dock counters; false does
        // the reverse.
        if (sendButton != null) sendButton.setVisibility(editing ? android.view.View.VISIBLE : android.view.View.GONE);
        if (commentToolsRow != null) commentToolsRow.setVisibility(editing ? android.view.View.VISIBLE : android.view.View.GONE);
        if (likeDockView != null) likeDockView.setVisibility(editing ? android.view.View.GONE : android.view.View.VISIBLE);
        if (favoriteDockView != null) favoriteDockView.setVisibility(editing ? android.view.View.GONE : android.view.View.VISIBLE);
        if (commentCountDockView != null) commentCountDockView.setVisibility(editing ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    public final void updateFollowButton() {
        if (followButton == null) return;
        // A null author counts as not followed.
        boolean followed = author != null && author.isFollowed();
        followButton.setText(followed ? "已关注" : "关注");
        // The button stays enabled in both states and is only dimmed to 0.72 alpha when followed,
        // so clicks still reach its listener.
        followButton.setEnabled(true);
        followButton.setAlpha(followed ? 0.72f : 1f);
    }

    public final int dp(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 2.75, 28dp gives
        // 77.5 → 77 and 1dp gives 3.25 → 3.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

}
