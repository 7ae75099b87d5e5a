package com.ixmelia.assistant;

import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.a0_2;
import api.RedeemCallback;
import app.watch.WatchBridgeDispatcher;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import f9.d0_2;
import f9.f0_2;
import f9.v_2;
import f9.x_2;
import j9.n_2;
import tasks.TaskRunnable;
import util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One Runnable that covers several unrelated requests. taskType picks the branch in run, and owner
 * and payload are cast to whatever that branch expects. A mismatched pair throws
 * ClassCastException out of run, because every cast sits outside the try blocks.
 */
public final class ApiRequestTask2 implements Runnable {

    public final int taskType;
    public final Object payload;
    public final int itemId;
    public final Object owner;

    /**
     * Loads one community post. The token is optional here: the header is added only when one is
     * stored, so a signed-out user still gets the post.
     */
    private final void loadCommunityPost() {
        ApiService client = (ApiService) this.owner;
        int postId = this.itemId;
        CommunityPostCallback receiver = (CommunityPostCallback) this.payload;
        WatchBridgeDispatcher auth = client.tokenStore;
        Handler handler = client.mainHandler;
        try {  
            String baseUrl = ApiService.getBaseUrl();
            String url = baseUrl + "/column/posts/" + postId;

            RequestBuilder requestBuilder = new RequestBuilder(2);
            requestBuilder.setUrl(url);  
            requestBuilder.get();  

            String token = auth.getToken();  
            if (token != null && !token.isEmpty()) {  
                requestBuilder.addHeader("Authorization", "Bearer " + token);
            }
            x_2 request = new x_2(
                requestBuilder
            );

            v_2 innerClient = client.httpClient;
            n_2 executor = new n_2(innerClient, request);

            f0_2 response = executor.c();

            // On any failure while reading or parsing, close is still attempted and its own
            // failure is kept as suppressed. The original is then rethrown to the outer catches.
            // Throwables that are not Exceptions pass both catches and escape run without any
            // callback.
            try {  
                String responseBody = response.g.j();  
                ApiResponse<CommunityPost> apiResponse = client.parseResponse(responseBody, CommunityPost.class);  

                handler.post(new ApiResultTask(apiResponse, 21, receiver));  
            } catch (Throwable t) {
                try { response.close(); } catch (Throwable s) { t.addSuppressed(s); }
                throw t;
            }
            response.close();
        } catch (IOException error) {
            handler.post(new ApiResultTask(receiver, 22, error));
        } catch (Exception error) {
            handler.post(new ApiResultTask(receiver, 23, error));
        }
    }

    /**
     * Loads one conversation by id. Unlike the post, this needs a token; without one, a notice is
     * posted and no request goes out.
     */
    private final void loadConversation() {
        ApiService client = (ApiService) this.owner;
        ConversationCallback callback = (ConversationCallback) this.payload;
        int conversationId = this.itemId;
        WatchBridgeDispatcher auth = client.tokenStore;
        Handler handler = client.mainHandler;
        try {  
            String savedToken = auth.getToken();
            if (savedToken == null || savedToken.isEmpty()) {
                handler.post(new a0_2(5, callback));
                return;
            }

            String serverBaseUrl = ApiService.getBaseUrl();
            String conversationServerUrl = serverBaseUrl + "/message/conversations/" + conversationId;

            RequestBuilder conversationRequest = new RequestBuilder(2);
            conversationRequest.setUrl(conversationServerUrl);  
            conversationRequest.addHeader("Authorization", "Bearer " + savedToken);  
            conversationRequest.get();

            x_2 networkRequest = new x_2(
                conversationRequest
            );

            v_2 httpExecutor = client.httpClient;
            n_2 realExecutor = new n_2(httpExecutor, networkRequest);

            f0_2 conversationResponse = realExecutor.c();

            try {  
                String responseText = conversationResponse.g.j();  
                ApiResponse<ConversationDetailResponse> decodedData = client.parseResponse(
                    responseText,
                    ConversationDetailResponse.class
                );

                handler.post(new ApiResultTask(decodedData, 18, callback));  

            } catch (Throwable resourceError) {
                try { conversationResponse.close(); } catch (Throwable s) { resourceError.addSuppressed(s); }
                throw resourceError;
            }
            conversationResponse.close();
        } catch (IOException error) {
            handler.post(new ApiResultTask(callback, 19, error));  
        } catch (Exception error) {
            handler.post(new ApiResultTask(callback, 20, error));  
        }
    }

