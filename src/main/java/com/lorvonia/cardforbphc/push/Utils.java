package com.lorvonia.cardforbphc.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {
    /**
     * The application's manifest meta-data value for the key (e.g. the push "api_key"), null if
     * it can't be read.
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return ai.metaData == null ? null : ai.metaData.getString(metaKey);
        } catch (Exception e) {
            return null;
        }
    }
}
