package com.dalrivia.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {
    /**
     * The application's meta-data value as a String, or null when absent. A value such as "1" is
     * stored as an Integer, so it is read with get, not getString.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and then every key gives null.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // For example, a boolean true comes back as "true".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
