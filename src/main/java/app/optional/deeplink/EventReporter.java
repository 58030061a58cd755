package app.optional.deeplink;

import android.app.Application;

import com.bytedance.ug.sdk.deeplink.IDeepLinkDepend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reports the SDK's outcomes, a status with the time taken since a start time, to the depend's
 * monitor. Reports made before init wait for it.
 */
public class EventReporter {
    private static final List<Runnable> waiting = new ArrayList<>();
    private static boolean inited;

    private EventReporter() {
    }

    public static void init(Application application) {
        List<Runnable> reports;
        synchronized (waiting) {
            inited = true;
            reports = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable report : reports) {
            report.run();
        }
    }

    public static void reportInitEvent(int status, JSONObject params, long startTime) {
        monitor("deeplink_init", status, params, startTime);
    }

    /**
     * The end of an app link's handling.
     */
    public static void reportEventEnd(int status, JSONObject params, long startTime) {
        monitor("deeplink_app_link", status, params, startTime);
    }

    /**
     * The handling of app links that waited for a host list.
     */
    public static void reportWithStatus(int status, JSONObject params, long startTime) {
        monitor("deeplink_pending_link", status, params, startTime);
    }

    /**
     * A clipboard match.
     */
    public static void report(int status, JSONObject params, long startTime) {
        monitor("deeplink_clipboard", status, params, startTime);
    }

    /**
     * Pending links whose callback was dropped before a host list came.
     */
    public static void report(JSONObject params) {
        monitor("deeplink_settings_issue", 0, params, System.currentTimeMillis());
    }

    private static void monitor(final String serviceName, final int status, final JSONObject params, long startTime) {
        final JSONObject duration = new JSONObject();
        JsonUtils.put(duration, "duration", System.currentTimeMillis() - startTime);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                IDeepLinkDepend depend = DeepLinkDependHolder.getDepend();
                if (depend != null) {
                    depend.monitorStatusAndDuration(serviceName, status, params, duration);
                }
            }
        };
        synchronized (waiting) {
            if (!inited) {
                waiting.add(report);
                return;
            }
        }
        report.run();
    }
}
