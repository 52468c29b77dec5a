// Stand-in for the Baidu search SDK's PoiSearch (SDK not served). It hands searches on to the
// system's android.location.Geocoder: a city search asks it for the keyword in the city, a nearby
// search for the keyword and keeps the places within the radius of the point. The asked page of
// the places found comes back through the listener, on the main thread; none found, an empty
// keyword or no geocoder answer is RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        return option != null && search(option.keyword, option.city == null ? option.keyword : option.city + " " + option.keyword,
                option.pageCapacity, option.pageNum, null, 0);
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        return option != null && search(option.keyword, option.keyword, option.pageCapacity, option.pageNum,
                option.location, option.radius);
    }

    private boolean search(final String keyword, final String name, final int capacity, final int page,
                           final LatLng near, final int radius) {
        if (destroyed) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || keyword == null || keyword.trim().isEmpty() || !Geocoder.isPresent()) {
                    answer(null, capacity, page, near, radius);
                    return;
                }
                Geocoder geocoder = new Geocoder(application());
                int max = capacity * (page + 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    geocoder.getFromLocationName(name, max, new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(List<Address> found) {
                            answer(found, capacity, page, near, radius);
                        }

                        @Override
                        public void onError(String message) {
                            answer(null, capacity, page, near, radius);
                        }
                    });
                    return;
                }
                List<Address> found = null;
                try {
                    found = geocoder.getFromLocationName(name, max);
                } catch (IOException | IllegalArgumentException e) {
                    // no geocoder answer: nothing found
                }
                answer(found, capacity, page, near, radius);
            }
        });
        return true;
    }

    /** The places of the asked page, near the point when one is given, to the listener on the main thread. */
    private void answer(List<Address> found, int capacity, int page, LatLng near, int radius) {
        final List<PoiInfo> places = new ArrayList<>();
        for (Address a : found == null ? new ArrayList<Address>() : found) {
            PoiInfo place = PoiInfo.of(a);
            if (place.location != null && (near == null || DistanceUtil.getDistance(near, place.location) <= radius)) {
                places.add(place);
            }
        }
        final List<PoiInfo> shown = places.subList(Math.min(places.size(), capacity * page), places.size());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(new PoiResult(new ArrayList<>(shown)));
                }
            }
        });
    }

    /** The running application (the SDK is called without a context). */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
