/*
 * Fills RecyclerView rows with either app entries or watch-face entries, and the viewType passed
 * to the constructor fixes which kind for the adapter's lifetime. The constructor captures the API
 * base URL and an accent color read through WatchBridgeDispatcher. onCreateViewHolder inflates
 * item_app and wires its ids into the holder type for the current mode. onBindViewHolder then
 * recolors that holder and fills it from the entry at the bound position. items starts empty and
 * nothing in this class adds to it, and changes to items or darkMode reach existing rows only when
 * they are rebound.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.watch.WatchBridgeDispatcher;
import util.StyleUtils;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binds one of two item kinds into the same item_app layout. viewType 0 expects AppInfo entries in
 * items, and any other value expects WatchFaceInfo. A mismatched entry fails at the cast in onBindViewHolder.
 */
public final class ItemAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    public final int viewType;
    /**
     * Read by position. In mode 0, getItemCount and onBindViewHolder cast it to ArrayList, so
     * swapping in another List implementation makes mode 0 throw ClassCastException.
     */
    public List items;
    /**
     * Captured once at construction, so a later change to ApiService's base URL does not affect
     * icon URLs built by this adapter.
     */
    public final String baseUrl;
    public final Context context;
    /**
     * Text color of the fixed price label in both modes. It starts at the default color and is
     * replaced by the theme color when that parses.
     */
    public int accentColor;
    public Object holder;
    /**
     * Read on every bind to pick between the dark and light color sets. The constructor sets it
     * false.
     */
    public boolean darkMode;

    public ItemAdapter(Context context, int viewType) {
        this.viewType = viewType;
        // Both branches set identical state. viewType only changes behaviour in getItemCount, onBindViewHolder and onCreateViewHolder.
        switch (viewType) {
            case 1:
                this.items = new ArrayList();
                this.accentColor = Color.parseColor("#2196F3");
                this.darkMode = false;
                this.context = context;
                WatchBridgeDispatcher bridge = new WatchBridgeDispatcher(context);
                this.baseUrl = ApiService.getBaseUrl();
                // Any exception from reading the theme color or from Color.parseColor rejecting it
                // restores the default, so a bad theme value never aborts construction.
                try {
                    this.accentColor = Color.parseColor(bridge.getThemeColor());
                    break;
                } catch (Exception e) {
                    this.accentColor = Color.parseColor("#2196F3");
                    break;
                }
            default:
                this.items = new ArrayList();
                this.accentColor = Color.parseColor("#2196F3");
                this.darkMode = false;
                this.context = context;
                WatchBridgeDispatcher bridge2 = new WatchBridgeDispatcher(context);
                this.baseUrl = ApiService.getBaseUrl();
                try {
                    this.accentColor = Color.parseColor(bridge2.getThemeColor());
                    break;
                } catch (Exception e2) {
                    this.accentColor = Color.parseColor("#2196F3");
                    break;
                }
        }
    }

    @Override
    public final int getItemCount() {
        switch (viewType) {
            case 0:
                return ((ArrayList) items).size();
            default:
                return items.size();
        }
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder baseViewHolder, int index) {
        switch (viewType) {
            case 0:
                AppViewHolder holder = (AppViewHolder) baseViewHolder;
                AppInfo app = (AppInfo) ((ArrayList) items).get(index);
                // Colors are reapplied on every bind because a recycled holder keeps whatever
                // colors and visibility the previous row left on it.
                boolean isDark = this.darkMode;
                View view = holder.itemView;
                ImageView ivIcon = holder.iconView;
                // Several local names differ from the ids they hold: tvTestTag holds the
                // R.id.tvOriginalPrice view and tvTestGroup holds R.id.tvViews, while the real
                // R.id.tvTestTag view is holder.subtitleView.
                TextView tvTestTag = holder.extraView;
                TextView tvPriceDetail = holder.errorView;
                TextView tvTestGroup = holder.progressView;
                TextView tvCategory = holder.statusView;
                TextView tvName = holder.titleView;
                TextView tvPrice = holder.detailView;
                TextView tvDownloads = holder.actionView;
                TextView tvDevices = holder.sizeView;
                int cardBg = isDark ? 0xFF1C1C1E : 0xFFFFFFFF;
                int tagBgColor = isDark ? 0xFF2C2C2E : 0xFFE5E5EA;
                int primaryTextColor = isDark ? 0xFFFFFFFF : 0xFF000000;
                int secondaryTextColor = 0xFF8E8E93;
                int tertiaryTextColor = isDark ? 0xFF6E6E73 : 0xFFBBBBBB;
                // Only a MaterialCardView root gets the card background; any other root keeps the
                // background from the layout.
                if (view instanceof MaterialCardView) {
                    ((MaterialCardView) view).setCardBackgroundColor(cardBg);
                }
                tvName.setTextColor(primaryTextColor);
                tvCategory.setTextColor(secondaryTextColor);
                tvDevices.setTextColor(secondaryTextColor);
                tvDownloads.setTextColor(secondaryTextColor);
                tvTestGroup.setTextColor(secondaryTextColor);
                tvPriceDetail.setTextColor(secondaryTextColor);
                tvTestTag.setTextColor(tertiaryTextColor);
                GradientDrawable tagBg = new GradientDrawable();
                tagBg.setColor(tagBgColor);
                // The radius is 20 density-independent pixels converted to pixels, for example 60
                // px at density 3.0.
                tagBg.setCornerRadius(view.getResources().getDisplayMetrics().density * 20);
                tvPrice.setBackground(tagBg);
                tvName.setText(app.getName());
                // Setting GONE for non-test apps is needed so a recycled row does not keep a tag
                // shown for an earlier test app.
                holder.subtitleView.setVisibility(app.isTestApp() ? View.VISIBLE : View.GONE);
                String iconPath = app.getIcon();
                if (iconPath != null && !iconPath.isEmpty()) {
                    // A path starting with "http" is used as is. Otherwise every "/api" is removed
                    // from the base URL before the path is appended, so base "X/api" with path
                    // "/icons/a.png" loads "X/icons/a.png".
                    String iconUrl = iconPath.startsWith("http") ? iconPath : this.baseUrl.replace("/api", "") + iconPath;
                    com.bumptech.glide.Glide.with(context)
                            .load(iconUrl)
                            .apply(new com.bumptech.glide.request.RequestOptions()
                                    .placeholder(R.drawable.app_icon_transparent)
                                    .error(R.drawable.app_icon_transparent)
                                    .transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(24)))
                            .into(ivIcon);
                } else {
                    // Clearing cancels any pending Glide load on this recycled view, so an older
                    // request cannot replace the placeholder set next.
                    com.bumptech.glide.Glide.with(context).clear(ivIcon);
                    ivIcon.setImageResource(R.drawable.app_icon_transparent);
                }
                String rawCat = app.getCategory();
                String displayCat = rawCat;
                if (displayCat == null || displayCat.isEmpty()) {
                    displayCat = "其他";
                } else if (!displayCat.matches(".*[\\u4e00-\\u9fa5].*")) {
                    // English category keys are shown under their Chinese labels
                    switch (displayCat.toLowerCase()) {
                        case "lifestyle":
                        case "life":
                            displayCat = "生活";
                            break;
                        case "health":
                            displayCat = "健康";
                            break;
                        case "tools":
                        case "tool":
                        case "utility":
                        case "utilities":
                            displayCat = "工具";
                            break;
                        case "sports":
                        case "sport":
                            displayCat = "运动";
                            break;
                        case "game":
                            displayCat = "游戏";
                            break;
                        case "travel":
                            displayCat = "旅行";
                            break;
                        case "education":
                            displayCat = "教育";
                            break;
                        case "music":
                            displayCat = "音乐";
                            break;
                        case "photo":
                        case "photography":
                            displayCat = "摄影";
                            break;
                        case "video":
                            displayCat = "视频";
                            break;
                        case "finance":
                            displayCat = "财务";
                            break;
                        case "reading":
                        case "book":
                            displayCat = "阅读";
                            break;
                        case "social":
                            displayCat = "社交";
                            break;
                        case "news":
                            displayCat = "新闻";
                            break;
                    }
                }
                StringBuilder sb = StyleUtils.prefix(displayCat, " · ");
                String str = "精选";
                // This lookup matches only the Chinese labels, so travel, finance, photo and news
                // labels, unknown English keys and any other text get the default suffix. Example:
                // raw "Tools" lowercases to "tools", becomes 工具, and gets the suffix 效率.
                switch (displayCat) {
                    case "生活":
                        str = "服务";
                        break;
                    case "健康":
                        str = "手表";
                        break;
                    case "社交":
                        str = "沟通";
                        break;
                    case "工具":
                        str = "效率";
                        break;
                    case "运动":
                        str = "记录";
                        break;
                    case "游戏":
                        str = "益智";
                        break;
                    case "视频":
                    case "音乐":
                        str = "娱乐";
                        break;
                    case "教育":
                        str = "学习";
                        break;
                    case "阅读":
                        str = "资讯";
                        break;
                }
                tvCategory.setText(sb.append(str).toString());
                // getDevice is called twice and must return a list whose elements are
                // CharSequence, because the join below casts each one.
                if (app.getDevice() != null && !app.getDevice().isEmpty()) {
                    StringBuilder sb3 = new StringBuilder("适配 ");
                    Iterable devices = app.getDevice();
                    StringBuilder joined = new StringBuilder();
                    Iterator iterator = devices.iterator();
                    if (iterator.hasNext()) {
                        // Separators go only between elements, so devices ["a", "b"] give "适配 a/b"
                        // with no trailing slash.
                        while (true) {
                            joined.append((CharSequence) iterator.next());
                            if (!iterator.hasNext()) {
                                break;
                            }
                            joined.append("/");
                        }
                    }
                    sb3.append(joined.toString());
                    tvDevices.setText(sb3.toString());
                    tvDevices.setVisibility(View.VISIBLE);
                } else {
                    // An absent or empty device list still shows a fixed default line instead of
                    // hiding the view.
                    tvDevices.setText("适配 fit2/fit3");
                    tvDevices.setVisibility(View.VISIBLE);
                }
                // The rating is shown with one decimal, for example 4.25 as "4.3".
                holder.dateView.setText(String.format("%.1f", app.getRating()));
                int downloadCount = app.getDownloads();
                String downloadStr;
                // Thresholds choose the unit: 12345 gives "1.2 万次下载", 2500 gives "2.5k 次下载", and
                // 999 gives "999 次下载". Each of these forms has a space before the suffix.
                if (downloadCount >= 10000) {
                    downloadStr = String.format("%.1f 万次下载", downloadCount / 10000.0);
                    tvDownloads.setText(downloadStr);
                } else {
                    if (downloadCount >= 1000) {
                        downloadStr = String.format("%.1fk 次下载", downloadCount / 1000.0);
                    } else {
                        downloadStr = downloadCount + " 次下载";
                    }
                    tvDownloads.setText(downloadStr);
                }
                StringBuilder sb2 = new StringBuilder();
                int viewCount = app.getViews();
                // Views use the same thresholds without spaces: 15000 gives "1.5万浏览", 1200 gives
                // "1.2k浏览", and 300 gives "300浏览".
                sb2.append(viewCount >= 10000 ? String.format("%.1f万", viewCount / 10000.0) : (viewCount >= 1000 ? String.format("%.1fk", Double.valueOf(viewCount / 1000.0)) : String.valueOf(viewCount))).append("浏览");
                tvTestGroup.setText(sb2.toString());
                tvPrice.setText("获取");
                tvPrice.setTextColor(accentColor);
                // The price detail and the tvOriginalPrice view are hidden for apps. The
                // watch-face branch shows the price detail, so a recycled row needs this reset.
                tvPriceDetail.setVisibility(View.GONE);
                tvTestTag.setVisibility(View.GONE);
                // Mode number 0 tells DispatchingClickListener that the bound entry is an AppInfo.
                view.setOnClickListener(new DispatchingClickListener(this, 0, app));
                return;
            default:
                // Watch-face mode uses ListItemViewHolder, whose field names match the ids wired
                // in onCreateViewHolder.
                ListItemViewHolder holder2 = (ListItemViewHolder) baseViewHolder;
                WatchFaceInfo wf = (WatchFaceInfo) items.get(index);
                boolean isDark2 = this.darkMode;
                View view2 = holder2.itemView;
                ImageView ivIcon2 = holder2.iconView;
                TextView tvOriginalPrice2 = holder2.countView;
                TextView tvViews2 = holder2.footerView;
                TextView tvDownloads2 = holder2.extraView;
                TextView tvDevices2 = holder2.statusView;
                TextView tvCategory2 = holder2.priceView;
                TextView tvName2 = holder2.titleView;
                TextView tvPrice2 = holder2.badgeView;
                TextView tvPriceDetail2 = holder2.timeView;
                int cardBg2 = isDark2 ? 0xFF1C1C1E : 0xFFFFFFFF;
                int tagBgColor2 = isDark2 ? 0xFF2C2C2E : 0xFFE5E5EA;
                int primaryTextColor2 = isDark2 ? 0xFFFFFFFF : 0xFF000000;
                int secondaryTextColor2 = 0xFF8E8E93;
                int tertiaryTextColor2 = isDark2 ? 0xFF6E6E73 : 0xFFBBBBBB;
                if (view2 instanceof MaterialCardView) {
                    ((MaterialCardView) view2).setCardBackgroundColor(cardBg2);
                }
                tvName2.setTextColor(primaryTextColor2);
                tvCategory2.setTextColor(secondaryTextColor2);
                tvDevices2.setTextColor(secondaryTextColor2);
                tvDownloads2.setTextColor(secondaryTextColor2);
                tvViews2.setTextColor(secondaryTextColor2);
                tvPriceDetail2.setTextColor(secondaryTextColor2);
                tvOriginalPrice2.setTextColor(tertiaryTextColor2);
                GradientDrawable tagBg2 = new GradientDrawable();
                tagBg2.setColor(tagBgColor2);
                tagBg2.setCornerRadius(view2.getResources().getDisplayMetrics().density * 20);
                tvPrice2.setBackground(tagBg2);
                tvName2.setText(wf.getName());
                // The test tag is never shown for watch faces.
                holder2.subtitleView.setVisibility(View.GONE);
                // hasGtCompatibility picks one of two shape labels. The same flag picks the short
                // shape text in the rating slot and the fallback device text below.
                String shapeLabel = wf.hasGtCompatibility() ? "圆表表盘" : "方表表盘";
                // A null or empty origin type falls back to a fixed label.
                String appLabel = (wf.getOriginType() != null && !wf.getOriginType().isEmpty()) ? wf.getOriginType() : "作品";
                StringBuilder priceText = new StringBuilder();
                priceText.append(shapeLabel).append(" · ").append(appLabel);
                tvCategory2.setText(priceText.toString());
                // detailView is bound to R.id.tvRating in onCreateViewHolder, so the rating slot shows the shape
                // here instead of a score.
                holder2.detailView.setText(wf.hasGtCompatibility() ? "圆表" : "方表");
                StringBuilder dlText = new StringBuilder();
                int downloadCount2 = wf.getDownloads();
                String downloadStr2;
                // Same thresholds as app downloads, but "次下载" is appended with no space, so 12345
                // gives "1.2万次下载".
                if (downloadCount2 >= 10000) {
                    downloadStr2 = String.format("%.1f万", downloadCount2 / 10000.0);
                    dlText.append(downloadStr2);
                } else {
                    if (downloadCount2 >= 1000) {
                        downloadStr2 = String.format("%.1fk", downloadCount2 / 1000.0);
                    } else {
                        downloadStr2 = String.valueOf(downloadCount2);
                    }
                    dlText.append(downloadStr2);
                }
                dlText.append("次下载");
                tvDownloads2.setText(dlText.toString());
                // The views line is hidden in this mode, which is why this branch fills no view
                // count.
                tvViews2.setVisibility(View.GONE);
                List<WatchFaceDeviceModel> models = wf.getCompatibleModels();
                String modelText;
                // getCompatibleModels must not return null, since isEmpty is called on it
                // directly. An empty list gets shape-based text instead of names.
                if (models.isEmpty()) {
                    modelText = wf.hasGtCompatibility() ? "适配圆表设备" : "适配方表设备";
                } else {
                    StringBuilder mb = new StringBuilder();
                    mb.append("适配 ");
                    // At most three labels are listed. Five models give "适配 A / B / C 等", while
                    // exactly three give no trailing marker.
                    int limit = Math.min(models.size(), 3);
                    for (int i = 0; i < limit; i++) {
                        WatchFaceDeviceModel m = models.get(i);
                        if (i > 0) {
                            mb.append(" / ");
                        }
                        // 优先显示 series，没有则用 model
                        String label = (m.getSeries() != null && !m.getSeries().isEmpty())
                                ? m.getSeries() : m.getName();
                        mb.append(label);
                    }
                    if (models.size() > 3) {
                        mb.append(" 等");
                    }
                    modelText = mb.toString();
                }
                tvDevices2.setText(modelText);
                tvPriceDetail2.setVisibility(View.VISIBLE);
                // The price detail slot shows the author, or a fixed anonymous label when the
                // author is null or empty.
                tvPriceDetail2.setText((wf.getAuthor() != null && !wf.getAuthor().isEmpty()) ? wf.getAuthor() : "匿名创作者");
                tvOriginalPrice2.setVisibility(View.GONE);
                tvPrice2.setText("获取");
                tvPrice2.setTextColor(accentColor);
                String faceIcon = wf.getIcon();
                // A relative icon path gets the same base-URL treatment as app icons. A null or
                // empty value skips this and reaches the clearing branch below.
                if (faceIcon != null && !faceIcon.isEmpty() && !faceIcon.startsWith("http")) {
                    faceIcon = baseUrl.replace("/api", "") + faceIcon;
                }
                if (faceIcon != null && !faceIcon.isEmpty()) {
                    com.bumptech.glide.Glide.with(this.context)
                            .load(faceIcon)
                            .apply(new com.bumptech.glide.request.RequestOptions()
                                    .placeholder(R.drawable.app_icon_transparent)
                                    .error(R.drawable.app_icon_transparent)
                                    .transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(24)))
                            .into(ivIcon2);
                } else {
                    com.bumptech.glide.Glide.with(this.context).clear(ivIcon2);
                    ivIcon2.setImageResource(R.drawable.app_icon_transparent);
                }
                // Mode number 17 tells DispatchingClickListener that the bound entry is a
                // WatchFaceInfo.
                view2.setOnClickListener(new DispatchingClickListener(this, 17, wf));
                return;
        }
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (viewType) {
            case 0:
                // Both modes inflate item_app but map its ids to different holder fields. The
                // bindings in onBindViewHolder rely on exactly this mapping.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app, viewGroup, false);
                AppViewHolder holder = new AppViewHolder(view);
                // findViewById returns null for an id missing from item_app, and the failure then
                // shows up only at bind time as a NullPointerException.
                holder.iconView = (ImageView) view.findViewById(R.id.ivIcon);
                holder.titleView = (TextView) view.findViewById(R.id.tvName);
                holder.subtitleView = (TextView) view.findViewById(R.id.tvTestTag);
                holder.statusView = (TextView) view.findViewById(R.id.tvCategory);
                holder.sizeView = (TextView) view.findViewById(R.id.tvDevices);
                holder.dateView = (TextView) view.findViewById(R.id.tvRating);
                holder.actionView = (TextView) view.findViewById(R.id.tvDownloads);
                holder.progressView = (TextView) view.findViewById(R.id.tvViews);
                holder.detailView = (TextView) view.findViewById(R.id.tvPrice);
                holder.errorView = (TextView) view.findViewById(R.id.tvPriceDetail);
                holder.extraView = (TextView) view.findViewById(R.id.tvOriginalPrice);
                return holder;
            default:
                View view2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app, viewGroup, false);
                ListItemViewHolder holder2 = new ListItemViewHolder(view2);
                holder2.iconView = (ImageView) view2.findViewById(R.id.ivIcon);
                holder2.titleView = (TextView) view2.findViewById(R.id.tvName);
                holder2.subtitleView = (TextView) view2.findViewById(R.id.tvTestTag);
                holder2.priceView = (TextView) view2.findViewById(R.id.tvCategory);
                holder2.statusView = (TextView) view2.findViewById(R.id.tvDevices);
                holder2.detailView = (TextView) view2.findViewById(R.id.tvRating);
                holder2.extraView = (TextView) view2.findViewById(R.id.tvDownloads);
                holder2.footerView = (TextView) view2.findViewById(R.id.tvViews);
                holder2.badgeView = (TextView) view2.findViewById(R.id.tvPrice);
                holder2.timeView = (TextView) view2.findViewById(R.id.tvPriceDetail);
                holder2.countView = (TextView) view2.findViewById(R.id.tvOriginalPrice);
                return holder2;
        }
    }
}
