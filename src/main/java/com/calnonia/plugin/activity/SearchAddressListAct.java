/*
 * Lets the user pick a location from a Baidu map and a list of nearby or keyword-matched places,
 * then returns the chosen place to the caller as result extras. bindViews either locates the
 * device or centers on coordinates passed in the intent. A location fix or a settled map is
 * reverse-geocoded, the geocoder result starts a nearby POI search, and the POI callback hands a
 * list to the Handler, which puts a city row in front and refreshes the adapter. Typing in the
 * search box instead runs a keyword search in the intent's city, and its results come back through
 * the same POI callback. latitude, longitude, searchName, currentCity and positionList are shared
 * state read and written along this chain, and the searching and locating flags block re-entry
 * while requests are in flight.
 */
package com.calnonia.plugin.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.LXDialog_Deprecated;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.plugin.pulltorefresh.library.PullToRefreshListView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.StringUtil;
import app.account.BaseApplication;
import app.location.LocationHelper;
import app.location2.BaiduLocator;
import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchAddressListAct extends BaseActivity {
    private MapView mapView;
    private Button locateButton;
    private View mapImgView;
    private BaiduMap baiduMap;
    private ImageView centerImage;
    private ImageView rightCheckImage;
    private Marker marker;
    private MyLocationData myLocationData;
    /**
     * Rows shown by LocationAdapter. It is created empty in initViews, replaced or appended to by
     * the Handler, and emptied by switchSearchMode; after each result batch, index 0 holds the
     * city row.
     */
    private ArrayList<PositionInfo> positionList;
    /**
     * Address text for the current point, filled from the intent, from the locator's
     * onAddressReady or from the reverse geocoder; together with searchName it builds the
     * current-point row in nearby results.
     */
    private String intentAddress;
    /**
     * Coordinates of the current map point; they default to 0 when the intent lacks them and are
     * overwritten by each successful reverse geocode.
     */
    private double latitude;
    private double longitude;
    /**
     * The row the confirm button returns. It becomes the city row on each result batch, a tapped
     * row, or currentPosition through the header, and it becomes null when keyword search starts.
     */
    private PositionInfo selectedPosition;
    private BaiduLocator locator;
    private GeoCoder geoCoder;
    /**
     * Row selected by tapping the list header; bindViews builds it with fixed values.
     */
    private PositionInfo currentPosition;
    private ImageView searchImage;
    private ImageView searchIcon;
    private EditText searchEdit;
    private PullToRefreshListView resultListView;
    private TextView searchText;
    private RelativeLayout searchWrapper;
    private RelativeLayout searchEntry;
    private Topbar topbar;
    private InputMethodManager inputMethodManager;
    /**
     * City used only for keyword searches; readIntentExtras resets it to 北京 when the intent gives
     * none.
     */
    private String city = "北京";
    /**
     * Keyword for nearby searches. It starts from LocationHelper, is replaced by the intent extra
     * (which may be null), and later by the reverse geocoder's POI name or street.
     */
    private String searchName = LocationHelper.getMainMapStreet(BaseApplication.getInstance().getApplicationContext());
    /**
     * City label for the prepended city row and the current-point row; each reverse geocode
     * updates it.
     */
    private String currentCity = LocationHelper.getMainMapCity(BaseApplication.getInstance().getApplicationContext());
    private PoiSearch poiSearch;
    private LocationAdapter adapter;
    /**
     * When true, initLocation skips locating and searches around the intent's coordinates.
     */
    private boolean hasInitData = false;
    private boolean locating = false;
    // 11: nearby search, 12: keyword search
    private int searchMode = 11;
    /**
     * When true, result batches are appended instead of replacing the list, and no current-point
     * row is prepended; searchPoi and searchNearbyAt reset it to false.
     */
    private boolean loadingMore = false;
    /**
     * True while the map moves or a reverse geocode or POI search runs; the search-box click
     * listeners do nothing while it is set.
     */
    private boolean searching = false;

    /**
     * Bound to the main looper because the activity is constructed on the main thread, so locator
     * and search callbacks reach the views through it: what 1 carries a result list, 3 a
     * BDLocation, and 2 signals a location failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    // search results arrived
                    case 1:
                        searching = false;
                        ArrayList<PositionInfo> res = (ArrayList<PositionInfo>) msg.obj;

                        if (res != null) {
                            // Appends only for a further page; otherwise the new batch becomes the
                            // list, and earlier rows with their check states are dropped.
                            if (loadingMore) {
                                positionList.addAll(res);
                            } else {
                                positionList = res;
                            }
                            // A city row is inserted at index 0 and made the default selection, so
                            // confirming without tapping returns the city name with the current
                            // coordinates. Example: a nearby batch [current point, POI A, POI B]
                            // becomes [city, current point, POI A, POI B].
                            PositionInfo cityEntry = new PositionInfo();
                            cityEntry.setAddress(currentCity);
                            cityEntry.setName(currentCity);
                            cityEntry.setCity(currentCity);
                            cityEntry.setLat(latitude);
                            cityEntry.setLng(longitude);
                            positionList.add(0, cityEntry);
                            selectedPosition = cityEntry;
                        }
                        // The adapter normally already exists from initViews; this branch creates
                        // it if it does not.
                        if (adapter == null) {
                            createAdapter();
                            resultListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Ends the pull-to-refresh spinner whether or not a list arrived.
                        resultListView.onRefreshComplete();
                        break;

                    // location obtained
                    case 3:
                        locating = false;
                        final BDLocation location = (BDLocation) msg.obj;
                        // A null fix leaves the map as it is. Otherwise the map centers on the fix
                        // with its accuracy radius, and the point is reverse-geocoded, which goes
                        // on to start the nearby search.
                        if (location != null) {
                            showLocation(location.getLatitude(), location.getLongitude(), location.getRadius());
                            final LatLng locationPoint = new LatLng(location.getLatitude(),
                                    location.getLongitude());
                            reverseGeocode(locationPoint);
                        }
                        break;

                    // location failed
                    case 2:
                        // Dismisses the "定位中..." tip shown by initPoiSearch and tells the user
                        // that locating failed.
                        dismissTip();
                        Toast.makeText(self, "定位失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Bounces the view 30 pixels up and back again over 400 ms; it is used on the center pin each
     * time the map settles.
     */
    private void animateView(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), -30f,
                view.getTranslationY());
        objectAnimator.setDuration(400);
        objectAnimator.start();
    }

    /**
     * A null selection finishes without setting a result, so the caller receives the default
     * cancelled result. Otherwise the name, address, city and coordinates go back under the
     * key_return_ extras with RESULT_OK.
     */
    private void finishWithResult(PositionInfo info) {
        if (info == null) {
            finish();
            return;
        }

        Intent data = new Intent();
        data.putExtra("key_return_title1", info.getName());
        data.putExtra("key_return_title2", info.getAddress());
        data.putExtra("key_return_position_city", info.getCity());
        data.putExtra("key_return_position_lat", info.getLat());
        data.putExtra("key_return_position_lng", info.getLng());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * One list row or search hit. isCheck marks the row that shows the check mark, and the POI
     * callback sets the fields directly.
     */
    public class PositionInfo implements Serializable {
        private static final long serialVersionUID = 0;
        private String name;
        private String address;
        private String city;
        private double lat;
        private double lng;
        private boolean isCheck;

        public PositionInfo() {

        }

        public PositionInfo(String name, String address, double lat,
                            double lng, String city) {
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
            this.city = city;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public void setIsCheck(boolean isCheck) {
            this.isCheck = isCheck;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    /**
     * Keeps a row's views in its tag so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView addressText;
        TextView nameText;
        TextView nameTipsText;
        ImageView checkImage;
        ImageView rightCheckImage;
    }

    /**
     * Renders positionList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class LocationAdapter extends BaseAdapter {
        ViewHolder holder;

        @Override
        public int getCount() {
            return positionList.size();
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public Object getItem(int position) {
            return positionList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row hides the left check and the name tip and shows the right check slot;
            // after that, only the right check image changes from row to row.
            if (convertView == null) {
                convertView = LayoutInflater.from(self).inflate(
                        LayoutIds.item_search_location, null);
                holder = new ViewHolder();
                holder.addressText = (TextView) convertView
                        .findViewById(IdRes.item_address);
                holder.nameText = (TextView) convertView.findViewById(IdRes.item_name);
                holder.checkImage = (ImageView) convertView.findViewById(IdRes.item_check);
                holder.rightCheckImage = (ImageView) convertView
                        .findViewById(IdRes.item_right_check);
                holder.rightCheckImage.setVisibility(View.VISIBLE);
                holder.nameTipsText = (TextView) convertView
                        .findViewById(IdRes.item_name_tips);
                holder.checkImage.setVisibility(View.GONE);
                holder.nameTipsText.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PositionInfo info = positionList.get(position);
            if (info != null) {
                holder.nameText.setText(info.getName());
                // The address line is shown only when the name is non-empty.
                if (StringUtil.isNotEmpty(info.getName())) {
                    holder.addressText.setVisibility(View.VISIBLE);
                    holder.addressText.setText(info.getAddress());
                } else {
                    holder.addressText.setVisibility(View.GONE);
                }
                // Resource 0 leaves the image empty, so only the checked row shows the chosen
                // icon.
                holder.rightCheckImage.setImageResource(info.isCheck() ? DrawableIds.icon_set_category_chosen
                        : 0);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Lat and lng fall back to 0 when absent, and an empty area falls back to 北京; searchName is
     * taken as given, even when null.
     */
    private void readIntentExtras() {
        hasInitData = getIntent().getBooleanExtra("key_intent_has_init_data", false);
        latitude = getIntent().getDoubleExtra("key_intent_lat", 0);
        longitude = getIntent().getDoubleExtra("key_intent_lng", 0);
        city = getIntent().getStringExtra("key_intent_area");
        intentAddress = getIntent().getStringExtra("key_intent_address");
        searchName = getIntent().getStringExtra("key_intent_searchname");
        if (StringUtil.isEmpty(city)) {
            city = "北京";
        }
    }

    /**
     * Returns the name of the first non-null POI near the geocoded point, or null when the list is
     * missing or holds only nulls.
     */
    private String findPoiName(ReverseGeoCodeResult result) {
        String poiName = null;
        if (result.getPoiList() != null) {
            for (int i = 0; i < result.getPoiList().size(); i++) {
                final PoiInfo poi = result.getPoiList().get(i);
                if (poi != null) {
                    poiName = poi.name;
                    break;
                }
            }
        }
        return poiName;
    }

    /**
     * Marks a search as in progress; the answer arrives in the listener set up in initGeoCoder.
     */
    private void reverseGeocode(LatLng point) {
        searching = true;
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
    }

    /**
     * Without initial data the device is located. With it, the map moves to the passed point and a
     * nearby search for searchName starts at once, with no reverse geocode first.
     */
    private void initLocation() {
        if (!hasInitData) {
            startLocate();
        } else {
            moveToLocation(latitude, longitude);
            searchNearbyAt(new LatLng(latitude, longitude), searchName);
        }
    }

    private void createAdapter() {
        adapter = new LocationAdapter();
    }

    /**
     * Mode 11 restores the static search label and hides the keyboard, and mode 12 hides the map
     * image. In both modes the list is emptied, so results from the previous mode are not shown
     * under the new one.
     */
    private void switchSearchMode(int mode) {
        switch (mode) {
            case 11:
                mapImgView.setVisibility(View.VISIBLE);
                searchText.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.GONE);
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                break;

            case 12:
                mapImgView.setVisibility(View.GONE);
                break;
        }
        positionList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On success, the result's point, address, city and keyword become the shared state and a
     * nearby search starts there; on failure, only the searching flag is cleared.
     */
    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null
                        && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    latitude = result.getLocation().latitude;
                    longitude = result.getLocation().longitude;
                    intentAddress = result.getAddress();
                    // The first POI name is preferred as the keyword; when there is none, the
                    // street from the address detail is used.
                    searchName = StringUtil.isEmpty(findPoiName(result)) ? result
                            .getAddressDetail().street
                            : findPoiName(result);
                    currentCity = result.getAddressDetail().city;
                    searchNearbyAt(result.getLocation(), searchName);
                } else {
                    searching = false;
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
        });
    }

    /**
     * The loading tip shown here stays until the first POI result or a location failure dismisses
     * it.
     */
    private void initPoiSearch() {
        poiSearch = PoiSearch.newInstance();
        showTipMessage("定位中...");
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

            @Override
            public void onGetPoiResult(PoiResult result) {
                // Hits without a location are skipped, because every row needs coordinates to be
                // returned.
                dismissTip();
                if (result != null) {
                    ArrayList<PositionInfo> poiPositions = new ArrayList<PositionInfo>();
                    if (result.getAllPoi() != null) {
                        for (PoiInfo poi : result.getAllPoi()) {
                            if (poi != null && poi.location != null) {
                                poiPositions.add(new PositionInfo(poi.name, poi.address, poi.location.latitude,
                                        poi.location.longitude, poi.city));
                            }
                        }
                    }
                    // Only the first page of a nearby search gets a current-point row at index 0,
                    // and only when both its address and its name are known; the Handler then puts
                    // the city row in front of it.
                    if (searchMode == 11 && !loadingMore) {
                        if (StringUtil.isNotEmpty(intentAddress) && StringUtil.isNotEmpty(searchName)) {
                            PositionInfo info = new PositionInfo();
                            info.address = intentAddress;
                            info.name = searchName;
                            info.lat = latitude;
                            info.lng = longitude;
                            info.city = currentCity;
                            poiPositions.add(0, info);
                        }
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = poiPositions;
                    handler.sendMessage(msg);
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            searching = false;
                            resultListView.onRefreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult result) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult result) {
            }
        });
    }

    /**
     * Zooms to level 15 with the zoom controls hidden; mapView must already have been set by
     * initViews.
     */
    private void initMap() {
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        MapStatusUpdate center_update = MapStatusUpdateFactory.zoomTo(15f);
        baiduMap.animateMapStatus(center_update);

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus status, int reason) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            // When the map stops moving, the new center is reverse-geocoded, and that refills the
            // list with places around it.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapstatus) {
                reverseGeocode(mapstatus.target);
                animateView(centerImage);
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
                // Set during movement so the search box ignores taps until the search that follows
                // completes.
                searching = true;
            }
        });
    }

    /**
     * The right button confirms and refuses to do so without a selection; the left button returns
     * whatever is selected, or cancels when nothing is.
     */
    private void initTopbar() {
        topbar = findViewById(IdRes.topbar);
        topbar.setTitle(getTopbarTitle());
        topbar.setButtonTexts("", "", "确定");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                if (selectedPosition == null) {
                    Toast.makeText(self, "请选择位置", Toast.LENGTH_SHORT).show();
                } else {
                    inputMethodManager.hideSoftInputFromWindow(
                            searchEdit.getWindowToken(), 0);
                    finishWithResult(selectedPosition);
                }
            }

            @Override
            public void onLeftClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(
                        searchEdit.getWindowToken(), 0);
                finishWithResult(selectedPosition);
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });
    }

    /**
     * Wires up the search box, header row, locate button and result list, and creates the empty
     * list and adapter that the Handler and switchSearchMode rely on.
     */
    private void initViews() {
        searchWrapper = findViewById(IdRes.search_wrapper);
        searchEdit = findViewById(IdRes.EditText_Search);
        searchText = findViewById(IdRes.Text_Search);
        searchIcon = findViewById(IdRes.searchImg);
        searchEntry = findViewById(IdRes.search_wrapper);
        searchImage = findViewById(IdRes.search_image);
        mapImgView = findViewById(IdRes.map_img_view);
        locateButton = findViewById(IdRes.current_location);
        mapView = findViewById(IdRes.map_baidu);
        mapView.setVisibility(View.GONE);
        resultListView = findViewById(IdRes.search_result_list);
        View header = View.inflate(self, LayoutIds.header_map_search, null);
        resultListView.getRefreshableView().addHeaderView(header);
        centerImage = findViewById(IdRes.center_img);
        rightCheckImage = header.findViewById(IdRes.rightCheck);
        // Tapping the header unchecks every row and selects currentPosition, showing the header's
        // own check mark instead.
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rightCheckImage.setVisibility(View.VISIBLE);
                for (int i = 0; i < positionList.size(); i++) {
                    positionList.get(i).setIsCheck(false);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                selectedPosition = currentPosition;
            }
        });

        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocate();
            }
        });

        searchImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Switches to keyword mode unless a search is running; because selectedPosition is
        // cleared, confirming is refused until a row is tapped.
        searchEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searching) {
                    searchEdit.setVisibility(View.VISIBLE);
                    searchMode = 12;
                    selectedPosition = null;
                    rightCheckImage.setVisibility(View.GONE);
                    switchSearchMode(searchMode);
                    inputMethodManager.showSoftInput(searchEdit,
                            InputMethodManager.SHOW_FORCED);
                }
            }
        });
        // Tapping the edit box itself takes the same path into keyword mode.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searching) {
                    searchEdit.setVisibility(View.VISIBLE);
                    searchMode = 12;
                    selectedPosition = null;
                    rightCheckImage.setVisibility(View.GONE);
                    switchSearchMode(searchMode);
                    inputMethodManager.showSoftInput(searchEdit,
                            InputMethodManager.SHOW_FORCED);
                }
            }
        });

        // Besides entering keyword mode, hides the static label and icon and puts the focus and a
        // visible cursor at the start of the edit box.
        searchWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searching) {
                    searchText.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.GONE);
                    searchEdit.setSelection(0);
                    searchEdit.setVisibility(View.VISIBLE);
                    // 得到焦点
                    searchEdit.requestFocus();
                    // 光标可见
                    searchEdit.setCursorVisible(true);
                    searchEdit.setSelection(0);
                    searchEdit.setCursorVisible(true);

                    searchMode = 12;
                    selectedPosition = null;
                    rightCheckImage.setVisibility(View.GONE);
                    switchSearchMode(searchMode);
                    inputMethodManager.showSoftInput(searchEdit,
                            InputMethodManager.SHOW_FORCED);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence cs, int start, int count,
                                          int after) {

            }

            // Each non-empty edit starts a fresh first-page keyword search; clearing the box runs
            // nothing and leaves the last results on screen.
            public void afterTextChanged(Editable s) {
                String keyword = searchEdit.getText().toString();
                if (StringUtil.isNotEmpty(keyword)) {
                    Log.v("TAG", "str === " + keyword);
                    searchPoi(keyword);
                }
            }
        });

        if (positionList == null) {
            positionList = new ArrayList<SearchAddressListAct.PositionInfo>();
            createAdapter();
            resultListView.setAdapter(adapter);
        }

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter rows begin after the list's header views. Example: with one header, a
                // tap at position 3 selects positionList index 2, and header positions give
                // negative values that fail the bounds check.
                int newPostion = position - resultListView.getRefreshableView().getHeaderViewsCount();
                rightCheckImage.setVisibility(View.GONE);
                if (newPostion >= 0 && newPostion < positionList.size()) {
                    PositionInfo info = positionList.get(newPostion);
                    // Tapping the row that is already checked only redraws; any other row becomes
                    // the only checked row and the selection.
                    if (!info.isCheck()) {
                        selectedPosition = info;
                        info.setIsCheck(true);
                        for (int i = 0; i < positionList.size(); i++) {
                            if (i != newPostion) {
                                positionList.get(i).setIsCheck(false);
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Clears the marker, turns on the my-location layer and starts the shared locator only if it
     * is not already running; the callback is set again on every call.
     */
    private void startLocate() {
        // Re-entry guard. The location-obtained message and the fallback callback clear it.
        if (locating) {
            return;
        }

        locating = true;
        clearMarker();
        baiduMap.setMyLocationEnabled(true);
        locator = BaiduLocator.getInstance();
        if (!locator.isStarted()) {
            locator.start(self);
        }

        locator.setLocationCallback(new BaiduLocator.LocationUpdateCallback() {
            @Override
            public void onLocationReady(Location location) {
            }

            @Override
            public void onLocation(BDLocation bdLocation) {
                // Forwards the fix to the Handler as what 3, so the map and search work runs on
                // the UI thread.
                handler.obtainMessage(3, bdLocation).sendToTarget();
            }

            @Override
            public void onFallback(Location location, String reason) {
                // Without the fine-location permission, a dialog offers the device's location
                // settings; with it, a failure message goes to the Handler instead.
                locating = false;
                boolean permission = getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, "com.calnonia.ismpbc") == PackageManager.PERMISSION_GRANTED;
                if (!permission) {
                    LXDialog_Deprecated dialog = new LXDialog_Deprecated(self, "", "定位获取失败，请在手机设置中开启定位服务！");
                    dialog.setNegativeText("取消");
                    dialog.setPositiveText("开启定位");
                    dialog.setCallback(new LXDialog_Deprecated.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            // Manufacturer names are compared exactly, case included; any other
                            // maker gets the default settings screen.
                            if ("HUAWEI".equals(Build.MANUFACTURER)) {
                                ActivityNavigator.openHuaweiSettings(self);
                            } else if ("vivo".equals(Build.MANUFACTURER)) {
                                ActivityNavigator.openVivoSettings(self);
                            } else if ("OPPO".equals(Build.MANUFACTURER)) {
                                ActivityNavigator.openOppoSettings(self);
                            } else if ("Coolpad".equals(Build.MANUFACTURER)) {
                                ActivityNavigator.openCoolpadSettings(self);
                            } else if ("Meizu".equals(Build.MANUFACTURER)) {
                                ActivityNavigator.openMeizuSettings(self);
                            } else if ("Xiaomi".equals(Build.MANUFACTURER)) {
                                ActivityNavigator.openXiaomiSettings(self);
                            } else if ("samsung".equals(Build.MANUFACTURER)) {
                                ActivityNavigator.openSamsungSettings(self);
                            } else {
                                ActivityNavigator.openDefaultSettings(self);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onAddressReady(String address) {
                // Stores the locator's address so the current-point row can show it.
                intentAddress = address;
            }
        });
        locator.requestLocationPermission(this);
    }

    private void moveToLocation(double latitude, double longitude) {
        showLocation(latitude, longitude, 0);
    }

    /**
     * The radius becomes the accuracy of the my-location data, and moveToLocation passes 0; the
     * center change is animated rather than applied at once.
     */
    private void showLocation(double latitude, double longitude, float radius) {
        myLocationData = new MyLocationData.Builder()
                .accuracy(radius)
                .latitude(latitude)
                .longitude(longitude).build();
        LatLng center = new LatLng(latitude, longitude);
        MapStatusUpdate center_update = MapStatusUpdateFactory
                .newLatLng(center);
        baiduMap.setMyLocationData(myLocationData);
        if (center_update != null) {

            baiduMap.animateMapStatus(center_update);
        }
    }

    private void clearMarker() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    /**
     * Searches the first page only and resets loadingMore so the Handler replaces the list.
     */
    private void searchPoi(String key) {
        searchInCity(key, 0);
        loadingMore = false;
    }

    private void searchInCity(String key, int pageNum) {
        // Does nothing when either the keyword or the city is empty; each page holds up to 50
        // hits.
        if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(city)) {
            searching = true;
            poiSearch.searchInCity((new PoiCitySearchOption())
                    .city(city).keyword(key).pageCapacity(50)
                    .pageNum(pageNum));
        }
    }

    private void searchNearbyAt(LatLng latlng, String key) {
        searchNearby(latlng, key, 0);
        loadingMore = false;
    }

    /**
     * Searches for up to 50 hits per page within radius 10000 of the point; an exception from the
     * SDK is caught and printed.
     */
    private void searchNearby(LatLng latlng, String key, int pageNum) {
        try {
            searching = true;
            poiSearch.searchNearby((new PoiNearbySearchOption())
                    .location(latlng).pageCapacity(50).pageNum(pageNum).radius(10000).keyword(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Order matters here: the intent extras are read first, the POI and geocoder listeners must
     * exist before initLocation can trigger them, and initViews must set mapView and positionList
     * before initMap runs and before any result arrives.
     */
    @Override
    protected void bindViews(View view) {
        inputMethodManager = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
        currentPosition = new PositionInfo("所在位置", "", -180, -180, "火星");
        readIntentExtras();
        initTopbar();
        initPoiSearch();
        initGeoCoder();
        initViews();
        initMap();
        initLocation();
    }

    /**
     * Returns the current selection, the same as the back button does.
     */
    public void complete(View view) {
        finishWithResult(selectedPosition);
    }

    /**
     * Sets the selection as the result before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(selectedPosition);
        super.onBackPressed();
    }

    /**
     * Releases the map and both search objects, then stops the locator and detaches its callback
     * so later fixes do not post to this destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (poiSearch != null) {
            poiSearch.destroy();
        }

        if (locator != null) {
            locator.stop();
            locator.setLocationCallback(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Asks LocationHelper for a location refresh each time the fragments resume.
        LocationHelper.requestLocationRefresh(this);
    }

    @Override
    protected int getLayoutId2() {
        return LayoutIds.act_search_address_list;
    }


    private String getTopbarTitle() {
        return "所在位置";
    }
}
