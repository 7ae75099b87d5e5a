/*
 * Shows a two-column grid of posts with category pills across the top, pull-to-refresh and a
 * publish button. loadPosts serves a category from the static pageCache when its snapshot is under
 * ten seconds old and otherwise starts one background request through ApiService, guarded by the
 * loading flag. applyScroll takes a scroll offset, fades the glass bar and glow, and restyles the
 * pills only when the offset enters a new twelfth, while styleTab derives each pill colour from
 * scrollOffset through interpolate. onResume reloads unless the list shown came from a recent
 * cache entry.
 */
package com.ixmelia.assistant;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.watch.WatchBridgeDispatcher;

import java.util.HashMap;

public class PostsFragment extends androidx.fragment.app.Fragment {
    /**
     * Static, so snapshots are shared by every instance of this fragment and outlive its views;
     * keys are category strings, with the empty string for the first tab.
     */
    public static final HashMap<String, CachedListSnapshot> pageCache = new HashMap<>();
    public ApiService apiService;
    public WatchBridgeDispatcher localStore;
    public PostAdapter postAdapter;
    public RecyclerView postList;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout tabLayout;
    public View glassBar;
    public View ambientGlow;
    public String currentTab = "";
    public float scrollOffset = 0f;
    /**
     * Starts at -1 so the first applyScroll call always differs from it and restyles the pills.
     */
    public int roundedOffset = -1;
    /**
     * servedFromCache and cacheTime record whether the current list came from pageCache and when
     * that snapshot was created, which onResume checks.
     */
    public boolean servedFromCache = false;
    public long cacheTime = 0L;
    /**
     * While true, loadPosts starts no new request; a fresh cache hit is still shown.
     */
    public boolean loading = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posts, container, false);
        apiService = new ApiService(requireContext());
        localStore = new WatchBridgeDispatcher(requireContext());
        postList = view.findViewById(R.id.recyclerPosts);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        tabLayout = view.findViewById(R.id.layoutTabs);
        glassBar = view.findViewById(R.id.postsGlassBar);
        ambientGlow = view.findViewById(R.id.postsAmbientGlow);
        Button btnPublishPost = view.findViewById(R.id.btnPublishPost);

        DetailBarCallback bm = new DetailBarCallback(this);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(requireContext().getColor(R.color.post_accent));
        gd.setCornerRadius(dpToPx(21));
        btnPublishPost.setBackground(gd);
        btnPublishPost.setBackgroundTintList(null);
        btnPublishPost.setTextColor(0xFFFFFFFF);
        PostAdapter adapter = new PostAdapter(requireContext(), bm);
        this.postAdapter = adapter;
        postList.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        postList.setAdapter(adapter);

        postList.addOnScrollListener(new RecyclerScrollListener(1, this));
        addTab("推荐", "");
        addTab("教程", "tutorial");
        addTab("讨论", "publish");
        // Runs after the tabs exist, so the roundedOffset change from -1 to 0 restyles them
        // through refreshTabStyles.
        applyScroll(0.0f);

        swipeRefresh.setOnRefreshListener(new DetailBarCallback(this));
        btnPublishPost.setOnClickListener(new ScreenButtonClickListener(7, this));
        // Needs apiService, postAdapter and swipeRefresh assigned above, since loadPosts uses all
        // three.
        loadPosts(false);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reload unless the list came from a cache entry that is less than a minute old
        if (swipeRefresh != null && (!servedFromCache || System.currentTimeMillis() - cacheTime > 60_000L)) {
            // When servedFromCache is false this call can still be answered from pageCache if the
            // tab's snapshot is under ten seconds old.
            loadPosts(false);
        }
    }

    public final void addTab(String label, String category) {
        TextView pill = new TextView(requireContext());
        pill.setText(label);
        pill.setTextSize(15f);
        pill.setMinWidth(dpToPx(64));
        pill.setGravity(Gravity.CENTER);
        pill.setPadding(dpToPx(16), dpToPx(9), dpToPx(16), dpToPx(9));
        // A pill starts highlighted only if its category equals currentTab, which is the empty
        // string at creation, so the first tab starts active.
        styleTab(pill, category.equals(currentTab));
        pill.setOnClickListener(new DispatchingClickListener(this, 13, category));
        tabLayout.addView(pill);
    }

    public final void styleTab(TextView tv, boolean active) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(18));
        if (active) {
            // Alphas grow with scrollOffset; at offset 0.5 the active fill alpha is
            // interpolate(206, 0.5, 232) = 13 + 206 = 219.
            bg.setColor(Color.argb(interpolate(206, scrollOffset, 232), 236, 255, 255));
            bg.setStroke(dpToPx(1), Color.argb(interpolate(176, scrollOffset, 245), 70, 212, 212));
            tv.setTextColor(requireContext().getColor(R.color.post_text));
            tv.setShadowLayer(dpToPx(8), 0f, 0f, Color.argb(interpolate(70, scrollOffset, 130), 14, 165, 165));
            // An active pill rises 1 dp and gains 4 dp of elevation; the inactive branch resets
            // both, so switching tabs never leaves an old pill raised.
            tv.setTranslationY(-dpToPx(1));
            tv.setElevation(dpToPx(4));
        } else {
            bg.setColor(Color.argb(interpolate(88, scrollOffset, 116), 255, 255, 255));
            bg.setStroke(dpToPx(1), Color.argb(interpolate(52, scrollOffset, 82), 216, 225, 234));
            tv.setTextColor(requireContext().getColor(R.color.post_text_soft));
            tv.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
            tv.setTranslationY(0f);
            tv.setElevation(0f);
        }

        // Layout params and background are rebuilt on every call, which keeps the 8 dp gap between
        // pills after each restyle.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.rightMargin = dpToPx(8);
        tv.setLayoutParams(params);
        tv.setBackground(bg);
    }

    public final void loadPosts(boolean forceRefresh) {
        // A null currentTab is keyed as the empty string for the cache, but the request below
        // still receives currentTab itself.
        String category = currentTab != null ? currentTab : "";
        CachedListSnapshot cached = pageCache.get(category);
        long now = System.currentTimeMillis();
        // A page fetched within the last 10 seconds is shown without a new request
        if (!forceRefresh && cached != null && now - cached.createdAt < 10_000L) {
            postAdapter.setItems(cached.items);
            servedFromCache = true;
            cacheTime = cached.createdAt;
            swipeRefresh.setRefreshing(false);
            return;
        }
        // The cache check comes first, so a fresh snapshot is shown even while a request is
        // pending.
        if (loading) {
            return;
        }
        loading = true;
        swipeRefresh.setRefreshing(true);
        // The callback is built with the category captured at this point, independent of any later
        // tab change.
        apiService.executor.execute(new ApiTaskRunnable(apiService, currentTab, new WatchBridgeDispatcher(this, 10, category), 12));
    }

    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 21 dp at density 2.75 is 57.75 + 0.5 =
        // 58.25, giving 58 px.
        return (int) (dp * density + 0.5f);
    }

    public final void refreshTabStyles() {
        for (int i = 0; i < this.tabLayout.getChildCount(); i++) {
            View child = this.tabLayout.getChildAt(i);
            // Tab positions must match the order addTab is called in onCreateView(). Adding or reordering
            // tabs needs this check changed too.
            boolean active = (i == 0 && currentTab.isEmpty())
                    || (i == 1 && "tutorial".equals(currentTab))
                    || (i == 2 && "publish".equals(currentTab));
            styleTab((TextView) child, active);
        }
    }

    public static int interpolate(int start, float progress, int end) {
        // Linear blend from start to end: interpolate(150, 0.5, 238) = round(88 × 0.5) + 150 =
        // 194; progress outside 0 to 1 extrapolates past the ends.
        return Math.round((end - start) * progress) + start;
    }

    public final void applyScroll(float offset) {
        scrollOffset = offset;
        if (glassBar != null && glassBar.getBackground() != null) {
            // mutate keeps this alpha change from reaching other views that share the same
            // drawable state.
            glassBar.getBackground().mutate().setAlpha(interpolate(150, offset, 238));
        }
        if (ambientGlow != null) {
            // The glow fades from full opacity at offset 0 to 0.45 at offset 1.
            ambientGlow.setAlpha(1f - 0.55f * offset);
            ambientGlow.setTranslationY(0f);
        }
        if (tabLayout != null) {
            // Offsets are bucketed into twelfths: 0.30 and 0.33 both round to 4 and skip
            // restyling, while 0.375 gives 4.5, rounds to 5 and restyles every pill.
            int rounded = Math.round(offset * 12f);
            if (rounded != roundedOffset) {
                roundedOffset = rounded;
                refreshTabStyles();
            }
        }
    }
}
