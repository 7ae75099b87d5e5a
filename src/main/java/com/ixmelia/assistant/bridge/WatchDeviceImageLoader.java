/*
 * Shows a watch picture in an ImageView. showDeviceIcon first maps the device name to a bundled
 * drawable; if that yields only the generic image, it builds remote URL candidates from the API
 * server root, led by a backend model icon when the cached model list matches, and Glide tries
 * them in order with the generic drawable as placeholder and error image. When the model cache is
 * missing or older than ten minutes, the view is queued and one ActivityUiTask is submitted to a
 * single-thread executor. The lock guards the queue and the primeRunning flag, and a view tag lets
 * later refreshes skip reused views.
 */
package com.ixmelia.assistant.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.ixmelia.assistant.DeviceModel;
import com.ixmelia.assistant.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import matching.ModelMatcher;

public abstract class WatchDeviceImageLoader {
    /**
     * Cached models older than 600000 ms count as stale: showDeviceIcon then skips the cache
     * lookup when building URLs and queues the view for a later refresh.
     */
    private static final long CACHE_EXPIRY_MS = 600000; // 10 minutes
    /**
     * View tag key that holds the device name the view was last asked to show.
     */
    private static final int TAG_KEY = R.id.watch_device_image_request_name;
    /**
     * Guards pendingRefreshes and the check-and-set of primeRunning as one step.
     */
    public static final Object lock = new Object();
    /**
     * PendingImageRefresh entries, kept at most one per live view by queuePendingRefresh.
     */
    public static final ArrayList pendingRefreshes = new ArrayList();
    public static final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
    public static final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Read without the lock; volatile makes the latest list reference and timestamp visible across
     * threads.
     */
    public static volatile ArrayList cachedModels;
    public static volatile long cacheTimestamp;
    public static volatile boolean primeRunning;

    public static void showDeviceIcon(ImageView imageView, String deviceName) {
        Context context = imageView.getContext().getApplicationContext();
        int localResId = resolveLocalImageRes(deviceName);
        // The tag is set before any loading so refreshIconIfTagMatches can later tell whether the
        // view still shows this name.
        imageView.setTag(TAG_KEY, deviceName);
        Log.d("WatchDeviceImage", "load rawName=" + (deviceName == null ? "<null>" : deviceName) + " localRes=" + localResId + " generic=" + (localResId == R.drawable.gb_wa_watch_generic));
        if (localResId != R.drawable.gb_wa_watch_generic) {
            Log.d("WatchDeviceImage", "using local mapped asset rawName=" + (deviceName == null ? "<null>" : deviceName) + " resId=" + localResId);
            // Clearing the view's Glide request first stops an earlier remote load for a recycled
            // view from overwriting the bundled drawable.
            com.bumptech.glide.Glide.with(imageView).clear(imageView);
            imageView.setImageResource(localResId);
            return;
        }

        // Example: a cache filled 5 minutes ago gives 300000 < 600000 and counts as fresh; after
        // 11 minutes it is stale, and the URLs are built from the name alone.
        boolean cacheFresh = cachedModels != null && (System.currentTimeMillis() - cacheTimestamp) < CACHE_EXPIRY_MS;
        ArrayList remoteUrls = buildRemoteUrls(context, deviceName, cacheFresh);
        if (!remoteUrls.isEmpty()) {
            Log.d("WatchDeviceImage", "initial remote candidates rawName=" + (deviceName == null ? "<null>" : deviceName) + " cacheFresh=" + cacheFresh + " urls=" + remoteUrls);
            loadRemoteIcons(imageView, remoteUrls, localResId);
        } else {
            Log.d("WatchDeviceImage", "no remote url candidates rawName=" + (deviceName == null ? "<null>" : deviceName) + ", use local generic");
            com.bumptech.glide.Glide.with(imageView).clear(imageView);
            imageView.setImageResource(localResId);
        }

        if (!cacheFresh) {
            Log.d("WatchDeviceImage", "device model cache stale, start async prime rawName=" + (deviceName == null ? "<null>" : deviceName));
            // Freshness is read again so that, if the cache has been filled since cacheFresh was
            // computed, the view is refreshed at once instead of queued.
            boolean sharedFresh = cachedModels != null && (System.currentTimeMillis() - cacheTimestamp) < CACHE_EXPIRY_MS;
            if (sharedFresh) {
                Log.d("WatchDeviceImage", "prime skipped because cache already fresh rawName=" + (deviceName == null ? "<null>" : deviceName));
                refreshIconIfTagMatches(localResId, imageView, deviceName);
            } else {
                // Queueing and the primeRunning test run under one lock, so only the first caller
                // submits a task; later callers only add or replace their entry.
                synchronized (lock) {
                    queuePendingRefresh(localResId, imageView, deviceName);
                    if (primeRunning) {
                        Log.d("WatchDeviceImage", "prime already running, skip duplicate rawName=" + (deviceName == null ? "<null>" : deviceName));
                        return;
                    }
                    primeRunning = true;
                }
                executor.execute(new ActivityUiTask(0, context));
            }
        } else {
            Log.d("WatchDeviceImage", "device model cache fresh, skip prime rawName=" + (deviceName == null ? "<null>" : deviceName));
        }
    }

