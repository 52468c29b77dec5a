/*
 * Shows nearby posts on a map screen: a map header with a horizontal list of type-3 posts sits
 * above a vertical list of the other posts, and a full-screen map mode adds a bottom horizontal
 * list of all posts. A location fix, or a finished user map move, sets the query center. loadPosts
 * then sends that center and a radius, measured from the center to the screen corner, to the
 * server, and splits the reply into allPosts, shortPosts and longPosts, which the three adapters
 * read directly. refreshAdapters redraws the lists and every map marker; each post marker carries
 * its index, so marker taps, list scrolling and highlightPost can find each other. The
 * suppressMapEvents flag marks camera moves made by the code itself, so that
 * onMapStatusChangeFinish does not clear and reload the lists for them. bindViews(View) must run
 * bindViews, initData and initHeaderView in that order, because the header setup uses the lists,
 * adapters and handler that initData creates.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import http.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.ResolveHorizontalTouchConflictRecyclerView;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.FindMapAdapter;
import com.calnonia.ismpbc.adapter.FindMapShortAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.util.AppointmentCache;
import com.calnonia.ismpbc.util.AppointmentMsgController;
import com.calnonia.ismpbc.util.BitmapSaver;
import com.calnonia.ismpbc.view.PublicEngagementDialog;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.OSUtils;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import app.account.BaseApplication;
import app.location.LocationHelper;
import app.location2.BaiduLocator;
import app.task2.NamedThreadFactory;
import statusbar.StatusBarHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both long-click listener interfaces are served by the single onItemLongClick below, so a long
 * press in any of the three lists opens the same report menu.
 */
public class FindMapActivity extends BaseActivity implements View.OnClickListener, FindMapAdapter.OnItemLongClickListener,  FindMapShortAdapter.OnShortItemLongClickListener {
    private RelativeLayout topLayout;
    private ImageView backButton;
    private ImageView rightButton;
    private ImageView publishButton;
    /**
     * Set to true when the user finishes moving the map and reset to false when a post load
     * succeeds.
     */
    private boolean mapDirty = false;
    private BaiduLocator locator;
    private BaiduMap baiduMap;
    private TextureMapView mapView;
    /**
     * 信息列表
     */
    private RecyclerView postList;
    //二级列表
    private ResolveHorizontalTouchConflictRecyclerView topList;
    //地图全屏下的二级列表
    private RecyclerView bottomList;
    private SpringView refreshView;
    /**
     * True while a location request is running; startLocation returns early while it is set, and
     * onMapStatusChangeFinish does not start the map idle timer while it is set.
     */
    private boolean locating;
    private RelativeLayout noShortLayout;
    /**
     * 地图中心点
     */
    private LatLng mapCenter;
    /**
     * Default query center, used until a location fix or a map move replaces it; loadPosts sends
     * centerLat and centerLng to the server.
     */
    private double centerLat = 39.963175;
    private double centerLng = 116.400244;
    /**
     * 我的位置
     */
    private double myLat = 0;
    /**
     * Stays at 0/0 until the first location fix. After that the callback never overwrites it, so
     * the own-location marker, pull-to-refresh and the locate button all use the first fix.
     */
    private double myLng = 0;
    private int pageNo = 1;
    /**
     * Page values sent unchanged with every query; paging works through the comma-separated
     * loadedIds rather than by raising pageNo.
     */
    private int pageSize = 98;
    /**
     * True from startLocation until the first map move finishes. While it is true, mapIdleDelay is
     * set to 0 so the first camera move loads posts without waiting.
     */
    private boolean initialLoad;
    private FindMapAdapter postAdapter;
    private FindMapShortAdapter topAdapter;
    private FindMapShortAdapter bottomAdapter;
    /**
     * Passed unchanged to the server query; nothing in this class changes it.
     */
    private int queryType = 0;
    private ImageView locationButton;
    private ImageView engagementButton;
    /**
     * 新消息提示
     */
    private LinearLayout messageLayout;
    private CircularImage newMessageLogo;
    private TextView messageCountText;
    /**
     * Last zoom reported by the map. initHeaderView reuses it when animateToCenter is false, so a
     * redraw keeps the user's zoom.
     */
    private float zoomLevel = 16f;
    /**
     * True after a pull-to-refresh or after a "no more data" toast; a map move by the user sets it
     * back to false. loadPosts also reads it to avoid repeating that toast.
     */
    private boolean animateToCenter;
    /**
     * Full-screen map mode: the map container fills the screen height, the bottom list is shown,
     * and marker taps select posts. Leaving it restores the 275 dp map.
     */
    private boolean fullScreenMode = false;
    private LinearLayout.LayoutParams mapLayoutParams;
    /**
     * Holds the single-thread executor made by startTicker; the null check there keeps a second
     * call from creating another one.
     */
    private ScheduledExecutorService scheduler;
    /**
     * The two timer flags are advanced by message 2 in UiHandler; the start of a user map gesture
     * clears both of them.
     */
    private boolean locationTiming = false;
    private boolean mapTiming = false;
    private RelativeLayout mapContainer;
    /**
     * Records whether the last horizontal scroll of the bottom list had dx > 0. The idle handler
     * uses it only when there are exactly two posts.
     */
    private boolean listScrolledDown = false;
    private TextView noLongText;
    private int latestMessageType = 0;//最新一条新消息的来源
    /**
     * Index in allPosts of the marker drawn in the enlarged state, or -1 when there is none;
     * highlightPost shrinks it again before enlarging a new one.
     */
    private int lastHighlightedPosition = -1;
    private int selectedPosition;//点击切换至全屏模式位置
    /**
     * Static, so the 1000 ms tap window in isDoubleClick is shared by every instance of this
     * activity.
     */
    private static long lastClickTime;

    /**
     * 已加载帖子的id，逗号分隔
     */
    private String loadedIds;

    /**
     * 半径km
     */
    private double lastDistance;
    /**
     * These three lists are the same instances the adapters were built with in initData
     * (bottomAdapter, postAdapter, topAdapter). Any clear or add must therefore be followed by a
     * notify or by refreshAdapters, or the lists on screen go stale.
     */
    private List<FindMap> allPosts;
    private List<FindMap> shortPosts;
    private List<FindMap> longPosts;
    private UiHandler uiHandler;
    /**
     * Milliseconds of map idle time before the handler reloads posts: 0 right after the first
     * location-driven move, otherwise 1500.
     */
    private static int mapIdleDelay = 1500;
    /**
     * Static flag set after a map-driven load. In loadPosts it forces the lists to be cleared and
     * redrawn; the success callback resets it.
     */
    private static boolean forceRefresh;
    /**
     * Both counters advance by 10 for each message 2 handled. Being static, they are shared across
     * instances of the activity.
     */
    private static long locationElapsed;
    private static long mapElapsed;
    private GroupReportModel reportModel;
    /**
     * Set by highlightPost: selfMarker is the marker of the newly selected post, and focusedMarker
     * is the marker of the previously highlighted post.
     */
    private Marker selfMarker = null;
    private Marker focusedMarker = null;

    /**
     * 为true时忽略地图状态变化事件
     */
    private boolean suppressMapEvents = false;

