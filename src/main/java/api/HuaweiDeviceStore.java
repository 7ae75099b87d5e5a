/*
 * Holds a kind chosen at construction and one untyped target, and each method casts that target to
 * the type its role needs. Built from a Context with kind 18, the target is a private
 * SharedPreferences, and the store methods keep per-device records under keys made of a prefix
 * plus the normalizeAddress form of the address: a display name, an account string, an auth key
 * held as hex through toHex and loadAuthKey, and a generated client MAC. getKnownDevices turns
 * those keys back into colon-separated addresses. As a ResultCallback, onResult and onMessage
 * switch on kind to send a request's value or error text to the screen or helper held in target.
 * encode and l serve library roles and need a Glide ArrayPool or a ProfileInstallReceiver target,
 * so calling a method whose cast does not match the target throws ClassCastException.
 */
package api;



import android.view.Gravity;
import app.watch.WatchBridgeDispatcher;


import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.profileinstaller.ProfileInstallReceiver;

import cards.CardPalette;

import com.geetest.sdk.GT3GeetestUtils;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.ixmelia.assistant.ApiService;
import com.ixmelia.assistant.AppDetailActivity;
import com.ixmelia.assistant.AuthorProfileActivity;
import com.ixmelia.assistant.AuthorPublicProfile;
import com.ixmelia.assistant.BuildActivity;
import com.ixmelia.assistant.BuildFaqActivity;
import com.ixmelia.assistant.BuildStatus;
import com.ixmelia.assistant.FeedbackGroup;
import com.ixmelia.assistant.FeedbackGroupsResponse;
import com.ixmelia.assistant.GeneralSettingsActivity;
import com.ixmelia.assistant.HelpFeedbackActivity;
import com.ixmelia.assistant.MobileConfig;
import com.ixmelia.assistant.Order;
import com.ixmelia.assistant.R;
import com.ixmelia.assistant.UserBadge;
import com.ixmelia.assistant.UserInfo;
import com.ixmelia.assistant.WatchFaceDetailActivity;
import com.ixmelia.assistant.WatchFaceRedeemResult;
import com.ixmelia.assistant.SpanStyler;
import com.ixmelia.assistant.bridge.NativeHuaweiPairingActivity;
import com.ixmelia.assistant.SocialLinkClickListener;
import com.ixmelia.assistant.ResultCallback;
import com.ixmelia.assistant.DispatchingClickListener;
import com.ixmelia.assistant.KeyValuePair;
import com.ixmelia.assistant.QuickSignCallback;
import com.ixmelia.assistant.DownloadCallback;
import com.ixmelia.assistant.Geetest3Listener;
import com.ixmelia.assistant.RequestCallback;




import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;


import org.json.JSONObject;


import tasks.TimeoutTask;

/**
 * Implements both ResultCallback and Glide's Encoder, so one instance can be handed to either API.
 * Which interface method does useful work depends on the kind and on the object stored in target.
 * Several public methods read target as a SharedPreferences, so they work only on an instance
 * whose target really is one.
 */
