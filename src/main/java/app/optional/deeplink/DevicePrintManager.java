package app.optional.deeplink;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Sends the device's print (model, OS, screen, locale, package and the clipboard read's progress)
 * as an event: collected when reading the clipboard is forbidden, reported when it held no link.
 */
public class DevicePrintManager {
    private static final DevicePrintManager INSTANCE = new DevicePrintManager();

    private DevicePrintManager() {
    }

    public static DevicePrintManager getInstance() {
        return INSTANCE;
    }

    public void collect(Application application, ClipOrigin origin, String clipboardText) {
        send("collect", application, origin, clipboardText);
    }

    public void report(Application application, ClipOrigin origin, String clipboardText) {
        send("report", application, origin, clipboardText);
    }

    private void send(String action, Application application, ClipOrigin origin, String clipboardText) {
        JSONObject params = new JSONObject();
        JsonUtils.put(params, "action", action);
        JsonUtils.put(params, "model", Build.MODEL);
        JsonUtils.put(params, "brand", Build.BRAND);
        JsonUtils.put(params, "os_version", Build.VERSION.RELEASE);
        JsonUtils.put(params, "sdk_int", Build.VERSION.SDK_INT);
        JsonUtils.put(params, "locale", Locale.getDefault().toString());
        if (application != null) {
            DisplayMetrics metrics = application.getResources().getDisplayMetrics();
            JsonUtils.put(params, "screen", metrics.widthPixels + "x" + metrics.heightPixels);
            JsonUtils.put(params, "density", metrics.densityDpi);
            JsonUtils.put(params, "package", application.getPackageName());
        }
        if (origin != null) {
            JsonUtils.put(params, "clipboard_available", origin.isClipboardAvailable());
            JsonUtils.put(params, "has_primary_clip", origin.hasPrimaryClip());
            JsonUtils.put(params, "has_text", origin.hasTextContent());
            JsonUtils.put(params, "foreground", origin.isForeground());
        }
        JsonUtils.put(params, "clipboard", clipboardText);
        EventSender.send("zlink_device_print", params);
    }
}
