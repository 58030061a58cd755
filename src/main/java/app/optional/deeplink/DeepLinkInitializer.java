/*
 * Sets up the deep-link SDK by building a DeepLinkDependAbility from the application and a
 * host-supplied config, then handing it to DeepLinkApi.init. The builder wires in an executor
 * backed by AsyncTask's shared thread pool, a network adapter that sends POSTs through a Retrofit
 * instance built per call via ModuleManager and GETs through NetworkClient, and adapters that
 * forward to the config's optional app-link and fission callbacks. The IDeepLinkDepend from
 * createDepend routes events, logs and monitoring to the app log, Timber and the SDK monitor
 * service. getSettingUrls and getCollectUrls choose monitor endpoints by build flavor and region.
 */
package app.optional.deeplink;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.bytedance.ttgame.module.deeplink.api.depend.ITTShareDeepLinkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.network.TTHttpApi;
import com.bytedance.ttgame.sdk.module.utils.I18nUtils;
import com.bytedance.ug.sdk.deeplink.CallBackForAppLink;
import com.bytedance.ug.sdk.deeplink.DeepLinkApi;
import com.bytedance.ug.sdk.deeplink.DeepLinkDependAbility;
import com.bytedance.ug.sdk.deeplink.IDeepLinkDepend;
import com.bytedance.ug.sdk.deeplink.fission.CallbackForFission;
import com.bytedance.ug.sdk.deeplink.interfaces.IExecutor;
import com.bytedance.ug.sdk.deeplink.interfaces.INetwork;
import com.ss.android.common.lib.AppLogNewUtils;

