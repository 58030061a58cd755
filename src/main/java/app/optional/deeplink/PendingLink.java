package app.optional.deeplink;

import android.net.Uri;

import com.bytedance.ug.sdk.deeplink.CallBackForAppLink;

/**
 * A link kept for later, with its clearTop flag and the callback that is to get its schema.
 */
public class PendingLink {
    private final Uri uri;
    private final boolean clearTop;
    private CallBackForAppLink callback;

    public PendingLink(Uri uri, boolean clearTop, CallBackForAppLink callback) {
        this.uri = uri;
        this.clearTop = clearTop;
        this.callback = callback;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isClearTop() {
        return clearTop;
    }

    public CallBackForAppLink getCallback() {
        return callback;
    }

    public void setCallback(CallBackForAppLink callback) {
        this.callback = callback;
    }
}
