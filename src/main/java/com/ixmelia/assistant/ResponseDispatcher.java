/*
 * Hands an ApiResponse to a callback when run, passing either the response's message or its typed
 * data.
 */
package com.ixmelia.assistant;

import api.HuaweiDeviceStore;

/**
 * Delivers an ApiResponse to a HuaweiDeviceStore; both modes apply the same rule.
 */
public final class ResponseDispatcher implements Runnable {
    public final int mode;
    public final ApiResponse response;
    public final HuaweiDeviceStore callback;

    public ResponseDispatcher(ApiResponse apiResponse, HuaweiDeviceStore redeemCallback, int i) {
        this.mode = i;
        this.response = apiResponse;
        this.callback = redeemCallback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ApiResponse response = this.response;
                boolean failed = !response.isSuccess();
                HuaweiDeviceStore redeemCallback = this.callback;
                // A failed response and a successful one with null data both go to onMessage, so
                // onResult never receives null. For example, a success carrying null data reports
                // the message text.
                if (failed || response.getData() == null) {
                    redeemCallback.onMessage(response.getMessage());
                    return;
                } else {
                    // The data is cast to the registration data type; any other payload type
                    // throws ClassCastException here.
                    redeemCallback.onResult((ApiService.GeetestRegisterData) response.getData());
                    return;
                }
            }
            default: {
                ApiResponse response2 = this.response;
                boolean succeeded = response2.isSuccess();
                HuaweiDeviceStore redeemCallback2 = this.callback;
                if (!succeeded || response2.getData() == null) {
                    redeemCallback2.onMessage(response2.getMessage());
                } else {
                    redeemCallback2.onResult((ApiService.GeetestRegisterData) response2.getData());
                }
                return;
            }
        }
    }
}
