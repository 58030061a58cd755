package app.optional.deeplink;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.ug.sdk.deeplink.DeepLinkApi;
import com.bytedance.ug.sdk.deeplink.DeepLinkDependAbility;

import java.util.List;

/**
 * Tells its callback when the app comes to the front (its first started activity) and goes to the
 * back (its last stopped one). Activities on the ability's forbidden list are not counted.
 */
public class ActivityLifecycleMonitor {
    private static final ActivityLifecycleMonitor INSTANCE = new ActivityLifecycleMonitor();
    private int startedCount;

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
                if (!isForbidden(activity) && startedCount++ == 0) {
                    callback.onFront(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!isForbidden(activity) && startedCount > 0 && --startedCount == 0) {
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
