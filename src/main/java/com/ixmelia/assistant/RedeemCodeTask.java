/*
 * Redeems an activation code for one app on one device in the background. It checks for a stored
 * token, posts a JSON request to the redeem endpoint, turns the first created order in the reply
 * into an Order, and hands the outcome to the callback through the ApiService main handler. Every
 * exit, including errors, is reported by posting a task to that handler rather than by returning a
 * value.
 */
package com.ixmelia.assistant;

import android.os.Handler;

import api.HuaweiDeviceStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

public final class RedeemCodeTask implements Runnable {
    public final ApiService apiService;
    public final HuaweiDeviceStore callback;
    /**
     * Holds the activation code passed in as code, which is sent as the request's code field.
     */
    public final String password;
    public final int appId;
    public final int deviceId;
    public final String captchaToken;

    public RedeemCodeTask(ApiService apiService, HuaweiDeviceStore redeemCallback, String code, int appId, int deviceId, String captchaToken) {
        this.apiService = apiService;
        this.callback = redeemCallback;
        this.password = code;
        this.appId = appId;
        this.deviceId = deviceId;
        this.captchaToken = captchaToken;
    }

    @Override
    public final void run() {
        HuaweiDeviceStore redeemCallback = this.callback;
        String code = this.password;
        int appId = this.appId;
        int deviceId = this.deviceId;
        ApiService service = this.apiService;
        Handler handler = service.mainHandler;
        try {
            String token = service.tokenStore.getToken();
            // Without a token no request is made; a LoginRequiredTask with selector 8 reports that
            // login is needed.
            if (token == null || token.isEmpty()) {
                handler.post(new LoginRequiredTask(8, redeemCallback));
                return;
            }
            String url = ApiService.getBaseUrl().concat("/order/activation-code/redeem");
            // Body example for code X, app 7 and device 3:
            // {"code":"X","appIds":[7],"selections":[{"appId":7,"deviceId":3}]}, plus captchaToken
            // when it is non-empty.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", code);
            JsonArray appIds = new JsonArray();
            appIds.add(new JsonPrimitive(Integer.valueOf(appId)));
            jsonObject.add("appIds", appIds);
            JsonArray selections = new JsonArray();
            JsonObject selection = new JsonObject();
            selection.addProperty("appId", Integer.valueOf(appId));
            selection.addProperty("deviceId", Integer.valueOf(deviceId));
            selections.add(selection);
            jsonObject.add("selections", selections);
            if (captchaToken != null && !captchaToken.isEmpty()) {
                jsonObject.addProperty("captchaToken", captchaToken);
            }
            RequestBody requestBody = RequestBody.create(jsonObject.toString(), ApiService.JSON_MEDIA_TYPE);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.addHeader("Authorization", "Bearer ".concat(token));
            builder.post(requestBody);
            // try-with-resources closes the response whether parsing succeeds or throws.
            try (Response response = service.httpClient.newCall(builder.build()).execute()) {
                JsonObject root = JsonParser.parseString(response.body().string()).getAsJsonObject();
                Order order = null;
                // A missing code becomes -1, and a missing or JSON-null message becomes an empty
                // string, so the callback always gets both.
                int resultCode = root.has("code") ? root.get("code").getAsInt() : -1;
                String message = root.has("message") ? (!(root.get("message") instanceof JsonNull) ? root.get("message").getAsString() : "") : "";
                // An Order is built only for code 0 with a data object whose createdOrders array
                // is non-empty and starts with an object. Only that first entry is read; in any
                // other case order stays null.
                if (resultCode == 0 && root.has("data") && (root.get("data") instanceof JsonObject)) {
                    JsonObject data = root.getAsJsonObject("data");
                    if (data.has("createdOrders") && (data.get("createdOrders") instanceof JsonArray) && data.getAsJsonArray("createdOrders").size() > 0 && (((JsonElement) data.getAsJsonArray("createdOrders").get(0)) instanceof JsonObject)) {
                        JsonObject created = ((JsonElement) data.getAsJsonArray("createdOrders").get(0)).getAsJsonObject();
                        order = new Order(0);
                        // The id prefers orderId, falls back to id, and is empty if neither is
                        // present; the same value fills both orderId and id.
                        String orderId = ApiService.hasAnyField(created, "orderId") ? created.get("orderId").getAsString() : ApiService.hasAnyField(created, "id") ? created.get("id").getAsString() : "";
                        order.setOrderId(orderId);
                        order.setId(orderId);
                        if (ApiService.hasAnyField(created, "appId")) {
                            order.setAppId(created.get("appId").getAsInt());
                        }
                        if (ApiService.hasAnyField(created, "appName")) {
                            order.setAppName(created.get("appName").getAsString());
                        }
                        if (ApiService.hasAnyField(created, "deviceId")) {
                            order.setDeviceId(created.get("deviceId").getAsInt());
                        }
                        if (ApiService.hasAnyField(created, "deviceName")) {
                            order.setDeviceName(created.get("deviceName").getAsString());
                        }
                        if (ApiService.hasAnyField(created, "deviceModelName")) {
                            order.setDeviceModel(created.get("deviceModelName").getAsString());
                        }
                        // The signing type defaults to auto when absent; the calls after it set
                        // the Order's payment and pricing flags.
                        order.setSigningType(ApiService.hasAnyField(created, "signingType") ? created.get("signingType").getAsString() : "auto");
                        order.markPaid();
                        order.resetPrice();
                        order.resetAmount();
                        order.markFree();
                        order.markActivationCode();
                    }
                }
                // The code, the message and the order, null or not, go to the callback through
                // ApiCallRunnable with selector 6.
                handler.post(new ApiCallRunnable(resultCode, order, redeemCallback, message, 6));
            }
        } catch (IOException ioException) {
            // Network failures post with selector 12; any other exception, such as a reply that is
            // not a JSON object, posts with selector 18.
            handler.post(new CallbackTask2(redeemCallback, 12, ioException));
        } catch (Exception exception) {
            handler.post(new CallbackTask2(redeemCallback, 18, exception));
        }
    }
}
