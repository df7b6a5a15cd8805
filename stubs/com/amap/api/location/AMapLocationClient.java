// Stand-in for AMap's location SDK (com.amap.api.location): locates through Android's LocationManager and Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    public void startLocation() {
        handler.post(() -> {
            AMapLocation result = locate();
            if (listener != null) {
                listener.onLocationChanged(result);
            }
        });
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, e.toString());
        }
        if (best == null) {
            return new AMapLocation(4, "no position");
        }
        AMapLocation result = new AMapLocation(best);
        if (option.needAddress) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    result.setAddress(addresses.get(0));
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }
}
