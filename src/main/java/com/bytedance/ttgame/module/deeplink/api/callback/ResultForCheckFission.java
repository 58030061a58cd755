/*
 * Receives a fission check's outcome: bind-info JSON on success, or null data and a reason
 * otherwise.
 */
package com.bytedance.ttgame.module.deeplink.api.callback;

public interface ResultForCheckFission {

    void onResultForCheckFission(boolean success, String data, String message);
}
