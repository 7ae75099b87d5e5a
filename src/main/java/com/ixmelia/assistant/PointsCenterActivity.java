/*
 * Shows the points center: balance, check-in streak, expiry, and two switchable lists. Coupons use
 * CouponTransactionAdapter mode 0 and transactions use mode 1. onCreate finds and styles the
 * views, wires all click handling through PointsCenterClickListener modes 0 to 4, and fades the
 * content in. It then queues two background requests on the ApiService executor: ExecutorTask code
 * 9, answered by PointsCallback mode 0, and the points load. switchTab is what moves between the
 * lists. It flips the indicators and lists and starts the matching load, and an intent extra "tab"
 * of 1 opens the transactions side at start.
 */
package com.ixmelia.assistant;

import android.content.Intent;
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


import guard.ActivityGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PointsCenterActivity extends androidx.appcompat.app.AppCompatActivity {

    public ApiService pointsApi;

    public TextView pointsText;

    public TextView continuousDaysText;

    public TextView expiryText;

    public Button checkInButton;

    public Button luckyWheelButton;

    public Button exchangeButton;

    public RecyclerView couponsList;

    public RecyclerView transactionsList;

    public ProgressBar progressBar;

    public ImageView btnBack;

    public LinearLayout tabCoupons;

    public LinearLayout tabTransactions;

    public View indicatorCoupons;

    public View indicatorTransactions;

    public TextView couponCountText;

    public PointsInfo pointsInfo;

    public CouponTransactionAdapter couponAdapter;

    public CouponTransactionAdapter transactionAdapter;

    public int accentColor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Bundle b = savedInstanceState;
        if (!ActivityGuard.isVerified(this)) b = null;
        super.onCreate(b);
        // A blocked activity returns before any view is found, so every view field stays null.
        if (ActivityGuard.isBlocked(this)) return;
        setContentView(R.layout.activity_points_center);
        pointsApi = new ApiService(this);
        getSharedPreferences("watch_assistant_prefs", 0);
        // Copies of the shared settings state; the results are not used
        new com.google.gson.Gson();
        try {
            accentColor = Color.parseColor("#0EA5A5");
        } catch (Exception e) {
            accentColor = Color.parseColor("#0EA5A5");
        }
        btnBack = (ImageView) findViewById(R.id.btnBack);
        pointsText = (TextView) findViewById(R.id.tvPoints);
        continuousDaysText = (TextView) findViewById(R.id.tvContinuousDays);
        expiryText = (TextView) findViewById(R.id.tvPointsExpiry);
        checkInButton = (Button) findViewById(R.id.btnCheckIn);
        Button checkInBtn = checkInButton;
        if (checkInBtn != null) {
            // Clearing the tint list and the state-list animator removes the Material tint and
            // press-elevation animation, so the button's own background shows as is.
            checkInBtn.setBackgroundTintList(null);
            checkInBtn.setStateListAnimator(null);
        }
        luckyWheelButton = (Button) findViewById(R.id.btnLuckyWheel);
        Button luckyBtn = luckyWheelButton;
        if (luckyBtn != null) {
            luckyBtn.setBackgroundTintList(null);
            luckyBtn.setStateListAnimator(null);
        }
        View luckyBase = luckyWheelButton;
        // The lucky wheel button starts disabled, though its click listener is still attached
        // below.
        if (luckyBase != null) luckyBase.setEnabled(false);
        couponCountText = (TextView) findViewById(R.id.tvCouponCount);
        exchangeButton = (Button) findViewById(R.id.btnExchangeCoupon);
        View exchangeBase = exchangeButton;
        // The exchange button starts hidden and disabled but is still given its rounded background
        // below.
        if (exchangeBase != null) {
            exchangeBase.setVisibility(View.GONE);
            exchangeBase.setEnabled(false);
        }
        couponsList = (RecyclerView) findViewById(R.id.recyclerViewCoupons);
        transactionsList = (RecyclerView) findViewById(R.id.recyclerViewTransactions);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tabCoupons = (LinearLayout) findViewById(R.id.tabCoupons);
        tabTransactions = (LinearLayout) findViewById(R.id.tabTransactions);
        indicatorCoupons = findViewById(R.id.indicatorCoupons);
        indicatorTransactions = findViewById(R.id.indicatorTransactions);
        btnBack.setOnClickListener(new PointsCenterClickListener(this, 0));
        checkInButton.setOnClickListener(new PointsCenterClickListener(this, 1));
        Button luckyClickBtn = luckyWheelButton;
        if (luckyClickBtn != null) {
            luckyClickBtn.setOnClickListener(new PointsCenterClickListener(this, 2));
        }
        tabCoupons.setOnClickListener(new PointsCenterClickListener(this, 3));
        tabTransactions.setOnClickListener(new PointsCenterClickListener(this, 4));
        // Each list gets its own ArrayList and its own adapter, so the two tabs never share items.
        ArrayList couponList = new ArrayList();
        couponAdapter = new CouponTransactionAdapter(0);
        couponAdapter.items = couponList;
        couponsList.setLayoutManager(new LinearLayoutManager(this, 1, false));
        RecyclerView couponRv = couponsList;
        CouponTransactionAdapter couponAdapt = couponAdapter;
        couponRv.setAdapter(couponAdapt);
        ArrayList transactionList = new ArrayList();
        transactionAdapter = new CouponTransactionAdapter(1);
        transactionAdapter.items = transactionList;
        transactionsList.setLayoutManager(new LinearLayoutManager(this, 1, false));
        RecyclerView transactionRv = transactionsList;
        CouponTransactionAdapter transactionAdapt = transactionAdapter;
        transactionRv.setAdapter(transactionAdapt);
        // Holds the display density, not a radius. The corner radius below is 18 times it; for
        // example, density 2.75 gives 49.5 px.
        float radius = getResources().getDisplayMetrics().density;
        // The pressed shade is the accent at alpha 224 of 255.
        int tintColor = Color.argb(224, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor));
        View exchangeBase2 = exchangeButton;
        if (exchangeBase2 != null) {
            exchangeBase2.setBackground(null);
            exchangeBase2.setBackgroundDrawable(null);
            exchangeBase2.setBackgroundTintList(null);
            StateListDrawable selector = new StateListDrawable();
            GradientDrawable pressShape = new GradientDrawable();
            pressShape.setColor(tintColor);
            float cornerRadius = radius * 18.0f;
            pressShape.setCornerRadius(cornerRadius);
            // 16842919 is android.R.attr.state_pressed. The empty state set is added after it as
            // the fallback, because the first matching entry wins.
            selector.addState(new int[]{16842919}, pressShape);
            GradientDrawable normalShape = new GradientDrawable();
            normalShape.setColor(accentColor);
            normalShape.setCornerRadius(cornerRadius);
            selector.addState(new int[0], normalShape);
            exchangeBase2.setBackground(selector);
            exchangeBase2.invalidate();
            exchangeBase2.requestLayout();
        }
        // Both indicators always carry the accent color. switchTab changes only their visibility.
        View couponBase = indicatorCoupons;
        if (couponBase != null) {
            couponBase.setBackgroundColor(accentColor);
        }
        View transBase = indicatorTransactions;
        if (transBase != null) {
            transBase.setBackgroundColor(accentColor);
        }
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.setAlpha(0.0f);
            contentView.setTranslationY(18.0f);
            contentView.animate().alpha(1.0f).translationY(0.0f).setDuration(360).setInterpolator(new DecelerateInterpolator()).start();
        }
        ApiService client = pointsApi;
        PointsCallback callback = new PointsCallback(this, 0);
        // This request is queued before the one loadPoints adds just below.
        client.executor.execute(new ExecutorTask(client, callback, 9));
        loadPoints();
        Intent intent = getIntent();
        // The extra defaults to 0, and only a value of 1 calls switchTab. Any other value leaves
        // the lists as the layout shows them, and switchTab(1) also starts the transactions
        // request.
        int initialTab = intent.getIntExtra("tab", 0);
        if (initialTab == 1) {
            switchTab(1);
        }
    }

    public final void loadPoints() {
        // Shows the spinner, then queues ExecutorTask code 0, whose result goes to PointsCallback
        // mode 1.
        progressBar.setVisibility(View.VISIBLE);
        ApiService client = pointsApi;
        PointsCallback callback = new PointsCallback(this, 1);
        ExecutorTask task = new ExecutorTask(client, callback, 0);
        client.executor.execute(task);
    }

    public static final int DEFAULT_COLOR_STATE = 0;

    /**
     * Tab 0 shows coupons and reloads the points. Any other value shows transactions and queues
     * ApiResultTask with argument 0, answered by PointsCallback mode 2. Both paths show the
     * spinner.
     */
    public final void switchTab(int tab) {
        if (tab == 0) {
            indicatorCoupons.setVisibility(View.VISIBLE);
            indicatorTransactions.setVisibility(View.INVISIBLE);
            couponsList.setVisibility(View.VISIBLE);
            transactionsList.setVisibility(View.GONE);
            loadPoints();
        } else {
            indicatorCoupons.setVisibility(View.INVISIBLE);
            indicatorTransactions.setVisibility(View.VISIBLE);
            couponsList.setVisibility(View.GONE);
            transactionsList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            ApiService client = pointsApi;
            PointsCallback callback = new PointsCallback(this, 2);
            client.executor.execute(new ApiResultTask(client, 0, callback));
        }
    }

    /**
     * Shrinks the view to 97% over 70 ms, then hands it to ViewRunnable mode 8 when the animation
     * ends. A null view is ignored.
     */
    public static void animatePress(View v) {
        if (v == null) return;
        v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(70).withEndAction(new ViewRunnable(v, 8)).start();
    }
}
