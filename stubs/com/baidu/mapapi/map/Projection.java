// Stand-in for the Baidu map SDK's Projection (SDK not served): converts between screen points
// and coordinates with a Web-Mercator projection of the map's current status and view size.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private static final double TILE = 256.0;
    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    private double scale() {
        return TILE * Math.pow(2, status.zoom);
    }

    private double worldX(double lng) {
        return (lng + 180.0) / 360.0 * scale();
    }

    private double worldY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale();
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng center = status.target == null ? new LatLng(0, 0) : status.target;
        double x = worldX(center.longitude) + (point.x - width / 2.0);
        double y = worldY(center.latitude) + (point.y - height / 2.0);
        double lng = x / scale() * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * y / scale();
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    public Point toScreenLocation(LatLng latLng) {
        LatLng center = status.target == null ? new LatLng(0, 0) : status.target;
        int x = (int) Math.round(worldX(latLng.longitude) - worldX(center.longitude) + width / 2.0);
        int y = (int) Math.round(worldY(latLng.latitude) - worldY(center.latitude) + height / 2.0);
        return new Point(x, y);
    }
}
