package com.bytedance.ttgame.module.deeplink;

import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.module.deeplink.api.IDeeplinkService;
import com.bytedance.ttgame.module.deeplink.api.callback.DeeplinkCallback;
import com.bytedance.ttgame.module.deeplink.api.callback.ProcessCustomParameter;
import com.bytedance.ttgame.module.deeplink.api.callback.ResultForCheckFission;
import com.bytedance.ttgame.module.deeplink.api.callback.ResultForInvitationCode;
import com.bytedance.ttgame.module.deeplink.api.callback.TTCallBackForAppLink;
import com.bytedance.ttgame.module.deeplink.api.callback.TTCallbackForFission;
import com.bytedance.ttgame.module.deeplink.api.depend.ITTShareDeepLinkConfig;
import com.bytedance.ug.sdk.deeplink.DeepLinkApi;
import com.google.gson.Gson;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import app.optional.deeplink.DeeplinkConfig;
import app.optional.deeplink.DeepLinkInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Connects the SDK config to DeepLinkApi. onInit parses the "deeplink" section. The config object
 * built in initShareDeepLinkConfig reads this instance's fields each time it is asked, so
 * callbacks set after init still take effect.
 */
public class DeeplinkService implements IDeeplinkService {
    public static ChangeQuickRedirect changeQuickRedirect;
    private DeeplinkCallback mDeeplinkCallback;
    private DeeplinkConfig deeplinkConfig;
    /**
     * Listeners queued here fire once in processCustomParameter and are then dropped. Register
     * again to hear a later result.
     */
    private List<ProcessCustomParameter> mCallbacks = new CopyOnWriteArrayList<>(); //初始化
    private ResultForInvitationCode mResultForInvitationCode;
    private ResultForCheckFission mResultForCheckFission;




    @Override
    public void onInit(Application application, @NonNull SdkConfig sdkConfig) {
        // When changeQuickRedirect gives PatchProxy a result for this method, that result replaces
        // the body and the method returns early. Every method in this file follows the same
        // pattern.
        if (PatchProxy.proxy(new Object[]{application, sdkConfig}, this, changeQuickRedirect, false, "d83d209c56a74dcd727feaa5bff7adc5") != null) {
            return;
        }
        // Without an application nothing is parsed, so deeplinkConfig keeps its earlier value and
        // DeepLinkInitializer is not called.
        if (application == null)
            return;
        Timber.tag("DeeplinkInitConfig").v("onInit");

        // A missing "deeplink" key falls back to the text "null", which Gson turns into a null
        // config instead of throwing.
        deeplinkConfig = new Gson().fromJson(sdkConfig.rawConfig.optString("deeplink", JSONObject.NULL.toString()), DeeplinkConfig.class);
        if (deeplinkConfig == null) {
            Timber.tag("DeeplinkInitConfig").v("deeplinkConfig is null");
        } else {
            Timber.tag("DeeplinkInitConfig").v("initShareDeepLinkConfig");
            // The callbacks handed to DeepLinkInitializer use deeplinkConfig with no null check,
            // so they are installed only after a config was parsed.
            initShareDeepLinkConfig(application);
        }


    }

