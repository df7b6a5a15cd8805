// Stand-in for AMap's ground overlay settings (com.amap.api.maps.model.GroundOverlayOptions): anchor, area and z-index.
package com.amap.api.maps.model;

public final class GroundOverlayOptions {
    float anchorU;
    float anchorV;
    LatLngBounds bounds;
    float zIndex;

    public GroundOverlayOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