public final class HuaweiDeviceStore
implements
ResultCallback,
com.bumptech.glide.load.Encoder {
    /**
     * Untyped on purpose: depending on kind it holds a SharedPreferences, an ArrayPool, a
     * receiver, an activity or a callback wrapper. It is public and not final, so code elsewhere
     * may replace it after construction.
     */
    public Object target;
    // Selects which role this instance plays in the switch-based methods.
    public final int kind;

    /**
     * Stores the pair exactly as given and does not check that target matches kind. A mismatch
     * only shows up later, as a ClassCastException in whichever method casts target.
     */
    public HuaweiDeviceStore(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Writes each byte as exactly two lowercase hex digits, so the result is always twice the
     * array length; for example {0x0A, (byte) 0xFF} becomes "0aff". loadAuthKey depends on this
     * even length when it parses a stored key.
     */
    public static String toHex(byte[] byArray) {
        StringBuilder stringBuilder = new StringBuilder(byArray.length * 2);
        int n = byArray.length;
        int n2 = 0;
        while (n2 < n) {
            byte value = byArray[n2];
            Locale locale = Locale.US;
            Object[] objectArray = new Object[1];
            objectArray[0] = value;
            // A boxed Byte formatted with %x is printed as an unsigned value, so a negative byte
            // such as -1 gives "ff" rather than a sign-extended string. This keeps every byte at
            // two characters.
            stringBuilder.append(String.format(locale, "%02x", objectArray));
            ++n2;
        }
        return stringBuilder.toString();
    }

    /**
     * Returns false and leaves the view untouched when behavior.r rejects it. When it is accepted,
     * the view is moved a full width sideways and made fully transparent.
     */
    // Library role (Material SwipeDismissBehavior accessibility dismiss action)

    /**
     * Kind 2 reads its parts from an o_2 target; every other kind expects a g3_2 target.
     */
    // Library role (Glide FactoryPools factory for the engine's job factories)

    public void j() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Glide Encoder role: the target must be Glide's ArrayPool, and object must be an InputStream.
     * The method copies the whole stream into file through a pooled buffer and returns true only
     * when both the copy and the close succeed. On an IOException it logs at debug level and
     * returns false. It never closes the input stream, so the caller still owns it.
     */
    @Override
    public boolean encode(Object object, File file, com.bumptech.glide.load.Options options) {
        InputStream input = (InputStream) object;
        com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool arrayPool = (com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool) this.target;
        // Borrows a 64 KiB byte array from the pool instead of allocating a new one on each call.
        // The finally block must put it back on every path, or the pool loses the array.
        byte[] buffer = (byte[]) arrayPool.get(65536, byte[].class);
        boolean success = false;
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            int n;
            // read returns -1 at end of stream. Only the first n bytes are written because the
            // last read is usually partial; a 100000-byte stream takes one read of 65536 and one
            // of 34464.
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            // Closing inside the try means that a failure while closing is caught like any other
            // IOException and leaves success false. A file whose close failed is therefore never
            // reported as written.
            output.close();
            success = true;
        } catch (IOException iOException) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", iOException);
            }
        } finally {
            // On the error path this is the only close of the file. After a successful copy it
            // closes a second time, and any exception from that is ignored.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException iOException) {}
            }
            // Returned in finally, so the buffer goes back to the pool whether the copy succeeded
            // or not.
            arrayPool.put(buffer);
        }
        return success;
    }

    /**
     * ProfileInstaller result role: the target must be the ProfileInstallReceiver, whose result
     * code is set to n after the code has been logged under its name. object matters only for the
     * codes that carry an exception.
     */
    public void l(int n, Object object) {
        String message;
        switch (n) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            // Code 9 and any code not listed get an empty message. They are still logged at debug
            // level and still set as the result code.
            default:
                message = "";
                break;
        }
        // Codes 6, 7 and 8 are the failure cases that carry an exception, so object is cast to
        // Throwable and logged at error level. For every other code object is ignored. Passing a
        // non-Throwable object with one of these three codes would throw ClassCastException.
        if (n != 6 && n != 7 && n != 8) {
            Log.d("ProfileInstaller", message);
        } else {
            Log.e("ProfileInstaller", message, (Throwable) object);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(n);
    }

    public void checkWrapped() {
        // Library role (Compose state null check)
    }

    /**
     * Reads the key stored by saveAuthKey for this address and turns its hex text back into bytes,
     * two characters per byte. It returns null when no key is stored, when the text is empty or
     * has odd length, or when any pair is not valid hex.
     */
    public byte[] loadAuthKey(String address) {
        String stored = ((SharedPreferences) this.target).getString("auth_key_" + HuaweiDeviceStore.normalizeAddress(address), null);
        // An odd length cannot have come from toHex, which always writes two characters per byte,
        // so the value is rejected before any parsing starts.
        if (!TextUtils.isEmpty(stored) && stored.length() % 2 == 0) {
            int n = stored.length() / 2;
            byte[] byArray = new byte[n];
            int n2 = 0;
            while (n2 < n) {
                try {
                    // Radix 16 accepts upper or lower case, so "0aff" gives {0x0A, (byte) 0xFF};
                    // the cast keeps the low eight bits, turning 255 into -1. One bad pair returns
                    // null for the whole key, so a partly decoded key is never handed out.
                    byArray[n2] = (byte) Integer.parseInt(stored.substring(n2 * 2, n2 * 2 + 2), 16);
                    ++n2;
                } catch (NumberFormatException numberFormatException) {
                    return null;
                }
            }
            return byArray;
        }
        return null;
    }

    /**
     * Kind 7. The map is copied before wrapping, so later changes to source.a do not show through,
     * and the stored map cannot be changed.
     */
    // Library role (Glide LazyHeaders copy, kind 7)

    public static String normalizeAddress(String string) {
        // Every store key is built from this result, so addresses that differ only in colons or
        // letter case share one record. A null or empty address maps to "unknown", and all such
        // calls share that single record.
        if (TextUtils.isEmpty(string)) {
            return "unknown";
        }
        // For example "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". Locale.US keeps the upper-casing
        // independent of the device language.
        return string.replace(":", "").toUpperCase(Locale.US);
    }

    /**
     * True when any of the name, account or auth-key entries exists for the normalized address. A
     * stored client MAC alone does not count, so getOrCreateClientMac on its own never makes a
     * device known.
     */
    public boolean hasStoredDevice(String address) {
        String normalized = HuaweiDeviceStore.normalizeAddress(address);
        SharedPreferences sharedPreferences = (SharedPreferences) this.target;
        return sharedPreferences.contains("known_device_name_" + normalized)
                || sharedPreferences.contains("huawei_account_" + normalized)
                || sharedPreferences.contains("auth_key_" + normalized);
    }

    /**
     * Kind 24 wraps the a0_2 built by the kind-24 constructor. Every other kind needs a
     * HuaweiDeviceStore target, which the kind-27 constructor provides.
     */
    // Library role (Glide ModelLoaderFactory build, kinds 24 and 27)

    public void forwardPoint(float f, float f2) {
        // Library role (pointer forwarding to a library object)
    }

    /**
     * When k.a().b() is 1, a fixed true state is returned at once. Otherwise a state starting at
     * FALSE is handed, together with this instance, to k.a().g and then returned.
     */
    // Library role (Compose EmojiCompat load state)

    public HuaweiDeviceStore(Context context, int n) {
        // Kind 18 builds the device store. Any other kind goes to the default branch and leaves
        // target to the library role named there.
        this.kind = n;
        switch (n) {
            case 18:
                // The preferences come from the application context, and mode 0 is the private
                // mode, so only this app reads the file. Every kind-18 instance in the process
                // works on the same preferences.
                this.target = context.getApplicationContext().getSharedPreferences("watch_huawei_auth", 0);
                return;
            default:
                // Library role (library object built from a context)
                return;
        }
    }

    /**
     * Builds the library-role instances that need no context or ready-made target. Kind 22 leaves
     * target null, so only methods that never read target can be used on it.
     */
    public HuaweiDeviceStore(int n) {
        this.kind = n;
        switch (n) {
            case 22:
                return;
            case 24:
                // Library role (Glide model loader target, kind 24)
                return;
            case 25:
                // Library role (Glide model cache of 500, kind 25)
                return;
            case 27:
                // Kind 27 wraps a new kind-25 instance as its target, and the kind-27 build role
                // reads it back from there.
                this.target = new HuaweiDeviceStore(25);
                return;
            case 28: {
                // Library role (OkHttp TaskRunner, kind 28)
                return;
            }
            default:
                // Library role (platform-dependent library object, API 28 split)
                return;
        }
    }

    /**
     * Rebuilds the list of known devices from the stored keys and maps each colon-separated
     * address to its saved name. Keys that do not end in a 12-digit upper-case hex suffix are
     * skipped, so entries stored under "unknown" never appear.
     */
    public LinkedHashMap getKnownDevices() {
        LinkedHashMap map = new LinkedHashMap<>();
        SharedPreferences preferences = (SharedPreferences) this.target;
        for (String key : preferences.getAll().keySet()) {
            // The first matching prefix wins. A key with none of these prefixes, including every
            // client_mac_ key, leaves suffix null and is skipped.
            String[] prefixes = {"known_device_name_", "huawei_account_", "auth_key_"};
            String suffix = null;
            for (String prefix : prefixes) {
                if (key.startsWith(prefix)) {
                    suffix = key.substring(prefix.length());
                    break;
                }
            }
            String address;
            // normalizeAddress always writes upper case, so keys written by this class pass the
            // check. A lower-case or shorter suffix is ignored rather than shown as a malformed
            // address.
            if (!TextUtils.isEmpty(suffix) && suffix.matches("[0-9A-F]{12}")) {
                // Re-insert the colons of a MAC address stored without them.
                StringBuilder stringBuilder = new StringBuilder(17);
                // The loop takes two characters at a time and puts a colon before every pair
                // except the first; "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6", which is 17
                // characters, the builder's starting capacity.
                for (int i = 0; i < suffix.length(); i += 2) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(':');
                    }
                    stringBuilder.append(suffix, i, i + 2);
                }
                address = stringBuilder.toString();
            } else {
                address = null;
            }
            if (address != null) {
                // The name is always looked up under the name key, even when the match came from
                // the account or auth-key entry. A device that only has an auth key therefore gets
                // the fixed default name.
                String name = preferences.getString("known_device_name_" + suffix, null);
                if (TextUtils.isEmpty(name)) {
                    name = "HUAWEI Watch";
                }
                // One device can have up to three matching keys, but all of them yield the same
                // address and name, so repeated puts leave a single entry. Entries appear in the
                // order in which getAll's key set happens to list them.
                map.put(address, name);
            }
        }
        return map;
    }

    /**
     * Returns the client MAC stored for this address, or creates and stores one on the first call.
     * Later calls for the same normalized address then get the same value back.
     */
    public String getOrCreateClientMac(String address) {
        String key = "client_mac_" + HuaweiDeviceStore.normalizeAddress(address);
        SharedPreferences sharedPreferences = (SharedPreferences) this.target;
        String stored = sharedPreferences.getString(key, null);
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        byte[] byArray = new byte[3];
        // Only the last three bytes are random. The first three are always the fixed FF:FF:FF
        // prefix in the format below.
        new SecureRandom().nextBytes(byArray);
        // Masking with 0xFF turns each byte into a value from 0 to 255. Without it a negative
        // byte, formatted as an Integer, would print eight hex digits instead of two; bytes 0x1A,
        // 0x2B, 0x3C give "FF:FF:FF:1A:2B:3C".
        Object[] objectArray = new Object[]{byArray[0] & 0xFF, byArray[1] & 0xFF, byArray[2] & 0xFF};
        String mac = String.format(Locale.US, "FF:FF:FF:%02X:%02X:%02X", objectArray);
        // apply writes in the background, but SharedPreferences shows the new value in memory at
        // once, so an immediate second call returns this same MAC.
        sharedPreferences.edit().putString(key, mac).apply();
        return mac;
    }

    /**
     * An empty account removes the entry, so getHuaweiAccount returns "" again.
     */
    public void saveHuaweiAccount(String address, String account) {
        // The value is trimmed before saving. A whitespace-only account is not empty to TextUtils,
        // so it is stored as "" instead of being removed, and hasStoredDevice then reports true.
        String prefKey = "huawei_account_" + HuaweiDeviceStore.normalizeAddress(address);
        SharedPreferences.Editor editor = ((SharedPreferences) this.target).edit();
        if (!TextUtils.isEmpty(account)) {
            editor.putString(prefKey, account.trim());
        } else {
            editor.remove(prefKey);
        }
        editor.apply();
    }

    /**
     * A missing entry gives the default "", and a stored value comes back trimmed, so callers
     * always get a non-null string.
     */
    public String getHuaweiAccount(String address) {
        String stored = ((SharedPreferences) this.target).getString("huawei_account_" + HuaweiDeviceStore.normalizeAddress(address), "");
        if (stored != null) {
            return stored.trim();
        }
        return "";
    }

    /**
     * Success path of a request. Kind picks the role: 9 order activation, 10 author profile, 11
     * build status, 12 FAQ list, 13 captcha registration, 14 settings change, 15 feedback groups,
     * 16 mobile config, 17 watch-face redeem, and any other kind the pairing screen's model list.
     * result must be of the type that kind expects.
     */
    @Override
    public void onResult(Object result) {
        switch (this.kind) {
            case 9: {
                Order order = (Order) result;
                QuickSignCallback callback = (QuickSignCallback) this.target;
                // Prefers the order's own order id and falls back to its plain id when that is
                // empty, so the dialog always gets one of the two.
                String orderId = !TextUtils.isEmpty(order.getOrderId()) ? order.getOrderId() : order.getId();
                AppDetailActivity activity = callback.activity;
                Toast.makeText(activity, "\u6fc0\u6d3b\u6210\u529f", Toast.LENGTH_SHORT).show();
                // The purchase state is refreshed before the build-method dialog opens, so the
                // screen behind the dialog already shows the activated order.
                activity.refreshPurchaseState();
                activity.showBuildMethodDialog(orderId, callback.downloadHelper);
                return;
            }
            // Fills every header field of the author page from the profile, then clears and
            // rebuilds the badge, social-binding, works and posts areas. Each repeated load
            // therefore replaces the old views instead of adding to them.
            case 10: {
                AuthorPublicProfile profile = (AuthorPublicProfile) result;
                AuthorProfileActivity activity = (AuthorProfileActivity) this.target;
                activity.profile = profile;
                activity.nameView.setText(AuthorProfileActivity.firstNonEmpty(profile.getNickname(), "\u7528\u6237"));
                activity.uidView.setText("UID " + profile.getUid());
                activity.fansView.setText(AuthorProfileActivity.formatStat(profile.getFansCount(), "\u7c89\u4e1d"));
                activity.followingView.setText(AuthorProfileActivity.formatStat(profile.getFollowingCount(), "\u5173\u6ce8"));
                activity.worksView.setText(AuthorProfileActivity.formatStat(profile.getWorksCount(), "\u4f5c\u54c1"));
                activity.postsView.setText(AuthorProfileActivity.formatStat(profile.getColumnsCount(), "\u5e16\u5b50"));
                activity.downloadsView.setText(AuthorProfileActivity.formatStat(profile.getTotalDownloads(), "\u603b\u4e0b\u8f7d\u91cf"));
                activity.viewsView.setText(AuthorProfileActivity.formatStat(profile.getTotalViews(), "\u603b\u6d4f\u89c8\u91cf"));
                int level = profile.getLevel();
                int experience = profile.getExperience();
                AuthorPublicProfile.LevelProgress progress = profile.getLevelProgress();
                int remaining;
                int percent;
                // Uses the server's progress when it gives a positive requirement: required 200
                // and current 50 give 150 remaining, and the percent is taken as sent.
                if (progress != null && progress.getRequired() > 0) {
                    remaining = Math.max(progress.getRequired() - progress.getCurrent(), 0);
                    percent = progress.getPercent();
                } else {
                    // Otherwise the next-level target is never below the current experience.
                    // Experience 30 with target 120 gives 90 remaining and round(3000 / 120) = 25
                    // percent; experience 150 with target 100 gives 0 remaining and 100 percent;
                    // both at 0 gives 0 percent instead of a division by zero.
                    int nextLevel = Math.max(profile.getNextLevelExperience(), experience);
                    remaining = Math.max(nextLevel - experience, 0);
                    percent = nextLevel <= 0 ? 0 : Math.min(100, Math.round(experience * 100.0f / nextLevel));
                }
                activity.levelView.setText("Lv." + level);
                TextView levelHintView = activity.levelHintView;
                if (levelHintView != null) {
                    levelHintView.setText("\u8ddd\u79bb\u4e0b\u4e00\u7ea7\u8fd8\u5dee " + remaining + " \u7ecf\u9a8c");
                }
                ProgressBar progressBar = activity.levelProgressBar;
                if (progressBar != null) {
                    progressBar.setProgress(percent);
                }
                // The primary badge is preferred, and the first badge in the list is the fallback.
                // The badge view is hidden when neither exists or the chosen badge has no name.
                UserBadge badge = profile.getPrimaryBadge();
                List badges = profile.getBadges();
                if (badge == null && badges != null && !badges.isEmpty()) {
                    badge = (UserBadge) badges.get(0);
                }
                if (activity.badgeView != null) {
                    if (badge != null && !TextUtils.isEmpty(badge.getName())) {
                        activity.badgeView.setText(badge.getName());
                        try {
                            // The badge color gives a faint fill at alpha 40 and a stronger
                            // outline at alpha 150. If the color string cannot be parsed, the
                            // catch falls back to the chip drawable and the accent color, and the
                            // badge still shows.
                            int color = Color.parseColor(badge.getColor());
                            GradientDrawable badgeDrawable = new GradientDrawable();
                            badgeDrawable.setColor(Color.argb(40, Color.red(color), Color.green(color), Color.blue(color)));
                            badgeDrawable.setStroke(activity.dpToPx(1),
                                    Color.argb(150, Color.red(color), Color.green(color), Color.blue(color)));
                            badgeDrawable.setCornerRadius(activity.dpToPx(16));
                            activity.badgeView.setBackground(badgeDrawable);
                            activity.badgeView.setTextColor(color);
                            activity.badgeView.setPadding(activity.dpToPx(12), activity.dpToPx(5), activity.dpToPx(12), activity.dpToPx(5));
                            activity.badgeView.setTextSize(13.0f);
                        } catch (Exception exception) {
                            activity.badgeView.setBackgroundResource(R.drawable.profile_metric_chip);
                            activity.badgeView.setTextColor(activity.getColor(R.color.post_accent));
                        }
                        activity.badgeView.setVisibility(View.VISIBLE);
                    } else {
                        activity.badgeView.setVisibility(View.GONE);
                    }
                }
                // The background path is resolved to a URL first. An empty result shows the
                // fallback header directly, and Glide uses the same image as placeholder and on
                // error, so the header never stays blank.
                String backgroundImage = profile.getProfileBackgroundImage();
                if (activity.backgroundView != null) {
                    String url = activity.resolveUrl(backgroundImage);
                    if (!TextUtils.isEmpty(url)) {
                        com.bumptech.glide.Glide.with(activity).load(url)
                                .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.drawable.profile_header_fallback)
                                .error(R.drawable.profile_header_fallback)).into(activity.backgroundView);
                    } else {
                        activity.backgroundView.setImageResource(R.drawable.profile_header_fallback);
                    }
                }
                Boolean online = profile.getProfileOnlineStatus();
                if (activity.onlineDotView != null) {
                    GradientDrawable dotDrawable = new GradientDrawable();
                    // Shape 1 is GradientDrawable's oval. A null online status is treated like
                    // false and gets the disabled color.
                    dotDrawable.setShape(1);
                    dotDrawable.setColor(activity.getColor(online != null && online.booleanValue() ? R.color.gb_wa_success
                            : R.color.gb_wa_disabled));
                    dotDrawable.setStroke(activity.dpToPx(4), activity.getColor(R.color.white));
                    activity.onlineDotView.setBackground(dotDrawable);
                }
                // Bindings are rebuilt from scratch on each load, one chip per binding, each with
                // a 12 dp gap to its right.
                ArrayList bindings = profile.collectSocialBindings();
                ViewGroup bindingsLayout = activity.socialBindingsLayout;
                if (bindingsLayout != null) {
                    bindingsLayout.removeAllViews();
                    if (!bindings.isEmpty()) {
                        int size = bindings.size();
                        int i = 0;
                        while (i < size) {
                            Object item = bindings.get(i);
                            i++;
                            AuthorPublicProfile.SocialBinding binding = (AuthorPublicProfile.SocialBinding) item;
                            String platform = binding.getPlatform();
                            // Only the bilibili platform, matched in any letter case, gets its own
                            // prefix; every other platform value is labelled "QQ". The rest of the
                            // label is the nickname, or the external id when the nickname is
                            // empty.
                            String label = ("bilibili".equalsIgnoreCase(platform) ? "B\u7ad9" : "QQ") + " \u00b7 "
                                    + AuthorProfileActivity.firstNonEmpty(binding.getNickname(), binding.getExternalId());
                            TextView chip = new TextView(activity);
                            chip.setText(label);
                            chip.setTextSize(15.0f);
                            chip.setTextColor(activity.getColor(R.color.store_text_primary));
                            chip.setSingleLine(true);
                            chip.setEllipsize(TextUtils.TruncateAt.END);
                            chip.setPadding(activity.dpToPx(18), activity.dpToPx(8), activity.dpToPx(18), activity.dpToPx(8));
                            chip.setBackgroundResource(R.drawable.author_social_chip);
                            ViewGroup.MarginLayoutParams chipParams = new LinearLayout.LayoutParams(-2, -2);
                            chipParams.setMargins(0, 0, activity.dpToPx(12), 0);
                            activity.socialBindingsLayout.addView(chip, chipParams);
                            // A profile URL gives listener mode 0. Without one, a bilibili binding
                            // with an external id gives mode 1, and any other chip is left without
                            // a click action.
                            if (!TextUtils.isEmpty(binding.getProfileUrl())) {
                                chip.setOnClickListener(new SocialLinkClickListener(activity, binding, 0));
                            } else if ("bilibili".equalsIgnoreCase(platform) && !TextUtils.isEmpty(binding.getExternalId())) {
                                chip.setOnClickListener(new SocialLinkClickListener(activity, binding, 1));
                            }
                        }
                    }
                }
                activity.lastVisitView.setText(TextUtils.isEmpty(profile.getLastVisitText())
                        ? "\u8fd9\u4e2a\u4f5c\u8005\u8fd8\u6ca1\u6709\u6700\u8fd1\u8bbf\u95ee\u8bb0\u5f55"
                        : "\u6700\u8fd1\u6765\u8fc7\uff1a" + profile.getLastVisitText());
                activity.followButton.setText(profile.isFollowed() ? "\u5df2\u5173\u6ce8" : "\u5173\u6ce8");
                View followButton = activity.followButton;
                UserInfo info = activity.session.getUserInfo();
                // The follow button is hidden on the viewer's own profile.
                followButton.setVisibility(info != null && (!TextUtils.isEmpty(info.getUid()) && info.getUid().equals(profile.getUid())
                        || info.getId() > 0 && info.getId() == profile.getId()) ? View.GONE : View.VISIBLE);
                activity.loadAvatar(profile.getAvatar());
                // Each work becomes a horizontal card with a 50 dp icon, a title and subtitle
                // column, and an open label. An empty or null list shows one placeholder card
                // instead.
                activity.worksLayout.removeAllViews();
                if (profile.getWorks() != null && !profile.getWorks().isEmpty()) {
                    for (AuthorPublicProfile.AuthorWork work : (List<AuthorPublicProfile.AuthorWork>) profile.getWorks()) {
                        String name = work.getName();
                        String category = AuthorProfileActivity.firstNonEmpty(work.getCategory(), "\u5e94\u7528\u4f5c\u54c1");
                        String stats = "\u4e0b\u8f7d " + work.getDownloads() + "  \u00b7  \u6d4f\u89c8 " + work.getViews();
                        String icon = work.getIcon();
                        LinearLayout card = new LinearLayout(activity);
                        card.setOrientation(LinearLayout.HORIZONTAL);
                        card.setGravity(Gravity.CENTER_VERTICAL);
                        card.setPadding(activity.dpToPx(12), activity.dpToPx(12), activity.dpToPx(14), activity.dpToPx(12));
                        card.setBackgroundResource(R.drawable.post_dark_card);
                        ImageView iconView = new ImageView(activity);
                        ViewGroup.MarginLayoutParams iconParams = new LinearLayout.LayoutParams(activity.dpToPx(50), activity.dpToPx(50));
                        iconParams.setMargins(0, 0, activity.dpToPx(12), 0);
                        iconView.setLayoutParams(iconParams);
                        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if (!TextUtils.isEmpty(icon)) {
                            com.bumptech.glide.Glide.with(activity).load(activity.resolveUrl(icon))
                                    .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher)
                                    .error(R.mipmap.ic_launcher)).into(iconView);
                        } else {
                            // Without an icon path the launcher icon is shown padded on a media
                            // background, so the card keeps its shape.
                            iconView.setImageResource(R.mipmap.ic_launcher);
                            iconView.setPadding(activity.dpToPx(12), activity.dpToPx(12), activity.dpToPx(12), activity.dpToPx(12));
                            iconView.setBackgroundResource(R.drawable.post_media_image_bg);
                        }
                        card.addView(iconView);
                        LinearLayout textColumn = new LinearLayout(activity);
                        textColumn.setOrientation(LinearLayout.VERTICAL);
                        // Width 0 with weight 1 lets the text column take all width left over by
                        // the icon and the open label, so long titles are cut off with an ellipsis
                        // instead of pushing the label off screen.
                        textColumn.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                        TextView titleView = new TextView(activity);
                        titleView.setText(AuthorProfileActivity.firstNonEmpty(name, "\u672a\u547d\u540d"));
                        titleView.setTextColor(activity.getColor(R.color.post_text));
                        titleView.setTextSize(15.0f);
                        Typeface typeface = Typeface.DEFAULT_BOLD;
                        titleView.setTypeface(typeface);
                        titleView.setSingleLine(true);
                        titleView.setEllipsize(TextUtils.TruncateAt.END);
                        TextView subtitleView = new TextView(activity);
                        subtitleView.setText(AuthorProfileActivity.firstNonEmpty(category, "\u4f5c\u54c1") + "  \u00b7  "
                                + AuthorProfileActivity.firstNonEmpty(stats, ""));
                        subtitleView.setTextColor(activity.getColor(R.color.post_text_soft));
                        subtitleView.setTextSize(12.0f);
                        subtitleView.setPadding(0, activity.dpToPx(5), 0, 0);
                        textColumn.addView(titleView);
                        textColumn.addView(subtitleView);
                        card.addView(textColumn);
                        TextView openView = new TextView(activity);
                        openView.setText("\u67e5\u770b");
                        openView.setTextColor(activity.getColor(R.color.post_accent));
                        openView.setTextSize(13.0f);
                        openView.setTypeface(typeface);
                        card.addView(openView);
                        ViewGroup.MarginLayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                        cardParams.setMargins(0, 0, 0, activity.dpToPx(10));
                        card.setLayoutParams(cardParams);
                        // Mode 2 tells the shared listener that this card opens a work; the posts
                        // section below uses mode 1 for posts.
                        card.setOnClickListener(new DispatchingClickListener(activity, 2, work));
                        activity.worksLayout.addView(card);
                    }
                } else {
                    activity.worksLayout.addView(activity.buildCard("\u8fd8\u6ca1\u6709\u53d1\u5e03\u4f5c\u54c1",
                            "\u4f5c\u8005\u53d1\u5e03\u5e94\u7528\u540e\u4f1a\u663e\u793a\u5728\u8fd9\u91cc"));
                }
                activity.postsLayout.removeAllViews();
                if (profile.getColumns() != null && !profile.getColumns().isEmpty()) {
                    for (AuthorPublicProfile.AuthorColumn column : (List<AuthorPublicProfile.AuthorColumn>) profile.getColumns()) {
                        String title = column.getTitle();
                        String category = column.getCategory();
                        // "tutorial" and "publish" map to fixed labels and an empty category gets
                        // a default. Any other non-empty category is shown unchanged.
                        if ("tutorial".equals(category)) {
                            category = "\u6559\u7a0b\u533a";
                        } else if ("publish".equals(category)) {
                            category = "\u8ba8\u8bba\u533a";
                        } else if (TextUtils.isEmpty(category)) {
                            category = "\u5e16\u5b50";
                        }
                        String stats = "\u8bc4\u8bba " + column.getCommentCount() + "  \u00b7  \u6d4f\u89c8 " + column.getViews();
                        String cardStyle = column.getCardStyle();
                        LinearLayout card = new LinearLayout(activity);
                        card.setOrientation(LinearLayout.HORIZONTAL);
                        card.setGravity(Gravity.CENTER_VERTICAL);
                        card.setPadding(activity.dpToPx(12), activity.dpToPx(12), activity.dpToPx(14), activity.dpToPx(12));
                        card.setBackgroundResource(R.drawable.post_dark_card);
                        LinearLayout cover = new LinearLayout(activity);
                        cover.setOrientation(LinearLayout.VERTICAL);
                        cover.setGravity(Gravity.CENTER_VERTICAL);
                        cover.setPadding(activity.dpToPx(10), activity.dpToPx(8), activity.dpToPx(10), activity.dpToPx(8));
                        GradientDrawable coverDrawable = new GradientDrawable();
                        // The cover tile's color comes from the post's card style through
                        // CardPalette, so posts with the same style share a color.
                        coverDrawable.setColor(CardPalette.colorOf(cardStyle));
                        coverDrawable.setCornerRadius(activity.dpToPx(16));
                        cover.setBackground(coverDrawable);
                        ViewGroup.MarginLayoutParams coverParams = new LinearLayout.LayoutParams(activity.dpToPx(58), activity.dpToPx(58));
                        coverParams.setMargins(0, 0, activity.dpToPx(12), 0);
                        cover.setLayoutParams(coverParams);
                        TextView quoteView = new TextView(activity);
                        quoteView.setText("\"");
                        int textColor = activity.getColor(R.color.store_text_primary);
                        quoteView.setTextColor(Color.argb(85, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
                        quoteView.setTextSize(20.0f);
                        TextView coverTitleView = new TextView(activity);
                        // The cover shows the title through SpanStyler.highlight, while the row
                        // title below uses stripTags, so the same text appears styled on the cover
                        // and plain in the list.
                        coverTitleView.setText(SpanStyler.highlight(AuthorProfileActivity.firstNonEmpty(title, "\u5e16\u5b50")));
                        coverTitleView.setTextColor(Color.parseColor("#262930"));
                        coverTitleView.setTextSize(11.0f);
                        Typeface typeface = Typeface.DEFAULT_BOLD;
                        coverTitleView.setTypeface(typeface);
                        coverTitleView.setMaxLines(2);
                        TextUtils.TruncateAt at = TextUtils.TruncateAt.END;
                        coverTitleView.setEllipsize(at);
                        cover.addView(quoteView);
                        cover.addView(coverTitleView);
                        card.addView(cover);
                        LinearLayout textColumn = new LinearLayout(activity);
                        textColumn.setOrientation(LinearLayout.VERTICAL);
                        textColumn.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                        TextView titleView = new TextView(activity);
                        titleView.setText(SpanStyler.stripTags(AuthorProfileActivity.firstNonEmpty(title, "\u672a\u547d\u540d")));
                        titleView.setTextColor(activity.getColor(R.color.post_text));
                        titleView.setTextSize(15.0f);
                        titleView.setTypeface(typeface);
                        titleView.setSingleLine(true);
                        titleView.setEllipsize(at);
                        TextView subtitleView = new TextView(activity);
                        subtitleView.setText(AuthorProfileActivity.firstNonEmpty(category, "\u5e16\u5b50") + "  \u00b7  "
                                + AuthorProfileActivity.firstNonEmpty(stats, ""));
                        subtitleView.setTextColor(activity.getColor(R.color.post_text_soft));
                        subtitleView.setTextSize(12.0f);
                        subtitleView.setPadding(0, activity.dpToPx(5), 0, 0);
                        textColumn.addView(titleView);
                        textColumn.addView(subtitleView);
                        card.addView(textColumn);
                        TextView openView = new TextView(activity);
                        openView.setText("\u67e5\u770b");
                        openView.setTextColor(activity.getColor(R.color.post_accent));
                        openView.setTextSize(13.0f);
                        openView.setTypeface(typeface);
                        card.addView(openView);
                        ViewGroup.MarginLayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                        cardParams.setMargins(0, 0, 0, activity.dpToPx(10));
                        card.setLayoutParams(cardParams);
                        card.setOnClickListener(new DispatchingClickListener(activity, 1, column));
                        activity.postsLayout.addView(card);
                    }
                } else {
                    activity.postsLayout.addView(activity.buildCard("\u8fd8\u6ca1\u6709\u53d1\u5e03\u5e16\u5b50",
                            "\u53d1\u5e03\u5e16\u5b50\u540e\u4f1a\u663e\u793a\u5728\u8fd9\u91cc"));
                }
                return;
            }
            case 11: {
                BuildStatus buildStatus = (BuildStatus) result;
                // Build polling: the TimeoutTask's owner is the BuildActivity, which decides what
                // to do with each status it receives.
                BuildActivity.handleStatus((BuildActivity) ((TimeoutTask) this.target).owner, buildStatus);
                return;
            }
            case 12: {
                List items = (List) result;
                // Null entries and entries whose trimmed question or answer is empty are dropped.
                // When nothing survives, renderFaqs is not called and whatever the screen already
                // shows stays.
                if (items != null && !items.isEmpty()) {
                    ArrayList arrayList = new ArrayList<>();
                    for (ApiService.FaqItem item : (List<ApiService.FaqItem>) items) {
                        if (item == null) {
                            continue;
                        }
                        String question = item.question != null ? item.question.trim() : "";
                        String answer = item.answer != null ? item.answer.trim() : "";
                        if (!question.isEmpty() && !answer.isEmpty()) {
                            arrayList.add(new KeyValuePair(question, answer));
                        }
                    }
                    if (!arrayList.isEmpty()) {
                        ((BuildFaqActivity) this.target).renderFaqs(arrayList);
                    }
                }
                return;
            }
            case 13: {
                ApiService.GeetestRegisterData data = (ApiService.GeetestRegisterData) result;
                Geetest3Listener listener = (Geetest3Listener) this.target;
                RequestCallback requestCallback = listener.callback;
                DownloadCallback downloadCallback = listener.owner;
                // Registration data that is enabled is copied into a JSON object in the shape the
                // captcha SDK takes for its first step, and the SDK is then started.
                if (data != null && data.enabled) {
                    com.google.gson.JsonObject json = new com.google.gson.JsonObject();
                    json.addProperty("success", data.success);
                    json.addProperty("gt", data.gt);
                    json.addProperty("challenge", data.challenge);
                    json.addProperty("new_captcha", data.new_captcha);
                    try {
                        // The config must receive this JSON before getGeetest is called. If the
                        // JSON cannot be parsed, the dialog is dismissed and the callback gets an
                        // error message instead of waiting.
                        listener.config.setApi1Json(new JSONObject(json.toString()));
                        ((GT3GeetestUtils) downloadCallback.owner).getGeetest();
                    } catch (Exception exception) {
                        ((GT3GeetestUtils) downloadCallback.owner).dismissGeetestDialog();
                        requestCallback.onMessage("\u6781\u9a8c\u521d\u59cb\u5316\u53c2\u6570\u89e3\u6790\u5931\u8d25");
                    }
                } else {
                    // With null or disabled data the captcha is skipped and the download is queued
                    // at once with an empty JSON object and the false flag, using the listener's
                    // challenge, token and mode.
                    DownloadCallback.enqueueDownload(downloadCallback, listener.challenge, listener.token, listener.mode, new com.google.gson.JsonObject(), false,
                            requestCallback);
                }
                return;
            }
            case 14: {
                // Kind 14 only shows a toast on the settings screen and ignores result.
                Toast.makeText((GeneralSettingsActivity) this.target, "\u5bc6\u7801\u4fee\u6539\u6210\u529f", Toast.LENGTH_SHORT).show();
                return;
            }
            case 15: {
                FeedbackGroupsResponse groupsResponse = (FeedbackGroupsResponse) result;
                HelpFeedbackActivity activity = (HelpFeedbackActivity) this.target;
                activity.feedbackGroupsLayout.removeAllViews();
                List groups;
                // A null response and an empty group list are treated alike: each shows one fixed
                // fallback group built from FeedbackGroup(0).
                if (groupsResponse != null) {
                    groups = groupsResponse.getGroups();
                } else {
                    groups = null;
                }
                if (groups != null && !groups.isEmpty()) {
                    for (FeedbackGroup feedbackGroup : (List<FeedbackGroup>) groups) {
                        // Each group row shows its display name, group id, member count text and a
                        // full or open marker, and keeps the group object for its own view.
                        activity.feedbackGroupsLayout.addView(activity.createGroupView(new StringBuilder()
                                .append(feedbackGroup.getDisplayName()).append("\n\u7fa4\u53f7 ")
                                .append(feedbackGroup.getGroupId()).append("  ").append(feedbackGroup.getMemberCountText())
                                .append(feedbackGroup.isFull() ? "  \u5df2\u6ee1" : "  \u53ef\u52a0\u5165").toString(), feedbackGroup));
                    }
                } else {
                    FeedbackGroup feedbackGroup = new FeedbackGroup(0);
                    activity.feedbackGroupsLayout.addView(activity.createGroupView(
                            "Watch Store\u5b98\u65b9\u4ea4\u6d41\u7fa4\n\u7fa4\u53f7 123456789", feedbackGroup));
                }
                return;
            }
            case 16: {
                MobileConfig config = (MobileConfig) result;
                // The background URL is saved only when it is non-empty, so a config without one
                // leaves the previously saved URL in place.
                if (config != null && config.getBackgroundUrl() != null && !config.getBackgroundUrl().isEmpty()) {
                    WatchBridgeDispatcher dispatcher = (WatchBridgeDispatcher) this.target;
                    String backgroundUrl = config.getBackgroundUrl();
                    ((SharedPreferences) dispatcher.target).edit().putString("background_url", backgroundUrl).apply();
                }
                return;
            }
            case 17: {
                WatchFaceRedeemResult redeemResult = (WatchFaceRedeemResult) result;
                WatchFaceDetailActivity activity = (WatchFaceDetailActivity) ((WatchBridgeDispatcher) this.target).helper;
                // The action button is enabled again first, then the purchase is applied with the
                // order id, or "" when the result is null, and the device picker opens.
                activity.actionButton.setEnabled(true);
                activity.actionButton.setText("\u83b7\u53d6");
                WatchFaceDetailActivity.applyPurchaseSuccess(activity, redeemResult != null ? redeemResult.getOrderId() : "");
                Toast.makeText(activity, "\u6fc0\u6d3b\u6210\u529f\uff0c\u5f00\u59cb\u5b89\u88c5\u8868\u76d8", Toast.LENGTH_SHORT).show();
                activity.showDeviceSelection(false);
                return;
            }
            default: {
                // The pairing screen's pending list is cleared and refilled in place, so anything
                // holding that list sees the new models; a null result leaves it empty.
                List models = (List) result;
                ArrayList arrayList = ((NativeHuaweiPairingActivity) this.target).pendingList;
                arrayList.clear();
                if (models != null) {
                    arrayList.addAll(models);
                }
                return;
            }
        }
    }

    /**
     * Error path, routed by the same kinds as onResult. string is the error text, and several
     * kinds show it in a toast or a view.
     */
    @Override
    public void onMessage(String string) {
        switch (this.kind) {
            case 9: {
                QuickSignCallback callback = (QuickSignCallback) this.target;
                // The purchase button is refreshed before the error toast, so the screen does not
                // stay in its pending state.
                callback.activity.updatePurchaseButton();
                Toast.makeText(callback.activity, "\u6fc0\u6d3b\u5931\u8d25: " + string, Toast.LENGTH_SHORT).show();
                return;
            }
            case 10:
                ((AuthorProfileActivity) this.target).lastVisitView.setText("\u4f5c\u8005\u4e3b\u9875\u52a0\u8f7d\u5931\u8d25\uff1a" + string);
                return;
            case 11: {
                BuildActivity activity = (BuildActivity) ((TimeoutTask) this.target).owner;
                // A failed status request does not stop polling: the poll task is posted again
                // after 3000 ms.
                activity.handler.postDelayed(activity.pollTask, 3000L);
                return;
            }
            case 12:
                // FAQ errors are ignored, and whatever the FAQ screen already shows stays.
                break;
            case 13: {
                Geetest3Listener listener = (Geetest3Listener) this.target;
                ((GT3GeetestUtils) listener.owner.owner).dismissGeetestDialog();
                listener.callback.onMessage(string);
                break;
            }
            case 14:
                Toast.makeText((GeneralSettingsActivity) this.target, "\u4fee\u6539\u5931\u8d25: " + string, Toast.LENGTH_SHORT).show();
                return;
            case 15: {
                HelpFeedbackActivity activity = (HelpFeedbackActivity) this.target;
                activity.feedbackGroupsLayout.removeAllViews();
                FeedbackGroup feedbackGroup = new FeedbackGroup(0);
                // Shows the same fixed fallback group as onResult does for an empty list, so the
                // feedback screen always shows at least one group.
                activity.feedbackGroupsLayout.addView(activity.createGroupView(
                        "Watch Store\u5b98\u65b9\u4ea4\u6d41\u7fa4\n\u7fa4\u53f7 123456789", feedbackGroup));
                return;
            }
            case 17: {
                // After the button is restored and the toast shown, there is no return here, so
                // execution falls through into the kind-16 case, whose return ends the method.
                WatchBridgeDispatcher dispatcher = (WatchBridgeDispatcher) this.target;
                ((WatchFaceDetailActivity) dispatcher.helper).actionButton.setEnabled(true);
                ((WatchFaceDetailActivity) dispatcher.helper).actionButton.setText("\u83b7\u53d6");
                Toast.makeText((WatchFaceDetailActivity) dispatcher.helper, "\u6fc0\u6d3b\u5931\u8d25: " + string, Toast.LENGTH_SHORT).show();
            }
            case 16:
                return;
            default: {
                // Any kind not listed above, including the pairing role, only logs the error; the
                // pending list keeps its earlier contents.
                Log.w("NativeHuaweiPair", "device models unavailable: " + string);
                return;
            }
        }
    }

    /**
     * Does nothing when the address or the name is empty, so this method never writes a name under
     * the "unknown" record. The name is trimmed before saving.
     */
    public void saveDeviceName(String address, String string) {
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(string)) {
            ((SharedPreferences) this.target).edit().putString("known_device_name_" + HuaweiDeviceStore.normalizeAddress(address), string.trim()).apply();
        }
    }

    /**
     * The key bytes come first and the address second, the reverse of the other store methods. A
     * null or empty key removes the stored entry, so loadAuthKey then returns null.
     */
    public void saveAuthKey(byte[] key, String string) {
        String prefKey = "auth_key_" + HuaweiDeviceStore.normalizeAddress(string);
        SharedPreferences.Editor editor = ((SharedPreferences) this.target).edit();
        if (key != null && key.length != 0) {
            // Stored as lowercase hex from toHex, which loadAuthKey parses back into the same
            // bytes.
            editor.putString(prefKey, HuaweiDeviceStore.toHex(key));
        } else {
            editor.remove(prefKey);
        }
        editor.apply();
    }

    private final void noOpFirst(String string) {
    }

    private final void noOpSecond(String string) {
    }

}
