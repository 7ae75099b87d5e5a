package com.ixmelia.assistant;

import android.os.Handler;
import android.util.Log;

import api.RedeemCallback;
import app.watch.WatchBridgeDispatcher;
import update.UpdateCallback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one of several actions chosen by taskType. Receiver and argument are cast to whatever that
 * case expects, so a mismatched pair fails with ClassCastException when run. Cases 0, 1, 2 and 24
 * perform a request and post every outcome to service.mainHandler; the other cases deliver an
 * already known outcome to a callback.
 */
public final class ApiResultTask implements Runnable {
    public final int taskType;
    public final Object receiver;
    public final Object argument;

    public ApiResultTask(Object receiver, int taskType, Object argument) {
        this.taskType = taskType;
        this.receiver = receiver;
        this.argument = argument;
    }

    /**
     * Every case returns on its own. A new type needs its own case above default, or it will be
     * handled as an ActionCallback network failure.
     */
    @Override
    public final void run() {
        switch (taskType) {
            // Fetches the first page of points transactions, up to 50 per page. A stored token is
            // required.
            case 0:
                {
                    ApiService service = (ApiService) receiver;
                    PointsCallback callback = (PointsCallback) argument;
                    WatchBridgeDispatcher tokenStore = service.tokenStore;
                    Handler handler = service.mainHandler;
                    h7.k gson = service.gson;
                    try {
                        if (false) {
                            throw new IOException();
                        }
                        String token = tokenStore.getToken();
                        // Without a non-empty token no request is sent, and the callback gets
                        // AuthErrorRunnable with 0 instead.
                        if (token != null && !token.isEmpty()) {
                            String url = ApiService.getBaseUrl().concat("/points/transactions?page=1&pageSize=50");
                            UpdateManager builder = new UpdateManager(2);
                            builder.setUrl(url);
                            builder.addHeader("Authorization", "Bearer ".concat(token));
                            builder.get();
                            f9.x_2 request = new f9.x_2(builder);
                            f9.v_2 httpClient = service.httpClient;
                            f9.f0_2 response = new j9.n_2(httpClient, request).c();
                            try {
                                // The whole body is parsed as one JSON object. Unlike case 2,
                                // there is no fallback here when "code" is absent.
                                h7.q_2 json = a.a_2.d0(response.g.j()).e();
                                j7.m_2 members = json.a;
                                int code = json.m("code").c();
                                String message;
                                // A missing or JSON-null "message" becomes an empty string, so
                                // message is never null.
                                if (members.containsKey("message")) {
                                    h7.n_2 messageElement = json.m("message");
                                    if (!(messageElement instanceof h7.p_2)) {
                                        message = json.m("message").g();
                                    } else {
                                        message = "";
                                    }
                                } else {
                                    message = "";
                                }
                                List list;
                                // The transaction list may come as "data" itself or under one of several keys.
                                extract: {
                                    // Only a code of 0 yields a list. An array "data" is used as
                                    // it is. For an object, "transactions", "list" and "records"
                                    // are tried in that order and the first non-null one wins, so
                                    // {"list":[…],"records":[…]} reads "list". A null
                                    // "transactions" or "list" falls through to the next key, but
                                    // a null "records" leaves no list.
                                    if (code == 0 && members.containsKey("data")) {
                                        h7.n_2 data = json.m("data");
                                        if (!(data instanceof h7.p_2)) {
                                            h7.n_2 dataElement = json.m("data");
                                            if (dataElement instanceof h7.m_2) {
                                                list = (List) gson.a(dataElement, new PointsTransactionListType().b);
                                            } else if (dataElement instanceof h7.q_2) {
                                                h7.q_2 dataObject = dataElement.e();
                                                j7.m_2 dataMembers = dataObject.a;
                                                if (dataMembers.containsKey("transactions")) {
                                                    h7.n_2 transactions = dataObject.m("transactions");
                                                    if (!(transactions instanceof h7.p_2)) {
                                                        list = (List) gson.a(dataObject.m("transactions"), new PointsTransactionTypeToken().b);
                                                        break extract;
                                                    }
                                                }
                                                if (dataMembers.containsKey("list")) {
                                                    h7.n_2 listElement = dataObject.m("list");
                                                    if (!(listElement instanceof h7.p_2)) {
                                                        list = (List) gson.a(dataObject.m("list"), new PointsTransactionListFieldType().b);
                                                        break extract;
                                                    }
                                                }
                                                if (dataMembers.containsKey("records")) {
                                                    h7.n_2 records = dataObject.m("records");
                                                    if (!(records instanceof h7.p_2)) {
                                                        list = (List) gson.a(dataObject.m("records"), new PointsTransactionRecordsType().b);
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
                                // The callback always gets a list here. A non-zero code, absent
                                // data or an unknown shape gives an empty one, so {"code":3} posts
                                // code 3 with [].
                                List result = list == null ? new ArrayList<>() : list;
                                handler.post(new ApiCallRunnable(code, callback, result, message, 11));
                            } catch (Throwable error) {
                                // The response is closed on failure too. A failing close is
                                // attached as suppressed, so the original error is the one that
                                // propagates.
                                try {
                                    response.close();
                                } catch (Throwable closeError) {
                                    error.addSuppressed(closeError);
                                }
                                throw error;
                            }
                            // The success path closes only after posting, which is safe because
                            // the callback gets the parsed list, not the body.
                            response.close();
                        } else {
                            handler.post(new AuthErrorRunnable(callback, 0));
                        }
                    } catch (IOException e) {
                        // Transport failures and all other failures go to different runnables. The
                        // latter also prints the stack trace and reuses the auth-error runnable
                        // with 1.
                        handler.post(new ResponseTask(callback, 13, e));
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new AuthErrorRunnable(callback, 1));
                    }
                    return;
                }
            // Fetches the test app list without an Authorization header. Unlike case 0, the posted
            // list is null when the code is non-zero or "data" is absent or null.
            case 1:
                {
                    ApiService service = (ApiService) receiver;
                    ListResultCallback callback = (ListResultCallback) argument;
                    Handler handler = service.mainHandler;
                    try {
                        if (false) {
                            throw new IOException();
                        }
                        String baseUrl = ApiService.getBaseUrl();
                        StringBuilder url = new StringBuilder(baseUrl.concat("/app/test-apps"));
                        UpdateManager builder = new UpdateManager(2);
                        builder.setUrl(url.toString());
                        builder.get();
                        f9.x_2 request = new f9.x_2(builder);
                        f9.v_2 httpClient = service.httpClient;
                        f9.f0_2 response = new j9.n_2(httpClient, request).c();
                        try {
                            h7.q_2 json = a.a_2.d0(response.g.j()).e();
                            j7.m_2 members = json.a;
                            int code = json.m("code").c();
                            String message;
                            if (members.containsKey("message")) {
                                h7.n_2 messageElement = json.m("message");
                                if (!(messageElement instanceof h7.p_2)) {
                                    message = json.m("message").g();
                                } else {
                                    message = "";
                                }
                            } else {
                                message = "";
                            }
                            List list;
                            if (code == 0 && members.containsKey("data")) {
                                h7.n_2 data = json.m("data");
                                if (!(data instanceof h7.p_2)) {
                                    list = (List) service.gson.a(json.m("data"), new TestAppListType().b);
                                } else {
                                    list = null;
                                }
                            } else {
                                list = null;
                            }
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
                        handler.post(new CallbackTask(callback, 16, e));
                    } catch (Exception e) {
                        handler.post(new CallbackTask(callback, 17, e));
                    }
                    return;
                }
            // Fetches the watch-face list. The token is optional here and is added only when
            // non-empty.
            case 2:
                {
                    ApiService service = (ApiService) receiver;
                    ListResultCallback callback = (ListResultCallback) argument;
                    WatchBridgeDispatcher tokenStore = service.tokenStore;
                    Handler handler = service.mainHandler;
                    try {
                        if (false) {
                            throw new IOException();
                        }
                        String url = ApiService.getBaseUrl().concat("/watch-face/list");
                        UpdateManager builder = new UpdateManager(2);
                        builder.setUrl(url);
                        builder.get();
                        String token = tokenStore.getToken();
                        if (token != null && !token.isEmpty()) {
                            builder.addHeader("Authorization", "Bearer ".concat(token));
                        }
                        f9.v_2 httpClient = service.httpClient;
                        f9.x_2 request = new f9.x_2(builder);
                        f9.f0_2 response = new j9.n_2(httpClient, request).c();
                        try {
                            h7.q_2 json = a.a_2.d0(response.g.j()).e();
                            j7.m_2 members = json.a;
                            // A body without "code" counts as a failure with -1.
                            int code = members.containsKey("code") ? json.m("code").c() : -1;
                            String message;
                            if (members.containsKey("message")) {
                                h7.n_2 messageElement = json.m("message");
                                if (!(messageElement instanceof h7.p_2)) {
                                    message = json.m("message").g();
                                } else {
                                    message = "";
                                }
                            } else {
                                message = "";
                            }
                            // A non-zero code delivers only the message, while 0 converts "data"
                            // into the list.
                            if (code != 0) {
                                handler.post(new CallbackTask(callback, 8, message));
                            } else {
                                Type listType = new WatchFaceListType().b;
                                List list = (List) service.gson.a(json.m("data"), listType);
                                handler.post(new CallbackTask(callback, 9, list));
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
                        handler.post(new CallbackTask(callback, 10, e));
                    } catch (Exception e) {
                        handler.post(new CallbackTask(callback, 11, e));
                    }
                    return;
                }
            case 3:
                ((AppListCallback) receiver).onSuccess((AppListResponse) argument);
                return;
            case 4:
                ((AppListCallback) receiver).onError((String) argument);
                return;
            // This case and the other ApiResponse cases (8, 11, 18, 21, 25) report success only
            // when isSuccess() holds and data is non-null. A success flag with null data goes to
            // onError with the response message.
            case 5:
                {
                    ApiResponse response = (ApiResponse) receiver;
                    RedeemCallback callback = (RedeemCallback) argument;
                    if (response.isSuccess() && response.getData() != null) {
                        callback.onSuccess((AuthorPublicProfile) response.getData());
                    } else {
                        callback.onError(response.getMessage());
                    }
                    return;
                }
            // Error cases come in pairs for each callback type. An IOException gets one fixed
            // prefix and any other Exception another, each followed by getMessage(). A null
            // message is appended as the text "null".
            case 6:
                ((RedeemCallback) receiver).onError("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 7:
                ((RedeemCallback) receiver).onError("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            case 8:
                {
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
                    ApiResponse response = (ApiResponse) receiver;
                    UpdateCallback callback = (UpdateCallback) argument;
                    if (response.isSuccess() && response.getData() != null) {
                        // This is the only delivery case that also logs, under tag "ApiService",
                        // before invoking the callback.
                        Log.d("ApiService", "checkUpdate \u6210\u529f");
                        callback.onSuccess((UpdateInfo) response.getData());
                    } else {
                        Log.e("ApiService", "checkUpdate \u5931\u8d25: " + response.getMessage());
                        callback.onError(response.getMessage());
                    }
                    return;
                }
            case 12:
                ((UpdateCallback) receiver).onError("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 13:
                ((UpdateCallback) receiver).onError("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            case 14:
                ((ConversationCallback) receiver).onError("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 15:
                ((ConversationCallback) receiver).onError("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            case 16:
                ((ResultCallback) receiver).onError("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 17:
                ((ResultCallback) receiver).onError("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            case 18:
                {
                    ApiResponse response = (ApiResponse) receiver;
                    ConversationCallback callback = (ConversationCallback) argument;
                    if (response.isSuccess() && response.getData() != null) {
                        callback.onSuccess((ConversationDetailResponse) response.getData());
                    } else {
                        callback.onError(response.getMessage());
                    }
                    return;
                }
            case 19:
                ((ConversationCallback) receiver).onError("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 20:
                ((ConversationCallback) receiver).onError("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            case 21:
                {
                    ApiResponse response = (ApiResponse) receiver;
                    PostCallback callback = (PostCallback) argument;
                    if (response.isSuccess() && response.getData() != null) {
                        callback.onSuccess((CommunityPost) response.getData());
                    } else {
                        callback.onError(response.getMessage());
                    }
                    return;
                }
            case 22:
                ((PostCallback) receiver).onError("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 23:
                ((PostCallback) receiver).onError("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            // Fetches the public footer config with no token. Turning the body into an ApiResponse
            // is left to service.parseResponse, and the result goes on through ResponseTask
            // together with the callback.
            case 24:
                {
                    ApiService service = (ApiService) receiver;
                    FooterConfigCallback callback = (FooterConfigCallback) argument;
                    Handler handler = service.mainHandler;
                    try {
                        if (false) {
                            throw new IOException();
                        }
                        String url = ApiService.getBaseUrl().concat("/admin/footer-config/public");
                        UpdateManager builder = new UpdateManager(2);
                        builder.setUrl(url);
                        builder.get();
                        f9.x_2 request = new f9.x_2(builder);
                        f9.v_2 httpClient = service.httpClient;
                        f9.f0_2 response = new j9.n_2(httpClient, request).c();
                        try {
                            ApiResponse apiResponse = service.parseResponse(response.g.j(), FooterConfig.class);
                            handler.post(new ResponseTask(apiResponse, 12, callback));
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
                        // IOException and other exceptions are passed to separate task classes,
                        // both with 2.
                        handler.post(new IoErrorTask(callback, e, 2));
                    } catch (Exception e) {
                        handler.post(new ErrorTask(callback, e, 2));
                    }
                    return;
                }
            case 25:
                {
                    ApiResponse response = (ApiResponse) receiver;
                    BuildStatusCallback callback = (BuildStatusCallback) argument;
                    if (response.isSuccess() && response.getData() != null) {
                        callback.onSuccess((BuildStatus) response.getData());
                    } else {
                        callback.onError(response.getMessage());
                    }
                    return;
                }
            case 26:
                ((BuildStatusCallback) receiver).onError("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
            case 27:
                ((BuildStatusCallback) receiver).onError("\u89e3\u6790\u54cd\u5e94\u5931\u8d25: " + ((Exception) argument).getMessage());
                return;
            // Unlike the other ApiResponse cases, data is ignored here and onSuccess always
            // receives null.
            case 28:
                {
                    ApiResponse response = (ApiResponse) receiver;
                    ActionCallback callback = (ActionCallback) argument;
                    if (response.isSuccess()) {
                        callback.onSuccess(null);
                    } else {
                        callback.onError(response.getMessage());
                    }
                    return;
                }
            // Any taskType not listed above lands here and must carry an ActionCallback receiver
            // and an IOException argument.
            default:
                ((ActionCallback) receiver).onError("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + ((IOException) argument).getMessage());
                return;
        }
    }
}
