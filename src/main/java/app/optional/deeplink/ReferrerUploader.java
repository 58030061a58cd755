package app.optional.deeplink;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Reads the install referrer that Huawei's app market keeps for this package, and sends it as an
 * event on request.
 */
public class ReferrerUploader {
    private static final Uri REFERRER_URI = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
    private static final ReferrerUploader INSTANCE = new ReferrerUploader();

    private ReferrerUploader() {
    }

    public static ReferrerUploader getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is sent when shouldUpload is false, or when the market holds no referrer.
     */
    public void upload(Context context, boolean shouldUpload) {
        if (context == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(REFERRER_URI, null, null,
                    new String[]{context.getPackageName()}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            JSONObject params = new JSONObject();
            JsonUtils.put(params, "referrer", cursor.getString(0));
            JsonUtils.put(params, "click_time", cursor.getString(1));
            JsonUtils.put(params, "install_time", cursor.getString(2));
            Logger.log("ReferrerUploader", "huawei referrer: " + params);
            if (shouldUpload) {
                EventSender.send("zlink_huawei_referrer", params);
            }
        } catch (Throwable t) {
            Logger.logError("ReferrerUploader", "read huawei referrer failed", t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