    /**
     * Returns ordered, de-duplicated URLs: an optional backend model icon first, then
     * /device_icons/ files derived from the name. The list is empty when the name is empty or no
     * base root is configured.
     */
    public static ArrayList buildRemoteUrls(Context context, String deviceName, boolean allowCacheLookup) {
        LinkedHashSet urls = new LinkedHashSet();
        if (!TextUtils.isEmpty(deviceName)) {
            context.getSharedPreferences("watch_assistant_prefs", 0);
            // These reads and allocations are not used any further
            new com.google.gson.Gson();
            String baseUrl;
            // The root is the API URL with trailing slashes removed and then a final "/api" cut
            // off, so a setting ending in "/api/" loses both. Because an empty setting is checked
            // here first, the default that getApiBaseUrl returns for it is never used on this
            // path.
            if (TextUtils.isEmpty(com.ixmelia.assistant.ApiService.getBaseUrl())) {
                baseUrl = null;
            } else {
                baseUrl = getApiBaseUrl();
                if (baseUrl.endsWith("/api")) {
                    baseUrl = baseUrl.substring(0, baseUrl.length() - 4);
                }
            }
            if (!TextUtils.isEmpty(baseUrl)) {
                if (allowCacheLookup) {
                    ArrayList models = cachedModels;
                    DeviceModel matchedModel;
                    if (models != null && !models.isEmpty()) {
                        // matchModel yields a score, the matched model or null, and the name
                        // fingerprints; here they feed only the diagnostic log.
                        kotlin.Triple match = ModelMatcher.matchModel(deviceName, models);
                        ArrayList fingerprints = (ArrayList) match.getThird();
                        String normalizedPrimary = ModelMatcher.normalizeName(deviceName);
                        DeviceModel candidate = (DeviceModel) match.getSecond();
                        if (candidate == null) {
                            Log.d("DeviceModelMatcher", "watch-device-image no-match primary=" + (deviceName == null ? "<null>" : deviceName) + " normalizedPrimary=" + (normalizedPrimary == null ? "<null>" : normalizedPrimary) + " fingerprints=" + fingerprints + " modelCount=" + models.size());
                        } else {
                            String normalizedCode = ModelMatcher.normalizeName(candidate.getCode());
                            String normalizedName = ModelMatcher.normalizeName(candidate.getName());
                            Log.d("DeviceModelMatcher", "watch-device-image matched primary=" + (deviceName == null ? "<null>" : deviceName) + " normalizedPrimary=" + (normalizedPrimary == null ? "<null>" : normalizedPrimary) + " fingerprints=" + fingerprints + " score=" + match.getFirst() + " modelCode=" + (candidate.getCode() == null ? "<null>" : candidate.getCode()) + " modelName=" + (candidate.getName() == null ? "<null>" : candidate.getName()) + " normalizedCode=" + (normalizedCode == null ? "<null>" : normalizedCode) + " normalizedName=" + (normalizedName == null ? "<null>" : normalizedName) + " modelIcon=" + (candidate.getIcon() == null ? "<null>" : candidate.getIcon()));
                        }
                        matchedModel = (DeviceModel) ModelMatcher.matchModel(deviceName, models).getSecond();
                    } else {
                        Log.d("WatchDeviceImage", "findMatchingModel cache empty rawName=" + (deviceName == null ? "<null>" : deviceName));
                        matchedModel = null;
                    }
                    // A matched model with a non-empty icon adds its URL ahead of the name-based
                    // ones, so Glide tries it first.
                    if (matchedModel != null && !TextUtils.isEmpty(matchedModel.getIcon())) {
                        String modelIconUrl = normalizeRemoteIconUrl(baseUrl, matchedModel.getIcon());
                        if (!TextUtils.isEmpty(modelIconUrl)) {
                            Log.d("WatchDeviceImage", "using backend model icon rawName=" + (deviceName == null ? "<null>" : deviceName) + " modelCode=" + (matchedModel.getCode() == null ? "<null>" : matchedModel.getCode()) + " modelName=" + (matchedModel.getName() == null ? "<null>" : matchedModel.getName()) + " modelIcon=" + (matchedModel.getIcon() == null ? "<null>" : matchedModel.getIcon()) + " normalizedIconUrl=" + modelIconUrl);
                            urls.add(modelIconUrl);
                        }
                    } else {
                        Log.d("WatchDeviceImage", "no backend model icon matched rawName=" + (deviceName == null ? "<null>" : deviceName));
                    }
                }
                // Example: "Watch GT 4" adds .../device_icons/ followed by Watch%20GT%204.png,
                // WatchGT4.png, WATCHGT4.png and watchgt4.png.
                List iconNames = buildIconNames(deviceName);
                Iterator it = iconNames.iterator();
                while (it.hasNext()) {
                    urls.add(baseUrl + "/device_icons/" + ((String) it.next()));
                }
            } else {
                Log.d("WatchDeviceImage", "buildRemoteUrls missing base root rawName=" + (deviceName == null ? "<null>" : deviceName));
            }
        }
        // The LinkedHashSet keeps insertion order while dropping repeats, such as a model icon URL
        // equal to a name-based one.
        return new ArrayList(urls);
    }

