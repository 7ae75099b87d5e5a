/*
 * Holds one OkHttp client and one Gson instance as static fields, shared by every caller.
 */
package com.ixmelia.assistant.bridge;

public abstract class SharedHelpers {

    public static final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();

    public static final com.google.gson.Gson converter = new com.google.gson.Gson();
}
