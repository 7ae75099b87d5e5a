/*
 * One callback type serves many screens: the integer kind decides, in each callback method, what
 * the untyped slots target, holder and owner are cast to and how they are used. Kinds 0 and 1
 * store a fetched value in a one-element array, increment a shared counter and rerun a
 * BackgroundTask. Other kinds update the login, main, device-content, download-manager or
 * watch-face screens with sent-code, error, icon, progress or downloaded-file results. Kind 4
 * instead holds an activity, an ApiService and a GT3GeetestUtils, so that startCaptcha and
 * enqueueDownload can run a captcha flow and queue requests on the service executor.
 */
package com.ixmelia.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import api.HuaweiDeviceStore;
import captcha.CaptchaCallback;
import ui.ErrorDialogHelper;
import app.watch.WatchBridgeDispatcher;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.ixmelia.assistant.bridge.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class DownloadCallback implements ResultCallback, RequestCallback {
    // Selects which screen and operation this callback instance serves
    public final int kind;
    /**
     * Untyped slots whose meaning depends on kind; each must hold the type its kind casts it to,
     * or the cast throws ClassCastException.
     */
    public Object target;
    public Object holder;
    public Object owner;

    /**
     * Kind 2 has no case of its own, so every method takes its default branch: device-content icon
     * handling on a result and watch-face handling otherwise; the slots stay null until assigned.
     */
    public DownloadCallback() {
        this.kind = 2;
    }

    /**
     * Success path; the runtime type of object depends on kind, and any kind without a case is
     * treated as a device-content icon lookup.
     */
    @Override
    public void onResult(Object object) {
        switch (kind) {
        case 0: {
            // The value is stored before the counter is incremented and the owner task rerun, so
            // the task sees both together.
            PointsInfo total = (PointsInfo) object;
            ((PointsInfo[]) target)[0] = total;
            ((int[]) holder)[0] += 1;
            ((BackgroundTask) owner).run();
            break;
        }
        case 1: {
            // A null list becomes an empty one, so after this branch the slot never holds null.
            List result = (List) object;
            ((List[]) target)[0] = result != null ? result : new ArrayList<>();
            ((int[]) holder)[0] = ((int[]) holder)[0] + 1;
            ((BackgroundTask) owner).run();
            break;
        }
        case 7: {
            UserInfo data = (UserInfo) object;
            ApiService service = (ApiService) holder;
            MainActivity activity = (MainActivity) owner;
            WatchBridgeDispatcher registry = (WatchBridgeDispatcher) target;
            // The profile is saved whether or not the e-mail is verified; an unverified e-mail
            // only adds a prompt, and the follow-up request below is queued in both cases.
            registry.saveUserInfo(data);
            if (!data.isEmailVerified()) {
                String email = data.getEmail();
                boolean skipLogin = MainActivity.skipLoginOnce;
                new AlertDialog.Builder(activity).setTitle("邮箱验证").setMessage("您的邮箱尚未验证，验证后可享受完整服务。是否现在验证？").setPositiveButton("立即验证", new SettingsDialogClickListener(activity, email, service, registry, 1)).setNegativeButton("稍后再说", null).setCancelable(true).show();
            }
            boolean skipLogin = MainActivity.skipLoginOnce;
            // Queues a follow-up CallbackTask2 on the service executor, with a HuaweiDeviceStore
            // built around the registry as its callback.
            HuaweiDeviceStore redeemCallback = new HuaweiDeviceStore(16, registry);
            service.executor.execute(new CallbackTask2(service, 23, redeemCallback));
            break;
        }
        case 8: {
            Void unused = (Void) object;
            ((ProgressBar) target).setVisibility(View.GONE);
            Toast.makeText((MainActivity) owner, "验证码已发送", Toast.LENGTH_SHORT).show();
            Button button = (Button) holder;
            boolean skipLogin = MainActivity.skipLoginOnce;
            new CodeCountdownTimer(button, 2).start();
            break;
        }
        case 5: {
            Void unused2 = (Void) object;
            ((ProgressBar) target).setVisibility(View.GONE);
            // Same handling as kind 8, but for LoginActivity and with countdown variant 0 instead
            // of 2.
            Toast.makeText((LoginActivity) owner, "验证码已发送", Toast.LENGTH_SHORT).show();
            Button button2 = (Button) holder;
            int defaultState = LoginActivity.DEFAULT_STATE;
            new CodeCountdownTimer(button2, 0).start();
            break;
        }
        default: {
            List list = (List) object;
            // Icon lookup for one device: its id leaves the pending set and is mapped to an icon
            // URL, or to null when no app with an icon is found.
            WatchDeviceContentActivity activity2 = (WatchDeviceContentActivity) owner;
            HashSet pending = activity2.itemSet;
            String deviceId = (String) target;
            pending.remove(deviceId);
            HashMap urls = activity2.itemMap;
            String packageName = (String) holder;
            String url = null;
            if (list != null && !list.isEmpty()) {
                // Example: for apps A (no icon), B (icon, other package) and C (icon, wanted
                // package), the loop skips A, keeps B as the fallback and stops at C. Without C,
                // B's icon is used once the iterator runs out.
                String wanted = packageName.trim();
                Iterator iterator = list.iterator();
                // First app with an icon is the fallback when no package matches
                AppInfo fallback = null;
                while (true) {
                    if (!iterator.hasNext()) {
                        if (fallback != null) {
                            url = activity2.resolveUrl(fallback.getIcon());
                        }
                        break;
                    }
                    AppInfo app = (AppInfo) iterator.next();
                    if (app != null && !TextUtils.isEmpty(app.getIcon())) {
                        if (fallback == null) {
                            fallback = app;
                        }
                        if (TextUtils.equals(wanted, app.getPackageName())) {
                            url = activity2.resolveUrl(app.getIcon());
                            break;
                        }
                    }
                }
            }
            // The entry is put even when url is null, so the map marks the lookup as answered.
            urls.put(deviceId, url);
            androidx.recyclerview.widget.RecyclerView.Adapter adapter = activity2.adapter;
            // The whole list is redrawn, and only when an adapter exists.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }
}

    @Override
    public void onMessage(String message) {
        // Failure path; kinds 0 and 1 mirror onResult with an empty value, so the counter still
        // advances.
        switch (kind) {
        case 0: {
            ((PointsInfo[]) target)[0] = null;
            ((int[]) holder)[0] = ((int[]) holder)[0] + 1;
            ((BackgroundTask) owner).run();
            break;
        }
        case 1: {
            ((List[]) target)[0] = new ArrayList<>();
            ((int[]) holder)[0] = ((int[]) holder)[0] + 1;
            ((BackgroundTask) owner).run();
            break;
        }
        case 5: {
            ((ProgressBar) target).setVisibility(View.GONE);
            ((Button) holder).setEnabled(true);
            Toast.makeText((LoginActivity) owner, "发送失败: " + message, Toast.LENGTH_SHORT).show();
            break;
        }
        case 6: {
            String error = message;
            // Any pending action runs before the error is shown; an empty or null message is
            // replaced by a generic retry text.
            Runnable pendingAction = (Runnable) holder;
            if (pendingAction != null) {
                pendingAction.run();
            }
            LoginActivity activity = (LoginActivity) owner;
            if (TextUtils.isEmpty(message)) {
                error = "验证失败，请重试";
            }
            int defaultState = LoginActivity.DEFAULT_STATE;
            activity.showError(error);
            break;
        }
        case 7: {
            MainActivity activity2 = (MainActivity) owner;
            boolean skipLogin = MainActivity.skipLoginOnce;
            // Only messages about a missing login, a missing or banned user, or a token or JWT
            // clear the stored token, user info and background and return to the login screen.
            // Only the token and JWT checks ignore case. Any other message, or null, keeps the
            // local session and shows a network warning instead.
            if (message != null) {
                String lowerCase = message.toLowerCase();
                if (message.contains("未登录") || message.contains("用户不存在") || message.contains("账号已被封禁") || lowerCase.contains("token") || lowerCase.contains("jwt")) {
                    ((SharedPreferences) ((WatchBridgeDispatcher) this.target).prefs).edit().remove("token").remove("user_info")
                            .remove("background_url").apply();
                    Intent intent = new Intent(activity2, LoginActivity.class);
                    intent.setFlags(268468224);
                    activity2.startActivity(intent);
                    // The return skips the warning toast after the login screen has been started.
                    activity2.finish();
                    return;
                }
            }
            Log.w("MainActivity", "Startup login check failed, keeping local session: " + message);
            Toast.makeText(activity2, "网络不稳定，已保留登录状态", Toast.LENGTH_SHORT).show();
            break;
        }
        case 8: {
            ((ProgressBar) target).setVisibility(View.GONE);
            ((Button) holder).setEnabled(true);
            Toast.makeText((MainActivity) owner, "发送失败: " + message, Toast.LENGTH_SHORT).show();
            break;
        }
        case 9: {
            Activity activity3 = (Activity) target;
            // Kind 9 keeps an Activity in target and forwards the message to its UI thread through
            // a UiActionTask built with code 10.
            activity3.runOnUiThread(
                    new UiActionTask(this, 10, message));
            break;
        }
        case 10: {
            WatchDeviceContentActivity activity4 = (WatchDeviceContentActivity) owner;
            String deviceId = (String) target;
            // Failure matches an empty icon lookup: the device leaves the pending set and maps to
            // null.
            activity4.itemSet.remove(deviceId);
            activity4.itemMap.put(deviceId, null);
            androidx.recyclerview.widget.RecyclerView.Adapter adapter = activity4.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            break;
        }
        case 3: {
            DownloadManagerActivity activity = (DownloadManagerActivity) owner;
            String appId = (String) target;
            String reason = (String) holder;
            // Resets the progress display and removes the app from the shared handler when one is
            // registered. The status text adds a colon and the holder reason only when the reason
            // is non-empty, while the toast text uses the callback message.
            activity.progressBar.setIndeterminate(false);
            activity.speedView.setText("");
            if (appId != null) {
                PurchasedAppsCallback handler = DownloadFragment.sharedHandler;
                if (handler != null) {
                    handler.removeApp(appId);
                }
            }
            if (reason == null) {
                reason = "";
            }
            activity.statusView.setText("下载失败" + (!reason.isEmpty() ? "：" + reason : ""));
            String toastText = "下载失败: " + message;
            // The toast appears only when ErrorDialogHelper.tryShow returns false.
            if (!ErrorDialogHelper.tryShow(activity, toastText)) {
                Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
            }
            break;
        }
        default: {
            WatchFaceDetailActivity activity6 = (WatchFaceDetailActivity) owner;
            int defaultState = WatchFaceDetailActivity.DEFAULT_STATE;
            // The install state is reset first; the message dialog is the fallback when the error
            // helper does not handle the error.
            activity6.resetInstallState();
            if (!ErrorDialogHelper.tryShow(activity6, message)) {
                activity6.showMessageDialog("下载失败", message, "知道了", null, null, null);
            }
            break;
        }
    }
}

    /**
     * Kind 9 forwards raw byte counts to the UI thread; every other kind turns them into a whole
     * percentage for the watch-face install screen.
     */
    public void onProgress(long loaded, long total) {
        switch (kind) {
        case 9: {
            ((Activity) target).runOnUiThread(
                    new DownloadProgressTask(this, loaded, total, 1));
            break;
        }
        default: {
            WatchFaceDetailActivity activity = (WatchFaceDetailActivity) owner;
            if (activity.installMessageText != null && total > 0) {
                // Example: 512 of 2048 bytes gives 51200/2048 = 25. The total > 0 check avoids
                // division by zero, and the result is kept within 0..100.
                int progress = (int) Math.max(0L, Math.min(100L, (loaded * 100L) / total));
                activity.runOnUiThread(
                        new UploadProgressTask(progress, 3, this));
            }
            break;
        }
    }
}

    /**
     * Kind 9 hands the file, the message and the UpdateInfo in holder to the UI thread; every
     * other kind records the watch-face package locally and then installs it.
     */
    public void onDownloaded(File file, String message) {
        switch (kind) {
        case 9: {
            ((Activity) target).runOnUiThread(
                    new TaskRunnable2(this, (UpdateInfo) holder, file, message, 8));
            break;
        }
        default: {
            WatchFaceDetailActivity activity = (WatchFaceDetailActivity) owner;
            // The package is described from the activity's watch-face info and the target device
            // uid; a null holder gives an empty device name.
            LocalWatchFacePackage localWatchFacePackage = new LocalWatchFacePackage(0);
            localWatchFacePackage.setWatchFaceId(activity.watchFaceInfo.getId());
            localWatchFacePackage.setWatchFaceName(activity.watchFaceInfo.getName());
            localWatchFacePackage.setVersion(activity.watchFaceInfo.getVersion());
            localWatchFacePackage.setDeviceUid((String) target);
            localWatchFacePackage.setDeviceName(holder == null ? "" : ((DeviceInfo) holder).name);
            localWatchFacePackage.setDeviceModel(holder == null ? "" : ((DeviceInfo) holder).name);
            DownloadManager store = activity.localPackageStore;
            // Holding the store's lock around load, edit and save keeps other code that locks the
            // same store from interleaving its own update.
            synchronized (store) {
                // With a null file nothing is saved, but the install call below still runs with
                // this package.
                if (file != null) {
                    // A random UUID is assigned only when the package has no id yet.
                    if (TextUtils.isEmpty(localWatchFacePackage.getPackageId())) {
                        localWatchFacePackage.setPackageId(UUID.randomUUID().toString());
                    }
                    localWatchFacePackage.setLocalPath(file.getAbsolutePath());
                    localWatchFacePackage.setFileSize(file.exists() ? file.length() : 0L);
                    localWatchFacePackage.setDownloadedAt(System.currentTimeMillis());
                    List packages = store.loadPackages();
                    boolean replaced = false;
                    // An entry with the same watch-face id, version and device uid is replaced in
                    // place; otherwise the package is appended.
                    for (int index = 0; index < packages.size(); index++) {
                        LocalWatchFacePackage existing = (LocalWatchFacePackage) packages.get(index);
                        if (existing.getWatchFaceId() == localWatchFacePackage.getWatchFaceId()
                                && TextUtils.equals(existing.getVersion(), localWatchFacePackage.getVersion())
                                && TextUtils.equals(existing.getDeviceUid(), localWatchFacePackage.getDeviceUid())) {
                            // Replace the stored entry and drop its old file if it lives elsewhere
                            File oldFile = existing.getLocalFile();
                            String newPath = file.getAbsolutePath();
                            if (oldFile != null
                                    && (newPath == null || !TextUtils.equals(oldFile.getAbsolutePath(), newPath))
                                    && oldFile.exists()) {
                                oldFile.delete();
                            }
                            packages.set(index, localWatchFacePackage);
                            replaced = true;
                            break;
                        }
                    }
                    if (!replaced) {
                        packages.add(localWatchFacePackage);
                    }
                    // The whole list is rewritten as Gson JSON under the packages key; apply()
                    // persists it asynchronously.
                    store.prefs.edit().putString("packages", store.gson.toJson(packages)).apply();
                }
            }
            // Installation runs outside the lock, with the DeviceInfo from holder, which may be
            // null.
            activity.installFromLocalPackage((DeviceInfo) holder, localWatchFacePackage);
            break;
        }
    }
}

    /**
     * For any kind, runs the optional Runnable stored in holder.
     */
    @Override
    public void onFinish() {
        Runnable runnable = (Runnable) holder;
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * For any kind, passes the string to the StringCallback in target.
     */
    @Override
    public void onSuccess(String s) {
        ((StringCallback) target).deliver(s);
    }

    /**
     * Form used by kinds 0 and 1: the results array, the shared counter and the task to rerun.
     */
    public DownloadCallback(Object[] results, int[] counter, BackgroundTask request, int kind) {
        this.kind = kind;
        this.target = results;
        this.holder = counter;
        this.owner = request;
    }

    /**
     * General form; the slots must match what the given kind casts them to.
     */
    public DownloadCallback(Object owner, Object target, Object holder, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.holder = holder;
    }

    /**
     * Kind 4 captcha helper: the activity supplies preferences, the ApiService receives queued
     * requests, and the Geetest utility is built on the activity.
     */
    public DownloadCallback(androidx.appcompat.app.AppCompatActivity activity, ApiService apiService) {
        this.kind = 4;
        this.target = activity;
        this.holder = apiService;
        this.owner = new GT3GeetestUtils(activity);
    }

    /**
     * A non-empty e-mail argument is trimmed and used; otherwise the e-mail in the stored
     * user_info JSON is used, or an empty string when there is none.
     */
    public void startCaptcha(String email, String capToken, int method, RequestCallback callback) {
        String finalEmail;
        GT3GeetestUtils geetestUtils = (GT3GeetestUtils) this.owner;
        if (!TextUtils.isEmpty(email)) {
            finalEmail = email.trim();
        } else {
            // Fall back to the e-mail of the stored user
            SharedPreferences prefs = ((androidx.appcompat.app.AppCompatActivity) this.target).getSharedPreferences("watch_assistant_prefs", 0);
            com.google.gson.Gson gson = new com.google.gson.Gson();
            UserInfo userInfo = null;
            String json = prefs.getString("user_info", null);
            if (json != null) {
                userInfo = (UserInfo) gson.fromJson(json, com.google.gson.reflect.TypeToken.get(UserInfo.class));
            }
            finalEmail = userInfo != null && !TextUtils.isEmpty(userInfo.getEmail()) ? userInfo.getEmail().trim() : "";
        }
        // The config disables dismissal by an outside touch, uses Chinese and allows 10000 ms for
        // both the request and the web view. The listener gets the resolved e-mail, token, method
        // and callback, and the flow starts only after init.
        GT3ConfigBean configBean = new GT3ConfigBean();
        configBean.setPattern(1);
        configBean.setCanceledOnTouchOutside(false);
        configBean.setLang("zh-cn");
        configBean.setTimeout(10000);
        configBean.setWebviewTimeout(10000);
        configBean.setListener(new Geetest3Listener(this, finalEmail, capToken, method, callback, configBean));
        geetestUtils.init(configBean);
        geetestUtils.startCustomFlow();
    }

    /**
     * Wraps callback in a CaptchaCallback for the queued task. Method 2 sends only capToken and
     * gtData through a TaskRunnable2; any other method also sends token through a BackgroundTask.
     */
    public static void enqueueDownload(DownloadCallback downloadCallback, String token, String capToken, int method, com.google.gson.JsonObject gtData, boolean rawBody, RequestCallback callback) {
        ApiService apiService = (ApiService) downloadCallback.holder;
        CaptchaCallback captchaCallback = new CaptchaCallback(downloadCallback, rawBody, callback);
        if (method == 2) {
            apiService.executor.execute(new TaskRunnable2((Object) apiService, capToken, captchaCallback, gtData, 3));
            return;
        }
        apiService.executor.execute(new app.task.BackgroundTask(apiService, token, capToken, gtData, captchaCallback, 2));
    }

    /**
     * Streams the file through SHA-256 in 8192-byte chunks and returns 64 lowercase hex
     * characters; any failure, such as a missing file, is logged and yields null.
     */
    public static String fileSha256(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                byte[] bArr = new byte[8192];
                while (true) {
                    int read = fileInputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    digest.update(bArr, 0, read);
                }
            }
            byte[] digestBytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digestBytes) {
                // Each byte is padded to two digits, so 10 becomes 0a, and Formatter prints a
                // negative Byte as its unsigned value, so -1 becomes ff.
                sb.append(String.format("%02x", Byte.valueOf(b)));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e("DownloadManager", "计算文件哈希值失败: " + e.getMessage(), e);
            return null;
        }
    }
}
