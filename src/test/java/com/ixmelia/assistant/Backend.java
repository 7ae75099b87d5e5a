package com.ixmelia.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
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
}
