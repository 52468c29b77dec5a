/*
 * Shows the detail page for one posted spot, builds its greeting and appointment views, and fades
 * the top bar as the page scrolls. bindViews runs findViews and then initData. initData reads the
 * id, mType and an optional serialized FindMap from the intent, then calls loadDetail. loadDetail
 * fetches the record into findMap and calls bindData, which fills the sender, content, address,
 * greeting count, one row per appointment and a static map image. A tap on the greeting icon opens
 * an input page for result under request code 18, and onActivityResult passes the typed text to
 * sendGreeting, which posts it and bumps the local count.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.InputPageUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import app.location.LocationHelper;
import statusbar.StatusBarHelper;
import compat.ColorUtil;

import org.json.JSONObject;

/**
 * Handles its own clicks for the greeting icon and the map image, which initData registers.
 */
public class GroupEngagementDetailAct extends BaseActivity implements View.OnClickListener {
    /**
     * The record being shown: first the intent's serialized copy, if any, then replaced by the
     * server copy when loadDetail succeeds; null after a failed load means the empty state.
     */
    private FindMap findMap;
    private Topbar topbar;
    /**
     * Server id of the record from the intent extra "id", or -1 when the extra is absent.
     */
    private long engagementId;
    /**
     * mapType comes from the intent extra "mType" and picks the title and reportType (2 gives 1,
     * anything else gives 2).
     */
    private int mapType, reportType;
    private NestedScrollView scrollView;
    private CusPersonLogoView personLogoView;
    private RelativeLayout emptyLayout;
    private ImageView mapImage, hiIcon;
    private CircularImage headImage;
    private RelativeLayout personLayout;
    private TextView nameView, timeView, contentView, addressView, hintView, hiView, hiCountView;
    private LinearLayout contentLayout;
    /**
     * Built in bindData from the screen size; buildMapUrl appends coordinates to it, so it must be
     * set before buildMapUrl runs.
     */
    private String mapUrlPrefix = "";
    /**
     * Running sum of scroll deltas, used as the current scroll position when fading the top bar.
     */
    private int scrollOffset = 0;
    private GroupReportModel reportModel;

