/*
 * Turns a finished ApiResponse into exactly one callback call, chosen by an integer kind. Most
 * kinds need both a success flag and non-null data; they cast the data to the model for that kind
 * and pass it to onResult. A few kinds check only success and pass null. Any failure, or missing
 * data where data is needed, goes to onMessage with the response message. As a Runnable, the
 * dispatch can be posted to whichever thread should run the callback.
 */
package com.ixmelia.assistant;

public final class ApiResponseDispatcher implements Runnable {
    public final int kind; public final ApiResponse response; public final ResultCallback callback;
    public ApiResponseDispatcher(ApiResponse response, ResultCallback callback, int kind) { this.kind = kind; this.response = response; this.callback = callback; }
    /**
     * Kinds 1, 5, 6, 9 and 11 treat success alone as enough and call onResult(null). The rest
     * require getData() to be non-null, so a successful response with no data still ends up in
     * onMessage.
     */
    @Override public final void run() { switch (kind) {
        case 0 -> { ApiResponse response = this.response; if (response.isSuccess() && response.getData() != null) callback.onResult((CheckInResult) response.getData()); else callback.onMessage(response.getMessage()); }
        case 1 -> { ApiResponse response = this.response; if (response.isSuccess()) callback.onResult(null); else callback.onMessage(response.getMessage()); }
        case 2 -> { ApiResponse response = this.response; if (response.isSuccess() && response.getData() != null) callback.onResult((UserInfo) response.getData()); else callback.onMessage(response.getMessage()); }
        case 3 -> { ApiResponse response = this.response; if (response.isSuccess() && response.getData() != null) callback.onResult((BuildStatus) response.getData()); else callback.onMessage(response.getMessage()); }
        case 4 -> { ApiResponse response = this.response; if (response.isSuccess() && response.getData() != null) callback.onResult((NotificationListResponse) response.getData()); else callback.onMessage(response.getMessage()); }
        case 5 -> { ApiResponse response = this.response; if (response.isSuccess()) callback.onResult(null); else callback.onMessage(response.getMessage()); }
        case 6 -> { ApiResponse response = this.response; if (response.isSuccess()) callback.onResult(null); else callback.onMessage(response.getMessage()); }
        case 7 -> { ApiResponse response = this.response; if (response.isSuccess() && response.getData() != null) callback.onResult((AppUpdateResponse) response.getData()); else callback.onMessage(response.getMessage()); }
        // Same BuildStatus handling as kind 3.
        case 8 -> { ApiResponse response = this.response; if (response.isSuccess() && response.getData() != null) callback.onResult((BuildStatus) response.getData()); else callback.onMessage(response.getMessage()); }
        case 9 -> { ApiResponse response = this.response; if (response.isSuccess()) callback.onResult(null); else callback.onMessage(response.getMessage()); }
        case 10 -> { ApiResponse response = this.response; if (response.isSuccess() && response.getData() != null) callback.onResult((MessageSummary) response.getData()); else callback.onMessage(response.getMessage()); }
        case 11 -> { ApiResponse response = this.response; if (response.isSuccess()) callback.onResult(null); else callback.onMessage(response.getMessage()); }
        case 12 -> { ApiResponse response = this.response; if (response.isSuccess() && response.getData() != null) callback.onResult((SiteConfig) response.getData()); else callback.onMessage(response.getMessage()); }
        // Same MessageSummary handling as kind 10.
        case 13 -> { ApiResponse response = this.response; if (response.isSuccess() && response.getData() != null) callback.onResult((MessageSummary) response.getData()); else callback.onMessage(response.getMessage()); }
        // Any kind outside 0 to 13, negative values included, lands here and expects PointsInfo
        // data; data of another type makes the cast throw ClassCastException.
        default -> { ApiResponse response = this.response; if (response.isSuccess() && response.getData() != null) callback.onResult((PointsInfo) response.getData()); else callback.onMessage(response.getMessage()); }
    } }
}
