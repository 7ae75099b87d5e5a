/*
 * Handles three order-row actions chosen by the action code. Code 0 asks for confirmation and then
 * hands the order to OrderActionClickListener2 with code 0. Code 1 shows a toast and queues an
 * ApiRequestTask on the API client's executor, whose result goes to a WatchBridgeDispatcher built
 * with code 9. Any other code asks the list callback to startBuild the order. Every branch plays
 * the press animation, and does nothing further when the adapter has no itemActionListener.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

public final class OrderActionClickListener implements View.OnClickListener {
    public final int action;
    /**
     * The OrderAdapter whose itemActionListener and activity are used.
     */
    public final OrderAdapter holder;
    public final Order order;

    public OrderActionClickListener(OrderAdapter holder, Order order, int action) {
        this.action = action;
        this.holder = holder;
        this.order = order;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                OrderAdapter.animatePress(view);
                OrderListCallback callback = this.holder.itemActionListener;
                // With no callback, there is no activity to show a dialog from, so the tap only
                // animates.
                if (callback != null) {
                    OrderListActivity activity = callback.activity;
                    new AlertDialog.Builder(activity).setTitle("\u53d6\u6d88\u8ba2\u5355")
                            .setMessage("\u786e\u5b9a\u8981\u53d6\u6d88\u8fd9\u4e2a\u8ba2\u5355\u5417\uff1f")
                            .setPositiveButton("\u786e\u5b9a", new OrderActionClickListener2(activity, this.order, 0))
                            .setNegativeButton("\u53d6\u6d88", null).show();
                }
                return;
            }
            case 1: {
                OrderAdapter.animatePress(view);
                OrderListCallback callback = this.holder.itemActionListener;
                if (callback != null) {
                    OrderListActivity activity = callback.activity;
                    String updateKey = this.order.getOrderId();
                    // The request key is the order ID, or getId when the order ID is null or
                    // empty.
                    String key = updateKey == null || updateKey.isEmpty() ? this.order.getId() : updateKey;
                    Toast.makeText(activity, "\u6b63\u5728\u68c0\u67e5\u66f4\u65b0...", Toast.LENGTH_SHORT).show();
                    ApiService client = activity.orderApi;
                    app.watch.WatchBridgeDispatcher dispatcher = new app.watch.WatchBridgeDispatcher(activity, 9, this.order);
                    // The request is handed to the client's executor rather than run here; code 1
                    // selects the request kind in ApiRequestTask.
                    client.executor.execute(new ApiRequestTask(client, dispatcher, key, 1));
                }
                return;
            }
            default: {
                OrderAdapter.animatePress(view);
                OrderListCallback callback = this.holder.itemActionListener;
                if (callback != null) {
                    callback.startBuild(this.order);
                }
            }
        }
    }
}
