package app.optional.deeplink;

import com.bytedance.ug.sdk.deeplink.CallBackForAppLink;
import com.bytedance.ug.sdk.deeplink.DeepLinkApi;
import com.bytedance.ug.sdk.deeplink.DeepLinkDependAbility;
import com.bytedance.ug.sdk.deeplink.IDeepLinkDepend;
import com.bytedance.ug.sdk.deeplink.callback.CallBackForHost;
import com.bytedance.ug.sdk.deeplink.fission.CallbackForFission;

/**
 * Reads what DeepLinkApi.init was given. Every getter returns null before init.
 */
public class DeepLinkDependHolder {

    private DeepLinkDependHolder() {
    }

    public static IDeepLinkDepend getDepend() {
        DeepLinkDependAbility ability = DeepLinkApi.getDeepLinkDependAbility();
        return ability == null ? null : ability.getDeepLinkDepend();
    }

    public static CallBackForAppLink getAppLinkCallback() {
        DeepLinkDependAbility ability = DeepLinkApi.getDeepLinkDependAbility();
        return ability == null ? null : ability.getCallBackForAppLink();
    }

    public static CallbackForFission getFissionCallback() {
        DeepLinkDependAbility ability = DeepLinkApi.getDeepLinkDependAbility();
        return ability == null ? null : ability.getCallbackForFission();
    }

    /**
     * A CallBackForHost registered through DeepLinkDependAbility.Builder.withService, else null.
     */
    public static CallBackForHost getHost() {
        return ServiceLocator.get(CallBackForHost.class);
    }
}
