/*
 * Lists greeting messages held in AppointmentCache in a RecyclerView, with sticky date headers.
 * initData copies the cache into appointments, the same list the adapter shows, then computes
 * header labels and attaches the header decoration. A pull to refresh asks
 * AppointmentMsgController to load and, on success, refills the list from the cache. Tapping a row
 * marks it read in the model and the cache and opens the message; leaving the page marks
 * everything read in both the controller and the cache.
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
import com.calnonia.ismpbc.util.AppointmentCache;
import com.calnonia.ismpbc.util.AppointmentMsgController;
import com.calnonia.ismpbc.view.StickyHeaderDecoration;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 打招呼消息列表页面
public class GroupEngagementHiAct extends BaseActivity {

    private SpringView refreshView;
    private RecyclerView recyclerView;
    private EngagementMessageAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place with clear and
     * addAll and never reassigned.
     */
    private List<Appointment> appointments;
    private StickyHeaderDecoration decoration;
    /**
     * Maps an adapter position to the header text drawn above it; only the first position of each
     * group has an entry.
     */
    private Map<Integer, String> dateLabels = new HashMap<>();

    /**
     * 更新日期标签索引
     */
    private void updateDateLabels() {
        // Labels are rebuilt from scratch on every call, because positions change when the list is
        // refilled.
        dateLabels.clear();
        
        for (int i = 0; i < appointments.size(); i++) {
            Appointment appointment = appointments.get(i);
            int index = i;
            // The first item always gets a label, and "今天" can appear only here.
            if (dateLabels.isEmpty()) {
                // 第一项
                if (DateUtil.isToday(appointment.getCreateTime())) {
                    dateLabels.put(index, "今天");
                } else if (DateUtil.isYesterday(appointment.getCreateTime())) {
                    dateLabels.put(index, "昨天");
                } else {
                    dateLabels.put(index, "最近");
                }
            } else {
                // 检查是否需要添加新的日期标签
                if (DateUtil.isYesterday(appointment.getCreateTime()) && !dateLabels.containsValue("昨天")) {
                    dateLabels.put(index, "昨天");
                } else if (!DateUtil.isToday(appointment.getCreateTime()) 
                        && !DateUtil.isYesterday(appointment.getCreateTime()) 
                        && !dateLabels.containsValue("最近")) {
                    dateLabels.put(index, "最近");
                }
            }
        }
        
        // 更新或创建新的 ItemDecoration
        if (decoration == null) {
            decoration = new StickyHeaderDecoration(
                this, 
                Color.parseColor("#f7f7f7"), 1.0F, 0.0F);
            decoration.setHeaderHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        }
        decoration.setHeaderTexts(dateLabels);
        
        // 移除并重新添加 ItemDecoration
        recyclerView.removeItemDecoration(decoration);
        recyclerView.addItemDecoration(decoration);
    }
    /**
     * Top bar showing the "打招呼" title and only its first button.
     */
    private Topbar topbar;

    private void findViews() {
        topbar = findView(R.id.topbar);
        refreshView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    private void initData() {
        topbar.setTitle("打招呼");
        // Only the first of the three top-bar buttons is shown.
        topbar.setButtonsVisible(true,false,false);
        appointments = new ArrayList<>();

        refreshView.setFooter(new SpringFooterView(self));
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        adapter = new EngagementMessageAdapter(self, appointments);
        recyclerView.setAdapter(adapter);


 
        refreshView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // On success the list is refilled from AppointmentCache; on failure the current
                // rows stay as they are.
                AppointmentMsgController.getInstance().loadBackup(
                    new AppointmentMsgController.AppointmentLoadCallback() {
                        @Override
                        public void onLoaded(boolean success, long time) {
                            if (success) {
                                appointments.clear();
                                appointments.addAll(AppointmentCache.getInstance().getAppointments());
                                updateDateLabels();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                // The refresh indicator is closed right after the load is started, not inside the
                // callback.
                refreshView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The adapter shows this layout when the list is empty.
        adapter.setEmptyView(R.layout.view_empty_recycler,(ViewGroup) recyclerView.getParent());

        // 初始化数据
        AppointmentCache cache = AppointmentCache.getInstance();
        // The first rows come straight from the cache, with no load.
        appointments.addAll(cache.getAppointments());
        adapter.setDisplayMode(2);
        updateDateLabels();
        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a stale position after the list was refilled.
                if (position >= 0 && position < appointments.size()) {
                    Appointment appointment = appointments.get(position);
                    
                    // 更新已读状态
                    appointment.setLook(true);
                    
                    // 更新缓存
                    AppointmentCache.getInstance().markAppointmentRead(appointment.getId());

                    // 跳转到详情并传递消息内容
                    ActivityNavigator.jumpToAppointmentMessage(self, appointment);

                    // 刷新列表显示
                    GroupEngagementHiAct.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_publish;
    }

    @Override
    protected void bindViews(View parentView) {
        findViews();
        initData();
    }

    /**
     * Before closing, all messages are marked read in both the controller and the cache.
     */
    @Override
    public void finish() {
        // 在退出前标记所有消息为已读
        AppointmentMsgController.getInstance().markAllRead();
        // AppointmentCache也标记为已读
        AppointmentCache.getInstance().markAllRead();
        super.finish();
    }
}
