package com.ixmelia.assistant.agc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixmelia.assistant.R;
import com.ixmelia.assistant.RequestBuilder;

import f9.d0_2;
import f9.f0_2;
import f9.h0_2;
import f9.o_2;
import f9.r_2;
import f9.u_2;
import f9.v_2;
import f9.x_2;

import h7.m_2;
import h7.p_2;
import h7.q_2;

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
import java.util.Locale;

/** AGC 接口客户端：准备调测证书、手表设备和签名 Profile。 */
public final class HuaweiAgcClient {
    public final HuaweiAgcProfileStore session; // 华为登录态和 CSRF
    public final ProfileCallback progressListener; // 状态回调
    public final Context appContext; // 用于读取默认 CSR 文件和缓存目录
    public final v_2 httpClient; // HTTP 客户端
    public static final r_2 JSON_MEDIA_TYPE = com.bumptech.glide.c_2.w("application/json; charset=utf-8"); // JSON 请求体类型

    public HuaweiAgcClient(Context context, HuaweiAgcProfileStore session, ProfileCallback progressListener) {
        u_2 builder = new u_2();
        builder.a(30L);
        builder.b(60L);
        builder.y = g9.f_2.b(60L);
        this.httpClient = new v_2(builder);
        // Keeps the application context so the client does not retain a shorter-lived context
        // passed in.
        this.appContext = context.getApplicationContext();
        this.session = session;
        this.progressListener = progressListener;
    }

