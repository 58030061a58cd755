/*
 * Gathers what DeepLinkDependAbility and IDeepLinkDepend carry: the scheme list, the clipboard and
 * custom-parameter handlers, the check delay, autoCheck, the forbidden activities, and the
 * app-link and fission callbacks in the module's own types.
 */
package com.bytedance.ttgame.module.deeplink.api.depend;

import com.bytedance.ttgame.module.deeplink.api.callback.TTCallBackForAppLink;
import com.bytedance.ttgame.module.deeplink.api.callback.TTCallbackForFission;

import java.util.List;

import org.json.JSONObject;

/**
 * The module's deep link settings and callbacks, as DeepLinkInitializer hands them to the SDK.
 */
public interface ITTShareDeepLinkConfig {

    List<String> getSchemeList();

    boolean dealWithClipboard(boolean inLaunch, String clipboardText);

    boolean processCustomParameter(JSONObject zlinkData);

    long delayMillis();

    TTCallBackForAppLink getCallBackForAppLink();

    TTCallbackForFission getCallbackForFission();

    boolean getAutoCheck();

    List<String> getForbiddenActivityList();
}
