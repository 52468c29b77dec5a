/*
 * Shows a Baidu map centred on a passed-in or freshly located position, with the address
 * reverse-geocoded from the map centre and a button that hands navigation to an installed map app.
 * Intent extras seed latitude, longitude, area and address; if both coordinates are positive the
 * map moves there, otherwise a location request starts. Location results pass through a Handler
 * that recentres the map and reverse-geocodes the fix. Each finished map movement also
 * reverse-geocodes the new centre. Reverse-geocode results overwrite latitude, longitude, address,
 * poiName and city, which the navigation button then uses.
 */
package com.calnonia.plugin.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import app.chat.MapNavigator;
import app.location.LocationHelper;
import app.location2.BaiduLocator;
import app.res2.ColorIds;
import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;
import statusbar.StatusBarHelper;

public class MapViewAct extends BaseActivity  {

    private BaiduMap baiduMap;
    // 百度定位
    private BaiduLocator locationManager;
    private Marker marker;
    private TextView addressView;
    // 导航
    private ImageView navButton;

    /**
     * Set while the map is moving and cleared when a reverse geocode fails.
     */
    private boolean mapMoved;
    private MyLocationData locationData;
    private GeoCoder geoCoder;

    private double latitude;
    private double longitude;
    private String address;
    private String area = "北京";
    /**
     * Initial values come from LocationHelper when the activity is constructed; a successful
     * reverse geocode replaces them.
     */
    private String poiName = LocationHelper.getMainMapStreet(BaseApplication.getInstance().getApplicationContext());

    private String city = LocationHelper.getMainMapCity(BaseApplication.getInstance().getApplicationContext());
    private Topbar topbar;
    private MapView mapView;
    private Button locateButton;
    private ImageView centerImage;

    /**
     * Guards startLocation against overlapping requests; the location handler clears it on both
     * success and failure.
     */
    private boolean locating = false;

    @Override
    protected void readIntentArgs(Bundle b) {
        if (b != null) {
            // The values are read from getIntent rather than from b. A missing extra gives 0,
            // which initLocation treats as no position.
            latitude = getIntent().getDoubleExtra("key_intent_lat", 0);
            longitude = getIntent().getDoubleExtra("key_intent_lng", 0);
            // Falls back to "北京" when the extra is missing or StringUtil reports it empty.
            area = getIntent().getStringExtra("key_intent_area");
            address = getIntent().getStringExtra("key_intent_address");
            if (StringUtil.isEmpty(area)) {
                area = "北京";
            }
        }
    }

    @Override
    protected void initStatusBar() {
        StatusBarHelper.setTranslucentForView(this, 0, topbar);
        StatusBarHelper.setLightMode(this);
    }

    @Override
    protected int getLayoutId2() {
        return LayoutIds.act_map_view;
    }

    @Override
    protected void bindViews(View view) {
        InputMethodManager inputManager = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Order matters: initMap needs mapView from initViews, and initLocation needs baiduMap
        // from initMap. geoCoder is created first because map movement and location results both
        // reverse-geocode through it.
        initTopbar();
        initGeoCoder();
        initViews();
        initMap();
        initLocation();

    }

    private void initTopbar() {
        topbar = (Topbar) findView(IdRes.topbar);
        // Makes the top bar transparent over the map and replaces its left item with a map back
        // icon, centred vertically with a 10dp left margin.
        topbar.setBackgroundColor(self.getResources().getColor(ColorIds.transparent));
        RelativeLayout leftLayout = topbar.getItemLayout(Topbar.POSITION_LEFT);
        leftLayout.removeAllViews();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftLayout.setBackgroundColor(Color.TRANSPARENT);
        ImageView iv_back = new ImageView(this);
        iv_back.setImageResource(DrawableIds.icon_map_back);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.setMargins(ScreenUtil.dp2px(this, 10), 0, 0, 0);
        iv_back.setLayoutParams(lp);
        leftLayout.addView(iv_back);

        // Only the left item does anything: it closes the screen. Right and title taps are
        // ignored.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                return;
            }

