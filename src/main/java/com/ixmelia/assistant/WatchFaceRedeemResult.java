/*
 * Watch face redeem result; of its three fields only the order id has a getter.
 */
package com.ixmelia.assistant;

public class WatchFaceRedeemResult {
    private String orderId;

    private int remainingActivations;

    private int watchFaceId;

    public final String getOrderId() {
        return this.orderId;
    }
}
