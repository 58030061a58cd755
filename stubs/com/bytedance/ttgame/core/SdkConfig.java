// Stand-in for the host program: the game SDK's config, as the host read it.
package com.bytedance.ttgame.core;

import org.json.JSONObject;

public class SdkConfig {
    public JSONObject rawConfig;
    public String appId;
}
