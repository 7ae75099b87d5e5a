/*
 * Serves several unrelated roles through five untyped fields. One role builds an OkHttp-style
 * request: method, body, headers and URL with okhttp's validation rules. Another checks for app
 * updates and installs a downloaded APK. A third acts as the ResultCallback for an
 * email-verification request and updates a progress bar, dialog, button and the cached user. The
 * fourth works out horizontal cursor positions in a text Layout, using a sorted list of paragraph
 * ends and per-paragraph Bidi results that are computed once and then cached.
 */
package com.ixmelia.assistant;

import android.view.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.watch.WatchBridgeDispatcher;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import tasks.TaskRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Bidi;
import java.util.ArrayList;

/**
 * Each field holds a different type depending on the role the instance is built for, and each
 * method casts the fields for its own role. A method used on an instance built for another role
 * fails with a ClassCastException.
 */
// Compose's ProgressSource role (isConnect, getProgress) was dropped: it is a library-internal role.
public final class UpdateManager implements ResultCallback {

    /**
     * Request role: a LinkedHashMap. Email role: the MainActivity that shows toasts. Cursor role:
     * a reusable char buffer for paragraph text, or null.
     */
    public Object activity;
    /**
     * Request role: the RequestBody. Update role: the ApiService. Email role: the button to
     * re-enable. Cursor role: a boolean array marking which paragraphs' Bidi entries are already
     * computed.
     */
    public Object helper;
    /**
     * Request role: the Headers.Builder. Update role: the Context. Email role: the
     * WatchBridgeDispatcher holding the cached user. Cursor role: the list of cached Bidi objects,
     * indexed by paragraph.
     */
    public Object context;
    /**
     * Request role: the HTTP method string. Email role: the AlertDialog. Cursor role: the
     * ascending list of paragraph end offsets.
     */
    public Object request;
    /**
     * Request role: the parsed HttpUrl. Email role: the ProgressBar. Cursor role: the text Layout.
     */
    public Object view;

    public UpdateManager(int i) {
        // Every value of i reaches the default branch, so this constructor always starts a request
        // builder with method GET and empty headers.
        switch (i) {
            // Case 3 (a Compose-internal listener registry for start/flushQueue) was dropped.
            default:
                this.activity = new java.util.LinkedHashMap<>();
                this.request = "GET";
                this.context = new Headers.Builder();
                return;
        }
    }

    public UpdateManager() {
    }

    public UpdateManager(Context context) {
        this.context = context;
        // Update role; checkUpdate and installApk depend on both fields set here.
        this.helper = new ApiService(context);
    }

