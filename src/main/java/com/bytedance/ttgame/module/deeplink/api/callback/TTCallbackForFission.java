/*
 * Has the same methods as the SDK's CallbackForFission: it supplies the share server's base URL
 * and access token, and it receives invitation-code and fission-check results.
 */
package com.bytedance.ttgame.module.deeplink.api.callback;

import java.util.List;

public interface TTCallbackForFission {

    String getAccessToken();

    void onResultForInvitationCode(boolean success, String code, String message);

    void onResultForCheckFission(boolean success, String data, String message);

    String getRequestBaseUrlForFission();

    /**
     * Patterns whose match in the clipboard is taken as an invitation code; none by default.
     */
    default List<String> getDefaultTokenRegex() {
        // The default is null rather than an empty list, so code that walks the patterns has to
        // check for null first.
        return null;
    }
}
