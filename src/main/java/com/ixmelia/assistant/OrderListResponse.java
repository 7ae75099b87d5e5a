/*
 * Holds one page of orders plus paging numbers. getTotalPages derives the page count from total
 * and limit.
 */
package com.ixmelia.assistant;

import java.util.List;

public class OrderListResponse {
    private List<Order> list;
    private int page;
    private int limit;
    private int total;

    public OrderListResponse() {

    }

    public final List getList() {
        return list;
    }

    /**
     * Returns ceil(total / limit), or 1 when limit is zero or less. For example, total 41 with
     * limit 20 gives 3, and total 0 with limit 20 gives 0.
     */
    public final int getTotalPages() {
        if (limit <= 0) return 1;
        return (int) Math.ceil(((double) total) / limit);
    }

    public final void resetLimit() {
        limit = 20;
    }

    public final void setList(List list) {
        this.list = list;
    }

    public final void setPage(int i) {
        page = i;
    }

    public final void setTotal(int i) {
        total = i;
    }

    public OrderListResponse(int i) {

    }
}
