/*
 * Feeds one RecyclerView with either coupons or points transactions, depending on a mode fixed in
 * the constructor: 0 shows Coupon rows and any other value shows PointsTransaction rows. The mode
 * decides which layout onCreateViewHolder inflates and which holder class onBindViewHolder casts
 * to, so the items list must hold only the matching element type. Callers assign the public items
 * list directly, and a null list shows no rows. Each bind fades the row in and slides it up, with
 * a start delay staggered by position.
 */
package com.ixmelia.assistant;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

public final class CouponTransactionAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose elements must match viewType: Coupon for 0 and PointsTransaction otherwise. A
     * mismatch throws ClassCastException when the row is bound.
     */
    public List items;
    /**
     * Set once at construction. It decides the layout, the holder class and the binding for every
     * row.
     */
    public final int viewType;

    public CouponTransactionAdapter(int i) {
        this.viewType = i;
    }

    @Override
    public final int getItemCount() {
        // Both modes count the same list, and a null list counts as empty.
        switch (viewType) {
            case 0:
            default:
                List list = this.items;
                return list != null ? list.size() : 0;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i) {
        switch (viewType) {
            case 0:
                PackageViewHolder packageViewHolder = (PackageViewHolder) baseViewHolder;
                Coupon coupon = (Coupon) this.items.get(i);
                TextView textView = packageViewHolder.detailText;
                View view = packageViewHolder.itemView;
                TextView textView2 = packageViewHolder.subtitleText;
                packageViewHolder.titleText.setText(coupon.getCode());
                String status = coupon.getStatus();
                // The equals calls are made on the string constants, so a null status does not
                // throw. It falls through to the last branch, which shows the raw status text.
                if ("available".equals(status)) {
                    textView2.setText("可用");
                    textView2.setTextColor(view.getContext().getColor(R.color.post_accent));
                    textView2.setBackgroundResource(R.drawable.profile_status_badge_success);
                } else if ("used".equals(status)) {
                    textView2.setText("已使用");
                    textView2.setTextColor(view.getContext().getColor(R.color.post_text_soft));
                    textView2.setBackgroundResource(R.drawable.profile_status_badge_muted);
                } else if ("expired".equals(status)) {
                    textView2.setText("已过期");
                    textView2.setTextColor(view.getContext().getColor(R.color.post_like_active));
                    textView2.setBackgroundResource(R.drawable.profile_status_badge_muted);
                } else {
                    textView2.setText(status);
                    textView2.setTextColor(view.getContext().getColor(R.color.post_text_soft));
                    textView2.setBackgroundResource(R.drawable.profile_status_badge_muted);
                }
                String createdAt = coupon.getCreatedAt();
                // Only the first ten characters of the creation time are shown. A null value or
                // one shorter than ten characters clears the text instead of letting substring
                // throw.
                if (createdAt != null && createdAt.length() >= 10) {
                    textView.setText("获取时间: " + createdAt.substring(0, 10));
                } else {
                    textView.setText("");
                }
                // Alpha and offset are reset on every bind because holders are recycled. The start
                // delay is 24 ms per position, capped at position 6. Position 0 starts at once,
                // position 3 waits 72 ms, and position 6 or any later row waits 144 ms.
                view.setAlpha(0.0f);
                view.setTranslationY(16.0f);
                view.animate().alpha(1.0f).translationY(0.0f).setStartDelay(Math.min(i, 6) * 24L).setDuration(250L).setInterpolator(new DecelerateInterpolator()).start();
                return;
            default:
                MessageViewHolder messageViewHolder = (MessageViewHolder) baseViewHolder;
                PointsTransaction pointsTransaction = (PointsTransaction) this.items.get(i);
                TextView textView3 = messageViewHolder.timeView;
                View view2 = messageViewHolder.itemView;
                TextView textView4 = messageViewHolder.subtitleView;
                messageViewHolder.titleView.setText(pointsTransaction.getDescription());
                int points = pointsTransaction.getPoints();
                // Only the type "spend" gets a minus sign and the accent-danger colour. Any other
                // type, including null, is shown as a gain with a plus sign.
                if ("spend".equals(pointsTransaction.getType())) {
                    textView4.setText("-" + points);
                    textView4.setTextColor(view2.getContext().getColor(R.color.post_like_active));
                } else {
                    textView4.setText("+" + points);
                    textView4.setTextColor(view2.getContext().getColor(R.color.post_accent));
                }
                String createdAt2 = pointsTransaction.getCreatedAt();
                // Uses the same ten-character cut as the coupon date, and short or null values
                // clear the field.
                if (createdAt2 == null || createdAt2.length() < 10) {
                    textView3.setText("");
                } else {
                    textView3.setText(createdAt2.substring(0, 10));
                }
                view2.setAlpha(0.0f);
                view2.setTranslationY(16.0f);
                view2.animate().alpha(1.0f).translationY(0.0f).setStartDelay(Math.min(i, 6) * 24L).setDuration(250L).setInterpolator(new DecelerateInterpolator()).start();
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (viewType) {
            case 0:
                // Inflates with attachToRoot false because the RecyclerView attaches the row
                // itself.
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_coupon, viewGroup, false);
                PackageViewHolder packageViewHolder = new PackageViewHolder(inflate);
                // The holder's text views are filled in here rather than in its constructor.
                // onBindViewHolder depends on them being set.
                packageViewHolder.titleText = (TextView) inflate.findViewById(R.id.tvCouponCode);
                packageViewHolder.subtitleText = (TextView) inflate.findViewById(R.id.tvCouponStatus);
                packageViewHolder.detailText = (TextView) inflate.findViewById(R.id.tvCouponDate);
                return packageViewHolder;
            default:
                View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_transaction, viewGroup, false);
                MessageViewHolder messageViewHolder = new MessageViewHolder(inflate2);
                messageViewHolder.titleView = (TextView) inflate2.findViewById(R.id.tvTransactionDesc);
                messageViewHolder.subtitleView = (TextView) inflate2.findViewById(R.id.tvTransactionPoints);
                messageViewHolder.timeView = (TextView) inflate2.findViewById(R.id.tvTransactionDate);
                return messageViewHolder;
        }
    }
}
