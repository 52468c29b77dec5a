// Stand-in for the Baidu search SDK's PoiInfo (SDK not served): one place of a search result,
// made from an address of the system's Geocoder.
package com.baidu.mapapi.search.core;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String uid;
    public String address;
    public String province;
    public String city;
    public String area;
    public LatLng location;

    public String getName() { return name; }
    public String getAddress() { return address; }
    public String getCity() { return city; }
    public LatLng getLocation() { return location; }

    /** The place of a system geocoder address: its feature name (else its first line), address and position. */
    public static PoiInfo of(Address a) {
        PoiInfo place = new PoiInfo();
        place.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
        place.name = a.getFeatureName() != null ? a.getFeatureName() : place.address;
        place.province = a.getAdminArea();
        place.city = a.getLocality();
        place.area = a.getSubLocality();
        place.location = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : null;
        return place;
    }
}
