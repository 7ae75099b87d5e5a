/*
 * Shows the user's orders as a paged vertical list, with four status tabs, swipe-to-refresh, a
 * back button and a store button. onCreate finds the views, adds the tabs, builds the OrderAdapter
 * and wires the listeners. It then tints everything with one accent color, fades the content in,
 * loads page 1 and asks for notices. loadOrders is the single entry for fetching. It optionally
 * clears the list, shows the full-screen spinner for page 1, and queues an ApiCallRunnable on the
 * ApiService executor. That runnable carries currentPage and pendingStatus, and its result comes
 * back through OrderListCallback mode 1.
 */
package com.ixmelia.assistant;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.watch.WatchBridgeDispatcher;

import com.google.android.material.tabs.TabLayout;


import guard.ActivityGuard;

import java.util.ArrayList;

public class OrderListActivity extends androidx.appcompat.app.AppCompatActivity {

    public ApiService orderApi;

    public WatchBridgeDispatcher orderPresenter;

    public RecyclerView recyclerView;

    public OrderAdapter orderAdapter;

    public LinearLayout loadingLayout;

    public LinearLayout emptyLayout;

    public TextView emptyText;

    public Button goStoreButton;

    public SwipeRefreshLayout swipeRefresh;

    public TabLayout tabLayout;

    public ImageView btnBack;

    /**
     * Page numbers start at 1. loadOrders(true) puts this back to 1, and page 1 is the case that
     * hides the list behind the spinner.
     */
    public int currentPage = 1;

    public int pageSize = 1;

    /**
     * Set to true each time loadOrders queues a request.
     */
    public boolean loading = false;

    /**
     * Sent as the status argument of every order request. It starts as null, the same value
     * TAB_STATUS_VALUES pairs with the first tab.
     */
    public String pendingStatus = null;

    public String statusLabel;

    /** The donation page from the site config, opened by the pay dialog (ActionDialogListener 0). */
    public String statusFilter;

    /**
     * Index-aligned with TAB_STATUS_VALUES: the label at index i belongs to the status at index i.
     * The labels read All, Pending activation, Activated and Cancelled.
     */
    public static final String[] TAB_LABELS = {"全部", "待激活", "已激活", "已取消"};

    public static final String[] TAB_STATUS_VALUES = {null, "pending", "paid", "cancelled"};

