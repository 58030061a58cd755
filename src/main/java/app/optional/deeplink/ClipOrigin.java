package app.optional.deeplink;

/**
 * Where a clipboard read came from, and how far it got.
 */
public class ClipOrigin {
    private boolean clipboardAvailable;
    private boolean hasPrimaryClip;
    private boolean hasTextContent;
    private boolean foreground;
    private boolean coldStart;
    private boolean fromPush;

    public boolean isClipboardAvailable() {
        return clipboardAvailable;
    }

    public void setClipboardAvailable(boolean clipboardAvailable) {
        this.clipboardAvailable = clipboardAvailable;
    }

    public boolean hasPrimaryClip() {
        return hasPrimaryClip;
    }

    public void setHasPrimaryClip(boolean hasPrimaryClip) {
        this.hasPrimaryClip = hasPrimaryClip;
    }

    public boolean hasTextContent() {
        return hasTextContent;
    }

    public void setHasTextContent(boolean hasTextContent) {
        this.hasTextContent = hasTextContent;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isColdStart() {
        return coldStart;
    }

    public boolean isFromPush() {
        return fromPush;
    }
}
