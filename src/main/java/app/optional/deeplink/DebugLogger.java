package app.optional.deeplink;

import android.util.Log;

/**
 * Writes the SDK's debug lines to the log while debugging is on.
 */
public class DebugLogger {
    public static final String TAG = "DeepLinkDebug";
    private static volatile boolean enabled;

    private DebugLogger() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }
}
