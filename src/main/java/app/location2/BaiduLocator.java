/*
 * Drives Baidu positioning through one shared instance. startWithListener binds the application
 * context and client, then registers a listener, and a private Handler runs the start, restart and
 * stop requests. Each fix is adjusted, passed to resultListener2 and, while reporting is true, to
 * the LocationCallback. It is then converted to an android Location, stored in preferences and
 * broadcast before the address parts are cached and saved. Permission helpers restart locating on
 * grant, while the inherited timeout falls back to saved data when no address arrives.
 */
package app.location2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.util.LocationHelper;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import app.fragment.BaseFragment;
import com.calnonia.util.ToastUtil;

public class BaiduLocator extends BaseLocator<BDAbstractLocationListener, BDLocation> {
    private boolean started = false;
    private LocationHelper client;
    /**
     * Hides BaseLocator.handler: this one runs the start, stop and restart messages, while the
     * inherited one only handles the 10-second timeout armed by onRestart.
     */
    private LocationHandler handler;
    /**
     * Written only by the TIMEOUT message branch, which sets both to -180 when no address is
     * cached.
     */
    private double latitude;
    private double longitude;
    private static BaiduLocator instance;

    private BaiduLocator() {
    }

    /**
     * Created on the first call and then reused. BaseLocator's constructor builds a Handler, so
     * that first call must come from a thread with a Looper.
     */
    public static BaiduLocator getInstance() {
        if (instance == null) instance = new BaiduLocator();
        return instance;
    }

    /**
     * Must run before any message is sent, since it creates the handler that start, stop and the
     * permission helpers post to. A non-null defaultListener replaces the built-in one entirely,
     * so none of the callback, caching or stop logic below runs for it.
     */
    private void setupListener(BDAbstractLocationListener defaultListener) {
        handler = new LocationHandler();
        prefs = context.getSharedPreferences("main_shareconfig", Context.MODE_PRIVATE);

        BDAbstractLocationListener listener = new BDAbstractLocationListener() {

            @Override
            public void onConnectHotSpotMessage(String s, int i) {
                super.onConnectHotSpotMessage(s, i);
            }

            @Override
            public void onLocDiagnosticMessage(int code, int type, String msg) {
                super.onLocDiagnosticMessage(code, type, msg);
            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null fix only broadcasts location failure; cached data and the pending timeout
                // are left as they are.
                if (location == null) {
                    broadcastLocationState(false);
                    return;
                }
                Log.i(TAG, "获取到了位置！ location lat "
                        + location.getLatitude() + ",lng " + location.getLongitude() + ",address " + location.getAddrStr());
                String lag = "" + location.getLongitude(), lat = "" + location.getLatitude();
                // Double's string form uses an exponent for magnitudes below 0.001 or from 10^7.
                // For example, longitude 0.0001 prints as "1.0E-4", so a near-zero coordinate on
                // either axis turns both into -180.
                if (lat.contains("e") || lat.contains("E") || lag.contains("e") || lag.contains("E")) {
                    location.setLatitude(-180);
                    location.setLongitude(-180);
                }
                lastBaiduLocation = location;
                LocationResultListener rl = resultListener2;
                // A LocationUpdateCallback sees the raw fix before the converted Location exists.
                if (rl != null && rl instanceof LocationUpdateCallback) {
                    ((LocationUpdateCallback) rl).onLocation(location);
                }
                LocationCallback cb = callback;
                if (reporting) {
                    if (cb != null) cb.onLocation(location);
                }
                // updateLastLocation must run before onLocationReady and saveLocation, which both
                // read lastLocation; each branch there assigns it, so it is non-null afterwards.
                updateLastLocation(location);
                if (rl != null) rl.onLocationReady(lastLocation);
                // 保存位置到本地
                saveLocation(lastLocation);
                broadcastLocationState(true);
                // 解析地址
                address = location.getAddrStr();
                if (address != null) {
                    if (rl != null) rl.onAddressReady(address);
                }

                if (address != null && cb != null) {
                    if (reporting) cb.onAddress(address);
                }
                province = location.getProvince();
                city = location.getCity();
                district = location.getDistrict();
                street = location.getStreet();
                streetNumber = location.getStreetNumber();
                app.location.LocationHelper.saveLocation(context, location.getLatitude(), location.getLongitude(), address, province, city, district,
                        street,
                        streetNumber);
                saveAddress(address, province);
                broadcastAddressState(true);
                // A null or empty address leaves addressFound false, so the pending timeout still
                // delivers the saved fallback.
                addressFound = true;
                if (TextUtils.isEmpty(address)) {
                    addressFound = false;
                }
                // mode starts as MODE_UNKNOWN, so by default locating stops after the first fix,
                // and stop also clears reporting.
                if (mode == MODE_UNKNOWN || mode == MODE_ONCE) {
                    stop();
                }
                Log.i(TAG, "获取到了位置信息 mode " + mode);
            }

        };
        this.listener = listener;
        if (defaultListener != null) {
            this.listener = defaultListener;
        }
        client.registerListener(this.listener);
    }


