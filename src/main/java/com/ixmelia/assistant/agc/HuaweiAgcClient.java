/*
 * Drives the AGC console through a fixed series of JSON HTTP calls to produce a signing profile
 * file for one watch. prepareProfile is the single flow: it finds or creates a project and app,
 * frees a debug certificate slot, creates a certificate, registers the device UDID, creates or
 * updates a provision holding only that device and certificate, then downloads the profile into
 * the cache directory. Every console call goes through sendRequest, which attaches the session's
 * cookie, team and CSRF headers and turns HTTP and body-level failures into exceptions.
 * ProfileException marks a rejected login, and IllegalStateException marks other failures. The
 * static helpers read loosely typed JSON with empty-string and zero defaults, and mask values
 * before they are logged.
 */
package com.ixmelia.assistant.agc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixmelia.assistant.R;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** AGC 接口客户端：准备调测证书、手表设备和签名 Profile。 */
public final class HuaweiAgcClient {
    /**
     * sendRequest reads the session's context, gson and prefs values as the Cookie header, the
     * X-HD-CSRF token and the agcTeamId header, in that order, casting each to String on every
     * request.
     */
    public final HuaweiAgcProfileStore session; // 华为登录态和 CSRF
    public final ProfileCallback progressListener; // 状态回调
    public final Context appContext; // 用于读取默认 CSR 文件和缓存目录
    public final OkHttpClient httpClient; // HTTP 客户端
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8"); // JSON 请求体类型

