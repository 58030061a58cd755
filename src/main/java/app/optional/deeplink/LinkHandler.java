package app.optional.deeplink;

import android.content.ClipData;
import android.content.Context;

/**
 * Recognises one kind of link in clipboard text. The handle methods are the entry points that
 * ClipboardDeepLinkHandler and DeepLinkManager call.
 */
public interface LinkHandler {

    int getPriority();

    boolean handleLink(Context context, ClipOrigin origin, String clipboardKey, ClipData clipData);

    boolean handleClipboardData(ClipOrigin origin, String clipboardKey, ClipData clipData);

    boolean isSchemeLink(String link);

    boolean handleDelayedClipboard(ClipOrigin origin, long waitTime, ClipData clipData);
}
