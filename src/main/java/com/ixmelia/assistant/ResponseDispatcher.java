package com.ixmelia.assistant;

import api.RedeemCallback;

/**
 * Delivers an ApiResponse to a RedeemCallback; both modes apply the same rule.
 */
public final class ResponseDispatcher implements Runnable {
    public final int mode;
    public final ApiResponse response;
    public final RedeemCallback callback;

    public ResponseDispatcher(ApiResponse apiResponse, RedeemCallback redeemCallback, int i) {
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
                RedeemCallback redeemCallback = this.callback;
                // A successful response with null data still counts as failure and passes the
                // response message to onFailure.
                if (failed || response.getData() == null) {
                    redeemCallback.onFailure(response.getMessage());
                    return;
                } else {
                    // Unchecked cast: data of any type other than GeetestRegisterData throws
                    // ClassCastException here instead of reaching onFailure.
                    redeemCallback.onSuccess((ApiService.GeetestRegisterData) response.getData());
                    return;
                }
            }
            default: {
                ApiResponse response2 = this.response;
                boolean succeeded = response2.isSuccess();
                RedeemCallback redeemCallback2 = this.callback;
                if (!succeeded || response2.getData() == null) {
                    redeemCallback2.onFailure(response2.getMessage());
                } else {
                    redeemCallback2.onSuccess((ApiService.GeetestRegisterData) response2.getData());
                }
                return;
            }
        }
    }
}
