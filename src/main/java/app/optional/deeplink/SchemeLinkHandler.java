package app.optional.deeplink;

import android.content.ClipData;
import android.content.Context;

/**
 * The "scheme" handler: accepts clipboard text that is itself a link on one of the depend's
 * schemes, and dispatches it as TtfissionLinkHandler dispatches its links.
 */
public class SchemeLinkHandler extends TtfissionLinkHandler {

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean handleLink(Context context, ClipOrigin origin, String clipboardKey, ClipData clipData) {
        return handleClipboardData(origin, clipboardKey, clipData);
    }

    @Override
    public boolean handleClipboardData(ClipOrigin origin, String clipboardKey, ClipData clipData) {
        if (!isSchemeLink(clipboardKey)) {
            return false;
        }
        dispatchClipboardLink(origin, clipData, clipboardKey, clipboardKey);
        return true;
    }

    @Override
    public boolean handleDelayedClipboard(ClipOrigin origin, long waitTime, ClipData clipData) {
        return ClipboardDeepLinkHandler.getInstance().matchClipboard(origin, waitTime, clipData);
    }
}
