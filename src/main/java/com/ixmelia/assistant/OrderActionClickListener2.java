/*
 * Handles a dialog button for one order in OrderListActivity. Type 0 sends an order request
 * through the activity's orderApi; any other type opens BuildActivity for the order. Both branches
 * choose the order reference the same way: getOrderId() when it is non-null and non-empty,
 * otherwise getId(). The dialog's button index is ignored.
 */
package com.ixmelia.assistant;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 订单弹框按钮回调
 */
public final class OrderActionClickListener2 implements DialogInterface.OnClickListener {
    public final OrderListActivity activity;
    public final Order order;
    public final int type;

    public OrderActionClickListener2(OrderListActivity orderListActivity, Order order, int i) {
        this.type = i;
        this.activity = orderListActivity;
        this.order = order;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                OrderListActivity orderListActivity = this.activity;
                Order o1 = this.order;
                // Prefer the order number, fall back to the id
                String orderNo = o1.getOrderId();
                // For example, an empty order number with id "A1" sends "A1".
                String s = orderNo == null || orderNo.isEmpty() ? o1.getId() : orderNo;
                ApiService apiService = orderListActivity.orderApi;
                OrderListCallback act = new OrderListCallback(orderListActivity, 2);
                // The request runs on the ApiService executor as ApiTaskRunnable code 2. Its reply
                // goes to an OrderListCallback with code 2 bound to the activity.
                apiService.executor.execute(new ApiTaskRunnable(apiService, act, s, 2));
                return;
            default:
                OrderListActivity orderListActivity2 = this.activity;
                Order o2 = this.order;
                Intent intent = new Intent(orderListActivity2, BuildActivity.class);
                String orderNo2 = o2.getOrderId();
                // BuildActivity receives the chosen reference in the order_id extra.
                intent.putExtra("order_id", orderNo2 == null || orderNo2.isEmpty() ? o2.getId() : orderNo2);
                orderListActivity2.startActivity(intent);
                return;
        }
    }
}
