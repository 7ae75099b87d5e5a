/*
 * Builds AGC session credentials from the WebView cookie for HuaweiAgcClient.baseUrl() and the
 * team id and CSRF token stored in the "huawei_agc_session" preferences. getSession returns them
 * as a HuaweiAgcProfileStore built with its string constructor. Two static helpers read a named
 * value from a cookie header and search parsed JSON for a team id.
 */
package com.ixmelia.assistant.agc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HuaweiAgcSession {

    /**
     * Group 1 captures the digits after "agcTeamId-". The match is case-sensitive, so
     * "agcTeamId-42" yields "42".
     */
    public static final Pattern TEAM_ID_PATTERN = Pattern.compile("agcTeamId-(\\d+)");

    public final SharedPreferences prefs;

    public HuaweiAgcSession(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("huawei_agc_session", 0);
    }

    /**
     * Returns null for an empty or null cookie string, or when the name is absent.
     */
    public static String extractCookie(String cookie, String name) {
        String value;
        if (!TextUtils.isEmpty(cookie)) {
            // Flag 2 makes the match case-insensitive, and Pattern.quote keeps the name literal.
            // In "sid=a; csrf=x%3Dy", asking for "CSRF" captures "x%3Dy".
            Matcher matcher = Pattern.compile("(?:^|;\\s*)" + Pattern.quote(name) + "=([^;]+)", 2).matcher(cookie);
            if (matcher.find()) {
                try {
                    // Decoding turns "x%3Dy" into "x=y"; if decoding throws, the raw captured text
                    // is returned.
                    value = URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8.name());
                } catch (Exception unused) {
                    value = matcher.group(1);
                }
            } else {
                value = null;
            }
        } else {
            value = null;
        }
        return value;
    }

    // Searches keys containing the keyword, descending into objects, arrays and embedded JSON strings.
    public static String findTeamId(JsonElement element, String keyword, int depth) {
        // Stops once depth passes 6, counting from the depth the caller passes in, so deeply
        // nested or self-embedding input ends the search.
        if ((element != null) && (!(element instanceof JsonNull)) && (depth <= 6)) {
            if (element instanceof JsonObject) {
                Iterator iterator = element.getAsJsonObject().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = ((Map.Entry) iterator.next());
                    // Keys are lower-cased before the test, so the keyword must be lower case to
                    // match anything.
                    if (((String) entry.getKey()).toLowerCase().contains(keyword)) {
                        JsonElement value = ((JsonElement) entry.getValue());
                        String found;
                        if ((value != null) && (!(value instanceof JsonNull)) && ((value instanceof JsonPrimitive))) {
                            found = value.getAsString();
                            // For "team", only the first run of 8 or more digits counts:
                            // "team-12345678x" gives "12345678", and "team-42" gives no match.
                            if ("team".equals(keyword)) {
                                Matcher matcher = Pattern.compile("\\d{8,}").matcher(found);
                                if (matcher.find()) {
                                    found = matcher.group();
                                } else {
                                    found = null;
                                }
                            }
                        } else {
                            found = null;
                        }
                        if (!TextUtils.isEmpty(found)) {
                            return found;
                        }
                    }
                    // Runs even when the key matched, so a matching key whose value is an object
                    // or array is still searched inside.
                    String nested = HuaweiAgcSession.findTeamId(((JsonElement) entry.getValue()), keyword, (depth + 1));
                    if (!TextUtils.isEmpty(nested)) {
                        return nested;
                    }
                }
            } else if (element instanceof JsonArray) {
                JsonArray array = element.getAsJsonArray();
                int size = array.size();
                int index = 0;
                while (index < size) {
                    JsonElement child = array.get(index);
                    index++;
                    String nested = HuaweiAgcSession.findTeamId(child, keyword, (depth + 1));
                    if (!TextUtils.isEmpty(nested)) {
                        return nested;
                    }
                }
            } else if ((element.isJsonPrimitive()) && (element.getAsJsonPrimitive().isString())) {
                String text = element.getAsString().trim();
                // A string that looks like a JSON object or array is parsed and searched one level
                // deeper.
                if (((text.startsWith("{")) && (text.endsWith("}"))) || ((text.startsWith("[")) && (text.endsWith("]")))) {
                    try {
                        return HuaweiAgcSession.findTeamId(JsonParser.parseString(text), keyword, (depth + 1));
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null unless both the cookie and the stored team id are non-empty; a missing CSRF
     * token is passed on as an empty string.
     */
    public final HuaweiAgcProfileStore getSession() {
        String cookie = CookieManager.getInstance().getCookie(HuaweiAgcClient.baseUrl());
        if (cookie == null) {
            cookie = "";
        }
        String teamId = this.prefs.getString("team_id", "");
        String csrf = this.prefs.getString("csrf", "");
        if ((!TextUtils.isEmpty(cookie)) && (!TextUtils.isEmpty(teamId))) {
            this.prefs.getLong("updated_at", 0);
            return new HuaweiAgcProfileStore(cookie, teamId, csrf);
        }
        return null;
    }
}
