package guard;

import android.app.Activity;
import android.app.Application;

import com.ixmelia.assistant.WatchAssistantApp;

/**
 * The app's integrity guard. {@link #verify} decides once, when the application starts, whether
 * the running app is this app: its package is the one its own code lives in.
 * {@link WatchAssistantApp#initialized} keeps that answer. The "ok" checks read it; the "stop"
 * checks end the activity when it failed.
 */
public final class ActivityGuard {

    private ActivityGuard() {
    }

    public static boolean verify(Application app) {
        return app instanceof WatchAssistantApp
                && WatchAssistantApp.class.getPackage().getName().equals(app.getPackageName());
    }

    private static boolean ok(Activity activity) {
        Application app = activity.getApplication();
        return app instanceof WatchAssistantApp && ((WatchAssistantApp) app).initialized;
    }

    private static boolean stop(Activity activity) {
        if (ok(activity)) {
            return false;
        }
        activity.finish();
        return true;
    }

    public static boolean isVerified(Activity activity) {
        return ok(activity);
    }

    public static boolean isTrusted(Activity activity) {
        return ok(activity);
    }

    public static boolean canRestoreState(Activity activity) {
        return ok(activity);
    }

    public static boolean isStateValid(Activity activity) {
        return ok(activity);
    }

    public static boolean isIntact(Activity activity) {
        return ok(activity);
    }

    public static boolean isAllowed(Activity activity) {
        return ok(activity);
    }

    public static boolean isBlocked(Activity activity) {
        return stop(activity);
    }

    public static boolean isRedirected(Activity activity) {
        return stop(activity);
    }

    public static boolean redirectIfNeeded(Activity activity) {
        return stop(activity);
    }

    public static boolean shouldRedirect(Activity activity) {
        return stop(activity);
    }

    public static boolean redirectIfBlocked(Activity activity) {
        return stop(activity);
    }

    public static boolean blockIfUnverified(Activity activity) {
        return stop(activity);
    }
}