    /**
     * 是否已经数据加载完毕
     */
    private boolean hasLoadedOnce = false;

    /**
     * Captures the map area from the top-left corner to the map view's right and bottom edges. The
     * callback saves the bitmap and posts an intent carrying the saved path as "imgPath". It runs
     * after the map loads (message 998), after each post load (message 999) and after each
     * finished map move.
     */
    private void takeMapSnapshot() {
        Intent snapshotIntent = new Intent("com.calnonia.action.ACTION_LOCATION_UPDATA_BITMAP");
        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = mapView.getRight();
        rect.bottom = mapView.getBottom();

        BaiduMap.SnapshotReadyCallback todayCallback = new BaiduMap.SnapshotReadyCallback() {
        @Override
        public void onSnapshotReady(Bitmap bitmap) {
            SharedPrefUtils.getLongPref(self, "findMap",  "screenshottime", 0L);
            String bitmapPath = BitmapSaver.saveScreenshot(self, bitmap);
                snapshotIntent.putExtra("imgPath", bitmapPath);
                // The same intent is posted to this activity's eventBus and to the EventBus
                // default instance, so listeners on either bus receive it.
                eventBus.post(snapshotIntent);
                EventBus.getDefault().post(snapshotIntent);
            }
        };
        baiduMap.snapshotScope(rect, todayCallback);
    }