    /**
     * Connect timeout is 30 seconds and read and write timeouts are 60 seconds; the same client
     * serves both console calls and the profile download. Only the application context is kept, so
     * a long-lived client does not retain the context that was passed in.
     */
    public HuaweiAgcClient(Context context, HuaweiAgcProfileStore session, ProfileCallback progressListener) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30L, java.util.concurrent.TimeUnit.SECONDS);
        builder.readTimeout(60L, java.util.concurrent.TimeUnit.SECONDS);
        builder.writeTimeout(60L, java.util.concurrent.TimeUnit.SECONDS);
        this.httpClient = builder.build();
        this.appContext = context.getApplicationContext();
        this.session = session;
        this.progressListener = progressListener;
    }

    /**
     * Runs the whole flow with blocking calls, so the caller must keep it off the main thread. The
     * package name in the result can differ from the argument: a reused app supplies its own
     * package name, and a new app gets a generated ".nexus." name. Session rejection surfaces as
     * ProfileException, network errors as IOException, and console or validation failures as
     * IllegalStateException.
     */
    public final InstallResult prepareProfile(String projectName, String packageName, String hdid) throws ProfileException, IOException {
        Log.i("HuaweiAgcClient", "prepareProfile started package=" + packageName + " udid=" + maskIdentifier(hdid));
        reportProgress(6, "正在验证华为账号登录状态");
        // Only the first page of at most 40 projects is fetched, so an app in a later project is
        // not found and a new one is created in the first project.
        List<JsonElement> projects = listProjects().asList();
        Log.i("HuaweiAgcClient", "project list loaded count=" + projects.size());
        reportProgress(14, "正在检查 AGC 项目");
        JsonArray apps = null;
        JsonObject existingApp = null;
        String projectId;
        if (projects.size() != 0) {
            // The first project is the default choice. The loop below overrides it with whichever
            // project first holds an app matching the package name, so an existing app is reused
            // instead of duplicated.
            JsonObject firstProject = projects.get(0).getAsJsonObject();
            projectId = optString(firstProject, "projectId");
            apps = firstProject.has("appList") && (firstProject.get("appList") instanceof JsonArray) ? firstProject.getAsJsonArray("appList") : new JsonArray();
            for (JsonElement el : projects) {
                if (!(el instanceof JsonObject)) continue;
                JsonObject project = el.getAsJsonObject();
                JsonArray appList = project.has("appList") && (project.get("appList") instanceof JsonArray) ? project.getAsJsonArray("appList") : new JsonArray();
                JsonObject matched = findAppByPackageName(appList, packageName);
                if (matched != null) {
                    existingApp = matched;
                    projectId = optString(project, "projectId");
                    apps = appList;
                    Log.i("HuaweiAgcClient", "found reusable app in project projectId=" + maskIdentifier(projectId));
                    break;
                }
            }
            Log.i("HuaweiAgcClient", "selected existing project projectId=" + maskIdentifier(projectId) + " appCount=" + apps.size());
        } else {
            reportProgress(20, "未找到项目，正在创建项目");
            // With no projects at all, a project named by the current timestamp is created. apps
            // stays null, which findAppByPackageName treats as no match, so an app is always
            // created next.
            String createdName = currentTimestamp();
            Log.i("HuaweiAgcClient", "no existing project; creating project name=" + createdName);
            JsonObject createdProject = sendRequest(buildObject(
                    "name", createdName,
                    "createDevProjectFlag", 0,
                    "createTenantProjectFlag", 0,
                    "createAllianceProjectFlag", 1
            ), "POST", "/cpms/project-management-service/v1/projects");
            // The new project's id is read from mapping.projectId and, when that is empty, from a
            // top-level projectId.
            projectId = optNestedString(createdProject, "mapping", "projectId");
            if (TextUtils.isEmpty(projectId)) {
                projectId = optString(createdProject, "projectId");
            }
            Log.i("HuaweiAgcClient", "project create parsed projectId=" + maskIdentifier(projectId) + " responseKeys=" + createdProject.keySet());
        }
        requireNonEmpty(projectId, "AGC 项目 ID");
        reportProgress(28, "正在查询应用包名");
        String appId;
        if (existingApp == null) {
            existingApp = findAppByPackageName(apps, packageName);
        }
        if (existingApp == null) {
            // Normalises the requested package name into a base: lowercase it, drop characters
            // outside a-z, 0-9, underscore and dot, collapse runs of dots, and strip a leading or
            // trailing dot. For example "Com.Foo-Bar..App." becomes "com.foobar.app", and an input
            // left empty by this falls back to "app".
            String appBase = packageName == null ? "app" : packageName.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9_.]", "").replaceAll("\\.{2,}", ".").replaceAll("^\\.|\\.$", "");
            if (TextUtils.isEmpty(appBase)) {
                appBase = "app";
            }
            String suffix = "";
            SecureRandom secureRandom = new SecureRandom();
            // Five characters from a 36-symbol alphabet give 36^5 = 60,466,176 possible suffixes,
            // e.g. "com.foobar.app.nexus.k3x9q". findAppByPackageName accepts any packageName +
            // ".nexus." prefix, so a later run with the same already-normalised name reuses this
            // app.
            for (int i = 0; i < 5; i++) {
                suffix = suffix + "abcdefghijklmnopqrstuvwxyz0123456789".charAt(secureRandom.nextInt("abcdefghijklmnopqrstuvwxyz0123456789".length()));
            }
            packageName = appBase + ".nexus." + suffix;
            reportProgress(34, "未找到应用，正在创建 AGC 应用");
            JsonObject body = new JsonObject();
            String displayName = TextUtils.isEmpty(projectName) ? "Nexus" : projectName.trim();
            // The app name is the trimmed project name, or "Nexus" when that is empty, cut to its
            // first 50 characters.
            body.addProperty("appName", displayName.length() > 50 ? displayName.substring(0, 50) : displayName);
            body.addProperty("packageName", packageName);
            body.addProperty("defaultLang", "zh-CN");
            body.addProperty("parentType", 13);
            body.addProperty("createCountry", "CN");
            body.addProperty("projectId", projectId);
            body.addProperty("packageType", 7);
            JsonArray deviceTypes = new JsonArray();
            deviceTypes.add(buildObject("deviceType", 4));
            body.add("deviceTypes", deviceTypes);
            body.addProperty("appDevelopStatus", 0);
            body.addProperty("installationFree", 0);
            body.addProperty("createChannel", 0);
            // Only appId is read from the creation response; requireNonEmpty below stops the flow
            // when it is missing.
            appId = optString(sendRequest(body, "POST", "/amis/app-manage/v1/app"), "appId");
        } else {
            appId = optString(existingApp, "appId");
            // A reused app may carry a generated ".nexus." name. From here that name drives the
            // profile lookup and is returned to the caller.
            packageName = optString(existingApp, "packageName");
        }
        requireNonEmpty(appId, "AGC 应用 ID");
        reportProgress(43, "正在检查调测证书名额");
        // All listed certificate types are queried, but only entries whose certType is 1 count as
        // debug certificates toward the limit checked below.
        int[] harmonyCertTypes = {1,2,4,5,6,7,8,9,10,11};
        JsonArray certTypeArray = new JsonArray();
        for (int certType : harmonyCertTypes) {
            certTypeArray.add(new JsonPrimitive(Integer.valueOf(certType)));
        }
        JsonArray certList = sendRequest(buildObject("certTypes", certTypeArray), "POST", "/cps/harmony-cert-manage/v1/cert/list").getAsJsonArray("certList");
        ArrayList<JsonObject> debugCerts = new ArrayList<>();
        if (certList != null) {
            List<JsonElement> certElements = certList.asList();
            for (JsonElement element : certElements) {
                if (element instanceof JsonObject && optInt(element.getAsJsonObject(), "certType") == 1) {
                    debugCerts.add(element.getAsJsonObject());
                }
            }
        }
        // At three or more debug certificates, exactly one is deleted per run before the new one
        // is created, however far over three the count is.
        if (debugCerts.size() >= 3) {
            long now = System.currentTimeMillis();
            JsonObject fallback = null;
            long fallbackExpire = Long.MAX_VALUE;
            JsonObject expiredCert = null;
            // 优先删除已过期证书，否则删除最早过期的可删除证书
            for (JsonObject cert : debugCerts) {
                // Only a certificate that has allowDel reading as 0, including a non-numeric
                // value, is skipped. A missing or nonzero allowDel counts as deletable.
                if (optInt(cert, "allowDel") == 0 && cert.has("allowDel")) continue;
                // The first expired certificate wins outright; otherwise the smallest expireTime
                // wins, and a missing expireTime reads as 0 and so is picked first. With now at
                // 1000 and values 0, 500 and 900, the 500 one is expired and is deleted. With none
                // expired, such as 0, 2000 and 3000, the 0 one becomes the fallback.
                long expireTime = optLong(cert, "expireTime");
                if (expireTime > 0L && expireTime < now) {
                    expiredCert = cert;
                    break;
                }
                if (fallback == null || expireTime < fallbackExpire) {
                    fallback = cert;
                    fallbackExpire = expireTime;
                }
            }
            JsonObject certToDelete = expiredCert != null ? expiredCert : fallback;
            if (certToDelete == null) {
                // Reached only when every debug certificate has allowDel reading as 0.
                throw new IllegalStateException("证书名额已满，但没有可删除的调测证书");
            }
            reportProgress(48, "证书名额已满，正在清理旧证书");
            JsonArray certIds = new JsonArray();
            String deleteCertId = optString(certToDelete, "id");
            JsonElement deleteCertElement = deleteCertId == null ? JsonNull.INSTANCE : new JsonPrimitive(deleteCertId);
            certIds.add(deleteCertElement);
            // The DELETE body is a one-element certIds array holding the chosen certificate's id.
            sendRequest(buildObject("certIds", certIds), "DELETE", "/cps/harmony-cert-manage/v1/cert");
        }
        reportProgress(54, "正在创建本次调测证书");
        String csr = null;
        // The CSR text is read whole from the raw resource default_agc and trimmed; each run sends
        // this same CSR to create a fresh certificate.
        try (InputStream in = this.appContext.getResources().openRawResource(R.raw.default_agc);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            csr = out.toString(StandardCharsets.UTF_8.name()).trim();
        }
        JsonObject createdCert = sendRequest(buildObject("csr", csr, "certName", currentTimestamp(), "certType", 1), "POST", "/cps/harmony-cert-manage/v1/cert");
        // The new certificate's id is read from harmonyCert.id in the response and becomes the
        // only certificate in the provision below.
        String certId = optNestedString(createdCert, "harmonyCert", "id");
        requireNonEmpty(certId, "调测证书 ID");
        reportProgress(62, "正在查询手表设备");
        // Only the first 100 devices are listed, so a UDID beyond them is treated as absent and
        // added again. firstArray accepts the list under either deviceInfos or list.
        JsonArray deviceList = firstArray(sendRequest(buildObject("start", 1, "pageSize", 100, "name", "", "encodeFlag", 0), "POST", "/cps/device-manage/v1/device/list"), "deviceInfos", "list");
        JsonObject device = findDeviceByUdid(deviceList, hdid);
        if (device == null) {
            reportProgress(68, "设备不存在，正在添加手表 UDID");
            // The add response is not read, so the list is fetched again to get the device's id;
            // if the device still isn't found the flow stops.
            sendRequest(buildObject("deviceName", currentTimestamp(), "udid", hdid, "deviceType", 1), "POST", "/cps/device-manage/v1/device");
            deviceList = firstArray(sendRequest(buildObject("start", 1, "pageSize", 100, "name", "", "encodeFlag", 0), "POST", "/cps/device-manage/v1/device/list"), "deviceInfos", "list");
            device = findDeviceByUdid(deviceList, hdid);
        }
        if (device == null) {
            throw new IllegalStateException("设备创建后仍未在 AGC 列表中找到");
        }
        String deviceId = optString(device, "id");
        reportProgress(76, "正在查询应用 Profile");
        // This absolute URL starts with the built-in base, so sendRequest swaps in the configured
        // base just as it does for relative paths.
        HttpUrl.Builder listUrl = HttpUrl.parse("https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision/list").newBuilder();
        listUrl.addQueryParameter("start", "1");
        listUrl.addQueryParameter("pageSize", "100");
        listUrl.addQueryParameter("packageName", packageName);
        listUrl.addQueryParameter("certTypes", "1,2,4,5,6,7,8,9,10");
        JsonArray profileList = sendRequest((JsonObject) null, "GET", listUrl.build().toString()).getAsJsonArray("list");
        JsonObject existingProfile = null;
        if (profileList != null) {
            List<JsonElement> profileElements = profileList.asList();
            for (JsonElement element : profileElements) {
                if (!(element instanceof JsonObject)) continue;
                JsonObject profile = element.getAsJsonObject();
                // The first profile matching either the app id or the package name is taken.
                // optString gives "" for absent fields, so a profile lacking both fields never
                // matches a non-empty id or name.
                if (appId.equals(optString(profile, "appId")) || packageName.equals(optString(profile, "packageName"))) {
                    existingProfile = profile;
                    break;
                }
            }
        }
        if (existingProfile != null) {
            // The expiry is read from expireTime or, when that is 0 or missing, from
            // expirationTime.
            long expireTime = optLong(existingProfile, "expireTime");
            if (expireTime <= 0L) {
                expireTime = optLong(existingProfile, "expirationTime");
            }
            // 秒级时间戳转换为毫秒
            if (expireTime > 0L && expireTime < 1000000000000L) {
                expireTime *= 1000L;
            }
            // The three status fields are joined with spaces, lowercased and searched for English
            // and Chinese markers. For example provisionStatus "EXPIRED" gives " expired " and
            // counts as invalid even when the expiry time is still ahead.
            String flags = (optString(existingProfile, "status") + " " + optString(existingProfile, "provisionStatus") + " " + optString(existingProfile, "state")).toLowerCase(Locale.US);
            boolean expired = expireTime > 0L && expireTime <= System.currentTimeMillis();
            boolean invalidFlag = flags.contains("expired") || flags.contains("invalid") || flags.contains("disabled") || flags.contains("失效") || flags.contains("过期");
            if (expired || invalidFlag) {
                reportProgress(80, "检测到失效 Profile，正在清理后重建");
                // Deletion must succeed before recreation. deleteProvision throws otherwise, so no
                // second profile is created beside the stale one.
                deleteProvision(existingProfile);
                existingProfile = null;
            }
        }
        JsonObject provision;
        if (existingProfile == null) {
            reportProgress(82, "正在创建仅包含当前手表的 Profile");
            JsonArray deviceIds = toJsonArray(deviceId);
            JsonArray certIds = toJsonArray(certId);
            provision = sendRequest(buildObject("provisionName", currentTimestamp(), "certList", certIds, "provisionType", 1, "appId", appId, "deviceList", deviceIds), "POST", "/cps/provision-manage/v1/provision").getAsJsonObject("provisionInfo");
        } else {
            reportProgress(82, "正在更新 Profile，仅保留当前手表");
            String provisionId = extractProvisionId(existingProfile);
            Log.i("HuaweiAgcClient", "matched provision keys=" + existingProfile.keySet() + " provisionId=" + maskSecret(provisionId));
            // The update body is a copy of the listed profile with devices and certificates
            // replaced, so it names only this watch and this run's certificate. Copying leaves the
            // listed entry unchanged for the delete fallback below.
            JsonObject updateBody = existingProfile.deepCopy();
            updateBody.add("deviceList", toJsonArray(deviceId));
            updateBody.add("certList", toJsonArray(certId));
            updateBody.addProperty("certId", certId);
            requireNonEmpty(provisionId, "Profile ID");
            updateBody.addProperty("provisionId", provisionId);
            String updateName = TextUtils.isEmpty(projectName) ? "Nexus" : projectName.trim();
            updateBody.addProperty("appName", updateName.length() > 50 ? updateName.substring(0, 50) : updateName);
            try {
                provision = sendRequest(updateBody, "PUT", "/cps/provision-manage/v1/provision").getAsJsonObject("provisionInfo");
            } catch (IllegalStateException updateError) {
                String message = updateError.getMessage();
                if (TextUtils.isEmpty(message)) {
                    throw updateError;
                }
                String normalized = message.toLowerCase(Locale.US).replaceAll("\\s+", " ");
                boolean cannotModify = normalized.contains("provision can not be modified") || normalized.contains("provision cannot be modified") || normalized.contains("profile can not be modified") || normalized.contains("profile cannot be modified");
                if (!cannotModify) {
                    throw updateError;
                }
                reportProgress(84, "Profile 已失效，正在删除后重新创建");
                deleteProvision(existingProfile);
                JsonArray deviceIds = toJsonArray(deviceId);
                JsonArray certIds = toJsonArray(certId);
                provision = sendRequest(buildObject("provisionName", currentTimestamp(), "certList", certIds, "provisionType", 1, "appId", appId, "deviceList", deviceIds), "POST", "/cps/provision-manage/v1/provision").getAsJsonObject("provisionInfo");
            }
        }
        if (provision == null) {
            throw new IllegalStateException("AGC 未返回 Profile 信息");
        }
        reportProgress(89, "正在下载签名 Profile");
        // When the provision carries no file URL, the refresh endpoint is called with the
        // provision id to obtain one.
        String downloadUrl = optString(provision, "provisionFileUrl");
        if (TextUtils.isEmpty(downloadUrl)) {
            String provisionId = extractProvisionId(provision);
            requireNonEmpty(provisionId, "Profile ID");
            HttpUrl.Builder refreshUrl = HttpUrl.parse("https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision/refresh").newBuilder();
            refreshUrl.addQueryParameter("provisionId", provisionId);
            downloadUrl = optString(sendRequest(new JsonObject(), "POST", refreshUrl.build().toString()), "provisionFileUrl");
        }
        requireNonEmpty(downloadUrl, "Profile 下载地址");
        // The file name carries the current time in milliseconds, and the file goes in the app's
        // cache directory.
        String fileName = "quick-profile-" + System.currentTimeMillis() + ".p7b";
        Request.Builder downloadRequest = new Request.Builder();
        downloadRequest.url(downloadUrl);
        downloadRequest.get();
        Request nativeRequest = downloadRequest.build();
        File outputFile = new File(this.appContext.getCacheDir(), fileName);
        // The download is a plain GET without the session's Cookie, CSRF or team headers. The body
        // is streamed to the file in 8 KB chunks.
        try (Response response = this.httpClient.newCall(nativeRequest).execute()) {
            ResponseBody responseBody;
            if (!response.isSuccessful() || (responseBody = response.body()) == null) {
                throw new IllegalStateException("Profile 下载失败 (HTTP " + response.code() + ")");
            }
            try (InputStream in = responseBody.byteStream(); FileOutputStream out = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        }
        // A zero-length file is rejected even after a successful HTTP response.
        if (!outputFile.isFile() || outputFile.length() == 0L) {
            throw new IllegalStateException("下载的 Profile 文件为空");
        }
        reportProgress(94, "Profile 下载完成，准备安全上传");
        // The expiry passed on is the provision's raw expireTime, or 0 when it is absent.
        return new InstallResult(outputFile, packageName, optLong(provision, "expireTime"), downloadUrl);
    }

    /**
     * Logs the step and forwards it to the listener synchronously on the calling thread. A
     * listener that touches UI must move to the main thread itself.
     */
    public final void reportProgress(int progress, String stage) {
        Log.i("HuaweiAgcClient", "progress=" + progress + " stage=" + stage);
        this.progressListener.onStatus(progress, stage);
    }

    /**
     * Requests page 1 with 40 entries and no name or id filter. It returns an empty array rather
     * than null when the response has no projectList.
     */
    public final JsonArray listProjects() throws ProfileException, IOException {
        Log.i("HuaweiAgcClient", "listing AGC projects page=1 pageSize=40");
        JsonObject requestBody = buildObject("fromPage", 1,
                "pageSize", 40,
                "projectIds", new JsonArray(),
                "projectName", "",
                "queryFlag", 1);
        JsonObject response = sendRequest(requestBody, "POST", "/cpms/project-management-service/v1/projectList");
        JsonArray projectList = response.getAsJsonArray("projectList");
        Log.i("HuaweiAgcClient", "project list parsed count=" + (projectList == null ? 0 : projectList.size()) + " responseKeys=" + response.keySet());
        return projectList == null ? new JsonArray() : projectList;
    }

    /**
     * Removes a provision by trying up to seven request shapes in turn, stopping at the first one
     * that sendRequest accepts.
     */
    public final void deleteProvision(JsonObject existingProfile) throws ProfileException {
        String provisionId = extractProvisionId(existingProfile);
        requireNonEmpty(provisionId, "失效 Profile ID");
        HttpUrl.Builder deleteUrl = HttpUrl.parse("https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision").newBuilder();
        deleteUrl.addQueryParameter("id", provisionId);

        HttpUrl.Builder profileDeleteUrl = HttpUrl.parse("https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision").newBuilder();
        profileDeleteUrl.addQueryParameter("provisionId", provisionId);

        // 依次尝试不同的删除接口形式，直到有一种成功
        final String[] deleteUrls = new String[]{
                deleteUrl.build().toString(),
                profileDeleteUrl.build().toString(),
                "https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision/" + provisionId,
                "https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision",
                "https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision",
                "https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision",
                "https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision"
        };
        // The bodies pair with deleteUrls by index. The first three shapes carry the id in the URL
        // and send no body; the last four send it in a body as id, provisionId, ids or
        // provisionIds.
        final JsonObject[] deleteBodies = new JsonObject[]{
                null,
                null,
                null,
                buildObject("id", provisionId),
                buildObject("provisionId", provisionId),
                buildObject("ids", toJsonArray(provisionId)),
                buildObject("provisionIds", toJsonArray(provisionId))
        };
        Exception lastError = null;
        boolean deleted = false;

        // Any failure other than a lost session is kept and the next shape is tried. A
        // ProfileException means the login is gone, so it is rethrown at once instead of trying
        // further shapes.
        for (int i = 0; i < deleteUrls.length; i++) {
            try {
                Log.i("HuaweiAgcClient", "deleting provision attempt=" + (i + 1) + " id=" + maskSecret(provisionId));
                sendRequest(deleteBodies[i], "DELETE", deleteUrls[i]);
                deleted = true;
                break;
            } catch (ProfileException authError) {
                throw authError;
            } catch (Exception error) {
                lastError = error;
            }
        }

        if (!deleted) {
            // After all seven shapes fail, the last error is attached as the cause.
            throw new IllegalStateException("失效 Profile 删除失败，已停止重建以避免重复 Profile", lastError);
        }
    }

    private static final String AGC_BASE = "https://agc-drcn.developer.huawei.com/agc/edge";

    /**
     * The console base the requests go to: the system property "assistant.agc.base" when set (a
     * stand-in console), otherwise AGC_BASE.
     */
    public static String baseUrl() {
        return System.getProperty("assistant.agc.base", AGC_BASE);
    }

    /**
     * Builds, sends and checks one console request and returns the parsed top-level JSON object. A
     * path not starting with "http" is appended to the base, and absolute URLs on the built-in
     * base are moved to baseUrl() too. Success requires a 2xx status and either no ret object or a
     * ret.code of 0.
     */
    public final JsonObject sendRequest(JsonObject body, String method, String nativeRequestPath) throws ProfileException, IOException {
        String requestUrl = nativeRequestPath.startsWith("http") ? nativeRequestPath : AGC_BASE + nativeRequestPath;
        // Every console URL, relative or built absolute above, goes to the configured base.
        if (requestUrl.startsWith(AGC_BASE)) {
            requestUrl = baseUrl() + requestUrl.substring(AGC_BASE.length());
        }
        HttpUrl builtUrl = HttpUrl.parse(requestUrl);
        // For logs, an absolute URL is reduced to its encoded path, so query parameters such as
        // provision ids are not written out. Relative paths are logged as given.
        String endpoint = nativeRequestPath.startsWith("http") && builtUrl != null ? builtUrl.encodedPath() : nativeRequestPath;
        long startedAt = System.currentTimeMillis();
        Log.i("HuaweiAgcClient", "AGC request started method=" + method + " endpoint=" + endpoint);
        // POST and PUT without a body send "{}" instead, and DELETE may go without a body. Any
        // other method is sent as GET, with the body ignored.
        RequestBody requestBody = body == null ? null : RequestBody.create(body.toString(), JSON_MEDIA_TYPE);
        Request.Builder builder = new Request.Builder();
        builder.url(requestUrl);
        builder.header("Accept", "application/json, text/plain, */*");
        builder.header("Origin", "https://developer.huawei.com");
        builder.header("Referer", "https://developer.huawei.com/");
        String cookie = (String) this.session.context;
        String csrfToken = (String) this.session.gson;
        builder.header("Cookie", cookie);
        builder.header("agcTeamId", (String) this.session.prefs);
        // The CSRF header is added only when the token is non-empty.
        if (!TextUtils.isEmpty(csrfToken)) {
            builder.header("X-HD-CSRF", csrfToken);
        }
        if ("POST".equals(method)) {
            builder.post(requestBody == null ? RequestBody.create("{}", JSON_MEDIA_TYPE) : requestBody);
        } else if ("PUT".equals(method)) {
            builder.put(requestBody == null ? RequestBody.create("{}", JSON_MEDIA_TYPE) : requestBody);
        } else if ("DELETE".equals(method)) {
            builder.method("DELETE", requestBody);
        } else {
            builder.get();
        }
        try (Response response = this.httpClient.newCall(builder.build()).execute()) {
            int code = response.code();
            ResponseBody bodyObject = response.body();
            String responseBody = bodyObject == null ? "" : bodyObject.string();
            Log.i("HuaweiAgcClient", "AGC response received endpoint=" + endpoint + " http=" + code + " elapsedMs=" + (System.currentTimeMillis() - startedAt) + " bodyLength=" + responseBody.length());
            // 401 and 403 are checked before the general success test. This way session loss
            // surfaces as ProfileException, distinct from other HTTP errors.
            if (code == 401 || code == 403) {
                Log.w("HuaweiAgcClient", "AGC session rejected endpoint=" + endpoint + " http=" + code);
                throw new ProfileException("华为账号登录已失效");
            }
            if (!response.isSuccessful()) {
                Log.e("HuaweiAgcClient", "AGC HTTP failure endpoint=" + endpoint + " http=" + code + " response=" + redactSecrets(responseBody));
                throw new IllegalStateException("AGC 请求失败 (HTTP " + code + ")");
            }
            JsonObject root;
            try {
                // The response must be a JSON object. A parse failure is logged with a redacted
                // body and rethrown unchanged.
                root = JsonParser.parseString(responseBody).getAsJsonObject();
            } catch (Exception parseError) {
                Log.e("HuaweiAgcClient", "AGC JSON parse failure endpoint=" + endpoint + " response=" + redactSecrets(responseBody), parseError);
                throw parseError;
            }
            JsonObject ret = root.has("ret") && (root.get("ret") instanceof JsonObject) ? root.getAsJsonObject("ret") : null;
            // A missing ret object, or a ret.code reading as 0 (which includes a missing or
            // non-numeric code), counts as success.
            if (ret == null || optInt(ret, "code") == 0) {
                Log.i("HuaweiAgcClient", "AGC request succeeded endpoint=" + endpoint + " responseKeys=" + root.keySet());
                return root;
            }
            int code1 = optInt(ret, "code");
            String msg = optString(ret, "msg");
            Log.e("HuaweiAgcClient", "AGC business failure endpoint=" + endpoint + " code=" + code1 + " message=" + msg + " response=" + redactSecrets(responseBody));
            // A business failure whose message mentions login, auth, session or their Chinese
            // equivalents is reported as ProfileException. Otherwise the message, or a generic
            // text when it is empty, becomes an IllegalStateException, which callers such as the
            // profile update match on.
            if (msg != null) {
                String lower = msg.toLowerCase(Locale.US);
                if (lower.contains("login") || lower.contains("auth") || lower.contains("session") || lower.contains("登录") || lower.contains("认证")) {
                    throw new ProfileException("华为账号登录已失效");
                }
            }
            String failure = TextUtils.isEmpty(msg) ? "AGC 接口返回失败" : msg;
            throw new IllegalStateException(failure);
        } catch (IOException networkError) {
            Log.e("HuaweiAgcClient", "AGC network failure method=" + method + " endpoint=" + endpoint + " elapsedMs=" + (System.currentTimeMillis() - startedAt), networkError);
            throw networkError;
        }
    }

    /**
     * Reads arguments as key, value pairs: JSON elements are added as they are, numbers and
     * booleans as primitives, null as "", and anything else through String.valueOf. A trailing key
     * without a value is dropped, so buildObject("a", 1, "b") gives {"a":1}.
     */
    public static JsonObject buildObject(Object... pairs) {
        JsonObject jsonObject = new JsonObject();
        int i = 0;
        while (i + 1 < pairs.length) {
            String key = String.valueOf(pairs[i]);
            Object val = pairs[++i];
            if (val instanceof JsonElement) {
                jsonObject.add(key, (JsonElement) val);
            } else if (val instanceof Number) {
                jsonObject.addProperty(key, (Number) val);
            } else if (val instanceof Boolean) {
                jsonObject.addProperty(key, (Boolean) val);
            } else {
                jsonObject.addProperty(key, val == null ? "" : String.valueOf(val));
            }
            i++;
        }
        return jsonObject;
    }

    /**
     * Returns the array under the first listed key that holds one, or a new empty array, so it
     * never returns null.
     */
    public static JsonArray firstArray(JsonObject resp, String... keys) {
        for (String key : keys) {
            if (resp.has(key) && (resp.get(key) instanceof JsonArray)) {
                return resp.getAsJsonArray(key);
            }
        }
        return new JsonArray();
    }

    /**
     * Matches an app whose package is exactly the given name or starts with that name plus
     * ".nexus.", and returns the first such app in list order. For "com.foo", both "com.foo" and
     * "com.foo.nexus.ab12c" match, but "com.foobar" does not.
     */
    public static JsonObject findAppByPackageName(JsonArray appList, String packageName) {
        if (appList == null) {
            return null;
        }
        String packagePrefix = packageName + ".nexus.";
        List<JsonElement> appElements = appList.asList();
        for (JsonElement element : appElements) {
            if (!(element instanceof JsonObject)) continue;
            String existingPackage = optString(element.getAsJsonObject(), "packageName");
            if (!packageName.equals(existingPackage) && !existingPackage.startsWith(packagePrefix)) continue;
            return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * UDIDs are compared ignoring case, and the first matching device is returned.
     */
    public static JsonObject findDeviceByUdid(JsonArray deviceList, String targetUdid) {
        if (deviceList == null) {
            return null;
        }
        List<JsonElement> deviceElements = deviceList.asList();
        for (JsonElement element : deviceElements) {
            if (!(element instanceof JsonObject)) continue;
            if (!targetUdid.equalsIgnoreCase(optString(element.getAsJsonObject(), "udid"))) continue;
            return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * Tries id, provisionId, provisionID and uuid on the object itself, then recurses into
     * provisionInfo, provision and data objects in that order. For
     * {"provisionInfo":{"provisionId":"p1"}} it returns "p1". A null object or no match gives "".
     */
    public static String extractProvisionId(JsonObject value) {
        if (value == null) {
            return "";
        }
        for (String key : new String[]{"id", "provisionId", "provisionID", "uuid"}) {
            String textValue = optString(value, key);
            if (TextUtils.isEmpty(textValue)) continue;
            return textValue;
        }
        // 在嵌套对象中继续查找
        for (String nestedKey : new String[]{"provisionInfo", "provision", "data"}) {
            JsonObject nested;
            if (value.has(nestedKey) && (value.get(nestedKey) instanceof JsonObject)) {
                nested = value.getAsJsonObject(nestedKey);
            } else {
                nested = null;
            }
            String textValue = extractProvisionId(nested);
            if (TextUtils.isEmpty(textValue)) continue;
            return textValue;
        }
        return "";
    }

    public static String optString(JsonObject object, String key) {
        // Returns "" for a null object, a missing key or a JsonNull value, so callers can call equals
        // and isEmpty without null checks.
        return object != null && object.has(key) && !(object.get(key) instanceof JsonNull) ? object.get(key).getAsString() : "";
    }

    /**
     * A missing key, a JsonNull, a non-numeric value or a null object all give 0 through the
     * catch. A numeric string such as "5" gives 5.
     */
    public static int optInt(JsonObject object, String key) {
        try {
            return object.has(key) ? object.get(key).getAsInt() : 0;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Follows the same rules as optInt, with a long result and 0 as the default.
     */
    public static long optLong(JsonObject object, String key) {
        try {
            return object.has(key) ? object.get(key).getAsLong() : 0L;
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * Returns "" when the key is absent or does not hold an object; otherwise it applies optString
     * to the nested object.
     */
    public static String optNestedString(JsonObject object, String key, String nestedKey) {
        return object.has(key) && (object.get(key) instanceof JsonObject) ? optString(object.getAsJsonObject(key), nestedKey) : "";
    }

    /**
     * Throws IllegalStateException with the name followed by "为空", which ends the flow at the
     * first missing id or URL.
     */
    public static void requireNonEmpty(String value, String name) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalStateException(name + "为空");
        }
    }

    /**
     * Replaces values after cookie, token, csrf or authorization keys, case-insensitively. The
     * first pass replaces quoted values and the second replaces unquoted ones up to a comma, brace
     * or whitespace, so "token=abc,next" becomes "token=<redacted>,next". Output over 2000
     * characters is cut there and marked as truncated.
     */
    public static String redactSecrets(String text) {
        if (TextUtils.isEmpty(text)) {
            return "<empty>";
        }
        String redacted = text.replaceAll("(?i)(\\\"?(?:cookie|token|csrf|authorization)\\\"?\\s*[:=]\\s*\\\")[^\\\"]*", "$1<redacted>").replaceAll("(?i)(\\\"?(?:cookie|token|csrf|authorization)\\\"?\\s*[:=]\\s*)[^,}\\s]+", "$1<redacted>");
        return redacted.length() > 2000 ? redacted.substring(0, 2000) + "...<truncated>" : redacted;
    }

    /**
     * Keeps the first and last four characters, so "ABCDEFGHIJ" becomes "ABCD...GHIJ". Eight
     * characters or fewer give "***", and empty input gives "empty".
     */
    public static String maskSecret(String secret) {
        if (TextUtils.isEmpty(secret)) {
            return "empty";
        }
        if (secret.length() <= 8) {
            return "***";
        }
        return secret.substring(0, 4) + "..." + secret.substring(secret.length() - 4);
    }

    /**
     * Masks the same way as maskSecret; the only difference is that empty input returns "<empty>".
     */
    public static String maskIdentifier(String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            return "<empty>";
        }
        if (identifier.length() <= 8) {
            return "***";
        }
        return identifier.substring(0, 4) + "..." + identifier.substring(identifier.length() - 4);
    }

    /**
     * Formats local time to the second as 14 digits. Projects, certificates, devices and
     * provisions are named with it, so any two created within the same second share a name.
     */
    public static String currentTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Wraps each value as one element, keeping the argument order.
     */
    public static JsonArray toJsonArray(String... values) {
        JsonArray jsonArray = new JsonArray();
        for (String value : values) {
            // A null value becomes JsonNull.INSTANCE rather than a string.
            JsonElement primitive = value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
            jsonArray.add(primitive);
        }
        return jsonArray;
    }
}
