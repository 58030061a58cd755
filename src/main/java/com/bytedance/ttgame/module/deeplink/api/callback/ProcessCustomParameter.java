/*
 * Single-method listener. The tests show that each registration hears one attribution result and
 * must register again to hear the next.
 */
package com.bytedance.ttgame.module.deeplink.api.callback;

import org.json.JSONObject;

/**
 * Hears the zlink_data of one attribution.
 */
public interface ProcessCustomParameter {

    void processCustomParameter(JSONObject zlinkData);
}
