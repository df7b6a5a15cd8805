// Stand-in for AMap's coordinate (com.amap.api.maps.model.LatLng): checked coordinates keep latitude in [-90, 90] and longitude in [-180, 180).
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) { this(latitude, longitude, true); }

    public LatLng(double latitude, double longitude, boolean isCheck) {
        if (isCheck) {
            this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
            this.longitude = longitude >= -180.0 && longitude < 180.0 ? longitude
                : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        } else {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
