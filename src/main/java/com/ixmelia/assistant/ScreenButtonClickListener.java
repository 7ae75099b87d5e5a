package com.ixmelia.assistant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * A screen's button. The kind picks
 * the role: 1, 2 and 3 close the screen given (the back buttons of BuildFaqActivity,
 * DisclaimerActivity and DownloadManagerActivity); 7 is the publish button of PostsFragment.
 */
public final class ScreenButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ScreenButtonClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Kind 8: the pay button of a pending order row (OrderAdapter, the row's Order). */
    public Object argument;

    public ScreenButtonClickListener(Object adapter, Object order) {
        this(8, adapter);
        this.argument = order;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 7: {
                PostsFragment fragment = (PostsFragment) this.target;
                // Publishing needs a signed-in user; without a token only a hint is shown.
                if (!fragment.localStore.hasToken()) {
                    Toast.makeText(fragment.requireContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                fragment.startActivity(new Intent(fragment.requireContext(), PostPublishActivity.class));
                return;
            }
            case 8: {
                // Paying goes through the donation page from the site config; the order stays
                // pending until the server marks it paid.
                com.ixmelia.assistant.OrderAdapter.animatePress(view);
                com.ixmelia.assistant.OrderListActivity activity = ((com.ixmelia.assistant.OrderAdapter) this.target).activity;
                com.ixmelia.assistant.Order order = (com.ixmelia.assistant.Order) this.argument;
                new android.app.AlertDialog.Builder(activity).setTitle("支付订单")
                        .setMessage("应用：" + (order.getAppName() != null ? order.getAppName() : "未知应用")
                                + "\n金额：¥" + String.format("%.2f", order.getEffectivePrice())
                                + "\n\n请前往捐赠网站完成支付，支付后订单将被激活。")
                        .setPositiveButton("前往捐赠", new com.ixmelia.assistant.ActionDialogListener(activity, 0))
                        .setNegativeButton("取消", null).show();
                return;
            }
            default:
                ((Activity) this.target).finish();
                return;
        }
    }
}
