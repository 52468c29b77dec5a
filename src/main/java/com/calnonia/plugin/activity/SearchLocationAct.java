/*
 * Lets the user pick a place on a map and returns it to the caller as result extras. Browsing mode
 * (11) reverse-geocodes the map center after each pan. It then runs a nearby POI search around
 * that point, using the resolved name as the keyword. Keyword mode (12) runs a city-wide POI
 * search on every non-empty text change. Both search listeners hand their rows to the main-thread
 * handler, which replaces or extends `positions` and refreshes the list, while `searching` blocks
 * entering keyword mode during a query. The chosen row is kept in `selectedInfo` and returned by
 * the confirm button or `complete`.
 */
package com.calnonia.plugin.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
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
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.plugin.pulltorefresh.library.PullToRefreshListView;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import app.location.LocationHelper;
import app.location2.BaiduLocator;
import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchLocationAct extends BaseActivity {
    private BaiduMap baiduMap;
    /**
     * Latitude of the current center; starts from the intent extra, where -180 means none was
     * given, and is overwritten by each successful reverse geocode.
     */
    private double lat;
    private double lng;
    /**
     * Address of the current center; set by reverse geocoding, by the locator's address callback,
     * or from the intent.
     */
    private String address;
    private boolean locating;
    private GeoCoder geoCoder;
    /**
     * Backing list for the adapter; the handler may swap in a new list object, so the adapter
     * reads this field on every call instead of holding its own copy.
     */
    private ArrayList<PositionInfo> positions;
    /**
     * Row that confirm returns; null when nothing is chosen, and cleared on every mode switch.
     */
    private PositionInfo selectedInfo;

    /**
     * City used for keyword searches; `readIntentExtras` replaces it and falls back to this
     * default when the extra is empty.
     */
    private String city = "北京";

    private RelativeLayout searchWrapper, searchClickArea;
    private TextView searchText;
    private EditText searchEdit;

    private ImageView searchImage;
    private Marker marker;
    private MyLocationData myLocationData;
    private Button locateButton;
    /**
     * Keyword for nearby searches and name of the current-position row; the intent extra
     * overwrites it and may leave it null, and each reverse geocode replaces it.
     */
    private String name = LocationHelper.getMainMapStreet(BaseApplication.getInstance().getApplicationContext());
    /**
     * City stamped onto the current-position row; updated by each successful reverse geocode.
     */
    private String cityName = LocationHelper.getMainMapCity(BaseApplication.getInstance().getApplicationContext());

    private boolean needRightButton = true;

    private View mapImageView;

    private ImageView centerImage;
    /**
     * True when the caller supplied coordinates; decides whether startup locates the device or
     * centers on the given point.
     */
    private boolean hasInitData = false;

    // 11: browsing around the map center, 12: keyword search in the city
    private int searchMode = 11;
    /**
     * When true, the handler appends results instead of replacing the list; both search entry
     * points reset it to false right after issuing page 0.
     */
    private boolean loadMore = false;
    private SearchResultAdapter adapter;

    private PullToRefreshListView resultList;
    private InputMethodManager inputMethodManager;

    private Topbar topbar;
    private MapView mapView;
    private PoiSearch poiSearch;
    /**
     * District from the last reverse geocode; it is copied onto every POI row built from a search,
     * not read per POI.
     */
    private String district;

    private BaiduLocator locationHelper;

    /**
     * True from the moment the map starts moving or a query is sent until its result or failure
     * comes back; taps that open keyword mode are ignored while it is set.
     */
    private boolean searching = false;

    /**
     * Moves the view from its current Y offset up to -30 px and back over 400 ms. For a view at
     * offset 0 it goes 0 → -30 → 0. Used on the center pin after each pan ends.
     */
    private void playBounceAnimation(View target) {
        ObjectAnimator bounce = ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), -30,
                target.getTranslationY());
        bounce.setDuration(400L);
        bounce.start();
    }

    /**
     * With a null selection it finishes without calling setResult, so the caller gets Android's
     * default canceled result. Otherwise it returns name, address, city, coordinates and district
     * under fixed keys with RESULT_OK.
     */
    private void returnResult(PositionInfo selectedPositionInfo) {
        if (selectedPositionInfo == null) {
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("key_return_title1", selectedPositionInfo.getName());
        intent.putExtra("key_return_title2", selectedPositionInfo.getAddress());
        intent.putExtra("key_return_position_city", selectedPositionInfo.getCity());
        intent.putExtra("key_return_position_lat", selectedPositionInfo.getLat());
        intent.putExtra("key_return_position_lng", selectedPositionInfo.getLng());
        intent.putExtra("key_return_position_district", selectedPositionInfo.getDistrict());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Created with no explicit looper, so it runs on the thread that builds the activity. Search
     * and locator callbacks route through it so list and map updates happen there. what=1 carries
     * a result list, 2 signals a failed locate, and 3 carries a location fix.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                case 1:
                    searching = false;
                    ArrayList<PositionInfo> positionInfos = (ArrayList<PositionInfo>) msg.obj;
                    // A null list leaves the previous rows in place but still refreshes the list
                    // and ends the pull indicator.
                    if (positionInfos != null) {
                        if (loadMore) {
                            positions.addAll(positionInfos);
                        } else {
                            positions = positionInfos;
                        }
                    }
                    if (adapter == null) {
                        createAdapter();
                        resultList.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Stops the pull-to-refresh spinner for both fresh and appended results.
                    resultList.onRefreshComplete();
                    break;
                case 2:
                    locating = false;
                    Toast.makeText(self, "定位失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    locating = false;
                    BDLocation bdLocation = (BDLocation) msg.obj;
                    if (bdLocation == null) {
                        return;
                    }
                    // Centers the map on the fix, then reverse-geocodes the same point; that chain
                    // ends in a nearby search, so the list fills around the device location.
                    showLocation(bdLocation.getLatitude(), bdLocation.getLongitude(), bdLocation.getRadius());
                    LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    reverseGeocode(latLng);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Coordinates count as supplied unless both equal the -180 sentinel, and this overrides the
     * boolean extra read first. Example: lat 39.9 with lng missing (-180) still sets hasInitData
     * true and centers on (39.9, -180).
     */
    private void readIntentExtras() {
        hasInitData = getIntent().getBooleanExtra("key_intent_has_init_data", false);
        lat = getIntent().getDoubleExtra("key_intent_lat", -180.0);
        lng = getIntent().getDoubleExtra("key_intent_lng", -180.0);
        if (lat == -180.0 && lng == -180.0) {
            hasInitData = false;
        } else {
            hasInitData = true;
        }
        city = getIntent().getStringExtra("key_intent_area");
        address = getIntent().getStringExtra("key_intent_address");
        name = getIntent().getStringExtra("key_intent_searchname");
        needRightButton = getIntent().getBooleanExtra("key_need_right_button", true);

        // Keyword searches need a non-empty city, so the default keeps them possible when the
        // caller passes none.
        if (StringUtil.isEmpty(city)) {
            city = "北京";
        }
    }

    /**
     * Returns the name of the first non-null POI near the geocoded point, or null when the list is
     * absent or holds only nulls.
     */
    private String firstPoiName(ReverseGeoCodeResult result) {
        if (result.getPoiList() != null) {
            for (int i = 0; i < result.getPoiList().size(); i++) {
                PoiInfo poiInfo = result.getPoiList().get(i);
                if (poiInfo != null) {
                    return poiInfo.name;
                }
            }
        }
        return null;
    }

    /**
     * Marks a query as in flight; the answer arrives asynchronously in the listener set up in
     * initGeoCoder.
     */
    private void reverseGeocode(LatLng latLng) {
        searching = true;
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    /**
     * Order matters: extras must be read before the topbar uses needRightButton. Both searchers
     * must exist before any search. initViews assigns mapView before initMap reads it, and initMap
     * sets baiduMap before initMapPosition uses it.
     */
    @Override
    protected void bindViews(View rootView) {
        inputMethodManager = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
        readIntentExtras();
        initTopbar();

        initPoiSearch();
        initGeoCoder();
        initViews();
        initMap();
        initMapPosition();
    }

    /**
     * Without caller coordinates it asks the device for a fix. With them it centers the map there
     * and searches nearby right away, using the caller's search name as the keyword.
     */
    private void initMapPosition() {
        if (!hasInitData) {
            startLocating();
        } else {
            moveMapTo(lat, lng);
            searchNearby(new LatLng(lat, lng), name);
        }

    }

    private void createAdapter() {
        adapter = new SearchResultAdapter();
    }

    /**
     * Mode 11 shows the map image and the search label again, hides the edit box and closes the
     * keyboard. Mode 12 only hides the map image. Every call, including unknown modes, empties the
     * current rows.
     */
    private void switchMode(int mode) {
        switch (mode) {
        case 11:
            mapImageView.setVisibility(View.VISIBLE);
            searchText.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            break;
        case 12:
            mapImageView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        // Clears the list in place, so the adapter keeps pointing at the same object and just
        // shows nothing until new results arrive.
        positions.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On success it stores district, coordinates, address, name and city of the geocoded point,
     * then chains a nearby search from there. On failure it only drops the searching flag, so the
     * list keeps its old rows.
     */
    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    district = result.getAddressDetail().district;
                    lat = result.getLocation().latitude;
                    lng = result.getLocation().longitude;
                    address = result.getAddress();
                    String poiName = firstPoiName(result);
                    // Uses the first POI's name when there is one, otherwise the street name, as
                    // the keyword for the following nearby search.
                    name = StringUtil.isEmpty(poiName) ? result.getAddressDetail().street : firstPoiName(result);
                    cityName = result.getAddressDetail().city;
                    searchNearby(result.getLocation(), name);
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
     * Turns each POI result into rows, skipping null entries and entries without a location. In
     * browsing mode on a fresh page it puts the current center first, already checked and
     * selected. Results go to the handler as message 1; a null result only resets the searching
     * flag and the refresh indicator.
     */
    private void initPoiSearch() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                if (poiResult != null) {
                    ArrayList<PositionInfo> positionInfos = new ArrayList<PositionInfo>();
                    if (poiResult.getAllPoi() != null) {
                        for (PoiInfo info : poiResult.getAllPoi()) {
                            if (info != null) {
                                LatLng latLng = info.location;
                                if (latLng != null) {
                                    PositionInfo pInfo = new PositionInfo(info.name, info.address, latLng.latitude,
                                            latLng.longitude, info.city, district);
                                    positionInfos.add(pInfo);
                                }
                            }
                        }
                    }
                    // The current-position row is added only for a first page in browsing mode,
                    // and only when both address and name are known; keyword results never get it.
                    if (searchMode == 11 && !loadMore) {
                        if (StringUtil.isNotEmpty(address) && StringUtil.isNotEmpty(name)) {
                            // the current map-center position goes first and is preselected
                            PositionInfo currentLocateInfo = new PositionInfo();
                            currentLocateInfo.address = address;
                            currentLocateInfo.name = name;
                            currentLocateInfo.setIsCheck(true);
                            currentLocateInfo.lat = lat;
                            currentLocateInfo.lng = lng;
                            currentLocateInfo.district = district;
                            currentLocateInfo.city = cityName;
                            selectedInfo = currentLocateInfo;
                            positionInfos.add(0, currentLocateInfo);
                        }
                    }
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = positionInfos;
                    handler.sendMessage(message);
                } else {
                    // Posted rather than run inline because it touches the list view, which must
                    // be changed on the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            searching = false;
                            resultList.onRefreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult result) {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult result) {
            }
        });
    }

    /**
     * Opens at zoom 15 without zoom buttons. Any ongoing pan or zoom sets searching. When movement
     * ends, the new center is reverse-geocoded, which leads to a nearby search, and the center pin
     * bounces.
     */
    private void initMap() {
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        MapStatusUpdate mapStateUpdate = MapStatusUpdateFactory.zoomTo(15.0F);
        baiduMap.animateMapStatus(mapStateUpdate);
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChange(MapStatus mapstatus) {
                searching = true;
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapstatus) {
                reverseGeocode(mapstatus.target);
                playBounceAnimation(centerImage);
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapstatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapstatus, int reason) {
            }
        });

    }

    private String getTitleText() {
        return "位置";
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(IdRes.topbar);
        // Shows a back button and, when the caller asked for it, a confirm button labeled with the
        // last of the three texts.
        topbar.setup(getTitleText(), true, false, needRightButton);
        if (needRightButton) {
            topbar.setButtonTexts("", "", "确定");
        }
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onExtra(View v) {
            }

            @Override
            public void onConfirm(View v) {
                // Confirm does nothing but a toast until a row is chosen, either the preselected
                // current position or one tapped in the list.
                if (selectedInfo == null) {
                    Toast.makeText(self, "请选择位置", Toast.LENGTH_SHORT).show();
                } else {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    returnResult(selectedInfo);
                }
            }

            @Override
            public void onBack(View v) {
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                // Back first leaves keyword mode if it is open; only a second back, with the edit
                // box hidden, closes the screen.
                if (closeSearchIfOpen()) {
                    return;
                }
                finish();
            }
        });
    }

    /**
     * Returns true when it consumed the back action. It then hides the edit box, switches to
     * browsing mode, clears the selection and reruns the nearby search at the last known center
     * with the current name. Both the topbar back button and the system back key use it.
     */
    private boolean closeSearchIfOpen() {
        if (searchEdit.getVisibility() == View.VISIBLE) {
            searchEdit.setVisibility(View.INVISIBLE);
            searchMode = 11;
            selectedInfo = null;
            switchMode(11);
            searchNearby(new LatLng(lat, lng), name);
            return true;
        }
        return false;
    }


    /**
     * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView nameView;
        TextView addressView;
        TextView tipsView;
        ImageView checkIcon;
    }

    /**
     * Reads `positions` directly on every call, so after the handler swaps the list a single
     * notifyDataSetChanged shows the new rows.
     */
    private class SearchResultAdapter extends BaseAdapter {
        ViewHolder holder;

        @Override
        public int getCount() {
            return positions.size();
        }

        @Override
        public Object getItem(int position) {
            return positions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated and its holder stored as the tag; a recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(self).inflate(LayoutIds.item_search_location, null);
                holder = new ViewHolder();
                holder.addressView = (TextView) convertView.findViewById(IdRes.item_address);
                holder.nameView = (TextView) convertView.findViewById(IdRes.item_name);
                holder.checkIcon = (ImageView) convertView.findViewById(IdRes.item_check);
                holder.tipsView = (TextView) convertView.findViewById(IdRes.item_name_tips);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The tip label appears on row 0 in browsing mode, where onGetPoiResult puts the
            // current-position row whenever it has both address and name.
            holder.tipsView.setVisibility(position == 0 && searchMode == 11 ? View.VISIBLE : View.GONE);
            holder.addressView.setText(positions.get(position).getAddress());
            holder.nameView.setText(positions.get(position).getName());
            // The icon reflects each row's isCheck flag, which the item click handler keeps to a
            // single checked row.
            holder.checkIcon.setImageResource(positions.get(position).isCheck() ? DrawableIds.icon_location_checked
                    : DrawableIds.icon_location_unckeced);
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    private void initViews() {
        searchWrapper = (RelativeLayout) findViewById(IdRes.search_wrapper);
        searchEdit = (EditText) findViewById(IdRes.EditText_Search);
        searchText = (TextView) findViewById(IdRes.Text_Search);
        searchClickArea = (RelativeLayout) findViewById(IdRes.search_wrapper);
        searchImage = (ImageView) findViewById(IdRes.search_image);
        mapImageView = findViewById(IdRes.map_img_view);
        locateButton = (Button) findViewById(IdRes.current_location);
        mapView = (MapView) findViewById(IdRes.map_baidu);
        resultList = (PullToRefreshListView) findViewById(IdRes.search_result_list);
        centerImage = (ImageView) findViewById(IdRes.center_img);

        // Re-locates the device; the fix re-centers the map and starts the reverse-geocode chain.
        locateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startLocating();
            }
        });

        searchImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        searchClickArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while a query is running; otherwise it opens keyword mode, drops the
                // selection and raises the keyboard.
                if (!searching) {
                    searchEdit.setVisibility(View.VISIBLE);
                    searchMode = 12;
                    selectedInfo = null;
                    switchMode(searchMode);
                    inputMethodManager.showSoftInput(searchEdit, 2);
                }
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!searching) {
                    searchEdit.setVisibility(View.VISIBLE);
                    searchMode = 12;
                    selectedInfo = null;
                    switchMode(searchMode);
                    inputMethodManager.showSoftInput(searchEdit, 2);
                }

            }
        });

        searchWrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Besides opening keyword mode, it swaps the label for the edit box and focuses it
                // with the cursor at the start before showing the keyboard.
                if (!searching) {
                searchText.setVisibility(View.GONE);
                searchEdit.setSelection(0);
                searchEdit.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                searchEdit.setCursorVisible(true);
                searchEdit.setSelection(0);
                searchEdit.setCursorVisible(true);
                searchMode = 12;
                selectedInfo = null;
                switchMode(searchMode);

                inputMethodManager.showSoftInput(searchEdit, 2);
                }

            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = searchEdit.getText().toString();

                // Every non-empty edit starts a new first-page city search. Clearing the text
                // sends nothing, so the last results stay on screen.
                if (StringUtil.isNotEmpty(keyword)) {
                    Log.v("TAG", "str === " + keyword);
                    searchKeyword(keyword);
                }
            }
        });

        // On first setup it makes an empty list and adapter so getCount never sees a null list
        // before results arrive.
        if (positions == null) {
            positions = new ArrayList<PositionInfo>();
            createAdapter();

            resultList.setAdapter(adapter);
        }

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count its header views
            	position = position - resultList.getRefreshableView().getHeaderViewsCount();
                // Example: with one header view, raw position 1 becomes index 0, and tapping the
                // header gives -1, which is rejected here.
                if (position < 0 || position >= positions.size()) {
                    return;
                }
                PositionInfo info = positions.get(position);
                // Tapping a row that is already checked changes nothing except a redraw. A new row
                // becomes the selection and every other row is unchecked.
                if (!info.isCheck()) {
                    selectedInfo = info;
                    info.setIsCheck(true);

                    for (int i = 0; i < positions.size(); i++) {
                        if (i != position) {
                            positions.get(i).setIsCheck(false);
                        }
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Drops any marker, turns on the my-location layer and starts the shared locator. Fixes and
     * failures are passed to the handler as messages 3 and 2, so map work runs on its thread. The
     * address callback writes the field directly.
     */
    private void startLocating() {
        clearMarker();
        baiduMap.setMyLocationEnabled(true);
        locationHelper = BaiduLocator.getInstance();
        locationHelper.start(self);
        locationHelper.setLocationCallback(new BaiduLocator.LocationUpdateCallback() {

            @Override
            public void onLocation(BDLocation location) {
                handler.obtainMessage(3, location).sendToTarget();
            }

            @Override
            public void onFailure(Location location, String errorMsg) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onAddressResolved(String address) {
                SearchLocationAct.this.address = address;
            }

            @Override
            public void onLocationResolved(Location location) {

            }
        });
        locationHelper.requestLocationPermission(this);

    }

    /**
     * Treats the point as exact by using an accuracy of 0.
     */
    private void moveMapTo(double latitude, double longitude) {
        showLocation(latitude, longitude, 0);
    }

    /**
     * Updates the my-location data, with accuracy as a radius in meters, and animates the map
     * center to the point.
     */
    private void showLocation(double latitude, double longitude, float accuracy) {
        myLocationData = new MyLocationData.Builder().accuracy(accuracy)
                // 设置定位数据的精度信息，单位：米
                .latitude(latitude).longitude(longitude).build();
        MapStatusUpdate mapStateUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        baiduMap.setMyLocationData(myLocationData);
        if (mapStateUpdate != null) {
            baiduMap.animateMapStatus(mapStateUpdate);
        }
    }

    private void clearMarker() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    /**
     * Always starts a fresh keyword search at page 0, so results replace the list instead of
     * extending it.
     */
    private void searchKeyword(String keyword) {
        searchInCity(keyword, 0);
        loadMore = false;
    }
    /**
     * Sends nothing when the keyword or city is empty, leaving searching unchanged. Otherwise it
     * asks for page `page` with 20 results.
     */
    private void searchInCity(String keyword, int page) {
        if (StringUtil.isNotEmpty(keyword) && StringUtil.isNotEmpty(city)) {
        	searching = true;
        	poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword).pageCapacity(20).pageNum(page));
        }
    }

    /**
     * Always starts a fresh nearby search at page 0, so results replace the list and get the
     * current-position row in browsing mode.
     */
    private void searchNearby(LatLng location, String keyword) {
        searchNearbyPage(location, keyword, 0);
        loadMore = false;
    }

    /**
     * Searches within 2000 m of the point, 20 results per page, filtered by the keyword. Any
     * exception thrown while building or sending the request is printed and swallowed.
     */
    private void searchNearbyPage(LatLng location, String keyword, int page) {
        try {
            searching = true;
            PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption().location(location).pageCapacity(20)
                    .pageNum(page).radius(2000).keyword(keyword);
            poiSearch.searchNearby(nearbySearchOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current selection, or finishes without a result when nothing is chosen.
     */
    public void complete(View view) {
        returnResult(selectedInfo);
    }

    @Override
    public void onBackPressed() {
        // Like the topbar back button, the system back key first leaves keyword mode if it is
        // open.
        if (closeSearchIfOpen()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Frees the map view and both search objects, which were created for this screen in bindViews.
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
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Asks LocationHelper for a location refresh each time the activity's fragments resume.
        LocationHelper.requestLocationRefresh(this);
    }

    @Override
    protected void onStop() {
        // the locator is only created once locating has been started
        if (locationHelper != null) {
            // Stopping and detaching the callback means no fix or failure messages reach the
            // handler after the screen is stopped.
            locationHelper.stop();
            locationHelper.setLocationCallback(null);
        }
        super.onStop();
    }

    /**
     * One row of the result list. isCheck carries the selection mark that the adapter draws and
     * the item click handler updates.
     */
    public class PositionInfo implements Serializable {
        private static final long serialVersionUID = 0L;
        private String name;
        private String address;
        private double lat;
        private double lng;
        private boolean isCheck;
        private String city;
        private String district;

        public PositionInfo() {
        }

        public PositionInfo(String name, String address, double lat, double lng, String city, String district) {
            super();
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
            this.city = city;
            this.district = district;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setIsCheck(boolean isCheck) {
            this.isCheck = isCheck;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

    }

    @Override
    protected int getLayoutId2() {
        return LayoutIds.act_search_location;
    }
}
