// Stand-in for AMap's location SDK (com.amap.api.location): how a location request is made.
package com.amap.api.location;

/**
 * Only needAddress is read; mode, wifi scan, mock and interval change nothing here, unlike in
 * AMap.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean needAddress = true;
    boolean onceLocation;
    boolean wifiScan = true;
    boolean mockEnable;
    long interval = 2000L;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { locationMode = mode; return this; }
    public AMapLocationClientOption setNeedAddress(boolean value) { needAddress = value; return this; }
    public AMapLocationClientOption setOnceLocation(boolean value) { onceLocation = value; return this; }
    public AMapLocationClientOption setWifiScan(boolean value) { wifiScan = value; return this; }
    public AMapLocationClientOption setMockEnable(boolean value) { mockEnable = value; return this; }
    public AMapLocationClientOption setInterval(long value) { interval = value; return this; }
}
