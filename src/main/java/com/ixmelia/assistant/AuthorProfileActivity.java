/*
 * Shows an author's public profile screen, built almost entirely in onCreate. onCreate sets the
 * layout, creates an ApiService and a WatchBridgeDispatcher, reads the "uid", "name" and "avatar"
 * intent extras, binds every view field and fills it with placeholder text and zeroed stats. When
 * uid is non-empty, it then submits a profile request to the loader's executor, passing a
 * HuaweiDeviceStore built around this activity. The other methods are helpers: resolveUrl turns
 * relative image paths into absolute ones for loadAvatar, buildCard creates list rows sized with
 * dpToPx, and formatStat renders a count over a label.
 */
package com.ixmelia.assistant;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.HuaweiDeviceStore;
import guard.ActivityGuard;
import app.watch.WatchBridgeDispatcher;
import ui.BaseActivity;
import util.UrlUtils;
import androidx.core.view.ViewCompat;


/**
 * 作者主页
 */
public class AuthorProfileActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;


    /**
     * Taken from the "uid" intent extra and may be null; it decides whether the follow button
     * shows and whether any request is made.
     */
    public String uid;
    /**
     * Created in onCreate; its executor runs the profile request.
     */
    public ApiService loader;
    /**
     * Supplies the signed-in user's info, which is compared against uid.
     */
    public WatchBridgeDispatcher session;
    /**
     * onCreate never assigns this, so it stays null until something else sets it and readers must
     * handle null.
     */
    public AuthorPublicProfile profile;

    /**
     * All view fields below are bound in onCreate; they stay null if onCreate returns early for a
     * blocked activity.
     */
    public ImageView avatarView;
    public ImageView backgroundView;
    public View onlineDotView;
    public TextView nameView;
    public TextView uidView;
    public TextView fansView;
    public TextView followingView;
    public TextView worksView;
    public TextView postsView;
    public TextView downloadsView;
    public TextView viewsView;
    public TextView levelView;
    /**
     * onCreate null-checks this view and messageButton before use, so new code touching them
     * should do the same.
     */
    public TextView levelHintView;
    public TextView badgeView;
    public ProgressBar levelProgressBar;
    public TextView lastVisitView;
    public LinearLayout worksLayout;
    public LinearLayout postsLayout;
    public LinearLayout socialBindingsLayout;
    public Button followButton;
    public Button messageButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Saved state reaches super only when ActivityGuard allows a restore; otherwise the
        // activity starts as if new.
        Bundle safeState = ActivityGuard.canRestoreState(this) ? savedInstanceState : null;
        super.onCreate(safeState);

        // Returning here after super.onCreate leaves no content view and every view field null.
        if (ActivityGuard.isBlocked(this)) {
            return;
        }

        // Must come before the findViewById calls below, which would otherwise all return null.
        setContentView(R.layout.activity_author_profile);
        loader = new ApiService(this);
        session = new WatchBridgeDispatcher(this);

        View contentView = findViewById(R.id.authorContent);
        MultiCallback insetsListener = new MultiCallback(0, this);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsListener);

        // The name and avatar extras only seed the display shown before any response arrives.
        uid = getIntent().getStringExtra("uid");
        String intentNickname = getIntent().getStringExtra("name");
        String intentAvatar = getIntent().getStringExtra("avatar");

        // The same listener class also serves the follow button, with 1 instead of 0 as the second
        // argument.
        findViewById(R.id.btnBack).setOnClickListener(new AuthorProfileClickListener(this, 0));

        avatarView = findViewById(R.id.ivAvatar);
        backgroundView = findViewById(R.id.ivBackground);
        onlineDotView = findViewById(R.id.viewOnlineDot);
        nameView = findViewById(R.id.tvName);
        uidView = findViewById(R.id.tvUid);
        fansView = findViewById(R.id.tvFans);
        followingView = findViewById(R.id.tvFollowing);
        worksView = findViewById(R.id.tvWorks);
        postsView = findViewById(R.id.tvPosts);
        downloadsView = findViewById(R.id.tvDownloads);
        viewsView = findViewById(R.id.tvViews);
        levelView = findViewById(R.id.tvLevel);
        levelHintView = findViewById(R.id.tvLevelHint);
        badgeView = findViewById(R.id.tvBadge);
        levelProgressBar = findViewById(R.id.progressLevel);
        lastVisitView = findViewById(R.id.tvLastVisit);
        worksLayout = findViewById(R.id.layoutWorks);
        postsLayout = findViewById(R.id.layoutPosts);
        socialBindingsLayout = findViewById(R.id.layoutSocialBindings);
        followButton = findViewById(R.id.btnFollow);
        messageButton = findViewById(R.id.btnMessage);
        followButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.post_accent)));

        // Falls back to "用户" when the extra is null or empty; each stat starts at zero, so
        // formatStat(0, "粉丝") shows "0" above "粉丝".
        nameView.setText(firstNonEmpty(intentNickname, "用户"));
        // With no uid the line stays blank rather than showing a bare "UID ".
        uidView.setText(TextUtils.isEmpty(uid) ? "" : "UID " + uid);
        fansView.setText(formatStat(0, "粉丝"));
        followingView.setText(formatStat(0, "关注"));
        worksView.setText(formatStat(0, "作品"));
        postsView.setText(formatStat(0, "帖子"));
        downloadsView.setText(formatStat(0, "总下载量"));
        viewsView.setText(formatStat(0, "总浏览量"));
        levelView.setText("Lv.1");
        if (levelHintView != null) {
            levelHintView.setText("距离下一级还差 0 经验");
        }
        lastVisitView.setText("正在加载作者主页...");

        loadAvatar(intentAvatar);

        // Counts as the current user only when a signed-in user exists with a non-empty uid equal
        // to the extra; a null extra never matches.
        UserInfo info = session.getUserInfo();
        boolean isCurrentUser = info != null
                && !TextUtils.isEmpty(info.getUid())
                && info.getUid().equals(uid);
        followButton.setVisibility(isCurrentUser ? android.view.View.GONE : android.view.View.VISIBLE);
        followButton.setOnClickListener(new AuthorProfileClickListener(this, 1));
        // Hidden for every author here, whatever isCurrentUser is.
        if (messageButton != null) {
            messageButton.setVisibility(android.view.View.GONE);
        }

        // Without a uid no request is sent and the placeholders stay on screen.
        if (!TextUtils.isEmpty(uid)) {
            // Fetch the author's public profile on the loader's executor
            loader.executor.execute(new ApiTaskRunnable(loader, uid, new HuaweiDeviceStore(10, this), 13));
        }
    }

    /**
     * When the resolved URL is empty, nothing is loaded and avatarView keeps its current image;
     * otherwise Glide circle-crops the image and shows the placeholder while loading and on error.
     */
    public final void loadAvatar(String avatar) {
        String avatarUrl = resolveUrl(avatar);
        if (!TextUtils.isEmpty(avatarUrl)) {
            com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide
                    .with(this)
                    .load(avatarUrl)
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.avatar_placeholder)
                    .error(R.drawable.avatar_placeholder);
            request.into(avatarView);
        }
    }

    /**
     * Returns a detached row for the caller to add: a weighted two-line text column plus a
     * trailing arrow view, with a 10dp bottom margin so stacked cards are spaced.
     */
    public final LinearLayout buildCard(String title, String subtitle) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(dpToPx(16), dpToPx(13), dpToPx(14), dpToPx(13));
        card.setBackgroundResource(R.drawable.post_dark_card);

        LinearLayout textColumn = new LinearLayout(this);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the text column fill whatever width the arrow leaves.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        textColumn.setLayoutParams(textParams);

        TextView titleView = new TextView(this);
        // A null or empty title shows "未命名"; a missing subtitle becomes a single space.
        titleView.setText(firstNonEmpty(title, "未命名"));
        titleView.setTextColor(getColor(R.color.post_text));
        titleView.setTextSize(15f);
        titleView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
        titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);

        TextView subtitleView = new TextView(this);
        subtitleView.setText(firstNonEmpty(subtitle, " "));
        subtitleView.setTextColor(getColor(R.color.post_text_soft));
        subtitleView.setTextSize(12f);
        subtitleView.setPadding(0, dpToPx(5), 0, 0);

        textColumn.addView(titleView);
        textColumn.addView(subtitleView);
        card.addView(textColumn);

        TextView arrow = new TextView(this);
        arrow.setText(" ");
        arrow.setTextColor(getColor(R.color.post_accent));
        arrow.setTextSize(13f);
        arrow.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        card.addView(arrow);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, 0, dpToPx(10));
        card.setLayoutParams(params);
        return card;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 13dp at density 2.75 gives 35.75
     * + 0.5 = 36.25, so 36.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Null, empty and any value starting with "http", including https, are returned unchanged.
     */
    public final String resolveUrl(String rawUrl) {
        if (TextUtils.isEmpty(rawUrl) || rawUrl.startsWith("http")) {
            return rawUrl;
        }
        // Drops the "/api" segment so relative paths resolve against the host root. "a/b.png"
        // becomes base + "/a/b.png", and "/a/b.png" goes through join.
        String base = ApiService.getBaseUrl().replace("/api", "");
        return rawUrl.startsWith("/") ? UrlUtils.join(base, rawUrl) : base + "/" + rawUrl;
    }

    public static String firstNonEmpty(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /**
     * Counts of 10000 and over use 万, 1000 and over use k, smaller counts print as is: 12345 gives
     * "1.2万", 1500 gives "1.5k". Since %.1f rounds, 9999 gives "10.0k", and String.format uses the
     * default locale, so the decimal mark can be a comma.
     */
    public static String formatStat(int value, String label) {
        String text;
        if (value >= 10000) {
            text = String.format("%.1f万", value / 10000d);
        } else if (value >= 1000) {
            text = String.format("%.1fk", value / 1000d);
        } else {
            text = String.valueOf(value);
        }
        // The newline puts the label on a second line under the number.
        return text + "\n" + label;
    }
}
