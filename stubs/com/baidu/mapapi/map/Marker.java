// Stand-in for the Baidu map SDK's Marker (SDK not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Draws this marker above every other overlay of its map. */
    public void setToTop() {
        if (map != null) {
            map.bringToTop(this);
        }
    }
}