    /**
     * The provider name follows the fix type. GPS copies radius as accuracy and also copies speed,
     * network copies radius only, and any other type keeps just the coordinates. For example, a
     * network fix with radius 40 gives provider "network" with accuracy 40.
     */
    private void updateLastLocation(BDLocation location) {
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            lastLocation = new Location("gps");
            lastLocation.setLatitude(location.getLatitude());
            lastLocation.setLongitude(location.getLongitude());
            lastLocation.setAccuracy(location.getRadius());
            lastLocation.setSpeed(location.getSpeed());
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            lastLocation = new Location("network");
            lastLocation.setLatitude(location.getLatitude());
            lastLocation.setLongitude(location.getLongitude());
            lastLocation.setAccuracy(location.getRadius());
        } else {
            lastLocation = new Location("passive");
            lastLocation.setLatitude(location.getLatitude());
            lastLocation.setLongitude(location.getLongitude());
        }
    }

    /**
     * Repeated calls return at once once started is true. Neither this nor startWithListener calls
     * client.startLocation; only the handler's RESET and RESTART branches do.
     */
    public void start(Context context) {
        if (started) return;
        ToastUtil.logInfo(TAG, "create...");
        startWithListener(context, null);
    }

    /**
     * @param defaultListener 在使用之前,可以自定义自己的回调
     */
    public void startWithListener(Context context, BDAbstractLocationListener defaultListener) {
        if (started) return;
        // 始终使用应用级 Context
        this.context = this.application = BaseApplication.getInstance();
        client = BaseApplication.getInstance().getAppHelper();
        setupListener(defaultListener);
        // started is set only after setupListener returns, so an exception during registration
        // leaves start callable again.
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Only the first entry of each result array is checked. A granted LOCATION posts RESTART, and
     * anything else broadcasts address failure. The try block absorbs the NullPointerException
     * thrown when the handler does not exist because start never ran.
     */
    public void requestLocationPermission(BaseActivity activity) {
        //  重新定位
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    handler.sendEmptyMessage(HANDLER_MSG_RESTART);
                } catch (Exception e) {

                }
            }
        };
        activity.setPermissionCallback(new BaseActivity.PermissionCallback() {
            @Override
            public boolean onPermissionResult(int requestCode, PERMISSION[] permissions, boolean[] granteds) {
                if (granteds[0] && permissions[0] == PERMISSION.LOCATION) {
                    r.run();
                    return true;
                } else {
                    broadcastAddressState(false);
                }
                return false;
            }
        });
        activity.requestPermissions(PERMISSION.LOCATION);
    }

    /**
     * Works like the activity variant, except that a denial broadcasts nothing; a null fragment is
     * ignored.
     */
    public void requestLocationPermissionFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    handler.sendEmptyMessage(HANDLER_MSG_RESTART);
                } catch (Exception e) {

                }
            }
        };
        fragment.setPermissionCallback(new BaseFragment.PermissionCallback() {
            @Override
            public boolean handlePermissionResult(int requestCode, PERMISSION[] permissions, boolean[] granteds) {
                if (granteds[0] && permissions[0] == PERMISSION.LOCATION) {
                    r.run();
                    return true;
                }
                return false;
            }
        });
        fragment.requestPermissionsDefault(PERMISSION.LOCATION);
    }

    /**
     * Requires start to have run, since the handler is created there and this call is not guarded.
     * The STOP branch also clears reporting, and no branch of this handler sets it back, so later
     * fixes no longer reach the LocationCallback.
     */
    public void stop() {
        ToastUtil.logInfo(TAG, "stop...");
        handler.sendEmptyMessage(HANDLER_MSG_STOP);
    }

    /**
     * These what codes belong to LocationHandler; the 1001 timeout code in BaseLocator goes to the
     * inherited handler instead.
     */
    static final int HANDLER_MSG_RESET = 0;
    static final int HANDLER_MSG_STOP = 1;
    static final int HANDLER_MSG_RESTART = 2;
    static final int HANDLER_MSG_TIMEOUT = 100;

    @SuppressLint("HandlerLeak")
    private class LocationHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj must be a LocationResultCallback or null. With a cached location its
                // coordinates are saved, or -180 for both when the address is empty. Without one,
                // zeros and empty strings are saved and onFailure is called.
                case HANDLER_MSG_TIMEOUT:
                    LocationResultCallback cb = (LocationResultCallback) msg.obj;
                    if (hasLocation()) {
                        Location l = getLastLocation();
                        String addr = getAddress();
                        latitude = l.getLatitude();
                        longitude = l.getLongitude();
                        if (StringUtil.isEmpty(addr)) {
                            latitude = -180;
                            longitude = -180;
                        }
                        app.location.LocationHelper.saveLocation(context, latitude, longitude, addr,
                                getProvince(), getCity(), getDistrict(), getStreet(), getStreetNumber());
                        if (cb != null) cb.onSuccess(addr);
                    } else {
                        app.location.LocationHelper.saveLocation(context, 0, 0, "", "", "", "", "", "");
                        if (cb != null) cb.onFailure();
                    }
                    break;
                // Clears every cached result before starting, then arms the 10-second timeout
                // through onRestart; addressFound is not cleared here.
                case HANDLER_MSG_RESET:
                    reset();
                    client.startLocation();
                    isLocating = true;
                    onRestart();
                    Log.i(TAG, "开始定位");
                    break;
                case HANDLER_MSG_STOP:
                    client.stopLocation();
                    isLocating = false;
                    reporting = false;
                    Log.i(TAG, "停止定位");
                    break;
                // Unlike RESET, this keeps the cached address and location but clears
                // addressFound, so the timeout armed by onRestart can deliver the fallback again.
                case HANDLER_MSG_RESTART:
                    Log.v(TAG, "isLocating=" + isLocating);
                    if (!isLocating) {
                    }
                    client.startLocation();
                    addressFound = false;
                    onRestart();
                    isLocating = true;
                    Log.i(TAG, "重启定位");
                    break;
            }
        }
    }

    /** The listener that hears each location (null removes it). */
    public void setLocationCallback(LocationUpdateCallback callback) {
        setResultListener(callback);
    }

    /**
     * Receives the result of the TIMEOUT message; onSuccess gets the cached address, which may be
     * null or empty.
     */
    public interface LocationResultCallback {
        void onSuccess(String text);

        void onFailure();
    }

    /**
     * onLocation is the only abstract method and receives the raw BDLocation. Each default method
     * fans one LocationResultListener event out to two hooks, so implementers override only the
     * hooks they need.
     */
    public interface LocationUpdateCallback extends LocationResultListener {
        void onLocation(BDLocation location);

        @Override
        default void onLocationReady(android.location.Location location) {
            onSystemLocation(location);
            onLocationResolved(location);
        }

        @Override
        default void onAddressReady(String text) {
            onAddress(text);
            onAddressResolved(text);
        }

        @Override
        default void onFallback(android.location.Location location, String text) {
            onLocationFailed(location, text);
            onFailure(location, text);
        }

        /** The names the pages use for the three events above. */
        default void onSystemLocation(android.location.Location location) {
        }

        default void onLocationResolved(android.location.Location location) {
        }

        default void onAddress(String address) {
        }

        default void onAddressResolved(String address) {
        }

        default void onLocationFailed(android.location.Location location, String msg) {
        }

        default void onFailure(android.location.Location location, String msg) {
        }
    }
}
