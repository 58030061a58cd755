package com.bytedance.ttgame.module.deeplink.api.callback;

import org.json.JSONObject;

/**
 * The game's receiver for schemas, clipboard links and custom link parameters.
 */
public interface DeeplinkCallback {

    void dealWithSchema(String schema);

    void dealWithClipboard(boolean inLaunch, String clipboardText);

    void processCustomParameter(JSONObject zlinkData);
}
