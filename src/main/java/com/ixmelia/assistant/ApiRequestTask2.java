/*
 * Runs one job chosen by taskType in run(). Cases 0 and 2–6 run inline, 7–10 go to the private
 * loaders, and 1 and every other value call back into a HuaweiDeviceStore or an AppDetailActivity.
 * Each network branch takes an ApiService as owner and builds a GET or JSON POST on its base URL,
 * adding its bearer token where one is stored or needed. It then runs the call synchronously on
 * the service's httpClient, parses the body, and posts a result task to the service's mainHandler.
 * itemId and payload mean different things per branch, so owner and payload must match the chosen
 * taskType.
 */
package com.ixmelia.assistant;

import android.os.Handler;
import android.util.Log;

import api.HuaweiDeviceStore;
import app.watch.WatchBridgeDispatcher;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;
import tasks.TaskRunnable;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Call.execute() blocks until the server answers, so the thread that calls run() waits out the
 * whole round trip. Callers get results only through the tasks posted to the handler, never
 * through a return value.
 */
public final class ApiRequestTask2 implements Runnable {

    /**
     * Selects the branch in run(): 0–10 are named cases, and anything else, negatives included,
     * falls into the install-progress default.
     */
    public final int taskType;
    /**
     * Cast per branch to a callback, an ArrayList or a status String. The casts sit before the try
     * blocks, so a wrong type for the taskType throws ClassCastException out of run() before any
     * request.
     */
    public final Object payload;
    /**
     * Reused per branch as post, conversation, face, app or device id, as page number, as current
     * version code, or in case 1 as a count that must be zero.
     */
    public final int itemId;
    /**
     * An ApiService in the network branches, a HuaweiDeviceStore in case 1, and an
     * AppDetailActivity in the default branch.
     */
    public final Object owner;

