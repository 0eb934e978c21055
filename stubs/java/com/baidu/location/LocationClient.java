// Stand-in for the Baidu Location SDK's LocationClient: start() hands Android's LocationManager
// last known location (GPS, else network provider) to the listeners as a BDLocation, once, on
// the main looper; with the address option the district comes from Geocoder when it answers,
// else "". No fix known: no callback.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Unlike the Baidu SDK, which keeps reporting every scanSpan milliseconds once that option is
     * 1000 or more, this stub ignores scanSpan and reports at most once per start(); a stop()
     * before the post runs drops that report.
     */
    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = lastKnown();
                if (location == null) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation lastKnown() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        if (option.isNeedAddress()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    String district = a.getSubLocality() != null ? a.getSubLocality() : a.getSubAdminArea();
                    location.setDistrict(district != null ? district : "");
                }
            } catch (Exception e) {
                // no geocoder answer: district stays ""
            }
        }
        return location;
    }
}