    /**
     * Loads watch-face details. As with posts, the token is optional and only added when present.
     */
    private final void loadWatchFaceDetail() {
        ApiService client = (ApiService) this.owner;
        int faceId = this.itemId;
        WatchFaceDetailCallback receiver = (WatchFaceDetailCallback) this.payload;
        WatchBridgeDispatcher auth = client.tokenStore;
        Handler handler = client.mainHandler;
        try {  
            String baseUrl = ApiService.getBaseUrl();
            String faceServerUrl = baseUrl + "/watch-face/detail/" + faceId;

            RequestBuilder requestBuilder = new RequestBuilder(2);
            requestBuilder.setUrl(faceServerUrl);  
            requestBuilder.get();

            String savedToken = auth.getToken();  
            if (savedToken != null && !savedToken.isEmpty()) {
                requestBuilder.addHeader("Authorization", "Bearer " + savedToken);
            }

            x_2 request = new x_2(
                requestBuilder
            );

            v_2 innerClient = client.httpClient;
            n_2 executor = new n_2(innerClient, request);

            f0_2 response = executor.c();

            try {  
                String responseBody = response.g.j();  
                ApiResponse<WatchFaceInfo> apiResponse = client.parseResponse(
                    responseBody,
                    WatchFaceInfo.class  
                );

                handler.post(new CallbackTask3(apiResponse, 22, receiver));  
            } catch (Throwable serverError) {
                try { response.close(); } catch (Throwable s) { serverError.addSuppressed(s); }
                throw serverError;
            }
            response.close();
        } catch (IOException error) {
            handler.post(new CallbackTask3(receiver, 27, error));
        } catch (Exception error) {
            handler.post(new CallbackTask3(receiver, 28, error));
        }
    }

    /**
     * Asks whether a newer build exists. itemId carries the current version code, so 42 gives
     * "/order/mobile/check-update?currentVersionCode=42". No token is sent.
     */
    private final void checkUpdate() {
        ApiService client = (ApiService) this.owner;
        int currentVersionCode = this.itemId;
        TaskRunnable receiver = (TaskRunnable) this.payload;
        Handler handler = client.mainHandler;
        try {  
            String serverBaseUrl = ApiService.getBaseUrl();
            String requestUrl = serverBaseUrl + "/order/mobile/check-update?currentVersionCode=" + currentVersionCode;

            // The full URL and, further down, the raw response body go to the debug log under tag
            // "ApiService".
            Log.d("ApiService", "checkUpdate URL: " + requestUrl);

            RequestBuilder requestBuilder = new RequestBuilder(2);
            requestBuilder.setUrl(requestUrl);  
            requestBuilder.get();

            x_2 request = new x_2(
                requestBuilder
            );

            v_2 executor = client.httpClient;
            n_2 realExecutor = new n_2(executor, request);

            f0_2 response = realExecutor.c();

            try {  
                String responseText = response.g.j();  
                Log.d("ApiService", "checkUpdate 响应: " + responseText);
                ApiResponse<UpdateInfo> finalResult = client.parseResponse(
                    responseText,
                    UpdateInfo.class
                );

                handler.post(new ApiResultTask(finalResult, 11, receiver));  
            } catch (Throwable processError) {
                try { response.close(); } catch (Throwable s) { processError.addSuppressed(s); }
                throw processError;
            }
            response.close();
        } catch (IOException error) {
            Log.e("ApiService", "checkUpdate IOException: " + error.getMessage(), error);
            handler.post(new ApiResultTask(receiver, 12, error));
        } catch (Exception error) {
            Log.e("ApiService", "checkUpdate Exception: " + error.getMessage(), error);
            handler.post(new ApiResultTask(receiver, 13, error));
        }
    }

