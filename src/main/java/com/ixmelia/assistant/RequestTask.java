/*
 * Background jobs that either call the HTTP API or check an upload, with the kind fixed by the
 * constructor used. Kinds 0 and 1 read the bearer token from the service's tokenStore and send a
 * blocking OkHttp POST. They parse the body with parseResponse and post the outcome as a task to
 * the service's mainHandler, so callbacks run on that handler's thread. execute() blocks the
 * calling thread, and Android rejects network calls on the main thread. Kind 2 fails a Huawei
 * upload transport when the session has stalled.
 */
package com.ixmelia.assistant;

import android.os.Handler;
import android.util.Log;

import com.ixmelia.assistant.bridge.Command;
import com.ixmelia.assistant.bridge.HuaweiNativeBridge;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import util.UrlUtils;
import api.HuaweiDeviceStore;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import com.google.gson.JsonObject;
import app.watch.WatchBridgeDispatcher;

public final class RequestTask implements Runnable {
    /**
     * The meaning of the shared fields depends on kind. id is the watch face id, the post id or
     * the upload generation. content is the activation code, the comment text or the device
     * address. extra is the captcha token, the optional parent id or the step being waited for.
     */
    public final int kind; public final Object owner; public final Object target; public final int id; public final String content; public final Object extra;
    public RequestTask(ApiService owner, HuaweiDeviceStore target, int id, String content, String extra) { super(); this.kind = 0; this.owner = owner; this.target = target; this.id = id; this.content = content; this.extra = extra; }
    public RequestTask(ApiService owner, PostActionCallback target, String content, Integer extra, int id) { super(); this.kind = 1; this.owner = owner; this.target = target; this.content = content; this.extra = extra; this.id = id; }
    public RequestTask(HuaweiNativeBridge owner, String content, Command target, int id, String extra) { super(); this.kind = 2; this.owner = owner; this.content = content; this.target = target; this.id = id; this.extra = extra; }
    /**
     * Kind 0 posts to /watch-face/{id}/redeem-activation-code with a JSON body of code and
     * captchaToken, and a parsed WatchFaceRedeemResult is posted as ApiCallbackTask kind 26. Kind
     * 2 acts only when the map still holds this exact Command and its generation equals id, so a
     * timer left from an earlier generation does nothing. Progress is offset*100/length, rounded:
     * offset 512 of 2048 bytes gives 25, and an empty payload gives 0 rather than dividing by
     * zero. A warning is logged, then onTransportFailed reports the percentage and the awaited
     * step.
     */
    @Override public final void run() { switch (kind) {
        // Without a non-empty token no request is sent, and the callback is told through LoginRequiredTask
        // instead. The response is closed on both paths, and a failure to close is attached as
        // suppressed to the original error. IOException and other exceptions post different task
        // kinds, 27 and 28.
        case 0 -> { ApiService apiClient = ((ApiService) owner); HuaweiDeviceStore redeemCallback = (HuaweiDeviceStore) target; int watchfaceId = this.id; String code = content; String captchaToken = (String) extra; WatchBridgeDispatcher deviceRegistry = apiClient.tokenStore; Handler handler = apiClient.mainHandler; try { String token = deviceRegistry.getToken(); if (token != null && !token.isEmpty()) { String baseUrl = ApiService.getBaseUrl(); String url = baseUrl + "/watch-face/" + watchfaceId + "/redeem-activation-code"; JsonObject json = new JsonObject(); json.addProperty("code", code); json.addProperty("captchaToken", captchaToken); RequestBody body = RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE); Request.Builder requestBuilder = new Request.Builder(); requestBuilder.url(url); requestBuilder.addHeader("Authorization", "Bearer ".concat(token)); requestBuilder.post(body); Request request = requestBuilder.build(); OkHttpClient httpClient = apiClient.httpClient; Response response = httpClient.newCall(request).execute(); try { ApiResponse response2 = apiClient.parseResponse(response.body().string(), WatchFaceRedeemResult.class); { Runnable task = new ApiCallbackTask(response2, 26, redeemCallback); handler.post(task); } } catch (Throwable error) { try { response.close(); } catch (Throwable closeError) { error.addSuppressed(closeError); } throw error; } response.close(); } else handler.post(new LoginRequiredTask(28, redeemCallback)); } catch (IOException e) { { Runnable task2 = new ApiCallbackTask(redeemCallback, 27, e); handler.post(task2); } } catch (Exception e2) { { Runnable task3 = new ApiCallbackTask(redeemCallback, 28, e2); handler.post(task3); } } }
        // Posts to /column/posts/{id}/comments, and parentId joins the body only when non-null.
        // Without a token the callback gets LoginRequiredTask kind 7. The body is parsed with Void
        // as the data type and delivered by ApiResultTask kind 28. An IOException posts
        // ApiResultTask kind 29, and any other exception posts CallbackTask2 kind 0. The response
        // is closed on both paths.
        case 1 -> { ApiService apiClient2 = (ApiService) owner; PostActionCallback postActionCallback = (PostActionCallback) target; String commentText = content; Integer parentId = (Integer) extra; int postId = this.id; WatchBridgeDispatcher deviceRegistry2 = apiClient2.tokenStore; Handler handler2 = apiClient2.mainHandler; try { String token2 = deviceRegistry2.getToken(); if (token2 != null && !token2.isEmpty()) { String baseUrlHttp = ApiService.getBaseUrl(); JsonObject json2 = new JsonObject(); json2.addProperty("content", commentText); if (parentId != null) json2.addProperty("parentId", parentId); RequestBody body2 = RequestBody.create(json2.toString(), ApiService.JSON_MEDIA_TYPE); Request.Builder requestBuilder2 = new Request.Builder(); requestBuilder2.url(baseUrlHttp + "/column/posts/" + postId + "/comments"); requestBuilder2.addHeader("Authorization", "Bearer ".concat(token2)); requestBuilder2.post(body2); Request request2 = requestBuilder2.build(); OkHttpClient client2 = apiClient2.httpClient; Response response3 = client2.newCall(request2).execute(); try { ApiResponse response4 = apiClient2.parseResponse(response3.body().string(), Void.class); { Runnable resultTask = new ApiResultTask(response4, 28, postActionCallback); handler2.post(resultTask); } } catch (Throwable error2) { try { response3.close(); } catch (Throwable closeError2) { error2.addSuppressed(closeError2); } throw error2; } response3.close(); } else handler2.post(new LoginRequiredTask(7, postActionCallback)); } catch (IOException e3) { { Runnable resultTask2 = new ApiResultTask(postActionCallback, 29, e3); handler2.post(resultTask2); } } catch (Exception e4) { { Runnable errorTask = new CallbackTask2(postActionCallback, 0, e4); handler2.post(errorTask); } } }
        // Only report a timeout if this session is still the active upload.
        default -> { HuaweiNativeBridge bridge = (HuaweiNativeBridge) owner; Command command = (Command) target; String label = (String) extra; ConcurrentHashMap<String, Command> sessions = bridge.uploadSessions; String address = content; Command currentSession = sessions.get(address); if (currentSession == command && currentSession.generation == this.id) { int currentProgress = command.data.length <= 0 ? 0 : Math.round((command.offset * 100f) / command.data.length); StringBuilder builder = new StringBuilder("upload inactivity timeout address="); UrlUtils.join(address, " offset=", builder); builder.append(command.offset); builder.append(" progress="); builder.append(currentProgress); builder.append(" waitingFor="); builder.append(label); Log.w("NativeHuawei", builder.toString()); bridge.onTransportFailed(address, "Huawei upload timed out at " + currentProgress + "% while " + label + "."); } }
    } }
}
