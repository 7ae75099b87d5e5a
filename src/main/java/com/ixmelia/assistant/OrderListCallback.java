/*
 * Receives ApiService results for OrderListActivity and applies them to its views; the variant
 * picks the request. Variant 1 is a page of the order list, 3 is the site config, and any other
 * variant is an order cancellation. A page either replaces the adapter's orders on page 1 or is
 * appended on later pages, and both its result paths clear the loading flag and the refresh
 * spinner. A successful cancellation reloads the list through loadOrders(true), and startBuild
 * opens BuildActivity for a given order.
 */
package com.ixmelia.assistant;

import android.view.View;

import android.content.Intent;
import android.widget.Toast;

import util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public final class OrderListCallback implements ResultCallback {
    // Selects whether this instance handles the order list load or an order cancellation.
    public final int variant;
    public final OrderListActivity activity;

    public OrderListCallback(OrderListActivity orderListActivity, int variant) {
        this.variant = variant;
        this.activity = orderListActivity;
    }

    @Override
    public void onResult(Object obj) {
        OrderListActivity activity = this.activity;
        switch (this.variant) {
            case 1: {
                OrderListResponse orderListResponse = (OrderListResponse) obj;
                // Loading state is cleared first, so an empty or null page still hides the loading
                // view and the refresh spinner.
                activity.loading = false;
                activity.loadingLayout.setVisibility(View.GONE);
                activity.swipeRefresh.setRefreshing(false);
                if (orderListResponse != null && orderListResponse.getList() != null && !orderListResponse.getList().isEmpty()) {
                    // pageSize receives the total page count reported by the server, not a
                    // per-page item count.
                    activity.pageSize = orderListResponse.getTotalPages();
                    if (activity.currentPage == 1) {
                        OrderAdapter orderAdapter = activity.orderAdapter;
                        List<Order> list = orderListResponse.getList();
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        orderAdapter.orders = list;
                        orderAdapter.notifyDataSetChanged();
                    } else {
                        OrderAdapter orderAdapter = activity.orderAdapter;
                        List<Order> list = orderListResponse.getList();
                        if (list != null) {
                            // Appends after the current items and notifies only the new range:
                            // with 20 orders shown and 10 arriving, items 20 to 29 are inserted.
                            int start = orderAdapter.orders.size();
                            orderAdapter.orders.addAll(list);
                            orderAdapter.notifyItemRangeInserted(start, list.size());
                        }
                    }
                    activity.recyclerView.setVisibility(View.VISIBLE);
                    activity.emptyLayout.setVisibility(View.GONE);
                    return;
                } else if (activity.currentPage == 1) {
                    activity.emptyLayout.setVisibility(View.VISIBLE);
                    activity.recyclerView.setVisibility(View.GONE);
                    activity.emptyText.setText("暂无订单");
                    return;
                } else {
                    return;
                }
            }
            case 3:
                // The site config gives the donation page that the pay dialog opens.
                SiteConfig config = (SiteConfig) obj;
                activity.statusFilter = config != null ? config.getDonationUrl() : null;
                return;
            default:
                Toast.makeText(activity, "订单已取消", Toast.LENGTH_SHORT).show();
                activity.loadOrders(true);
                return;
        }
    }

    @Override
    public void onMessage(String error) {
        switch (this.variant) {
            case 1: {
                OrderListActivity orderListActivity = this.activity;
                orderListActivity.loading = false;
                orderListActivity.loadingLayout.setVisibility(View.GONE);
                orderListActivity.swipeRefresh.setRefreshing(false);
                // A failed first page replaces the list with the error in the empty view; later
                // pages keep the loaded orders and only show a toast.
                if (orderListActivity.currentPage == 1) {
                    String message = UrlUtils.join("加载失败: ", error);
                    orderListActivity.emptyLayout.setVisibility(View.VISIBLE);
                    orderListActivity.recyclerView.setVisibility(View.GONE);
                    orderListActivity.emptyText.setText(message);
                    return;
                }
                Toast.makeText(orderListActivity, "加载失败: " + error, Toast.LENGTH_SHORT).show();
                return;
            }
            case 3:
                // Without the site config the pay dialog reports that no donation page is set.
                return;
            default:
                Toast.makeText(this.activity, "取消失败: " + error, Toast.LENGTH_SHORT).show();
                return;
        }
    }

    public void startBuild(Order order) {
        Intent intent = new Intent(this.activity, BuildActivity.class);
        String orderId = order.getOrderId();
        // Falls back to getId when getOrderId is null or empty; the chosen value goes to
        // BuildActivity as the order_id extra.
        if (orderId == null || orderId.isEmpty()) {
            orderId = order.getId();
        }
        intent.putExtra("order_id", orderId);
        this.activity.startActivity(intent);
    }
}
