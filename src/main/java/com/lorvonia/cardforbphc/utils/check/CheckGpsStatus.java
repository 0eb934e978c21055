package com.lorvonia.cardforbphc.utils.check;

import android.content.Context;
import android.location.LocationManager;

public class CheckGpsStatus {
    /**
     * Whether the GPS location provider is switched on.
     */
    public static boolean isGpsOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