    /**
     * GETs /column/posts/{itemId} and posts ApiResultTask with 21 on a parsed response, 22 on
     * IOException and 23 on any other Exception.
     */
    private final void loadCommunityPost() {
        ApiService client = (ApiService) this.owner;
        int postId = this.itemId;
        ResultCallback receiver = (ResultCallback) this.payload;
        WatchBridgeDispatcher auth = client.tokenStore;
        Handler handler = client.mainHandler;
        try {  
            // getBaseUrl() runs inside the try, so anything it throws goes to the error posts
            // instead of escaping run().
            String baseUrl = ApiService.getBaseUrl();
            String url = baseUrl + "/column/posts/" + postId;

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);  
            requestBuilder.get();  

            String token = auth.getToken();  
            // A null or empty token sends the request without an Authorization header instead of
            // failing, so this read works for signed-out users.
            if (token != null && !token.isEmpty()) {  
                requestBuilder.addHeader("Authorization", "Bearer " + token);
            }
            Request request = requestBuilder.build();

            OkHttpClient innerClient = client.httpClient;
            Call executor = innerClient.newCall(request);

            // Connection and timeout failures surface here as IOException and reach the 22 post.
            Response response = executor.execute();

            // This is try-with-resources written out by hand. On any throwable the response is
            // closed, a failure in close() is attached as suppressed, and the original is rethrown
            // to the outer catches. On success the response is closed after the post.
            try {  
                // string() reads the whole body into memory. A read failure is an IOException, so
                // it is reported like a network failure.
                String responseBody = response.body().string();  
                // No HTTP status check comes first, so error bodies from the server are passed to
                // parseResponse as well.
                ApiResponse<CommunityPost> apiResponse = client.parseResponse(responseBody, CommunityPost.class);  

                // Success posts put the parsed response first and the receiver last, while failure
                // posts put the receiver first and the exception last.
                handler.post(new ApiResultTask(apiResponse, 21, receiver));  
            } catch (Throwable t) {
                try { response.close(); } catch (Throwable s) { t.addSuppressed(s); }
                throw t;
            }
            response.close();
        } catch (IOException error) {
            handler.post(new ApiResultTask(receiver, 22, error));
        } catch (Exception error) {
            // Runtime exceptions from parsing or URL building end up here with 23.
            handler.post(new ApiResultTask(receiver, 23, error));
        }
    }

    /**
     * Requires a stored token. Without one it posts LoginRequiredTask(5) and sends nothing; with
     * one it GETs /message/conversations/{itemId} and posts ApiResultTask with 18, 19 on
     * IOException or 20 on other exceptions.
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
                handler.post(new LoginRequiredTask(5, callback));
                // Returning inside the try skips the request. No response exists yet, so there is
                // nothing to close.
                return;
            }

            String serverBaseUrl = ApiService.getBaseUrl();
            String conversationServerUrl = serverBaseUrl + "/message/conversations/" + conversationId;

            Request.Builder conversationRequest = new Request.Builder();
            conversationRequest.url(conversationServerUrl);  
            conversationRequest.addHeader("Authorization", "Bearer " + savedToken);  
            conversationRequest.get();

            Request networkRequest = conversationRequest.build();

            OkHttpClient httpExecutor = client.httpClient;
            Call realExecutor = httpExecutor.newCall(networkRequest);

            // Unlike the optional-token loaders, this request carries the Authorization header on
            // every call that reaches it.
            Response conversationResponse = realExecutor.execute();

            try {  
                String responseText = conversationResponse.body().string();  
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
     * Uses the optional-token pattern against /watch-face/detail/{itemId}, but results go through
     * FetchTask: 22 on success, 27 on IOException, 28 on other exceptions.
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

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(faceServerUrl);  
            requestBuilder.get();

            String savedToken = auth.getToken();  
            if (savedToken != null && !savedToken.isEmpty()) {
                requestBuilder.addHeader("Authorization", "Bearer " + savedToken);
            }

            Request request = requestBuilder.build();

            OkHttpClient innerClient = client.httpClient;
            Call executor = innerClient.newCall(request);

            Response response = executor.execute();

            try {  
                String responseBody = response.body().string();  
                ApiResponse<WatchFaceInfo> apiResponse = client.parseResponse(
                    responseBody,
                    WatchFaceInfo.class  
                );

                // The response is parsed as WatchFaceInfo, and the receiver is a
                // WatchFaceDetailCallback.
                handler.post(new FetchTask(apiResponse, 22, receiver));  
            } catch (Throwable serverError) {
                try { response.close(); } catch (Throwable s) { serverError.addSuppressed(s); }
                throw serverError;
            }
            response.close();
        } catch (IOException error) {
            handler.post(new FetchTask(receiver, 27, error));
        } catch (Exception error) {
            handler.post(new FetchTask(receiver, 28, error));
        }
    }

    /**
     * Never sends an Authorization header. itemId goes into the query, so itemId 42 gives
     * …/order/mobile/check-update?currentVersionCode=42.
     */
    private final void checkUpdate() {
        ApiService client = (ApiService) this.owner;
        int currentVersionCode = this.itemId;
        TaskRunnable receiver = (TaskRunnable) this.payload;
        Handler handler = client.mainHandler;
        try {  
            String serverBaseUrl = ApiService.getBaseUrl();
            String requestUrl = serverBaseUrl + "/order/mobile/check-update?currentVersionCode=" + currentVersionCode;

            // Logs the full URL, and later the raw response body, under the tag ApiService at
            // debug level.
            Log.d("ApiService", "checkUpdate URL: " + requestUrl);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(requestUrl);  
            requestBuilder.get();

            Request request = requestBuilder.build();

            OkHttpClient executor = client.httpClient;
            Call realExecutor = executor.newCall(request);

            Response response = realExecutor.execute();

            try {  
                String responseText = response.body().string();  
                Log.d("ApiService", "checkUpdate 响应: " + responseText);
                ApiResponse<UpdateInfo> finalResult = client.parseResponse(
                    responseText,
                    UpdateInfo.class
                );

                // Success uses selector 11. The receiver here is a TaskRunnable rather than a
                // typed callback.
                handler.post(new ApiResultTask(finalResult, 11, receiver));  
            } catch (Throwable processError) {
                try { response.close(); } catch (Throwable s) { processError.addSuppressed(s); }
                throw processError;
            }
            response.close();
        } catch (IOException error) {
            Log.e("ApiService", "checkUpdate IOException: " + error.getMessage(), error);
            // Both error paths log the message and stack trace before posting 12 for IOException
            // or 13 for other exceptions.
            handler.post(new ApiResultTask(receiver, 12, error));
        } catch (Exception error) {
            Log.e("ApiService", "checkUpdate Exception: " + error.getMessage(), error);
            handler.post(new ApiResultTask(receiver, 13, error));
        }
    }

    /**
     * General constructor. Its argument order is itemId, taskType, owner, payload, which differs
     * from the ApiService overload below.
     */
    public ApiRequestTask2(int itemId, int taskType, Object owner, Object payload) {
        this.taskType = taskType;
        this.owner = owner;
        this.itemId = itemId;
        this.payload = payload;
    }

    /**
     * Fixes taskType at 1, so run() takes the HuaweiDeviceStore branch. The String argument is not
     * stored.
     */
    public ApiRequestTask2(int itemId, HuaweiDeviceStore owner, ArrayList payload, String unused) {
        this.taskType = 1;
        this.itemId = itemId;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Overload for ResultCallback receivers, with the parameters reordered and taskType last.
     */
    public ApiRequestTask2(ApiService client, ResultCallback callback, int itemId, int taskType) {
        this.taskType = taskType;
        this.owner = client;
        this.payload = callback;
        this.itemId = itemId;
    }

    /**
     * Every branch returns after handling its case. Only the network branches catch exceptions, so
     * failures in casts or in the case 1 and default calls propagate to whoever runs this task.
     */
    @Override
    public final void run() {
        // Assigned and used only in case 0.
        AppListResponse futureResponse;  
        int networkOpCode = this.taskType;
        switch (networkOpCode) {
            case 0:
                {
                    ApiService client = (ApiService) this.owner;
                    ResultCallback receiver = (ResultCallback) this.payload;
                    int pageNum2 = this.itemId;
                    Gson gson = client.gson;
                    Handler handler = client.mainHandler;
                try {
                    String baseUrl = ApiService.getBaseUrl();
                    // Page size is fixed at 100, so itemId 2 requests /app/list?page=2&limit=100.
                    // No token is sent.
                    StringBuilder urlBuilder = new StringBuilder(
                        baseUrl + "/app/list?page=" + pageNum2 + "&limit=" + 100
                    );

                    Request.Builder reqBuilder = new Request.Builder();
                    reqBuilder.url(urlBuilder.toString());
                    reqBuilder.get();

                    Request listRequest = reqBuilder.build();

                    OkHttpClient httpClient = client.httpClient;
                    Call executor = httpClient.newCall(listRequest);

                    // The Call is executed once. Failures here go to NetworkErrorTask, not to
                    // ApiResultTask.
                    Response networkResponse = executor.execute();

                    try {
                        String bodyStr = networkResponse.body().string();

                        // The envelope is parsed by hand so that data can be either a bare array
                        // or a page object. Malformed text or a non-object root throws a runtime
                        // exception, which takes the DebugLogger path.
                        JsonObject root = JsonParser.parseString(bodyStr).getAsJsonObject();

                        // A missing code becomes -1 and so counts as failure. A missing message
                        // falls back to a fixed default text.
                        int code = root.has("code") ? root.get("code").getAsInt() : -1;
                        String message = root.has("message") ? root.get("message").getAsString() : "未知错误";

                        // If code is not 0 or data is absent, the branch posts ApiResultTask with
                        // 4 and the message instead of a page. An explicit JSON null in data
                        // passes this check and takes the object branch.
                        if (code != 0 || !root.has("data")) {
                            handler.post(new ApiResultTask(receiver, 4, message));
                        } else {
                            // Starts from an empty page, which the object branch replaces
                            // entirely.
                            futureResponse = new AppListResponse(0);
                            JsonElement dataElement = root.get("data");

                            // A bare array of apps is wrapped into a single page; otherwise the data is the page itself
                            if (dataElement instanceof JsonArray) {
                                // The element is re-read from root. It is the same value as
                                // dataElement.
                                List<AppInfo> list = gson.fromJson(
                                    root.get("data"), new TypeToken<List<AppInfo>>() {}.getType()
                                );
                                futureResponse.setList(list);

                                // Total is the array length, so a bare array of 3 apps on page 2
                                // gives a list of 3, total 3 and page 2. Apps on other pages are
                                // not counted.
                                int count = (list != null) ? list.size() : 0;
                                futureResponse.setTotal(count);
                                futureResponse.setPage(pageNum2);

                                // Called only after list, total and page have been set.
                                futureResponse.resetTotalPages();
                                futureResponse.setDefaultLimit();
                            } else {
                                futureResponse = gson.fromJson(root.get("data"), AppListResponse.class);
                            }

                            // Success selector 3 is used for both data shapes.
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
                    // IOException goes to NetworkErrorTask and any other Exception to DebugLogger,
                    // both with 1.
                    handler.post(new NetworkErrorTask(receiver, error, 1));
                } catch (Exception error) {
                    handler.post(new DebugLogger(receiver, error, 1));
                }

                return;
            }
            case 1:
                {
                    HuaweiDeviceStore receiver4 = (HuaweiDeviceStore) this.owner;
                    ArrayList exceptions = (ArrayList) this.payload;
                    int taskCount = this.itemId;
                    // Only a zero count forwards the list to onResult, and any other value does
                    // nothing. This branch makes no network call.
                    if (taskCount == 0) {
                        receiver4.onResult(exceptions);
                    }
                    return;
                }
            // Watch-face purchase. Without a token it posts LoginRequiredTask(12), and the return
            // leaves run() without a request.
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
                            purchaseHandler.post(new LoginRequiredTask(12, purchaseReceiver));
                            return;
                        }

                        String purchaseUrl = ApiService.getBaseUrl() + "/watch-face/" + purchaseFaceId + "/purchase";

                        // Fixed body {"usePoints":0,"usePointsRedeem":true}, POSTed as JSON to
                        // /watch-face/{itemId}/purchase with the bearer token.
                        JsonObject purchaseBody = new JsonObject();
                        purchaseBody.addProperty("usePoints", 0);
                        purchaseBody.addProperty("usePointsRedeem", Boolean.TRUE);

                        RequestBody purchaseRequestBody = RequestBody.create(purchaseBody.toString(), ApiService.JSON_MEDIA_TYPE);
                        Request.Builder purchaseBuilder = new Request.Builder();
                        purchaseBuilder.url(purchaseUrl);
                        purchaseBuilder.addHeader("Authorization", "Bearer " + purchaseToken);
                        purchaseBuilder.post(purchaseRequestBody);
                        Request purchaseRequest = purchaseBuilder.build();

                        OkHttpClient purchaseHttpClient = purchaseClient.httpClient;
                        Call purchaseExecutor = purchaseHttpClient.newCall(purchaseRequest);

                        Response purchaseResponse = purchaseExecutor.execute();

                        try {
                            String purchaseText = purchaseResponse.body().string();
                            ApiResponse<WatchFaceOrderResult> orderResult = purchaseClient.parseResponse(
                                purchaseText,
                                WatchFaceOrderResult.class
                            );

                            // Success selector 0 with the parsed WatchFaceOrderResult.
                            purchaseHandler.post(new FetchTask(orderResult, 0, purchaseReceiver));
                        } catch (Throwable purchaseError) {
                            try { purchaseResponse.close(); } catch (Throwable s) { purchaseError.addSuppressed(s); }
                            throw purchaseError;
                        }
                        purchaseResponse.close();
                    } catch (IOException error) {
                        // In these two posts the error comes before the selector, unlike the other
                        // FetchTask posts in this class.
                        purchaseHandler.post(new FetchTask(purchaseReceiver, error, 1));
                    } catch (Exception error) {
                        purchaseHandler.post(new FetchTask(purchaseReceiver, error, 2));
                    }
                    return;
                }
            // App detail. It adds the token only when one is stored, GETs /app/detail/{itemId},
            // and reports through CallbackTask with 6 on success, 7 on IOException and 8 on other
            // exceptions.
            case 3:
                {
                    ApiService client3 = (ApiService) this.owner;
                    AppDetailCallback receiver5 = (AppDetailCallback) this.payload;
                    int targetAppId = this.itemId;
                    WatchBridgeDispatcher auth3 = client3.tokenStore;
                    Handler handler3 = client3.mainHandler;
                    try {  
                        String baseUrl3 = ApiService.getBaseUrl();
                        String detailUrl = baseUrl3 + "/app/detail/" + targetAppId;

                        Request.Builder requestBuilder3 = new Request.Builder();
                        requestBuilder3.url(detailUrl);  
                        requestBuilder3.get();

                        String savedToken3 = auth3.getToken();  
                        if (savedToken3 != null && !savedToken3.isEmpty()) {
                            requestBuilder3.addHeader("Authorization", "Bearer " + savedToken3);
                        }
                        Request request3 = requestBuilder3.build();

                        OkHttpClient client4 = client3.httpClient;
                        Call executor3 = client4.newCall(request3);

                        Response response3 = executor3.execute();

                        try {  
                            String responseBody3 = response3.body().string();  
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
            // Set default device. It needs a token (LoginRequiredTask 18 otherwise) and POSTs
            // {"deviceId": itemId} to /device/set-default. It posts FetchTask 18 on success, 19 on
            // IOException and 20 on other exceptions.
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
                            handler2.post(new LoginRequiredTask(18, receiver2));
                            return;
                        }

                        String baseUrl2 = ApiService.getBaseUrl();
                        String defaultDeviceUrl = baseUrl2.concat("/device/set-default");

                        JsonObject deviceRequestBody = new JsonObject();
                        deviceRequestBody.addProperty("deviceId", deviceToSetId);

                        RequestBody requestBody2 = RequestBody.create(deviceRequestBody.toString(), ApiService.JSON_MEDIA_TYPE);
                        Request.Builder builder = new Request.Builder();
                        builder.url(defaultDeviceUrl);  
                        builder.addHeader("Authorization", "Bearer " + savedToken2);  
                        builder.post(requestBody2);  
                        Request networkRequest2 = builder.build();

                        OkHttpClient executor2 = client2.httpClient;
                        Call httpExecutor2 = executor2.newCall(networkRequest2);

                        Response response2 = httpExecutor2.execute();

                        try {  
                            String resultText2 = response2.body().string();  
                            ApiResponse<Void> apiResult2 = client2.parseResponse(resultText2, Void.class);

                            handler2.post(new FetchTask(apiResult2, 18, receiver2));  
                        } catch (Throwable responseText2) {
                            try { response2.close(); } catch (Throwable s2) { responseText2.addSuppressed(s2); }
                            throw responseText2;
                        }
                        response2.close();
                    } catch (IOException error2) {
                        handler2.post(new FetchTask(receiver2, 19, error2));
                    } catch (Exception error2) {
                        handler2.post(new FetchTask(receiver2, 20, error2));
                    }
                    return;
                }
            // Purchase-state check. It needs a token (LoginRequiredTask 24 otherwise) and GETs
            // /watch-face/check-purchased/{itemId}. It posts ApiCallbackTask 2 on success, 3 on
            // IOException and 4 on other exceptions.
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
                            handler5.post(new LoginRequiredTask(24, receiver6));
                            return;
                        }

                        String baseUrl5 = ApiService.getBaseUrl();
                        String checkUrl5 = baseUrl5 + "/watch-face/check-purchased/" + faceRedeemId;

                        Request.Builder requestBuilder5 = new Request.Builder();
                        requestBuilder5.url(checkUrl5);  
                        requestBuilder5.addHeader("Authorization", "Bearer " + savedToken5);  
                        requestBuilder5.get();

                        Request request5 = requestBuilder5.build();

                        OkHttpClient executor5 = client5.httpClient;
                        Call checkExecutor5 = executor5.newCall(request5);

                        Response response5 = checkExecutor5.execute();

                        try {  
                            String resultText5 = response5.body().string();  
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
            // Device unbind. It follows case 4 but targets /device/unbind, with LoginRequiredTask
            // 26 and ApiCallbackTask 11, 12 and 13.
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
                            handler6.post(new LoginRequiredTask(26, receiver7));
                            return;
                        }

                        String baseUrl6 = ApiService.getBaseUrl();
                        String unbindUrl = baseUrl6.concat("/device/unbind");

                        JsonObject deviceRequestBody6 = new JsonObject();
                        deviceRequestBody6.addProperty("deviceId", deviceToRemoveId);

                        RequestBody requestBody6 = RequestBody.create(deviceRequestBody6.toString(), ApiService.JSON_MEDIA_TYPE);
                        Request.Builder builder6 = new Request.Builder();
                        builder6.url(unbindUrl);  
                        builder6.addHeader("Authorization", "Bearer " + savedToken6);
                        builder6.post(requestBody6);  
                        Request networkRequest6 = builder6.build();

                        OkHttpClient executor6 = client6.httpClient;
                        Call httpExecutor6 = executor6.newCall(networkRequest6);

                        Response response6 = httpExecutor6.execute();

                        try {  
                            String resultText6 = response6.body().string();  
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
            // Cases 7–10 hand off to the private loaders, which read the same three fields.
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
            // Any unmatched taskType lands here. There is no network call: owner must be an
            // AppDetailActivity and payload a String, and itemId becomes the first argument of
            // setInstallProgress.
            default:
                {
                    AppDetailActivity owner13 = (AppDetailActivity) this.owner;
                    String statusMsg13 = (String) this.payload;
                    int progressSoId = this.itemId;
                    owner13.setInstallProgress(progressSoId, statusMsg13);
                    return;
                }
        }
    }
}