            @Override
            public void onTitleClick(View v) {
                return;
            }
        });

    }

    private void initViews() {
        locateButton = (Button) findViewById(IdRes.current_location);
        mapView = (MapView) findViewById(IdRes.map_baidu);
        centerImage = (ImageView) findViewById(IdRes.center_img);
        navButton = (ImageView) findViewById(IdRes.iv_nav_adress);

        addressView = (TextView) findViewById(IdRes.tv_address);
        // Shows the address from the intent, which may be null until a geocode or locator result
        // arrives.
        addressView.setText(address);

        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers Baidu Map, then Amap, otherwise shows a toast. It uses the current
                // fields, so after the user drags the map it navigates to the last
                // reverse-geocoded centre.
                if (MapNavigator.isBaiduMapInstalled()) {
                    MapNavigator.navigateWithBaiduMap(self, latitude, longitude, address);
                } else if (MapNavigator.isAmapInstalled()) {
                    MapNavigator.navigateWithAmap(self, latitude, longitude, address);
                } else {
                    showToast("请安装百度地图或者高德地图来导航！");
                }
            }
        });

        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
    }

    private void startLocation() {
        // Ignores repeat taps while a fix is pending. The flag is cleared when a fix or a failure
        // is handled.
        if (locating) {
            return;
        }

        locating = true;
        // Drops the previous marker before asking for a new fix.
        clearMarker();

        baiduMap.setMyLocationEnabled(true);
        // BaiduLocator is a shared instance. It is started only if not already running, and its
        // callback is replaced on every call, so only this screen's latest callback receives
        // results.
        locationManager = BaiduLocator.getInstance();

        if (!locationManager.isStarted()) {
            locationManager.start(self);
        }

        locationManager.setLocationCallback(new BaiduLocator.LocationUpdateCallback() {
            @Override
            public void onLocation(BDLocation location){
                // Location results are forwarded through locationHandler so the map is updated on
                // the thread that created the handler.
                locationHandler.obtainMessage(MSG_LOCATION_SUCESSED, location).sendToTarget();
            }

            @Override
            public void onLocationFailed(Location gpsLocation, String msg) {
                locationHandler.sendEmptyMessage(MSG_LOCATION_FAILED_GPS);
            }

            @Override
            public void onAddress(String address) {
                // The locator's address string replaces the displayed address directly, without
                // going through the reverse geocoder.
                MapViewAct.this.address = address;
                addressView.setText(MapViewAct.this.address);
            }

            @Override
            public void onSystemLocation(Location location) {

            }
        });

        // Asks for location permission through the locator.
        locationManager.requestLocationPermission(this);
    }

    /**
     * Message codes sent from the locator callback to locationHandler.
     */
    private static final int MSG_LOCATION_SUCESSED = 3;
    private static final int MSG_LOCATION_FAILED_GPS = 2;
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the activity.
     */
    private Handler locationHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case MSG_LOCATION_SUCESSED: {
                        // Cleared before the null check, so a null fix still lets the user tap
                        // locate again.
                        locating = false;
                        BDLocation bdLocation = (BDLocation) msg.obj;
                        if (bdLocation != null) {
                            // 更新定位标记,显示我的位置
                            updateLocation(bdLocation.getLatitude(),bdLocation.getLongitude(),bdLocation.getRadius());



                            // Resolves the fix to an address. The result arrives asynchronously in
                            // the listener set up by initGeoCoder.
                            LatLng addressLl = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                            reverseGeocode(addressLl); // 地址转换
                        }
                    }
                    break;
                    case MSG_LOCATION_FAILED_GPS: {
                        locating = false;
                        Toast.makeText(self,"定位失败",Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Exceptions while handling a message are only printed, so one bad message does
                // not end the activity.
                e.printStackTrace();
            }
        }

    };

    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Only an error-free result updates the stored position and address; anything else
                // leaves them unchanged.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    latitude =result.getLocation().latitude;
                    longitude = result.getLocation().longitude;

                    address = result.getAddress();
                    addressView.setText(address);

                    // Uses the first non-null POI's name, or the street if that name is empty. For
                    // example, a POI list of [null, "Park"] gives "Park", and a null list gives
                    // the street.
                    poiName =StringUtil.isEmpty(findPoiName(result))?
                            result.getAddressDetail().street
                            :findPoiName(result);

                    city = result.getAddressDetail().city;
                    showMarker(result.getLocation(), poiName);
                } else {
                    mapMoved = false;
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
        });
    }

    private void initMap() {
        baiduMap = mapView.getMap();
        mapView.showZoomControls(true);
        // Starts at zoom level 15.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        baiduMap.animateMapStatus(msu);
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {
                // Runs after each map movement ends: the map centre is reverse-geocoded and the
                // centre pin bounces, so dragging the map selects a new address.
                reverseGeocode(arg0.target); // 地址转换
                bounceView(centerImage);
            }

            @Override
            public void onMapStatusChange(MapStatus arg0) {
                mapMoved = true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the map view and geocoder. It also stops the shared locator and detaches its
        // callback so the locator no longer calls into this destroyed activity.
        if (mapView != null) {
            mapView.onDestroy();
        }

        if (geoCoder != null) {
            geoCoder.destroy();
        }

        if (locationManager != null) {
            locationManager.stop();
            locationManager.setLocationCallback(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initLocation() {
        // Both coordinates must be positive. For example, lat 39.9 and lng 116.4 recentre the map,
        // while a missing extra (0) or any negative value starts location instead.
        if (latitude > 0 && longitude > 0) {
            moveToLocation(latitude, longitude);
            showMarker(new LatLng(latitude, longitude), poiName);
        } else {
            startLocation();
        }
    }

    private void reverseGeocode(LatLng arg0) {
        ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(arg0);
        // Asynchronous; the answer is delivered to the listener registered in initGeoCoder.
        geoCoder.reverseGeoCode(option);
    }


    /**
     * Returns the name of the first non-null POI, which may itself be empty. It returns null when
     * the list is null or contains only nulls.
     */
    private String findPoiName(ReverseGeoCodeResult result) {
        if (result.getPoiList() != null) {
            for (int i = 0; i < result.getPoiList().size(); i++) {
                PoiInfo poi = result.getPoiList().get(i);
                if (poi != null) {
                    return poi.name;
                }
            }
        }

        return null;
    }

    private void moveToLocation(double lat, double lng) {
        // A radius of 0 gives the location indicator no accuracy circle.
        updateLocation(lat, lng, 0);
    }

    private void updateLocation(double lat,double lng,float radius) {
        // Sets the my-location indicator to the point and animates the camera to centre on it.
        // Zoom is unchanged.
        locationData = new MyLocationData.Builder()
                .accuracy(radius)
                .latitude(lat)
                .longitude(lng)
                .build();

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng));
        baiduMap.setMyLocationData(locationData);
        if (u != null) {
            baiduMap.animateMapStatus(u);
        }
    }

    private void addMarker(LatLng latLng, String title, int diffusion) {
    }

    private void clearMarker() {
        if (marker != null) {
            marker.remove();
            // Nulled after removal so repeated calls do nothing.
            marker = null;
        }
    }

    private void showMarker(LatLng latLng, String title) {
        addMarker(latLng, title, 0);
    }

    private void bounceView(View view) {
        // Moves the view up 30 pixels from its current offset and back, over 400ms.
        ObjectAnimator bounce = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), -30, view.getTranslationY());
        bounce.setDuration(400);
        bounce.start();
    }

}
