package app.optional.deeplink;

import com.bytedance.ug.sdk.deeplink.IDeepLinkDepend;

/**
 * Logs through the depend.
 */
public class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        IDeepLinkDepend depend = DeepLinkDependHolder.getDepend();
        if (depend != null) {
            depend.logD(tag, msg);
        }
    }

    public static void logError(String tag, String msg, Throwable error) {
        IDeepLinkDepend depend = DeepLinkDependHolder.getDepend();
        if (depend != null) {
            depend.logE(tag, msg, error);
        }
    }
}