    public final InstallResult prepareProfile(String projectName, String packageName, String hdid) throws ProfileException, IOException {
        Log.i("HuaweiAgcClient", "prepareProfile started package=" + packageName + " udid=" + maskIdentifier(hdid));
        reportProgress(6, "正在验证华为账号登录状态");
        ArrayList<h7.n_2> projects = listProjects().a;
        Log.i("HuaweiAgcClient", "project list loaded count=" + projects.size());
        reportProgress(14, "正在检查 AGC 项目");
        m_2 apps = null;
        q_2 existingApp = null;
        String projectId;
        // Defaults to the first project, then switches to the first project whose app list holds a
        // matching app.
        if (projects.size() != 0) {
            q_2 firstProject = projects.get(0).e();
            projectId = optString(firstProject, "projectId");
            // A project without an array "appList" is treated as having no apps.
            apps = firstProject.a.containsKey("appList") && (firstProject.m("appList") instanceof m_2) ? firstProject.n("appList") : new m_2();
            for (h7.n_2 el : projects) {
                if (!(el instanceof q_2)) continue;
                q_2 project = el.e();
                m_2 appList = project.a.containsKey("appList") && (project.m("appList") instanceof m_2) ? project.n("appList") : new m_2();
                q_2 matched = findAppByPackageName(appList, packageName);
                if (matched != null) {
                    existingApp = matched;
                    projectId = optString(project, "projectId");
                    apps = appList;
                    Log.i("HuaweiAgcClient", "found reusable app in project projectId=" + maskIdentifier(projectId));
                    break;
                }
            }
            Log.i("HuaweiAgcClient", "selected existing project projectId=" + maskIdentifier(projectId) + " appCount=" + apps.a.size());
        } else {
            reportProgress(20, "未找到项目，正在创建项目");
            String createdName = currentTimestamp();
            Log.i("HuaweiAgcClient", "no existing project; creating project name=" + createdName);
            q_2 createdProject = sendRequest(buildObject(
                    "name", createdName,
                    "createDevProjectFlag", 0,
                    "createTenantProjectFlag", 0,
                    "createAllianceProjectFlag", 1
            ), "POST", "/cpms/project-management-service/v1/projects");
            // The project ID is read from mapping.projectId first, then from the top level.
            projectId = optNestedString(createdProject, "mapping", "projectId");
            if (TextUtils.isEmpty(projectId)) {
                projectId = optString(createdProject, "projectId");
            }
            Log.i("HuaweiAgcClient", "project create parsed projectId=" + maskIdentifier(projectId) + " responseKeys=" + createdProject.a.keySet());
        }
        requireNonEmpty(projectId, "AGC 项目 ID");
        reportProgress(28, "正在查询应用包名");
        String appId;
        if (existingApp == null) {
            existingApp = findAppByPackageName(apps, packageName);
        }
        if (existingApp == null) {
            // Builds a base from the requested name, e.g. " My.App..Demo " gives "my.app.demo". An
            // empty result falls back to "app".
            String appBase = packageName == null ? "app" : packageName.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9_.]", "").replaceAll("\\.{2,}", ".").replaceAll("^\\.|\\.$", "");
            if (TextUtils.isEmpty(appBase)) {
                appBase = "app";
            }
            String suffix = "";
            SecureRandom secureRandom = new SecureRandom();
            // Five characters from a 36-symbol alphabet give 36^5 = 60,466,176 possible suffixes.
            for (int i = 0; i < 5; i++) {
                suffix = suffix + "abcdefghijklmnopqrstuvwxyz0123456789".charAt(secureRandom.nextInt("abcdefghijklmnopqrstuvwxyz0123456789".length()));
            }
            // The requested package name is replaced. The generated name is what the profile
            // lookup and InstallResult use from here on.
            packageName = appBase + ".nexus." + suffix;
            reportProgress(34, "未找到应用，正在创建 AGC 应用");
            q_2 body = new q_2();
            String displayName = TextUtils.isEmpty(projectName) ? "Nexus" : projectName.trim();
            body.k("appName", displayName.length() > 50 ? displayName.substring(0, 50) : displayName);
            body.k("packageName", packageName);
            body.k("defaultLang", "zh-CN");
            body.j("parentType", 13);
            body.k("createCountry", "CN");
            body.k("projectId", projectId);
            body.j("packageType", 7);
            m_2 deviceTypes = new m_2();
            deviceTypes.h(buildObject("deviceType", 4));
            body.h("deviceTypes", deviceTypes);
            body.j("appDevelopStatus", 0);
            body.j("installationFree", 0);
            body.j("createChannel", 0);
            appId = optString(sendRequest(body, "POST", "/amis/app-manage/v1/app"), "appId");
        } else {
            appId = optString(existingApp, "appId");
            // Uses the package name stored in AGC, which may carry a ".nexus." suffix, for the
            // profile lookup and the result.
            packageName = optString(existingApp, "packageName");
        }
        requireNonEmpty(appId, "AGC 应用 ID");
        reportProgress(43, "正在检查调测证书名额");
        int[] harmonyCertTypes = {1,2,4,5,6,7,8,9,10,11};
        m_2 certTypeArray = new m_2();
        for (int certType : harmonyCertTypes) {
            certTypeArray.a.add(new h7.r_2(Integer.valueOf(certType)));
        }
        m_2 certList = sendRequest(buildObject("certTypes", certTypeArray), "POST", "/cps/harmony-cert-manage/v1/cert/list").n("certList");
        ArrayList<q_2> debugCerts = new ArrayList<>();
        if (certList != null) {
            ArrayList<h7.n_2> certElements = certList.a;
            for (h7.n_2 element : certElements) {
                // Only certificates with certType 1 count toward the quota; the certificate
                // created below also uses type 1.
                if (element instanceof q_2 && optInt(element.e(), "certType") == 1) {
                    debugCerts.add(element.e());
                }
            }
        }
        // Three or more type-1 certificates are treated as a full quota. Exactly one is deleted
        // before the new certificate is created below.
        if (debugCerts.size() >= 3) {
            long now = System.currentTimeMillis();
            q_2 fallback = null;
            long fallbackExpire = Long.MAX_VALUE;
            q_2 expiredCert = null;
            // 优先删除已过期证书，否则删除最早过期的可删除证书
            for (q_2 cert : debugCerts) {
                // Skips a certificate only when allowDel is present and 0. optInt also returns 0
                // for a missing key, so the containsKey check keeps certificates without the field
                // deletable.
                if (optInt(cert, "allowDel") == 0 && cert.a.containsKey("allowDel")) continue;
                long expireTime = optLong(cert, "expireTime");
                if (expireTime > 0L && expireTime < now) {
                    expiredCert = cert;
                    break;
                }
                // A missing or unparsable expireTime reads as 0, which beats any real time. Such a
                // certificate becomes the fallback, although the test above never treats it as
                // expired.
                if (fallback == null || expireTime < fallbackExpire) {
                    fallback = cert;
                    fallbackExpire = expireTime;
                }
            }
            q_2 certToDelete = expiredCert != null ? expiredCert : fallback;
            // Reached only when every debug certificate has allowDel set to 0.
            if (certToDelete == null) {
                throw new IllegalStateException("证书名额已满，但没有可删除的调测证书");
            }
            reportProgress(48, "证书名额已满，正在清理旧证书");
            m_2 certIds = new m_2();
            String deleteCertId = optString(certToDelete, "id");
            h7.n_2 deleteCertElement = deleteCertId == null ? p_2.a : new h7.r_2(deleteCertId);
            certIds.a.add(deleteCertElement);
            sendRequest(buildObject("certIds", certIds), "DELETE", "/cps/harmony-cert-manage/v1/cert");
        }
        reportProgress(54, "正在创建本次调测证书");
        String csr = null;
        // The CSR comes from a bundled raw resource, so every certificate is requested with the
        // same CSR. trim() drops trailing newlines.
        try (InputStream in = this.appContext.getResources().openRawResource(R.raw.default_agc);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            csr = out.toString(StandardCharsets.UTF_8.name()).trim();
        }
        q_2 createdCert = sendRequest(buildObject("csr", csr, "certName", currentTimestamp(), "certType", 1), "POST", "/cps/harmony-cert-manage/v1/cert");
        String certId = optNestedString(createdCert, "harmonyCert", "id");
        requireNonEmpty(certId, "调测证书 ID");
        reportProgress(62, "正在查询手表设备");
        // Only the first page of up to 100 devices is searched.
        m_2 deviceList = firstArray(sendRequest(buildObject("start", 1, "pageSize", 100, "name", "", "encodeFlag", 0), "POST", "/cps/device-manage/v1/device/list"), "deviceInfos", "list");
        q_2 device = findDeviceByUdid(deviceList, hdid);
        if (device == null) {
            reportProgress(68, "设备不存在，正在添加手表 UDID");
            sendRequest(buildObject("deviceName", currentTimestamp(), "udid", hdid, "deviceType", 1), "POST", "/cps/device-manage/v1/device");
            // The device is listed again after adding it, because its id is read from the list
            // rather than from the create response.
            deviceList = firstArray(sendRequest(buildObject("start", 1, "pageSize", 100, "name", "", "encodeFlag", 0), "POST", "/cps/device-manage/v1/device/list"), "deviceInfos", "list");
            device = findDeviceByUdid(deviceList, hdid);
        }
        if (device == null) {
            throw new IllegalStateException("设备创建后仍未在 AGC 列表中找到");
        }
        String deviceId = optString(device, "id");
        reportProgress(76, "正在查询应用 Profile");
        f9.n_2 listUrl = o_2.g("https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision/list").f();
        listUrl.a("start", "1");
        // Only the first 100 profiles are searched, filtered by package name and by certTypes that
        // exclude 11, unlike the certificate query above.
        listUrl.a("pageSize", "100");
        listUrl.a("packageName", packageName);
        listUrl.a("certTypes", "1,2,4,5,6,7,8,9,10");
        m_2 profileList = sendRequest((q_2) null, "GET", listUrl.c().h).n("list");
        q_2 existingProfile = null;
        if (profileList != null) {
            ArrayList<h7.n_2> profileElements = profileList.a;
            for (h7.n_2 element : profileElements) {
                if (!(element instanceof q_2)) continue;
                q_2 profile = element.e();
                // The first profile matching either the app ID or the package name is taken.
                if (appId.equals(optString(profile, "appId")) || packageName.equals(optString(profile, "packageName"))) {
                    existingProfile = profile;
                    break;
                }
            }
        }
        if (existingProfile != null) {
            long expireTime = optLong(existingProfile, "expireTime");
            if (expireTime <= 0L) {
                expireTime = optLong(existingProfile, "expirationTime");
            }
            // 秒级时间戳转换为毫秒
            if (expireTime > 0L && expireTime < 1000000000000L) {
                expireTime *= 1000L;
            }
            // Joins three optional status fields, each "" when absent, so one substring test
            // covers whichever field the profile carries.
            String flags = (optString(existingProfile, "status") + " " + optString(existingProfile, "provisionStatus") + " " + optString(existingProfile, "state")).toLowerCase(Locale.US);
            boolean expired = expireTime > 0L && expireTime <= System.currentTimeMillis();
            boolean invalidFlag = flags.contains("expired") || flags.contains("invalid") || flags.contains("disabled") || flags.contains("失效") || flags.contains("过期");
            if (expired || invalidFlag) {
                reportProgress(80, "检测到失效 Profile，正在清理后重建");
                deleteProvision(existingProfile);
                existingProfile = null;
            }
        }
        q_2 provision;
        if (existingProfile == null) {
            reportProgress(82, "正在创建仅包含当前手表的 Profile");
            m_2 deviceIds = toJsonArray(deviceId);
            m_2 certIds = toJsonArray(certId);
            provision = sendRequest(buildObject("provisionName", currentTimestamp(), "certList", certIds, "provisionType", 1, "appId", appId, "deviceList", deviceIds), "POST", "/cps/provision-manage/v1/provision").o("provisionInfo");
        } else {
            reportProgress(82, "正在更新 Profile，仅保留当前手表");
            String provisionId = extractProvisionId(existingProfile);
            Log.i("HuaweiAgcClient", "matched provision keys=" + existingProfile.a.keySet() + " provisionId=" + maskSecret(provisionId));
            q_2 updateBody = existingProfile.a();
            updateBody.h("deviceList", toJsonArray(deviceId));
            updateBody.h("certList", toJsonArray(certId));
            updateBody.k("certId", certId);
            requireNonEmpty(provisionId, "Profile ID");
            updateBody.k("provisionId", provisionId);
            String updateName = TextUtils.isEmpty(projectName) ? "Nexus" : projectName.trim();
            updateBody.k("appName", updateName.length() > 50 ? updateName.substring(0, 50) : updateName);
            try {
                provision = sendRequest(updateBody, "PUT", "/cps/provision-manage/v1/provision").o("provisionInfo");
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
                // Deletion must succeed before the create below; deleteProvision throws otherwise,
                // so a failed delete never leaves two profiles.
                deleteProvision(existingProfile);
                m_2 deviceIds = toJsonArray(deviceId);
                m_2 certIds = toJsonArray(certId);
                provision = sendRequest(buildObject("provisionName", currentTimestamp(), "certList", certIds, "provisionType", 1, "appId", appId, "deviceList", deviceIds), "POST", "/cps/provision-manage/v1/provision").o("provisionInfo");
            }
        }
        if (provision == null) {
            throw new IllegalStateException("AGC 未返回 Profile 信息");
        }
        reportProgress(89, "正在下载签名 Profile");
        String downloadUrl = optString(provision, "provisionFileUrl");
        // Without a file URL in the response, the refresh endpoint is asked for one using the
        // profile ID.
        if (TextUtils.isEmpty(downloadUrl)) {
            String provisionId = extractProvisionId(provision);
            requireNonEmpty(provisionId, "Profile ID");
            f9.n_2 refreshUrl = o_2.g("https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision/refresh").f();
            refreshUrl.a("provisionId", provisionId);
            downloadUrl = optString(sendRequest(new q_2(), "POST", refreshUrl.c().h), "provisionFileUrl");
        }
        requireNonEmpty(downloadUrl, "Profile 下载地址");
        // A millisecond timestamp in the name keeps repeated runs from overwriting each other's
        // files in the cache directory.
        String fileName = "quick-profile-" + System.currentTimeMillis() + ".p7b";
        RequestBuilder downloadRequest = new RequestBuilder(2);
        // The download request carries no cookie or team headers; only the URL returned by AGC is
        // used.
        downloadRequest.url(downloadUrl);
        downloadRequest.get();
        x_2 nativeRequest = new x_2(downloadRequest);
        File outputFile = new File(this.appContext.getCacheDir(), fileName);
        try (f0_2 response = new j9.n_2(this.httpClient, nativeRequest).c()) {
            h0_2 responseBody;
            if (!response.p || (responseBody = response.g) == null) {
                throw new IllegalStateException("Profile 下载失败 (HTTP " + response.d + ")");
            }
            try (InputStream in = responseBody.b(); FileOutputStream out = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        }
        if (!outputFile.isFile() || outputFile.length() == 0L) {
            throw new IllegalStateException("下载的 Profile 文件为空");
        }
        reportProgress(94, "Profile 下载完成，准备安全上传");
        // expireTime is passed on as AGC returned it, without the seconds-to-milliseconds step
        // applied to the existing profile.
        return new InstallResult(outputFile, packageName, optLong(provision, "expireTime"), downloadUrl);
    }

