// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (SDK not served).
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    private LatLng location;
    private String address;
    private AddressComponent addressDetail;
    private List<PoiInfo> poiList;

    public ReverseGeoCodeResult() {
    }

    /** The point named by a system geocoder address; its feature, when it has a name, is the place there. */
    ReverseGeoCodeResult(LatLng point, Address a) {
        error = ERRORNO.NO_ERROR;
        location = point;
        address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
        addressDetail = new AddressComponent();
        addressDetail.province = a.getAdminArea();
        addressDetail.city = a.getLocality();
        addressDetail.district = a.getSubLocality();
        addressDetail.street = a.getThoroughfare();
        addressDetail.streetNumber = a.getSubThoroughfare();
        PoiInfo place = PoiInfo.of(a);
        place.location = point;
        // There is at most one place here, the address's own feature; the SDK lists nearby places.
        poiList = a.getFeatureName() == null ? null : Collections.singletonList(place);
    }

    public LatLng getLocation() { return location; }
    public String getAddress() { return address; }
    public AddressComponent getAddressDetail() { return addressDetail; }
    public List<PoiInfo> getPoiList() { return poiList; }
}
