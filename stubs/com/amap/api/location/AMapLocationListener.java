// Stand-in for AMap's location SDK (com.amap.api.location): the listener that hears a location result.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
