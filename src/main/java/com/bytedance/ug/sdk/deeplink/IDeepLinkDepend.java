/*
 * The one object the SDK calls for all host services: analytics through onEvent, logging,
 * monitoring through monitorStatusAndDuration, app identity and monitor endpoints. EndpointsTest
 * shows those endpoints following the sdk.flavor and sdk.region system properties.
 */
package com.bytedance.ug.sdk.deeplink;

import java.util.List;

import org.json.JSONObject;

/**
 * What the SDK needs from the app: events, logs, monitoring, the scheme list and the handlers of
 * clipboard links and custom parameters.
 */
public interface IDeepLinkDepend {

    void onEvent(String eventName, JSONObject jsonObject);

    void logD(String tag, String msg);

    void logE(String tag, String msg, Throwable error);

    List<String> getSchemeList();

    /**
     * In the tests, inLaunch is true only for the automatic check on coming to the front, and text
     * is empty when no clipboard item matches a listed scheme.
     */
    boolean dealWithClipboard(boolean inLaunch, String text);

    boolean processCustomParameter(JSONObject zlinkData);

    void monitorStatusAndDuration(String serviceName, int status, JSONObject jsonObject, JSONObject duration);

    long delayMillis();

    String getAppVersion();

    String getDeviceId();

    String getAppId();

    String getUpdateVersionCode();

    List<String> getMonitorConfigUrl();

    List<String> getMonitorReportUrl();
}
