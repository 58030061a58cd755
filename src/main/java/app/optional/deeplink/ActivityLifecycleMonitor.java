package app.optional.deeplink;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;
import com.bytedance.ug.sdk.deeplink.DeepLinkDependAbility;

import java.util.List;

/**
 * Tells its callback when the app comes to the front (the first started activity that is not on
 * the ability's forbidden list) and goes to the back (its last stopped activity).
 */
public class ActivityLifecycleMonitor {
    private static final ActivityLifecycleMonitor INSTANCE = new ActivityLifecycleMonitor();
    private int startedCount;
    private boolean inFront;

    public interface ActivityLifecycleCallback {
        void onFront(Activity activity);

        void onBack(Activity activity);
    }

    private ActivityLifecycleMonitor() {
    }

    public static ActivityLifecycleMonitor getInstance() {
        return INSTANCE;
    }

    public void register(Application application, final ActivityLifecycleCallback callback) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                if (!inFront && !isForbidden(activity)) {
                    inFront = true;
                    callback.onFront(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedCount > 0 && --startedCount == 0) {
                    inFront = false;
                    callback.onBack(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static boolean isForbidden(Activity activity) {
        DeepLinkDependAbility ability = DeepLinkApi.getDeepLinkDependAbility();
        List<String> forbidden = ability == null ? null : ability.getForbiddenActivityList();
        return forbidden != null && forbidden.contains(activity.getClass().getName());
    }
}
