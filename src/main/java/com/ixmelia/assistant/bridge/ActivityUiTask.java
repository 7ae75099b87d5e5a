package com.ixmelia.assistant.bridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A UI-thread step on an activity, picked by kind. Kind 1 (posted by BridgeTask 0 once the AGC
 * console accepted the Huawei sign-in): the HuaweiIdWebViewActivity returns RESULT_OK and closes.
 * Kind 0 (WatchDeviceImageLoader's prime, run on its executor with a Context): loads the watch
 * models from /device/models into the loader's cache, then posts kind 2 for every queued view.
 * Kind 2 (on the main thread, a PendingImageRefresh): reloads that view's icon if it still shows
 * the same device.
 */
public final class ActivityUiTask implements Runnable {
    public final int kind;
    public final Object target;

    public ActivityUiTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Context context = (Context) this.target;
                ArrayList models = null;
                try {
                    String url = WatchDeviceImageLoader.getApiBaseUrl().concat("/device/models");
                    okhttp3.Request request = new okhttp3.Request.Builder().url(url).get().build();
                    try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
                        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
                        // Only code 0 with a non-null data array replaces the cache.
                        if (json.has("code") && json.get("code").getAsInt() == 0 && json.has("data") && json.get("data").isJsonArray()) {
                            models = new com.google.gson.Gson().fromJson(json.get("data"), new DeviceModelListType().getType());
                        }
                    }
                } catch (Exception e) {
                    Log.d("WatchDeviceImage", "prime failed: " + e.getMessage());
                }
                ArrayList pending;
                synchronized (WatchDeviceImageLoader.lock) {
                    if (models != null) {
                        WatchDeviceImageLoader.cachedModels = models;
                        WatchDeviceImageLoader.cacheTimestamp = System.currentTimeMillis();
                    }
                    WatchDeviceImageLoader.primeRunning = false;
                    pending = new ArrayList(WatchDeviceImageLoader.pendingRefreshes);
                    WatchDeviceImageLoader.pendingRefreshes.clear();
                }
                Log.d("WatchDeviceImage", "prime done models=" + (models == null ? -1 : models.size()) + " pendingCount=" + pending.size());
                for (Object entry : pending) {
                    WatchDeviceImageLoader.mainHandler.post(new ActivityUiTask(2, entry));
                }
                return;
            }
            case 2: {
                PendingImageRefresh refresh = (PendingImageRefresh) this.target;
                ImageView imageView = (ImageView) refresh.viewRef.get();
                if (imageView != null) {
                    WatchDeviceImageLoader.refreshIconIfTagMatches(refresh.resId, imageView, refresh.rawName);
                }
                return;
            }
            default: {
                HuaweiIdWebViewActivity activity = (HuaweiIdWebViewActivity) this.target;
                activity.isPageLoaded = false;
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
            }
        }
    }
}
