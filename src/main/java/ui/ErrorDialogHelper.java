package ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.ixmelia.assistant.AllFilesAccessGuideActivity;

import java.util.Locale;

/**
 * Handles a file error that comes from missing all-files access (also named
 * dialog.ErrorDialogHelper, and its tryShow also called handle, at call sites that now point
 * here): it opens the all-files access guide with the error message. Callers show the message
 * themselves (toast or dialog) when it returns false.
 */
public final class ErrorDialogHelper {

    private ErrorDialogHelper() {
    }

    /**
     * True when the message is a storage permission failure and all-files access (API 30 and up)
     * is not granted; then AllFilesAccessGuideActivity is started with "extra_error_message".
     * Any other message, or access already granted, returns false and shows nothing.
     */
    public static boolean tryShow(Activity activity, String message) {
        if (activity == null || message == null) {
            return false;
        }
        String lower = message.toLowerCase(Locale.ROOT);
        boolean permissionError = lower.contains("eacces") || lower.contains("permission denied")
                || lower.contains("operation not permitted");
        if (!permissionError || Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
            return false;
        }
        Intent intent = new Intent(activity, AllFilesAccessGuideActivity.class);
        intent.putExtra("extra_error_message", message);
        activity.startActivity(intent);
        return true;
    }
}
