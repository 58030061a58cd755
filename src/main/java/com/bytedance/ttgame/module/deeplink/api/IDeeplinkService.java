package com.bytedance.ttgame.module.deeplink.api;

import android.app.Application;
import android.content.ClipData;
import android.content.Intent;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.module.deeplink.api.callback.DeeplinkCallback;
import com.bytedance.ttgame.module.deeplink.api.callback.ProcessCustomParameter;
import com.bytedance.ttgame.module.deeplink.api.callback.ResultForCheckFission;
import com.bytedance.ttgame.module.deeplink.api.callback.ResultForInvitationCode;

/**
 * The deep link service that the game calls, registered with the host's ModuleManager.
 */
public interface IDeeplinkService {

    void onInit(Application application, SdkConfig sdkConfig);

    void initShareDeepLinkConfig(Application application);

    void initDeeplinkCallback(DeeplinkCallback deeplinkCallback);

    void registerAttributionCallback(ProcessCustomParameter callback);

    void doAttribution();

    void doAttribution(ClipData clipData);

    void obtainInvitationCode(ResultForInvitationCode resultForInvitationCode);

    String processUrl(String url, String channelId, Object object);

    void checkFission(ResultForCheckFission resultForCheckFission);

    void checkFission(String param, ResultForCheckFission resultForCheckFission);

    void checkScheme();

    void checkScheme(ClipData clipData);

    void parseNewIntent(Intent intent);
}
