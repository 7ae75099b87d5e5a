/*
 * Holds one order's app, device, time and payment details. Most fields are only read through
 * getters. The few writers either copy a value in or force a fixed one: status "paid", payment
 * method "activation_code", the free flag, or a zeroed price or amount. Callers get the price
 * through getEffectivePrice, which picks between the two stored amounts.
 */
package com.ixmelia.assistant;

public class Order {
    private double amount;
    private String appIcon;
    private int appId;
    private String appName;
    private String appVersion;
    private String buildStatus;
    private String createdAt;
    private Integer deviceId;
    private String deviceModel;
    private String deviceName;
    private String expiredAt;
    private boolean freeOrder;
    private String id;
    private String orderId;
    private String paidAt;

    public Order() {

    }

    public final void setSigningType(String type) {
        this.signingType = type;
    }

    public final void markPaid() {
        status = "paid";
    }

    public final String getAppIcon() {
        return appIcon;
    }

    public final int getAppId() {
        return appId;
    }

    public final String getAppName() {
        return appName;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final String getCreatedAt() {
        return createdAt;
    }

    public final Integer getDeviceId() {
        return deviceId;
    }

    public final String getDeviceModel() {
        return deviceModel;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final String getId() {
        return id;
    }

    public final String getOrderId() {
        return orderId;
    }

    /**
     * Returns price when it is above zero and falls back to amount otherwise, so a zero or
     * negative price never wins. For example, price 0 with amount 9.9 gives 9.9, while price 12
     * gives 12 whatever amount holds.
     */
    public final double getEffectivePrice() {
        double v = price;
        return v > 0 ? v : amount;
    }

    public final String getPaidAt() {
        return paidAt;
    }

    public final String getSigningType() {
        return signingType;
    }

    public final String getStatus() {
        return status;
    }

    public final boolean isFreeOrder() {
        return freeOrder;
    }

    public final void resetAmount() {
        amount = 0.0d;
    }

    public final void setAppId(int i) {
        appId = i;
    }

    public final void setAppName(String str) {
        appName = str;
    }

    public final void setDeviceId(Integer num) {
        deviceId = num;
    }

    public final void setDeviceModel(String str) {
        deviceModel = str;
    }

    public final void setDeviceName(String str) {
        deviceName = str;
    }

    public final void markFree() {
        freeOrder = true;
    }

    public final void setId(String str) {
        id = str;
    }

    public final void setOrderId(String str) {
        orderId = str;
    }

    public final void markActivationCode() {
        paymentMethod = "activation_code";
    }

    public final void resetPrice() {
        price = 0.0d;
    }

    /**
     * The int argument is ignored, and every field keeps its default, just as with the no-argument
     * constructor.
     */
    public Order(int i) {

    }

    /**
     * Declared after the methods. Within this class only getEffectivePrice reads price and only
     * resetPrice writes it.
     */
    private double price;
    private String signingType;
    private String status;
    private String payType;
    private String paymentMethod;
    private String payUrl;
    private String payQrCode;
}
