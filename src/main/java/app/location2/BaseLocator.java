/*
 * Shared state and persistence for a location provider. Subclasses fill the cached location and
 * address fields, while this class arms a 10-second timeout. If no address was found by then, it
 * broadcasts failure and hands the last saved coordinates and address to the listeners. Saved
 * values live in SharedPreferences under fixed keys. Address state goes out through EventBus and
 * location state as a system broadcast.
 */
package app.location2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;

import org.greenrobot.eventbus.EventBus;

import app.account.BaseApplication;

public abstract class BaseLocator<TListener, TLocation> {
    Context context;
    BaseApplication application;
    TListener listener;
    Location lastLocation;
    LocationCallback callback;
    LocationResultListener resultListener2;
    public static String TAG = "Baidu_Location";
    SharedPreferences prefs;
    String address, city, district, street;
    String province;
    String streetNumber;


    TLocation lastBaiduLocation;

    Handler handler;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so construction must
     * happen on such a thread; it reacts only to what 1001.
     */
    public BaseLocator() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1001) {
                    onTimeout();
                }
            }
        };
    }

    public interface LocationCallback {
        void onLocation(BDLocation location);

        void onAddress(String address2);

        void onTimeout(Location location, String address2);
    }

    public interface LocationResultListener {
        void onLocationReady(Location location);

        void onAddressReady(String text);

        void onFallback(Location location, String text);
    }

    // 定位模式
    int mode = MODE_UNKNOWN;
    static final int MODE_UNKNOWN = -1;
    static final int MODE_ONCE = 1;
    // 是否正在定位中
    boolean isLocating = false;
    // 是否已获取到地址信息
    boolean addressFound = false;
    // 是否正在上报地址
    boolean reporting = true;

    void reset() {
        address = null;
        lastLocation = null;
        lastBaiduLocation = null;
        city = null;
        district = null;
        street = null;
        province = null;
        streetNumber = null;
    }

    /**
     * Both listeners get the same fallback, read from preferences, and either value may be null
     * when nothing was saved. The LocationCallback is skipped once reporting is false.
     */
    void onTimeout() {
        if (!addressFound) {
            broadcastLocationState(false);
            broadcastAddressState(false);
            // 加载之前的有效信息
            if (resultListener2 != null) {
                String savedAddress = getSavedAddress();
                Location l = getSavedLocation();
                resultListener2.onFallback(l, savedAddress);
            }
            if (callback != null && reporting) {
                String savedAddress = getSavedAddress();
                Location l = getSavedLocation();
                callback.onTimeout(l, savedAddress);
            }
            Log.e(TAG, "TIME_OUT=" + (10 * 1000));
        }

    }

    void onRestart() {
        // Each start arms the timeout; onTimeout does nothing once an address was found.
        handler.removeMessages(1001);
        handler.sendEmptyMessageDelayed(1001, 10 * 1000);
    }

    public final String getAddress() {
        return address;
    }

    public final String getCity() {
        return city;
    }

    public final Location getLastLocation() {
        return lastLocation;
    }


    public final String getDistrict() {
        return district;
    }

    public final String getProvince() {
        return province;
    }


    public String getSavedAddress() {
        return prefs.getString("main_map_addr_name", null);
    }

    /**
     * Returns null unless both keys exist. Strings written by saveLocation parse back to the same
     * double, for example "31.23" to 31.23, and -180 round-trips too. prefs is assigned during the
     * subclass setup, so this needs setup to have run.
     */
    public Location getSavedLocation() {
        String lat = prefs.getString("main_map_lat_", null);
        String lng = prefs.getString("main_map_lng_", null);
        Location l = null;
        if (lat != null && lng != null) {
            l = new Location("gps");
            l.setLatitude(Double.parseDouble(lat));
            l.setLongitude(Double.parseDouble(lng));
        }
        return l;
    }

    public boolean hasLocation() {
        return lastLocation != null;
    }

    public final String getStreetNumber() {
        return streetNumber;
    }

    public final String getStreet() {
        return street;
    }


    /**
     * commit writes synchronously. A null address removes the stored entry, since putString with
     * null removes the key.
     */
    public void saveAddress(String address, String province) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("main_map_addr_name", address);
        editor.putString("main_map_city_name", province);
        editor.commit();
    }

    /**
     * l must be non-null; the coordinates are stored as decimal strings together with the save
     * time in milliseconds.
     */
    public void saveLocation(Location l) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("main_map_lat_", l.getLatitude() + "");
        editor.putString("main_map_lng_", l.getLongitude() + "");
        editor.putLong("main_map_last_time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Only EventBus subscribers see address state. The location state below is a system broadcast
     * and needs context, which is set at start.
     */
    protected void broadcastAddressState(boolean state) {
        Intent intent = new Intent("UPDATE_ADDR_1");
        intent.putExtra("LOCATE_STATE_1", state);
        EventBus.getDefault().post(intent);
    }

    protected void broadcastLocationState(boolean state) {
        Intent intent = new Intent("UPDATE_LOCATION_1");
        intent.putExtra("LOCATE_STATE_1", state);
        context.sendBroadcast(intent);
    }

    public final void setResultListener(LocationResultListener listener) {
        this.resultListener2 = listener;
    }

}