    /**
     * Streams the file in 8 KB blocks, so large APKs are never held in memory. It returns
     * lowercase hex, 64 characters for the 32-byte SHA-256 digest, or null if reading fails.
     */
    public static String sha256(UpdateManager mgr, File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            InputStream fis = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, bytesRead);
                }
            } finally {
                fis.close();
            }
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x prints a Byte as unsigned two-digit hex, so -1 becomes "ff" and 5 becomes
                // "05".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            Log.e("UpdateManager", "计算哈希失败: " + e.getMessage());
            return null;
        }
    }

    public static void installApk(UpdateManager mgr, File file) {
        Intent intent = new Intent("android.intent.action.VIEW");
        Context context = (Context) mgr.context;
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared by the app for the URI to resolve.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the installer read the content URI.
        // 268435456 below is FLAG_ACTIVITY_NEW_TASK, needed when the context is not an Activity.
        intent.addFlags(1);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(268435456);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("UpdateManager", "安装APK失败: " + e.getMessage());
            // A failure to start the installer is both logged and shown to the user through
            // showMessage.
            mgr.showMessage("安装失败: " + e.getMessage());
        }
    }

    @Override
    public void onResult(Object obj) {
        // Email-verification success: hides the progress bar and dismisses the dialog. A cached
        // user is marked verified and saved, so later reads see the new state; without a cached
        // user, only the UI changes.
        Void result = (Void) obj;
        ((ProgressBar) this.view).setVisibility(View.GONE);
        ((AlertDialog) this.request).dismiss();
        WatchBridgeDispatcher watchBridgeDispatcher = (WatchBridgeDispatcher) this.context;
        UserInfo cachedUserInfo = watchBridgeDispatcher.getUserInfo();
        if (cachedUserInfo != null) {
            cachedUserInfo.markEmailVerified();
            watchBridgeDispatcher.saveUserInfo(cachedUserInfo);
        }
        Toast.makeText((MainActivity) this.activity, "邮箱验证成功！", Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        Context ctx = (Context) this.context;
        // The message reaches the UI thread only when the context is an Activity; with any other
        // context it is silently dropped.
        if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(new UiActionTask(this, 8, message));
        }
    }

    public void addHeader(String name, String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Headers.Builder headersBuilder = (Headers.Builder) this.context;
        // getClass() throws NullPointerException if the headers builder was never set. add keeps
        // any earlier values with the same name, while setHeader replaces them.
        headersBuilder.getClass();
        headersBuilder.add(name, value);
    }

    /**
     * The request runs on the service executor, and the result goes to the TaskRunnable. If the
     * package lookup fails, the failure is only logged and no callback runs.
     */
    public void checkUpdate(boolean showResult) {
        Context context = (Context) this.context;
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            Log.d("UpdateManager", "当前版本号: " + versionCode);
            ApiService apiService = (ApiService) this.helper;
            TaskRunnable callback = new TaskRunnable(this, showResult, 4);
            // The installed versionCode is passed to the request, so the reply can be compared
            // with the running build.
            apiService.executor.execute(new ApiRequestTask2(versionCode, 10, apiService, callback));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UpdateManager", "获取版本信息失败: " + e.getMessage());
        }
    }

    public void get() {
        setMethod("GET", null);
    }

    public float getHorizontal(int offset, boolean primary) {
        Layout layout = (Layout) this.view;
        int lineEnd = layout.getLineEnd(layout.getLineForOffset(offset));
        // An offset past its line's end, for example 12 in a 10-character text, is clamped to the
        // line end (10) before it is measured.
        if (offset > lineEnd) {
            offset = lineEnd;
        }
        if (primary) {
            return layout.getPrimaryHorizontal(offset);
        }
        return layout.getSecondaryHorizontal(offset);
    }

    // Horizontal cursor position; at line boundaries the bidi runs of the line decide the side.
    public float getCursorOffset(int offset, boolean primary, boolean upstream) {
        ArrayList paragraphEnds = (ArrayList) this.request;
        Layout layout = (Layout) this.view;
        // Without upstream affinity, the plain Layout position is used; only upstream offsets at
        // line or paragraph boundaries need the bidi handling below.
        if (!upstream) {
            return getHorizontal(offset, primary);
        }
        int lineNo;
        if (offset <= 0) {
            lineNo = 0;
        } else if (offset >= layout.getText().length()) {
            lineNo = layout.getLineCount() - 1;
        } else {
            lineNo = layout.getLineForOffset(offset);
            int lineStart = layout.getLineStart(lineNo);
            int lineEnd = layout.getLineEnd(lineNo);
            if (lineStart == offset || lineEnd == offset) {
                if (lineStart == offset) {
                    if (upstream) {
                        lineNo--;
                    }
                } else if (!upstream) {
                    lineNo++;
                }
            }
        }
        int lineStart = layout.getLineStart(lineNo);
        int lineEnd = layout.getLineEnd(lineNo);
        // An offset inside a line, or at the very start or end of the text, has a single position,
        // so the Layout answer is used as is.
        if (offset != lineStart && offset != lineEnd) {
            return getHorizontal(offset, primary);
        }
        if (offset == 0 || offset == layout.getText().length()) {
            return getHorizontal(offset, primary);
        }
        // The paragraph is the index of the first end greater than the offset. With ends [4, 9,
        // 15], offset 6 gives -2, so paragraph 1, and offset 9 gives 1, so paragraph 2. Upstream
        // then moves offset 9 back to paragraph 1, whose end it is.
        int found = java.util.Collections.binarySearch((ArrayList<Integer>) paragraphEnds, offset);
        int paragraph = found < 0 ? -(found + 1) : found + 1;
        if (upstream && paragraph > 0 && offset == ((Number) paragraphEnds.get(paragraph - 1)).intValue()) {
            paragraph--;
        }
        // -1 is Layout.DIR_RIGHT_TO_LEFT, read from the line that holds the paragraph's first
        // character.
        boolean paragraphRtl = layout.getParagraphDirection(layout.getLineForOffset(
                paragraph == 0 ? 0 : ((Number) paragraphEnds.get(paragraph - 1)).intValue())) == -1;
        // Trailing whitespace is left out of the line's bidi runs, so the visible end decides
        // where the last run stops.
        int visibleEnd = skipWhitespace(lineEnd, lineStart);
        int paragraphStart = paragraph == 0 ? 0 : ((Number) paragraphEnds.get(paragraph - 1)).intValue();
        int lineStartInParagraph = lineStart - paragraphStart;
        int lineEndInParagraph = visibleEnd - paragraphStart;
        ArrayList bidiCache = (ArrayList) this.context;
        boolean[] processed = (boolean[]) this.helper;
        Bidi paragraphBidi;
        // Each paragraph's Bidi is computed once. A stored null means the paragraph runs in a
        // single direction, and the processed flag keeps that null from being recomputed. Both the
        // list and the array must already have an entry for every paragraph.
        if (processed[paragraph]) {
            paragraphBidi = (Bidi) bidiCache.get(paragraph);
        } else {
            int start = paragraph == 0 ? 0 : ((Number) paragraphEnds.get(paragraph - 1)).intValue();
            int end = ((Number) paragraphEnds.get(paragraph)).intValue();
            int length = end - start;
            char[] buffer = (char[]) this.activity;
            // The scratch buffer is reused when it is large enough; otherwise a new one of exactly
            // the paragraph length is allocated.
            if (buffer == null || buffer.length < length) {
                buffer = new char[length];
            }
            TextUtils.getChars(layout.getText(), start, end, buffer, 0);
            if (Bidi.requiresBidi(buffer, 0, length)) {
                // 1 and 0 are Bidi.DIRECTION_RIGHT_TO_LEFT and DIRECTION_LEFT_TO_RIGHT, so the
                // paragraph's base direction matches the Layout's.
                int flags = layout.getParagraphDirection(layout.getLineForOffset(
                        paragraph == 0 ? 0 : ((Number) paragraphEnds.get(paragraph - 1)).intValue())) == -1 ? 1 : 0;
                paragraphBidi = new Bidi(buffer, 0, null, 0, length, flags);
                // A single-run result behaves the same as no bidi text, so it is stored as null to
                // take the simple path later.
                if (paragraphBidi.getRunCount() == 1) {
                    paragraphBidi = null;
                }
            } else {
                paragraphBidi = null;
            }
            bidiCache.set(paragraph, paragraphBidi);
            processed[paragraph] = true;
            // A buffer a Bidi was built from is not kept for reuse
            if (paragraphBidi != null) {
                char[] cached = (char[]) this.activity;
                buffer = buffer == cached ? null : cached;
            }
            this.activity = buffer;
        }
        // The line range is made relative to the paragraph start, and it ends at the visible end
        // so trailing spaces stay out of the runs.
        Bidi lineBidi = paragraphBidi != null ? paragraphBidi.createLineBidi(lineStartInParagraph, lineEndInParagraph) : null;
        if (lineBidi == null || lineBidi.getRunCount() == 1) {
            boolean runRtl = layout.isRtlCharAt(lineStart);
            boolean startLeft = paragraphRtl;
            // In a single-direction line, the start edge is on the left for an LTR paragraph. When
            // the secondary position is asked for and the run direction differs from the
            // paragraph, the sides swap. The end of the line is always on the opposite side from
            // its start.
            if (primary || paragraphRtl == runRtl) {
                startLeft = !paragraphRtl;
            }
            boolean offsetLeft = offset == lineStart ? startLeft : !startLeft;
            return offsetLeft ? layout.getLineLeft(lineNo) : layout.getLineRight(lineNo);
        }
        int runCount = lineBidi.getRunCount();
        int[][] runs = new int[runCount][];
        for (int k = 0; k < runCount; k++) {
            // Each entry stores the run's absolute start, absolute limit and direction parity (1
            // for RTL), so the runs can be matched against the offset after reordering.
            runs[k] = new int[]{lineBidi.getRunStart(k) + lineStart, lineBidi.getRunLimit(k) + lineStart, lineBidi.getRunLevel(k) % 2};
        }
        int levelCount = lineBidi.getRunCount();
        byte[] levels = new byte[levelCount];
        for (int k = 0; k < levelCount; k++) {
            levels[k] = (byte) lineBidi.getRunLevel(k);
        }
        // Sorts the runs array into visual left-to-right order, using the embedding levels.
        Bidi.reorderVisually(levels, 0, runs, 0, runCount);
        if (offset == lineStart) {
            int runIndex = 0;
            while (true) {
                if (runIndex >= runCount) {
                    runIndex = -1;
                    break;
                }
                if (runs[runIndex][0] == offset) {
                    break;
                }
                runIndex++;
            }
            int[] run = runs[runIndex];
            boolean startLeft = paragraphRtl;
            if (primary || paragraphRtl == (run[2] == 1)) {
                startLeft = !paragraphRtl;
            }
            // The run that starts at the offset is located in visual order. If its start edge is
            // at the outer side of the line, the cursor sits at the line edge; otherwise it sits
            // at the start of the visually neighbouring run on that side.
            if (runIndex == 0 && startLeft) {
                return layout.getLineLeft(lineNo);
            }
            if (runIndex == runCount - 1 && !startLeft) {
                return layout.getLineRight(lineNo);
            }
            if (startLeft) {
                return layout.getPrimaryHorizontal(runs[runIndex - 1][0]);
            }
            return layout.getPrimaryHorizontal(runs[runIndex + 1][0]);
        }
        // An offset inside the trailing whitespace is pulled back to the visible end, because no
        // run's limit lies beyond it.
        if (offset > visibleEnd) {
            offset = skipWhitespace(offset, lineStart);
        }
        int runIndex = 0;
        while (true) {
            if (runIndex >= runCount) {
                runIndex = -1;
                break;
            }
            if (runs[runIndex][1] == offset) {
                break;
            }
            runIndex++;
        }
        int[] run = runs[runIndex];
        boolean endLeft = paragraphRtl;
        // The end edge defaults to the paragraph's own side, and only the secondary position of a
        // run running against the paragraph flips it. This mirrors the start-edge rule above.
        if (!primary && paragraphRtl != (run[2] == 1)) {
            endLeft = !paragraphRtl;
        }
        if (runIndex == 0 && endLeft) {
            return layout.getLineLeft(lineNo);
        }
        if (runIndex == runCount - 1 && !endLeft) {
            return layout.getLineRight(lineNo);
        }
        if (endLeft) {
            return layout.getPrimaryHorizontal(runs[runIndex - 1][1]);
        }
        return layout.getPrimaryHorizontal(runs[runIndex + 1][1]);
    }

    public void setHeader(String name, String value) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        Headers.Builder headersBuilder = (Headers.Builder) this.context;
        headersBuilder.getClass();
        headersBuilder.set(name, value);
    }

    public int skipWhitespace(int end, int start) {
        int index = end;
        while (index > start) {
            char charAt = ((Layout) this.view).getText().charAt(index - 1);
            // Steps back over spaces, newlines and the other Unicode space characters listed
            // (5760, 8192 to 8202 except 8199, 8287, 12288), but never before start, so an
            // all-blank line returns start.
            if (charAt != ' ' && charAt != '\n' && charAt != 5760 && ((charAt < 8192 || charAt > 8202 || charAt == 8199) && charAt != 8287 && charAt != 12288)) {
                break;
            }
            index--;
        }
        return index;
    }

    public void setMethod(String method, RequestBody requestBody) {
        Intrinsics.checkNotNullParameter(method, "method");
        // Follows okhttp's rules: an empty method is rejected. POST, PUT, PATCH, PROPPATCH, QUERY
        // and REPORT require a body, and a body is rejected for methods okhttp does not allow to
        // carry one, such as GET.
        if (method.length() <= 0) {
            throw new IllegalArgumentException("method.isEmpty() == true");
        }
        if (requestBody == null) {
            if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("QUERY") || method.equals("REPORT")) {
                StringBuilder sb = new StringBuilder("method ");
                sb.append(method);
                sb.append(" must have a request body.");
                throw new IllegalArgumentException(sb.toString());
            }
        } else if (!okhttp3.internal.http.HttpMethod.permitsRequestBody(method)) {
            StringBuilder sb2 = new StringBuilder("method ");
            sb2.append(method);
            sb2.append(" must not have a request body.");
            throw new IllegalArgumentException(sb2.toString());
        }
        // The method and body are stored together only after both checks pass, so a rejected call
        // leaves the previous pair unchanged.
        this.request = method;
        this.helper = requestBody;
    }

    public void post(RequestBody body) {
        Intrinsics.checkNotNullParameter(body, "body");
        setMethod("POST", body);
    }

    public void put(RequestBody body) {
        Intrinsics.checkNotNullParameter(body, "body");
        setMethod("PUT", body);
    }

    public void setUrl(String urlStr) {
        Intrinsics.checkNotNullParameter(urlStr, "url");
        if (kotlin.text.StringsKt.startsWith(urlStr, "ws:", true)) {
            String substring = urlStr.substring(3);
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            urlStr = "http:".concat(substring);
        } else if (kotlin.text.StringsKt.startsWith(urlStr, "wss:", true)) {
            String substring2 = urlStr.substring(4);
            Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
            urlStr = "https:".concat(substring2);
        }
        Intrinsics.checkNotNullParameter(urlStr, "<this>");
        this.view = HttpUrl.get(urlStr);
    }

    @Override
    public void onMessage(String text) {
        ((ProgressBar) this.view).setVisibility(View.GONE);
        ((Button) this.helper).setEnabled(true);
        Toast.makeText((MainActivity) this.activity, "验证失败: " + text, Toast.LENGTH_SHORT).show();
    }

    // start(listener, onFirst) and flushQueue(sink), a Compose-internal listener registry, were
    // dropped: they use runtime internals with no public API.
}
