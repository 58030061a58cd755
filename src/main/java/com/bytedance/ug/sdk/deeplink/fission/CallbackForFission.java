/*
 * The SDK-side twin of TTCallbackForFission, without its default, so implementers must return the
 * token patterns themselves.
 */
package com.bytedance.ug.sdk.deeplink.fission;

import java.util.List;

/**
 * The app's side of invitations: token patterns, share server, access token and results.
 */
public interface CallbackForFission {

    List<String> getDefaultTokenRegex();

    String getRequestBaseUrlForFission();

    String getAccessToken();

    void onResultForInvitationCode(boolean success, String invitationCode, String message);

    void onResultForCheckFission(boolean success, String data, String message);
}
