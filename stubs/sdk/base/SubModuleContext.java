// Stand-in for the host program: what it hands a module when it starts it.
package sdk.base;

import android.content.Context;

import com.bytedance.ttgame.core.SdkConfig;

public class SubModuleContext {
    private final Context context;
    private final SdkConfig config;

    public SubModuleContext(Context context, SdkConfig config) {
        this.context = context;
        this.config = config;
    }

    public Context getContext() {
        return context;
    }

    public SdkConfig getConfig() {
        return config;
    }
}
