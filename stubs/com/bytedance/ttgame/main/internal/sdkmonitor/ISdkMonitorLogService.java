// Stand-in for the host program: its performance monitor.
package com.bytedance.ttgame.main.internal.sdkmonitor;

import org.json.JSONObject;

public interface ISdkMonitorLogService {

    void monitorStatusAndDuration(String serviceName, int status, JSONObject category, JSONObject metric);
}
