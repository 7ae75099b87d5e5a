/*
 * Runs one of two blocking jobs off the main thread, chosen by mode, with the untyped fields
 * first, second, style and extra cast to different types in each branch. Mode 0 publishes a column
 * post: it reads the bearer token from the ApiService's token store, sends the post as JSON and
 * posts the parsed code, post id and message back through the service's main Handler. Any other
 * mode prepares an AGC profile for the app shown in an AppDetailActivity. For a self-signed app it
 * hands the result on; otherwise it stores the profile in the activity's profile store and
 * continues on the UI thread. Outcomes reached inside the try blocks, failures included, leave as
 * task objects run on the main thread.
 */
package com.ixmelia.assistant;

import android.os.Handler;
import android.util.Log;

import com.ixmelia.assistant.agc.HuaweiAgcClient;
import com.ixmelia.assistant.agc.HuaweiAgcProfileStore;
import com.ixmelia.assistant.agc.HuaweiAgcSession;
import com.ixmelia.assistant.agc.InstallResult;
import com.ixmelia.assistant.agc.ProfileException;

import java.io.File;
import java.io.IOException;

public final class AppTaskRunnable implements Runnable {
    /**
     * Any value except 0, including 1, takes the AGC profile branch.
     */
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object style;
    public final Object extra;
    /**
     * In mode 0, title, content and category are the post fields. In the other branch, title and
     * content go to prepareProfile and saveEntry, and category is the device id handed to the UI
     * task.
     */
    public final String title;
    public final String content;
    public final String category;