    public final void reportProgress(int progress, String stage) {
        Log.i("HuaweiAgcClient", "progress=" + progress + " stage=" + stage);
        this.progressListener.onStatus(progress, stage);
    }

    /**
     * Reads only the first page of up to 40 projects. Returns an empty array instead of null when
     * the response has no project list.
     */
    public final m_2 listProjects() throws ProfileException, IOException {
        Log.i("HuaweiAgcClient", "listing AGC projects page=1 pageSize=40");
        q_2 requestBody = buildObject("fromPage", 1,
                "pageSize", 40,
                "projectIds", new m_2(),
                "projectName", "",
                "queryFlag", 1);
        q_2 response = sendRequest(requestBody, "POST", "/cpms/project-management-service/v1/projectList");
        m_2 projectList = response.n("projectList");
        Log.i("HuaweiAgcClient", "project list parsed count=" + (projectList == null ? 0 : projectList.a.size()) + " responseKeys=" + response.a.keySet());
        return projectList == null ? new m_2() : projectList;
    }

    public final void deleteProvision(q_2 existingProfile) throws ProfileException {
        String provisionId = extractProvisionId(existingProfile);
        requireNonEmpty(provisionId, "失效 Profile ID");
        f9.n_2 deleteUrl = o_2.g("https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision").f();
        deleteUrl.a("id", provisionId);

        f9.n_2 profileDeleteUrl = o_2.g("https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision").f();
        profileDeleteUrl.a("provisionId", provisionId);

        // 依次尝试不同的删除接口形式，直到有一种成功
        final String[] deleteUrls = new String[]{
                deleteUrl.c().h,
                profileDeleteUrl.c().h,
                "https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision/" + provisionId,
                "https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision",
                "https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision",
                "https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision",
                "https://agc-drcn.developer.huawei.com/agc/edge/cps/provision-manage/v1/provision"
        };
        final q_2[] deleteBodies = new q_2[]{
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

        // Tries each URL/body pair in order and stops at the first one that does not throw.
        // Network and business errors move on to the next form.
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
            // Chains the last attempt's error so the cause of the final failure is kept.
            throw new IllegalStateException("失效 Profile 删除失败，已停止重建以避免重复 Profile", lastError);
        }
    }

