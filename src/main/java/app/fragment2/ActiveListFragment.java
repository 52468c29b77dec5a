/*
 * Shows a pull-to-refresh list of activity posts that are fetched from the server by id range,
 * merged with posts still waiting in the background upload queue, and kept sorted by ascending id.
 * Bundle arguments choose the feed (dataType), whether to load at once, and which top bars show.
 * dataType 2 also asks for location permission and a location fix before reloading, and dataType 3
 * adds an unread-reply header. loadActives is the one fetch path: (0,0) replaces the list, a
 * positive minId only notifies, and a positive maxId with zero minId keeps the scroll position.
 * Broadcast intents and event-bus messages patch rows in place or trigger re-merges and reloads;
 * the event bus is registered in onViewReady and unregistered in onCleanup.
 */
package app.fragment2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.LazyFragment;
import app.account.BaseApplication;
import app.location.LocationHelper;
import app.location2.BaiduLocator;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.HomeMyselfAct;
import com.calnonia.ismpbc.activity.ReplyMeListAct;
import com.calnonia.ismpbc.activity.VideoChatMessageListAct;
import com.calnonia.ismpbc.adapter.CommonActiveAdapter;
import com.calnonia.ismpbc.controller.ReplyMeController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.imcache.helper.GroupDataUri;
import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.UploadInBackgroundController;
import com.calnonia.ismpbc.util.AldeRioCache;
import com.calnonia.ismpbc.view.CusInputBottomBar;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.ismpbc.view.SelectHeartDialog;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.NetworkUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态列表
 */
