// Stand-in for the Huawei app market's install-referrer provider (authority
// com.huawei.appmarket.commondata), for a run to register under Robolectric. It keeps the values
// inserted for each package ("package", "referrer", "click_time", "install_time") and answers a
// query for a package with that package's referrer, click time and install time.
package com.huawei.appmarket;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReferrerProvider extends ContentProvider {
    public static final String AUTHORITY = "com.huawei.appmarket.commondata";
    private final Map<String, ContentValues> referrers = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"referrer", "click_time", "install_time"});
        ContentValues values = selectionArgs == null ? null : referrers.get(selectionArgs[0]);
        if (values != null) {
            cursor.addRow(new Object[]{values.getAsString("referrer"), values.getAsString("click_time"),
                    values.getAsString("install_time")});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        referrers.put(values.getAsString("package"), new ContentValues(values));
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
