/*
 * Single-method callback for an invitation-code request's success flag, code and message.
 */
package com.bytedance.ttgame.module.deeplink.api.callback;

public interface ResultForInvitationCode {

    void onResultForInvitationCode(boolean success, String code, String message);
}