    private static final String AGC_BASE = "https://agc-drcn.developer.huawei.com/agc/edge";

    public final q_2 sendRequest(q_2 body, String method, String nativeRequestPath) throws ProfileException, IOException {
        // Absolute URLs, such as those built with query parameters, are used as given. Relative
        // paths are appended to AGC_BASE.
        String requestUrl = nativeRequestPath.startsWith("http") ? nativeRequestPath : AGC_BASE + nativeRequestPath;
        o_2 builtUrl = o_2.g(requestUrl);
        String endpoint = nativeRequestPath.startsWith("http") && builtUrl != null ? builtUrl.b() : nativeRequestPath;
        long startedAt = System.currentTimeMillis();
        Log.i("HuaweiAgcClient", "AGC request started method=" + method + " endpoint=" + endpoint);
        d0_2 requestBody = body == null ? null : d0_2.create(body.toString(), JSON_MEDIA_TYPE);
        RequestBuilder builder = new RequestBuilder(2);
        builder.url(requestUrl);
        builder.header("Accept", "application/json, text/plain, */*");
        builder.header("Origin", "https://developer.huawei.com");
        builder.header("Referer", "https://developer.huawei.com/");
        String cookie = (String) this.session.cookie;
        String csrfToken = (String) this.session.csrfToken;
        builder.header("Cookie", cookie);
        builder.header("agcTeamId", (String) this.session.teamId);
        if (!TextUtils.isEmpty(csrfToken)) {
            builder.header("X-HD-CSRF", csrfToken);
        }
        // POST and PUT always carry a body; null becomes "{}". DELETE sends the body only when one
        // is given, and any other method string becomes GET.
        if ("POST".equals(method)) {
            builder.post(requestBody == null ? d0_2.create("{}", JSON_MEDIA_TYPE) : requestBody);
        } else if ("PUT".equals(method)) {
            builder.put(requestBody == null ? d0_2.create("{}", JSON_MEDIA_TYPE) : requestBody);
        } else if ("DELETE".equals(method)) {
            builder.method("DELETE", requestBody);
        } else {
            builder.get();
        }
        try (f0_2 response = new j9.n_2(this.httpClient, new x_2(builder)).c()) {
            int code = response.d;
            h0_2 bodyObject = response.g;
            String responseBody = bodyObject == null ? "" : bodyObject.j();
            Log.i("HuaweiAgcClient", "AGC response received endpoint=" + endpoint + " http=" + code + " elapsedMs=" + (System.currentTimeMillis() - startedAt) + " bodyLength=" + responseBody.length());
            // 401 and 403 become ProfileException before the general status check, so callers can
            // tell an expired login apart from other HTTP failures.
            if (code == 401 || code == 403) {
                Log.w("HuaweiAgcClient", "AGC session rejected endpoint=" + endpoint + " http=" + code);
                throw new ProfileException("华为账号登录已失效");
            }
            if (!response.p) {
                Log.e("HuaweiAgcClient", "AGC HTTP failure endpoint=" + endpoint + " http=" + code + " response=" + redactSecrets(responseBody));
                throw new IllegalStateException("AGC 请求失败 (HTTP " + code + ")");
            }
            q_2 root;
            try {
                root = a.a_2.d0(responseBody).e();
            } catch (Exception parseError) {
                Log.e("HuaweiAgcClient", "AGC JSON parse failure endpoint=" + endpoint + " response=" + redactSecrets(responseBody), parseError);
                throw parseError;
            }
            // A missing "ret" object, or ret.code 0, counts as success. Any other code is a
            // business failure even when the HTTP status is fine.
            q_2 ret = root.a.containsKey("ret") && (root.m("ret") instanceof q_2) ? root.o("ret") : null;
            if (ret == null || optInt(ret, "code") == 0) {
                Log.i("HuaweiAgcClient", "AGC request succeeded endpoint=" + endpoint + " responseKeys=" + root.a.keySet());
                return root;
            }
            int code1 = optInt(ret, "code");
            String msg = optString(ret, "msg");
            Log.e("HuaweiAgcClient", "AGC business failure endpoint=" + endpoint + " code=" + code1 + " message=" + msg + " response=" + redactSecrets(responseBody));
            if (msg != null) {
                String lower = msg.toLowerCase(Locale.US);
                // Messages mentioning login, auth, session or their Chinese forms are reported as
                // an expired login rather than as a generic failure.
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
     * Takes alternating keys and values. A trailing key without a value is ignored, and null is
     * stored as "". For example, ("a", 1, "b", null) gives {"a":1,"b":""}.
     */
    public static q_2 buildObject(Object... pairs) {
        q_2 jsonObject = new q_2();
        int i = 0;
        while (i + 1 < pairs.length) {
            String key = String.valueOf(pairs[i]);
            Object val = pairs[++i];
            if (val instanceof h7.n_2) {
                jsonObject.h(key, (h7.n_2) val);
            } else if (val instanceof Number) {
                jsonObject.j(key, (Number) val);
            } else if (val instanceof Boolean) {
                jsonObject.i(key, (Boolean) val);
            } else {
                jsonObject.k(key, val == null ? "" : String.valueOf(val));
            }
            i++;
        }
        return jsonObject;
    }

    /**
     * Returns the first key that holds an array, and never null, so callers can search the result
     * directly.
     */
    public static m_2 firstArray(q_2 resp, String... keys) {
        for (String key : keys) {
            if (resp.a.containsKey(key) && (resp.m(key) instanceof m_2)) {
                return resp.n(key);
            }
        }
        return new m_2();
    }

    public static q_2 findAppByPackageName(m_2 appList, String packageName) {
        if (appList == null) {
            return null;
        }
        // Matches the exact package name or one generated from it, e.g. "com.demo" also matches
        // "com.demo.nexus.a1b2c", so an app created on an earlier run is reused.
        String packagePrefix = packageName + ".nexus.";
        ArrayList<h7.n_2> appElements = appList.a;
        for (h7.n_2 element : appElements) {
            if (!(element instanceof q_2)) continue;
            String existingPackage = optString(element.e(), "packageName");
            if (!packageName.equals(existingPackage) && !existingPackage.startsWith(packagePrefix)) continue;
            return element.e();
        }
        return null;
    }

    public static q_2 findDeviceByUdid(m_2 deviceList, String targetUdid) {
        if (deviceList == null) {
            return null;
        }
        ArrayList<h7.n_2> deviceElements = deviceList.a;
        for (h7.n_2 element : deviceElements) {
            if (!(element instanceof q_2)) continue;
            // UDIDs are compared ignoring case.
            if (!targetUdid.equalsIgnoreCase(optString(element.e(), "udid"))) continue;
            return element.e();
        }
        return null;
    }

    /**
     * Checks direct ID keys in order, then recurses into nested objects. Returns "" when nothing
     * is found or value is null.
     */
    public static String extractProvisionId(q_2 value) {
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
            q_2 nested;
            if (value.a.containsKey(nestedKey) && (value.m(nestedKey) instanceof q_2)) {
                nested = value.o(nestedKey);
            } else {
                nested = null;
            }
            String textValue = extractProvisionId(nested);
            if (TextUtils.isEmpty(textValue)) continue;
            return textValue;
        }
        return "";
    }

    public static String optString(q_2 object, String key) {
        // Returns "" for a null object, a missing key or a p_2 value, so callers can call equals
        // and isEmpty without null checks.
        return object != null && object.a.containsKey(key) && !(object.m(key) instanceof p_2) ? object.m(key).g() : "";
    }

    public static int optInt(q_2 object, String key) {
        // Any failure returns 0, including a null object or a non-numeric value, so 0 cannot tell
        // missing from a real zero.
        try {
            return object.a.containsKey(key) ? object.m(key).c() : 0;
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static long optLong(q_2 object, String key) {
        try {
            return object.a.containsKey(key) ? object.m(key).f() : 0L;
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * The object itself must not be null; only the nested lookup is guarded.
     */
    public static String optNestedString(q_2 object, String key, String nestedKey) {
        return object.a.containsKey(key) && (object.m(key) instanceof q_2) ? optString(object.o(key), nestedKey) : "";
    }

    public static void requireNonEmpty(String value, String name) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalStateException(name + "为空");
        }
    }

    public static String redactSecrets(String text) {
        if (TextUtils.isEmpty(text)) {
            return "<empty>";
        }
        // The first pass blanks quoted values and the second blanks unquoted ones. {"token":"abc"}
        // ends as {"token":<redacted>} after both passes.
        String redacted = text.replaceAll("(?i)(\\\"?(?:cookie|token|csrf|authorization)\\\"?\\s*[:=]\\s*\\\")[^\\\"]*", "$1<redacted>").replaceAll("(?i)(\\\"?(?:cookie|token|csrf|authorization)\\\"?\\s*[:=]\\s*)[^,}\\s]+", "$1<redacted>");
        // The log text is capped at 2000 characters.
        return redacted.length() > 2000 ? redacted.substring(0, 2000) + "...<truncated>" : redacted;
    }

    public static String maskSecret(String secret) {
        if (TextUtils.isEmpty(secret)) {
            return "empty";
        }
        // Eight characters or fewer are fully hidden. Longer values keep four on each side, e.g.
        // "1234567890AB" gives "1234...90AB".
        if (secret.length() <= 8) {
            return "***";
        }
        return secret.substring(0, 4) + "..." + secret.substring(secret.length() - 4);
    }

    public static String maskIdentifier(String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            return "<empty>";
        }
        if (identifier.length() <= 8) {
            return "***";
        }
        return identifier.substring(0, 4) + "..." + identifier.substring(identifier.length() - 4);
    }

    public static String currentTimestamp() {
        // Second resolution in the device's default time zone gives 14 digits. Names made within
        // the same second are identical.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    public static m_2 toJsonArray(String... values) {
        m_2 jsonArray = new m_2();
        for (String value : values) {
            // A null value becomes p_2.a rather than a string.
            h7.n_2 primitive = value == null ? p_2.a : new h7.r_2(value);
            jsonArray.a.add(primitive);
        }
        return jsonArray;
    }
}
