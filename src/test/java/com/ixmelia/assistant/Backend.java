package com.ixmelia.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubs.backend.BackendStub;

/** Test rule: a fresh backend stand-in on a free local port, with the app pointed at it. */
public class Backend extends ExternalResource {
    public BackendStub server;

    @Override
    protected void before() {
        server = BackendStub.start(0);
        System.setProperty("assistant.api.base", server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("assistant.api.base");
        server.stop();
    }

    /** Logs the app in as a user the stand-in knows, the way a successful login stores its token. */
    public String logIn(String email) {
        server.addUser(email, "secret1", true);
        String token = server.issueToken(email);
        RuntimeEnvironment.getApplication().getSharedPreferences("watch_assistant_prefs", Context.MODE_PRIVATE)
                .edit().putString("token", token).commit();
        return token;
    }

    /**
     * A call to the stand-in's HTTP API as the user with that token (null: none), for what happened
     * outside the app: the answer's whole JSON.
     */
    public JsonObject call(String token, String method, String path, String json) throws IOException {
        Request.Builder b = new Request.Builder().url(server.baseUrl() + path);
        if (token != null) b.header("Authorization", "Bearer " + token);
        b.method(method, json == null ? null : RequestBody.create(json, MediaType.get("application/json")));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    /** The same, asserting that the stand-in accepted it (code 0). */
    public JsonObject callOk(String token, String method, String path, String json) throws IOException {
        JsonObject body = call(token, method, path, json);
        assertEquals(body.toString(), 0, body.get("code").getAsInt());
        return body;
    }

    /** Runs the main looper while the app's background requests come back, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("condition not reached in 10 s");
    }

    /** The screen the previous one started, of that type, set up as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** MainActivity's tab fragment of that type, null until it was opened. */
    public static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** The texts of the visible TextViews in and under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
