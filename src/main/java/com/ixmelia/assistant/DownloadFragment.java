/*
 * Lists the user's purchased apps in a RecyclerView and loads them from the API once the view
 * exists. onViewCreated builds the API client, the WatchBridgeDispatcher session store, the
 * adapter and the button listeners, then styles the buttons and starts the first load. Button
 * colours follow the session store's theme colour and are reapplied on every resume, while the
 * adapter always gets one fixed colour. The static sharedHandler is replaced with a new
 * PurchasedAppsCallback each time a view is created, so it refers to the most recently created
 * fragment.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.watch.WatchBridgeDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class DownloadFragment extends androidx.fragment.app.Fragment {
    /**
     * Static, so it outlives any single fragment instance; only onViewCreated assigns it.
     */
    public static PurchasedAppsCallback sharedHandler;
    public ApiService apiClient;
    public PurchasedAppAdapter adapter;
    public Button downloadManagerButton;
    public TextView emptyView;
    public Button refreshButton;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    /**
     * Supplies both the login token check and the theme colour; it is null until onViewCreated
     * runs.
     */
    public WatchBridgeDispatcher sessionStore;

    /**
     * Theme colours are reapplied here so buttons pick up a theme changed since onViewCreated ran.
     */
    @Override
    public final void onResume() {
        super.onResume();
        applyThemeColors();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // The API client and session store are created first because loadDownloads, called at the
        // end of this method, uses both.
        this.apiClient = new ApiService(requireContext());
        Context context = requireContext();
        this.sessionStore = new WatchBridgeDispatcher(context);
        new okhttp3.OkHttpClient();
        Executors.newCachedThreadPool();
        Looper mainLooper = Looper.getMainLooper();
        new Handler(mainLooper);
        this.recyclerView = (RecyclerView) view.findViewById(com.ixmelia.assistant.R.id.recyclerView);
        this.refreshButton = (Button) view.findViewById(com.ixmelia.assistant.R.id.btnRefresh);
        this.downloadManagerButton = (Button) view.findViewById(com.ixmelia.assistant.R.id.btnOpenDownloadManager);
        this.progressBar = (ProgressBar) view.findViewById(com.ixmelia.assistant.R.id.progressBar);
        this.emptyView = (TextView) view.findViewById(com.ixmelia.assistant.R.id.tvEmpty);
        Button refresh = this.refreshButton;
        // Each button may be missing from the layout, so it is null-checked before its background
        // and tint list are cleared.
        if (refresh != null) {
            refresh.setBackground(null);
            this.refreshButton.setBackgroundTintList(null);
        }
        Button downloadManager = this.downloadManagerButton;
        if (downloadManager != null) {
            downloadManager.setBackground(null);
            this.downloadManagerButton.setBackgroundTintList(null);
        }
        ArrayList arrayList = new ArrayList();
        MultiCallback multiCallback = new MultiCallback(1, this);
        PurchasedAppAdapter purchasedAppAdapter = new PurchasedAppAdapter();
        String hexColor = "#0EA5A5";
        int parseColor = Color.parseColor(hexColor);
        purchasedAppAdapter.normalColor = parseColor;
        // The pressed colour keeps the same red, green and blue but has alpha 224 of 255, about
        // 88% opaque.
        purchasedAppAdapter.pressedColor = Color.argb(224, Color.red(parseColor), Color.green(parseColor), Color.blue(parseColor));
        purchasedAppAdapter.progressByPackage = new HashMap();
        purchasedAppAdapter.apps = arrayList;
        // The adapter starts with an empty app list and an empty per-package progress map, and
        // MultiCallback kind 1 receives its row clicks.
        purchasedAppAdapter.clickListener = multiCallback;
        this.adapter = purchasedAppAdapter;
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps the items in normal
        // rather than reversed order.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
        this.recyclerView.setAdapter(this.adapter);
        this.refreshButton.setOnClickListener(new NavigationClickListener(this, 0));
        Button managerButton = this.downloadManagerButton;
        if (managerButton != null) {
            managerButton.setOnClickListener(new NavigationClickListener(this, 1));
        }
        applyThemeColors();
        loadDownloads();
        sharedHandler = new PurchasedAppsCallback(this);
    }

    /**
     * Replaces the button's background with rounded rectangles: pressedColor while pressed, color
     * at alpha 128 when disabled, and color otherwise. A null button is ignored, and the text
     * colour -1 is opaque white (0xFFFFFFFF).
     */
    public final void styleButton(Button button, int color, int pressedColor) {
        if (button == null) {
            return;
        }
        button.setBackground(null);
        button.setBackgroundDrawable(null);
        button.setBackgroundTintList(null);
        // The corner radius is 8 scaled by screen density, for example 16 px at density 2.0.
        float f = 8.0f * getResources().getDisplayMetrics().density;
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(pressedColor);
        pressedDrawable.setCornerRadius(f);
        // A StateListDrawable uses the first state set that matches. The pressed and disabled sets
        // must therefore be added before the empty catch-all set, which would otherwise match
        // every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        GradientDrawable disabledDrawable = new GradientDrawable();
        disabledDrawable.setColor(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)));
        disabledDrawable.setCornerRadius(f);
        // A negative attribute id matches when that state is absent, so this entry applies when
        // the button is disabled.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(color);
        defaultDrawable.setCornerRadius(f);
        stateListDrawable.addState(new int[0], defaultDrawable);
        button.setBackground(stateListDrawable);
        button.setBackgroundDrawable(stateListDrawable);
        button.invalidate();
        button.requestLayout();
        button.setTextColor(-1);
    }

    /**
     * This does nothing until sessionStore exists, and sessionStore is only created in onViewCreated.
     */
    public final void applyThemeColors() {
        int parseColor;
        // This also returns when the fragment has no view, for example after its view has been
        // destroyed.
        if (getView() == null || this.sessionStore == null) {
            return;
        }
        String themeColor = this.sessionStore.getThemeColor();
        // A theme colour that Color.parseColor cannot read, such as a malformed string, falls back
        // to a fixed default colour.
        try {
            parseColor = Color.parseColor(themeColor);
        } catch (IllegalArgumentException unused) {
            parseColor = Color.parseColor("#2196F3");
        }
        int argb = Color.argb(224, Color.red(parseColor), Color.green(parseColor), Color.blue(parseColor));
        Button refresh = this.refreshButton;
        if (refresh != null) {
            styleButton(refresh, parseColor, argb);
        }
        Button downloadManager = this.downloadManagerButton;
        if (downloadManager != null) {
            styleButton(downloadManager, parseColor, argb);
        }
        // The adapter colour ignores the theme and is reset to the same fixed value used in
        // onViewCreated; notifyDataSetChanged rebinds the rows so they pick it up.
        PurchasedAppAdapter purchasedAppAdapter = this.adapter;
        if (purchasedAppAdapter != null) {
            String hexColor = "#0EA5A5";
            int adapterColor = Color.parseColor(hexColor);
            purchasedAppAdapter.normalColor = adapterColor;
            purchasedAppAdapter.pressedColor = Color.argb(224, Color.red(adapterColor), Color.green(adapterColor), Color.blue(adapterColor));
            purchasedAppAdapter.notifyDataSetChanged();
        }
    }

    public final void loadDownloads() {
        // Without a token, no request is made and a short "please log in first" toast is shown.
        if (!this.sessionStore.hasToken()) {
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // The spinner shows and the empty text hides while the request
        // is in flight.
        this.progressBar.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        ApiService apiService = this.apiClient;
        PurchasedAppsCallback purchasedAppsCallback = new PurchasedAppsCallback(this);
        // The fetch runs on the API client's executor, and a fresh PurchasedAppsCallback bound to
        // this fragment receives its result.
        apiService.executor.execute(new PurchasedAppsFetcher(apiService, purchasedAppsCallback, true));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(com.ixmelia.assistant.R.layout.fragment_download, viewGroup, false);
    }
}