    /**
     * Needs findMap to be non-null, because the comment is attached to findMap's id.
     */
    private void sendGreeting(final String message) {//发送打招呼消息
        showWaiting();
        AldeRioApi.addComment(-1L, -1L, findMap.getId(), message, "", -1L, 10003, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String s) {
                // On failure the server text is shown as a toast and the local count stays
                // unchanged.
                dismissTipDelayed();
                showToast(s);
            }

            @Override
            public void onSuccess(Object tag, JSONObject jo) {
                jo.optLong("id");
                hiCountView.setVisibility(View.VISIBLE);
                // The count is bumped locally instead of reloading: a count of 0 becomes 1, and
                // "1次" is shown in hiCountView, which bindData had hidden at zero.
                findMap.setCommentCount(findMap.getCommentCount() + 1);
                hiCountView.setText(findMap.getCommentCount() + "次");
                showToast("打招呼成功");
                // The sent text is shown right away as the latest greeting.
                hiView.setText(message);
                dismissTipDelayed();
            }
        });
    }

    private void loadDetail() {//加载地盘详情
        showWaiting();
        AldeRioApi.getFindMapDetail(engagementId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String s) {
                dismissTipDelayed();
                // A failed fetch still renders the copy passed in through the intent; the empty
                // state is used only when there is nothing at all to show.
                if (findMap != null) {
                    bindData();
                } else {
                    showToast("地盘不存在");
                    emptyLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    // The white arrow and title set in initData suit the transparent bar over the
                    // header; the empty layout needs the dark versions to stay readable.
                    topbar.setButtonImage(R.drawable.bg_back_black_arrow, Topbar.POSITION_LEFT);
                    topbar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_222222));
                }
            }

            @Override
            public void onSuccess(Object tag, JSONObject jo) {
                dismissTipDelayed();
                // The server response fully replaces any intent-provided copy before binding.
                findMap = new FindMap(jo);
                bindData();
            }
        });
    }

    /**
     * The start time gets a "今天" or "明天" prefix, or an MM-dd date otherwise; the end time repeats
     * a day marker only when it differs. For example, a start today at 19:00 and an end today at
     * 20:00 give "今天19:00 - 20:00", while a start today at 22:00 and an end tomorrow at 01:00 give
     * "今天22:00 - 明天01:00".
     */
    private String formatTimeRange(long t1, long t2) {//例如：今天19:00 - 20:00
        String begin = "";
        if (DateUtil.isToday(t1)) {
            begin = "今天" + DateUtil.formatTimestamp(t1, "HH:mm");
        } else {
            if (DateUtil.isTomorrow(t1)) {
                begin = "明天" + DateUtil.formatTimestamp(t1, "HH:mm");
            } else {
                begin = DateUtil.formatTimestamp(t1, "MM-dd HH:mm");
            }
        }
        String end = "";
        // An end time on today is always shown as HH:mm only, whatever the start day.
        if (DateUtil.isToday(t2)) {
            end = DateUtil.formatTimestamp(t2, "HH:mm");
            return begin + " - " + end;
        } else {
            if (DateUtil.isTomorrow(t2)) {
                // When both times fall tomorrow, the start already carries "明天", so the end gets
                // only HH:mm.
                if (begin.contains("明天")) {
                    return begin + " - " + DateUtil.formatTimestamp(t2, "HH:mm");
                } else {
                    return begin + " - 明天" + DateUtil.formatTimestamp(t2, "HH:mm");
                }
            } else {
                // When neither time is today or tomorrow but both share the same MM-dd, the end
                // date is dropped; otherwise the full MM-dd HH:mm is shown.
                if (begin.contains(DateUtil.formatTimestamp(t2, "MM-dd"))) {
                    return begin + " - " + DateUtil.formatTimestamp(t2, "HH:mm");
                }
                return begin + " - " + DateUtil.formatTimestamp(t2, "MM-dd HH:mm");
            }
        }
    }

    /**
     * Returns the repeat-day text, then a space, then "HH:mm - HH:mm"; a null appointment gives an
     * empty string.
     */
    private String formatAppointment(Appointment a) {//重复规则 + 时间段，无重复规则时按开始时间生成
        if (a != null) {
            String rRule = a.getrRule();
            // With no repeat rule, the weekday code of the start time is used and written back
            // into the appointment, so later reads of getrRule see it too.
            if (StringUtil.isEmpty(rRule)) {
                rRule = DateUtil.getWeekdayCode(a.getBeginTime());
                a.setrRule(rRule);
            }
            String begin = DateUtil.formatTimestamp(a.getBeginTime(), "HH:mm");
            String end = DateUtil.formatTimestamp(a.getEndTime(), "HH:mm");
            return DateUtil.formatRepeatDays(rRule)+ " " + begin + " - " + end;
        }
        return "";
    }

    /**
     * With a null findMap it shows the empty layout; otherwise it fills every section from
     * findMap.
     */
    private void bindData() {//填充数据
        if (findMap != null) {//非本人发布时显示投诉菜单
            // The report menu and the custom top-bar listener are installed only when someone else
            // posted the record; for the owner the default top bar stays.
            if (findMap.getSender().getId() != GroupApplication.getInstance().getUserId()) {
                topbar.setButtonImage(R.drawable.top_point_menu_white, Topbar.POSITION_RIGHT);
                topbar.setmListener(new Topbar.TopbarListener() {
                    @Override
                    public void onRightClick(View v) {// 右按钮
                        String[] menu = new String[]{"投诉"};
                        ListMenuDialog menuDialog = new ListMenuDialog(self, menu, false);
                        menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                            @Override
                            public void onItemSelected(BaseAdapter adapter, int position) {
                                long mId = findMap.getId();
                                long userId = findMap.getSender().getId();
                                // The report carries the record id, the sender id and the
                                // reportType chosen in initData from the intent's mType.
                                reportModel = new GroupReportModel(mId, userId, reportType);
                                ActivityNavigator.jumpToReport(self, 3, reportModel);
                            }
                        });
                        menuDialog.showAtBottom();
                    }

                    @Override
                    public void onLeftClick(View v) {// 左按钮
                        finish();
                    }

                    @Override
                    public void onCenterClick(View v) {// 中间按钮
                    }
                });
            }

            // The owner gets no greeting icon, so the user cannot greet their own post.
            if (findMap.getSender().getId() == GroupApplication.getInstance().getUserId()) {
                hiIcon.setVisibility(View.GONE);
            } else {
                hiIcon.setVisibility(View.VISIBLE);
            }

            if (findMap.getSender() != null && personLogoView != null) {
                CloudContact contact = findMap.getSender();
                personLogoView.bindContact(contact);
            }

            CloudContact contact = findMap.getSender();
            nameView.setText(contact.getName());
            ImageLoader2.getInstance().loadImage(self, headImage, contact.getLogo());
            String content = "";
            // The type stored on the loaded record picks the content prefix: 2 gets "地盘宣言：", any
            // other value gets "造访本地：".
            if (findMap.getMtype() == 2) {//固定地盘
                content = "地盘宣言：" + findMap.getContent();
            } else {//临时地盘
                content = "造访本地：" + findMap.getContent();
            }
            contentView.setText(content);
            // The distance text is appended directly after the address, computed from the record's
            // lat/lng.
            addressView.setText(findMap.getAddress() + LocationHelper.getDistanceText(self, findMap.getLat(), findMap.getLng()));
            if (findMap.getCommentCount() == 0) {
                hiCountView.setVisibility(View.GONE);
            } else {
                hiCountView.setVisibility(View.VISIBLE);
                hiCountView.setText(findMap.getCommentCount() + "次");
            }
            // Old rows are cleared so that binding again does not stack duplicate appointment
            // rows.
            contentLayout.removeAllViews();

            if (findMap.getAppointmentList() != null && findMap.getAppointmentList().size() > 0) {
                // Only the first appointment's times drive the header status and hint; the loop
                // below still builds a row for every appointment.
                long endTime = findMap.getAppointmentList().get(0).getEndTime();
                long beginTime = findMap.getAppointmentList().get(0).getBeginTime();
                long curTime = System.currentTimeMillis();
                if (findMap.getMtype() == 2) {//固定地盘
                    timeView.setVisibility(View.GONE);
                    hintView.setText("可与我相约");
                } else {//临时地盘
                    headImage.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.image_border_size));
                    // With a start at 19:00 and an end at 20:00: at 19:30 it shows the time left
                    // plus "后结束" with a transparent border; at 18:00 it shows "19:00-20:00" with a
                    // yellow border; at 21:00 the time view is hidden.
                    if (curTime >= beginTime && curTime <= endTime) {//进行中
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(DateUtil.formatElapsed(endTime, curTime) + "后结束");
                        headImage.setBorderColor(getResources().getColor(R.color.transparent));
                    } else if (curTime < beginTime) {//未开始
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(DateUtil.formatTimestamp(beginTime, "HH:mm") + "-" + DateUtil.formatTimestamp(endTime, "HH:mm"));
                        headImage.setBorderColor(Color.parseColor("#f8ce47"));
                    } else {//已结束
                        timeView.setVisibility(View.GONE);
                    }
                    hintView.setText(formatTimeRange(beginTime, endTime) + "可与我相约：");
                }
                for (int i = 0; i < findMap.getAppointmentList().size(); i++) {
                    Appointment a = findMap.getAppointmentList().get(i);
                    // Each appointment gets its own inflated row, added to contentLayout at the
                    // end of the loop.
                    View view = View.inflate(self, R.layout.item_engagement_detail, null);
                    ImageView icon = view.findViewById(R.id.iv_icon);
                    ImageView arrow = view.findViewById(R.id.iv_arrow);
                    TextView name = view.findViewById(R.id.tv_name);
                    TextView count = view.findViewById(R.id.tv_count);
                    TextView time = view.findViewById(R.id.tv_time);
                    TextView content2 = view.findViewById(R.id.tv_content);
                    String name2 = "icon_appointtype_big_" + a.getType();
                    // The icon drawable is looked up by name, built from the appointment type, for
                    // example "icon_appointtype_big_" plus the type.
                    icon.setImageResource(getResources().getIdentifier(name2, "drawable", self.getPackageName()));
                    // This copy is what the row's click listener captures.
                    Appointment finalA = a;
                    name.setText(GroupApplication.getInstance2().getAppointTypeName(a.getType()));
                    // Only type-2 records show the per-row success count and repeat schedule;
                    // other types hide both.
                    if (findMap.getMtype() == 2) {
                        count.setVisibility(View.VISIBLE);
                        time.setVisibility(View.VISIBLE);
                        count.setText("应约" + a.getSuccessCount() + "次");
                        time.setText(formatAppointment(a));
                    } else {
                        count.setVisibility(View.GONE);
                        time.setVisibility(View.GONE);
                    }
                    // A row shows its description only when one is set.
                    if (StringUtil.isNotEmpty(a.getDes())) {
                        content2.setText(a.getDes());
                        content2.setVisibility(View.VISIBLE);
                    } else {
                        content2.setVisibility(View.GONE);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Other users go to the apply page with this appointment; the owner
                            // goes to the edit page for its type.
                            if (findMap.getSender().getId() != GroupApplication.getInstance().getUserId()) {//非本人
                                ActivityNavigator.jumpToAppointmentApply(self, -1L, findMap, finalA);
                            } else {//本人
                                ActivityNavigator.jumpToAppointmentEdit(self, finalA.getType(), findMap.getId(), 10003L);
                            }
                        }
                    });
                    contentLayout.addView(view);
                }
            } else {
                // With no appointments the "可与我相约" hint is hidden and no rows are added.
                hintView.setVisibility(View.GONE);
            }

            // The image width is the screen width minus 10dp, capped at 1000 in the URL; a 1080px
            // screen at density 3 gives 1080 - 30 = 1050, sent as 1000. The height is a fixed
            // 150dp and the zoom is 17.
            int screenWidth = ScreenUtil.getScreenWidth(self) - ScreenUtil.dp2px(self, 10.0F);
            mapUrlPrefix = app.config.ServerUrls.mapUrl + "/staticimage?ak=YOUR_BAIDU_MAP_AK&width=" + (screenWidth > 1000 ? 1000 : screenWidth) + "&height=" + ScreenUtil.dp2px(self, 150.0F) + "&zoom=17";
            ImageLoader2.getInstance().loadImage(self, mapImage, buildMapUrl(findMap.getLat(), findMap.getLng()));
        } else {
            // Reached when there is no data: the content is hidden and dark top-bar controls are
            // used over the empty layout.
            emptyLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            topbar.setButtonImage(R.drawable.bg_back_black_arrow, Topbar.POSITION_LEFT);
            topbar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_222222));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only acts when the input page returns data; request code 18 matches the one used in
        // onClick for the greeting input.
        if (data != null) {
            if (requestCode == 18) {//打招呼消息
                String message = data.getStringExtra("return_value");
                sendGreeting(message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_hi://打招呼
                // Opens the text input page under request code 18; its result arrives in
                // onActivityResult.
                InputPageUtil.startForResult(this, 18, 2, 200, "快来打个招呼吧", "打招呼", "");
                break;
            case R.id.iv_map://查看地图
                // Uses findMap's address and coordinates, so the record must already be loaded.
                ActivityNavigator.jumpToMapLocation(self, findMap.getAddress(), findMap.getLat(), findMap.getLng());
                break;
        }
    }

    /**
     * Must run before initData, which uses every field assigned here.
     */
    private void findViews() {
        topbar = findView(R.id.topbar);
        personLayout = findView(R.id.rl_person);
        headImage = findView(R.id.iv_head);
        personLogoView = findView(R.id.cus_person_logo);
        nameView = findView(R.id.tv_name);
        timeView = findView(R.id.tv_time);
        contentView = findView(R.id.tv_content);
        ImageView point = findView(R.id.iv_icon);
        hintView = findView(R.id.tv_hint);
        contentLayout = findView(R.id.ll_content);
        hiView = findView(R.id.tv_hi);
        hiIcon = findView(R.id.iv_hi);
        hiCountView = findView(R.id.tv_hi_count);
        mapImage = findView(R.id.iv_map);
        addressView = findView(R.id.tv_address);
        ConstraintLayout hi = findView(R.id.cl_hi);
        emptyLayout = findView(R.id.rl_empty);
        scrollView = findView(R.id.sv_sv);
    }

    /**
     * Longitude comes before latitude in both center and markers; lat 31.2 with lng 121.4 gives
     * "&center=121.4,31.2&markers=121.4,31.2", followed by the marker style.
     */
    private String buildMapUrl(double lat, double lng) {
        String markerUrl = "&center=" 
            + lng + "," + lat + "&markers=" 
            + lng + "," + lat + "&markerStyles=m,A,0xFF0000";
        return mapUrlPrefix + markerUrl;
    }

    private void initData() {
        engagementId = getIntent().getLongExtra("id", -1L);
        mapType = getIntent().getIntExtra("mType", -1);
        // The intent copy lets the page render even if the fetch later fails.
        if (getIntent().getSerializableExtra("bean") != null) {
            findMap = (FindMap) getIntent().getSerializableExtra("bean");
        }

        hiIcon.setOnClickListener(this);
        mapImage.setOnClickListener(this);

        // A missing mType reads as -1 and falls into the temporary branch, with title "临时地盘" and
        // reportType 2.
        if (mapType == 2) {//固定地盘
            topbar.setTitle("固定地盘");
            reportType = 1;
            personLayout.setBackgroundResource(R.drawable.bg_findmap_detail_long_top);
        } else {//临时地盘
            topbar.setTitle("临时地盘");
            reportType = 2;
            personLayout.setBackgroundResource(R.drawable.bg_findmap_detail_short_top);
        }

        // The bar starts transparent with white controls over the colored header; the scroll
        // listener darkens them later.
        topbar.setButtonImage(R.drawable.bg_back_white_arrow, Topbar.POSITION_LEFT);//先设置白色，若滑动后再改为黑色
        topbar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.white));
        topbar.setBackgroundColor(Color.argb(0, 255, 255, 255));//透明色
        // The fetch starts only after the top bar is set up, since its failure path restyles the
        // bar.
        loadDetail();

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //scrollY 滚动的偏移量  oldScrollY上次滚动的偏移量;
                int height = personLayout.getHeight() - ScreenUtil.dp2px(self, 65.0F);
                int offset = scrollY - oldScrollY;
                scrollOffset += offset;
                if (scrollOffset > height) {//大于distance 顶部渐变不再变化
                    topbar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    StatusBarHelper.setColor(self, android.graphics.Color.argb(255, 255, 255, 255), 0);
                    topbar.setButtonImage(R.drawable.bg_back_black_arrow, Topbar.POSITION_LEFT);
                    topbar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_222222));
                } else {
                    // The percent is computed in integer arithmetic before widening: with a
                    // distance of 400 and an offset of 100, percent is 25 and alpha is 63 with
                    // white controls; an offset of 200 gives 50, alpha 127 and dark controls.
                    double percent = scrollOffset * 100 / height;
                    int alpha = (int) (255 * percent / 100);
                    if (percent > 40) {
                        topbar.setButtonImage(R.drawable.bg_back_black_arrow, Topbar.POSITION_LEFT);
                        topbar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_222222));
                    } else {
                        topbar.setButtonImage(R.drawable.bg_back_white_arrow, Topbar.POSITION_LEFT);
                        topbar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.white));
                    }
                    topbar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                    // The status bar gets the same alpha so it blends with the top bar.
                    StatusBarHelper.setColor(self, android.graphics.Color.argb(alpha, 255, 255, 255), 0);
                }
            }
        });
    }

    @Override
    protected void initStatusBar() {
        // Makes the status bar translucent with the top bar offset below it, and uses light-mode
        // status bar icons.
        StatusBarHelper.setTranslucentForView(this, 0, topbar);
        StatusBarHelper.setLightMode(this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_engagement_detail;
    }

    @Override
    protected void bindViews(View parentView) {
        // findViews must come first because initData uses the views it assigns.
        findViews();
        initData();
    }
}
