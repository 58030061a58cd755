package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.RetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.bytedance.ttgame.module.deeplink.DeeplinkService;
import com.bytedance.ttgame.module.deeplink.Lifecycle;
import com.bytedance.ttgame.module.deeplink.api.IDeeplinkService;
import com.bytedance.ttgame.module.deeplink.api.callback.DeeplinkCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.base.SubModuleContext;

/**
 * Does the host's part (registers the services, starts the module through Lifecycle.onInit), then
 * the game's: hands a DeeplinkCallback in and checks a link on the clipboard.
 * Run: mvn -q test -Dtest=DeeplinkExample
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkExample {
    public static final String ACCESS_TOKEN = "player-1-token";
    /** The host's monitor writes each report to the log under this tag. */
    public static final String MONITOR_TAG = "SdkMonitor";

    /**
     * The host's part: registers the module's service and the host's own, then starts the module
     * with a config whose "deeplink" section is the one given (none when null).
     */
    public static IDeeplinkService startHost(Application application, JSONObject deeplink) throws Exception {
        final SdkConfig config = new SdkConfig();
        config.appId = "1128";
        config.rawConfig = new JSONObject();
        config.rawConfig.putOpt("deeplink", deeplink);
        ModuleManager.INSTANCE.registerService(IDeeplinkService.class, new DeeplinkService());
        ModuleManager.INSTANCE.registerService(IRetrofitService.class, new RetrofitService());
        ModuleManager.INSTANCE.registerService(IGameSdkConfigService.class, new IGameSdkConfigService() {
            @Override
            public String getAccessToken() {
                return ACCESS_TOKEN;
            }
        });
        ModuleManager.INSTANCE.registerService(IMainInternalService.class, new IMainInternalService() {
            @Override
            public String getDeviceId() {
                return "device-1";
            }

            @Override
            public SdkConfig getSdkConfig() {
                return config;
            }
        });
        ModuleManager.INSTANCE.registerService(ISdkMonitorLogService.class, new ISdkMonitorLogService() {
            @Override
            public void monitorStatusAndDuration(String serviceName, int status, JSONObject category, JSONObject metric) {
                Log.i(MONITOR_TAG, serviceName + " " + status + " " + category + " " + metric);
            }
        });
        new Lifecycle().onInit(new SubModuleContext(application, config));
        return ModuleManager.INSTANCE.getService(IDeeplinkService.class);
    }

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        JSONObject deeplink = new JSONObject()
                .put("schemes", new JSONObject().put("schema1", "mygame"))
                .put("hosts", new JSONObject().put("host1", "link.mygame.example"))
                .put("fissionBaseUrl", "http://127.0.0.1:1/")
                .put("autoCheck", true)
                .put("delayMillis", 500);
        IDeeplinkService service = startHost(application, deeplink);

        // The game's part.
        service.initDeeplinkCallback(new DeeplinkCallback() {
            @Override
            public void dealWithSchema(String schema) {
                System.out.println("game got dealWithSchema(" + schema + ")");
            }

            @Override
            public void dealWithClipboard(boolean inLaunch, String clipboardText) {
                System.out.println("game got dealWithClipboard(" + inLaunch + ", " + clipboardText + ")");
            }

            @Override
            public void processCustomParameter(JSONObject zlinkData) {
                System.out.println("game got processCustomParameter(" + zlinkData + ")");
            }
        });
        String zlinkData = new JSONObject().put("ug_code", "FRIEND42").put("extra", new JSONObject().put("room", 7)).toString();
        String link = "mygame://room/join?zlink_data=" + Uri.encode(zlinkData);
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", link));
        System.out.println("clipboard holds " + link);
        service.checkScheme();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("clipboard now holds \"" + clipboard.getPrimaryClip().getItemAt(0).getText() + "\"");
    }
}