    /**
     * Argument order here is itemId, taskType, owner, payload. The third constructor takes the
     * same values as client, callback, itemId, taskType, so swapping them silently changes the
     * branch.
     */
    public ApiRequestTask2(int itemId, int taskType, Object owner, Object payload) {
        this.taskType = taskType;
        this.owner = owner;
        this.itemId = itemId;
        this.payload = payload;
    }

    /**
     * Always builds a taskType 1 task. The String argument is not stored.
     */
    public ApiRequestTask2(int itemId, RedeemCallback owner, ArrayList payload, String unused) {
        this.taskType = 1;
        this.itemId = itemId;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Same fields as the first constructor in a different order: owner is the client and payload
     * the callback.
     */
    public ApiRequestTask2(ApiService client, ResultCallback callback, int itemId, int taskType) {
        this.taskType = taskType;
        this.owner = client;
        this.payload = callback;
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        AppListResponse futureResponse;  
        int networkOpCode = this.taskType;
        switch (networkOpCode) {
            // Case 0 fetches one page of the app list with a fixed limit of 100, so page 3
            // requests "/app/list?page=3&limit=100". No token is sent.
            case 0:
                {
                    ApiService client = (ApiService) this.owner;
                    ResultCallback receiver = (ResultCallback) this.payload;
                    int pageNum2 = this.itemId;
                    Gson gson = client.gson;
                    Handler handler = client.mainHandler;
                try {
                    String baseUrl = ApiService.getBaseUrl();
                    StringBuilder urlBuilder = new StringBuilder(
                        baseUrl + "/app/list?page=" + pageNum2 + "&limit=" + 100
                    );

                    RequestBuilder reqBuilder = new RequestBuilder(2);
                    reqBuilder.setUrl(urlBuilder.toString());
                    reqBuilder.get();

                    x_2 listRequest = new x_2(
                        reqBuilder
                    );

                    v_2 httpClient = client.httpClient;
                    n_2 executor = new n_2(httpClient, listRequest);

                    f0_2 networkResponse = executor.c();

                    try {
                        String bodyStr = networkResponse.g.j();

                        JsonObject root = JsonUtil.parse(bodyStr).getAsJsonObject();

                        // A missing code becomes -1, so a body without one counts as a failure. A
                        // missing message falls back to a fixed text.
                        int code = root.has("code") ? root.get("code").getAsInt() : -1;
                        String message = root.has("message") ? root.get("message").getAsString() : "未知错误";

                        // Code 0 alone is not enough. The data field must also be present,
                        // otherwise the failure path runs with the message.
                        if (code != 0 || !root.has("data")) {
                            handler.post(new ApiResultTask(receiver, 4, message));
                        } else {
                            futureResponse = new AppListResponse(0);
                            JsonElement dataElement = root.get("data");

                            // A bare array of apps is wrapped into a single page; otherwise the data is the page itself
                            if (dataElement instanceof JsonArray) {
                                List<AppInfo> list = gson.fromJson(
                                    root.get("data"), new TypeToken<List<AppInfo>>() {}.getType()
                                );
                                futureResponse.setItems(list);

                                // Count is the number of items actually received, not a server
                                // total, and a null list gives 0. The page recorded is the one
                                // requested.
                                int count = (list != null) ? list.size() : 0;
                                futureResponse.setCount(count);
                                futureResponse.setPage(pageNum2);

                                futureResponse.finish();
                                futureResponse.validate();
                            } else {
                                futureResponse = gson.fromJson(root.get("data"), AppListResponse.class);
                            }

                            handler.post(new ApiResultTask(receiver, 3, futureResponse));
                        }
                    } catch (Throwable t) {
                        try {
                            networkResponse.close();
                        } catch (Throwable s) {
                            t.addSuppressed(s);
                        }

                        throw t;
                    }
                    networkResponse.close();
                } catch (IOException error) {
                    handler.post(new NetworkErrorTask(receiver, error, 1));
                } catch (Exception error) {
                    handler.post(new ParseErrorRunnable(receiver, error, 1));
                }

                return;
            }
            // Case 1 calls the redeem callback only when itemId is 0, passing the collected list;
            // any other count does nothing. No handler is involved, so onResult runs on whichever
            // thread runs this task.
            case 1:
                {
                    RedeemCallback receiver4 = (RedeemCallback) this.owner;
                    ArrayList exceptions = (ArrayList) this.payload;
                    int taskCount = this.itemId;
                    if (taskCount == 0) {
                        receiver4.onResult(exceptions);
                    }
                    return;
                }
            // Case 2 buys a watch face and needs a token. The body is the same for every face,
            // usePoints 0 and usePointsRedeem true; only the id in the path changes.
            case 2:
                {
                    ApiService purchaseClient = (ApiService) this.owner;
                    WatchFaceDetailCallback purchaseReceiver = (WatchFaceDetailCallback) this.payload;
                    int purchaseFaceId = this.itemId;
                    WatchBridgeDispatcher purchaseAuth = purchaseClient.tokenStore;
                    Handler purchaseHandler = purchaseClient.mainHandler;
                    try {
                        String purchaseToken = purchaseAuth.getToken();
                        if (purchaseToken == null || purchaseToken.isEmpty()) {
                            purchaseHandler.post(new a0_2(12, purchaseReceiver));
                            return;
                        }

                        String purchaseUrl = ApiService.getBaseUrl() + "/watch-face/" + purchaseFaceId + "/purchase";

                        JsonObject purchaseBody = new JsonObject();
                        purchaseBody.addProperty("usePoints", 0);
                        purchaseBody.addProperty("usePointsRedeem", Boolean.TRUE);

                        d0_2 purchaseRequestBody = d0_2.create(purchaseBody.toString(), ApiService.JSON_MEDIA_TYPE);
                        RequestBuilder purchaseBuilder = new RequestBuilder(2);
                        purchaseBuilder.setUrl(purchaseUrl);
                        purchaseBuilder.addHeader("Authorization", "Bearer " + purchaseToken);
                        purchaseBuilder.post(purchaseRequestBody);
                        x_2 purchaseRequest = new x_2(
                            purchaseBuilder
                        );

                        v_2 purchaseHttpClient = purchaseClient.httpClient;
                        n_2 purchaseExecutor = new n_2(purchaseHttpClient, purchaseRequest);

                        f0_2 purchaseResponse = purchaseExecutor.c();

                        try {
                            String purchaseText = purchaseResponse.g.j();
                            ApiResponse<WatchFaceOrderResult> orderResult = purchaseClient.parseResponse(
                                purchaseText,
                                WatchFaceOrderResult.class
                            );

                            purchaseHandler.post(new CallbackTask3(orderResult, 0, purchaseReceiver));
                        } catch (Throwable purchaseError) {
                            try { purchaseResponse.close(); } catch (Throwable s) { purchaseError.addSuppressed(s); }
                            throw purchaseError;
                        }
                        purchaseResponse.close();
                    } catch (IOException error) {
                        // In these two posts the error comes before the selector, unlike the other
                        // CallbackTask3 posts in this class.
                        purchaseHandler.post(new CallbackTask3(purchaseReceiver, error, 1));
                    } catch (Exception error) {
                        purchaseHandler.post(new CallbackTask3(purchaseReceiver, error, 2));
                    }
                    return;
                }
            // Case 3 loads app details by id. As with posts and faces, the token is optional.
            case 3:
                {
                    ApiService client3 = (ApiService) this.owner;
                    AppInfoCallback receiver5 = (AppInfoCallback) this.payload;
                    int targetAppId = this.itemId;
                    WatchBridgeDispatcher auth3 = client3.tokenStore;
                    Handler handler3 = client3.mainHandler;
                    try {  
                        String baseUrl3 = ApiService.getBaseUrl();
                        String detailUrl = baseUrl3 + "/app/detail/" + targetAppId;

                        RequestBuilder requestBuilder3 = new RequestBuilder(2);
                        requestBuilder3.setUrl(detailUrl);  
                        requestBuilder3.get();

                        String savedToken3 = auth3.getToken();  
                        if (savedToken3 != null && !savedToken3.isEmpty()) {
                            requestBuilder3.addHeader("Authorization", "Bearer " + savedToken3);
                        }
                        x_2 request3 = new x_2(
                            requestBuilder3
                        );

                        v_2 client4 = client3.httpClient;
                        n_2 executor3 = new n_2(client4, request3);

                        f0_2 response3 = executor3.c();

                        try {  
                            String responseBody3 = response3.g.j();  
                            ApiResponse<AppInfo> finalData3 = client3.parseResponse(
                                responseBody3, AppInfo.class
                            );
                            handler3.post(new CallbackTask(finalData3, 6, receiver5));  
                        } catch (Throwable serverCode3) {
                            try { response3.close(); } catch (Throwable s3) { serverCode3.addSuppressed(s3); }
                            throw serverCode3;
                        }
                        response3.close();
                    } catch (IOException error3) {
                        handler3.post(new CallbackTask(receiver5, 7, error3));
                    } catch (Exception error3) {
                        handler3.post(new CallbackTask(receiver5, 8, error3));
                    }
                    return;
                }
            // Case 4 makes the given device the default and needs a token. The id travels in the
            // JSON body as deviceId, not in the path.
            case 4:
                {
                    ApiService client2 = (ApiService) this.owner;
                    DeviceManageCallback receiver2 = (DeviceManageCallback) this.payload;
                    int deviceToSetId = this.itemId;
                    WatchBridgeDispatcher auth2 = client2.tokenStore;
                    Handler handler2 = client2.mainHandler;
                    try {  
                        String savedToken2 = auth2.getToken();
                        if (savedToken2 == null || savedToken2.isEmpty()) {
                            handler2.post(new a0_2(18, receiver2));
                            return;
                        }

                        String baseUrl2 = ApiService.getBaseUrl();
                        String defaultDeviceUrl = baseUrl2.concat("/device/set-default");

                        JsonObject deviceRequestBody = new JsonObject();
                        deviceRequestBody.addProperty("deviceId", deviceToSetId);

                        d0_2 requestBody2 = d0_2.create(deviceRequestBody.toString(), ApiService.JSON_MEDIA_TYPE);
                        RequestBuilder builder = new RequestBuilder(2);
                        builder.setUrl(defaultDeviceUrl);  
                        builder.addHeader("Authorization", "Bearer " + savedToken2);  
                        builder.post(requestBody2);  
                        x_2 networkRequest2 = new x_2(
                            builder
                        );

                        v_2 executor2 = client2.httpClient;
                        n_2 httpExecutor2 = new n_2(executor2, networkRequest2);

                        f0_2 response2 = httpExecutor2.c();

                        try {  
                            String resultText2 = response2.g.j();  
                            ApiResponse<Void> apiResult2 = client2.parseResponse(resultText2, Void.class);

                            handler2.post(new CallbackTask3(apiResult2, 18, receiver2));  
                        } catch (Throwable responseText2) {
                            try { response2.close(); } catch (Throwable s2) { responseText2.addSuppressed(s2); }
                            throw responseText2;
                        }
                        response2.close();
                    } catch (IOException error2) {
                        handler2.post(new CallbackTask3(receiver2, 19, error2));
                    } catch (Exception error2) {
                        handler2.post(new CallbackTask3(receiver2, 20, error2));
                    }
                    return;
                }
            // Case 5 asks whether the face is already purchased and needs a token.
            case 5:
                {
                    ApiService client5 = (ApiService) this.owner;
                    WatchFaceDetailCallback receiver6 = (WatchFaceDetailCallback) this.payload;
                    int faceRedeemId = this.itemId;
                    WatchBridgeDispatcher auth5 = client5.tokenStore;
                    Handler handler5 = client5.mainHandler;
                    try {  
                        String savedToken5 = auth5.getToken();
                        if (savedToken5 == null || savedToken5.isEmpty()) {
                            handler5.post(new a0_2(24, receiver6));
                            return;
                        }

                        String baseUrl5 = ApiService.getBaseUrl();
                        String checkUrl5 = baseUrl5 + "/watch-face/check-purchased/" + faceRedeemId;

                        RequestBuilder requestBuilder5 = new RequestBuilder(2);
                        requestBuilder5.setUrl(checkUrl5);  
                        requestBuilder5.addHeader("Authorization", "Bearer " + savedToken5);  
                        requestBuilder5.get();

                        x_2 request5 = new x_2(
                            requestBuilder5
                        );

                        v_2 executor5 = client5.httpClient;
                        n_2 checkExecutor5 = new n_2(executor5, request5);

                        f0_2 response5 = checkExecutor5.c();

                        try {  
                            String resultText5 = response5.g.j();  
                            ApiResponse<WatchFacePurchaseState> checkData5 = client5.parseResponse(
                                resultText5,
                                WatchFacePurchaseState.class  
                            );

                            handler5.post(new ApiCallbackTask(checkData5, 2, receiver6));  
                        } catch (Throwable payStatus5) {
                            try { response5.close(); } catch (Throwable s5) { payStatus5.addSuppressed(s5); }
                            throw payStatus5;
                        }
                        response5.close();
                    } catch (IOException error5) {
                        handler5.post(new ApiCallbackTask(receiver6, 3, error5));
                    } catch (Exception error5) {
                        handler5.post(new ApiCallbackTask(receiver6, 4, error5));
                    }
                    return;
                }
            // Case 6 unbinds a device. It has the same shape as case 4: a token is required and
            // deviceId goes in the body, but the endpoint differs.
            case 6:
                {
                    ApiService client6 = (ApiService) this.owner;
                    DeviceManageCallback receiver7 = (DeviceManageCallback) this.payload;
                    int deviceToRemoveId = this.itemId;
                    WatchBridgeDispatcher auth6 = client6.tokenStore;
                    Handler handler6 = client6.mainHandler;
                    try {  
                        String savedToken6 = auth6.getToken();
                        if (savedToken6 == null || savedToken6.isEmpty()) {
                            handler6.post(new a0_2(26, receiver7));
                            return;
                        }

                        String baseUrl6 = ApiService.getBaseUrl();
                        String unbindUrl = baseUrl6.concat("/device/unbind");

                        JsonObject deviceRequestBody6 = new JsonObject();
                        deviceRequestBody6.addProperty("deviceId", deviceToRemoveId);

                        d0_2 requestBody6 = d0_2.create(deviceRequestBody6.toString(), ApiService.JSON_MEDIA_TYPE);
                        RequestBuilder builder6 = new RequestBuilder(2);
                        builder6.setUrl(unbindUrl);  
                        builder6.addHeader("Authorization", "Bearer " + savedToken6);
                        builder6.post(requestBody6);  
                        x_2 networkRequest6 = new x_2(
                            builder6
                        );

                        v_2 executor6 = client6.httpClient;
                        n_2 httpExecutor6 = new n_2(executor6, networkRequest6);

                        f0_2 response6 = httpExecutor6.c();

                        try {  
                            String resultText6 = response6.g.j();  
                            ApiResponse<Void> result6 = client6.parseResponse(resultText6, Void.class);
                            handler6.post(new ApiCallbackTask(result6, 11, receiver7));  
                        } catch (Throwable data6) {
                            try { response6.close(); } catch (Throwable s6) { data6.addSuppressed(s6); }
                            throw data6;
                        }
                        response6.close();
                    } catch (IOException error6) {
                        handler6.post(new ApiCallbackTask(receiver7, 12, error6));
                    } catch (Exception error6) {
                        handler6.post(new ApiCallbackTask(receiver7, 13, error6));
                    }
                    return;
                }
            // Cases 7 to 10 delegate to the private loaders above, which cast owner and payload in
            // the same way.
            case 7:
                {
                    loadCommunityPost();
                    return;
                }
            case 8:
                {
                    loadConversation();
                    return;
                }
            case 9:
                {
                    loadWatchFaceDetail();
                    return;
                }
            case 10:
                {
                    checkUpdate();
                    return;
                }
            // Any taskType outside 0 to 10 lands here. owner must be an AppDetailActivity and
            // payload a String, and both go to setInstallProgress with itemId. No handler is used,
            // so this runs on the calling thread.
            default:
                {
                    AppDetailActivity owner13 = (AppDetailActivity) this.owner;
                    String statusMsg13 = (String) this.payload;
                    int progressSoId = this.itemId;
                    int state = AppDetailActivity.INITIAL_STATE;
                    owner13.setInstallProgress(progressSoId, statusMsg13);
                    return;
                }
        }
    }
}
