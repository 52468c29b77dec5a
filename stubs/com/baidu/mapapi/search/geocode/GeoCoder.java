// Stand-in for the Baidu search SDK's GeoCoder (SDK not served). A reverse geocode hands the point
// on to the system's android.location.Geocoder (getFromLocation) and answers its first address
// through the listener, on the main thread; no address (or no geocoder) is RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(nameOf(option));
                }
            }
        });
        return true;
    }

    private static ReverseGeoCodeResult nameOf(ReverseGeoCodeOption option) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            List<Address> found = Geocoder.isPresent() ? new Geocoder(app)
                    .getFromLocation(option.location.latitude, option.location.longitude, 1) : null;
            if (found != null && !found.isEmpty()) {
                return new ReverseGeoCodeResult(option.location, found.get(0));
            }
        } catch (IOException | IllegalArgumentException | ReflectiveOperationException e) {
            // no geocoder answer: the point stays unnamed
        }
        return new ReverseGeoCodeResult();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
