/*
 * Runs the main relationship feed tab. It builds a top bar, a filter header and a pager whose only
 * page is an RmsgListFragment2, then keeps that page in step with filter, login and refresh
 * intents that arrive over EventBus. Filter state (requestInt, requestSymbol and the channel id
 * strings) is read from CurrentSelectedChannelListController in initArguments, copied into the
 * page's bundle in initContent, and later changed through setRequestParams. A floating action menu
 * posts text, picked photos, a camera shot, or text with a Baidu location fix. Every publishing
 * path in this class ends in publishRmsg, and the hidden PostImageFragment's media listener calls
 * publish with the URL it reports.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.CurrentSelectedChannelListController;
import com.calnonia.imcache.helper.MediaHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusHotChatRoomRecommendView;
import com.calnonia.ismpbc.view.CusPersonRelationDepthSelector;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.FloatingActionMenu;
import com.calnonia.ismpbc.view.RmsgFilterPopupWindow;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.SensitiveWordChecker;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;

import app.account.BaseApplication;
import app.adapter2.FragmentListAdapter;
import app.fragment.BaseFragment;
import app.fragment.LazyFragment;
import app.location.LocationHelper;
import app.fragment2.PostImageFragment;
import note.publish.PublishFragment;
import app.config.MsgNotifySettings;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the four floating action buttons fab1 to fab4, which
 * initContent registers with this.
 */
public class MainRmsgListFragment extends BaseFragment implements View.OnClickListener {
    private TextView relationDepthText;
    private TextView curChannelName;
    private CusViewPager viewPager;
    /**
     * Index of the page last selected. onPageSelected reads it as the old index before overwriting
     * it, and initContent resets it to 0 when setting the first page.
     */
    private int currentPageIndex = 0;
    /**
     * Backing list for pagerAdapter. initContent adds exactly one RmsgListFragment2, and the
     * intent handlers cast index 0 to that type (the seek listener casts the last index), so any
     * page added here must be of that type.
     */
    private ArrayList<Fragment> pageFragments = new ArrayList<>();
    private FragmentListAdapter pagerAdapter;
    private CusPersonRelationDepthSelector relationDepthSelector;
    /**
     * Both flags are copied from this fragment's arguments in initArguments and passed unchanged
     * into the list page's bundle.
     */
    private boolean enableLazyLoad = false;
    private boolean needRecordReadRmsgId = false;
    /**
     * Selected and unselected channel id strings. initArguments first reads them from the
     * arguments, then always replaces them with the controller's values.
     */
    private String requestChannelId = "";
    private String requestNoChannelId = "";
    private int requestSymbol = 1;
    private AppBarLayout appBar;
    private RmsgFilterPopupWindow rmsgFilterPopup;
    /**
     * Filter code from the controller. refreshVisibilityFilter labels 1 as friends only, -1 as
     * followed only and 5 as within five degrees. refreshDepthText maps 1 to 5 and -1, and gives
     * any other value, such as 0, an empty depth label.
     */
    private int requestInt = 0;
    /**
     * Written into curChannelName by refreshDepthText; no code in this class replaces it.
     */
    private String defaultChannelLabel = "全部俱乐部";
    private View topSelectFrame;
    private View searchFrame;
    private View broadCastTipsFrame;
    private TextView broadCastTips;
    private View broadCastTipsClose;

