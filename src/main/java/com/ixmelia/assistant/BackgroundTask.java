/*
 * Runs one of several background jobs chosen by kind. The constructors pack each job's arguments
 * into the same untyped final fields, and run casts them back. Kind 0 posts a registration request
 * and kind 2 downloads a file to external storage and checks its SHA-256. Both make blocking
 * OkHttp calls and report results or failures by posting a task to a main-thread Handler. Kind 1
 * hands a detail-screen refresh to the activity's UI thread, and any other kind redraws one row of
 * a selection list. Any Throwable that escapes a branch is rethrown unchecked out of run.
 */
package com.ixmelia.assistant;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public final class BackgroundTask implements Runnable {

    /**
     * Selects the branch in run: 0 is registration, 1 is the detail refresh and 2 is the download.
     * Every other value, including the 3 set by the row constructor, falls to the selection-row
     * binding.
     */
    public final int kind;
    /**
     * Per kind, this holds the registration result receiver, a List[] for the refresh, the
     * download callback, or the one-element array holding the selected key.
     */
    public final Object payload;
    /**
     * Per kind, this holds the email, an int[] whose element 0 is a row count, the download
     * directory name, or the row's key.
     */
    public final Serializable text;
    /**
     * Per kind, this holds the ApiService, the AppDetailActivity, the DownloadCallback that
     * supplies the Handler and the OkHttpClient, or the row's activity.
     */
    public final Object target;
    public final Object views;
    public final Object labels;
    /**
     * Per kind, this holds the captcha token, a PointsInfo[], the expected hash (may be null or
     * empty), or the check view.
     */
    public final Object infos;

    /**
     * 下载文件
     */
    public BackgroundTask(DownloadCallback manager, String dirName, DownloadCallback callback, String fileName, String url, String expectedHash) {
        // manager lands in target, and its owner and target fields must hold the Handler and the
        // OkHttpClient. The progress and result tasks are addressed to callback.
        this.kind = 2;
        this.target = manager;
        this.text = dirName;
        this.payload = callback;
        this.views = fileName;
        this.labels = url;
        this.infos = expectedHash;
    }

    @Override
    public void run() {
        try {
            int i = this.kind;
            Object payload = this.payload;
            Serializable text = this.text;
            Object infos = this.infos;
            Object labels = this.labels;
            Object views = this.views;
            Object target = this.target;
            switch (i) {

                case 0: {
                    ApiService apiClient = (ApiService) target;
                    String email = (String) text;
                    String password = (String) views;
                    String code = (String) labels;
                    String captchaToken = (String) infos;
                    Handler handler2 = apiClient.mainHandler;
                    try {
                        // getClass() throws NullPointerException if tokenStore is null. That is
                        // caught below and reported with tag 25, and no request is sent.
                        apiClient.tokenStore.getClass();
                        String baseUrl = ApiService.getBaseUrl();
                        String requestUrl = baseUrl.concat("/user/register");
                        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
                        jsonObject.addProperty("email", email);
                        jsonObject.addProperty("password", password);
                        jsonObject.addProperty("code", code);
                        // A null or empty captcha token is left out of the JSON body entirely.
                        if (captchaToken != null && !captchaToken.isEmpty()) {
                            jsonObject.addProperty("captchaToken", captchaToken);
                        }
                        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(jsonObject.toString(), ApiService.JSON_MEDIA_TYPE);
                        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                        requestBuilder.url(requestUrl);
                        requestBuilder.post(requestBody);
                        okhttp3.Request request = requestBuilder.build();
                        okhttp3.OkHttpClient httpClient = apiClient.httpClient;
                        httpClient.getClass();
                        okhttp3.Response call = httpClient.newCall(request).execute();
                        try {
                            // The body is read as a string and parsed as a LoginResponse. The
                            // result is posted under tag 23 together with payload.
                            ApiResponse parseResponse = apiClient.parseResponse(call.body().string(), LoginResponse.class);
                            handler2.post(new ApiCallbackTask(parseResponse, 23, payload));
                        } catch (Throwable th) {
                            // This is a hand-written try-with-resources: on failure the response
                            // is still closed, and any close error is attached as suppressed
                            // before the rethrow reaches the catches below.
                            try {
                                call.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                        call.close();
                        return;
                    } catch (IOException ioException) {
                        handler2.post(new ApiCallbackTask(payload, 24, ioException));
                        return;
                    } catch (Exception e1) {
                        handler2.post(new ApiCallbackTask(payload, 25, e1));
                        return;
                    }
                }

                case 1: {
                    AppDetailActivity appDetailActivity = (AppDetailActivity) target;
                    // Only element 0 of the int[] is read. The refresh is posted only when it is 3
                    // or more, so a value of 2 does nothing.
                    int rows = ((int[]) text)[0];
                    String[] rowLabels = (String[]) views;
                    List[] lists = (List[]) labels;
                    PointsInfo[] pointsInfos = (PointsInfo[]) infos;
                    List[] rlls = (List[]) payload;
                    if (rows >= 3) {
                        appDetailActivity.runOnUiThread(new app.task.BackgroundTask(appDetailActivity, rowLabels, lists, pointsInfos, rlls, 7));
                    }
                    return;
                }

                case 2: {
                    DownloadCallback callback = (DownloadCallback) target;
                    String dirName = (String) text;
                    DownloadCallback dlCallback = (DownloadCallback) payload;
                    String destFileName = (String) views;
                    String downloadUrl = (String) labels;
                    String expectedHash = (String) infos;
                    // The Handler comes from the callback stored in target, not from dlCallback;
                    // every progress and result task goes through it.
                    Handler mainHandler = (Handler) callback.owner;
                    try {
                        // 创建目标目录
                        File extDir = new File(Environment.getExternalStorageDirectory(), dirName);
                        // mkdirs runs only when the directory is missing. If it fails, tag 25 is
                        // posted with the directory name and no request is made.
                        if (!extDir.exists() && !extDir.mkdirs()) {
                            mainHandler.post(new CallbackTask(dlCallback, 25, dirName));
                            return;
                        }

                        // Any file of that name is deleted first, and its delete result is
                        // ignored; FileOutputStream would truncate it anyway.
                        File destFile = new File(extDir, destFileName);
                        // 如果文件已存在，先删除
                        if (destFile.exists()) destFile.delete();
                        // 发起下载请求
                        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                        requestBuilder.url(downloadUrl);
                        requestBuilder.get();
                        okhttp3.Request request = requestBuilder.build();
                        okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) callback.target;
                        client.getClass();
                        okhttp3.Response call = client.newCall(request).execute();
                        // 下载并验证文件
                        try {
                            okhttp3.Headers headers = call.headers();
                            okhttp3.ResponseBody body = call.body();
                            // A status outside 200–299 skips the body and posts tag 26 with the
                            // Response, which is then closed right after the post.
                            if (call.isSuccessful()) {
                                // 从响应头获取哈希（如果服务器提供）
                                String responseHash = headers.get("X-File-Hash");
                                if (responseHash == null) responseHash = null;
                                headers.get("X-File-Hash-Algorithm");
                                // 如果有传入的哈希，优先使用；否则使用响应头中的哈希
                                if (expectedHash != null && !expectedHash.isEmpty()) {
                                    Log.d("DownloadManager", "使用从已购应用列表获取的哈希值进行验证");
                                }
                                else {
                                    // If the caller's hash is null or empty, the X-File-Hash
                                    // header is used instead. That header may be absent too, which
                                    // leaves expectedHash null.
                                    expectedHash = responseHash;
                                }
                                // contentLength() is -1 when the size is unknown. In that case
                                // bytesWritten never equals it, and only the time check triggers
                                // progress.
                                long totalBytes = body.contentLength();
                                InputStream inputStream = body.byteStream();
                                try {
                                    FileOutputStream fos = new FileOutputStream(destFile);
                                    try {
                                        // 下载文件
                                        byte[] buffer = new byte[8192];
                                        long bytesWritten = 0;
                                        int len;
                                        // Starting at 0 makes the first chunk always post
                                        // progress, because epoch milliseconds are far past 500.
                                        long lastProgressTime = 0;
                                        final long PROGRESS_UPDATE_INTERVAL = 500; // 500ms 更新一次进度

                                        while ((len = inputStream.read(buffer)) != -1) {
                                            fos.write(buffer, 0, len);
                                            bytesWritten += len;

                                            // 节流回调：只在时间间隔或完成时更新进度
                                            long currentTime = System.currentTimeMillis();
                                            // The gap must be strictly over 500 ms. For example,
                                            // with one chunk every 100 ms, posts land at about 0,
                                            // 600 and 1200 ms, plus one at the exact total.
                                            if (currentTime - lastProgressTime > PROGRESS_UPDATE_INTERVAL
                                                    || bytesWritten == totalBytes) {
                                                mainHandler.post(new ProgressTask(dlCallback, bytesWritten, totalBytes, 1));
                                                lastProgressTime = currentTime;
                                            }
                                        }
                                        fos.flush();
                                    } catch (Throwable throwable) {
                                        try {
                                            fos.close();
                                        } catch (Throwable throwable2) {
                                            throwable.addSuppressed(throwable2);
                                        }
                                        throw throwable;
                                    }
                                    fos.close();
                                } catch (Throwable throwable) {
                                    try {
                                        inputStream.close();
                                    } catch (Throwable throwable2) {
                                        throwable.addSuppressed(throwable2);
                                    }
                                    throw throwable;
                                }
                                inputStream.close();
                                // 验证文件完整性
                                boolean isComplete = true;
                                String actualHash = null;
                                if (expectedHash != null && !expectedHash.isEmpty()) {
                                    // A null digest counts as a failure. The comparison ignores
                                    // case, so uppercase and lowercase hex match.
                                    actualHash = DownloadCallback.fileSha256(destFile);
                                    if (actualHash != null) {
                                        isComplete = actualHash.equalsIgnoreCase(expectedHash);
                                        if (!isComplete) {
                                            Log.w("DownloadManager", "文件完整性验证失败: 期望=" + expectedHash + ", 实际=" + actualHash);
                                        } else {
                                            Log.d("DownloadManager", "文件完整性验证成功");
                                        }
                                    } else {
                                        isComplete = false;
                                    }
                                } else {
                                    Log.w("DownloadManager", "响应头中未找到文件哈希值，跳过完整性验证");
                                }
                                boolean finalIsComplete = isComplete;
                                // The result task carries the file, the verdict, the hash used
                                // (null if none) and the computed hash (null if it was never
                                // computed).
                                mainHandler.post(new TaskRunnable(dlCallback, destFile, finalIsComplete, expectedHash, actualHash));
                            } else {
                                mainHandler.post(new CallbackTask(dlCallback, 26, call));
                            }
                        } catch (Throwable throwable) {
                            try {
                                call.close();
                            } catch (Throwable throwable2) {
                                throwable.addSuppressed(throwable2);
                            }
                            throw throwable;
                        }
                        call.close();
                        return;
                    } catch (Exception exception) {
                        String errorMsg = "下载异常: " + exception.getMessage();
                        Log.e("DownloadManager", errorMsg, exception);
                        mainHandler.post(new CallbackTask(dlCallback, 27, exception));
                        return;
                    }
                }

                default: {
                    androidx.appcompat.app.AppCompatActivity screen = (androidx.appcompat.app.AppCompatActivity) target;
                    LinearLayout row = (LinearLayout) views;
                    TextView label = (TextView) labels;
                    TextView check = (TextView) infos;
                    String[] selected = (String[]) payload;
                    // The row is active when its key equals the shared choice in selected[0].
                    // Running the task again after that slot changes redraws the row.
                    boolean active = ((String) text).equals(selected[0]);
                    util.Utils.bindSelectionState(screen, row, label, check, active, false);
                    return;
                }
            }
        } catch (Throwable th3) {
            throw rethrowUnchecked(th3);
        }
    }

    /**
     * Selection-row form: one task per row, all sharing one selected array. Running each task
     * syncs its row with the current choice.
     */
    public BackgroundTask(androidx.appcompat.app.AppCompatActivity activity, LinearLayout row, TextView label, TextView check, String key, String[] selected) {
        this.kind = 3;
        this.target = activity;
        this.views = row;
        this.labels = label;
        this.infos = check;
        this.text = key;
        this.payload = selected;
    }

    /**
     * General form used for kinds 0 and 1. Each argument lands in the field of the same name, so
     * callers must order them to match the casts in run.
     */
    public BackgroundTask(Object target, Serializable text, Serializable views, Serializable labels, Serializable infos, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
        this.views = views;
        this.labels = labels;
        this.infos = infos;
        this.payload = payload;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
