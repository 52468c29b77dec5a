// Stand-in for the Baidu location SDK's LocationClient (SDK not served). While started it follows
// the system location service: its last known position (GPS, else network) on start(), then each
// update, go to the registered listeners on the main thread; without a position no fix is
// delivered, so callers take their own no-location paths. When the option asks for an address,
// the system Geocoder names the position, where it can.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static boolean agreePrivacy;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public LocationClient(Context context, LocationClientOption option) {
        this.context = context;
        setLocOption(option);
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        deliverSystemFix();
    }

    public void restart() {
        started = true;
        deliverSystemFix();
    }

    private void deliverSystemFix() {
        Location last = null;
        try {
            LocationManager manager = locationManager();
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager != null && manager.getProvider(provider) != null) {
                    manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
                    if (last == null) {
                        last = manager.getLastKnownLocation(provider);
                    }
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no location service or no permission: no fix
        }
        deliver(last);
    }

    /**
     * The location service of the running application: a client may outlive the context it was
     * made with (a test runner makes an application per test).
     */
    private LocationManager locationManager() {
        Context app = context;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // no process-wide application: the client's own context
        }
        return (LocationManager) (app != null ? app : context).getSystemService(Context.LOCATION_SERVICE);
    }

    private void deliver(Location last) {
        if (last == null) {
            return;
        }
        final BDLocation fix = new BDLocation();
        fix.setLatitude(last.getLatitude());
        fix.setLongitude(last.getLongitude());
        fix.setRadius(last.getAccuracy());
        fix.setSpeed(last.getSpeed());
        fix.setLocType(LocationManager.GPS_PROVIDER.equals(last.getProvider()) ? BDLocation.TypeGpsLocation
                : BDLocation.TypeNetWorkLocation);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    fix.setAddress(found.get(0));
                }
            } catch (IOException | IllegalArgumentException e) {
                // no geocoder answer: the fix goes without an address
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
        try {
            LocationManager manager = locationManager();
            if (manager != null) {
                manager.removeUpdates(updates);
            }
        } catch (RuntimeException e) {
            // nothing was requested
        }
    }

    private final android.location.LocationListener updates = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public boolean isStarted() {
        return started;
    }
}
