// Stand-in for AMap's ground overlay (com.amap.api.maps.model.GroundOverlay): an image laid on a map area, kept, not drawn.
package com.amap.api.maps.model;

public final class GroundOverlay {
    private final GroundOverlayOptions options;
    private BitmapDescriptor image;

    public GroundOverlay(GroundOverlayOptions options) { this.options = options; }

    public BitmapDescriptor getImage() { return image; }

    public void setImage(BitmapDescriptor image) { this.image = image; }
}
