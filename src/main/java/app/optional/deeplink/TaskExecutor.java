package app.optional.deeplink;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.deeplink.interfaces.IExecutor;

/**
 * Background work goes to the registered IExecutor, main-thread work to the main looper.
 */
public class TaskExecutor {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    public static void execute(Runnable runnable) {
        ServiceLocator.get(IExecutor.class).execute(runnable);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
