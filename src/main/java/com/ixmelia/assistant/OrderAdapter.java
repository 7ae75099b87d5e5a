/*
 * Binds Order objects into item_order rows for OrderListActivity. onCreateViewHolder inflates a
 * row and caches its views in an ItemViewHolder. onBindViewHolder fills the text with fallbacks,
 * maps the status to a label, badge and button pair, and loads the app icon with Glide. It also
 * wires click listeners back to this adapter and plays a short fade-in. The public fields
 * activity, orders, accentColor and baseUrl are set from outside and must be set before the first
 * bind; a null orders list fails in getItemCount.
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
import android.widget.TextView;

import java.util.List;

public final class OrderAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    /**
     * Colors the view button (with an alpha-224 copy for its pressed state), the paid status text
     * and the price label of non-free orders.
     */
    public int accentColor;
    public OrderListActivity activity;
    /**
     * Prefix for icon paths that do not start with http.
     */
    public String baseUrl;
    public OrderListCallback itemActionListener;
    public List orders;

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(this.activity).inflate(R.layout.item_order, viewGroup, false);
        ItemViewHolder holder = new ItemViewHolder(itemView);
        // Holder field names differ from the view ids: price is tvDeviceInfo, detail is tvPrice,
        // caption is tvStatus, badge is tvTime, actionButton is btnCancel, cancelButton is btnPay,
        // installButton is btnView, openButton is btnCheckUpdate. onBindViewHolder renames them back.
        holder.icon = (ImageView) itemView.findViewById(R.id.ivIcon);
        holder.title = (TextView) itemView.findViewById(R.id.tvAppName);
        holder.subtitle = (TextView) itemView.findViewById(R.id.tvOrderNo);
        holder.price = (TextView) itemView.findViewById(R.id.tvDeviceInfo);
        holder.status = (TextView) itemView.findViewById(R.id.tvSigningType);
        holder.detail = (TextView) itemView.findViewById(R.id.tvPrice);
        holder.caption = (TextView) itemView.findViewById(R.id.tvStatus);
        holder.badge = (TextView) itemView.findViewById(R.id.tvTime);
        holder.actionButton = (Button) itemView.findViewById(R.id.btnCancel);
        holder.cancelButton = (Button) itemView.findViewById(R.id.btnPay);
        holder.installButton = (Button) itemView.findViewById(R.id.btnView);
        holder.openButton = (Button) itemView.findViewById(R.id.btnCheckUpdate);
        return holder;
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        OrderListActivity activity = this.activity;
        Order order = (Order) this.orders.get(i);
        TextView titleView = holder.title;
        View itemView = holder.itemView;
        TextView timeView = holder.badge;
        TextView signingTypeView = holder.status;
        View checkUpdateButton = holder.openButton;
        View payButton = holder.cancelButton;
        View cancelButton = holder.actionButton;
        TextView priceView = holder.detail;
        View viewButton = holder.installButton;
        TextView statusView = holder.caption;
        titleView.setText(order.getAppName() != null ? order.getAppName() : "未知应用");
        // Falls back to getId() when the order number is null or empty; e.g. orderId "" with id
        // "42" shows 订单号: 42, and a null result shows -.
        String orderId = order.getOrderId();
        if (orderId == null || orderId.isEmpty()) {
            orderId = order.getId();
        }
        holder.subtitle.setText("订单号: " + (orderId == null ? "-" : orderId));
        // The device text is the name, or 未知 (unknown) when null, followed by the model in
        // parentheses when present, e.g. Watch A (M1).
        String deviceName = order.getDeviceName() != null ? order.getDeviceName() : "未知";
        String deviceModel = order.getDeviceModel();
        if (deviceModel != null && !deviceModel.isEmpty()) {
            deviceName = deviceName + " (" + deviceModel + ")";
        }
        holder.price.setText(deviceName);
        // Only the exact string auto counts as automatic signing; null or any other value shows
        // manual.
        if ("auto".equals(order.getSigningType())) {
            signingTypeView.setText("自动签名");
        } else {
            signingTypeView.setText("手动签名");
        }
        // Orders with an effective price of 0 or less read 免费获取 in the success color; all others
        // read 待激活 in the accent color, and the amount itself is not shown.
        if (order.getEffectivePrice() <= 0.0d) {
            priceView.setText("免费获取");
            priceView.setTextColor(activity.getColor(R.color.gb_wa_success));
        } else {
            priceView.setText("待激活");
            priceView.setTextColor(this.accentColor);
        }
        float density = activity.getResources().getDisplayMetrics().density;
        int accent = this.accentColor;
        // The pressed color keeps the accent's RGB at alpha 224 of 255; e.g. 0xFF3366FF becomes
        // 0xE03366FF.
        int argb = Color.argb(224, Color.red(accent), Color.green(accent), Color.blue(accent));
        // The background and its tint list are cleared first so a theme tint cannot recolor the
        // custom drawable set below.
        viewButton.setBackground(null);
        viewButton.setBackgroundDrawable(null);
        viewButton.setBackgroundTintList(null);
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(argb);
        pressedDrawable.setCornerRadius(16.0f * density);
        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // every state, so the pressed state must be added before it.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(this.accentColor);
        normalDrawable.setCornerRadius(16.0f * density);
        stateListDrawable.addState(new int[0], normalDrawable);
        viewButton.setBackground(stateListDrawable);
        viewButton.invalidate();
        viewButton.requestLayout();
        String status = order.getStatus();
        // A switch on a null String throws NullPointerException, so null is switched as empty text
        // and falls to default.
        String statusKey = status != null ? status : "";
        switch (statusKey) {
            case "expired":
                statusView.setText("已过期");
                statusView.setTextColor(activity.getColor(R.color.post_text_soft));
                statusView.setBackgroundResource(R.drawable.profile_status_badge_muted);
                break;
            case "pending":
                statusView.setText("待激活");
                statusView.setTextColor(activity.getColor(R.color.gb_wa_warning));
                statusView.setBackgroundResource(R.drawable.profile_status_badge_pending);
                break;
            case "paid":
                statusView.setText("已激活");
                statusView.setTextColor(this.accentColor);
                statusView.setBackgroundResource(R.drawable.profile_status_badge_success);
                break;
            case "cancelled":
                statusView.setText("已取消");
                statusView.setTextColor(activity.getColor(R.color.post_text_soft));
                statusView.setBackgroundResource(R.drawable.profile_status_badge_muted);
                break;
            default:
                // Unknown statuses show their raw text; null shows 未知.
                statusView.setText(status != null ? status : "未知");
                statusView.setTextColor(activity.getColor(R.color.post_text_soft));
                statusView.setBackgroundResource(R.drawable.profile_status_badge_muted);
                break;
        }
        String createdAt = order.getCreatedAt();
        // Text of the form YYYY-MM-DDTHH:MM:SS is cut to its first 16 characters, with T replaced
        // by a space, giving YYYY-MM-DD HH:MM; shorter text is shown unchanged and null as empty.
        if (createdAt != null && createdAt.length() >= 16) {
            timeView.setText(createdAt.substring(0, 16).replace("T", " "));
        } else {
            timeView.setText(createdAt == null ? "" : createdAt);
        }
        String appIcon = order.getAppIcon();
        if (appIcon != null && !appIcon.isEmpty()) {
            // Anything starting with http, including https, is used as is; other paths are joined
            // onto baseUrl.
            if (!appIcon.startsWith("http")) {
                StringBuilder sb = new StringBuilder();
                appIcon = util.UrlUtils.join(this.baseUrl, appIcon, sb);
            }
            // The background drawable serves as both placeholder and error image, and the corners
            // are rounded with a 20-pixel radius.
            com.bumptech.glide.Glide.with(activity).load(appIcon).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.app_icon_background).error(R.drawable.app_icon_background).transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20))).into(holder.icon);
        } else {
            // clear() cancels any load still pending for this recycled holder, so an earlier row's
            // icon cannot land here later.
            com.bumptech.glide.Glide.with(activity).clear(holder.icon);
            holder.icon.setImageResource(R.drawable.app_icon_background);
        }
        // Rows are recycled, so all four buttons are hidden before the status shows
        // its own pair.
        cancelButton.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
        viewButton.setVisibility(View.GONE);
        checkUpdateButton.setVisibility(View.GONE);
        // Pending orders get the cancel and pay buttons, paid orders the check-update and view
        // buttons; a null or any other status shows none.
        if ("pending".equals(status)) {
            cancelButton.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new OrderActionClickListener(this, order, 0));
            payButton.setOnClickListener(new ScreenButtonClickListener(this, order));
        } else if ("paid".equals(status)) {
            checkUpdateButton.setVisibility(View.VISIBLE);
            viewButton.setVisibility(View.VISIBLE);
            checkUpdateButton.setOnClickListener(new OrderActionClickListener(this, order, 1));
            viewButton.setOnClickListener(new OrderActionClickListener(this, order, 2));
        }
        // The whole row is clickable whatever the status, and the listener receives the raw
        // status, which may be null.
        itemView.setOnClickListener(new ItemClickAction(this, status, order, 4));
        // Every bind restarts the fade-in: the row starts transparent and 18 px low, with a delay
        // of min(i, 6) × 28 ms, so rows 0 to 6 wait 0 to 168 ms and every later row waits 168 ms.
        itemView.setAlpha(0.0f);
        itemView.setTranslationY(18.0f);
        itemView.animate().alpha(1.0f).translationY(0.0f).setStartDelay((long) (Math.min(i, 6) * 28)).setDuration(260).setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    public final int getItemCount() {
        return this.orders.size();
    }

    /**
     * Shrinks the view to 97% over 70ms, then runs ViewRunnable. A null view is ignored.
     */
    public static void animatePress(View view) {
        if (view != null) {
            view.animate().scaleX(0.97f).scaleY(0.97f).setDuration(70).withEndAction(new ViewRunnable(view, 6)).start();
        }
    }
}