    /**
     * Binds the header views and creates rmsgFilterPopup, which the tips banner click and
     * handleBackPressed use once it is non-null. refreshDepthText at the end reads the requestInt
     * that initArguments already set.
     */
    private void initTopSelectFrame() {
        topSelectFrame = findViewGeneric(R.id.top_select_frame);
        relationDepthText = topSelectFrame.findViewById(R.id.relation_depth_text);
        curChannelName = topSelectFrame.findViewById(R.id.cur_channel_name);
        searchFrame = findViewGeneric(R.id.search_frame);
        rmsgFilterPopup = new RmsgFilterPopupWindow(activity);
        rmsgFilterPopup.bindViews(searchFrame);
        topSelectFrame.findViewById(R.id.select_depth_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the login check runs on this tap; its result is not used and nothing else
                // opens.
                WidgetUtil.checkLoggedIn(activity);
            }
        });
        refreshDepthText();
    }

    /**
     * Asks for the count of new posts by followed users and reads it from key "-1" of the reply,
     * defaulting to 0. The banner shows only for a positive count, so 3 makes it visible with
     * "你关注的人发布了3条新内容". A failed request leaves the banner as it was. Depends on the banner views
     * bound in initTipsViews.
     */
    private void loadFollowUpdateTips() {
        AldeRioApi.requestNewContentCount(1, 0L, new RoomApi.JsonCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                int count = jsonObject.optInt("-1", 0);
                if (count <= 0) {
                    broadCastTipsFrame.setVisibility(View.GONE);
                } else {
                    broadCastTipsFrame.setVisibility(View.VISIBLE);
                }
                broadCastTips.setText("你关注的人发布了" + count + "条新内容");
            }

            @Override
            public void onFailure(Object tag, String error) {

            }
        });
    }

    /**
     * Baidu location callback. Each fix overwrites the four location fields and pushes the address
     * into publishDialog, which onPermissionsResult creates right after startLocation. With the
     * 1000 ms scan span set in startLocation it can fire again while the dialog is open, so a
     * publish uses the latest fix.
     */
    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // City, district and town are joined with no separator. The result labels the dialog,
            // and when non-empty it makes onPublishWithLocationConfirm send a located post.
            locationAddress = location.getCity() + location.getDistrict() + location.getTown();
            publishDialog.setLocation(locationAddress);
            adCode = location.getAdCode();
        }
    }

    /**
     * Latest fix, kept across location requests because nothing clears these fields.
     * locationAddress is null until the first callback.
     */
    private double latitude;
    private double longitude;
    private String locationAddress;
    private String adCode;
    /**
     * At most one client is kept: startLocation stops any previous one before replacing it, and
     * onCleanup stops it and clears the field.
     */
    private LocationClient locationClient;

    /**
     * Starts continuous high-accuracy positioning with address, description and POI results
     * requested. Any exception is printed and swallowed. In that case no fix arrives, and unless
     * an earlier fix set locationAddress, the location dialog publishes as plain text.
     */
    private void startLocation() {
        try {
            if (locationClient != null) {
                locationClient.stop();
            }
            locationClient = new LocationClient(activity);
            LocationClientOption option = new LocationClientOption();
            LocationReceiver myListener = new LocationReceiver();
            locationClient.registerLocationListener(myListener);
            //设置定位模式
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // gcj02 selects the GCJ-02 coordinate system, so the latitude and longitude later sent
            // to publishRmsg are in that system.
            option.setCoorType("gcj02");
            //设置发起定位请求的间隔时间为1000ms
            option.setScanSpan(1000);
            //可选，设置是否需要地址信息
            option.setIsNeedAddress(true);
            //可选，设置是否需要地址描述
            option.setIsNeedLocationDescribe(true);
            //可选，设置是否需要设备方向结果
            option.setNeedDeviceDirect(false);
            option.setLocationNotify(true);
            option.setIgnoreKillProcess(false);

            //可选，设置是否需要位置语义化结果
            option.setIsNeedLocationDescribe(true);
            //可选，设置是否需要POI结果
            option.setIsNeedLocationPoiList(true);
            option.SetIgnoreCacheException(false);
            option.setOpenGps(true);  // 打开gps
            option.setIsNeedAltitude(false);

            option.setOpenAutoNotifyMode();
            option.setOpenAutoNotifyMode(3000, 1, 1);
            locationClient.setLocOption(option);
            locationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the title bar and routes button ids. 99 opens the left drawer, 100 opens
     * RmsgSocialValAct, 20 and 19 open the right drawer, and 0 shows the publish menu popup. For
     * 100 and 20, a true result from WidgetUtil.checkLoggedIn stops the action; 99 and 19 run
     * without the check.
     */
    private void initTopBar(View root) {
        final TopBarForMultiFunc topBar = root.findViewById(R.id.topbar);
        ImmersionBar.setTitleBar(this, topBar);
        topBar.setTitleList("人脉");
        topBar.layoutTitleLeft();
        topBar.hideBackButton();
        // Only id 0 is set up here as the right button, shown with the menu icon.
        topBar.setRightButtons(new int[]{0});
        topBar.showRightIcon(R.drawable.top_point_menu_normal);
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onLogoClick() {
            }

            @Override
            public void onTitleClick(int index) {
            }

            @Override
            public void onMoodClick() {
            }

            @Override
            public void onButtonClick(int button) {
                if (button == 99) {
                    EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_LEFT_DRAWER_OPEN"));
                }
                if (button == 100) {
                    if (WidgetUtil.checkLoggedIn((Activity) getContext())) {
                        return;
                    }
                    ActivityNavigator.start(activity, new Intent(activity, RmsgSocialValAct.class));
                }
                if (button == 20) {
                    if (WidgetUtil.checkLoggedIn((Activity) getContext())) {
                        return;
                    }
                    eventBus.post(new Intent("com.calnonia.action.ACTION_RIGHT_DRAWER_OPEN"));
                }
                if (button == 0) {
                    // The popup is kept in popupWindow so that handleBackPressed can dismiss it.
                    // The six item ids after the listener are listed in the same order as position
                    // branches 0 to 5: publish, liang_ping, reward_help, qa, vote and
                    // organization.
                    popupWindow = WidgetUtil.showGuidePopup(activity, rootView, R.layout.layout_main_act_pop_up_window, R.id.board, new WidgetUtil.PopupItemListener() {
                        @Override
                        public void onItemClick(final PopupWindow pop, int position) {
                            // Each item first dismisses the popup, then opens its screen. The
                            // channelId extras (2, 3, 9999, 20) are long values, so receivers must
                            // read them as longs.
                            if (pop != null) {
                                pop.dismiss();
                            }
                            if (position == 0) {
                                Intent intent = new Intent(activity, InterimPublishMomentAct.class);
                                intent.putExtra("channelId", 2L);
                                ActivityNavigator.start(activity, intent);
                            }
                            if (position == 1) {
                                Intent intent = new Intent(activity, InterimPublishArticleNoChoiceModuleAct.class);
                                intent.putExtra("channelId", 3L);
                                ActivityNavigator.start(activity, intent);
                            }
                            if (position == 2) {
                                WidgetUtil.openHelpPublish(activity);
                            }
                            if (position == 3) {
                                Intent intent = new Intent(activity, InterimPublishMomentAct.class);
                                intent.putExtra("channelId", 9999L);
                                ActivityNavigator.start(activity, intent);
                            }
                            if (position == 4) {
                                Intent intent = new Intent(activity, InterimPublishVoteAct.class);
                                intent.putExtra("channelId", 20L);
                                ActivityNavigator.start(activity, intent);
                            }
                            if (position == 5) {
                                ActivityNavigator.startWithAnimation(activity, new Intent(activity, CusCreateChatRoomAct.class),
                                        R.anim.image_fade_in, 0);
                            }
                        }
                    }, R.id.publish_frame, R.id.liang_ping_frame, R.id.reward_help_frame, R.id.qa_frame, R.id.vote_frame, R.id.organization_frame);
                }
                if (button == 19) {
                    eventBus.post(new Intent("com.calnonia.action.ACTION_RIGHT_DRAWER_OPEN"));
                }
            }
        });
    }

    /**
     * Last guide popup shown by button 0; null until that button is first used.
     */
    private PopupWindow popupWindow;

    /**
     * Builds the screen in a fixed order: top bar, header, tips views, then the pager.
     * initTipsViews calls refreshVisibilityFilter, so its views must be bound there first. The
     * single list page gets a bundle with this fragment's lazy-load and read-record flags and the
     * current filter values. After this point, filter changes reach the page only through
     * setRequestParams.
     */
    private void initContent(View root) {
        initTopBar(root);
        initTopSelectFrame();
        initTipsViews(root);
        appBar = (AppBarLayout) root.findViewById(R.id.appbar);

        viewPager = (CusViewPager) root.findViewById(R.id.view_pager);
        // ViewPager keeps pages within five positions of the current one attached; with only one
        // page this keeps that page alive.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setScanScroll(false);
        RmsgListFragment2 fragment = new RmsgListFragment2();
        fragment.bindAppBarLayout(appBar);
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", enableLazyLoad);
        bundle.putBoolean("BUNDLE_NEED_RECORD_READ_RMSG_ID", needRecordReadRmsgId);
        bundle.putBoolean("BUNDLE_SHOW_SHARE_ACCOUNT_WHEN_NO_FRIEND", MsgNotifySettings.isRecommendContentBar(activity));
        bundle.putBoolean("BUNDLE_IS_MAIN_TAB_RMSG_LIST", true);
        bundle.putInt("BUNDLE_REQUEST_TYPE_INT", requestInt);
        bundle.putInt("BUNDLE_SYMBOL", requestSymbol);
        bundle.putString("BUNDLE_REQUEST_CHANNEL_ID", requestChannelId);
        bundle.putString("BUNDLE_REQUEST_NO_CHANNEL_ID", requestNoChannelId);
        fragment.setArguments(bundle);
        pageFragments.add(fragment);

        relationDepthSelector = (CusPersonRelationDepthSelector) root.findViewById(R.id.person_relation_depth_selector);
        // The depth selector is hidden but still wired: its callbacks drive the pager index and
        // the last page's seek type.
        relationDepthSelector.setVisibility(View.GONE);
        relationDepthSelector.setOnSeekTypeChangeListener(new CusPersonRelationDepthSelector.SeekTypeChangeListener() {
            @Override
            public void onSelectPopupType(CusPersonRelationDepthSelector.SeekType type) {
                ((RmsgListFragment2) pageFragments.get(pageFragments.size() - 1)).setSeekType(type);
            }

            @Override
            public void onSeekTypeChanged(CusPersonRelationDepthSelector.SeekType type) {
                // The seek type's ordinal is used directly as a page index. ViewPager clamps an
                // index past the last page to the last page, so with one page every type selects
                // page 0.
                int index = type.ordinal();
                viewPager.setCurrentItem(index, true);
            }
        });
        CusHotChatRoomRecommendView chatRoomRecommendView = (CusHotChatRoomRecommendView) root.findViewById(R.id.recommend_chat_room_bar);
        initRecommendBar();
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Stops all Jzvd players and syncs the depth selector to the new position, then
            // reloads the new page. The old index is captured before currentPageIndex changes;
            // when it differs from the new one, the old page also gets onPageShown.
            @Override
            public void onPageSelected(int position) {
                Jzvd.releaseAllVideos();
                relationDepthSelector.selectDepth(position, false, true);
                int oldPageIndex = currentPageIndex;
                currentPageIndex = position;
                Fragment currentFragment = pageFragments.get(currentPageIndex);
                Fragment oldPageFragment = pageFragments.get(oldPageIndex);
                if (currentFragment instanceof LazyFragment) {
                    if (oldPageIndex == currentPageIndex) {
                        ((LazyFragment) currentFragment).loadWithArgs(null);
                    } else {
                        ((LazyFragment) currentFragment).loadWithArgs(null);
                        ((LazyFragment) oldPageFragment).onPageShown();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Selects page 0 without animation and sets the tracked index to match, before any page
        // event has fired.
        viewPager.setCurrentItem(0, false);
        currentPageIndex = 0;
        resetChannelList();
        floatingActionMenu = (FloatingActionMenu) root.findViewById(R.id.lightDynamic);
        root.findViewById(R.id.fab1).setOnClickListener(this);
        root.findViewById(R.id.fab2).setOnClickListener(this);
        root.findViewById(R.id.fab3).setOnClickListener(this);
        root.findViewById(R.id.fab4).setOnClickListener(this);
        floatingActionMenu.setClosedOnTouchOutside(true);
        // Hidden media fragment used for photo and camera posts. It is added to R.id.container
        // through getFragmentManager, not the child manager the pager uses.
        channelRmsgFragment = new PostImageFragment();
        channelRmsgFragment.setMediaListener(new PublishFragment.MediaListener() {
            @Override
            public void onMediaChanged(Fragment fragment, String mediaUrl) {
                // Media posts carry no text and go through publish, so they have no location.
                publish("", mediaUrl);
            }
        });
        getFragmentManager().beginTransaction().add(R.id.container, channelRmsgFragment).hide(channelRmsgFragment).commit();
    }

    protected PostImageFragment channelRmsgFragment;
    private FloatingActionMenu floatingActionMenu;

    /**
     * Each fab first runs the login check; a true result closes the menu and nothing else happens.
     * fab1 opens a text dialog, fab2 picks up to nine photos, fab3 requests the camera permission,
     * and fab4 requests location. The permission outcomes continue in onPermissionsResult.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fab1: {
                if (WidgetUtil.checkLoggedIn(activity)) {
                    floatingActionMenu.close(true);
                    return;
                }
                new EditDialog.DialogBuilder(activity)
                        .setHint("说点什么吧")
                        .setEditable(true)
                        .setOkTextColor(R.color.main_blue)
                        .setMessageColor(R.color.gray8)
                        .setCancelButton("取消", null)
                        .setOkButton("发布", (dialog, which) -> onPublishConfirm(dialog, which))
                        .create().show();
            }
            break;
            case R.id.fab2: {
                if (WidgetUtil.checkLoggedIn(activity)) {
                    floatingActionMenu.close(true);
                    return;
                }
                PhotoPicker.getInstance().pickPhotos(getActivity(), 9);
            }
            break;
            case R.id.fab3: {
                if (WidgetUtil.checkLoggedIn(activity)) {
                    floatingActionMenu.close(true);
                    return;
                }
                requestPermissionsDefault(PERMISSION.CAMERA);
            }
            break;
            case R.id.fab4: {
                if (WidgetUtil.checkLoggedIn(activity)) {
                    floatingActionMenu.close(true);
                    return;
                }
                // When system location services are off, the user sees an info dialog and no
                // permission request is made.
                if (!LocationHelper.isLocationServiceEnabled(activity)) {
                    new EditDialog.DialogBuilder(activity)
                            .setMessage("该功能需要您打开'位置信息'开关，发送位置")
                            .setHideCancelButton(true)
                            .setOkButton("知道了", null)
                            .create().show();
                    return;
                }
                requestPermissionsDefault(PERMISSION.LOCATION);
            }
            break;
            default:
                break;
        }

    }

    /**
     * Publishes the trimmed dialog text with no media. Input of only whitespace trims to empty, so
     * it only shows the toast.
     */
    private void onPublishConfirm(DialogInterface dialog, View which) {
        String content = ((EditDialog) dialog).getEditText().getText().toString().trim();
        if (StringUtils.isNotEmpty(content)) {
            publish(content, "");
        } else {
            ToastUtil.showToast("内容不能为空!");
        }
    }

    /**
     * Post type sent to the server: 1 by default, 3 once the location dialog has been opened, and
     * publishRmsg sends a location flag of 1 only for type 3. Nothing in this class sets it back
     * to 1, so later posts from the same fragment instance also send 3.
     */
    private int publishType = 1;
    /**
     * Created when the location permission is granted; LocationReceiver writes each new address
     * into it.
     */
    private EditDialog.LocationDialog publishDialog;

    /**
     * Empty text only shows a toast. With text, a non-empty locationAddress sends the stored fix's
     * coordinates, address and adCode; otherwise the post goes out as plain text through publish.
     */
    private void onPublishWithLocationConfirm(DialogInterface dialog, View which) {
        String content = ((EditDialog) dialog).getEditText().getText().toString().trim();
        if (StringUtils.isNotEmpty(content)) {
            if (StringUtils.isNotEmpty(locationAddress)) {
                publishRmsg(content, "", latitude, longitude, locationAddress, adCode);
            } else {
                publish(content, "");
            }
        } else {
            ToastUtil.showToast("内容不能为空!");
        }
    }

    /**
     * Sends no location: passes -180 for both coordinates and an empty address and adCode to
     * publishRmsg.
     */
    private void publish(String content, String mediaUrl) {
        publishRmsg(content, mediaUrl, -180, -180, "", "");
    }

    /**
     * Acts only when all requested permissions were granted, and routes on permissions[0] alone.
     * Camera opens MediaHelper's camera with request code 10003, which onActivityResult handles.
     * Location starts positioning, switches publishType to 3 and opens the location dialog. The
     * superclass result is always returned.
     */
    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] permissions, boolean[] grantResults) {
        if (allPermissionsGranted(grantResults)) {
            if (permissions[0] == PERMISSION.CAMERA) {
                MediaHelper.openCamera(getContext(), 2, 10003);
            } else if (permissions[0] == PERMISSION.LOCATION) {
                startLocation();
                publishType = 3;
                publishDialog = new EditDialog.LocationDialog(activity)
                        .setIconResource(R.drawable.icon_active_location);
                publishDialog
                        .setHint("说点什么吧")
                        .setEditable(true)
                        .setOkTextColor(R.color.main_blue)
                        .setMessageColor(R.color.gray8)
                        .setTitle("冒个泡")
                        .setCancelButton("取消", null)
                        .setOkButton("发布", (dialog, which) -> onPublishWithLocationConfirm(dialog, which))
                        .create().show();
            }
        }
        return super.onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only RESULT_OK results are handled. Each one is first forwarded to channelRmsgFragment.
     * Request 1000 then opens the template publisher for a returned Channel, and 188 or 10003 show
     * the wait dialog and submit the media; other codes stop after forwarding.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != android.app.Activity.RESULT_OK) return;

        if (channelRmsgFragment != null) {
            channelRmsgFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 1000) {
            Channel selectedChannel = (Channel) data.getSerializableExtra("RETURN_KEY_CHANNEL");
            if (selectedChannel != null) {
                WidgetUtil.openPublishByTemplate(activity, selectedChannel);
            }
            return;
        }
        switch (requestCode) {
            case 188: {
                showWaitDialog();
                channelRmsgFragment.submitMedia();
            }
            break;
            case 10003: {
                showWaitDialog();
                channelRmsgFragment.submitMedia();
            }
            break;
        }
    }

    /**
     * Filter label views, bound in initTipsViews and updated by refreshVisibilityFilter.
     */
    private View clearCurrentSelectBtn;
    private TextView currentSelectVisibility;
    private View curContentTypeFrame;

    /**
     * Binds the filter label and the follow-update banner. Closing the banner only hides it, while
     * tapping the banner also resets the filter popup's filters. It ends by applying the
     * controller's current requestInt, which needs the views bound above.
     */
    private void initTipsViews(View root) {
        currentSelectVisibility = root.findViewById(R.id.current_select_visibility);
        curContentTypeFrame = root.findViewById(R.id.cur_content_type_frame);
        clearCurrentSelectBtn = root.findViewById(R.id.clear_current_select_btn);
        broadCastTips = root.findViewById(R.id.broad_cast_tips);
        broadCastTipsClose = root.findViewById(R.id.broad_cast_tips_close);
        broadCastTipsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                broadCastTipsFrame.setVisibility(View.GONE);
            }
        });
        // The close listener above reads this field only when tapped, by which time it has been
        // assigned here.
        broadCastTipsFrame = root.findViewById(R.id.broad_cast_tips_frame);
        broadCastTipsFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                broadCastTipsFrame.setVisibility(View.GONE);
                if (rmsgFilterPopup != null) {
                    rmsgFilterPopup.resetFilters();
                }
            }
        });
        CurrentSelectedChannelListController.SelectedChannelConfig config = CurrentSelectedChannelListController.getInstance().copyConfig();
        refreshVisibilityFilter(config.getRequestInt());
    }

    /**
     * Posts to the fixed channel id 21L with the given media and location. The location flag is 1
     * only when publishType is 3, and sensitiveFlag carries the outcome of an earlier
     * sensitive-word warning.
     */
    private void publishRmsg(String content, String mediaUrl, double latitude, double longitude, String locationAddress, String adCode) {
        AldeRioApi.publishRmsg("", content, "", 21L, 1, latitude, longitude, locationAddress, adCode, mediaUrl, 0, 0, publishType, publishType == 3 ? 1 : 0, "", "", "", "", sensitiveFlag, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                // A positive addActiveScore, such as 5, shows the floating integral view with that
                // score; 0 or a missing key shows nothing.
                int addActiveScore = jsonObject.optInt("addActiveScore");
                if (addActiveScore > 0) {
                    WidgetUtil.showFloatIntegralView(activity, addActiveScore);
                }
                showWaitDialog();
                // After one second the success toast shows and the menu closes. A data-refresh
                // intent is then posted, which this fragment's own onEventMainThread handles by
                // reloading page 0. The media list is cleared only when a media URL was sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSuccessToast("发布成功");
                        floatingActionMenu.close(true);
                        EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_MAIN_RMSG_LIST_DATA_REFRESH"));
                        if (StringUtils.isNotEmpty(mediaUrl)) {
                            channelRmsgFragment.getMediaList().clear();
                        }
                        showTipDialog();
                    }
                }, 1000);
            }

            @Override
            public void onFailure(Object tag, String error) {

            }

            @Override
            public void onFailureDetail(Object tag, String error, String errorDetail) {
                // indexOf greater than 0 matches the marker only after the first character. When
                // the warning returns true, sensitiveFlag becomes 1 and is sent with every later
                // publish from this fragment. Other failures show the error message, and onFailure
                // itself does nothing.
                if (errorDetail.indexOf("sensitiveList") > 0) {
                    if (SensitiveWordChecker.showSensitiveWarning(activity, errorDetail)) {
                        sensitiveFlag = 1;
                    }
                } else {
                    showProgressMessage(error);
                }
            }
        });
    }

    private int sensitiveFlag = 0;

    /**
     * When logged out, it hides the frame and returns without storing requestInt. When logged in,
     * it stores the code, sets the label (5 within five degrees, 1 friends only, -1 followed only,
     * anything else all) and shows the clear button.
     */
    private void refreshVisibilityFilter(int requestInt) {
        if (!BaseApplication.getInstance().isLoggedIn()) {
            curContentTypeFrame.setVisibility(View.GONE);
            return;
        }
        this.requestInt = requestInt;
        curContentTypeFrame.setVisibility(requestInt == 0 ? View.GONE : View.VISIBLE);
        curContentTypeFrame.setVisibility(View.GONE);
        String text = "";
        if (requestInt == 5) {
            text = "5度以内人脉";
        } else if (requestInt == 1) {
            text = "只看好友";
        } else if (requestInt == -1) {
            text = "只看关注";
        } else {
            text = "全部";
        }
        currentSelectVisibility.setText(text);
        clearCurrentSelectBtn.setVisibility(View.VISIBLE);
        // Clearing posts a change-data-source intent with requestType 0 and reapplies this method
        // with 0, so the label becomes "全部". The listener is replaced on every call.
        clearCurrentSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("MainActivity_INTENT_CHANGE_DATA_SOURCE");
                intent.putExtra("requestType", 0);
                eventBus.post(intent);
                refreshVisibilityFilter(0);
            }
        });
    }

    /**
     * Writes the channel label and a depth label from requestInt: 1 gives "1度", 2 to 5 give "≤n度",
     * -1 gives "关注", and anything else, such as 0, gives an empty label. Only initTopSelectFrame
     * calls it, so later filter changes do not update this text.
     */
    private void refreshDepthText() {
        curChannelName.setText(defaultChannelLabel);
        String depth = "";
        switch (requestInt) {
            case 1:
                depth = "1度";
                break;
            case 2:
                depth = "≤2度";
                break;
            case 3:
                depth = "≤3度";
                break;
            case 4:
                depth = "≤4度";
                break;
            case 5:
                depth = "≤5度";
                break;
            case -1:
                depth = "关注";
                break;
            default:
                depth = "";
                break;
        }
        relationDepthText.setText(depth);
    }

    @Override
    protected void initArguments(Bundle arguments) {
        if (arguments != null) {
            requestChannelId = arguments.getString("BUNDLE_REQUEST_CHANNEL_ID", "");
            requestNoChannelId = arguments.getString("BUNDLE_REQUEST_NO_CHANNEL_ID", "");
            arguments.getBoolean("BUNDLE_HAS_TOPBAR", true);
            enableLazyLoad = arguments.getBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", false);
            needRecordReadRmsgId = arguments.getBoolean("BUNDLE_NEED_RECORD_READ_RMSG_ID", false);
        }
        CurrentSelectedChannelListController.SelectedChannelConfig config = CurrentSelectedChannelListController.getInstance().copyConfig();
        requestInt = config.getRequestInt();
        requestSymbol = config.getSymbol();
        requestNoChannelId = CurrentSelectedChannelListController.getInstance().getUnselectedChannelIds();
        requestChannelId = CurrentSelectedChannelListController.getInstance().getSelectedChannelIds();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_rmsg_list_for_total;
    }

    @Override
    protected void initViews(View root) {
        initContent(root);
    }

    @Override
    public void onViewReady() {
        // Pairs with the unregister in onCleanup; the Rmsg subscriber below receives events only
        // between the two.
        eventBus.register(this);
    }

    @Override
    public void onCleanup() {
        // Stopping the client here ends the periodic fixes that would otherwise keep writing into
        // publishDialog.
        eventBus.unregister(this);
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * Any Rmsg posted on the bus refreshes the follow-update banner 500 ms later, posted through
     * rootView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Rmsg rmsg) {
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFollowUpdateTips();
            }
        }, 500);
    }

    /**
     * Runs the superclass handling first and ignores intents without an action. Each known action
     * is then checked on its own, and every list action works on page 0 cast to RmsgListFragment2.
     * Login and logout reapply the stored filter, which hides the label when logged out.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        if ("com.calnonia.action.login.success".equals(action) || "com.calnonia.action.logout.success".equals(action)) {
            resetChannelList();
            refreshVisibilityFilter(requestInt);
        }

        if ("INTENT_ACTION_CHANGE_LOOK_MODE".equals(intent.getAction())) {
            int mode = intent.getIntExtra("KEY_BROWSER_MODE", 0);
            RmsgListFragment2 fragment = (RmsgListFragment2) pageFragments.get(0);
            fragment.setLookMode2(mode);
        }

        // Passes requestInt, symbol, channel ids and tags to the page, with null for the
        // excluded-channel ids. It then updates the filter label and expands the app bar so the
        // header is visible.
        if ("com.calnonia.action.ACTION_MAIN_RMSG_LIST_RELATION_DEPTH_CHANGE".equals(intent.getAction())) {
            int requestType = intent.getIntExtra("KEY_REQUEST_INT", 0);
            int symbol = intent.getIntExtra("KEY_REQUEST_SYMBOLE", 0);
            String channelId = intent.getStringExtra("KEY_REQUEST_CHANNEL_IDS");
            String tags = intent.getStringExtra("KEY_REQUEST_TAGS");
            RmsgListFragment2 fragment = (RmsgListFragment2) pageFragments.get(0);
            fragment.setRequestParams(requestType, symbol, channelId, null, tags);
            refreshVisibilityFilter(requestType);
            appBar.setExpanded(true, true);
        }

        // Also posted by publishRmsg after a successful post.
        if ("com.calnonia.action.ACTION_MAIN_RMSG_LIST_DATA_REFRESH".equals(intent.getAction())) {
            RmsgListFragment2 fragment = (RmsgListFragment2) pageFragments.get(0);
            fragment.reloadRmsgs(null);
        }

        if ("com.calnonia.action.ACTION_MAIN_RMSG_LIST_JUMP_TO_TOP_AND_DATA_REFRESH".equals(intent.getAction())) {
            RmsgListFragment2 fragment = (RmsgListFragment2) pageFragments.get(0);
            // loadMore scrolls the list to the top; the reload then refreshes it.
            fragment.loadMore();
            fragment.reloadRmsgs(null);
        }

        if ("com.calnonia.action.ACTION_MAIN_RMSG_LIST_DATA_REFRESH_BASEON_RECOMMENDSWITCH".equals(intent.getAction())) {
            // Defaults to true when the extra is missing, so the share-account row stays shown.
            boolean showShareAccount = intent.getBooleanExtra("INTENT_ACTION_RECOMMEND_CONTENT", true);
            RmsgListFragment2 fragment = (RmsgListFragment2) pageFragments.get(0);
            fragment.setShowShareAccount(showShareAccount);
            fragment.reloadRmsgs(null);
        }
    }

    /**
     * Closes the topmost overlay first: the guide popup, then the depth selector popup, then the
     * filter popup. Returns true when one of them consumed the press, otherwise defers to the
     * superclass.
     */
    @Override
    public boolean handleBackPressed() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        if (relationDepthSelector != null && relationDepthSelector.dismissPopup()) {
            return true;
        }
        if (rmsgFilterPopup != null && rmsgFilterPopup.hidePopup(true)) {
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void markActive() {
        super.markActive();
        GroupApplication.getInstance2().resumeVideo(activity);
        eventBus.post(new Intent("com.calnonia.action.ACTION_RIGHT_DRAWER_LOCKED"));
    }

    @Override
    public void onRefreshTick() {
        super.onRefreshTick();
        GroupApplication.getInstance2().pauseVideo(activity);
        eventBus.post(new Intent("com.calnonia.action.ACTION_RIGHT_DRAWER_UNLOCKED"));
    }

    private void resetChannelList() {

    }

    private void initRecommendBar() {

    }
}
