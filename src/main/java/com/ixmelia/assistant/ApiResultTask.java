/*
 * Runs one of many small jobs selected by taskType. Cases 0, 1, 2 and 24 send a blocking OkHttp
 * GET to ApiService.getBaseUrl() and read the JSON reply, then post the outcome to the service's
 * Handler. Cases 3 to 28 and default deliver results instead, turning an ApiResponse, a value or
 * an exception into a call on a callback. receiver and argument are untyped, so each case casts
 * them to the types it expects. The creator must pair the right objects with the right taskType,
 * or run() throws ClassCastException. The request cases never call their callbacks directly: they
 * wrap results in other Runnable objects and post them, so callback code runs on the Handler's
 * thread.
 */
package com.ixmelia.assistant;

import android.os.Handler;
import android.util.Log;

import api.HuaweiDeviceStore;
import app.watch.WatchBridgeDispatcher;
import tasks.TaskRunnable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ApiResultTask implements Runnable {
    /**
     * Selects the switch case in run(). Values 0 to 28 have their own cases; any other value falls
     * to default.
     */
    public final int taskType;
    /**
     * Holds the ApiService in the request cases (0, 1, 2, 24), the ApiResponse in the unwrap cases
     * such as 5 or 28, and the callback itself in the error-text cases such as 6 or 26.
     */
    public final Object receiver;
    /**
     * Holds the callback in the request and unwrap cases, the IOException or Exception in the
     * error-text cases, and the value passed through unchanged in cases 3 and 4.
     */
    public final Object argument;

    /**
     * Stores the three values without checks. The parameter order is receiver, taskType, argument,
     * and a wrong pairing only shows up as a ClassCastException when run() executes.
     */
    public ApiResultTask(Object receiver, int taskType, Object argument) {
        this.taskType = taskType;
        this.receiver = receiver;
        this.argument = argument;
    }

    /**
     * Every case returns on its own. A new type needs its own case above default, or it will be
     * handled as a PostActionCallback network failure.
     */
    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                {
                    // Request case: fetches the first page of up to 50 points transactions. The
                    // request is only sent with an Authorization header built from the stored
                    // token.
                    ApiService service = (ApiService) receiver;
                    PointsCallback callback = (PointsCallback) argument;
                    WatchBridgeDispatcher tokenStore = service.tokenStore;
                    Handler handler = service.mainHandler;
                    com.google.gson.Gson gson = service.gson;
                    try {
                        if (false) {
                            throw new IOException();
                        }
                        // A null or empty token skips the request entirely and posts
                        // AuthErrorRunnable with kind 0.
                        String token = tokenStore.getToken();
                        if (token != null && !token.isEmpty()) {
                            String url = ApiService.getBaseUrl().concat("/points/transactions?page=1&pageSize=50");
                            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                            builder.url(url);
                            builder.addHeader("Authorization", "Bearer ".concat(token));
                            builder.get();
                            okhttp3.Request request = builder.build();
                            okhttp3.OkHttpClient httpClient = service.httpClient;
                            // execute() blocks until the server answers, so this case must not run
                            // on the Android main thread. Connection and read failures surface as
                            // IOException and reach the outer catch.
                            okhttp3.Response response = httpClient.newCall(request).execute();
                            // This try/catch closes the response on any failure and rethrows,
                            // attaching a close failure as suppressed; the success path closes it
                            // after the block. A rethrown Exception reaches the outer handlers,
                            // while an Error escapes run().
                            try {
                                // The body must be a JSON object. Malformed text or a top-level
                                // array makes Gson throw, which lands in the generic Exception
                                // branch.
                                com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
                                java.util.Map<String, com.google.gson.JsonElement> members = json.asMap();
                                // If "code" is missing, get() returns null and getAsInt() throws
                                // NullPointerException. The reply is then reported through
                                // AuthErrorRunnable kind 1 instead of being delivered.
                                int code = json.get("code").getAsInt();
                                String message;
                                // message falls back to an empty string when the key is absent or
                                // holds JSON null, so ApiCallRunnable never receives a null
                                // message from here.
                                if (members.containsKey("message")) {
                                    com.google.gson.JsonElement messageElement = json.get("message");
                                    if (!(messageElement instanceof com.google.gson.JsonNull)) {
                                        message = json.get("message").getAsString();
                                    } else {
                                        message = "";
                                    }
                                } else {
                                    message = "";
                                }
                                List list;
                                // The transaction list may come as "data" itself or under one of several keys.
                                extract: {
                                    // Only code 0 with a present, non-null data member can yield a
                                    // list. Every other combination leaves list null, and it is
                                    // replaced by an empty list below.
                                    if (code == 0 && members.containsKey("data")) {
                                        com.google.gson.JsonElement data = json.get("data");
                                        if (!(data instanceof com.google.gson.JsonNull)) {
                                            com.google.gson.JsonElement dataElement = json.get("data");
                                            // A bare array is parsed directly. An object is
                                            // searched for transactions, then list, then records,
                                            // and the first key that is present and not JSON null
                                            // wins. Example: {"list":null,"records":[...]} skips
                                            // list and parses records. A data value of any other
                                            // shape, such as a string, leaves list null.
                                            if (dataElement instanceof com.google.gson.JsonArray) {
                                                list = (List) gson.fromJson(dataElement, new PointsTransactionListType().getType());
                                            } else if (dataElement instanceof com.google.gson.JsonObject) {
                                                com.google.gson.JsonObject dataObject = dataElement.getAsJsonObject();
                                                java.util.Map<String, com.google.gson.JsonElement> dataMembers = dataObject.asMap();
                                                if (dataMembers.containsKey("transactions")) {
                                                    com.google.gson.JsonElement transactions = dataObject.get("transactions");
                                                    if (!(transactions instanceof com.google.gson.JsonNull)) {
                                                        list = (List) gson.fromJson(dataObject.get("transactions"), new TransactionsTypeToken().getType());
                                                        break extract;
                                                    }
                                                }
                                                if (dataMembers.containsKey("list")) {
                                                    com.google.gson.JsonElement listElement = dataObject.get("list");
                                                    if (!(listElement instanceof com.google.gson.JsonNull)) {
                                                        list = (List) gson.fromJson(dataObject.get("list"), new PointsTransactionListType2().getType());
                                                        break extract;
                                                    }
                                                }
                                                if (dataMembers.containsKey("records")) {
                                                    com.google.gson.JsonElement records = dataObject.get("records");
                                                    if (!(records instanceof com.google.gson.JsonNull)) {
                                                        list = (List) gson.fromJson(dataObject.get("records"), new PointsTransactionListType3().getType());
                                                    } else {
                                                        list = null;
                                                    }
                                                } else {
                                                    list = null;
                                                }
                                            } else {
                                                list = null;
                                            }
                                        } else {
                                            list = null;
                                        }
                                    } else {
                                        list = null;
                                    }
                                }
                                // The callback always gets a non-null list, empty on failure,
                                // together with the raw code and message so that failure can still
                                // be told apart from an empty page.
                                List result = list == null ? new ArrayList<>() : list;
                                // ApiCallRunnable kind 11 gets code, callback, list and message in
                                // that order; case 1 passes list before callback and uses kind 7.
                                handler.post(new ApiCallRunnable(code, callback, result, message, 11));
                            } catch (Throwable error) {
                                try {
                                    response.close();
                                } catch (Throwable closeError) {
                                    error.addSuppressed(closeError);
                                }
                                throw error;
                            }
                            // Releases the connection on the success path; string() has already
                            // read the whole body.
                            response.close();
                        } else {
                            handler.post(new AuthErrorRunnable(callback, 0));
                        }
                    } catch (IOException e) {
                        // IOException goes to CallbackTask kind 13. Any other Exception, including
                        // JSON errors, is printed and reported as AuthErrorRunnable kind 1.
                        handler.post(new CallbackTask(callback, 13, e));
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new AuthErrorRunnable(callback, 1));
                    }
                    return;
                }
            case 1:
                {
                    // Request case: lists apps from /app/test-apps and sends no Authorization
                    // header.
                    ApiService service = (ApiService) receiver;
                    ListResultCallback callback = (ListResultCallback) argument;
                    Handler handler = service.mainHandler;
                    try {
                        if (false) {
                            throw new IOException();
                        }
                        String baseUrl = ApiService.getBaseUrl();
                        StringBuilder url = new StringBuilder(baseUrl.concat("/app/test-apps"));
                        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                        builder.url(url.toString());
                        builder.get();
                        okhttp3.Request request = builder.build();
                        okhttp3.OkHttpClient httpClient = service.httpClient;
                        okhttp3.Response response = httpClient.newCall(request).execute();
                        try {
                            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
                            java.util.Map<String, com.google.gson.JsonElement> members = json.asMap();
                            int code = json.get("code").getAsInt();
                            String message;
                            if (members.containsKey("message")) {
                                com.google.gson.JsonElement messageElement = json.get("message");
                                if (!(messageElement instanceof com.google.gson.JsonNull)) {
                                    message = json.get("message").getAsString();
                                } else {
                                    message = "";
                                }
                            } else {
                                message = "";
                            }
                            List list;
                            // Unlike case 0, a non-zero code or null data passes list on as null
                            // rather than as an empty list.
                            if (code == 0 && members.containsKey("data")) {
                                com.google.gson.JsonElement data = json.get("data");
                                if (!(data instanceof com.google.gson.JsonNull)) {
                                    list = (List) service.gson.fromJson(json.get("data"), new AppInfoListType3().getType());
                                } else {
                                    list = null;
                                }
                            } else {
                                list = null;
                            }
                            // ApiCallRunnable kind 7 gets code, list, callback and message in that
                            // order.
                            handler.post(new ApiCallRunnable(code, list, callback, message, 7));
                        } catch (Throwable error) {
                            try {
                                response.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        response.close();
                    } catch (IOException e) {
                        // IOException maps to CallbackTask2 kind 16, and any other Exception to
                        // kind 17.
                        handler.post(new CallbackTask2(callback, 16, e));
                    } catch (Exception e) {
                        handler.post(new CallbackTask2(callback, 17, e));
                    }
                    return;
                }
            case 2:
                {
                    // Request case: fetches the watch-face list. The token is optional, so the
                    // request is still sent without a token, just with no Authorization header.
                    ApiService service = (ApiService) receiver;
                    ListResultCallback callback = (ListResultCallback) argument;
                    WatchBridgeDispatcher tokenStore = service.tokenStore;
                    Handler handler = service.mainHandler;
                    try {
                        if (false) {
                            throw new IOException();
                        }
                        String url = ApiService.getBaseUrl().concat("/watch-face/list");
                        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                        builder.url(url);
                        builder.get();
                        String token = tokenStore.getToken();
                        if (token != null && !token.isEmpty()) {
                            builder.addHeader("Authorization", "Bearer ".concat(token));
                        }
                        okhttp3.OkHttpClient httpClient = service.httpClient;
                        okhttp3.Request request = builder.build();
                        okhttp3.Response response = httpClient.newCall(request).execute();
                        try {
                            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
                            java.util.Map<String, com.google.gson.JsonElement> members = json.asMap();
                            // A missing code defaults to -1, so such replies take the failure
                            // branch with the message instead of throwing as in cases 0 and 1.
                            int code = members.containsKey("code") ? json.get("code").getAsInt() : -1;
                            String message;
                            if (members.containsKey("message")) {
                                com.google.gson.JsonElement messageElement = json.get("message");
                                if (!(messageElement instanceof com.google.gson.JsonNull)) {
                                    message = json.get("message").getAsString();
                                } else {
                                    message = "";
                                }
                            } else {
                                message = "";
                            }
                            // A non-zero code posts only the message, as CallbackTask2 kind 8.
                            // Code 0 parses data with WatchFaceListType and posts the list as kind
                            // 9, with no empty-list fallback.
                            if (code != 0) {
                                handler.post(new CallbackTask2(callback, 8, message));
                            } else {
                                Type listType = new WatchFaceListType().getType();
                                List list = (List) service.gson.fromJson(json.get("data"), listType);
                                handler.post(new CallbackTask2(callback, 9, list));
                            }
                        } catch (Throwable error) {
                            try {
                                response.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        response.close();
                    } catch (IOException e) {
                        // IOException posts kind 10. Other exceptions, including JSON parse
                        // errors, post kind 11.
                        handler.post(new CallbackTask2(callback, 10, e));
                    } catch (Exception e) {
                        handler.post(new CallbackTask2(callback, 11, e));
                    }
                    return;
                }
            // Cases 3 and 4 pass argument unchanged to the ResultCallback receiver, as a result or
            // as a message.
            case 3:
                ((ResultCallback) receiver).onResult((AppListResponse) argument);
                return;
            case 4:
                ((ResultCallback) receiver).onMessage((String) argument);
                return;
            case 5:
                {
                    // Unwrap case: onResult needs both isSuccess() and non-null data. A success
                    // with null data is reported through onMessage with the response's message.
                    ApiResponse response = (ApiResponse) receiver;
                    HuaweiDeviceStore callback = (HuaweiDeviceStore) argument;
                    if (response.isSuccess() && response.getData() != null) {
                        callback.onResult((AuthorPublicProfile) response.getData());
                    } else {
                        callback.onMessage(response.getMessage());
                    }
                    return;
                }
            // Error-text cases come in pairs. The IOException case uses one fixed prefix and the
            // Exception case another, each followed by the exception's message; a null message
            // appears as "null" through string concatenation.
            case 6:
                ((HuaweiDeviceStore) receiver).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 7:
                ((HuaweiDeviceStore) receiver).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            case 8:
                {
                    // Same unwrap rule as case 5, delivered through the dispatcher's onSuccess or
                    // onError.
                    ApiResponse response = (ApiResponse) receiver;
                    WatchBridgeDispatcher callback = (WatchBridgeDispatcher) argument;
                    if (response.isSuccess() && response.getData() != null) {
                        callback.onSuccess((CommunityPostListResponse) response.getData());
                    } else {
                        callback.onError(response.getMessage());
                    }
                    return;
                }
            case 9:
                ((WatchBridgeDispatcher) receiver).onError("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 10:
                ((WatchBridgeDispatcher) receiver).onError("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            case 11:
                {
                    // Same unwrap rule, but success or failure is first logged under the tag
                    // ApiService before the callback runs.
                    ApiResponse response = (ApiResponse) receiver;
                    TaskRunnable callback = (TaskRunnable) argument;
                    if (response.isSuccess() && response.getData() != null) {
                        Log.d("ApiService", "checkUpdate \u6210\u529f");
                        callback.onSuccess((UpdateInfo) response.getData());
                    } else {
                        Log.e("ApiService", "checkUpdate \u5931\u8d25: " + response.getMessage());
                        callback.onError(response.getMessage());
                    }
                    return;
                }
            case 12:
                ((TaskRunnable) receiver).onError("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 13:
                ((TaskRunnable) receiver).onError("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            // Cases 14 and 19 are identical, as are 15 and 20; both pairs send formatted error
            // text to a ConversationCallback.
            case 14:
                ((ConversationCallback) receiver).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 15:
                ((ConversationCallback) receiver).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            // Cases 16/17 and 22/23 likewise send the same formatted error text to a
            // ResultCallback.
            case 16:
                ((ResultCallback) receiver).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 17:
                ((ResultCallback) receiver).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            case 18:
                {
                    // Unwrap case for a ConversationDetailResponse, using the same success rule as
                    // case 5.
                    ApiResponse response = (ApiResponse) receiver;
                    ConversationCallback callback = (ConversationCallback) argument;
                    if (response.isSuccess() && response.getData() != null) {
                        callback.onResult((ConversationDetailResponse) response.getData());
                    } else {
                        callback.onMessage(response.getMessage());
                    }
                    return;
                }
            case 19:
                ((ConversationCallback) receiver).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 20:
                ((ConversationCallback) receiver).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            case 21:
                {
                    // Unwrap case that casts data to CommunityPost, using the same success rule as
                    // case 5.
                    ApiResponse response = (ApiResponse) receiver;
                    ResultCallback callback = (ResultCallback) argument;
                    if (response.isSuccess() && response.getData() != null) {
                        callback.onResult((CommunityPost) response.getData());
                    } else {
                        callback.onMessage(response.getMessage());
                    }
                    return;
                }
            case 22:
                ((ResultCallback) receiver).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 23:
                ((ResultCallback) receiver).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            case 24:
                {
                    // Request case: fetches the public footer configuration without
                    // authentication. JSON handling is left to service.parseResponse, with
                    // FooterConfig as the target class.
                    ApiService service = (ApiService) receiver;
                    ConfigListener callback = (ConfigListener) argument;
                    Handler handler = service.mainHandler;
                    try {
                        if (false) {
                            throw new IOException();
                        }
                        String url = ApiService.getBaseUrl().concat("/admin/footer-config/public");
                        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                        builder.url(url);
                        builder.get();
                        okhttp3.Request request = builder.build();
                        okhttp3.OkHttpClient httpClient = service.httpClient;
                        okhttp3.Response response = httpClient.newCall(request).execute();
                        try {
                            ApiResponse apiResponse = service.parseResponse(response.body().string(), FooterConfig.class);
                            // The parsed ApiResponse and the callback go to CallbackTask kind 12
                            // rather than being unwrapped here.
                            handler.post(new CallbackTask(apiResponse, 12, callback));
                        } catch (Throwable error) {
                            try {
                                response.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        response.close();
                    } catch (IOException e) {
                        // IOException goes to NetworkErrorTask and other exceptions to
                        // DebugLogger, both with kind 2.
                        handler.post(new NetworkErrorTask(callback, e, 2));
                    } catch (Exception e) {
                        handler.post(new DebugLogger(callback, e, 2));
                    }
                    return;
                }
            case 25:
                {
                    // Unwrap case for BuildStatus, using the same success rule as case 5.
                    ApiResponse response = (ApiResponse) receiver;
                    BuildCallback callback = (BuildCallback) argument;
                    if (response.isSuccess() && response.getData() != null) {
                        callback.onResult((BuildStatus) response.getData());
                    } else {
                        callback.onMessage(response.getMessage());
                    }
                    return;
                }
            // Error pair for BuildCallback, with the same text format as the other pairs.
            case 26:
                ((BuildCallback) receiver).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 27:
                ((BuildCallback) receiver).onMessage("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            case 28:
                {
                    // Unlike the other unwrap cases, success does not require data: any successful
                    // response calls onResult(null), so the callback never receives a payload.
                    ApiResponse response = (ApiResponse) receiver;
                    PostActionCallback callback = (PostActionCallback) argument;
                    if (response.isSuccess()) {
                        callback.onResult(null);
                    } else {
                        callback.onMessage(response.getMessage());
                    }
                    return;
                }
            // Any taskType not listed above lands here and must carry a PostActionCallback receiver
            // and an IOException argument.
            default:
                ((PostActionCallback) receiver).onMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
        }
    }
}
