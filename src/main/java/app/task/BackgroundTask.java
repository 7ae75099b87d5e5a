/*
 * Runs one of several jobs, chosen by the kind number a constructor sets, using five untyped slots
 * (target, firstArg, payload, secondArg, lastArg) that run casts back to the types each kind
 * expects. Kinds 1 to 6 make a blocking HTTP POST through an ApiService's client and post either
 * the parsed result or the failure to that service's mainHandler, so they must run off the main
 * thread. Kind 7 builds a device picker dialog on an AppDetailActivity from one-element holder
 * arrays filled earlier. Kind 8 streams a download to a file and reports back with runOnUiThread.
 * Kind 0 does nothing, and every other kind, such as 9 from the first constructor, marks a reward
 * as obtained in two TextViews.
 */
package app.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelia.assistant.LoginRequiredTask;

import captcha.CaptchaCallback;

import com.ixmelia.assistant.ApiResponse;
import com.ixmelia.assistant.AppDetailActivity;
import com.ixmelia.assistant.BuildActivity;
import com.ixmelia.assistant.Device;
import com.ixmelia.assistant.LocalAppPackage;
import com.ixmelia.assistant.LoginResponse;
import com.ixmelia.assistant.PointsInfo;
import com.ixmelia.assistant.PurchasedApp;
import com.ixmelia.assistant.R;
import com.ixmelia.assistant.SortComparator;
import com.ixmelia.assistant.ApiCallbackTask;
import com.ixmelia.assistant.DeviceManageCallback;
import com.ixmelia.assistant.ResultCallback;
import com.ixmelia.assistant.BuildStatusRunnable;
import com.ixmelia.assistant.ApiService;
import com.ixmelia.assistant.CallbackTask;
import com.ixmelia.assistant.CallbackTask2;
import com.ixmelia.assistant.DialogDismissListener;
import com.ixmelia.assistant.ConfigListener;
import com.ixmelia.assistant.DialogClickListener3;
import com.ixmelia.assistant.DialogShowListener2;
import com.ixmelia.assistant.DeviceAppSelection;
import com.ixmelia.assistant.FetchTask;
import com.ixmelia.assistant.UiUtils;
import com.ixmelia.assistant.AppDetailRedirectListener;
import com.ixmelia.assistant.DeviceDialogClickListener;
import com.ixmelia.assistant.ApiCallbackRunnable;
import com.ixmelia.assistant.ApiResponseDispatcher;
import com.ixmelia.assistant.NetworkErrorTask;
import com.ixmelia.assistant.CaptchaNetworkErrorTask;
import com.ixmelia.assistant.DebugLogger;
import com.ixmelia.assistant.ParseErrorTask;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.google.gson.JsonObject;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import devices.DeviceLookup;


import app.watch.WatchBridgeDispatcher;



