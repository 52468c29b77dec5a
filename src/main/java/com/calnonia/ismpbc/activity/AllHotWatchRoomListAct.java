package com.calnonia.ismpbc.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.fragment.RelativeHomeListFragment;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现视频房间
 */
public class AllHotWatchRoomListAct extends BaseActivity {

    private Topbar topbar;
    private SpringView refreshLayout;
    private RecyclerView recyclerView;

    private RelativeHomeListFragment.MyRelativeHomeListAdapter adapter;
    /**
     * Shared with the adapter; it is changed in place only.
     */
    private ArrayList<AldeRioInfo> roomList = new ArrayList<>();

    @Override
    protected int getLayoutId2() {
        return R.layout.act_most_hot_watch_room_list;
    }

    /**
     * A null or empty ids value means a fresh load that replaces roomList. A non-empty ids value
     * appends results after the rooms already shown.
     */
    private void loadRooms(int count, String ids) {
        AldeRioApi.getHotWatchRoomList(count, ids, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String errorMsg) {
                stopLoading();
                refreshLayout.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                try {
                    if (TextUtils.isEmpty(ids)) {
                        roomList.clear();
                    }
                    JSONArray array = responseObj.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            AldeRioInfo question = new AldeRioInfo(jsonObject);
                            roomList.add(question);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if parsing threw, so the list reflects whatever was added before the
                // failure.
                adapter.notifyDataSetChanged();
                stopLoading();
                refreshLayout.onFinishFreshAndLoad();
            }
        });
    }

    private void initTopbar(){
        topbar = findViewById(R.id.topbar);
        topbar.setTitle("发现客厅");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightButtonClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onSecondRightButtonClick(View v) {

            }
        });
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();

        refreshLayout = (SpringView) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new RelativeHomeListFragment.MyRelativeHomeListAdapter(self, roomList);
        recyclerView.setAdapter(adapter);

        refreshLayout.setGive(SpringView.Give.BOTH);
        refreshLayout.setHeader(new SpringHeaderView(self));
        refreshLayout.setFooter(new SpringFooterView(self));
        refreshLayout.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for at least as many rooms as are currently shown, so the list does
                // not shrink. For example, with 45 shown it requests 45, and with 5 shown it
                // requests 20.
                int count = Math.max(20, roomList.size());
                loadRooms(count, null);
            }

            @Override
            public void onLoadMore() {
                // Joins the loaded ids with commas, so ids 3, 7 and 9 give "3,7,9". An empty list
                // gives "", which loadRooms treats as a fresh load and clears.
                String ids = "";
                for (int i = 0; i < roomList.size(); i++) {
                    ids += roomList.get(i).getId() + (i == roomList.size() - 1 ? "" : ",");
                }
                loadRooms(20, ids);
            }
        });

        hideLoading();
        loadRooms(20, null);
    }
}
