/*
 * Delivers clipboard results and schema strings from the deep-link flow to their handlers on the
 * main thread. Each public entry point runs its work at once when it is already on the main thread
 * and otherwise posts it there through TaskExecutor, so the depend and the callbacks are called
 * only on that thread.
 */
package app.optional.deeplink;

import android.content.ClipData;
import android.text.TextUtils;

import com.bytedance.ug.sdk.deeplink.CallBackForAppLink;
import com.bytedance.ug.sdk.deeplink.IDeepLinkDepend;

public class ClipboardLinkDispatcher {

    private ClipboardLinkDispatcher() {
    }

    public static void dispatchClipboard(final ClipOrigin origin, final String clipboardKey, final String clipboardText, final ClipData clipData) {
        if (TaskExecutor.isMainThread()) {
            handleClipboard(origin, clipData, clipboardKey, clipboardText);
        } else {
            TaskExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleClipboard(origin, clipData, clipboardKey, clipboardText);
                }
            });
        }
    }

    /**
     * The clipboard counts as auto-detected when no origin is given, or when the origin is
     * foreground, cold start or push; any other origin passes false. The clip item is removed only
     * when the depend reports that it handled the key and the text is non-empty. When no depend is
     * registered, nothing is removed.
     */
    private static void handleClipboard(ClipOrigin origin, ClipData clipData, String clipboardKey, String clipboardText) {
        boolean isAutoDetected = true;
        if (origin != null) {
            isAutoDetected = origin.isForeground() || origin.isColdStart() || origin.isFromPush();
        }
        boolean deepLinkHandled = false;
        IDeepLinkDepend depend = DeepLinkDependHolder.getDepend();
        if (depend != null) {
            deepLinkHandled = depend.dealWithClipboard(isAutoDetected, clipboardKey);
        }
        if (deepLinkHandled && !TextUtils.isEmpty(clipboardText)) {
            ClipboardDeepLinkHandler.getInstance().removeClipItem(clipboardText, clipData);
        }
    }

    /**
     * A null callback drops the schema without doing anything.
     */
    public static void dispatchSchema(final CallBackForAppLink callback, final String schema) {
        if (callback == null) {
            return;
        }
        if (TaskExecutor.isMainThread()) {
            callback.dealWithSchema(schema);
        } else {
            TaskExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.dealWithSchema(schema);
                }
            });
        }
    }

}