    /**
     * Fetches the appointment type list and stores the raw JSON string in the application object.
     * A failure only shows the server message as a toast.
     */
    private void listenForMessages() {
        AldeRioApi.loadAppointTypes(new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject object) {
                //保存约会类型列表
                GroupApplication.getInstance2().saveAppointTypeList(object.toString());
            }
        });
    }

    /**
     * Builds the list header: the map, the locate and engagement buttons, the new-message banner
     * and the horizontal list of type-3 posts. It then adds the header to postAdapter, moves the
     * camera, fills the banner, registers the map listeners and draws the markers. It relies on
     * the lists, adapters and uiHandler that initData creates.
     */
    private void initHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(self);
        View headerView = inflater.inflate(R.layout.layout_findmap_header, null);
        mapView = (TextureMapView) headerView.findViewById(R.id.mapView);
        mapContainer = (RelativeLayout) headerView.findViewById(R.id.rl_map);
        locationButton = (ImageView) headerView.findViewById(R.id.iv_location);
        engagementButton = (ImageView) headerView.findViewById(R.id.iv_engagement);

        //新消息提示
        messageLayout = (LinearLayout) headerView.findViewById(R.id.view_message);
        newMessageLogo = (CircularImage) headerView.findViewById(R.id.iv_new_message_logo);
        messageCountText = (TextView) headerView.findViewById(R.id.tv_message_num);

        noShortLayout = headerView.findViewById(R.id.cv_no_short);
        topList = headerView.findViewById(R.id.recycle_view_top);
        TextView topText = (TextView) headerView.findViewById(R.id.tv_long_time);
        noLongText = (TextView) headerView.findViewById(R.id.tv_no_long);

        // setMyLocationEnabled is switched off again in onDestroy.
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        // topAdapter shares the shortPosts list instance, so later changes to shortPosts appear
        // once it is notified.
        topAdapter = new FindMapShortAdapter(self, shortPosts);
        getTouchHelper().attachTo(topList);  //解决水平recycleview的滑动也和下拉刷新的上下滑冲突的问题
        topList.setLayoutManager(new LinearLayoutManager(self, LinearLayoutManager.HORIZONTAL, false));
        topList.setNestedScrollingEnabled(false);
        topList.setFocusableInTouchMode(false);
        topList.setAdapter(topAdapter);
        // The adapters use different display modes: 3 for this header list, 2 for the vertical
        // list and 1 for the full-screen bottom list.
        topAdapter.setDisplayMode(3);
        new LinearSnapHelper().attachToRecyclerView(topList);
        topAdapter.notifyDataSetChanged();

        // When loadedIds is empty, postList gets its adapter here; otherwise the adapter already
        // attached is only notified.
        if (StringUtil.isEmpty(loadedIds)) {
            postList.setAdapter(postAdapter);
        } else {
            postAdapter.notifyDataSetChanged();
        }
        if (postAdapter != null) {
            postAdapter.addHeaderView(headerView);
        }
        locationButton.setOnClickListener(this);
        engagementButton.setOnClickListener(this);
        // 新消息提示点击事件
        messageLayout.setOnClickListener(this);

        // The empty-state placeholders follow the current list sizes; refreshAdapters repeats this
        // check after every reload.
        if (shortPosts.size() == 0) {
            noShortLayout.setVisibility(View.VISIBLE);
        } else {
            noShortLayout.setVisibility(View.GONE);
        }
        if (longPosts.size() == 0) {
            noLongText.setVisibility(View.VISIBLE);
        } else {
            noLongText.setVisibility(View.GONE);
        }
        // After a pull-to-refresh the camera resets to zoom 16. Otherwise it keeps zoomLevel,
        // which the status listener records while the user drags.
        if (animateToCenter) {
            LatLng latLng = new LatLng(centerLat, centerLng);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(16.0f);
            if (baiduMap != null) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        } else {
            // 保持拖动地图后的缩放级别
            LatLng latLng = new LatLng(centerLat, centerLng);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(zoomLevel);
            if (baiduMap != null) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
        //新消息提示
        ArrayList<Appointment> appointmentList = AppointmentMsgController.getInstance().getUnreadAppointments();
        ArrayList<Appointment> InvitationList = AppointmentCache.getInstance().getUnreadAppointments();
        // The banner is hidden only when both unread lists are empty. Otherwise it shows the logo
        // of the newer first entry, and latestMessageType tells onClick which screen to open.
        if (appointmentList.size() <= 0 && InvitationList.size() <= 0) {
            // 没有新消息则不显示
            messageLayout.setVisibility(View.GONE);
        } else {
            messageLayout.setVisibility(View.VISIBLE);
            Appointment appointment = null;
            Appointment invitation = null;
            if (appointmentList.size() > 0) {
                appointment = appointmentList.get(0);
            }
            if (InvitationList.size() > 0) {
                invitation = InvitationList.get(0);
            }
            if (appointment != null && invitation != null) {
                // Ties in createTime go to the appointment, so latestMessageType becomes 0.
                if (appointment.getCreateTime() >= invitation.getCreateTime()) {
                    latestMessageType = 0;
                    ImageLoader2.getInstance().loadImage(self, newMessageLogo, appointment.getSender().getLogo());
                } else {
                    latestMessageType = 1;
                    ImageLoader2.getInstance().loadImage(self, newMessageLogo, invitation.getSender().getLogo());
                }
            } else if (appointment != null) {
                latestMessageType = 0;
                ImageLoader2.getInstance().loadImage(self, newMessageLogo, appointment.getSender().getLogo());
            } else if (invitation != null) {
                latestMessageType = 1;
                ImageLoader2.getInstance().loadImage(self, newMessageLogo, invitation.getSender().getLogo());
            }
            // Shows the combined count: for example, 2 unread appointments and 3 unread
            // invitations give "5条新消息".
            messageCountText.setText(appointmentList.size() + InvitationList.size() + "条新消息");
        }
        // The listeners must be set before refreshMarkers adds markers, so that marker taps and
        // map moves are handled from the start.
        setMapListeners();
        refreshMarkers();
    }

    /**
     * Wires the map, the bottom list and the three adapters. Camera changes drive reloads,
     * bottom-list scrolling drives the camera and marker highlight, and item taps and long presses
     * open the detail or report screens.
     */
    private void setMapListeners() {
        if (baiduMap != null) {
            // One second after the tiles finish loading, message 998 makes the handler take a
            // snapshot.
            baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    uiHandler.sendEmptyMessageDelayed(998, 1000);
                }
            });
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Marker taps do anything only in full-screen mode. They read the "position"
                    // extra stored on the marker, enlarge that marker and scroll the bottom list
                    // to the same index. The own-location marker carries cnt + 1, one past the
                    // last index, and the list scroll goes to that value as well.
                    if (fullScreenMode) {
                        Bundle postBundle = marker.getExtraInfo();
                        if (postBundle != null) {
                            selectedPosition = postBundle.getInt("position");
                            highlightPost(selectedPosition, lastHighlightedPosition);
                            if (bottomList.getVisibility() != View.VISIBLE) {
                                bottomList.setVisibility(View.VISIBLE);
                            }
                            bottomAdapter.notifyDataSetChanged();
                            bottomList.scrollToPosition(selectedPosition);
                        }
                    }

                    // Returning false leaves the tap unconsumed, so the map SDK still applies its
                    // default marker handling.
                    return false;
                }
            });
            baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                }

                @Override
                public void onMapPoiClick(MapPoi mapPoi) {

                }
            });
            baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

                @Override
                public void onMapStatusChange(MapStatus mapStatus) {
                    // Camera moves that the code starts itself do not overwrite the recorded
                    // center and zoom.
                    if (suppressMapEvents) return;
                    animateToCenter = false;
                    mapCenter = mapStatus.target;
                    zoomLevel = mapStatus.zoom;
                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                    // A suppressed move is consumed here: the flag is cleared and the lists are
                    // kept. Only moves made by the user fall through to the clear-and-reload path.
                    if (suppressMapEvents) {
                        suppressMapEvents = false;
                        return;
                    } else {
                        mapDirty = true;
                    }

                    // The lists are cleared and the adapters notified before the new query, so old
                    // posts never show at the new place. Clearing loadedIds makes the next query a
                    // fresh one rather than a load-more.
                    allPosts.clear();
                    longPosts.clear();
                    shortPosts.clear();
                    topAdapter.notifyDataSetChanged();
                    postAdapter.notifyDataSetChanged();
                    bottomAdapter.notifyDataSetChanged();
                    loadedIds = "";

                    mapCenter = mapStatus.target;
                    zoomLevel = mapStatus.zoom;
                    animateToCenter = false;
                    if (fullScreenMode) {
                        bottomList.setVisibility(View.VISIBLE);
                    } else {
                        bottomList.setVisibility(View.GONE);
                    }
                    // 第一次加载地图后直接加载
                    mapIdleDelay = initialLoad ? 0 : 1500;
                    // When no location request is running, the idle timer is restarted from 0. The
                    // handler then calls loadPosts once mapElapsed passes mapIdleDelay, in
                    // addition to the direct call below.
                    if (!locating) {
                        setMapTiming(true);
                        mapElapsed = 0;
                    }
                    // mapCenter has just been set to the new target, so this copies the new center
                    // into centerLat and centerLng before loadPosts builds the query.
                    syncCenterFromMap();
                    loadPosts();
                    forceRefresh = true;
                    initialLoad = false;

                    // This snapshot runs at once, before the new posts arrive; message 999 takes
                    // another one after the load finishes.
                    takeMapSnapshot();
                }

                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {
                    showWaiting();
                }

                // The overload with a reason code pauses both timers and dismisses the tip, except
                // during moves the code itself started.
                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                    if (suppressMapEvents) return;
                    // 暂停循环
                    locationTiming = false;
                    mapTiming = false;
                    dismissTipDelayed();
                }
            });
        }
        // When the bottom list stops scrolling, the map is centered on the chosen post and its
        // marker is enlarged. suppressMapEvents is set first so this camera move does not clear
        // and reload the lists.
        bottomList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (manager instanceof LinearLayoutManager) {
                        //阻止移动地图触发的事件
                        suppressMapEvents = true;
                        LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                        // 获取第一个可见view的位置
                        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                        // The target index is one less than the last visible item. For example,
                        // with items 2 and 3 visible, post 2 is chosen.
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition() - 1;
                        int currentPosition = lastVisibleItemPosition;
                        // There are two special cases. With exactly two posts, the scroll
                        // direction picks index 1 or 0. When the first visible item is the
                        // second-to-last post, the last post is chosen: with 5 posts and item 3
                        // first visible, index 4 is used.
                        if (allPosts.size() == 2) {
                            if (listScrolledDown) {
                                currentPosition = 1;
                            } else {
                                currentPosition = 0;
                            }
                        } else if (firstItemPosition == allPosts.size() - 2) {
                            // 如果滑到倒数第二项
                            currentPosition = allPosts.size() - 1;
                        } else {
                            currentPosition = lastVisibleItemPosition;
                        }
                        // The range check covers a result of -1, which occurs when the last
                        // visible position is 0.
                        if (currentPosition > -1 && currentPosition < allPosts.size()) {
                            FindMap findMap = allPosts.get(currentPosition);
                            // 移动地图中心到该帖子
                            LatLng latLng = new LatLng(findMap.getLat(), findMap.getLng());
                            MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(latLng);
                            // setMapStatus moves the camera without animation; the suppress flag
                            // set above makes the finish callback skip the reload.
                            baiduMap.setMapStatus(status);
                            highlightPost(currentPosition, lastHighlightedPosition);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll with dx <= 0, including dx == 0, counts as not scrolled down.
                if (dx > 0) {
                    listScrolledDown = true;
                } else {
                    listScrolledDown = false;
                }
            }
        });

        // Each click handler checks the index against the list its adapter was built on before
        // opening the detail screen for that post.
        bottomAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int postition) {
                if (postition >= 0 && postition < allPosts.size()) {
                    ActivityNavigator.openEngagementDetail(self, allPosts.get(postition).getId(), allPosts.get(postition).getMtype(), allPosts.get(postition));
                }
            }
        });
        topAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position < shortPosts.size()) {
                    ActivityNavigator.openEngagementDetail(self, shortPosts.get(position).getId(), shortPosts.get(position).getMtype(), shortPosts.get(position));
                }
            }
        });
        postAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position < longPosts.size()) {
                    ActivityNavigator.openEngagementDetail(self, longPosts.get(position).getId(), longPosts.get(position).getMtype(), longPosts.get(position));
                }
            }
        });
        postAdapter.setLongClickListener(this);
        topAdapter.setLongClickListener(this);
        bottomAdapter.setLongClickListener(this);
    }

    /**
     * Builds the marker view for one post and adds the marker only inside the image-load callback,
     * after the avatar loads or fails. Markers therefore appear one by one, some time after this
     * method returns.
     */
    private void addPostMarker(FindMap findMap, int position) {
        LayoutInflater mInflater = LayoutInflater.from(self);
        View markerView = mInflater.inflate(R.layout.layout_map_overlay, null);
        RelativeLayout layout = (RelativeLayout) markerView.findViewById(R.id.rl_overlay);

        CircularImage circularImageView = (CircularImage) markerView.findViewById(R.id.circle_img);
        ImageView mImageView = (ImageView) markerView.findViewById(R.id.iv_side);

        CusPersonLogoView cusPersonLogoView = (CusPersonLogoView) markerView.findViewById(R.id.cus_person_logo);
        if (cusPersonLogoView != null && findMap.getSender() != null) {
            cusPersonLogoView.bindContact(findMap.getSender());
        }

        // The collapsed marker is 52×67 dp; updateMarkerIcon later redraws it at 80×85 dp or
        // 100×105 dp.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dp2px(self, 52), ScreenUtil.dp2px(self, 67)));
        // The background differs for posts sent by the signed-in user and posts sent by others.
        if (findMap.getSender().getId() == GroupApplication.getInstance2().getUserId()) {
            mImageView.setBackgroundResource(R.drawable.bg_map_post_myself);
        } else {
            mImageView.setBackgroundResource(R.drawable.bg_map_post_other);
        }
        // Both callbacks draw the view into a bitmap only after the avatar is in place; on failure
        // the default avatar is used, so the marker is still created.
        ImageLoader2.getInstance().loadImageWithListener(self, circularImageView, findMap.getSender().getLogo(), new com.bumptech.glide.request.RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                circularImageView.setImageResource(R.drawable.app_default_search_logo_false);
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
                LatLng point = new LatLng(findMap.getLat(), findMap.getLng());
                // The zIndex is the post's index, and the extras hold "position" for marker taps
                // and "postInfo" for highlightPost's matching.
                MarkerOptions options = new MarkerOptions().position(point).icon(bitmap).zIndex(position).animateType(MarkerOptions.MarkerAnimateType.grow);
                Marker postMarker = (Marker) baiduMap.addOverlay(options);
                Bundle postBundle = new Bundle();
                postBundle.putInt("position", position);
                postBundle.putSerializable("postInfo", findMap);
                postMarker.setExtraInfo(postBundle);
                postMarker.setToTop();
                return false;
            }

            @Override
            public boolean onResourceReady(Object o, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                if (o != null && o instanceof Drawable) {
                    circularImageView.setImageDrawable((Drawable) o);
                }

                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
                LatLng point = new LatLng(findMap.getLat(), findMap.getLng());
                MarkerOptions options = new MarkerOptions().position(point).icon(bitmap).zIndex(position).animateType(MarkerOptions.MarkerAnimateType.grow);
                Marker postMarker = (Marker) baiduMap.addOverlay(options);
                Bundle postBundle = new Bundle();
                postBundle.putInt("position", position);
                postBundle.putSerializable("postInfo", findMap);
                postMarker.setExtraInfo(postBundle);
                postMarker.setToTop();
                return false;
            }
        });
    }

    /**
     * The null check means a repeated call returns without creating a second executor. The task
     * defined here posts message 2 only while the map timer or the location timer is running.
     */
    private void startTicker() {
        if (scheduler != null) return;

        TimerTask ticker = new TimerTask() {
            @Override
            public void run() {
                if (mapTiming || locationTiming) { //只有这两件事需要计时
                    uiHandler.sendEmptyMessage(2);
                }
            }
        };

        // The executor uses a single daemon thread whose name follows the pattern "post-pool-%d".
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory.ThreadFactoryBuilder().setNamePattern("post-pool-%d").setDaemon(true).build());
        scheduler = executor;
        synchronized (scheduler) {
        }
    }

    /**
     * Looks up the views of the activity layout; initData uses them right after.
     */
    private void bindViews() {
        topLayout = (RelativeLayout) findView(R.id.rl_top);
        backButton = (ImageView) findView(R.id.iv_back);
        publishButton = (ImageView) findView(R.id.iv_public);
        rightButton = (ImageView) findView(R.id.iv_right);
        refreshView = (SpringView) findView(R.id.swipeRefreshLayout);
        postList = (RecyclerView) findView(R.id.recycle_view_middle);
        bottomList = (RecyclerView) findView(R.id.recycle_view_bottom);
    }

    /**
     * Returns true when this call comes less than 1000 ms after the previous one. Every call
     * resets the timestamp, so a run of fast taps keeps returning true. For example, taps at
     * 10000, 10600 and 11500 ms return false, true (600 ms) and true (900 ms).
     */
    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        boolean tooFast = timeD < 1000;
        lastClickTime = time;
        return tooFast;
    }

    /**
     * Runs the timer ticks and snapshot requests on the main thread. The weak reference lets the
     * handler skip a message once the activity has been collected.
     */
    private class UiHandler extends Handler {
        private final WeakReference<FindMapActivity> activityRef;

        private UiHandler(FindMapActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FindMapActivity activity = activityRef.get();
            if (activity != null) {
                // The message codes are: 2 is a timer tick, 3 restarts the location timer, 998
                // means the map has loaded and 999 means a post load has finished.
                switch (msg.what) {
                    case 2: {
                        //每次计时前进10ms
                        if (activity.isLocationTiming()) {
                            // The location timer switches itself off once the counter passes 2000,
                            // which is 201 ticks of 10.
                            locationElapsed += 10;
                            if (locationElapsed > 2000) {
                                activity.setLocationTiming(false);
                            }
                        }
                        if (activity.isMapTiming()) {
                            mapElapsed += 10;
                            // With mapIdleDelay at 1500, the reload happens on the 151st tick,
                            // when mapElapsed reaches 1510. It stops the timer, copies the map
                            // center and loads posts as a forced refresh.
                            if (mapElapsed > mapIdleDelay) {
                                activity.showWaiting();
                                activity.setMapTiming(false);
                                activity.syncCenterFromMap();
                                activity.loadPosts();
                                forceRefresh = true;
                            }
                        }
                        break;
                    }
                    case 3: {
                        //重新启动一次定时
                        locationElapsed = 0;
                        // Sent by refreshMarkers on each redraw: the counter is zeroed and the
                        // location timer is started.
                        activity.setLocationTiming(true);
                        break;
                    }
                    // Both snapshot messages call takeMapSnapshot on this handler's outer
                    // instance.
                    case 998:
                        // 加载完瓦片图
                        takeMapSnapshot();
                        break;
                    case 999:
                        // 刷新帖子结束后截图
                        takeMapSnapshot();
                        break;
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts a location request once at a time. The callback moves the camera to the fix, saves
     * the address, and then always shows the waiting indicator and loads posts. Permission is
     * requested at the end of the method.
     */
    private void startLocation() {
        //防止重复启动
        if (locating) return;
        // Marks the next finished camera move as the first one, so mapIdleDelay becomes 0 for it.
        initialLoad = true;

        locating = true;

        locator = BaiduLocator.getInstance();
        // The locator is a shared instance; it is started only when it is not already running, but
        // the callback is replaced on every call.
        if (!locator.isStarted()) {
            // 启动定位
            locator.start(self);
        }

        locator.setLocationCallback(new BaiduLocator.LocationUpdateCallback() {
            @Override
            public void onLocationReady(Location location) {
            }

            @Override
            public void onLocation(BDLocation location) {
                try {
                    locating = false;
                    if (location != null) {
                        // Only the first fix sets the user's position; each later fix moves only
                        // the query center.
                        if (myLat == 0 && myLng == 0) {
                            myLat = location.getLatitude();
                            myLng = location.getLongitude();
                        }
                        centerLat = location.getLatitude();
                        centerLng = location.getLongitude();
                        LatLng latLng = new LatLng(centerLat, centerLng);
                        MapStatus.Builder builder = new MapStatus.Builder();
                        // A location fix uses zoom 14, while refresh and the header setup use 16.
                        builder.target(latLng).zoom(14.0f);
                        if (baiduMap != null) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                        }
                        String addr = location.getAddrStr();
                        String province = location.getProvince();
                        String city = location.getCity();
                        String district = location.getDistrict();
                        String cityCode = location.getDistrict();
                        String street = location.getStreetNumber();
                        // The location is saved with the address parts from the fix; cityCode is
                        // filled from getDistrict.
                        LocationHelper.saveLocation(self, centerLat, centerLng, addr, province, city, district, cityCode, street);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    stopLoading();
                }
                // A center of (-180, -180) is treated as missing location permission and shown as
                // a toast; the posts load still runs after it.
                if (centerLat == -180.0d && centerLng == -180.0d) {
                    locating = false;
                    showToast("未获取定位权限，通过设置-应用权限可开启位置定位");
                }
                showWaiting();
                loadPosts();
            }

            @Override
            public void onAddressReady(String address) {
            }

            // The fallback path clears the locating flag and stops loading, without querying
            // posts.
            @Override
            public void onFallback(Location last, String address) {
                locating = false;
                stopLoading();
            }
        });
        // Permission is requested after the callback is registered, so a granted request can
        // report to the new callback.
        locator.requestLocationPermission(this);
    }

    /**
     * Removes only the first post whose sender is the signed-in user. The break is needed because
     * removing during a for-each loop would make the iterator throw on its next step.
     */
    private void removeOwnPost(List<FindMap> postList) {
        for (FindMap findMapItem : postList) {
            if (findMapItem.getSender().getId() == GroupApplication.getInstance2().getUserId()) {
                postList.remove(findMapItem);
                break;
            }
        }
    }

    private void setMapTiming(boolean mapTiming) {
        this.mapTiming = mapTiming;
    }

    /**
     * Does nothing while mapCenter is null, which holds until the map reports its first status
     * change; the center then stays at the default or the location fix.
     */
    private void syncCenterFromMap() {
        if (mapCenter != null) {
            centerLat = mapCenter.latitude;
            centerLng = mapCenter.longitude;
        }
    }

    /**
     * Redraws an existing marker: state 0 is the enlarged, selected look and any other value is
     * the normal look. The new icon is set only after the avatar loads or fails; a null marker
     * only skips the icon update.
     */
    private void updateMarkerIcon(FindMap findMap, Marker postMarker, int currentState) {
        LayoutInflater mInflater = LayoutInflater.from(self);
        View markerView = mInflater.inflate(R.layout.layout_map_overlay, null);
        RelativeLayout layout = (RelativeLayout) markerView.findViewById(R.id.rl_overlay);
        CircularImage circularImageView = (CircularImage) markerView.findViewById(R.id.circle_img);
        ImageView imageView = (ImageView) markerView.findViewById(R.id.iv_side);

        if (findMap.getSender().getId() == GroupApplication.getInstance2().getUserId()) {
            imageView.setBackgroundResource(R.drawable.bg_map_post_myself);
        } else {
            imageView.setBackgroundResource(R.drawable.bg_map_post_other);
        }

        CusPersonLogoView cusPersonLogoView = (CusPersonLogoView) markerView.findViewById(R.id.cus_person_logo);
        if (cusPersonLogoView != null && findMap.getSender() != null) {
            cusPersonLogoView.bindContact(findMap.getSender());
        }

        // The enlarged form uses a 100×105 dp container with a 50 dp avatar; the normal form uses
        // 80×85 dp with a 40 dp avatar. In both, the avatar and logo views share the same layout
        // parameters.
        if (currentState == 0) {
            // 选中状态：放大标注
            RelativeLayout.LayoutParams circlrImageViewLayoutParam = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(self, 50), ScreenUtil.dp2px(self, 50));
            circlrImageViewLayoutParam.setMargins(ScreenUtil.dp2px(self, 25), ScreenUtil.dp2px(self, 23), 0, 0);
            circularImageView.setLayoutParams(circlrImageViewLayoutParam);
            cusPersonLogoView.setLayoutParams(circlrImageViewLayoutParam);

            RelativeLayout.LayoutParams imgViewLayoutParam = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(self, 100), ScreenUtil.dp2px(self, 100));
            imgViewLayoutParam.setMargins(0, ScreenUtil.dp2px(self, 5), 0, 0);
            imageView.setLayoutParams(imgViewLayoutParam);//设置图片布局参数
            layout.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.dp2px(self, 100), ScreenUtil.dp2px(self, 105)));
        } else {
            RelativeLayout.LayoutParams circlrImageViewLayoutParam = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(self, 40), ScreenUtil.dp2px(self, 40));
            circlrImageViewLayoutParam.setMargins(ScreenUtil.dp2px(self, 20), ScreenUtil.dp2px(self, 18), 0, 0);
            circularImageView.setLayoutParams(circlrImageViewLayoutParam);
            cusPersonLogoView.setLayoutParams(circlrImageViewLayoutParam);

            RelativeLayout.LayoutParams imgViewLayoutParam = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(self, 80), ScreenUtil.dp2px(self, 80));
            imgViewLayoutParam.setMargins(0, ScreenUtil.dp2px(self, 5), 0, 0);
            imageView.setLayoutParams(imgViewLayoutParam);//设置图片布局参数
            layout.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.dp2px(self, 80), ScreenUtil.dp2px(self, 85)));
        }

        // Only the selected marker is raised above the others; the restored marker keeps its
        // stacking order.
        if (currentState == 0 && postMarker != null) {
            postMarker.setToTop();
        }
        ImageLoader2.getInstance().loadImageWithListener(self, circularImageView, findMap.getSender().getLogo(), new com.bumptech.glide.request.RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                circularImageView.setImageResource(R.drawable.app_default_search_logo_false);
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
                if (bitmap != null && postMarker != null) {
                    postMarker.setIcon(bitmap);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object o, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                if (o != null && o instanceof Drawable) {
                    circularImageView.setImageDrawable((Drawable) o);
                }

                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
                if (bitmap != null && postMarker != null) {
                    postMarker.setIcon(bitmap);
                }
                return false;
            }
        });
    }

    /**
     * Enlarges the marker of allPosts[currentPosition] and shrinks the marker of the previous
     * index. Markers are found in the screen region below the top 80 dp. If no marker lies in that
     * region, nothing changes, including lastHighlightedPosition.
     */
    private void highlightPost(int currentPosition, int lastHighlightedPosition) {

        if (baiduMap != null) {
            // The two corners span from the right edge at 80 dp down to the left edge at the
            // bottom of the screen; the projection turns them into map coordinates.
            Point point = new Point(KeyboardUtil.getWidth(self), ScreenUtil.dp2px(self, 80));
            Point point2 = new Point(0, KeyboardUtil.getHeight(self));
            if (baiduMap.getProjection() != null) {
                LatLng latLng = baiduMap.getProjection().fromScreenLocation(point);
                LatLng latLng2 = baiduMap.getProjection().fromScreenLocation(point2);
                LatLngBounds latLngBounds = new LatLngBounds.Builder().include(latLng).include(latLng2).build();
                List<Marker> markers = baiduMap.getMarkersInBounds(latLngBounds);
                FindMap selectedFindMap = null;
                FindMap lastHighlightedFindMap = null;
                // Indexes outside allPosts, such as -1 at start, leave the matching post null, so
                // that side of the update is skipped.
                if (currentPosition > -1 && currentPosition < allPosts.size()) {
                    selectedFindMap = allPosts.get(currentPosition);
                }
                if (lastHighlightedPosition > -1 && lastHighlightedPosition < allPosts.size()) {
                    lastHighlightedFindMap = allPosts.get(lastHighlightedPosition);
                }

                if (markers != null && markers.size() != 0) {
                    for (int i = 0; i < markers.size(); i++) {
                        Marker postMarker = markers.get(i);
                        // Markers are matched through the "postInfo" extra: the own-location
                        // marker holds a MyRecord and is skipped.
                        Object object = postMarker.getExtraInfo().getSerializable("postInfo");
                        if (object instanceof FindMap) {
                            FindMap findMap = (FindMap) object;
                            // Markers are matched by FindMap.getCurrentPosition, which loadPosts
                            // sets to the index within allPosts.
                            if (selectedFindMap != null && selectedFindMap.getCurrentPosition() == findMap.getCurrentPosition()) {
                                selfMarker = postMarker;
                            }
                            if (lastHighlightedFindMap != null && lastHighlightedFindMap.getCurrentPosition() == findMap.getCurrentPosition()) {
                                focusedMarker = postMarker;
                            }
                        } else if (!(object instanceof MyRecord)) {
                            // A marker whose extra is neither a FindMap nor a MyRecord is taken as
                            // the marker to restore.
                            focusedMarker = postMarker;
                        }
                    }
                    // The previous marker is restored only when the selection changes, so repeated
                    // calls for the same index leave it enlarged.
                    if (this.lastHighlightedPosition != currentPosition) {
                        if (lastHighlightedFindMap != null) {
                            updateMarkerIcon(lastHighlightedFindMap, focusedMarker, 1);//恢复前一个标注
                        }
                        this.lastHighlightedPosition = currentPosition;
                    }
                    // The selected marker is redrawn on every call, even when the index has not
                    // changed.
                    if (selectedFindMap != null) {
                        updateMarkerIcon(selectedFindMap, selfMarker, 0); //放大当前标注
                    }
                }
            }
        }
    }

    /**
     * 删除所有地图标注，添加自己的位置和帖子标注
     */
    private void refreshMarkers() {
        // Clearing the map removes every overlay, so all markers are rebuilt from allPosts on each
        // call.
        baiduMap.clear();
        int cnt = allPosts.size();

        // Each redraw also restarts the location timer through message 3.
        uiHandler.sendEmptyMessage(3);

        //加入自己的位置
        BitmapDescriptor bmp = BitmapDescriptorFactory.fromResource(R.drawable.icon_current_location);

        // The own-location marker sits at myLat and myLng, with zIndex and "position" set to cnt +
        // 1, one past the last post index. For example, with 3 posts it gets 4 while the posts get
        // 2, 1 and 0.
        MarkerOptions option = new MarkerOptions().position(new LatLng(myLat, myLng)).icon(bmp);
        Marker myPostMarker = (Marker) baiduMap.addOverlay(option.zIndex(cnt + 1).animateType(MarkerOptions.MarkerAnimateType.grow));
        Bundle postBundle = new Bundle();
        postBundle.putInt("position", cnt + 1);
        postBundle.putSerializable("postInfo", new MyRecord());
        myPostMarker.setExtraInfo(postBundle);
        myPostMarker.setToTop();

        // Posts are added from last to first, each with its own index; their images load on their
        // own, so the order they appear in may differ.
        for (int i = cnt - 1; i > -1; i--) {
            FindMap post = allPosts.get(i);
            addPostMarker(post, i);
        }
    }

    public boolean isLocationTiming() {
        return locationTiming;
    }

    private void setLocationTiming(boolean locationTiming) {
        this.locationTiming = locationTiming;
    }

    public boolean isMapTiming() {
        return mapTiming;
    }

    /**
     * Notifies every adapter that exists, updates both empty placeholders and then rebuilds all
     * markers, so the map and the lists show the same data.
     */
    private void refreshAdapters() {
        if (topAdapter != null) {
            topAdapter.notifyDataSetChanged();
        }
        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
        if (bottomAdapter != null) {
            bottomAdapter.notifyDataSetChanged();
        }
        if (shortPosts.size() == 0) {
            noShortLayout.setVisibility(View.VISIBLE);
        } else {
            noShortLayout.setVisibility(View.GONE);
        }
        if (longPosts.size() == 0) {
            noLongText.setVisibility(View.VISIBLE);
        } else {
            noLongText.setVisibility(View.GONE);
        }
        refreshMarkers();
    }

    /**
     * Creates the three shared lists, both adapters built here and the handler, then starts
     * location, the ticker and the type download, and finally wires pull-to-refresh. The handler
     * must exist before startLocation, because its callback ends in loadPosts, which sends message
     * 999.
     */
    private void initData() {
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        allPosts = new ArrayList<>();
        shortPosts = new ArrayList<>();
        longPosts = new ArrayList<>();

        postList.setLayoutManager(new LinearLayoutManager(self, LinearLayoutManager.VERTICAL, false));
        postList.setNestedScrollingEnabled(false);
        postList.setFocusableInTouchMode(false); //防止定位自动到底部
        // postAdapter is built here but attached to postList in initHeaderView, together with the
        // header view.
        postAdapter = new FindMapAdapter(self, longPosts);
        postAdapter.setDisplayMode(2);

        bottomList.setLayoutManager(new LinearLayoutManager(self, LinearLayoutManager.HORIZONTAL, false));
        bottomList.setNestedScrollingEnabled(false);
        bottomList.setFocusableInTouchMode(false);
        // bottomAdapter is built on allPosts, so the full-screen list covers both post types.
        bottomAdapter = new FindMapShortAdapter(self, allPosts);
        bottomAdapter.setDisplayMode(1);

        new LinearSnapHelper().attachToRecyclerView(bottomList);
        bottomList.setAdapter(bottomAdapter);

        refreshView.setFooter(new SpringFooterView(self));
        refreshView.setHeader(new SpringHeaderView(self));
        uiHandler = new UiHandler(FindMapActivity.this);

        startLocation();
        startTicker();
        listenForMessages();

        // Pull-to-refresh and load-more set suppressMapEvents, so the camera moves they cause do
        // not trigger a second clear-and-reload.
        refreshView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to the user's first fix at zoom 16, clears the lists and
                // loadedIds, and sets hasLoadedOnce to false so the next success redraws
                // everything.
                suppressMapEvents = true;
                centerLat = myLat;
                centerLng = myLng;
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(new LatLng(centerLat, centerLng)).zoom(16.0f);
                if (baiduMap != null) {
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                loadedIds = "";
                hasLoadedOnce = false;
                shortPosts.clear();
                longPosts.clear();
                allPosts.clear();
                animateToCenter = true;
                loadPosts();
            }

            @Override
            public void onLoadMore() {
                suppressMapEvents = true;
                loadedIds = "";
                // Builds the exclusion list without a trailing comma: ids 5, 8 and 9 give "5,8,9".
                for (int i = 0; i < allPosts.size(); i++) {
                    loadedIds += allPosts.get(i).getId() + (i == allPosts.size() - 1 ? "" : ",");
                }
                Log.d("test", "onLoadmore: ----->" + loadedIds);
                animateToCenter = false;
                loadPosts();
                // Pulling is disabled until the load ends; both loadPosts callbacks enable it
                // again.
                refreshView.setEnable(false);
            }
        });
    }


    /**
     * Returns the distance in km from the map center to the map point at the screen's top-left
     * corner; DistanceUtil gives meters, so it divides by 1000. For example, 2500 m gives 2.5. It
     * returns -1 while mapCenter is null and 10 when the map or its projection is missing.
     */
    private double getCenterDistance() {
        if (mapCenter == null) return -1;

        if (baiduMap != null && baiduMap.getProjection() != null) {
            Point point = new Point();

            point.x = 0;
            point.y = 0;
            LatLng middleLeftLatlng = baiduMap.getProjection().fromScreenLocation(point);

            return DistanceUtil.getDistance(mapCenter, middleLeftLatlng) / 1000;
        }

        return 10;
    }

    private void loadPosts() {

        // The radius is computed again on every load, so it follows the current zoom.
        lastDistance = getCenterDistance();

        // The query carries the paging values, the ids to exclude, the center, the radius and
        // queryType. Both callbacks clear suppressMapEvents, dismiss the tip and end the refresh
        // state.
        AldeRioApi.loadFindMaps(pageNo, pageSize, loadedIds, centerLat, centerLng, lastDistance, queryType, -1L, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                suppressMapEvents = false;
                dismissTipDelayed();
                refreshView.onFinishFreshAndLoad();
                refreshView.setEnable(true);
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject object) {
                if (mapDirty) {
                    mapDirty = false;
                }
                JSONArray findMaps = object.optJSONArray("list");
                // The lists are kept, and new results appended, only when this is not a forced
                // refresh and suppressMapEvents is set, as for load-more. Every other load
                // replaces the lists.
                if (forceRefresh || !suppressMapEvents) {
                    allPosts.clear();
                    shortPosts.clear();
                    longPosts.clear();
                }
                if (findMaps != null && findMaps.length() > 0) {
                    for (int i = 0; i < findMaps.length(); i++) {
                        // Each post's currentPosition is its index in allPosts; highlightPost
                        // compares these values to match markers to posts.
                        FindMap findMap = new FindMap(findMaps.optJSONObject(i));
                        findMap.setCurrentPosition(allPosts.size());
                        allPosts.add(findMap);
                        // Type 3 posts go to the horizontal header list and all other types to the
                        // vertical list; every post also goes to allPosts.
                        if (findMap.getMtype() == 3) {
                            shortPosts.add(findMap);
                        } else {
                            longPosts.add(findMap);
                        }
                    }
                }
                //全屏模式加载结果到底部列表
                if (fullScreenMode) {
                    // In full-screen mode every result redraws the lists and markers and keeps the
                    // bottom list visible.
                    bottomList.setVisibility(View.VISIBLE);
                    refreshAdapters();
                } else {
                    //刚进入的时候
                    if (!hasLoadedOnce) {
                        // The first success after start-up or a refresh always redraws fully, even
                        // when the result is empty.
                        refreshAdapters();
                        hasLoadedOnce = true;
                    } else {
                        // Later results with items only notify the two main lists; the markers are
                        // rebuilt only in the forced case below.
                        if (findMaps != null && findMaps.length() != 0) {
                            if (topAdapter != null) {
                                topAdapter.notifyDataSetChanged();
                            }
                            if (postAdapter != null) {
                                postAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty page shows "没有更多数据" once, because animateToCenter is then
                            // set true, which blocks the toast until a map move clears it.
                            if (hasLoadedOnce && !forceRefresh && !animateToCenter) {
                                ToastUtil.showToast("没有更多数据");
                                animateToCenter = true;
                            }
                        }
                        if (forceRefresh && findMaps != null && findMaps.length() != 0) {
                            refreshAdapters();
                        }
                    }
                }
                // Both flags are reset here, so the next user map move starts from a clean state.
                forceRefresh = false;
                suppressMapEvents = false;
                dismissTipDelayed();
                refreshView.onFinishFreshAndLoad();
                //停止加载，恢复下拉刷新控件
                refreshView.setEnable(true);

                // The snapshot waits 1.5 s so newly added markers, whose icons load on their own,
                // are more likely to be on the map.
                uiHandler.sendEmptyMessageDelayed(999, 1500);
            }
        });
    }

    @Override
    protected void initStatusBar() {
        // Pads the top bar below the status bar and switches to dark status bar icons.
        StatusBarHelper.setStatusBarPadding(this, 0, topLayout);
        StatusBarHelper.setLightStatusBar(this);
    }

    /**
     * The three setup calls depend on each other, so their order must stay: views, then data and
     * adapters, then the header.
     */
    @Override
    protected void bindViews(View view) {
        bindViews();
        initData();
        initHeaderView();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResult) {
        // A missing grant only shows a toast; the base class still handles the result.
        if (!hasAllPermissions(grantResult)) {
            showToast("需要定位权限");
        }
        return super.onPermissionsResult(requestCode, permissions, grantResult);
    }

    /**
     * Opens a one-item menu; choosing it stores a report model for the post and its sender and
     * opens the report screen with type 3.
     */
    @Override
    public void onItemLongClick(long postId, long sender, int position) {
        String[] menuItems = {"投诉"};
        ListMenuDialog menuDialog = new ListMenuDialog(self, menuItems, false);
        menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int which) {
                //投诉
                reportModel = new GroupReportModel(postId, sender, position);
                ActivityNavigator.openReport(self, 3, reportModel);
            }
        });
        menuDialog.showAtBottom();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mapView != null && mapView.getParent() != null) {
            // Touches on the map area, meaning anywhere in full-screen mode or within the top 275
            // dp otherwise, stop the map's parent from intercepting, so map drags are not taken by
            // the scrolling list.
            if (fullScreenMode || ev.getY() < ScreenUtil.dp2px(self, 275)) {
                if (mapView.getParent() != null) {
                    mapView.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置退出动画
     */
    @Override
    public void finish() {
        // The exit animation slides the screen out to the bottom.
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1001 comes from the create-post screen opened by the publish dialog. The new post
        // replaces the user's first existing post in its type list and in allPosts, is put at
        // index 0, and the screen leaves full-screen mode.
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            fullScreenMode = false;
            bottomList.setVisibility(View.GONE);
            FindMap findMap = (FindMap) data.getSerializableExtra("findMap");
            if (findMap.getMtype() == 3) {
                // The post's mtype decides which list gets it, the same split that loadPosts uses.
                removeOwnPost(shortPosts);
                shortPosts.add(0, findMap);
            } else {
                removeOwnPost(longPosts);
                longPosts.add(0, findMap);
            }
            removeOwnPost(allPosts);
            allPosts.add(0, findMap);
            refreshAdapters();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back leaves full-screen mode and restores the 275 dp map; outside full-screen mode
            // it closes the screen.
            case R.id.iv_back:
                if (fullScreenMode) {
                    fullScreenMode = false;
                    bottomList.setVisibility(View.GONE);
                    if (locationButton != null) {
                        locationButton.setVisibility(View.GONE);
                    }
                    mapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(self, 275));
                    mapContainer.setLayoutParams(mapLayoutParams);
                } else {
                    finish();
                }
                break;
            case R.id.iv_public:
                // When the app shows its invite-code dialog, publishing stops here.
                if (BaseApplication.getInstance().showInviteCodeDialog(self))
                    return;
                PublicEngagementDialog publicEngagementDialog = new PublicEngagementDialog(self);
                publicEngagementDialog.setListener(new PublicEngagementDialog.EngagementListener() {
                    @Override
                    public void onShortTime() {
                        // Both choices open the create screen with request code 1001; 3 and 2 are
                        // the post types passed to it.
                        ActivityNavigator.openCreateEngagement(self, 3, 1001);
                    }

                    @Override
                    public void onLongTime() {
                        ActivityNavigator.openCreateEngagement(self, 2, 1001);
                    }
                });
                publicEngagementDialog.showAtBottom();
                break;
            case R.id.iv_right:
                // Fast repeated taps on the mode toggle are refused with a toast before the mode
                // changes.
                if (isDoubleClick()) {
                    ToastUtil.showToast("点的太快了，稍微休息一下吧");
                    return;
                }
                if (fullScreenMode) {
                    fullScreenMode = false;
                    bottomList.setVisibility(View.GONE);
                    if (locationButton != null) {
                        locationButton.setVisibility(View.GONE);
                    }
                    mapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(self, 275));
                    mapContainer.setLayoutParams(mapLayoutParams);
                } else {
                    // Entering full-screen scrolls the vertical list to the top, shows the locate
                    // button and sizes the map to the screen height.
                    fullScreenMode = true;
                    postList.scrollToPosition(0);
                    if (locationButton != null) {
                        locationButton.setVisibility(View.VISIBLE);
                    }
                    mapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(self));
                    if (fullScreenMode) {
                        // Both branches highlight selectedPosition's value, which is 0 when it is
                        // 0; the bottom list is then shown and scrolled to its start.
                        if (selectedPosition != 0) {
                            highlightPost(selectedPosition, lastHighlightedPosition);
                        } else {
                            highlightPost(0, lastHighlightedPosition);
                        }
                        bottomList.setVisibility(View.VISIBLE);
                        bottomAdapter.notifyDataSetChanged();
                        bottomList.scrollToPosition(0);
                    }
                    mapContainer.setLayoutParams(mapLayoutParams);
                }
                break;
            case R.id.iv_location: //定位
                // Moves back to the user's first fix at zoom 14. This is a user-visible camera
                // move, so the finish listener reloads posts for it.
                LatLng latLng = new LatLng(myLat, myLng);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(14.0f);
                if (baiduMap != null) {
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                break;
            case R.id.iv_engagement: //相约
                messageLayout.setVisibility(View.GONE);
                ActivityNavigator.openEngagementMessageDefault(self, 1);
                break;
            case R.id.view_message: //新消息提示
                messageLayout.setVisibility(View.GONE);
                // The banner opens whichever source had the newest message when the header was
                // built: 0 for appointments, otherwise the greeting screen.
                if (latestMessageType == 0) {
                    // 哪个消息最新跳转那个
                    ActivityNavigator.openEngagementMessageDefault(self, 0);
                } else {
                    ActivityNavigator.openEngagementHi(self);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The map view's onDestroy is skipped only on a MIUI ROM below Lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || OSUtils.getRomType() != OSUtils.ROM_TYPE.MIUI) {
                if (mapView != null) mapView.onDestroy();
            }

            locator.setLocationCallback(null);
            baiduMap.setMyLocationEnabled(false);

            // Pending timer and snapshot messages are dropped. Any exception in this block is
            // ignored so that super.onDestroy still runs.
            uiHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full-screen mode any key press collapses the map to 275 dp and is consumed; other
        // keys go to the default handling.
        if (fullScreenMode) {
            fullScreenMode = false;
            bottomList.setVisibility(View.GONE);
            if (locationButton != null) {
                locationButton.setVisibility(View.GONE);
            }
            mapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(self, 275));
            mapContainer.setLayoutParams(mapLayoutParams);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            // The map view follows the activity lifecycle through onPause and onResume.
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mapView != null) mapView.onResume();
        super.onResume();
    }

    @Override
    protected int getLayoutId2() {
        // The layout that bindViews() searches for its views.
        return R.layout.act_find_map;
    }

    private HorizontalTouchHelper touchHelper;

    /**
     * Created on first use and kept for the life of the activity.
     */
    private HorizontalTouchHelper getTouchHelper() {
        if (touchHelper == null) {
            touchHelper = new HorizontalTouchHelper();
        }
        return touchHelper;
    }

    /**
     * Keeps a horizontal list's gestures from the pull-to-refresh parent: while the finger moves
     * more sideways than up or down, the parent is asked not to intercept.
     */
    private static class HorizontalTouchHelper {
        /**
         * Only intercepts nothing: the listener changes the parent's intercept permission and
         * always returns false, so the list still receives every touch.
         */
        void attachTo(RecyclerView list) {
            list.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                private float downX;
                private float downY;

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    switch (e.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = e.getX();
                            downY = e.getY();
                            // On touch down the parent is blocked at once, before the direction of
                            // the gesture is known.
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float dx = Math.abs(e.getX() - downX);
                            float dy = Math.abs(e.getY() - downY);
                            // Movement equal in both directions counts as horizontal. For example,
                            // dx 12 and dy 12 keep the parent blocked, while dx 5 and dy 20 let
                            // the pull-to-refresh parent take the gesture.
                            rv.getParent().requestDisallowInterceptTouchEvent(dx >= dy);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Lifting the finger or cancelling the gesture returns interception to
                            // the parent.
                            rv.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }
}
