/*
 * Shows the user's calendar events in a pull-to-refresh list and fetches them page by page from
 * the server. initViews wires the top bar, the list adapter, the swipe gesture cover and the pull
 * listeners, then calls loadEvents for events anchored at the local start of today. Each pull
 * rebuilds a comma-separated list of the loaded event ids, sets the direction flag (1 for
 * pull-down, 0 for pull-up), raises the page size by 10 and calls loadEvents again. The response
 * is merged into the shared events list and filteredEvents is rebuilt from it. Bus intents show or
 * hide the gesture cover during the second-floor transition and trigger a full reload after tag
 * changes.
 */
package app.fragment2;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import app.fragment.BaseFragment;
import com.calnonia.util.ToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.widget.view.CusTakeVideoGestureCover;
import com.calnonia.core.widget.view.FixedSwipeBackLayout;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.CalendarDetailsActivity;
import com.calnonia.ismpbc.activity.CreateCalendarActivity;
import com.calnonia.ismpbc.adapter.CalendartListAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.CalendarListBean;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarListFragment extends BaseFragment implements TopBarForMultiFunc.ButtonListener {
    private RecyclerView recyclerView;
    private CusTakeVideoGestureCover gestureCover;
    private YoYo.YoYoString fadeAnimation;
    /**
     * Sent as the request's page size; it grows by 10 on every pull and is never reset, so after
     * two pulls a request asks for 30.
     */
    private int pageSize = 10;
    private long groupId;
    /**
     * Comma-separated ids of the events already held, sent with each request; empty on the first
     * load and after a tag update.
     */
    private String eventIds = "";
    private long std;
    /**
     * 0 on first load, pull-up and tag update, 1 on pull-down; besides being sent, it decides in
     * loadEvents whether new items end up appended or prepended.
     */
    private long direction = 0;
    private int eventType = 0;
    private CalendartListAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and never replaced, so the
     * adapter sees changes after notifyDataSetChanged.
     */
    private List<CalendarListBean> events;
    /**
     * Events whose summary belongs to a future start/end duplicate group; also handed to the
     * adapter and rebuilt on every successful response.
     */
    private List<CalendarListBean> filteredEvents = new ArrayList<>();
    private List<String> summaries;
    /**
     * Summaries of future events that share exact start and end times with another event; cleared
     * at the start of each load.
     */
    private HashSet<String> duplicateSummaries;
    private SpringView springView;

    @Override
    protected int getLayoutId() {
        return R.layout.frg_calendarlist;
    }

    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    protected void initViews(View v) {
        v.findViewById(R.id.end_second_floor_btn);

        Topbar topbar = (Topbar) v.findViewById(R.id.topbar);
        topbar.setTitle("日程");
        topbar.setButtonImage(R.drawable.icon_article_close, Topbar.POSITION_LEFT);
        topbar.setButtonImage(R.drawable.topbar_icon_add, Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                openCreateCalendar();
            }

            @Override
            public void onLeftClick(View view) {
                activity.finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });

        events = new ArrayList<>();
        summaries = new ArrayList<>();
        // Starts empty, since summaries is still empty at this point.
        duplicateSummaries = new HashSet<>(summaries);
        recyclerView = (RecyclerView) v.findViewById(R.id.frg_appointmentlist_recycler);
        springView = (SpringView) v.findViewById(R.id.frg_appointmentlist_spring);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The tip dialog stays up until the first request succeeds or fails.
        showTipDialog();
        // Called before the adapter is created; loadEvents only touches the adapter inside the
        // response callback.
        loadEvents();
        adapter = new CalendartListAdapter(getContext(), events, filteredEvents);
        View footerView = new View(activity);
        // Adds 50dp of empty space after the last row.
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(activity, 50f)));
        adapter.addFooterView(footerView);
        gestureCover = (CusTakeVideoGestureCover) v.findViewById(R.id.footer_gesture_cover);

        // The cover stays hidden until a calendar second-floor start intent arrives; a slide up or
        // down then asks the swipe-back layout to close the second floor and hides the cover only
        // if that call returns true.
        gestureCover.setRangeYTriggerDp(40);
        gestureCover.setNeedLockAction(false);
        gestureCover.setVisibility(View.GONE);
        gestureCover.setGestureDetectListener(new CusTakeVideoGestureCover.GestureDetectListener() {
            @Override
            public void onSlideDown() {
                if (((BaseActivity) activity).getSwipeBackLayout().closeSecondFloor()) {
                    gestureCover.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSingleTap() {


            }

            @Override
            public void onSlideUp() {
                if (((BaseActivity) activity).getSwipeBackLayout().closeSecondFloor()) {
                    gestureCover.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTouchEnd() {

            }

            @Override
            public void onTouchStart() {

            }
        });
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_public_empty_view, null);
        TextView empty = emptyView.findViewById(R.id.tv_tip);
        empty.setText("今日暂无日程安排");
        adapter.setEmptyView(emptyView);
        recyclerView.scrollToPosition(0);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        springView.setFooter(new SpringFooterView(activity));
        springView.setHeader(new SpringHeaderView(activity));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Also cleared again at the start of loadEvents.
                filteredEvents.clear();
                eventIds = "";
                // Each id is prepended, so ids 1, 2, 3 produce "3,2,1," and the substring below
                // drops the trailing comma, leaving "3,2,1" in reverse list order.
                for (CalendarListBean bean : events) {
                    eventIds = bean.getId() + "," + eventIds;
                }
                if (StringUtil.isNotEmpty(eventIds)) {
                    eventIds = eventIds.substring(0, eventIds.length() - 1);
                }
                // Pull-down: new items are inserted at the front of events.
                direction = 1;
                pageSize = pageSize + 10;
                loadEvents();
            }

            @Override
            public void onLoadMore() {
                eventIds = "";
                for (int i = 0; i < events.size(); i++) {
                    eventIds = events.get(i).getId() + "," + eventIds;
                }
                if (StringUtil.isNotEmpty(eventIds)) {
                    eventIds = eventIds.substring(0, eventIds.length() - 1);
                }
                // Pull-up: new items are appended after the existing ones.
                direction = 0;
                pageSize = pageSize + 10;
                loadEvents();
            }
        });
        recyclerView.setAdapter(adapter);


        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override

            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), CalendarDetailsActivity.class);
                // Positions map straight into events because the only extra view is the footer
                // after the rows.
                intent.putExtra("eventid", events.get(position).getEventid());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onButtonClick(int index) {
        // Only button index 0 is handled; it opens the create screen like the top bar's right
        // button.
        if (index == 0) {
            openCreateCalendar();
        }
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null)
            return;

        // Both second-floor actions check the floor type, so transitions for other floor types
        // leave the cover alone.
        if ("FixedSwipeBackLayout_INTENT_START_TO_SECOND_FLOOR".equals(intent.getAction())) {
            FixedSwipeBackLayout.SupportSecondFloor floorObject =
                    (FixedSwipeBackLayout.SupportSecondFloor) intent
                            .getSerializableExtra("VALUE_SUPPORT_SECOND_FLOOR_OBJECT");
            if (floorObject != null && floorObject.getFloorType() == FixedSwipeBackLayout.SupportSecondFloor.FLOOR_TYPE.FLOOR_TYPE_CALENDAR) {


                showGestureCover();

            }
        }
        if ("FixedSwipeBackLayout_INTENT_END_SECOND_FLOOR".equals(intent.getAction())) {
            FixedSwipeBackLayout.SupportSecondFloor floorObject =
                    (FixedSwipeBackLayout.SupportSecondFloor) intent
                            .getSerializableExtra("VALUE_SUPPORT_SECOND_FLOOR_OBJECT");
            if (floorObject != null && floorObject.getFloorType() == FixedSwipeBackLayout.SupportSecondFloor.FLOOR_TYPE.FLOOR_TYPE_CALENDAR) {


                gestureCover.setVisibility(View.GONE);

            }
        }
        // Full reload: events are emptied and the ids cleared, but pageSize keeps its grown value.
        if ("EVENT_UPDATE_TAGS".equals(intent.getAction())) {
            events.clear();
            eventIds = "";
            direction = 0;
            loadEvents();
        }
    }

    /**
     * Resets the derived collections and requests a page anchored at today's local midnight. On
     * success it merges the response into events, recomputes the duplicate groups and refreshes
     * the adapter. On failure the list is left as it was and only the loading indicators are
     * dismissed.
     */
    public void loadEvents() {
//      初始化
        filteredEvents.clear();
        duplicateSummaries.clear();
        // The user id is sent as the group id parameter.
        groupId = GroupApplication.getInstance2().getUserId();

//        获取当前时间的00:00分秒
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(new Date(System.currentTimeMillis()));
        // Hour, minute and second are zeroed in the device's time zone, giving today's local
        // midnight as epoch millis in std.
        dateCal.set(Calendar.HOUR_OF_DAY, 0);
        dateCal.set(Calendar.MINUTE, 0);
        dateCal.set(Calendar.SECOND, 0);
        long startOfDay = dateCal.getTime().getTime();
        std = startOfDay;
        AldeRioApi.getCalendarList(pageSize, groupId, eventIds, std, direction, eventType, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                hideLoading();
                dismissTipDialog();
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                hideLoading();
                // Ends whichever pull animation started this load.
                springView.onFinishFreshAndLoad();
                dismissTipDialog();
                JSONArray articles = JsonUtil.getValue(response, "list", JSONArray.class);
                if (articles.length() > 0) {
                    // Remembered so the old items can be located again after the reversal below.
                    final int loadedBefore = events.size();
                    // Each parsed item is inserted at index 0, so the page ends up reversed in
                    // front of the old items; an item whose parsing throws is logged and skipped.
                    for (int i = 0; i < articles.length(); i++) {
                        try {
                            CalendarListBean calendarListBean = new CalendarListBean(articles.optJSONObject(i));
//                             添加到列表
                            events.add(0, calendarListBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Turns the prepend into an append. Old [A,B] plus response [C,D] gives
                    // [D,C,A,B] after the loop, [B,A,C,D] after the full reverse, and [A,B,C,D]
                    // once the first two are reversed back. With direction 1 the list stays
                    // [D,C,A,B].
                    if (direction == 0) {
                        Collections.reverse(events);
                        Collections.reverse(events.subList(0, loadedBefore));
                    }
                    // collect summaries of upcoming events that share the same start and end time
                    for (int i = 0; i < events.size(); i++) {
                        // Each pair i<j over the whole list, old items included, is compared once;
                        // only pairs whose start time lies in the future count, and start and end
                        // must match exactly.
                        for (int j = events.size() - 1; j > i; j--) {
                            if (events.get(i).getStartTime() == events.get(j).getStartTime() && events.get(i).getEndTime() == events.get(j).getEndTime() && events.get(i).getStartTime() > System.currentTimeMillis()) {
                                ToastUtil.log("test2", "执行了=======" + i + "\n" + j);
                                duplicateSummaries.add(events.get(i).getSummary());
                                duplicateSummaries.add(events.get(j).getSummary());
                            }

                        }

                    }
                    ToastUtil.log("test2", "执行了=======" + String.valueOf(duplicateSummaries));
                    // Every event whose summary is in the set is added, including events outside
                    // the duplicate pairs that happen to share a summary; summaries is never
                    // cleared, so it keeps growing across loads.
                    for (String summary : duplicateSummaries) {
                        summaries.add(summary);
                        for (int i = 0; i < events.size(); i++) {
                            if (events.get(i).getSummary().equals(summary)) {
                                filteredEvents.add(events.get(i));
                            }
                        }
                    }
                }
                // Runs even when the response list is empty, so the adapter refreshes and can show
                // the empty view.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void openCreateCalendar() {
        startActivity(new Intent(getActivity(), CreateCalendarActivity.class));
    }

    public void showGestureCover() {
        // Stops a fade that is still running so two fades never play on the cover at once.
        if (fadeAnimation != null && fadeAnimation.isRunning()) {
            fadeAnimation.stop();
        }
        fadeAnimation = YoYo.with(Techniques.FadeIn)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        // The cover becomes visible only when the fade starts, so it fades in
                        // rather than appearing at once.
                        gestureCover.setVisibility(View.VISIBLE);
                    }
                })
                .duration(400)
                .playOn(gestureCover);

    }
}