public class ActiveListFragment extends LazyFragment implements TopBarForMultiFunc.ButtonListener, TopBarForMultiFunc.AttachCallback,
        GroupDataUri.OnCountRefreshListener {
    /**
     * A list with both homeId and personId at 0 records its lowest-index id through
     * GroupDataUri.recordLatestActiveId after each successful load; any nonzero value skips that
     * step.
     */
    protected long homeId = 0;
    protected long personId = 0;
    /**
     * When false, the multi-function bar is shown and wired instead of the plain Topbar, unless
     * showMultiFuncTopbar hides it again.
     */
    protected boolean showTopbar = false;
    protected boolean showMultiFuncTopbar = true;
    protected Topbar topbar;
    private TopBarForMultiFunc multiFuncTopbar;

    /**
     * Kept sorted ascending by id after every load and merge, so index 0 holds the smallest id and
     * local rows with id 0 come first.
     */
    protected ArrayList<ActiveAboutHome> activeList = new ArrayList<ActiveAboutHome>();
    protected CommonActiveAdapter adapter;

    protected SpringView springView;
    protected RecyclerView recyclerView;
    protected Handler handler = new Handler();

    /**
     * Stays true until the first load is started, either here in initViews when getDataFromNet is
     * set or later by the first onRefreshTick.
     */
    private boolean firstLoad = true;
    private boolean getDataFromNet = false;
    private boolean canUpdate = false;

    private View messageHeader;
    private CircularImage newMessageLogo;
    private TextView newMessageNum;
    private View circleRoot;

    // 动态数据类型，决定拉取和合并哪些动态
    private int dataType = 0;

    private FaceChatListCommentBoardView commentBoard;

    @Override
    protected int getLayoutId() {
        return R.layout.fra_watch_room_active_list;
    }

    @Override
    protected void initArguments(Bundle bundle) {
        if (bundle != null) {
            homeId = bundle.getLong("BUNDLE_KEY_HOME_ID", 0);
            personId = bundle.getLong("BUNDLE_KEY_PERSON_ID", 0);
            showTopbar = bundle.getBoolean("BUNDLE_KEY_SHOW_TOPBAR", false);
            showMultiFuncTopbar = bundle.getBoolean("BUNDLE_KEY_SHOW_MULTI_FUNC_TOPBAR", true);
            // A positive personId always hides the multi-function bar, whatever the bundle asked
            // for.
            showMultiFuncTopbar = personId > 0 ? false : showMultiFuncTopbar;
            // The default is true, so without this key the list loads as soon as its views are
            // built.
            getDataFromNet = bundle.getBoolean("BUNDLE_KEY_GET_DATA_FROM_NET_IMM", true);
            dataType = bundle.getInt("BUNDLE_KEY_DATA_TYPE", 0);
            // Only when true does the count-only refresh intent register this fragment as the
            // GroupDataUri count listener.
            canUpdate = bundle.getBoolean("BUNDLE_KEY_CAN_UPDATE_SOMETHING", false);
        }
    }

    @Override
    protected void onLazyShown() {
    }

    @Override
    protected <T extends View> T findViewGeneric(int res) {
        return rootView.findViewById(res);
    }

    private void onScrollIdle(RecyclerView view) {
    }

    @Override
    protected void initViews(View convertView) {
        topLine = findViewGeneric(R.id.top_line);
        // topLine follows the same flag as the multi-function bar, so the line shows only when
        // that bar can show.
        if (!showMultiFuncTopbar) {
            topLine.setVisibility(View.GONE);
        } else {
            topLine.setVisibility(View.VISIBLE);
        }
        springView = findViewGeneric(R.id.springView);
        springView.setHeader(new SpringHeaderView(activity), ScreenUtil.dp2px(activity, 50));
        springView.setFooter(new SpringFooterView(activity), -ScreenUtil.dp2px(activity, 56));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                loadNewerData();
            }

            @Override
            public void onLoadMore() {
                // The last row has the largest id, so load-more asks for ids above it; with ids 40
                // to 55 this calls loadActives(55, 2147483647), and an empty list sends minId 0.
                long id = activeList.isEmpty() ? 0 : activeList.get(activeList.size() - 1).getId();
                loadActives(id, Integer.MAX_VALUE);
            }
        });
        recyclerView = findViewGeneric(R.id.recyclerView);
        // 设置线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommonActiveAdapter(activity, activeList);
        // The header spacer is added before the message header and the footer spacer after it, so
        // the message header comes after the top spacer.
        RecyclerViewUtil.addHeaderSpace(activity, adapter, ScreenUtil.dp2px(activity, 50));
        addMessageHeader();
        RecyclerViewUtil.addFooterSpace(activity, adapter, ScreenUtil.dp2px(activity, 56));
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        // The screen position is read after 500 ms, once the list has been laid out; before layout
        // it could still be 0.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);
                int y = location[1];
                adapter.setSourceType(y);
            }

        }, 500);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            /**
             * 滑动状态改变
             */
            @Override
            public void onScrollStateChanged(final RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                switch (newState) {
                    // 滑动停止
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 判断网络状态是WIFI
                        if (NetworkUtil.getNetworkType(activity).equals("WIFI")) {
                            onScrollIdle(view);
                        }
                        break;
                    // 用户正在滑动
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    default:
                        break;
                }
            }

            /**
             * 滑动
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // These positions are refreshed on every scroll event and are read only by this
                // listener.
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
            }
        });

        initTopbar();
        // Loading here sets firstLoad false, so the first onRefreshTick does not start a second
        // full load.
        if (getDataFromNet) {
            firstLoad = false;
            loadActives(0, 0);
        }
        onViewsCreated();

        initCommentBoard(convertView);
    }

    private void initCommentBoard(View convertView) {
        // The comment board is attached to the window's decor view, not to this fragment's layout,
        // and takes the visible frame's bottom as its height.
        commentBoard = new FaceChatListCommentBoardView(activity);
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = r.bottom;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        commentBoard.setLayoutParams(params);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(commentBoard);
        ViewGroup finalRoot = (ViewGroup) convertView.findViewById(R.id.final_root);
        adapter.setCommentBoard(commentBoard);

        CusInputBottomBar tempInputBar = (CusInputBottomBar) commentBoard.getInputView();
        final CusInputBottomBar inputBar = tempInputBar;
        ViewUtils.addKeyboardListener(activity, new ViewUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardHeightChanged(int previousHeight, int newHeight) {
                // A negative height change is applied after 100 ms, and any other change at once.
                inputBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 两次回调间隔过短时把输入栏复位
                        if (System.currentTimeMillis() - lastClickTime < 200) {
                            inputBar.setTranslationY(0);
                        } else {
                            inputBar.setTranslationY(newHeight);
                        }
                        lastClickTime = System.currentTimeMillis();
                    }
                }, newHeight < 0 ? 100 : 0);
            }
        });
    }

    /**
     * This is written only by the keyboard callback above and holds the time of its last run, not
     * of a click.
     */
    private long lastClickTime = 0;

    private void initTopbar() {
        topbar = (Topbar) findViewGeneric(R.id.topbar);
        topbar.setTitleAndButtons(getTitleText(), true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                activity.finish();
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onTitleClick(View convertView) {

            }
        });
        // Each Topbar button handler is set before the visibility choice, so the back button
        // finishes the activity whenever the bar shows.
        topbar.setVisibility(showTopbar ? View.VISIBLE : View.GONE);
        multiFuncTopbar = (TopBarForMultiFunc) findViewGeneric(R.id.topbar_multi_func);
        // The multi-function bar's title, logo, mood icon and listener are set only on this path,
        // so updateMoodIcon and the listener have no effect when showTopbar is true.
        if (!showTopbar) {
            multiFuncTopbar.setVisibility(View.VISIBLE);
            multiFuncTopbar.setTitleList("动态");
            multiFuncTopbar.setLogoUrl(BaseApplication.getInstance().getLogo2());
            updateMoodIcon();
            multiFuncTopbar.setListener(new TopBarForMultiFunc.TopBarListener() {
                @Override
                public void onButtonClick(int pos) {
                }

                @Override
                public void onMoodClick() {
                    new SelectHeartDialog(activity).show();
                }

                @Override
                public void onLogoClick() {
                    Intent intent = new Intent(activity, HomeMyselfAct.class);
                    activity.startActivity(intent);
                }

                @Override
                public void onTitleClick(int tapCount) {
                }
            });
        }
        // This check comes after the setup above, so a hidden multi-function bar is still
        // initialised but not shown.
        if (!showMultiFuncTopbar) {
            multiFuncTopbar.setVisibility(View.GONE);
        }
    }

    private boolean locating;

    /**
     * Starts the locator if needed, installs a one-shot-style result callback, and then asks for
     * location permission; the location result, not this method, triggers the reload.
     */
    private void startLocating() {
        // This guard stops a second listener registration while a fix is pending; onLocation
        // and onFallback clear it.
        if (locating) return;
        locating = true;

        // The locator is a shared instance, so setResultListener below replaces any callback that
        // an earlier call installed.
        locationHelper = BaiduLocator.getInstance();
        if (!locationHelper.isStarted()) {
            locationHelper.start(activity);
        }
        // 设置结果监听
        locationHelper.setResultListener(new BaiduLocator.LocationUpdateCallback() {
            @Override
            public void onLocationReady(Location location) {
            }

            @Override
            public void onFallback(Location location, String reason) {
                locating = false;
                hideLoading();
            }

            @Override
            public void onLocation(BDLocation location) {
                try {
                    locating = false;
                    if (location != null) {
                        // The first fix is kept once. Later fixes update only latitude and
                        // longitude, because firstLatitude and firstLongitude stay nonzero.
                        if (firstLatitude == 0 && firstLongitude == 0) {
                            firstLatitude = location.getLatitude();
                            firstLongitude = location.getLongitude();
                        }

                        // 当前位置
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        LatLng latLng = new LatLng(latitude, longitude);
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(latLng).zoom(14);

                        String address = location.getAddrStr();
                        String province = location.getProvince();
                        String city = location.getCity();
                        String area = location.getDistrict();
                        String town = location.getDistrict();
                        String street = location.getStreetNumber();

                        // The fix is stored through LocationHelper, and loadActives later reads
                        // the coordinates from there rather than from these fields.
                        LocationHelper.saveLocation(activity, latitude,
                                longitude, address, province, city, area, town, street);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                }

                // Both values at -180 are treated as a missing permission; the toast still runs
                // even after a caught exception.
                if (latitude == -180 && longitude == -180) {
                    locating = false;
                    showToastText("未获取定位权限，通过设置-应用权限可开启位置定位");
                }
                // The reload runs on every fix, including null fixes and failed saves, and uses
                // whatever location LocationHelper holds.
                loadActives(0, 0);
            }

            @Override
            public void onAddressReady(String address) {
            }
        });
        // Permission is requested last, so the callback is already in place when a fix arrives.
        locationHelper.requestLocationPermissionFragment(this);
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // Only the nearby feed (dataType 2) acts on a grant: with a fix pending it reloads with
        // the stored location, and otherwise it starts locating.
        if (allPermissionsGranted(grantResults)) {
            if (dataType == 2) {
                if (locating) {
                    loadActives(0, 0);
                } else {
                    startLocating();
                }
            }
        } else {
            showToastText("需要定位权限");
        }
        return super.onPermissionsResult(requestCode, permissions, grantResults);
    }

    private void addMessageHeader() {
        // The header and its views exist only for dataType 3; refreshMessageHeader needs them, so
        // every caller must keep the same dataType check.
        if (dataType != 3) return;

        messageHeader = LayoutInflater.from(activity).inflate(R.layout.view_circle_of_friend_message_header, null);
        adapter.addHeaderView(messageHeader);

        circleRoot = messageHeader.findViewById(R.id.circle_root);
        newMessageLogo = (CircularImage) messageHeader.findViewById(R.id.iv_new_message_logo);
        newMessageNum = (TextView) messageHeader.findViewById(R.id.tv_message_num);

        circleRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ReplyMeListAct.class);
                ActivityNavigator.startActivity(activity, intent);
            }
        });

        refreshMessageHeader();
    }

    private void refreshMessageHeader() {
        // The header shows only for a positive unread count. Its logo is the first unread node's
        // commenter, or a default image when the node list is null or empty.
        int unReadCount = ReplyMeController.getInstance().getUnreadCount();
        if (unReadCount > 0) {
            messageHeader.setVisibility(View.VISIBLE);
            newMessageNum.setText(unReadCount + "条新消息");
            ArrayList<ReplyMeController.ReplyMeNode> unreadNodes = ReplyMeController.getInstance().getUnreadNodes();
            if (unreadNodes != null && unreadNodes.size() > 0) {
                ImageLoader2.getInstance().loadImage(activity, newMessageLogo, unreadNodes.get(0).getCurrentCommentPersonLogo());
            } else {
                ImageLoader2.getInstance().loadResource(activity, newMessageLogo, R.drawable.default_boy);
            }
        } else {
            messageHeader.setVisibility(View.GONE);
        }
    }

    private void loadNewerData() {
        // The list is ascending, so index 0 is the smallest id and the request asks for ids up to
        // one below it; with ids 40 to 55 this calls loadActives(0, 39).
        long minId = activeList.isEmpty() ? 0 : activeList.get(0).getId() - 1;
        loadActives(0, minId);
    }

    protected String getTitleText() {
        return "动态";
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
    }

    @Override
    public void onAttach(TopBarForMultiFunc view) {

    }

    @Override
    public void onButtonClick(int pos) {
        // Only button position 2 opens the video chat message list; other positions do nothing
        // here.
        if (pos == 2) {
            Intent intent = new Intent(activity, VideoChatMessageListAct.class);
            ActivityNavigator.startActivity(activity, intent);
        }
    }

    private int firstVisiblePos;
    private int lastVisiblePos;
    private View topLine;
    private BaiduLocator locationHelper;
    private double latitude = 39.963175; // 纬度，默认值北京
    private double longitude = 116.400244; // 经度，默认值北京

    /**
     * The comparator is built on first sort and then reused.
     */
    protected Comparator<ActiveAboutHome> homeComparator;
    private double firstLatitude;
    private double firstLongitude;

    /**
     * 加载动态列表
     */
    public void loadActives(long minId, long maxId) {
        // Each call makes its own callback, so responses from overlapping requests each apply
        // their own minId and maxId branch.
        RoomApi.JsonCallback caller = new RoomApi.JsonCallback() {
            // This is set to the row count before the response is applied, and the keep-position
            // scroll uses it.
            private int previousSize;

            @Override
            public void onFailure(Object tag, String errMsg) {
                hideLoading();
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                // The custom empty view is installed once, on the first successful response, and
                // replaces the one set in initViews.
                if (adapter.getEmptyViewCount() == 0) {
                    View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_public_empty_view, null);
                    TextView tvTip = (TextView) emptyView.findViewById(R.id.tv_tip);
                    tvTip.setText("还没有新的动态");
                    adapter.setEmptyView(emptyView);
                }
                int newActiveSize = 0;
                try {
                    // For a full reload this is read before the list is cleared, so it holds the
                    // old size.
                    previousSize = activeList.size();

                    // Only a (0,0) request replaces the list; every other request adds to it.
                    if (minId == 0 && maxId == 0) {
                        activeList.clear();
                    }

                    JSONArray jArr = result.optJSONArray("arr");
                    if (jArr != null && jArr.length() > 0) {
                        newActiveSize = 0;
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject jObj = jArr.getJSONObject(i);
                            ActiveAboutHome active = new ActiveAboutHome(jObj);

                            activeList.add(active);

                            newActiveSize++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Merging comes after the server rows, so local rows with id 0 are rebuilt from
                // the upload queue each time rather than kept from an earlier pass.
                mergeLocalPosts();

                sortActives();

                if (!activeList.isEmpty() && homeId == 0 && personId == 0) {
                    GroupDataUri.recordLatestActiveId(activeList.get(0).getId());
                }

                // On a full reload, pull-back is disabled only when the server sent at least one
                // row, and the list scrolls to position activeList.size().
                if (maxId == 0 && minId == 0) {
                    springView.setDisableScrollBackFlag(newActiveSize > 0);
                    adapter.notifyDataSetChanged();
                    RecyclerViewUtil.scrollToItem(recyclerView, adapter, activeList.size(), 0);
                } else if (minId > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    // A request with only maxId adds rows with smaller ids, which sort to the
                    // front. Scrolling by the rows added plus the header count keeps the same rows
                    // on screen; for example, 20 rows growing to 30 with 2 headers scrolls to
                    // position 12.
                    int headSize = adapter.getHeaderLayoutCount();
                    adapter.notifyDataSetChanged();
                    RecyclerViewUtil.scrollWithOffset(recyclerView, adapter, springView, activeList.size() - previousSize + headSize, springView.getHeaderView()
                            .getHeight());
                }
                hideLoading();
                springView.onFinishFreshAndLoad();
            }
        };

        // The first argument is always 0, and the location sent is the one LocationHelper stored,
        // not this fragment's fields.
        AldeRioApi.getActiveList(0, minId, maxId, dataType, LocationHelper.getLatitude(activity),
                LocationHelper.getLongitude(activity), caller);
    }

    @Override
    public boolean handleBackPressed() {
        FaceChatListCommentBoardView board = commentBoard;
        // Back is consumed when hideBoard returns false; only when it returns true, or no board
        // exists, does the default handling run.
        if (board != null && !board.hideBoard()) {
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void onRefreshTick() {
        // The first tick loads after 500 ms and resets the active count. Later ticks reach the
        // branch below only for dataType 0.
        if (firstLoad) {
            firstLoad = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadActives(0, 0);
                }
            }, 500);
            GroupDataUri.resetActiveCount();
        } else {
            if (dataType == 0) {
                // For dataType 0, a positive unread count fetches rows above the last row's id.
                long id = AldeRioCache.getInstance().getUnreadImCount(-1);
                // A positive count loads ids above the last, largest row, the same request as
                // load-more.
                if (id > 0) {
                    long localActiveId = activeList.isEmpty() ? 0 : activeList.get(activeList.size() - 1).getId();
                    loadActives(localActiveId, Integer.MAX_VALUE);
                }
            }
        }

        // Every tick for the nearby feed sets the shared location mode to 2 and asks for
        // permission again, or shows the location-service dialog when the service is off. Any
        // other feed resets the mode to 0.
        if (dataType == 2) {// 附近动态
            sLocationMode = 2;
            if (LocationHelper.isLocationServiceEnabled(activity)) {
                requestPermissionsDefault(IPermissionEnum.PERMISSION.LOCATION);
            } else {
                LocationHelper.showLocationServiceDialog(activity);
            }
        } else {
            sLocationMode = 0;
        }
    }

    @Override
    public void onViewReady() {
        // Registration happens here and is undone in onCleanup, so the subscriber methods only get
        // events between those two calls.
        eventBus.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventActive(ActiveAboutHome active) {
        if (active == null) return;
        // The row is appended at the end without re-sorting, and the list then scrolls to position
        // activeList.size().
        activeList.add(active);
        RecyclerViewUtil.scrollToItem(recyclerView, adapter, activeList.size(), 0);
    }

    // 合并本地待上传的帖子，返回新增条数
    private int mergeLocalPosts() {
        // Rows with id 0 are local posts from an earlier merge. Removing them first means each
        // merge holds exactly the queue's current posts, and i is stepped back so the row that
        // shifts into the freed slot is still checked.
        int removedCount = 0;
        for (int i = 0; i < activeList.size(); i++) {
            if (activeList.get(i).getId() == 0) {
                removedCount++;
                activeList.remove(i);
                i--;
            }
        }
        ArrayList<ActiveAboutHome> localActives = new ArrayList<ActiveAboutHome>();
        // Every queued entry under "active" is cast to AldeRioPostInfo, so the queue must hold
        // only that type under this key.
        ArrayList<?> localPosts = UploadInBackgroundController.getInstance().getEntitiesByBelongTo("active");
        for (int i = 0; i < localPosts.size(); i++) {
            AldeRioPostInfo postInfo = (AldeRioPostInfo) localPosts.get(i);
            ActiveAboutHome active = new ActiveAboutHome();
            // Taken together, the two conditions add local posts only when dataType is neither 1
            // nor 2, and for dataType 3 only posts whose homeId is 0 or less.
            if ((dataType != 3 || postInfo.getHomeId() <= 0) && (dataType != 1 || postInfo.getHomeId() != 0)) {
                if (dataType != 1 && dataType != 2) {
                    active.setSender(postInfo.getSender());
                    active.setSenderAid(postInfo.getSender().getAccountId());
                    active.setCreateTime(postInfo.getCtime());
                    active.setType(1);
                    active.setFeedType(1);
                    active.setPostInfo(postInfo);
                    active.setHomeInfo(postInfo.getHomeInfo());
                    active.setHomeId(postInfo.getHomeId());
                    localActives.add(active);
                }
            }
        }
        activeList.addAll(localActives);
        sortActives();
        // The result is the net number of added rows, never below 0. Removing 2 id-0 rows and
        // adding 3 returns 1, and the upload-queue intent then scrolls to the top.
        return Math.max(0, localActives.size() - removedCount);
    }

    @Override
    public void markActive() {
        super.markActive();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK returns here, before the checks below.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (resultCode == 888) {// 打开定位服务
            requestPermissionsDefault(IPermissionEnum.PERMISSION.LOCATION);
        }
        // Only request code 10102 is passed on to the adapter's forward handling.
        if (requestCode == 10102) {
            adapter.onForwardResult(requestCode, resultCode, data);
        }
    }

    protected void sortActives() {
        if (homeComparator == null) {
            homeComparator = new Comparator<ActiveAboutHome>() {
                @Override
                public int compare(ActiveAboutHome lhs, ActiveAboutHome rhs) {
                    if (lhs.getId() < rhs.getId()) {
                        return -1;
                    } else if (lhs.getId() > rhs.getId()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };
        }

        // Ordering is by id alone, so rows with equal ids, such as several local posts with id 0,
        // have no set order among themselves.
        Collections.sort(activeList, homeComparator);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        // Code 128 refreshes the reply header only for dataType 3, the one case where the header
        // exists. Code 666 forces a full reload.
        if (event.getCode() == 128) {
            if (dataType == 3) {
                refreshMessageHeader();
            }
        }
        if (event.getCode() == 666) {
            loadActives(0, 0);
        }
    }

    @Override
    public void onEventMainThread(ProfileUpdateEvent event) {
        super.onEventMainThread(event);
        if (event == null) return;

        // Only profile updates of type 105 refresh the mood icon.
        if (event.getType() == 105) {
            updateMoodIcon();
        }
    }

    /**
     * This is static and so shared by every instance. onRefreshTick sets it to 2 for the nearby
     * feed and to 0 otherwise, and getLocationMode reads it.
     */
    public static int sLocationMode;

    static {
        new ActiveListFragment();
        sLocationMode = 0;
    }

    public static int getLocationMode() {
        return sLocationMode;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null) return;

        // 删除了一条动态
        if ("WatchRoomActiveListFragment_INTENT_DELETE_ONE_ACTIVE".equals(intent.getAction())) {
            // An id of 0 is ignored, so local rows, which have id 0, are never removed by this
            // action.
            long activeId = intent.getLongExtra("activeId", 0);
            if (activeId == 0) return;
            for (int i = 0; i < activeList.size(); i++) {
                if (activeList.get(i).getId() == activeId) {
                    activeList.remove(i);
                    if (adapter != null) {
                        // Adapter positions include the header views. With 2 headers, list index 3
                        // is adapter position 5.
                        adapter.notifyItemRemoved(i + adapter.getHeaderLayoutCount());
                    }
                    break;
                }
            }
        }

        if ("UploadInBackgroundController_INTENT_UPDATE_POST_ID".equals(intent.getAction())) {// 收到了发帖回调
            final String uidStr = intent.getStringExtra("uidStr");
            final long id = intent.getLongExtra("id", 0);
            for (int i = 0; i < activeList.size(); i++) {
                // The match is an id-0 local row whose post's uidStr equals the extra. Only the
                // post info gets the server id, and only the first match changes.
                if (activeList.get(i).getId() == 0 && activeList.get(i).getPostInfo().getUidStr().equals(uidStr)) {
                    activeList.get(i).getPostInfo().setId(id);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
        "INTENT_UPDATE_VIDEO_CURRENT_POSTION".equals(intent.getAction());

        if ("UploadInBackgroundController_INTENT_UPDATE_ALL_DATA".equals(intent.getAction())) {
            loadNewerData();
        }

        if ("UploadInBackgroundController_INTENT_UPDATE_BY_UPLOAD_IN_BACKGROUND_CONTROLLER".equals(intent.getAction())) {// 发帖进入上传队列后刷新
            if (adapter != null) {
                // Re-merging rebuilds the local rows from the queue. The list jumps to the top
                // only when the net count of local rows grew.
                int mergeNum = mergeLocalPosts();
                if (mergeNum == 0) {
                    adapter.notifyDataSetChanged();
                }else{
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                }
            }
        }

        // 更新评论数、点赞状态和精华状态
        if ("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG".equals(intent.getAction())) {
            // A value of -1 means the extra was not sent, and each field below is applied only
            // when its value is 0 or more.
            int postCommentsNum = intent.getIntExtra("KEY_POST_COMMENT_NUM", -1);
            int postPraiseFlag = intent.getIntExtra("KEY_POST_PRAISE_FLAG", -1);
            int postPraiseCount = intent.getIntExtra("KEY_POST_PRAISE_COUNT", -1);
            long postId = intent.getLongExtra("KEY_POST_ID", -1);

            intent.getLongExtra("KEY_HOME_ID", -1);

            int essenceState = intent.getIntExtra("KEY_ESSENCE_STATE", -1);
            // Only a positive post id is searched, and only rows whose post info is not null can
            // match.
            if (postId > 0) {
                for (int x = 0; x < activeList.size(); x++) {
                    AldeRioPostInfo postInfo = activeList.get(x).getPostInfo();
                    if (postInfo != null && postInfo.getId() == postId) {
                        if (postCommentsNum >= 0) {
                            postInfo.setCommentsNum(postCommentsNum);
                        }

                        if (postPraiseFlag >= 0) {
                            // The praise flag sets both the liked state (any positive value) and
                            // the like type (the raw value).
                            postInfo.setLikeFlag(postPraiseFlag > 0);
                            postInfo.setLikeType(postPraiseFlag);
                        }
                        if (postPraiseCount >= 0) {
                            postInfo.setLikeCount(postPraiseCount);
                        }


                        if (essenceState >= 0) {
                            postInfo.setEssenceStatus(essenceState);
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // The method returns after the first matching post, so the remaining
                        // action checks are skipped for this intent.
                        return;
                    }
                }
            }
        }
        if ("WatchRoomFragment_INTENT_REFRESH_NEW_ACTIVE_MSG_COUNT_ONLY".equals(intent.getAction())) {
            // Registering as count listener happens only when the bundle allowed updates.
            if (canUpdate) {
                bindHelperCallback();
            }
        }
        if ("com.calnonia.action.ACTION_CHANGE_HEART".equals(intent.getAction())) {
            updateMoodIcon();
        }
    }

    public void updateMoodIcon(){
        if(multiFuncTopbar==null){
            return;
        }
        CloudContact contact = BaseApplication.getInstance().getContact2();
        // A feeling of the form "prefix:text" picks the drawable named "icon_person_heart_small_"
        // plus the prefix and shows the text in the marquee. For example, "3:happy" gives
        // "icon_person_heart_small_3" and "happy".
        if(StringUtil.isNotEmpty(contact.getFeeling())){
            if(contact.getFeeling().contains(":")){
                multiFuncTopbar.getMoodView().setImageResource(getResources().getIdentifier("icon_person_heart_small_"+contact.getFeeling().split(":")[0],
                        "drawable", activity.getPackageName()));
                // Split with limit -1 keeps a trailing empty part, so "3:" yields an empty mood
                // instead of running past the array's end.
                String mood = contact.getFeeling().split(":", -1)[1];
                long moodTime = contact.getFeelingTime();
                multiFuncTopbar.showMarquee(mood, moodTime, false);
            }else{
                multiFuncTopbar.getMoodView().setImageResource(getResources().getIdentifier("icon_person_heart_small_"+contact.getFeeling(),
                        "drawable", activity.getPackageName()));
            }
        }
    }

    /**
     * This sets this fragment as the GroupDataUri count listener; each call sets it again.
     */
    private void bindHelperCallback() {
        GroupDataUri.setOnCountRefreshListener(this);
    }
}
