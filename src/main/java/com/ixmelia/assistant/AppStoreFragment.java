/*
 * Runs the watch store screen, which switches between an app catalogue and a watch-face catalogue
 * and offers category tabs, a search box, a model filter and a sort order. Lists are fetched by
 * tasks handed to repository.executor. Each task carries the requestId current when it was issued,
 * and isCurrentRequest lets a late result be recognised and ignored. The fetched lists are kept in
 * appList and watchFaceList, and refreshAppList and refreshWatchFaceList filter and sort them
 * locally before the adapters are updated. The selection state is saved to and restored from the
 * instance Bundle. applyTheme restyles the views from the stored theme settings, and it does
 * nothing when neither the accent colour nor dark mode has changed.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import app.watch.WatchBridgeDispatcher;
import util.UrlUtils;
import tasks.TaskRunnable;
import ui.ViewFactory;
import util.TextMatcher;

public class AppStoreFragment extends androidx.fragment.app.Fragment {

    /**
     * Freshness window for CACHE snapshots. loadApps reuses a snapshot only while its age is below
     * 10,000 ms, so a snapshot stamped 9,999 ms ago is shown directly, while one stamped 10,000 ms
     * ago leads to a new fetch.
     */
    private static final long CACHE_TTL_MS = 10_000L;

    /**
     * Static, so snapshots outlive any single fragment instance. loadApps reads it with a key made
     * of the base URL plus ":test" for the "__test_apps__" category or ":public" for every other
     * category.
     */
    public static final HashMap<String, ListSnapshot> CACHE = new HashMap<>();

    public View rootView;
    public View featuredCard;
    public TextView titleView;
    public TextView subtitleView;
    public TextView featuredSectionTitle;
    public TextView featuredBadge;
    public TextView featuredTitle;
    public TextView featuredSubtitle;
    public TextView featuredIcon;
    public ImageView featuredImage;
    public View featuredScrim;
    public TextView listTitle;
    public TextView emptyText;
    public TextView modelButton;
    public TextView sortButton;

    public EditText searchInput;
    public Button searchButton;
    public ImageButton themeToggle;
    public TabLayout contentTypeTabs;
    public TabLayout categoryTabs;
    public NestedScrollView scrollView;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public ProgressBar progressBar;
    public LinearLayout emptyLayout;

    /**
     * Created in onViewCreated and null before that. applyTheme reads settings without a null
     * check, so it depends on onViewCreated having run first.
     */
    public ApiService repository;
    public WatchBridgeDispatcher settings;

    /**
     * Both are created in onViewCreated, with 0 for apps and 1 for watch faces. switchMode
     * attaches whichever one matches the current mode to recyclerView.
     */
    public ItemAdapter appAdapter;
    public ItemAdapter watchFaceAdapter;

    /**
     * True while a fetch is outstanding. refreshContent returns early while it is set, so it
     * cannot render a list that loadApps has just cleared. switchMode and onDestroyView reset it.
     */
    public boolean loading = false;
    /**
     * Incremented by loadApps, searchRemote, loadWatchFaces and onDestroyView, and handed to each
     * async callback. For example, a load issued with id 3 is followed by a mode switch that
     * issues id 4, so the response for 3 no longer passes isCurrentRequest.
     */
    public int requestId;

    public FeaturedApp featuredApp;

    /**
     * Parallel to CATEGORY_KEYS: tab i shows label i and stands for key i. Two more tabs are
     * appended after these, at indices 12 and 13.
     */
    public static final String[] CATEGORY_LABELS = {
            "全部", "测试应用", "游戏", "工具", "健康", "运动",
            "社交", "音乐", "视频", "阅读", "生活", "教育"
    };

    /**
     * A null key means all categories, and "__test_apps__" selects the test channel rather than a
     * real category. The other keys are compared after normalizeCategory in refreshAppList.
     */
    public static final String[] CATEGORY_KEYS = {
            null, "__test_apps__", "游戏", "工具", "健康", "运动",
            "社交", "音乐", "视频", "阅读", "生活", "教育"
    };

    /**
     * Null means all categories. Otherwise it holds one of CATEGORY_KEYS or
     * "__hot_apps__"/"__new_apps__", and onViewCreated uses it to reselect the matching tab after
     * a restore.
     */
    public String category = null;
    public String keyword = null;
    public boolean searchMode = false;
    /**
     * Either "app" or "watch_face". openMode also accepts "watchface" and maps it to "watch_face".
     */
    public String mode = "app";
    /**
     * Insertion order is kept, so the single-model label and the saved Bundle list come out in
     * selection order. An empty set means no model filter.
     */
    public final LinkedHashSet<String> selectedDevices = new LinkedHashSet<>();
    /**
     * An empty string means no explicit sort, in which case getSortMode derives the order from the
     * category.
     */
    public String sortOrder = "";
    public WatchFaceInfo featuredWatchFace;

    public final ArrayList<AppInfo> appList = new ArrayList<>();
    public final ArrayList<DeviceModel> deviceModels = new ArrayList<>();
    public final ArrayList<WatchFaceInfo> watchFaceList = new ArrayList<>();

    /**
     * Set before the model list request is submitted, so onViewCreated and showModelFilterDialog
     * do not issue it twice.
     */
    public boolean modelsRequested;

    /**
     * Registered in onStart and unregistered in onStop for the OPEN_STORE_MODE local broadcast, so
     * it only receives while the fragment is started.
     */
    public final ReceiverDispatcher storeReceiver = new ReceiverDispatcher(1, this);

    /**
     * A result counts only if its id is still the latest one, the fragment is attached and the
     * view exists. onDestroyView both increments requestId and clears rootView, so any callback
     * arriving after the view is torn down fails this check.
     */
    public static boolean isCurrentRequest(AppStoreFragment fragment, int requestId) {
        return requestId == fragment.requestId
                && fragment.isAdded()
                && fragment.rootView != null;
    }

    /**
     * These three fields record the last theme that was applied. applyTheme compares against them
     * to skip redundant work, and lastAccent starts at Integer.MIN_VALUE.
     */
    public boolean darkTheme;
    public boolean themeApplied;
    public int lastAccent = Integer.MIN_VALUE;

    public final void applyTheme() {
        String accentHex = settings.getThemeColor();
        int accent;
        try {
            // If the stored theme colour string cannot be parsed, a fixed blue is used instead.
            accent = Color.parseColor(accentHex);
        } catch (IllegalArgumentException e) {
            accent = Color.parseColor("#2196F3");
        }

        // Pressed-state colour for the search button: the accent with alpha 224 of 255. For
        // example, 0xFF2196F3 becomes 0xE02196F3.
        int accentBg = Color.argb(224, Color.red(accent), Color.green(accent), Color.blue(accent));

        boolean isDark = isDarkTheme();

        int bg = isDark ? 0xFF000000 : 0xFFF2F2F7;
        int card = isDark ? 0xFF2C2C2E : 0xFFE5E5EA;
        int field = isDark ? 0xFF1C1C1E : 0xFFFFFFFF;
        int primaryText = isDark ? 0xFFFFFFFF : 0xFF000000;
        int secondaryText = isDark ? 0xFF8E8E93 : 0xFF8E8E93;

        // The colours are computed first but nothing is written when the accent and dark flag
        // match the last run, so the frequent calls from onResume are cheap when nothing changed.
        if (themeApplied && lastAccent == accent && darkTheme == isDark) {
            return;
        }
        themeApplied = true;
        lastAccent = accent;
        darkTheme = isDark;

        if (rootView != null) rootView.setBackgroundColor(bg);
        if (scrollView != null) scrollView.setBackgroundColor(bg);
        if (titleView != null) titleView.setTextColor(primaryText);
        if (subtitleView != null) subtitleView.setTextColor(secondaryText);
        if (featuredSectionTitle != null) featuredSectionTitle.setTextColor(primaryText);
        if (listTitle != null) listTitle.setTextColor(primaryText);
        if (emptyText != null) emptyText.setTextColor(secondaryText);

        if (contentTypeTabs != null) {
            contentTypeTabs.setBackground(createRoundedBackground(card));
            contentTypeTabs.setTabTextColors(secondaryText, primaryText);
        }

        // Both filter buttons get the same field-coloured rounded background and the primary text
        // colour.
        for (TextView filterButton : new TextView[]{modelButton, sortButton}) {
            if (filterButton != null) {
                filterButton.setBackground(createRoundedBackground(field));
                filterButton.setTextColor(primaryText);
            }
        }

        if (categoryTabs != null) {
            categoryTabs.setBackgroundColor(bg);
            categoryTabs.setTabIndicatorAnimationMode(1);
            categoryTabs.setSelectedTabIndicatorColor(accent);
            categoryTabs.setTabTextColors(secondaryText, accent);
        }

        refreshLayout.setColorSchemeColors(accent);

        if (searchInput != null) {
            searchInput.setBackground(createRoundedBackground(field));
            searchInput.setTextColor(primaryText);
            searchInput.setHintTextColor(secondaryText);
        }
        if (themeToggle != null) {
            themeToggle.setBackground(createRoundedBackground(field));
            themeToggle.setColorFilter(primaryText);
        }
        if (searchButton != null) {
            // The 22 dp corner radius is converted to pixels, for example 66 px at density 3.
            final float density = getResources().getDisplayMetrics().density;
            final float radius = 22 * density;

            android.graphics.drawable.StateListDrawable sld = new android.graphics.drawable.StateListDrawable();
            android.graphics.drawable.GradientDrawable pressed = new android.graphics.drawable.GradientDrawable();
            pressed.setColor(accentBg);
            pressed.setCornerRadius(radius);
            // StateListDrawable picks the first state set that matches, so the pressed entry must
            // be added before the empty catch-all. In the reverse order the catch-all would always
            // win.
            sld.addState(new int[]{android.R.attr.state_pressed}, pressed);

            android.graphics.drawable.GradientDrawable normal = new android.graphics.drawable.GradientDrawable();
            normal.setColor(accent);
            normal.setCornerRadius(radius);
            sld.addState(new int[]{}, normal);

            // The existing background and tint are cleared first, so a theme-supplied tint cannot
            // recolour the state drawable set below.
            searchButton.setBackground(null);
            searchButton.setBackgroundDrawable(null);
            searchButton.setBackgroundTintList(null);
            searchButton.setBackground(sld);
            searchButton.invalidate();
            searchButton.requestLayout();
        }
        // An adapter is only rebound when its stored accent or dark flag differs, which avoids a
        // full notifyDataSetChanged when the theme is unchanged.
        if (appAdapter != null && (appAdapter.accentColor != accent || appAdapter.darkMode != isDark)) {
            appAdapter.accentColor = accent;
            appAdapter.darkMode = isDark;
            appAdapter.notifyDataSetChanged();
        }
        if (watchFaceAdapter != null && (watchFaceAdapter.accentColor != accent || watchFaceAdapter.darkMode != isDark)) {
            watchFaceAdapter.accentColor = accent;
            watchFaceAdapter.darkMode = isDark;
            watchFaceAdapter.notifyDataSetChanged();
        }
        if (themeToggle != null) {
            themeToggle.setImageResource(isDarkTheme()
                    ? R.drawable.ic_store_moon : R.drawable.ic_store_sun);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment's container attaches the returned
        // view itself.
        return layoutInflater.inflate(R.layout.fragment_app_store, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        // The order of work here matters. The saved state is restored before the views are looked
        // up, so the search text and the tab selection can reflect it. Tab listeners are attached
        // only after the initial selection is made.
        Context appContext = requireContext();
        repository = new ApiService(appContext);
        settings = new WatchBridgeDispatcher(appContext);

        if (savedInstanceState != null) {
            // The list key "storeDevices" takes precedence. The single-string key "storeDevice" is
            // read only when the list is absent, and an empty value adds nothing.
            ArrayList<String> saved = savedInstanceState.getStringArrayList("storeDevices");
            if (saved != null) selectedDevices.addAll(saved);
            else {
                String legacy = savedInstanceState.getString("storeDevice", "");
                if (!TextUtils.isEmpty(legacy)) selectedDevices.add(legacy);
            }
            sortOrder = savedInstanceState.getString("storeSort", "");
            mode = savedInstanceState.getString("storeMode", "app");
            // getString without a default returns null when the key is absent, which matches null
            // meaning all categories or no keyword.
            category = savedInstanceState.getString("storeCategory");
            keyword = savedInstanceState.getString("storeKeyword");
            searchMode = savedInstanceState.getBoolean("storeSearchMode", false);
        }

        searchInput = rootView.findViewById(R.id.etSearch);
        searchButton = rootView.findViewById(R.id.btnSearch);
        themeToggle = rootView.findViewById(R.id.btnThemeToggle);
        contentTypeTabs = rootView.findViewById(R.id.tabContentType);
        categoryTabs = rootView.findViewById(R.id.tabCategory);
        scrollView = rootView.findViewById(R.id.storeScrollView);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.swipeRefresh);
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyLayout = rootView.findViewById(R.id.layoutEmpty);
        featuredCard = rootView.findViewById(R.id.featuredCard);
        titleView = rootView.findViewById(R.id.tvStoreTitle);
        subtitleView = rootView.findViewById(R.id.tvStoreSubtitle);
        featuredSectionTitle = rootView.findViewById(R.id.tvFeaturedSectionTitle);
        featuredBadge = rootView.findViewById(R.id.tvFeaturedBadge);
        featuredTitle = rootView.findViewById(R.id.tvFeaturedTitle);
        featuredSubtitle = rootView.findViewById(R.id.tvFeaturedSubtitle);
        featuredIcon = rootView.findViewById(R.id.tvFeaturedIcon);
        featuredImage = rootView.findViewById(R.id.ivFeaturedImage);
        featuredScrim = rootView.findViewById(R.id.viewFeaturedScrim);

        listTitle = rootView.findViewById(R.id.tvListTitle);
        emptyText = rootView.findViewById(R.id.tvEmpty);
        modelButton = rootView.findViewById(R.id.btnStoreModel);
        sortButton = rootView.findViewById(R.id.btnStoreSort);
        // Assigned after all the lookups. isCurrentRequest tests this field, so results are only
        // accepted once the view is fully wired.
        this.rootView = rootView;

        refreshLayout.setOnRefreshListener(new RefreshCallback(this));

        // keyword may be null, and TextView.setText treats null as empty text.
        searchInput.setText(keyword);

        if (contentTypeTabs != null) {
            // Existing tabs are cleared so that index 0 is apps and index 1 is watch faces, which
            // openMode and the mode restore below rely on.
            contentTypeTabs.removeAllTabs();

            TabLayout.Tab appTab = contentTypeTabs.newTab();
            appTab.setText("应用");
            contentTypeTabs.addTab(appTab);

            TabLayout.Tab watchFaceTab = contentTypeTabs.newTab();
            watchFaceTab.setText("表盘");
            contentTypeTabs.addTab(watchFaceTab);

            contentTypeTabs.addOnTabSelectedListener(new TabSelectListener(this, 0));
        }

        if (categoryTabs != null) {
            categoryTabs.removeAllTabs();

            for (String label : CATEGORY_LABELS) {
                TabLayout.Tab tab = categoryTabs.newTab();
                tab.setText(label);
                categoryTabs.addTab(tab);
            }
            TabLayout.Tab hot = categoryTabs.newTab();
            hot.setText("热门应用");
            categoryTabs.addTab(hot);
            TabLayout.Tab newTab = categoryTabs.newTab();
            newTab.setText("新品推荐");
            categoryTabs.addTab(newTab);

            // Maps each tab index to its key: indices 0 to 11 read CATEGORY_KEYS, 12 is
            // "__hot_apps__" and 13 is "__new_apps__". A null category matches tab 0, because
            // TextUtils.equals(null, null) is true.
            for (int i = 0; i < categoryTabs.getTabCount(); i++) {
                String key = i < CATEGORY_KEYS.length ? CATEGORY_KEYS[i]
                        : i == CATEGORY_KEYS.length ? "__hot_apps__" : "__new_apps__";
                if (TextUtils.equals(category, key)) {
                    categoryTabs.getTabAt(i).select();
                    break;
                }
            }

            // Added after the restore selection above, so that selection does not trigger the
            // listener.
            categoryTabs.addOnTabSelectedListener(new TabSelectListener(this, 1));
        }

        appAdapter = new ItemAdapter(requireContext(), 0);
        watchFaceAdapter = new ItemAdapter(requireContext(), 1);

        requireContext();
        // Orientation 1 is LinearLayoutManager.VERTICAL. Prefetch and the view cache are both
        // sized to 6 rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), 1, false);
        layoutManager.setInitialPrefetchItemCount(6);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(appAdapter);
        // The list sits inside the NestedScrollView scrollView, which does the scrolling, so the
        // RecyclerView's own nested scrolling is turned off.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemViewCacheSize(6);
        recyclerView.setDrawingCacheEnabled(false);

        // Both adapters get the same callback type that the swipe-refresh listener uses.
        appAdapter.holder = new RefreshCallback(this);
        watchFaceAdapter.holder = new RefreshCallback(this);

        searchButton.setOnClickListener(new MenuClickListener(this, 0));
        themeToggle.setOnClickListener(new MenuClickListener(this, 1));
        if (themeToggle != null) {
            themeToggle.setImageResource(isDarkTheme()
                    ? R.drawable.ic_store_moon : R.drawable.ic_store_sun);
        }
        featuredCard.setOnClickListener(new MenuClickListener(this, 2));
        searchInput.setOnEditorActionListener(new EditorActionHandler(0, this));
        modelButton.setOnClickListener(new MenuClickListener(this, 3));
        sortButton.setOnClickListener(new MenuClickListener(this, 4));

        // Sets the model and sort labels from the restored state before any model list arrives.
        updateFilterLabels();

        // Only the first view creation for this instance requests the model list, and the flag is
        // set before the task is queued.
        if (!modelsRequested) {
            modelsRequested = true;
            TaskRunnable modelsTask = new TaskRunnable(this, false, 1);
            repository.executor.execute(new ExecutorTask(repository, modelsTask, 2));
        }

        // Styles the new views before the first mode switch fills them.
        applyTheme();

        // In watch-face mode the mode change is driven by selecting tab 1 through the
        // TabSelectListener added above, just as openMode does, rather than by calling switchMode
        // here.
        if ("watch_face".equals(mode)) {
            contentTypeTabs.getTabAt(1).select();
        } else {
            switchMode(false, "app");
        }

        // An activity intent with openTab "store" can force a content type through its storeMode
        // extra.
        Intent intent = requireActivity().getIntent();
        if (intent != null && "store".equals(intent.getStringExtra("openTab"))) {
            openMode(intent.getStringExtra("storeMode"));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-applies the theme on each resume so changes to the theme setting or to system night
        // mode show up. The early return in applyTheme keeps this cheap.
        applyTheme();
    }

    @Override
    public final void onStart() {
        super.onStart();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                storeReceiver, new IntentFilter("com.ixmelia.assistant.action.OPEN_STORE_MODE"));
    }

    @Override
    public final void onStop() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(storeReceiver);
        super.onStop();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The LinkedHashSet is copied into an ArrayList because Bundle stores string lists as
        // ArrayList. The keys used here match those read back in onViewCreated.
        outState.putStringArrayList("storeDevices", new ArrayList<>(selectedDevices));
        outState.putString("storeSort", sortOrder);
        outState.putString("storeMode", mode);
        outState.putString("storeCategory", category);
        outState.putString("storeKeyword", keyword);
        outState.putBoolean("storeSearchMode", searchMode);
    }

    public final void openMode(String mode) {
        // Only "watchface" and "watch_face" map to watch-face mode. Any other value, including
        // null, maps to "app".
        String resolvedMode = "watchface".equals(mode) || "watch_face".equals(mode)
                ? "watch_face"
                : "app";

        if (contentTypeTabs != null) {
            int targetIndex = "watch_face".equals(resolvedMode) ? 1 : 0;
            TabLayout.Tab targetTab = contentTypeTabs.getTabAt(targetIndex);
            // When the tab needs to change, selecting it and returning leaves the mode switch to
            // the tab listener, which avoids a second load. When the tab is already selected or
            // the tabs are missing, switchMode runs directly with force false.
            if (targetTab != null && contentTypeTabs.getSelectedTabPosition() != targetIndex) {
                targetTab.select();
                return;
            }
        }
        switchMode(false, resolvedMode);
    }

    public final void updateHeader() {
        // Fills the header from featuredWatchFace or featuredApp, falling back to fixed text when
        // the object or a field is null or empty. The category tabs are hidden in watch-face mode.
        boolean isWatchFaceMode = "watch_face".equals(mode);
        if (titleView != null) titleView.setText(isWatchFaceMode ? "表盘" : "应用");
        if (subtitleView != null) {
            subtitleView.setText(isWatchFaceMode ? "挑一款更适合你的表壳风格" : "为你的智能手表精选");
        }
        if (featuredSectionTitle != null) featuredSectionTitle.setText(isWatchFaceMode ? "精选表盘" : "今日精选");
        if (featuredBadge != null) featuredBadge.setText(isWatchFaceMode ? "每日推荐" : "编辑推荐");
        if (isWatchFaceMode) {
            WatchFaceInfo wf = featuredWatchFace;
            if (featuredTitle != null) {
                featuredTitle.setText(wf != null && !TextUtils.isEmpty(wf.getName()) ? wf.getName() : "每日表盘推荐");
            }
            if (featuredSubtitle != null) {
                featuredSubtitle.setText(wf != null && !TextUtils.isEmpty(wf.getDescription())
                        ? wf.getDescription() : "每天随机推荐一款精选表盘");
            }
            // Image priority for the watch face is the large image URL, then the preview image,
            // and null when nothing is featured.
            String image = wf != null
                    ? (!TextUtils.isEmpty(wf.getLargeImageUrl()) ? wf.getLargeImageUrl() : wf.getPreviewImage())
                    : null;
            showFeatured(image, "WF");
        } else {
            FeaturedApp featured = featuredApp;
            if (featuredTitle != null) {
                featuredTitle.setText(featured != null && !TextUtils.isEmpty(featured.getAppName())
                        ? featured.getAppName() : "编辑推荐");
            }
            if (featuredSubtitle != null) {
                featuredSubtitle.setText(featured != null && !TextUtils.isEmpty(featured.getDescription())
                        ? featured.getDescription() : "每天随机推荐一款值得尝试的应用");
            }
            // Image priority for the app is the image URL, then the app icon, and null when
            // nothing is featured.
            String image = featured != null
                    ? (!TextUtils.isEmpty(featured.getImageUrl()) ? featured.getImageUrl() : featured.getAppIcon())
                    : null;
            showFeatured(image, "\u2605");
        }
        if (categoryTabs != null) categoryTabs.setVisibility(isWatchFaceMode ? View.GONE : View.VISIBLE);
        if (searchInput != null) {
            searchInput.setHint(isWatchFaceMode ? "搜索表盘和作者" : "搜索游戏和应用");
        }
        updateFilterLabels();
        // When searching the title is the search-results text. In watch-face mode it is null,
        // which updateListTitle turns into the all-watch-faces title. Otherwise it is the selected
        // tab's text.
        String listTitleText = searchMode ? "搜索结果"
                : isWatchFaceMode ? null : getSelectedCategoryName();
        updateListTitle(listTitleText);
    }

    public final void showFeatured(String imagePath, String placeholder) {
        String imageUrl = imagePath;
        // Relative paths are resolved against the base URL. A trailing "/api" is removed first and
        // then a trailing "/", so a base ending in "/api" plus "img/a.png" becomes the host part +
        // "/img/a.png". When settings is null the base is empty and the path stays relative.
        if (!TextUtils.isEmpty(imagePath)
                && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
            String baseUrl = settings != null
                    ? ApiService.getBaseUrl()
                    : "";
            if (!TextUtils.isEmpty(baseUrl)) {
                if (baseUrl.endsWith("/api")) baseUrl = baseUrl.substring(0, baseUrl.length() - 4);
                if (baseUrl.endsWith("/")) baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                imageUrl = imagePath.startsWith("/")
                        ? UrlUtils.join(baseUrl, imagePath)
                        : baseUrl + "/" + imagePath;
            }
        }

        if (featuredIcon != null) {
            featuredIcon.setText(placeholder);
            // The placeholder text shows only when there is no image URL, and is hidden otherwise.
            featuredIcon.setVisibility(TextUtils.isEmpty(imageUrl) ? View.VISIBLE : View.GONE);
        }
        if (featuredImage != null && featuredScrim != null) {
            if (TextUtils.isEmpty(imageUrl)) {
                // Clearing the ImageView through Glide cancels any pending load, so an image from
                // an earlier featured item cannot land after the view has been hidden.
                com.bumptech.glide.Glide.with(this)
                        .clear(featuredImage);
                featuredImage.setVisibility(View.GONE);
                featuredScrim.setVisibility(View.GONE);
            } else {
                featuredImage.setVisibility(View.VISIBLE);
                featuredScrim.setVisibility(View.VISIBLE);
                // The 20 dp corner radius is rounded to the nearest pixel, for example 20 × 2.75 +
                // 0.5 = 55.5, which casts to 55.
                com.bumptech.glide.Glide.with(this).load(imageUrl)
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .centerCrop()
                                .transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners((int) (20
                                        * getResources().getDisplayMetrics().density + 0.5f))))
                        .listener(new ImageLoadCallback(this))
                        .into(featuredImage);
            }
        }
    }

    public static void addModelOption(LinkedHashMap<String, String> models, String code, String name) {
        // Null, empty or whitespace-only codes are ignored. The key is the trimmed lower-case
        // code, and the first insertion wins, so catalogue names beat later bare codes. Without a
        // name the label is the untrimmed code in upper case, so " gt4 " gives key "gt4" and label
        // " GT4 ".
        if (TextUtils.isEmpty(code) || code.trim().isEmpty()) return;
        String key = code.trim().toLowerCase(java.util.Locale.ROOT);
        if (!models.containsKey(key))
            models.put(key, TextUtils.isEmpty(name) ? code.toUpperCase(java.util.Locale.ROOT) : name);
    }

    public final String getSortMode() {
        // An explicit sortOrder wins. Otherwise, in app mode only, the hot and new
        // pseudo-categories imply "hot" or "new". For example, sortOrder "" with category
        // "__hot_apps__" returns "hot".
        if (!"".equals(sortOrder)) return sortOrder;
        if ("app".equals(mode)) {
            if ("__hot_apps__".equals(category)) return "hot";
            if ("__new_apps__".equals(category)) return "new";
        }
        return "";
    }

    public static String normalizeCategory(String category) {
        // Collapses English singular and plural forms and the escaped non-ASCII aliases into one
        // canonical English key, and returns unmatched values unchanged. Callers lower-case, trim
        // and null-check first, since a switch on null throws NullPointerException.
        switch (category) {
            case "game":
            case "games":
            case "\u6e38\u620f":
                return "game";
            case "tool":
            case "tools":
            case "utility":
            case "utilities":
            case "\u5de5\u5177":
                return "tool";
            case "health":
            case "\u5065\u5eb7":
                return "health";
            case "sport":
            case "sports":
            case "fitness":
            case "\u8fd0\u52a8":
                return "sport";
            case "social":
            case "\u793e\u4ea4":
                return "social";
            case "music":
            case "\u97f3\u4e50":
                return "music";
            case "video":
            case "\u89c6\u9891":
                return "video";
            case "reading":
            case "book":
            case "books":
            case "\u9605\u8bfb":
                return "reading";
            case "life":
            case "lifestyle":
            case "\u751f\u6d3b":
                return "life";
            case "education":
            case "\u6559\u80b2":
                return "education";
            default:
                return category;
        }
    }

    public final GradientDrawable createRoundedBackground(int color) {
        // The 12 dp corner radius is rounded to the nearest pixel.
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius((int) (12
                * getResources().getDisplayMetrics().density + 0.5f));
        return background;
    }

    public final String getSelectedCategoryName() {
        if (categoryTabs == null) return null;
        // With no tab selected the position is -1, getTabAt returns null and so does this method.
        TabLayout.Tab tab = categoryTabs.getTabAt(categoryTabs.getSelectedTabPosition());
        CharSequence text = tab != null ? tab.getText() : null;
        return text != null ? text.toString() : null;
    }

    public final void updateListTitle(String categoryName) {
        if (listTitle == null) return;
        // In watch-face mode only the search case is distinguished. In app mode the hot and new
        // labels are shown as given, and otherwise the argument is ignored and the text is derived
        // from category and the selected tab.
        if ("watch_face".equals(mode)) {
            listTitle.setText("搜索结果".equals(categoryName) ? "搜索结果" : "全部表盘");
            return;
        }
        if ("热门应用".equals(categoryName) || "新品推荐".equals(categoryName)) {
            listTitle.setText(categoryName);
            return;
        }
        if ("搜索结果".equals(categoryName)) {
            listTitle.setText("搜索结果");
            return;
        }
        listTitle.setText(category == null ? "全部应用" : getSelectedCategoryName());
    }

    public final void loadApps(boolean force) {
        // Watch-face mode and app search are handed off to their own paths. In the plain app path
        // requestId is incremented before the cache check, so even a cache hit makes any in-flight
        // response stale.
        if ("watch_face".equals(mode)) {
            loadWatchFaces(force);
            return;
        }
        if (searchMode) {
            searchRemote();
            return;
        }

        int id = ++requestId;
        List<AppInfo> list = appList;

        if (!force) {
            // Recent lists are cached per server and channel
            ListSnapshot snap = CACHE.get(ApiService.getBaseUrl() + ":"
                    + ("__test_apps__".equals(category) ? "test" : "public"));
            // A fresh snapshot is copied into appList and rendered synchronously, with the spinner
            // and the refresh indicator stopped.
            if (snap != null && (System.currentTimeMillis() - snap.timestamp) < CACHE_TTL_MS) {
                list.clear();
                list.addAll(snap.items);
                loading = false;
                hideProgressBar();
                refreshLayout.setRefreshing(false);
                updateFilterLabels();
                refreshAppList();
                return;
            }
        }

        loading = true;
        showLoading();
        // appList and the adapter's items are both cleared, so old rows disappear during the load
        // and the later DiffUtil pass starts from an empty list. The cast assumes items is an
        // ArrayList.
        list.clear();
        ((ArrayList<?>) appAdapter.items).clear();
        appAdapter.notifyDataSetChanged();

        // The test channel uses a different request task from the public list. A new list is
        // passed to AppListLoader for the public path.
        if ("__test_apps__".equals(category)) {
            repository.executor.execute(new ApiResultTask(repository, 1,
                    new ListResultCallback(this, id, 0)));
            return;
        }

        ArrayList<AppInfo> newList = new ArrayList<>();
        repository.executor.execute(new ApiRequestTask2(1, 0, repository,
                new AppListLoader(this, id, newList, 1)));
    }

    public final void searchRemote() {
        // requestId is incremented even when the search is refused for the test channel, so a
        // response still in flight is discarded.
        int id = ++requestId;
        appList.clear();

        if ("__test_apps__".equals(category)) {
            loading = false;
            hideProgressBar();
            refreshLayout.setRefreshing(false);
            showEmpty("测试应用暂不支持搜索");
            return;
        }

        loading = true;
        showLoading();
        repository.executor.execute(new ApiRequestTask(repository, keyword,
                new ListResultCallback(this, id, 1)));
    }

    public final void switchMode(boolean force, String nextMode) {
        // Staying in the same mode keeps the search state. Changing mode clears the keyword, the
        // search flag and the input box.
        boolean sameMode = TextUtils.equals(mode, nextMode);
        mode = nextMode;
        // Reset so that refreshContent is not blocked by a load from the previous mode. loadApps
        // sets it again if it fetches.
        loading = false;
        if (!sameMode) {
            searchMode = false;
            keyword = null;
            searchInput.setText("");
        }
        recyclerView.setAdapter("watch_face".equals(mode) ? watchFaceAdapter : appAdapter);
        updateHeader();

        // Queues a mode-specific request with a SelectionCallback, using 1 for watch faces and 0
        // for apps, before the list load. loadApps then routes to loadWatchFaces in watch-face
        // mode.
        if ("watch_face".equals(mode)) {
            repository.executor.execute(new CallbackTask(repository, 5,
                    new SelectionCallback(this, 1)));
        } else {
            repository.executor.execute(new CallbackTask(repository, 14,
                    new SelectionCallback(this, 0)));
        }

        loadApps(force);
    }

    public final void showLoading() {
        // Shows only the spinner, with the empty state and the list both hidden.
        progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    public final void showEmpty(String message) {
        // Leaves progressBar as it is, so callers that were loading hide it themselves.
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyText.setText(message);
    }

    public final void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public final void refreshContent() {
        // The title is always updated, but the list is not rebuilt while a fetch is outstanding.
        updateListTitle(searchMode ? "搜索结果" : getSelectedCategoryName());
        if (loading) return;
        if ("watch_face".equals(mode)) {
            refreshWatchFaceList();
        } else {
            refreshAppList();
        }
    }

    public final void refreshAppList() {
        // Runs the list through a pipeline: a category filter (skipped while searching and for
        // null, test, hot and new), then the model filter, then sorting, then a diffed update of
        // the adapter.
        List<AppInfo> source = appList;
        if (!searchMode) {
            String selected = category;
            if (selected != null && source != null && !"__test_apps__".equals(selected)
                    && !"__hot_apps__".equals(category) && !"__new_apps__".equals(category)) {
                List<AppInfo> filtered = new ArrayList<>();
                for (AppInfo info : source) {
                    String appCategory = info.getCategory();
                    if (appCategory != null) {
                        String current = category;
                        // Both sides are lower-cased, trimmed and normalised. An app tagged "Games
                        // " becomes "game", and it matches when the tab key is one of the game
                        // aliases.
                        if (current != null && normalizeCategory(appCategory.toLowerCase().trim())
                                .equals(normalizeCategory(current.toLowerCase().trim()))) {
                            filtered.add(info);
                        }
                    }
                }
                source = filtered;
            }
        }

        String sort = getSortMode();
        ArrayList<AppInfo> result = new ArrayList<>();
        if (source != null) {
            for (AppInfo info : source) {
                if (info == null) continue;
                LinkedHashSet<String> devices = selectedDevices;
                // A set whose codes all normalise to empty applies no model filter.
                boolean anySelected = false;
                if (devices != null) {
                    for (String code : devices) {
                        if (!TextMatcher.normalize(code).isEmpty()) {
                            anySelected = true;
                            break;
                        }
                    }
                }
                if (anySelected) {
                    // While a model filter is active, apps that have no device list are excluded.
                    if (info.getDevice() == null) continue;
                    boolean supported = false;
                    for (String model : (List<String>) info.getDevice()) {
                        if (TextMatcher.containsCode(devices, model)) {
                            supported = true;
                            break;
                        }
                    }
                    if (!supported) continue;
                }
                result.add(info);
            }
        }

        // "hot" sorts descending by IntKeyExtractor(1) with ties broken by IntKeyExtractor(2)
        // descending. "new" uses SortKeyExtractor(1) descending with the same tiebreak. List.sort
        // is stable, so items that tie on both keys keep their order.
        if ("hot".equals(sort)) {
            result.sort(Comparator.comparingInt(new IntKeyExtractor(1)).reversed()
                    .thenComparing(Comparator.comparingInt(new IntKeyExtractor(2)).reversed()));
        } else if ("new".equals(sort)) {
            result.sort(Comparator.comparingLong(new SortKeyExtractor(1)).reversed()
                    .thenComparing(Comparator.comparingInt(new IntKeyExtractor(2)).reversed()));
        }
        // An empty result shows the message but leaves the adapter's previous items in place.
        if (result.isEmpty()) {
            showEmpty("没有符合条件的应用，请调整型号、分类或搜索词");
            return;
        }

        ItemAdapter adapter = appAdapter;
        ArrayList<AppInfo> newItems = new ArrayList<>(result);
        ArrayList<?> oldItems = (ArrayList<?>) adapter.items;
        // The diff is computed between the old and the new items, and items is swapped before
        // dispatch, so the adapter binds the new list when it receives the change notifications.
        androidx.recyclerview.widget.DiffUtil.DiffResult diff = androidx.recyclerview.widget.DiffUtil.calculateDiff(new ListDiffCallback(oldItems, newItems, 0));
        adapter.items = newItems;
        diff.dispatchUpdatesTo(adapter);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public final void refreshWatchFaceList() {
        // Search is applied locally to watchFaceList using keyword, with no remote request. Model
        // filtering follows the same empty-code rule as the app list.
        String query = searchMode ? keyword : null;
        String sort = getSortMode();
        ArrayList<WatchFaceInfo> result = new ArrayList<>();
        String normalizedQuery = TextMatcher.normalize(query);
        ArrayList<WatchFaceInfo> source = watchFaceList;
        if (source != null) {
            for (WatchFaceInfo info : source) {
                if (info == null) continue;
                LinkedHashSet<String> devices = selectedDevices;
                if (devices != null) {
                    boolean anySelected = false;
                    for (String code : devices) {
                        if (!TextMatcher.normalize(code).isEmpty()) {
                            anySelected = true;
                            break;
                        }
                    }
                    if (anySelected) {
                        boolean supported = false;
                        for (WatchFaceDeviceModel model : (List<WatchFaceDeviceModel>) info.getCompatibleModels()) {
                            if (model != null && TextMatcher.containsCode(devices, model.getCode())) {
                                supported = true;
                                break;
                            }
                        }
                        if (!supported) continue;
                    }
                }
                // The query matches the name, author or description, and the compatible-models
                // loop below can only turn matches on, never off.
                boolean matches = normalizedQuery.isEmpty()
                        || TextMatcher.containsQuery(info.getName(), normalizedQuery)
                        || TextMatcher.containsQuery(info.getAuthor(), normalizedQuery)
                        || TextMatcher.containsQuery(info.getDescription(), normalizedQuery);
                for (WatchFaceDeviceModel model : (List<WatchFaceDeviceModel>) info.getCompatibleModels()) {
                    if (model != null && (TextMatcher.containsQuery(model.getName(), normalizedQuery)
                            || TextMatcher.containsQuery(model.getCode(), normalizedQuery))) {
                        matches = true;
                    }
                }
                if (matches) {
                    result.add(info);
                }
            }
        }

        // Same scheme as the app list, using IntKeyExtractor 3 and 4 and SortKeyExtractor(2).
        if ("hot".equals(sort)) {
            result.sort(Comparator.comparingInt(new IntKeyExtractor(3)).reversed()
                    .thenComparing(Comparator.comparingInt(new IntKeyExtractor(4)).reversed()));
        } else if ("new".equals(sort)) {
            result.sort(Comparator.comparingLong(new SortKeyExtractor(2)).reversed()
                    .thenComparing(Comparator.comparingInt(new IntKeyExtractor(4)).reversed()));
        }
        if (result.isEmpty()) {
            showEmpty("没有符合条件的表盘，请调整型号或搜索词");
            return;
        }

        ItemAdapter adapter = watchFaceAdapter;
        // The result replaces the items outright with a full notify, unlike the diffed app list.
        adapter.items = result;
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public final void updateFilterLabels() {
        if (modelButton == null || sortButton == null) return;
        java.util.LinkedHashSet<String> codes = selectedDevices;
        // No codes shows the all-models label. One code shows the prefix plus that code in upper
        // case. Several codes show a count, so {"gt4", "w5"} gives "已选 2 个型号".
        String selectedLabel = codes.isEmpty() ? "全部型号"
                : codes.size() == 1
                ? "型号：" + codes.iterator().next().toUpperCase(java.util.Locale.ROOT)
                : "已选 " + codes.size() + " 个型号";
        modelButton.setText(selectedLabel);
        LinkedHashMap<String, String> options = buildModelOptions();
        ArrayList<String> selectedNames = new ArrayList<>();
        for (String code : codes) selectedNames.add(options.get(code));
        // The content description lists the display names for the selected codes, taken from
        // buildModelOptions.
        modelButton.setContentDescription(codes.isEmpty() ? "筛选适配型号：全部型号"
                : "筛选适配型号：" + TextUtils.join("、", selectedNames));
        String sort = getSortMode();
        sortButton.setText("hot".equals(sort) ? "热度 · 下载量"
                : "new".equals(sort) ? "发布时间 · 最新" : "默认排序");
    }

    public final void showModelFilterDialog() {
        LinkedHashMap<String, String> modelOptions = buildModelOptions();
        // Only the all-models entry exists and no catalogue has arrived. If the request is already
        // pending a toast is shown, otherwise the request is started now. The dialog opens only
        // when there is something to pick.
        if (modelOptions.size() == 1 && deviceModels.isEmpty()) {
            if (modelsRequested) {
                Toast.makeText(requireContext(), "正在加载型号，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                modelsRequested = true;
                TaskRunnable modelsTask = new TaskRunnable(this, true, 1);
                repository.executor.execute(new ExecutorTask(repository, modelsTask, 2));
            }
            return;
        }

        androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) requireActivity();
        RefreshCallback refreshContent = new RefreshCallback(this);
        // pendingSelection is a copy, so row clicks change only the copy until the dialog's
        // confirm action receives it, and cancelling leaves selectedDevices unchanged.
        java.util.LinkedHashSet<String> pendingSelection
                = new java.util.LinkedHashSet<>(selectedDevices);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView hintView = ViewFactory.createTextView(activity, "", 13, R.color.store_text_secondary);
        content.addView(hintView);

        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        java.util.ArrayList<View> rowViews = new java.util.ArrayList<>();
        java.util.ArrayList<SelectionUpdateRunnable> updaters = new java.util.ArrayList<>();
        ApiTaskRunnable updateHint = new ApiTaskRunnable(hintView, pendingSelection, updaters, 18);
        for (java.util.Map.Entry<String, String> option : modelOptions.entrySet()) {
            String code = option.getKey();
            boolean all = code.isEmpty();
            TextView label = ViewFactory.createTextView(activity, option.getValue(), 15, R.color.store_text_primary);
            TextView iconView = ViewFactory.createTextView(activity, "", 16, R.color.store_primary_blue);
            LinearLayout row = ViewFactory.createRow(activity, label, iconView);
            // Each row gets a click handler sharing pendingSelection and updateHint, plus an
            // updater kept in updaters for restyling. The code "" marks the all-models row.
            row.setOnClickListener(new FeedbackClickListener(all, pendingSelection, code, updateHint));
            updaters.add(new SelectionUpdateRunnable(activity, row, label, iconView, all, pendingSelection, code));
            rowViews.add(row);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = ViewFactory.dp(activity, 8);
            rows.addView(row, rowParams);
        }

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(false);
        scrollView.setClipToPadding(false);
        scrollView.setPadding(0, ViewFactory.dp(activity, 4), 0, ViewFactory.dp(activity, 4));
        scrollView.addView(rows);
        // The height is the smaller of the rows' size and 36% of the screen. For example, 5 rows
        // give 5 × 64 + 8 = 328 dp, which is 984 px at density 3, but a 2400 px screen caps it at
        // 864 px.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.min(ViewFactory.dp(activity, rowViews.size() * 64 + 8),
                        Math.round(activity.getResources()
                                .getDisplayMetrics().heightPixels * 0.36f)));
        content.addView(scrollView, scrollParams);
        // Runs the hint updater once before the dialog appears, so the initial selection is
        // reflected.
        updateHint.run();

        ui.DialogHelper.show(activity, "筛选适配型号", null, content, true, "应用筛选", new UiActionTask(
                refreshContent, 6, pendingSelection), "取消", null, null, null);
    }

    public final LinkedHashMap<String, String> buildModelOptions() {
        // The order is: the all-models entry first, then catalogue models, app device codes and
        // watch-face models, and finally the selected codes, so every selection has an entry.
        // Duplicates are dropped by addModelOption.
        LinkedHashMap<String, String> options = new LinkedHashMap<>();
        options.put("", "全部型号");
        for (DeviceModel model : deviceModels) {
            if (model != null) addModelOption(options, model.getCode(), model.getName());
        }
        for (AppInfo appInfo : appList) {
            if (appInfo == null || appInfo.getDevice() == null) continue;
            for (String code : (List<String>) appInfo.getDevice()) addModelOption(options, code, null);
        }
        for (WatchFaceInfo item : watchFaceList) {
            if (item == null) continue;
            for (WatchFaceDeviceModel model : (List<WatchFaceDeviceModel>) item.getCompatibleModels()) {
                if (model != null) addModelOption(options, model.getCode(), model.getName());
            }
        }
        for (String code : selectedDevices) addModelOption(options, code, null);
        return options;
    }

    public final void submitSearch() {
        String query = searchInput.getText().toString().trim();
        // Watch-face search filters locally, fetching only when the list is still empty. An empty
        // app query leaves search mode and reloads, where the cache may answer. Any other app
        // query runs a remote search. The keyboard is hidden in every case.
        if ("watch_face".equals(mode)) {
            keyword = query;
            searchMode = !TextUtils.isEmpty(query);
            updateListTitle(searchMode ? "搜索结果" : null);
            if (watchFaceList.isEmpty()) loadWatchFaces(false);
            else refreshWatchFaceList();
        } else if (TextUtils.isEmpty(query)) {
            searchMode = false;
            keyword = null;
            updateListTitle(getSelectedCategoryName());
            loadApps(false);
        } else {
            searchMode = true;
            keyword = query;
            updateListTitle("搜索结果");
            searchRemote();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    public final void loadWatchFaces(boolean force) {
        // requestId is incremented even on the reuse path, so an earlier in-flight response is
        // ignored. Without force, a non-empty list is rendered again without fetching.
        int id = ++requestId;
        if (!force && !watchFaceList.isEmpty()) {
            loading = false;
            hideProgressBar();
            refreshLayout.setRefreshing(false);
            refreshWatchFaceList();
            return;
        }
        loading = true;
        showLoading();
        repository.executor.execute(new ApiResultTask(repository, 2,
                new ListResultCallback(this, id, 2)));
    }

    public final boolean isDarkTheme() {
        // "dark" and "light" override the system setting. Any other value, or a null settings,
        // follows the system night-mode flag.
        String mode = settings != null ? settings.getThemeMode() : "system";
        if ("dark".equals(mode)) return true;
        if ("light".equals(mode)) return false;
        return (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public final void onDestroyView() {
        // Incrementing requestId and clearing rootView make any pending callbacks fail
        // isCurrentRequest. Clearing themeApplied makes the next view get fully restyled.
        requestId++;
        rootView = null;
        themeApplied = false;
        loading = false;
        super.onDestroyView();
    }
}