    public AppTaskRunnable(Object first, Object second, String title, String content, String category,
                           Object style, Object extra, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.title = title;
        this.content = content;
        this.category = category;
        this.style = style;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // In mode 0, first is the ApiService, second the callback, style the card style and
                // extra the related app id. These casts sit outside the try, so a wrong type
                // throws out of run.
                ApiService apiClient = (ApiService) this.first;
                PostPublishCallback callback = (PostPublishCallback) this.second;
                String cardStyle = (String) this.style;
                Integer relatedAppId = (Integer) this.extra;
                app.watch.WatchBridgeDispatcher session = apiClient.tokenStore;
                Handler handler = apiClient.mainHandler;
                try {
                    // A null or empty token ends the job before any request is built, and
                    // LoginRequiredTask is posted instead of a result.
                    String token = session.getToken();
                    if (token == null || token.isEmpty()) {
                        handler.post(new LoginRequiredTask(10, callback));
                        return;
                    }
                    String baseUrl = ApiService.getBaseUrl();
                    com.google.gson.JsonObject body = new com.google.gson.JsonObject();
                    body.addProperty("title", this.title);
                    body.addProperty("contentMd", this.content);
                    body.addProperty("category", this.category);
                    body.addProperty("cardStyle", cardStyle);
                    // relatedAppId is sent only when positive, so null, 0 or a negative id leaves
                    // the key out of the body.
                    if (relatedAppId != null && relatedAppId.intValue() > 0) {
                        body.addProperty("relatedAppId", relatedAppId);
                    }
                    body.add("images", new com.google.gson.JsonArray());
                    okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(body.toString(), ApiService.JSON_MEDIA_TYPE);
                    okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                    builder.url(baseUrl.concat("/column/posts"));
                    builder.header("Authorization", "Bearer ".concat(token));
                    builder.post(requestBody);
                    okhttp3.Request request = builder.build();
                    okhttp3.OkHttpClient httpClient = apiClient.httpClient;
                    // execute blocks the calling thread, and try-with-resources closes the
                    // response after parsing. The body is parsed whatever the HTTP status. A body
                    // that is not a JSON object throws a runtime exception that ends in the code 7
                    // branch.
                    try (okhttp3.Response response = httpClient.newCall(request).execute()) {
                        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
                        java.util.Map<String, com.google.gson.JsonElement> members = json.asMap();
                        // A missing code becomes -1, so it can never match the success value 0.
                        // Example: {"code":0,"data":{"id":42}} gives code 0, message "" and postId
                        // 42.
                        int code = members.containsKey("code") ? json.get("code").getAsInt() : -1;
                        String message;
                        if (members.containsKey("message")) {
                            com.google.gson.JsonElement messageElement = json.get("message");
                            // A JSON null message is reported as empty
                            if (!(messageElement instanceof com.google.gson.JsonNull)) {
                                message = json.get("message").getAsString();
                            } else {
                                message = "";
                            }
                        } else {
                            message = "";
                        }
                        int postId = 0;
                        // postId stays 0 unless the code is 0 and data is a JSON object holding
                        // id.
                        if (code == 0 && members.containsKey("data")) {
                            com.google.gson.JsonElement dataElement = json.get("data");
                            if (dataElement instanceof com.google.gson.JsonObject) {
                                com.google.gson.JsonObject data = json.getAsJsonObject("data");
                                if (data.has("id")) {
                                    postId = data.get("id").getAsInt();
                                }
                            }
                        }
                        handler.post(new CommentActionRunnable(code, callback, postId, message));
                    }
                } catch (IOException e) {
                    handler.post(new CallbackTask2(callback, 6, e));
                } catch (Exception e) {
                    handler.post(new CallbackTask2(callback, 7, e));
                }
                return;
            }
            case 1:
            default: {
                AppDetailActivity activity = (AppDetailActivity) this.first;
                HuaweiAgcProfileStore agcSession = (HuaweiAgcProfileStore) this.second;
                DeviceAppSelection selection = (DeviceAppSelection) this.style;
                HuaweiAgcSession installRequest = (HuaweiAgcSession) this.extra;
                try {
                    // prepareProfile receives the app name and this runnable's title and content.
                    // Its result supplies the file, profile name and expiry used below.
                    InstallResult result = new HuaweiAgcClient(activity.getApplicationContext(), agcSession,
                            new HuaweiLoginCallback(activity)).prepareProfile(activity.appInfo.getName(), this.title,
                            this.content);
                    File profileFile = (File) result.file;
                    AppInfo appInfo = activity.appInfo;
                    // The signing type is compared case-insensitively.
                    boolean selfSigned = appInfo != null && "self_sign_upload".equalsIgnoreCase(appInfo.getSigningType());
                    String deviceId = this.category;
                    if (selfSigned) {
                        // For a self-signed app the prepared file is deleted and not stored, and
                        // ApiTaskRunnable action 14 receives the whole result on the UI thread.
                        profileFile.delete();
                        activity.runOnUiThread(new ApiTaskRunnable(activity, deviceId, result, 14));
                        return;
                    }
                    long expiresAt = result.expiresAt;
                    if (expiresAt <= 0L) {
                        // No expiry reported: keep the profile for seven days
                        expiresAt = System.currentTimeMillis() + 604800000L;
                    }
                    // saveEntry is given the prepared file before that file is deleted, and the UI
                    // task gets the stored entry's file, not the prepared one.
                    HuaweiAgcProfileStore.Entry entry = activity.profileStore.saveEntry(profileFile, this.title,
                            (String) result.profileName, this.content, expiresAt);
                    profileFile.delete();
                    File file = entry.getFile();
                    activity.runOnUiThread(new TaskRunnable2(activity, deviceId, selection, file, 6));
                    return;
                } catch (ProfileException e) {
                    Log.w("AppDetailActivity", "Quick install AGC session expired stage=" + activity.statusMessage, e);
                    activity.runOnUiThread(new CallbackTask(activity, 20, installRequest));
                } catch (Exception e) {
                    Log.e("AppDetailActivity", "Quick install AGC failed stage=" + activity.statusMessage, e);
                    activity.runOnUiThread(new ShowErrorTask(activity, e, 0));
                }
                return;
            }
        }
    }
}