    public int accentColor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Bundle b = savedInstanceState;
        // Saved state is dropped unless ActivityGuard.isVerified passes, so an unverified start
        // rebuilds from scratch. super.onCreate still runs either way so the lifecycle stays
        // valid.
        if (!ActivityGuard.isVerified(this)) b = null;
        super.onCreate(b);
        // A blocked activity returns before setContentView, leaving every view field and orderApi
        // null.
        if (ActivityGuard.isBlocked(this)) return;
        setContentView(R.layout.activity_order_list);
        orderApi = new ApiService(this);
        orderPresenter = new WatchBridgeDispatcher(this);
        accentColor = Color.parseColor("#0EA5A5");
        btnBack = (ImageView) findViewById(R.id.btnBack);
        tabLayout = (TabLayout) findViewById(R.id.tabStatus);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyLayout = (LinearLayout) findViewById(R.id.layoutEmpty);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        goStoreButton = (Button) findViewById(R.id.btnGoStore);
        btnBack.setOnClickListener(new FinishClickListener(this, 0));
        swipeRefresh.setOnRefreshListener(new MultiCallback(4, this));
        View storeView = goStoreButton;
        if (storeView != null) storeView.setOnClickListener(new FinishClickListener(this, 1));
        // Adds one tab per label. The bound of 4 is written out by hand and equals
        // TAB_LABELS.length, so it must change if the arrays grow or shrink.
        int tabIndex = 0;
        int tab = 4;
        do {
            String label = TAB_LABELS[tabIndex];
            TabLayout tabs = tabLayout;
            TabLayout.Tab tabEvent = tabs.newTab();
            tabEvent.setText(label);
            tabs.addTab(tabEvent);
            tabIndex++;
        } while (tabIndex < tab);
        tabLayout.addOnTabSelectedListener(new LoadStateListener(this, 1));
        orderPresenter.getClass();
        // Strips "/api" from the API base before handing it to the adapter as baseUrl.
        // String.replace removes every occurrence of "/api", not only a trailing one.
        String b2 = ApiService.getBaseUrl().replace("/api", "");
        OrderAdapter adapter = new OrderAdapter();
        adapter.orders = new ArrayList();
        int colorVal = Color.parseColor("#0EA5A5");
        adapter.activity = this;
        adapter.baseUrl = b2;
        orderAdapter = adapter;
        adapter.accentColor = colorVal;
        adapter.notifyDataSetChanged();
        // Orientation 1 is vertical, and false keeps the normal item order.
        LinearLayoutManager llm = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(llm);
        RecyclerView rv = recyclerView;
        OrderAdapter adapter2 = orderAdapter;
        rv.setAdapter(adapter2);
        orderAdapter.itemActionListener = new OrderListCallback(this, 0);
        recyclerView.addOnScrollListener(new RecyclerScrollListener(0, this));
        tabLayout.setSelectedTabIndicatorColor(this.accentColor);
        tabLayout.setTabTextColors(Color.parseColor("#666666"), this.accentColor);
        swipeRefresh.setColorSchemeColors(this.accentColor);
        // Repeats the accent assignment and refresh on the adapter. The adapter already holds the
        // same color from its construction above.
        OrderAdapter adapt = orderAdapter;
        if (adapt != null) {
            adapt.accentColor = this.accentColor;
            adapt.notifyDataSetChanged();
        }
        // The pressed color is the accent at alpha 224 of 255, about 88% opaque, so a pressed
        // button looks slightly lighter than the normal one.
        int accentColorInt = Color.argb(224, Color.red(this.accentColor), Color.green(this.accentColor), Color.blue(this.accentColor));
        float density = getResources().getDisplayMetrics().density;
        Button btn = goStoreButton;
        if (btn != null) {
            btn.setBackground(null);
            goStoreButton.setBackgroundDrawable(null);
            goStoreButton.setBackgroundTintList(null);
            StateListDrawable selector = new StateListDrawable();
            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setColor(accentColorInt);
            // The corner radius is 16 dp converted to pixels; for example, density 3.0 gives 48
            // px.
            float radius = density * 16.0f;
            pressedDrawable.setCornerRadius(radius);
            // 16842919 is android.R.attr.state_pressed.
            int[] pressedState = {16842919};
            selector.addState(pressedState, pressedDrawable);
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setColor(this.accentColor);
            normalDrawable.setCornerRadius(radius);
            // The empty state set matches every state. StateListDrawable uses the first matching
            // entry, so this fallback must be added after the pressed entry.
            selector.addState(new int[0], normalDrawable);
            goStoreButton.setBackground(selector);
            goStoreButton.invalidate();
            goStoreButton.requestLayout();
        }
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.setAlpha(0.0f);
            // The 18 here is in raw pixels, not dp, so the slide distance looks shorter on dense
            // screens.
            content.setTranslationY(18.0f);
            content.animate().alpha(1.0f).translationY(0.0f).setDuration(360).setInterpolator(new DecelerateInterpolator()).start();
        }
        // Loads page 1 with a reset, then queues the notice request. Notices are answered through
        // OrderListCallback mode 3.
        loadOrders(true);
        orderApi.fetchNotices(new OrderListCallback(this, 3));
    }

    @Override
    public final void onResume() {
        // When verified, every resume reloads page 1 with the list cleared. This includes the
        // resume that follows onCreate.
        boolean allowed = ActivityGuard.isVerified(this);
        if (!allowed) {
            super.onResume();
            return;
        }
        super.onResume();
        loadOrders(true);
    }

    public final void loadOrders(boolean reset) {
        // A reset empties the adapter's list and notifies it before the request goes out, so the
        // old rows disappear at once.
        if (reset) {
            currentPage = 1;
            OrderAdapter adapter = orderAdapter;
            adapter.orders.clear();
            adapter.notifyDataSetChanged();
        }
        loading = true;
        // The full-screen spinner only appears for page 1, so loading more pages keeps the list
        // visible.
        if (currentPage == 1) {
            loadingLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        // The page and status are read now and passed to the runnable. Changes to currentPage or
        // pendingStatus after this call do not affect a request already queued.
        ApiService apiClient = orderApi;
        int page = currentPage;
        String status = pendingStatus;
        OrderListCallback callback = new OrderListCallback(this, 1);
        ApiCallRunnable task = new ApiCallRunnable(apiClient, callback, page, status, 0);
        apiClient.executor.execute(task);
    }
}
