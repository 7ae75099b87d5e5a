/*
 * Purchase and download permissions for a watch face. markPurchased and allowDownload only switch
 * flags on, and no shown method turns one off.
 */
package com.ixmelia.assistant;

public class WatchFacePurchaseState {
    private boolean canDownload;
    private boolean isAdmin;
    private boolean isOwner;
    private boolean isPurchased;
    private String orderId;
    private boolean requiresPurchase;

    public WatchFacePurchaseState() {
    }

    public final boolean isPurchased() {
        return this.isPurchased;
    }

    public final boolean canDownload() {
        return this.canDownload;
    }

    public final boolean isOwner() {
        return this.isOwner;
    }

    public final boolean isAdmin() {
        return this.isAdmin;
    }

    public final void markPurchased() {
        this.isPurchased = true;
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public final void allowDownload() {
        this.canDownload = true;
    }

    /**
     * Ignores its argument, leaving every flag false and orderId null, just like the no-argument
     * constructor.
     */
    public WatchFacePurchaseState(int ignored) {
    }
}
