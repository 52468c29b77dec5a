/*
 * Shows appointment messages from the AppointmentMsgController singleton under sticky date
 * headers: unread ones when the intent's "type" is 0, all of them when it is 1. bindViews runs
 * initViews and then initData, which sets up the top bar, the adapter over the shared appointments
 * list, pull-to-refresh and item clicks. Every change to that list is followed by updateDateLabels
 * and then an adapter refresh, so headers and rows stay in step. Leaving the page through finish
 * marks every appointment read.
 */
package com.calnonia.ismpbc.activity;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.EngagementMessageAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.util.AppointmentMsgController;
import com.calnonia.ismpbc.view.StickyHeaderDecoration;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupEngagementMessageAct extends BaseActivity {

    private Topbar topBar;
    private SpringView refreshLayout;
    private RecyclerView recyclerView;
    private EngagementMessageAdapter adapter;
    private List<Appointment> appointments;
    /**
     * Maps adapter position to header text, and is rebuilt from scratch on each updateDateLabels
     * call so old positions never linger.
     */
    private Map<Integer, String> dateLabels = new HashMap<>();
    private StickyHeaderDecoration dateDecoration;
    /**
     * Values other than 0 or 1 leave the list empty, because initData loads data only for those
     * two.
     */
    private int type = 0;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_publish;
    }

    @Override
    protected void bindViews(View view) {
        // initViews must come first, because initData dereferences the views it assigns.
        initViews();
        initData();
    }

    private void initViews() {
        topBar = findView(R.id.topbar);
        refreshLayout = findView(R.id.swipeRefreshLayout);
        recyclerView = findView(R.id.recyclerView_publish);
    }

    private void initData() {
        //数据
        type = getIntent().getIntExtra("type", 0);
        getIntent().getLongExtra("findMapId", -1L);
        //页面
        topBar.setTitle("相约信息");
        topBar.setButtonVisibility(true, false, false);
        topBar.setButtonImage(R.drawable.icon_engagement_hi, Topbar.POSITION_RIGHT);
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View mView) {
                ActivityNavigator.openEngagementHi(self);
            }

            @Override
            public void onLeftClick(View mView) {
                finish();
            }

            @Override
            public void onCenterClick(View mView) {

            }
        });
        // This same list instance is handed to the adapter and is only cleared and refilled
        // afterwards; assigning a new list would leave the adapter showing the old one.
        appointments = new ArrayList<>();
        refreshLayout.setFooter(new SpringFooterView(self));
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        adapter = new EngagementMessageAdapter(self, appointments);
        recyclerView.setAdapter(adapter);
        refreshLayout.setListener(new SpringView.SpringListener() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                // A refresh always refills the list with all appointments, even when the page was
                // opened in unread mode.
                AppointmentMsgController.getInstance().loadBackup(new AppointmentMsgController.AppointmentLoadCallback() {
                    @Override
                    public void onLoaded(boolean loaded, long currentTime) {
                        // When loaded is false the current rows and headers are kept unchanged.
                        if (loaded) {
                            appointments.clear();
                            appointments.addAll(AppointmentMsgController.getInstance().getAppointments());
                            // Labels are rebuilt before notifyDataSetChanged so the decoration has
                            // the new positions when the rows are redrawn.
                            updateDateLabels();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                // Sits outside the load callback, so the refresh indicator is ended whether or not
                // onLoaded reports success.
                refreshLayout.onFinishFreshAndLoad();
            }
        });
        // The empty view is attached to the RecyclerView's parent, so it appears there when the
        // list has no rows.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        if (type == 0) {
            appointments.addAll(AppointmentMsgController.getInstance().getUnreadAppointments());
        } else if (type == 1) {
            appointments.addAll(AppointmentMsgController.getInstance().getAppointments());
        }
        updateDateLabels();
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapters, View view, int i) {
                // Guards the click position against the current list size before indexing.
                if (i >= 0 && i < appointments.size()) {
                    Appointment appointment = appointments.get(i);
                    appointment.setLook(true);
                    // App type 10002 opens the deal screen with mode 1 and 10003 opens the default
                    // deal screen; any other type is only marked as looked at.
                    if (appointment.getAppType() == 10002) {
                        ActivityNavigator.openDealEngagement(self, appointment.getId(), 1);
                    } else if (appointment.getAppType() == 10003) {
                        ActivityNavigator.openDealEngagementDefault(self, appointment.getId());
                    }
                    // Redraws all rows so the setLook(true) change on the tapped item shows at
                    // once.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void finish() {
        // Runs before super.finish, so the top-bar back button and any other path through finish
        // both mark everything read.
        AppointmentMsgController.getInstance().markAllRead();
        super.finish();
    }

    /**
     * Walks the list in order. The first item gets a label at position 0 for its own day (today,
     * yesterday, or recent), and later the first yesterday item and the first older item each get
     * a label only if that text is not yet in the map; today is never added after position 0.
     * Example: today, today, yesterday, older gives {0: today, 2: yesterday, 3: recent}. If the
     * list opens with a yesterday item, later today items get no header.
     */
    private void updateDateLabels() {
        dateLabels.clear();
        int index = 0;
        for (int i = 0; i < appointments.size(); i++) {
            Appointment chatMessage = appointments.get(i);
            if (dateLabels.isEmpty()) {
                // 第一组日期标签
                if (DateUtil.isToday(chatMessage.getCreateTime())) {
                    dateLabels.put(index, "今天");
                } else if (DateUtil.isYesterday(chatMessage.getCreateTime())) {
                    dateLabels.put(index, "昨天");
                } else {
                    dateLabels.put(index, "最近");
                }
            } else {
                if (DateUtil.isYesterday(chatMessage.getCreateTime()) && !dateLabels.containsValue("昨天")) {
                    dateLabels.put(i, "昨天");
                } else if (!DateUtil.isToday(chatMessage.getCreateTime()) && !DateUtil.isYesterday(chatMessage.getCreateTime()) && !dateLabels.containsValue("最近")) {
                    dateLabels.put(i, "最近");
                }
            }
        }
        // The decoration is built only once; later calls just swap in new header texts.
        if (dateDecoration == null) {
            dateDecoration = new StickyHeaderDecoration(this, Color.parseColor("#f7f7f7"), 1F, 0F);
            // The header height is 30dp converted to pixels for the current screen density.
            dateDecoration.setHeaderHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        }
        dateDecoration.setHeaderTexts(dateLabels);
        // Removing before adding keeps only one copy of the decoration attached, and relays the
        // list out with the new labels.
        recyclerView.removeItemDecoration(dateDecoration);
        recyclerView.addItemDecoration(dateDecoration);
    }
}
