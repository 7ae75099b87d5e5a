package com.ixmelia.assistant;

import android.os.Handler;
import android.util.Log;

import com.ixmelia.assistant.agc.AgcInstallRequest;
import com.ixmelia.assistant.agc.AgcProfileDownloader;
import com.ixmelia.assistant.agc.AgcProfileResult;
import com.ixmelia.assistant.agc.AgcSession;
import com.ixmelia.assistant.agc.AgcSessionExpiredException;
import com.ixmelia.assistant.agc.HuaweiAgcProfileStore$Entry;

import java.io.File;
import java.io.IOException;

/**
 * One runnable serves two jobs chosen by mode. 0 publishes a column post; any other value runs the
 * quick-install profile download. The untyped fields are cast per mode, so callers must pass the
 * matching types.
 */
public final class AppTaskRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object style;
    public final Object extra;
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
                a2.i0_2 session = apiClient.session;
                Handler handler = apiClient.mainHandler;
                try {
                    String token = session.A();
                    // A null or empty token ends the job before any request is built and only
                    // notifies the callback.
                    if (token == null || token.isEmpty()) {
                        handler.post(new androidx.lifecycle.a0_2(10, callback));
                        return;
                    }
                    String baseUrl = ApiService.getBaseUrl();
                    h7.q_2 body = new h7.q_2();
                    body.k("title", this.title);
                    body.k("contentMd", this.content);
                    body.k("category", this.category);
                    body.k("cardStyle", cardStyle);
                    // relatedAppId is sent only when it is positive; null or zero leaves the field
                    // out of the body.
                    if (relatedAppId != null && relatedAppId.intValue() > 0) {
                        body.j("relatedAppId", relatedAppId);
                    }
                    // The images field is always present in the body, even though nothing is added
                    // to it.
                    body.h("images", new h7.m_2());
                    f9.d0_2 requestBody = f9.d0_2.create(body.toString(), ApiService.JSON_MEDIA_TYPE);
                    HttpRequestBuilder builder = new HttpRequestBuilder(2);
                    builder.url(baseUrl.concat("/column/posts"));
                    builder.header("Authorization", "Bearer ".concat(token));
                    builder.post(requestBody);
                    f9.x_2 request = new f9.x_2(builder);
                    f9.v_2 httpClient = apiClient.httpClient;
                    try (f9.f0_2 response = new j9.n_2(httpClient, request).c()) {
                        h7.q_2 json = a.a_2.d0(response.g.j()).e();
                        j7.m_2 members = json.a;
                        // A reply without a code is treated as -1, so it is never reported as
                        // success.
                        int code = members.containsKey("code") ? json.m("code").c() : -1;
                        String message;
                        if (members.containsKey("message")) {
                            h7.n_2 messageElement = json.m("message");
                            // A JSON null message is reported as empty
                            if (!(messageElement instanceof h7.p_2)) {
                                message = json.m("message").g();
                            } else {
                                message = "";
                            }
                        } else {
                            message = "";
                        }
                        int postId = 0;
                        // postId stays 0 unless the code is 0 and data is an object that carries
                        // an id.
                        if (code == 0 && members.containsKey("data")) {
                            h7.n_2 dataElement = json.m("data");
                            if (dataElement instanceof h7.q_2) {
                                h7.q_2 data = json.o("data");
                                if (data.a.containsKey("id")) {
                                    postId = data.m("id").c();
                                }
                            }
                        }
                        handler.post(new PostResultRunnable(code, callback, postId, message));
                    }
                } catch (IOException e) {
                    handler.post(new CallbackErrorRunnable(callback, 6, e));
                } catch (Exception e) {
                    handler.post(new CallbackErrorRunnable(callback, 7, e));
                }
                return;
            }
            case 1:
            default: {
                // In other modes, first is the activity, second the session, style the device
                // selection and extra the install request. Title and content go to both the
                // download and the save, and category is the device id.
                AppDetailActivity activity = (AppDetailActivity) this.first;
                AgcSession agcSession = (AgcSession) this.second;
                DeviceAppSelection selection = (DeviceAppSelection) this.style;
                AgcInstallRequest installRequest = (AgcInstallRequest) this.extra;
                try {
                    AgcProfileResult result = new AgcProfileDownloader(activity.getApplicationContext(), agcSession,
                            new QuickInstallProgressListener(activity)).download(activity.appInfo.getAppId(), this.title,
                            this.content);
                    File profileFile = (File) result.file;
                    AppInfo appInfo = activity.appInfo;
                    boolean selfSigned = appInfo != null && "self_sign_upload".equalsIgnoreCase(appInfo.getSignType());
                    String deviceId = this.category;
                    // Self-signed apps discard the downloaded profile without storing it and pass
                    // the result straight to the activity.
                    if (selfSigned) {
                        profileFile.delete();
                        activity.runOnUiThread(new ActivityResultRunnable(activity, deviceId, result, 14));
                        return;
                    }
                    long expiresAt = result.expiresAt;
                    if (expiresAt <= 0L) {
                        // No expiry reported: keep the profile for seven days
                        expiresAt = System.currentTimeMillis() + 604800000L;
                    }
                    // The save reads the downloaded file, so the delete must come after it. The
                    // activity then uses the stored entry's file.
                    HuaweiAgcProfileStore$Entry entry = activity.agcProfileStore.save(profileFile, this.title,
                            (String) result.profileName, this.content, expiresAt);
                    profileFile.delete();
                    File file = entry.getFile();
                    activity.runOnUiThread(new ActivityFileRunnable(activity, deviceId, selection, file, 6));
                    return;
                } catch (AgcSessionExpiredException e) {
                    Log.w("AppDetailActivity", "Quick install AGC session expired stage=" + activity.quickInstallStage, e);
                    activity.runOnUiThread(new ActivityActionRunnable(activity, 20, installRequest));
                } catch (Exception e) {
                    Log.e("AppDetailActivity", "Quick install AGC failed stage=" + activity.quickInstallStage, e);
                    activity.runOnUiThread(new ActivityErrorRunnable(activity, e, 0));
                }
                return;
            }
        }
    }
}
