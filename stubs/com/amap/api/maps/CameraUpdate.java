// Stand-in for AMap's camera move (com.amap.api.maps.CameraUpdate): the new camera position worked out from the current one.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition applyTo(CameraPosition current);
}
