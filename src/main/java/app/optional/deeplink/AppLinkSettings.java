package app.optional.deeplink;

import android.content.Context;

import com.bytedance.ug.sdk.deeplink.fission.CallbackForFission;

import java.util.List;

/**
 * The SDK's own settings. They hold no host list, so callers use the app-link callback's; the
 * token patterns are the fission callback's; the clipboard is never blocked.
 */
public class AppLinkSettings {
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    private static volatile boolean ready;

    private AppLinkSettings() {
    }

    /**
     * Marks the settings ready, then hands the app links queued until now to DeepLinkCache.
     */
    public static void load() {
        ready = true;
        DeepLinkCache.processPendingLinks();
    }

    public static boolean isReady() {
        return ready;
    }

    public static List<String> getHostList(Context context) {
        return null;
    }

    public static List<String> getPatternList(Context context) {
        CallbackForFission callback = DeepLinkDependHolder.getFissionCallback();
        return callback == null ? null : callback.getDefaultTokenRegex();
    }

    public static boolean isBlocked(Context context) {
        return false;
    }

    public static int getTimeout(Context context) {
        return CONNECT_TIMEOUT_MILLIS;
    }
}
