// Stand-in for AMap's location SDK (com.amap.api.location): locates through Android's LocationManager and Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import java.util.List;
import unnamed.DistrictRecord;
import unnamed.RegionManager;

public class AMapLocationClient {
    private final LocationManager manager;
    private final Geocoder geocoder;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    /**
     * Answers once, at once and on the caller's thread, from the newest last known fix. AMap's
     * client locates in the background, calls the listener later, and repeats at the option's
     * interval unless onceLocation is set.
     */
    public void startLocation() {
        AMapLocation result = locate();
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }

    private AMapLocation locate() {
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
                List<Address> addresses = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    result.setAddress(addresses.get(0));
                    result.setCodes(adCodeOf(result));
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    // AMap names the district by its adcode: the district of the app's region catalogue that the address names.
    private static String adCodeOf(AMapLocation location) {
        for (DistrictRecord record : RegionManager.INSTANCE.queryDistricts(location.getCity(), null)) {
            if (record.getProvince().equals(location.getProvince())
                    && record.getName().equals(location.getDistrict())) {
                return record.getCode();
            }
        }
        return "";
    }
}
