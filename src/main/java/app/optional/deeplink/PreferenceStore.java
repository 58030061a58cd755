package app.optional.deeplink;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored codes and flags, in SharedPreferences.
 */
public class PreferenceStore {
    private static final String NAME = "deeplink_sdk";
    private final SharedPreferences preferences;

    private PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Null when there is no context.
     */
    public static PreferenceStore get(Context context) {
        if (context == null) {
            return null;
        }
        return new PreferenceStore(context.getSharedPreferences(NAME, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
