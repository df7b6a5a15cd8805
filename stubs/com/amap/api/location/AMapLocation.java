// Stand-in for AMap's location SDK (com.amap.api.location): a position with its address, or an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "";
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String streetNum = "";
    private String address = "";
    private String poiName = "";
    private String cityCode = "";
    private String adCode = "";
    /**
     * This is never set in this stub, so getLocationType always gives 0; AMap's reports which kind
     * of source produced the fix.
     */
    private int locationType;

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setAddress(android.location.Address value) {
        country = orEmpty(value.getCountryName());
        province = orEmpty(value.getAdminArea());
        city = orEmpty(value.getLocality());
        district = orEmpty(value.getSubLocality());
        street = orEmpty(value.getThoroughfare());
        streetNum = orEmpty(value.getSubThoroughfare());
        poiName = orEmpty(value.getFeatureName());
        address = value.getMaxAddressLineIndex() >= 0 ? orEmpty(value.getAddressLine(0)) : "";
    }

    // The district's adcode, and its city's (AMap gives the city's phone area code, which can't be had here).
    void setCodes(String districtCode) {
        adCode = districtCode;
        cityCode = districtCode.isEmpty() ? "" : districtCode.substring(0, 4) + "00";
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNum() { return streetNum; }
    public String getAddress() { return address; }
    public String getPoiName() { return poiName; }
    public String getCityCode() { return cityCode; }
    public String getAdCode() { return adCode; }
    public int getLocationType() { return locationType; }
}
