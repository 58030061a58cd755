package app.optional.deeplink;

/**
 * The kind of link that opened the app.
 */
public enum UriType {
    ILLEGAL, APP_LINKS, URI_SCHEME
}
