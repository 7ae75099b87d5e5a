/*
 * Order result holder exposing the order id, status and purchased flag; pointsUsed is stored
 * without a getter.
 */
package com.ixmelia.assistant;

public class WatchFaceOrderResult {
    private String orderId;
    private int pointsUsed;

    private boolean purchased;

    private String status;

    public final String getOrderId() {
        return this.orderId;
    }

    public final String getStatus() {
        return this.status;
    }

    public final boolean isPurchased() {
        return this.purchased;
    }
}
