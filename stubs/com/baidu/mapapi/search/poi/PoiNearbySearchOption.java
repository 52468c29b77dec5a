// Stand-in for the Baidu search SDK's PoiNearbySearchOption (SDK not served).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/**
 * Here the keyword is geocoded alone; radius only filters the places found.
 */
public class PoiNearbySearchOption {
    LatLng location;
    String keyword;
    int radius = 1000;
    int pageCapacity = 10;
    int pageNum;

    public PoiNearbySearchOption location(LatLng location) {
        this.location = location;
        return this;
    }

    public PoiNearbySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiNearbySearchOption radius(int radius) {
        this.radius = radius;
        return this;
    }

    public PoiNearbySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }

    public PoiNearbySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }
}