    @Override
    public void initShareDeepLinkConfig(Application application) {
        if (PatchProxy.proxy(new Object[]{application}, this, changeQuickRedirect, false, "74272852e96bfaf17687a607f73084a6") != null) {
            return;
        }
        DeepLinkInitializer.init(application, new ITTShareDeepLinkConfig() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public List<String> getSchemeList() {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "d303964afee79e0150528fc690ba3987");
                if (result != null) {
                    return (List<String>) result.result;
                }
                // A missing schemes entry returns null, which differs from the empty list returned
                // when parsing fails.
                if (deeplinkConfig.schemes == null) {
                    return null;
                }
                List<String> lists = new ArrayList<>();
                try {
                    // Keys are read as schema1..schemaN, where N is the key count, not by name.
                    // {"schema1":"a","schema2":"b"} gives ["a","b"], but {"schema1":"a","x":"b"}
                    // gives ["a",""] because schema2 is absent. A parse error is logged and leaves
                    // the list empty.
                    JSONObject jsonObject = new JSONObject(deeplinkConfig.schemes.toString());
                    for (int i = 1; i < jsonObject.length() + 1 ; i++) {
                        String key = "schema" + i;
                        lists.add(jsonObject.optString(key, ""));
                    }
                } catch (JSONException e) {
                    Timber.e(e.getMessage());
                }
                return lists;
            }

            @Override
            public boolean dealWithClipboard(boolean inLaunch, String clipboardText) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{new Byte(inLaunch ? (byte) 1 : (byte) 0), clipboardText}, this, changeQuickRedirect, false, "2fa2963fc5cbd464d41e540441b02216");
                if (result != null) {
                    return (Boolean) result.result;
                }
                Timber.tag("deeplinkCallback").v("dealWithClipboard");
                // The host callback is told, but the return value depends only on the text: true
                // when it is non-empty.
                if (mDeeplinkCallback != null) {
                    mDeeplinkCallback.dealWithClipboard(inLaunch, clipboardText);
                }
                return !TextUtils.isEmpty(clipboardText);
            }

            @Override
            public boolean processCustomParameter(JSONObject jsonObject) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{jsonObject}, this, changeQuickRedirect, false, "7e9d08af39674bd6632d178da70de8f0");
                if (result != null) {
                    return (Boolean) result.result;
                }
                Timber.tag("deeplinkCallback").v("processCustomParameter");
                if (mDeeplinkCallback != null) {
                    mDeeplinkCallback.processCustomParameter(jsonObject);
                }
                // Null entries are skipped. The listeners registered now are taken off the list
                // before this pass, so each hears one result, and one that registers again from
                // its callback hears the next.
                List<ProcessCustomParameter> callbacks = new ArrayList<>(mCallbacks);
                mCallbacks.removeAll(callbacks);
                for (ProcessCustomParameter callback : callbacks) {
                    if (callback != null) {
                        callback.processCustomParameter(jsonObject);
                    }
                }
                // Reports handled only when the parameter object has at least one key.
                return jsonObject.length() != 0;
            }

            @Override
            public long delayMillis() {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "74bc78287eecbbc9d9c69a3d94bb26f8");
                if (result != null) {
                    return (Long) result.result;
                }
                // Returned as configured, with no bounds applied here.
                return deeplinkConfig.delayMillis;

            }

            @Override
            public TTCallBackForAppLink getCallBackForAppLink() {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "784890a506815ef31aedc754132e4a6e");
                if (result != null) {
                    return (TTCallBackForAppLink) result.result;
                }
                return new TTCallBackForAppLink() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public boolean dealWithSchema(String schema) {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{schema}, this, changeQuickRedirect, false, "2c6158df496730f110825a2481ddd6d0");
                        if (result != null) {
                            return (Boolean) result.result;
                        }
                        Timber.tag("deeplinkCallback").v("dealWithSchema");
                        if (mDeeplinkCallback != null) {
                            mDeeplinkCallback.dealWithSchema(schema);
                        }
                        // Same rule as the clipboard: handled means a non-empty schema, whatever
                        // the host callback does.
                        return !TextUtils.isEmpty(schema);
                    }

                    @Override
                    public List<String> getHostList() {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "2cb5b4021225e34f159afc89e4f86e8a");
                        if (result != null) {
                            return (List<String>) result.result;
                        }
                        // A missing hosts entry returns null, not an empty list.
                        if (deeplinkConfig.hosts == null) {
                            return null;
                        }
                        List<String> lists = new ArrayList<>();
                        try {
                            // Uses the same numbered-key rule as the schemes: host1..hostN, with N
                            // equal to the key count.
                            JSONObject jsonObject = new JSONObject(deeplinkConfig.hosts.toString());
                            for (int i = 1; i < jsonObject.length() + 1; i++) {
                                String key = "host" + i;
                                lists.add(jsonObject.optString(key, ""));
                            }
                        } catch (JSONException e) {
                            Timber.e(e.getMessage());
                        }
                        return lists;
                    }
                };
            }

            @Override
            public TTCallbackForFission getCallbackForFission() {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "b60e816c3e7a8852c477b4dd4bab23f8");
                if (result != null) {
                    return (TTCallbackForFission) result.result;
                }
                return new TTCallbackForFission() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public String getAccessToken() {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "0406e868170d08db0391b1d16c68372e");
                        if (result != null) {
                            return (String) result.result;
                        }
                        Timber.tag("deeplinkCallback").v("getAccessToken");
                        // The token is looked up on each call, so it reflects the current session
                        // rather than the one at init.
                        return ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAccessToken();
                    }

                    @Override
                    public void onResultForInvitationCode(boolean success, String code, String message) {
                        if (PatchProxy.proxy(new Object[]{new Byte(success ? (byte) 1 : (byte) 0), code, message}, this, changeQuickRedirect, false, "9ce99e2f7c3ab33c1230c5335b91ad6a") != null) {
                            return;
                        }
                        Timber.tag("deeplinkCallback").v("onResultForInvitationCode");
                        // Goes to the last callback passed to obtainInvitationCode. With none set,
                        // the result is dropped.
                        if (mResultForInvitationCode != null) {
                            mResultForInvitationCode.onResultForInvitationCode(success, code, message);
                        }
                    }

                    @Override
                    public void onResultForCheckFission(boolean success, String data, String message) {
                        if (PatchProxy.proxy(new Object[]{new Byte(success ? (byte) 1 : (byte) 0), data, message}, this, changeQuickRedirect, false, "76af2332cee832185601577dc0984f72") != null) {
                            return;
                        }
                        Timber.tag("deeplinkCallback").v("onResultForCheckFission");
                        // Goes to the last callback passed to either checkFission overload. With
                        // none set, the result is dropped.
                        if (mResultForCheckFission != null) {
                            mResultForCheckFission.onResultForCheckFission(success, data, message);
                        }
                    }

                    @Override
                    public String getRequestBaseUrlForFission() {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "02c2986e200249801153a309abbaa3f3");
                        if (result != null) {
                            return (String) result.result;
                        }
                        Timber.tag("deeplinkCallback").v("getRequestBaseUrlForFission");
                        // May be null when the config has no fissionBaseUrl.
                        return deeplinkConfig.fissionBaseUrl;
                    }
                };
            }

            @Override
            public boolean getAutoCheck() {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "a4529b44982b6ce04a8d5d4d62fb332a");
                if (result != null) {
                    return (Boolean) result.result;
                }
                Timber.tag("deeplinkCallback").v("AutoCheck=" + deeplinkConfig.autoCheck);

                return deeplinkConfig.autoCheck;
            }

            @Override
            public List<String> getForbiddenActivityList() {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "2c30f81fa7bf10433eea50fa84d4a506");
                if (result != null) {
                    return (List<String>) result.result;
                }
                if (deeplinkConfig.forbiddenActivities == null) {
                    return null;
                }
                List<String> lists = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(deeplinkConfig.forbiddenActivities.toString());
                    // Reads activity1..activityN the same way as schemes and hosts. A missing
                    // number yields an empty string in its slot.
                    for (int i = 1; i < jsonObject.length() + 1; i++) {
                        String key = "activity" + i;
                        lists.add(jsonObject.optString(key, ""));
                    }
                } catch (JSONException e) {
                    Timber.e(e.getMessage());
                }
                return lists;
            }
        });
    }

    /**
     * 将deeplinkCallback在初始化中实现
     */
    @Override
    public void initDeeplinkCallback(DeeplinkCallback deeplinkCallback) {
        if (PatchProxy.proxy(new Object[]{deeplinkCallback}, this, changeQuickRedirect, false, "b26e0316e53da3eb791f4f9b4fc865ce") != null) {
            return;
        }
        Timber.tag("DeeplinkInitConfig").v("initDeeplinkCallback");
        // Replaces any earlier callback. The config callbacks read this field at call time, so a
        // null here silences them.
        mDeeplinkCallback = deeplinkCallback;
    }


    @Override
    public void registerAttributionCallback(ProcessCustomParameter callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "52f59b3ffb2dc2f5cf40ca14af93ab3d") != null) {
            return;
        }
        Timber.tag("DeeplinkInitConfig").v("registerAttributionCallback");
        // Null is accepted here and skipped at dispatch.
        mCallbacks.add(callback);
    }

    @Override
    public void doAttribution() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "ef638544331d0bfcb67c3566f55c3a34") != null) {
            return;
        }
        DeepLinkApi.doAttribution();
    }

    @Override
    public void doAttribution(ClipData clipData) {
        if (PatchProxy.proxy(new Object[]{clipData}, this, changeQuickRedirect, false, "0ce97dc4a807ad0fbce614da8dc418c4") != null) {
            return;
        }
        DeepLinkApi.doAttribution(clipData);
    }

    @Override
    public void obtainInvitationCode(ResultForInvitationCode resultForInvitationCode) {
        if (PatchProxy.proxy(new Object[]{resultForInvitationCode}, this, changeQuickRedirect, false, "86aebbbc4f0b2aaa55db2e872f896c45") != null) {
            return;
        }
        // Stored before the request so a result delivered through onResultForInvitationCode finds
        // it. A second call before that result arrives replaces the first callback.
        mResultForInvitationCode = resultForInvitationCode;
        DeepLinkApi.obtainInvitationCode(ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAccessToken());
    }

    @Override
    public String processUrl(String url, String channelId, Object object) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url, channelId, object}, this, changeQuickRedirect, false, "450d7511cb577955256c502e70825eb2");
        if (result != null) {
            return (String) result.result;
        }
        return DeepLinkApi.processUrl(url, channelId, object);
    }

    @Override
    public void checkFission(ResultForCheckFission resultForCheckFission) {
        if (PatchProxy.proxy(new Object[]{resultForCheckFission}, this, changeQuickRedirect, false, "ac591a55272fe7c513105e4803ec4dee") != null) {
            return;
        }
        // Stored before the request for the same reason. This overload and the one with a
        // parameter share the field, so the later call wins.
        mResultForCheckFission = resultForCheckFission;
        DeepLinkApi.checkFission(ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAccessToken());
    }

    @Override
    public void checkFission(String param, ResultForCheckFission resultForCheckFission) {
        if (PatchProxy.proxy(new Object[]{param, resultForCheckFission}, this, changeQuickRedirect, false, "d05f29104fca98e7ba93983fdddcf7cf") != null) {
            return;
        }
        mResultForCheckFission = resultForCheckFission;
        // Same as above, with the extra parameter passed through after the token.
        DeepLinkApi.checkFission(ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAccessToken(), param);
    }

    @Override
    public void checkScheme() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "43a21d2318b7bb34a74b74676f567625") != null) {
            return;
        }
        DeepLinkApi.checkScheme();
    }

    @Override
    public void checkScheme(ClipData clipData) {
        if (PatchProxy.proxy(new Object[]{clipData}, this, changeQuickRedirect, false, "f1a2b5f777793930122c2405762a8b7f") != null) {
            return;
        }
        DeepLinkApi.checkScheme(clipData);
    }

    @Override
    public void parseNewIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, "da3f742364be0bbd89ba25116ad9b20b") != null) {
            return;
        }
        DeepLinkApi.parseNewIntent(intent);
    }


}