/**
 * The meaning of each slot depends on kind, so a constructor and the matching run branch must
 * agree on types; a mismatch only shows up as a ClassCastException when run executes.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run and is fixed at construction.
     */
    public final int kind;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;
    /**
     * Holds a String for most kinds, but kind 7 puts a List[] holder here, which fits because
     * every Java array is Serializable.
     */
    public final Serializable payload;
    public final Object lastArg;

    /**
     * Always builds kind 9, which run handles in its default branch; pending is a one-element flag
     * array shared with the caller, and running the task sets pending[0] to false.
     */
    public BackgroundTask(TextView statusView, Activity activity, TextView messageView, String rewardName, boolean[] pending) {
        this.kind = 9;
        this.target = statusView;
        this.firstArg = activity;
        this.secondArg = messageView;
        this.payload = rewardName;
        this.lastArg = pending;
    }

    /**
     * The argument order differs from the field order: payload is the third argument and secondArg
     * the fourth, so callers must pass them in that order.
     */
    public BackgroundTask(Object target, Object firstArg, Serializable payload, Object secondArg, Object lastArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstArg = firstArg;
        this.payload = payload;
        this.secondArg = secondArg;
        this.lastArg = lastArg;
    }

    /**
     * Same layout as the general constructor, but payload and firstArg are typed as String, as the
     * URL and token of kind 8 and the string inputs of kinds 2 to 6 are.
     */
    public BackgroundTask(Object target, String payload, String firstArg, Object secondArg, Object lastArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.lastArg = lastArg;
    }

    /**
     * Shows the device picker for the current app from one-element holder arrays, each read at
     * index 0. It stops with a toast when errorHolder[0] is non-empty, and with a prompt to add a
     * device when the device list is null or empty. Otherwise it builds one DeviceAppSelection per
     * device and sorts them. It then inflates one card per selection and wires listeners that
     * share selectedIndex. It shows dialogs and toasts, so it has to run on the main thread.
     */
    private final void showDeviceSelection() {
        boolean hasLocal;
        AppDetailActivity activity = (AppDetailActivity) this.target;
        String[] errorHolder = (String[]) this.firstArg;
        List[] deviceHolder = (List[]) this.payload;
        PointsInfo[] pointsHolder = (PointsInfo[]) this.secondArg;
        List[] purchaseHolder = (List[]) this.lastArg;

        ArrayList<PurchasedApp> deviceList = activity.deviceList;

        // Called before any early return, so the purchase button is refreshed even when an error
        // or an empty device list ends the method.
        activity.updatePurchaseButton();

        // TextUtils.isEmpty treats null as empty, so a null or "" in errorHolder[0] means no
        // error.
        if (!TextUtils.isEmpty(errorHolder[0])) {
            Toast.makeText(activity, errorHolder[0], Toast.LENGTH_SHORT).show();
            return;
        }
        List<Device> devices = deviceHolder[0];
        if (devices == null || devices.isEmpty()) {
            activity.showGlassDialog("未找到设备", "请先绑定设备后再获取应用。", "去添加设备", new AppDetailRedirectListener(activity, 1), "取消", (Runnable) null);
            return;
        }

        // pointsInfo and the purchase list are replaced only after both checks pass; on an early
        // return the activity keeps its previous values.
        activity.pointsInfo = pointsHolder[0];
        // activity.deviceList is cleared and refilled with PurchasedApp entries for this app only,
        // and the binding loop below reads it.
        deviceList.clear();

        List<PurchasedApp> purchaseList = purchaseHolder[0];
        ArrayList<PurchasedApp> purchaseListWatch = new ArrayList<PurchasedApp>();
        if (purchaseList != null) {
            for (PurchasedApp purchasedApp : purchaseList) {
                // Keeps only non-null purchases whose id equals activity.appId; a null purchase
                // list leaves the list empty, so every selection ends up with a null app.
                if (purchasedApp != null && purchasedApp.getId() == activity.appId) {
                    purchaseListWatch.add(purchasedApp);
                }
            }
        }
        deviceList.addAll(purchaseListWatch);

        // This is the same non-empty list already checked as devices, so the loop runs at least
        // once.
        List<Device> deviceList2 = deviceHolder[0];
        ArrayList<DeviceAppSelection> selectionList = new ArrayList<DeviceAppSelection>();
        // One selection is added per entry, including null entries, which come out with no app,
        // enabled false and visible false.
        for (Device device : deviceList2) {
            DeviceAppSelection selection = new DeviceAppSelection();
            selection.device = device;
            selection.app = null;

            // The first purchase bound to this device, if any
            if (device != null && deviceList != null) {
                // For example, a device with id 7 and purchases bound to 3 and then 7 gets the one
                // bound to 7; a purchase whose bound id is null never matches.
                for (PurchasedApp candidate : deviceList) {
                    if (candidate != null && candidate.getBoundDeviceId() != null && candidate.getBoundDeviceId().intValue() == device.getId()) {
                        selection.app = candidate;
                        break;
                    }
                }
            }

            // enabled is true only when DeviceLookup finds the watch for the device uid.
            selection.enabled = !(device == null || DeviceLookup.findDeviceInfo(activity, device.getUid()) == null);

            // visible is true only when a bound purchase exists, findLocalPackage returns a
            // package for it, and that package reports a local file.
            PurchasedApp boundApp = selection.app;
            LocalAppPackage nativeLocalPackage = (boundApp == null) ? null : activity.findLocalPackage(boundApp);
            if (boundApp == null || nativeLocalPackage == null || !nativeLocalPackage.hasLocalFile()) {
                hasLocal = false;
            } else {
                hasLocal = true;
            }
            selection.visible = hasLocal;

            selectionList.add(selection);
        }

        // The sort comes before any view is built, so index i in views and index i in
        // selectionList refer to the same device for the listeners.
        Collections.sort(selectionList, new SortComparator(0));

        if (selectionList.isEmpty()) {
            Toast.makeText(activity, "暂无可用设备", Toast.LENGTH_SHORT).show();
            return;
        }

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_device_selection, (ViewGroup) null);
        LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.layoutDeviceOptions);
        Button btnDialogCancel = (Button) dialogView.findViewById(R.id.btnDialogCancel);
        Button btnDialogConfirm = (Button) dialogView.findViewById(R.id.btnDialogConfirm);
        // A one-element array lets the listener objects share the chosen index and change it; -1
        // means nothing has been chosen yet.
        int[] selectedIndex = {-1};
        ArrayList<View> views = new ArrayList<>();

        // Each card is inflated against linearLayout for its layout params but with attachToRoot
        // false, then added explicitly and recorded in views in the same order as selectionList.
        for (int i = 0; i < selectionList.size(); i++) {
            DeviceAppSelection selection = selectionList.get(i);
            View optionView = LayoutInflater.from(activity).inflate(R.layout.item_device_selection_option, linearLayout, false);
            activity.bindDeviceCard(optionView, selection, false);
            linearLayout.addView(optionView);
            views.add(optionView);
        }

        // The dialog is shown before its buttons are styled and wired, so a tap right after show
        // would reach buttons that have no listener yet.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();
        dialog.setOnShowListener(new DialogShowListener2(activity, dialog, 1));
        dialog.show();

        activity.styleDialogButton(btnDialogConfirm, true);
        activity.styleDialogButton(btnDialogCancel, false);
        // Confirm starts disabled; each card listener receives the button, and the confirm
        // listener reads selectedIndex to choose from selectionList.
        btnDialogConfirm.setEnabled(false);
        btnDialogCancel.setOnClickListener(new DialogDismissListener(dialog, 1));
        btnDialogConfirm.setOnClickListener(new DialogClickListener3(activity, selectedIndex, dialog, selectionList, 1));

        // Every card listener gets the full views list as well as its own view, along with the
        // shared index and the confirm button.
        for (int i2 = 0; i2 < views.size(); i2++) {
            View view = views.get(i2);
            view.setOnClickListener(new DeviceDialogClickListener(activity, selectedIndex, views, view, selectionList, btnDialogConfirm, 2));
        }
    }

    /**
     * Downloads url into file and records it with packageStore, reporting on the UI thread through
     * runOnUiThread. It reports CallbackTask 22 with the response when the status is not 2xx, and
     * BuildStatusRunnable 0 when the body is null. A finished save reports BuildStatusRunnable 1,
     * and any exception reports CallbackTask 23. The request blocks, so this must run off the main
     * thread.
     */
    private final void downloadPackage() {
        BuildActivity activity = (BuildActivity) this.target;
        String url = (String) this.payload;
        String token = (String) this.firstArg;
        File file = (File) this.secondArg;
        LocalAppPackage nativeLocalPackage = (LocalAppPackage) this.lastArg;


        try {
            // Builds a new client on each download with 60-second connect and read timeouts,
            // separate from ApiService's shared client.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            clientBuilder.connectTimeout(60L, unit);
            clientBuilder.readTimeout(60L, unit);
            OkHttpClient client = clientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            // The header is added only for a non-null, non-empty token; for example, token "abc"
            // sends "Authorization: Bearer abc".
            if (token != null && !token.isEmpty()) {
                requestBuilder.addHeader("Authorization", "Bearer ".concat(token));
            }
            Request request = requestBuilder.build();

            Response response = client.newCall(request).execute();
            // OkHttp treats any status from 200 to 299 as successful; for example, a 404 goes to
            // CallbackTask 22 and no file is written.
            if (!response.isSuccessful()) {
                activity.runOnUiThread(new CallbackTask(activity, 22, response));
                return;
            }

            ResponseBody body = response.body();
            if (body == null) {
                activity.runOnUiThread(new BuildStatusRunnable(activity, 0));
                return;
            }

            InputStream inputStream = body.byteStream();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Copies in chunks of up to 4096 bytes, writing only the count actually read; read
                // returns -1 at end of stream.
                byte[] buffer = new byte[4096];
                while (true) {
                    int count = inputStream.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    fos.write(buffer, 0, count);
                }

                // Both streams are closed before savePackage and before success is reported.
                fos.close();
            }
            inputStream.close();
            // The package is recorded only after the whole body has been written, so packageStore
            // never receives a half-copied file on the success path.
            activity.packageStore.savePackage(nativeLocalPackage, file);
            activity.runOnUiThread(new BuildStatusRunnable(activity, 1));
        } catch (Exception e) {
            // Any exception, whether from the request, the copy or savePackage, is reported as
            // CallbackTask 23 instead of a success.
            activity.runOnUiThread(new CallbackTask(activity, 23, e));
        }
    }

    /**
     * Every Throwable that escapes a branch is rethrown unchanged through sneakyThrow, so checked
     * exceptions can leave run even though Runnable.run declares none.
     */
    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    // Library role (Compose text: BackgroundTextMeasurement, measuring a paragraph in a mutable snapshot); no app code constructs it.
                    return;
                }
                case 1: {
                    // Binds a device by posting uid, name and model as JSON to /device/bind with
                    // the stored bearer token, then posts FetchTask 3 with the parsed Device
                    // response to the main handler.
                    ApiService service = (ApiService) this.target;
                    DeviceManageCallback deviceManageCallback = (DeviceManageCallback) this.firstArg;
                    String uid = (String) this.payload;
                    String name = (String) this.secondArg;
                    String model = (String) this.lastArg;

                    WatchBridgeDispatcher tokenStore = service.tokenStore;
                    // All kind 1 to 6 results and errors are delivered through this handler, never
                    // on the calling thread.
                    Handler handler = service.mainHandler;
                    try {
                        // Keeps the IOException handler below reachable for the compiler
                        if (false) {
                            throw (IOException) null;
                        }
                        String token = tokenStore.getToken();
                        // Only this kind sends a token; without one, LoginRequiredTask is posted with the
                        // callback and no request is made.
                        if (token != null && !token.isEmpty()) {
                            String url = ApiService.getBaseUrl().concat("/device/bind");

                            JsonObject json = new JsonObject();
                            json.addProperty("uid", uid);
                            json.addProperty("name", name);
                            json.addProperty("model", model);

                            // The body is serialized with Gson's toString and sent with
                            // ApiService.JSON_MEDIA_TYPE, the same as in the other API kinds.
                            RequestBody body = RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE);

                            Request.Builder requestBuilder = new Request.Builder();
                            requestBuilder.url(url);
                            requestBuilder.addHeader("Authorization", "Bearer ".concat(token));
                            requestBuilder.post(body);
                            Request request = requestBuilder.build();

                            OkHttpClient httpClient = service.httpClient;
                            // getClass throws NullPointerException when httpClient is null, which
                            // stops the call before any request is made.
                            httpClient.getClass();
                            // execute blocks until headers arrive, and an IOException from it goes
                            // to FetchTask 4.
                            Response response = httpClient.newCall(request).execute();

                            try {
                                // string() reads the whole body into memory, and parseResponse
                                // turns it into an ApiResponse typed for Device.
                                ApiResponse result = service.parseResponse(response.body().string(), Device.class);
                                handler.post(new FetchTask(result, 3, deviceManageCallback));
                            } catch (Throwable th) {
                                try {
                                    response.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                                throw th;
                            }
                            // On success the response is closed after the callback task is posted.
                            response.close();
                        } else {
                            handler.post(new LoginRequiredTask(13, deviceManageCallback));
                        }
                    } catch (IOException e) {
                        // IOException covers network and body-read failures (FetchTask 4); any
                        // other Exception, such as a parse failure, goes to FetchTask 5, while
                        // Errors reach sneakyThrow.
                        handler.post(new FetchTask(deviceManageCallback, 4, e));
                    } catch (Exception e2) {
                        handler.post(new FetchTask(deviceManageCallback, 5, e2));
                    }
                    return;
                }
                case 2: {
                    // Verifies a captcha by posting email, action and captchaData to
                    // /user/captcha/verify with no Authorization header; captchaData is added as a
                    // nested JSON object, not as a string.
                    ApiService service = (ApiService) this.target;
                    String email = (String) this.payload;
                    String action = (String) this.firstArg;
                    JsonObject captchaData = (JsonObject) this.secondArg;
                    CaptchaCallback captchaCallback = (CaptchaCallback) this.lastArg;
                    Handler handler = service.mainHandler;
                    try {
                        // Keeps the IOException handler below reachable for the compiler
                        if (false) {
                            throw (IOException) null;
                        }
                        // getClass only checks that tokenStore is non-null; no token is read here.
                        service.tokenStore.getClass();
                        String url = ApiService.getBaseUrl().concat("/user/captcha/verify");

                        JsonObject json = new JsonObject();
                        json.addProperty("email", email);
                        json.addProperty("action", action);
                        json.add("captchaData", captchaData);

                        RequestBody body = RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE);

                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        requestBuilder.post(body);
                        Request request = requestBuilder.build();

                        OkHttpClient httpClient = service.httpClient;
                        httpClient.getClass();
                        Response response = httpClient.newCall(request).execute();

                        try {
                            // The body is parsed as ApiService.GeetestVerifyData and handed to
                            // captchaCallback through ApiCallbackRunnable.
                            ApiResponse result = service.parseResponse(response.body().string(), ApiService.GeetestVerifyData.class);
                            handler.post(new ApiCallbackRunnable(result, captchaCallback, 1));
                        } catch (Throwable th3) {
                            try {
                                response.close();
                            } catch (Throwable th4) {
                                th3.addSuppressed(th4);
                            }
                            throw th3;
                        }
                        response.close();
                    } catch (IOException e3) {
                        // Network failures post CaptchaNetworkErrorTask and any other Exception
                        // posts ParseErrorTask, both with code 1.
                        handler.post(new CaptchaNetworkErrorTask(captchaCallback, e3, 1));
                    } catch (Exception e22) {
                        handler.post(new ParseErrorTask(captchaCallback, e22, 1));
                    }
                    return;
                }
                case 3: {
                    // Requests an emailed code by posting email and type to /user/send-code and
                    // delivering a Void-typed ApiResponse through ApiResponseDispatcher 9.
                    ApiService service = (ApiService) this.target;
                    String email = (String) this.payload;
                    String type = (String) this.firstArg;
                    String captchaToken = (String) this.secondArg;
                    ResultCallback voidCallback = (ResultCallback) this.lastArg;
                    Handler handler = service.mainHandler;
                    try {
                        // Keeps the IOException handler below reachable for the compiler
                        if (false) {
                            throw (IOException) null;
                        }
                        service.tokenStore.getClass();
                        String url = ApiService.getBaseUrl().concat("/user/send-code");

                        JsonObject json = new JsonObject();
                        json.addProperty("email", email);
                        json.addProperty("type", type);
                        // captchaToken is optional: null and "" both leave the field out, so the
                        // server receives the same body for either.
                        if (captchaToken != null && !captchaToken.isEmpty()) {
                            json.addProperty("captchaToken", captchaToken);
                        }

                        RequestBody body = RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE);

                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        requestBuilder.post(body);
                        Request request = requestBuilder.build();

                        OkHttpClient httpClient = service.httpClient;
                        httpClient.getClass();
                        Response response = httpClient.newCall(request).execute();

                        try {
                            ApiResponse result = service.parseResponse(response.body().string(), Void.class);
                            handler.post(new ApiResponseDispatcher(result, voidCallback, 9));
                        } catch (Throwable th5) {
                            try {
                                response.close();
                            } catch (Throwable th6) {
                                th5.addSuppressed(th6);
                            }
                            throw th5;
                        }
                        response.close();
                    } catch (IOException e6) {
                        // Network failures post NetworkErrorTask and other exceptions post
                        // DebugLogger, both with code 16.
                        handler.post(new NetworkErrorTask(voidCallback, e6, 16));
                    } catch (Exception e62) {
                        handler.post(new DebugLogger(voidCallback, e62, 16));
                    }
                    return;
                }
                case 4: {
                    // Password login: posts email, password and an optional captchaToken to
                    // /user/login and posts ApiCallbackTask 8 with the parsed LoginResponse.
                    ApiService service = (ApiService) this.target;
                    String email = (String) this.payload;
                    String password = (String) this.firstArg;
                    String captchaToken = (String) this.secondArg;
                    ConfigListener loginCallback = (ConfigListener) this.lastArg;
                    Handler handler = service.mainHandler;
                    try {
                        // Keeps the IOException handler below reachable for the compiler
                        if (false) {
                            throw (IOException) null;
                        }
                        service.tokenStore.getClass();
                        String url = ApiService.getBaseUrl().concat("/user/login");

                        JsonObject json = new JsonObject();
                        json.addProperty("email", email);
                        json.addProperty("password", password);
                        if (captchaToken != null && !captchaToken.isEmpty()) {
                            json.addProperty("captchaToken", captchaToken);
                        }

                        RequestBody body = RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE);

                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        requestBuilder.post(body);
                        Request request = requestBuilder.build();

                        OkHttpClient httpClient = service.httpClient;
                        httpClient.getClass();
                        Response response = httpClient.newCall(request).execute();

                        try {
                            ApiResponse result = service.parseResponse(response.body().string(), LoginResponse.class);
                            handler.post(new ApiCallbackTask(result, 8, loginCallback));
                        } catch (Throwable th7) {
                            try {
                                response.close();
                            } catch (Throwable th8) {
                                th7.addSuppressed(th8);
                            }
                            throw th7;
                        }
                        response.close();
                    } catch (IOException e9) {
                        // Codes 9 and 10 separate network failures from other exceptions for the
                        // same loginCallback.
                        handler.post(new ApiCallbackTask(loginCallback, 9, e9));
                    } catch (Exception e92) {
                        handler.post(new ApiCallbackTask(loginCallback, 10, e92));
                    }
                    return;
                }
                case 5: {
                    // Code login: same flow as kind 4, but sends code to /user/login-with-code and
                    // uses ApiCallbackTask codes 14, 15 and 16.
                    ApiService service = (ApiService) this.target;
                    String email = (String) this.payload;
                    String code = (String) this.firstArg;
                    String captchaToken = (String) this.secondArg;
                    ConfigListener loginCallback2 = (ConfigListener) this.lastArg;
                    Handler handler = service.mainHandler;
                    try {
                        // Keeps the IOException handler below reachable for the compiler
                        if (false) {
                            throw (IOException) null;
                        }
                        service.tokenStore.getClass();
                        String url = ApiService.getBaseUrl().concat("/user/login-with-code");

                        JsonObject json = new JsonObject();
                        json.addProperty("email", email);
                        json.addProperty("code", code);
                        if (captchaToken != null && !captchaToken.isEmpty()) {
                            json.addProperty("captchaToken", captchaToken);
                        }

                        RequestBody body = RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE);

                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        requestBuilder.post(body);
                        Request request = requestBuilder.build();

                        OkHttpClient httpClient = service.httpClient;
                        httpClient.getClass();
                        Response response = httpClient.newCall(request).execute();

                        try {
                            ApiResponse result = service.parseResponse(response.body().string(), LoginResponse.class);
                            handler.post(new ApiCallbackTask(result, 14, loginCallback2));
                        } catch (Throwable th9) {
                            try {
                                response.close();
                            } catch (Throwable th10) {
                                th9.addSuppressed(th10);
                            }
                            throw th9;
                        }
                        response.close();
                    } catch (IOException e10) {
                        handler.post(new ApiCallbackTask(loginCallback2, 15, e10));
                    } catch (Exception e102) {
                        handler.post(new ApiCallbackTask(loginCallback2, 16, e102));
                    }
                    return;
                }
                case 6: {
                    // Resets the password by posting email, code and newPassword to
                    // /user/reset-password with no captcha field, parsing the reply as Void.
                    ApiService service = (ApiService) this.target;
                    String email = (String) this.payload;
                    String code = (String) this.firstArg;
                    String newPassword = (String) this.secondArg;
                    ConfigListener iUserApiCallback = (ConfigListener) this.lastArg;
                    Handler handler = service.mainHandler;
                    try {
                        // Keeps the IOException handler below reachable for the compiler
                        if (false) {
                            throw (IOException) null;
                        }
                        service.tokenStore.getClass();
                        String url = ApiService.getBaseUrl().concat("/user/reset-password");

                        JsonObject json = new JsonObject();
                        json.addProperty("email", email);
                        json.addProperty("code", code);
                        json.addProperty("newPassword", newPassword);

                        RequestBody body = RequestBody.create(json.toString(), ApiService.JSON_MEDIA_TYPE);

                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        requestBuilder.post(body);
                        Request request = requestBuilder.build();

                        OkHttpClient httpClient = service.httpClient;
                        httpClient.getClass();
                        Response response = httpClient.newCall(request).execute();

                        try {
                            ApiResponse result = service.parseResponse(response.body().string(), Void.class);
                            // CallbackTask2 uses code 13 for a parsed reply, 14 for network
                            // failures and 15 for other exceptions.
                            handler.post(new CallbackTask2(result, 13, iUserApiCallback));
                        } catch (Throwable th11) {
                            try {
                                response.close();
                            } catch (Throwable th12) {
                                th11.addSuppressed(th12);
                            }
                            throw th11;
                        }
                        response.close();
                    } catch (IOException e13) {
                        handler.post(new CallbackTask2(iUserApiCallback, 14, e13));
                    } catch (Exception e132) {
                        handler.post(new CallbackTask2(iUserApiCallback, 15, e132));
                    }
                    return;
                }
                case 7:
                    // Kind 7 touches views and dialogs, so unlike kinds 1 to 6 and 8 it belongs on
                    // the main thread.
                    showDeviceSelection();
                    return;
                case 8:
                    // Kind 8 blocks on the network and posts its outcome itself through
                    // runOnUiThread.
                    downloadPackage();
                    return;
                default: {
                    // Kind 9, and any kind above 8 or below 0, lands here; the casts throw
                    // ClassCastException if the slots hold other types.
                    TextView statusView = (TextView) this.target;
                    Activity activity = (Activity) this.firstArg;
                    TextView messageView = (TextView) this.secondArg;
                    String rewardName = (String) this.payload;
                    boolean[] pending = (boolean[]) this.lastArg;

                    // Marks statusView as obtained: 13 sp text on a background from
                    // UiUtils.createRoundedBackground with color rgb(14, 165, 165) and 60 dp
                    // converted to pixels for this activity.
                    statusView.setText("已获得");
                    statusView.setTextSize(13.0f);
                    statusView.setBackground(UiUtils.createRoundedBackground(Color.rgb(14, 165, 165), UiUtils.dpToPx(activity, 60)));
                    // The message is a fixed prefix followed by rewardName, so a null name prints
                    // as "null".
                    messageView.setText("恭喜获得：" + rewardName);
                    // The shared flag is cleared last, after both views have been updated.
                    pending[0] = false;
                    return;
                }
            }
        } catch (Throwable thrown) {
            // The static return type RuntimeException lets this be written as a throw statement;
            // sneakyThrow itself never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred at the call site, so the compiler demands no throws clause, and the same
        // throwable object propagates unchanged.
        throw (T) thrown;
    }
}
