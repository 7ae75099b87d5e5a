package com.ixmelia.assistant;

/**
 * One signing coupon from /points/coupons. Any field may be null.
 */
public class Coupon {
    private String code;
    private String status;
    private String createdAt;

    public final String getCode() {
        return this.code;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }
}
