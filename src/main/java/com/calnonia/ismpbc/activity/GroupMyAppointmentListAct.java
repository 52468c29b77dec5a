/*
 * Lists the user's appointment records with pull-to-refresh and load-more, keeping only records
 * whose find-map type matches the "mtype" extra (2 by default). Refresh empties the list and
 * requests from the start. Load-more sends the ids already shown so the next page continues after
 * them. Each successful response is appended to the shared appointments list, and tapping an item
 * opens a deal screen chosen by its appointment type.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.MyAppointmentListAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMyAppointmentListAct extends BaseActivity {
    private Topbar topbar;
    private SpringView refreshLayout;
    private RecyclerView recyclerView;
    private MyAppointmentListAdapter adapter;
    private List<Appointment> appointments = new ArrayList<>();
    /**
     * Empty on the first request and on refresh; after a load-more it holds the ids of every
     * appointment already shown.
     */
    private String pagingIds = "";
    /**
     * Sent as the appointment-type filter on every request; -1 when the starting Intent has no
     * "appType" extra.
     */
    private long appType = -1;
    /**
     * Items whose find map has a different mtype are dropped on the client side after each
     * response.
     */
    private int mtypeFilter;


    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_publish;
    }

    private void initViews() {
        topbar = (Topbar) findView(R.id.topbar);
        refreshLayout = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    private void initData() {
        int type = getIntent().getIntExtra("type", -1);
        long appId = getIntent().getLongExtra("appId",-1);
        appType = getIntent().getLongExtra("appType", -1);
        mtypeFilter = getIntent().getIntExtra("mtype", 2);
        topbar.setTitle("相约记录");
        topbar.setButtonVisibility(true, false, false);
        refreshLayout.setFooter(new SpringFooterView(self));
        refreshLayout.setHeader(new SpringHeaderView(self));
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        adapter = new MyAppointmentListAdapter(self,appointments);
        recyclerView.setAdapter(adapter);
        recyclerView.setPadding(0, ScreenUtil.dp2px(self, 15), 0, 0);
        refreshLayout.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared and redrawn before the request, so the old rows disappear
                // even if the request fails.
                appointments.clear();
                adapter.notifyDataSetChanged();
                pagingIds = "";
                loadAppointments();
            }

            @Override
            public void onLoadmore() {
                // Comma-separated ids of the appointments already loaded
                pagingIds = "";
                for (Appointment appointment:appointments){
                    // Each id is put in front of the string, so loaded ids 5 then 7 give "7,5,"
                    // and the list ends up in reverse order.
                    pagingIds = appointment.getId() + "," + pagingIds;
                }
                if (StringUtil.isNotEmpty(pagingIds)) {
                    // Strips the trailing comma, turning "7,5," into "7,5"; when nothing is loaded
                    // the string stays empty.
                    pagingIds = pagingIds.substring(0, pagingIds.length() - 1);
                }
                loadAppointments();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                if (i < 0 || i >= appointments.size())
                    return;
                Appointment appointment = appointments.get(i);
                // Type 10002 opens the deal screen with an extra argument of 1, type 10003 opens
                // the default deal screen, and any other type ignores the tap.
                if (appointment.getAppType() == 10002) {
                    ActivityNavigator.openDealEngagement(self, appointment.getId(), 1);
                } else if (appointment.getAppType() == 10003) {
                    ActivityNavigator.openDealEngagementDefault(self, appointment.getId());
                }
            }
        });
        // The empty view is attached to the RecyclerView's parent and is shown by the adapter
        // while the list has no items.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        // The waiting tip shown here is closed by dismissTip in both callbacks of the first load.
        showWaiting();
        loadAppointments();
    }


    private void loadAppointments() {
        AldeRioApi.getAppointments(-1, appType, -1, pagingIds, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String explain) {
                // Stops both the refresh and the load-more animation, whichever one started this
                // request.
                refreshLayout.onFinishFreshAndLoad();
                dismissTip();
                showToast(explain);
            }

            @Override
            public void onSuccess(Object tag, JSONObject rt) {
                refreshLayout.onFinishFreshAndLoad();
                dismissTip();
                JSONArray list = rt.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        Appointment appointment = new Appointment(list.optJSONObject(i));
                        // A filtered-out item is not counted, so a page whose items are all
                        // filtered out adds nothing and shows no "no more" toast.
                        if (appointment.getFindMap().getMtype() == mtypeFilter)
                            appointments.add(appointment);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // "No more" is only shown when older items are already on screen; an empty
                    // first load just leaves the empty view.
                    if (appointments.size() > 0)
                        showToast("没有更多了~");
                }
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        initViews();
        initData();
    }
}
