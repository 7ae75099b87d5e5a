package app.watch;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.gson.Gson;
import com.ixmelia.assistant.UserInfo;

/**
 * The app's settings store: SharedPreferences "watch_assistant_prefs" with the login token, the
 * cached user, the display mode and the theme colour. The decompiled callers also name it
 * watch/app/storage/device/config/session/registry.DeviceRegistry and store.TokenStore.
 */
public class WatchBridgeDispatcher {
    public static final String PREFS = "watch_assistant_prefs";

    public Object prefs;

    public WatchBridgeDispatcher(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private SharedPreferences sp() {
        return (SharedPreferences) prefs;
    }

    public String getToken() {
        return sp().getString("token", null);
    }

    public boolean hasToken() {
        String token = getToken();
        return token != null && !token.isEmpty();
    }

    public String getThemeColor() {
        return sp().getString("theme_color", "#1E6FD9");
    }

    public String getThemeMode() {
        return sp().getString("theme_mode", "system");
    }

    public void setThemeMode(String mode) {
        sp().edit().putString("theme_mode", mode).apply();
    }

    public UserInfo getUserInfo() {
        String json = sp().getString("user_info", null);
        return json == null ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public void saveUserInfo(UserInfo userInfo) {
        sp().edit().putString("user_info", new Gson().toJson(userInfo)).apply();
    }

    /** The AppCompat night mode for a stored display mode: "dark", "light", else follow the system. */
    public static int nightMode(String mode) {
        if ("dark".equals(mode)) return AppCompatDelegate.MODE_NIGHT_YES;
        if ("light".equals(mode)) return AppCompatDelegate.MODE_NIGHT_NO;
        return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
    }
}
