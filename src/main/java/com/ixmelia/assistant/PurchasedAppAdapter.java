/*
 * Binds a list of purchased apps into RecyclerView rows that show a name, version, size, icon and
 * one action button, plus a progress bar while a download runs. Progress is kept in
 * progressByPackage, keyed by order id. setProcessing flips a row's flag and asks for that row to
 * be rebound. onBindViewHolder reads the map through the holder's adapter reference to pick the
 * busy or idle look. Each bind also rebuilds the button's state background from normalColor and
 * pressedColor, and either pins the row in place or plays a short entry fade.
 */
package com.ixmelia.assistant;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class PurchasedAppAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    /**
     * Must be set before the adapter is used, because getItemCount and every bind read it without
     * a null check.
     */
    public List<PurchasedApp> apps;
    public MultiCallback clickListener;
    /**
     * normalColor fills the idle button and, at alpha 128, the disabled one; pressedColor fills it
     * while pressed.
     */
    public int normalColor;
    public int pressedColor;
    // Download progress per order id
    public HashMap<String, TransferProgress> progressByPackage;

    /**
     * A missing entry is created with 0 bytes done and 0 total, which the next bind shows as an
     * indeterminate bar. Only the first row whose order id equals orderId is refreshed. With no
     * match, or with a null orderId, the flag is stored but no row is redrawn.
     */
    public final void setProcessing(boolean processing, String orderId) {
        HashMap<String, TransferProgress> progressByPackage = this.progressByPackage;
        TransferProgress downloadProgress = progressByPackage.get(orderId);
        if (downloadProgress != null) {
            downloadProgress.processing = processing;
        } else {
            progressByPackage.put(orderId, new TransferProgress(0L, 0L, processing));
        }

        for (int i = 0; i < this.apps.size(); i++) {
            if (this.apps.get(i).getOrderId() != null && this.apps.get(i).getOrderId().equals(orderId)) {
                this.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public final int getItemCount() {
        return this.apps.size();
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder baseViewHolder, int i) {
        PurchasedAppViewHolder purchasedAppViewHolder = (PurchasedAppViewHolder) baseViewHolder;
        PurchasedApp purchasedApp = this.apps.get(i);
        TextView textView = purchasedAppViewHolder.nameView;
        TextView textView2 = purchasedAppViewHolder.versionView;
        TextView textView3 = purchasedAppViewHolder.sizeView;
        ImageView imageView = purchasedAppViewHolder.iconView;
        Button button = purchasedAppViewHolder.actionButton;
        ProgressBar progressBar = purchasedAppViewHolder.progressBar;
        TextView textView4 = purchasedAppViewHolder.progressText;
        View itemView = purchasedAppViewHolder.itemView;
        PurchasedAppAdapter purchasedAppAdapter = purchasedAppViewHolder.adapter;
        textView.setText(purchasedApp.getName());
        textView2.setText("\u7248\u672c: " + (purchasedApp.getVersion() != null ? purchasedApp.getVersion() : "\u672a\u77e5"));
        textView3.setText("\u5927\u5c0f: " + (purchasedApp.getSize() != null ? purchasedApp.getSize() : "\u672a\u77e5"));
        if (purchasedApp.getIcon() == null || purchasedApp.getIcon().isEmpty()) {
            com.bumptech.glide.Glide.with(itemView.getContext()).clear(imageView);
            imageView.setImageResource(R.mipmap.ic_launcher);
        } else {
            String icon = purchasedApp.getIcon();
            if (!icon.startsWith("http://") && !icon.startsWith("https://")) {
                itemView.getContext().getSharedPreferences("watch_assistant_prefs", 0);
                new com.google.gson.Gson();
                // Relative icon paths are resolved against the server root
                String baseUrl = ApiService.getBaseUrl().replace("/api", "");
                // Example: a base URL ending in "/api/" loses "/api" and then its trailing slash,
                // and an icon "img/a.png" becomes "/img/a.png", so exactly one slash sits between
                // the two parts before the join. replace drops every "/api" in the URL, not only a
                // trailing one.
                while (baseUrl.endsWith("/")) {
                    baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                }
                if (!icon.startsWith("/")) {
                    icon = "/" + icon;
                }
                icon = util.UrlUtils.join(baseUrl, icon);
            }
            // Nothing is written to or read from Glide's disk cache. The launcher icon shows while
            // the image loads and on error.
            com.bumptech.glide.Glide.with(itemView.getContext()).load(icon).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).centerCrop().into(imageView);
        }
        TransferProgress downloadProgress = purchasedApp.getOrderId() != null ? purchasedAppAdapter.progressByPackage.get(purchasedApp.getOrderId()) : null;
        if (downloadProgress != null && downloadProgress.processing) {
            long j = downloadProgress.bytesDone;
            long j2 = downloadProgress.bytesTotal;
            button.setEnabled(false);
            button.setText("\u5904\u7406\u4e2d");
            progressBar.setVisibility(View.VISIBLE);
            textView4.setVisibility(View.VISIBLE);
            // With a known total, the bar shows a percentage computed in long arithmetic before
            // the int cast: 5,242,880 of 20,971,520 bytes gives 25. A total of 0 shows an
            // indeterminate bar instead of dividing by zero.
            if (j2 > 0) {
                progressBar.setIndeterminate(false);
                int percent = (int) (100L * j / j2);
                progressBar.setProgress(percent);
                textView4.setText(PurchasedAppViewHolder.formatSize(j) + " / " + PurchasedAppViewHolder.formatSize(j2) + " (" + percent + "%)");
            } else {
                progressBar.setIndeterminate(true);
                textView4.setText("\u6b63\u5728\u4e0b\u8f7d...");
            }
        } else if ("completed".equals(purchasedApp.getBuildStatus()) && purchasedApp.getDownloadUrl() != null) {
            button.setEnabled(true);
            button.setText("\u67e5\u770b");
            progressBar.setVisibility(View.GONE);
            textView4.setVisibility(View.GONE);
        } else {
            button.setEnabled(true);
            button.setText("\u67e5\u770b");
            progressBar.setVisibility(View.GONE);
            textView4.setVisibility(View.GONE);
        }
        button.setBackground(null);
        button.setBackgroundDrawable(null);
        button.setBackgroundTintList(null);
        // StateListDrawable picks the first matching state, so pressed is added before disabled
        // and the empty default set comes last; a default added first would match every state.
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(purchasedAppAdapter.pressedColor);
        // The corner radius is 8 dp, converted to pixels with the display density.
        gradientDrawable.setCornerRadius(itemView.getResources().getDisplayMetrics().density * 8.0f);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawable);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(Color.argb(128, Color.red(purchasedAppAdapter.normalColor), Color.green(purchasedAppAdapter.normalColor), Color.blue(purchasedAppAdapter.normalColor)));
        gradientDrawable2.setCornerRadius(itemView.getResources().getDisplayMetrics().density * 8.0f);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, gradientDrawable2);
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setColor(purchasedAppAdapter.normalColor);
        gradientDrawable3.setCornerRadius(itemView.getResources().getDisplayMetrics().density * 8.0f);
        stateListDrawable.addState(new int[0], gradientDrawable3);
        button.setBackground(stateListDrawable);
        button.setBackgroundDrawable(stateListDrawable);
        button.invalidate();
        button.requestLayout();
        // Busy rows skip the entry animation and sit at full opacity, so a rebind does not replay
        // the fade. Other rows fade and slide in after a delay of min(position, 6) × 24 ms;
        // position 10 waits 144 ms.
        if (downloadProgress != null && downloadProgress.processing) {
            itemView.animate().cancel();
            itemView.setAlpha(1.0f);
            itemView.setTranslationY(0.0f);
        } else {
            itemView.setAlpha(0.0f);
            itemView.setTranslationY(16.0f);
            itemView.animate().alpha(1.0f).translationY(0.0f).setStartDelay(Math.min(i, 6) * 24L).setDuration(250L).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows are inflated with attachToRoot set to false so RecyclerView can attach them, and
        // the holder keeps this adapter for lookups at bind time.
        return new PurchasedAppViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_purchased_app, viewGroup, false));
    }
}
