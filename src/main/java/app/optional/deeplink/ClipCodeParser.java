package app.optional.deeplink;

/**
 * Reads the codes that links carry in clipboard text.
 */
public class ClipCodeParser {

    private ClipCodeParser() {
    }

    /**
     * The text without a leading prefix; text without it is returned as it is.
     */
    public static String stripPrefix(String text, String prefix) {
        if (text == null || prefix == null || !text.startsWith(prefix)) {
            return text;
        }
        return text.substring(prefix.length());
    }
}