import app.wrapper.baselib.ttnet.Header;
import app.wrapper.baselib.ttnet.TypedByteArray;
import app.wrapper.baselib.utility.NetworkClient;
import app.wrapper.baselib.utility.NetworkException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class DeepLinkInitializer {
    /**
     * Entry point; a null application or config makes it return without initialising the SDK and
     * without logging or throwing, so the caller gets no signal that nothing happened.
     */
    public static void init(Application application, ITTShareDeepLinkConfig config) {
        if (application == null || config == null) {
            return;
        }

        // createDepend runs before buildDependAbility because Java evaluates arguments left to
        // right, and both receive the same config, so the depend and the ability read the same
        // settings.
        DeepLinkApi.init(buildDependAbility(application, createDepend(config), config));

        Log.i("initDeepLinkSdk", "initDeepLinkSdk success");
    }

    /**
     * Auto-check and the forbidden activity list are read from config once, here at build time,
     * while the app-link and fission callbacks are looked up again on every call, so replacing
     * those on the config later still takes effect.
     */
    private static DeepLinkDependAbility buildDependAbility(Application application, IDeepLinkDepend
            iDeepLinkDepend, ITTShareDeepLinkConfig config) {
        return new DeepLinkDependAbility.Builder()
                .withApplication(application)
                .withAutoCheck(config.getAutoCheck())
                .withDeepLinkDepend(iDeepLinkDepend)
                .withService(IExecutor.class, new IExecutor() {
                    @Override
                    public void execute(Runnable runnable) {
                        // Null runnables are dropped here, because the thread pool's execute would
                        // throw a NullPointerException for them.
                        if (runnable != null) {
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
                        }
                    }
                })
                .withService(INetwork.class, new INetwork() {
                    @Override
                    public String post(String url, Map<String, String> headers, byte[] postData, boolean isJsonType, String contentType, boolean needCommonParams) throws Exception {
                        // headers must be non-null, since entrySet is called on it directly; an
                        // empty map just sends no extra headers.
                        try {
                            List<Header> headerList = new ArrayList<>();
                            for (Map.Entry<String, String> header : headers.entrySet()) {
                                String key = header.getKey();
                                String value = header.getValue();
                                headerList.add(new Header(key, value));
                            }
                            IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
                            // A fresh Retrofit is created with the request URL as its base on
                            // every call, and doPost is then given the same full URL.
                            TTHttpApi httpApi = retrofitService.createNewRetrofit(url).create(TTHttpApi.class);
                            TypedByteArray byteArray = new TypedByteArray(contentType, postData, new String[0]);
                            // execute() runs the request on the calling thread and returns only
                            // the response body string, so callers of this adapter should already
                            // be off the main thread, for example on the executor above.
                            return httpApi.doPost(url, headerList, byteArray, needCommonParams).execute().body();
                        } catch (NetworkException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public String post(String url, Map<String, String> headers, boolean needCommonParams) throws Exception {
                        // This overload always sends the serialized empty JSON object, "{}", as
                        // its body, with no content type set on the TypedByteArray.
                        byte[] postData = new JSONObject().toString().getBytes();
                        List<Header> headerList = new ArrayList<>();
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            String key = header.getKey();
                            String value = header.getValue();
                            headerList.add(new Header(key, value));
                        }
                        IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
                        TTHttpApi httpApi = retrofitService.createNewRetrofit(url).create(TTHttpApi.class);
                        TypedByteArray byteArray = new TypedByteArray(null, postData, new String[0]);
                        // There is no catch here, so a NetworkException reaches the SDK instead of
                        // becoming null as in the overload above.
                        return httpApi.doPost(url, headerList, byteArray).execute().body();
                    }

                    @Override
                    public String get(String url, Map<String, String> headers, boolean useCache, long time) throws Exception {
                        NetworkClient.RequestContext requestContext = new NetworkClient.RequestContext();
                        // Only the cache flag is carried into the request context before the
                        // default NetworkClient performs the GET.
                        requestContext.useCache = useCache;
                        return NetworkClient.getDefault().get(url, headers, requestContext);
                    }
                })
                .withCallBackForAppLink(new CallBackForAppLink() {
                    @Override
                    public boolean dealWithSchema(String url) {
                        // With no app-link callback configured, false is returned, telling the SDK
                        // the schema was not handled.
                        if (config.getCallBackForAppLink() == null) {
                            return false;
                        }
                        return config.getCallBackForAppLink().dealWithSchema(url);
                    }

                    @Override
                    public List<String> getHostList() {
                        if (config.getCallBackForAppLink() == null) {
                            // A missing callback yields a null host list rather than an empty one,
                            // so the SDK must accept null here.
                            return null;
                        }
                        return config.getCallBackForAppLink().getHostList();
                    }
                })
                .withCallbackForFission(new CallbackForFission() {
                    @Override
                    public List<String> getDefaultTokenRegex() {
                        // Each fission method repeats the same null check, so a config without a
                        // fission callback gives null for every getter.
                        if (config.getCallbackForFission() == null) {
                            return null;
                        }
                        return config.getCallbackForFission().getDefaultTokenRegex();
                    }

                    @Override
                    public String getRequestBaseUrlForFission() {
                        if (config.getCallbackForFission() == null) {
                            return null;
                        }
                        return config.getCallbackForFission().getRequestBaseUrlForFission();
                    }

                    @Override
                    public String getAccessToken() {
                        if (config.getCallbackForFission() == null) {
                            return null;
                        }
                        return config.getCallbackForFission().getAccessToken();
                    }

                    @Override
                    public void onResultForInvitationCode(boolean success, String invitationCode, String message) {
                        // Invitation-code results are dropped without logging when no fission
                        // callback is set.
                        if (config.getCallbackForFission() == null) {
                            return;
                        }
                        config.getCallbackForFission().onResultForInvitationCode(success, invitationCode, message);
                    }

                    @Override
                    public void onResultForCheckFission(boolean success, String data, String message) {
                        // Check-fission results are likewise discarded when the config has no
                        // fission callback.
                        if (config.getCallbackForFission() == null) {
                            return;
                        }
                        config.getCallbackForFission().onResultForCheckFission(success, data, message);
                    }
                })
                .withForbiddenActivityList(config.getForbiddenActivityList())
                .build();
    }

    /**
     * The returned depend holds the config, and every call below reads it again rather than
     * caching its values.
     */
    private static IDeepLinkDepend createDepend(ITTShareDeepLinkConfig config) {
        return new IDeepLinkDepend() {

            @Override
            public void onEvent(String eventName, JSONObject jsonObject) {

                Log.i("DeepLink", "onEvent success\uff1aeventName:" + eventName + " jsonObject:" + jsonObject);
                // The event is logged locally first and then forwarded unchanged under its own
                // name to the app log.
                AppLogNewUtils.onEventV3(eventName, jsonObject);
            }

            @Override
            public void logD(String tag, String msg) {
                // Tagging through Timber means these messages appear only when a Timber tree is
                // planted.
                Timber.tag(tag).d(msg);
            }

            @Override
            public void logE(String tag, String msg, Throwable error) {
                Timber.tag(tag).e(error, msg);
            }

            @Override
            public List<String> getSchemeList() {
                // getSchemeList is called twice, once for the log and once for the result, so the
                // logged list and the returned list come from separate calls.
                Log.i("DeepLink", "getSchemeList success SchemeList:" + config.getSchemeList());
                return config.getSchemeList();
            }

            @Override
            public boolean dealWithClipboard(boolean inLaunch, String text) {
                Log.i("DeepLink", "dealWithClipboard success text:" + text);
                return config.dealWithClipboard(inLaunch, text);
            }

            @Override
            public boolean processCustomParameter(JSONObject zlinkData) {
                Log.i("DeepLink", "processCustomParameter success zlinkData:" + zlinkData);
                return config.processCustomParameter(zlinkData);
            }

            @Override
            public void monitorStatusAndDuration(String serviceName, int status, JSONObject jsonObject, JSONObject duration) {
                ISdkMonitorLogService service = ModuleManager.INSTANCE.getService(ISdkMonitorLogService.class);
                // The monitor service is looked up on each call instead of being held, so it only
                // has to be registered by the time a report arrives.
                service.monitorStatusAndDuration(serviceName, status, jsonObject, duration);
            }

            @Override
            public long delayMillis() {
                return config.delayMillis();
            }

            @Override
            public String getAppVersion() {
                return null;
            }

            @Override
            public String getDeviceId() {
                // The device id comes from the main internal service at call time, so it reflects
                // whatever that service holds when the SDK asks.
                return ModuleManager.INSTANCE.getService(IMainInternalService.class).getDeviceId();
            }

            @Override
            public String getAppId() {
                // The app id is read from the main service's SDK config on each call, not captured
                // at init.
                return ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig().appId;
            }

            @Override
            public String getUpdateVersionCode() {
                return null;
            }

            @Override
            public List<String> getMonitorConfigUrl() {
                // Monitor settings endpoints are computed on each request from the current flavor
                // and region.
                return DeepLinkInitializer.getSettingUrls();
            }

            @Override
            public List<String> getMonitorReportUrl() {
                return DeepLinkInitializer.getCollectUrls();
            }
        };
    }

    /**
     * Builds a new list on every call. The CN flavor check comes first and wins over the region
     * check; for example, a non-CN build where isAmerica is true gets the two US settings URLs,
     * and any other non-CN build gets the two international ones.
     */
    public static List<String> getSettingUrls() {
        List<String> settingUrls = new ArrayList<>();
        if (FlavorUtilKt.isCnFlavor()) {
            settingUrls.add("https://monitor-cn-1.example/monitor/appmonitor/v2/settings");
            settingUrls.add("https://monitor-cn-2.example/monitor/appmonitor/v2/settings");
        } else if (I18nUtils.isAmerica()) {
            settingUrls.add("https://monitor-us-1.example/monitor/appmonitor/v2/settings");
            settingUrls.add("https://monitor-us-2.example/monitor/appmonitor/v2/settings");
        } else {
            settingUrls.add("https://monitor-intl-1.example/monitor/appmonitor/v2/settings");
            settingUrls.add("https://monitor-intl-2.example/monitor/appmonitor/v2/settings");
        }
        return settingUrls;
    }

    /**
     * Same precedence as getSettingUrls, but a CN-flavor build gets four collect URLs while the US
     * and international cases get two each, so callers must not assume a fixed list size.
     */
    public static List<String> getCollectUrls() {
        List<String> urls = new ArrayList<>();
        if (FlavorUtilKt.isCnFlavor()) {
            urls.add("https://monitor-cn-1.example/monitor/collect/");
            urls.add("https://monitor-cn-3.example/monitor/collect/");
            urls.add("https://monitor-cn-4.example/monitor/collect/");
            urls.add("https://monitor-cn-5.example/monitor/collect/");
        } else if (I18nUtils.isAmerica()) {
            urls.add("https://monitor-us-1.example/monitor/collect/");
            urls.add("https://monitor-us-2.example/monitor/collect/");
        } else {
            urls.add("https://monitor-intl-1.example/monitor/collect/");
            urls.add("https://monitor-intl-2.example/monitor/collect/");
        }
        return urls;
    }
}
