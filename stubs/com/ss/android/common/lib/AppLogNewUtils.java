// Stand-in for the host's analytics SDK: each event is written to the log under the tag
// "AppLogNewUtils" as "name params" in place of being sent.
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

public class AppLogNewUtils {
    public static final String TAG = "AppLogNewUtils";

    public static void onEventV3(String eventName, JSONObject params) {
        Log.i(TAG, eventName + " " + params);
    }
}