    /**
     * Up to four variants are built: the trimmed name, that name without spaces, and its
     * upper-case and lower-case forms without spaces. Equal variants collapse, so "gt4" yields
     * only "gt4.png" and "GT4.png".
     */
    private static List buildIconNames(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) return new ArrayList();
        String trimmed = String.valueOf(deviceName).trim();
        if (trimmed.isEmpty()) return new ArrayList();
        LinkedHashSet names = new LinkedHashSet();
        addEncodedIconName(names, trimmed);
        addEncodedIconName(names, trimmed.replace(" ", ""));
        addEncodedIconName(names, trimmed.toUpperCase(Locale.ROOT).replace(" ", ""));
        addEncodedIconName(names, trimmed.toLowerCase(Locale.ROOT).replace(" ", ""));
        return new ArrayList(names);
    }

    /**
     * ".png" is appended unless the name already ends with it in any letter case, so "Watch
     * GT.PNG" becomes "Watch%20GT.PNG". URL encoding turns spaces into %20 rather than "+". If
     * encoding throws, the unencoded name is kept.
     */
    public static void addEncodedIconName(LinkedHashSet names, String name) {
        if (!TextUtils.isEmpty(name)) {
            String value = String.valueOf(name).trim();
            if (!value.isEmpty()) {
                if (!value.toLowerCase(Locale.ROOT).endsWith(".png")) {
                    value = value + ".png";
                }
                String encoded = value;
                try {
                    encoded = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                }
                if (!TextUtils.isEmpty(encoded)) {
                    names.add(encoded);
                }
            }
        }
    }

    /**
     * All trailing slashes are stripped, so a setting ending in "/api//" ends in "/api". An empty
     * setting returns a fixed default URL instead.
     */
    public static String getApiBaseUrl() {
        String baseUrl = com.ixmelia.assistant.ApiService.getBaseUrl();
        String apiUrl = baseUrl;
        if (TextUtils.isEmpty(apiUrl)) return "http://your-server-ip:3000/api";
        String root = apiUrl;
        while (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        return root;
    }

    /**
     * Called with the lock held. The backward walk lets removals of entries whose view was
     * collected happen without skipping indices. An entry for the same view is replaced, keeping
     * only the latest name and drawable; the walk stops there, so entries before the match are not
     * pruned on that call.
     */
    public static void queuePendingRefresh(int i, ImageView imageView, String str) {
        List pending = pendingRefreshes;
        for (int i2 = pending.size() - 1; i2 >= 0; i2--) {
            ImageView ref = (ImageView) ((PendingImageRefresh) pending.get(i2)).viewRef.get();
            if (ref == null) {
                pending.remove(i2);
            } else if (ref == imageView) {
                pending.set(i2, new PendingImageRefresh(i, imageView, str));
                Log.d("WatchDeviceImage", "updated pending refresh rawName=" + (str == null ? "<null>" : str) + " pendingCount=" + pending.size());
                return;
            }
        }
        pending.add(new PendingImageRefresh(i, imageView, str));
        Log.d("WatchDeviceImage", "queued pending refresh rawName=" + (str == null ? "<null>" : str) + " pendingCount=" + pending.size());
    }

    /**
     * Requires at least one URL, because index 0 is read without a check. For [A, B, C] the loop
     * builds C, then B with error C, and A gets that chain as its error request, so Glide tries A,
     * then B, then C. With one URL, extra stays null and the drawable is the only fallback.
     * DiskCacheStrategy.NONE keeps fetched icons out of Glide's disk cache.
     */
    public static void loadRemoteIcons(ImageView imageView, ArrayList urls, int fallbackRes) {
        com.bumptech.glide.RequestBuilder builder = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(imageView).load((String) urls.get(0)).apply(new com.bumptech.glide.request.RequestOptions().placeholder(fallbackRes).error(fallbackRes));
        com.bumptech.glide.RequestBuilder extra = null;
        if (urls.size() > 1) {
            for (int i = urls.size() - 1; i >= 1; i--) {
                com.bumptech.glide.RequestBuilder part = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(imageView).load((String) urls.get(i)).apply(new com.bumptech.glide.request.RequestOptions().placeholder(fallbackRes).error(fallbackRes));
                extra = extra != null ? (com.bumptech.glide.RequestBuilder) part.error(extra) : part;
            }
        }
        builder = (com.bumptech.glide.RequestBuilder) builder.error(extra);
        ((com.bumptech.glide.RequestBuilder) builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).into(imageView);
    }

    /**
     * Absolute http or https icons are returned unchanged. Paths starting with "/" are appended to
     * the root without encoding. Bare names are URL-encoded under /device_icons/, so "gt 4.png"
     * becomes root + "/device_icons/gt%204.png". An empty or blank icon gives null.
     */
    private static String normalizeRemoteIconUrl(String baseUrl, String rawIcon) {
        String value;
        if (!TextUtils.isEmpty(rawIcon) && !(value = String.valueOf(rawIcon).trim()).isEmpty()) {
            String lowerIcon = value;
            if (value.startsWith("http://") || value.startsWith("https://")) return value;
            if (value.startsWith("/")) {
                return baseUrl + value;
            }
            StringBuilder built = new StringBuilder(baseUrl).append("/device_icons/");
            try {
                lowerIcon = value = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
            }
            return built.append(lowerIcon).toString();
        }
        return null;
    }

    /**
     * Nothing is done when the view's tag no longer equals the name, as happens after the view is
     * reused for another device. Otherwise the URLs are rebuilt with the cache lookup always
     * enabled; if there are none, the current image is left as it is.
     */
    public static void refreshIconIfTagMatches(int i, ImageView imageView, String str) {
        Object objTag = imageView.getTag(TAG_KEY);
        boolean sameTag = TextUtils.equals(str, objTag instanceof String ? (String) objTag : null);
        if (!sameTag) {
            Log.d("WatchDeviceImage", "skip refresh because view tag changed rawName=" + (str == null ? "<null>" : str) + " currentTag=" + (objTag instanceof String ? (String) objTag : "<null>"));
            return;
        }
        ArrayList urls = buildRemoteUrls(imageView.getContext().getApplicationContext(), str, true);
        if (urls.isEmpty()) {
            Log.d("WatchDeviceImage", "refresh found no remote urls rawName=" + (str == null ? "<null>" : str));
            return;
        }
        Log.d("WatchDeviceImage", "refresh remote candidates rawName=" + (str == null ? "<null>" : str) + " urls=" + urls);
        loadRemoteIcons(imageView, urls, i);
    }

    /**
     * The name is upper-cased and its spaces removed, then substrings are checked in a fixed
     * order, so the first match wins. For example, "Watch Fit 4" becomes "WATCHFIT4", which
     * matches FIT4 before the broader WATCHFIT check is reached. A null name or a name with no
     * match gives the generic drawable.
     */
    private static int resolveLocalImageRes(String str) {
        if (str == null) return R.drawable.gb_wa_watch_generic;
        String normalized = str.toUpperCase(Locale.ROOT).replace(" ", "");
        if (normalized.contains("FIT4")) return R.drawable.gb_wa_watch_fit4;
        if (normalized.contains("FIT3")) return R.drawable.gb_wa_watch_fit3;
        if (normalized.contains("FIT2")) return R.drawable.gb_wa_watch_fit2;
        if (normalized.contains("GT6")) return R.drawable.gb_wa_watch_gt6;
        if (normalized.contains("GT5")) return R.drawable.gb_wa_watch_gt5;
        if (normalized.contains("GT4")) return R.drawable.gb_wa_watch_gt4;
        if (normalized.contains("GT3")) return R.drawable.gb_wa_watch_gt3;
        if (normalized.contains("GT2")) return R.drawable.gb_wa_watch_gt2;
        if (normalized.contains("WATCHD") || normalized.contains("D2")) return R.drawable.gb_wa_watch_d;
        if (normalized.contains("WATCHFIT")) return R.drawable.gb_wa_watch_fit3;
        return normalized.contains("WATCHGT") ? R.drawable.gb_wa_watch_gt3 : R.drawable.gb_wa_watch_generic;
    }
}
