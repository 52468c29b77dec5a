/*
 * Shows friend time-line entries in a RecyclerView inside a SpringView that offers pull-to-refresh
 * and load-more. bindViews reads the intent extras and sets up the top bar, then initViews wires
 * the list, sends the first request and builds the adapter over the shared timeLines list.
 * loadTimeLines sends pageSize and the current lastIds cursor to AldeRioApi.getFriendTimeLines and
 * appends each parsed entry to timeLines. Refresh empties the list and the cursor before loading.
 * Load-more rebuilds the cursor from every loaded id, so lastIds must be set before loadTimeLines
 * runs.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.FriendTimeLineAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.FriendTimeLineModel;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友时间轴列表
 */
public class FriendTimeLineActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SpringView springView;
    /**
     * Backing list passed to the adapter; loads only append to it and refresh clears it, each
     * followed by notifyDataSetChanged.
     */
    private List<FriendTimeLineModel> timeLines;
    /**
     * Read from the "accoutId" extra, 0 when absent, and only handed on to the adapter.
     */
    private long accountId;
    /**
     * Read from the "tagFriend" extra with 0 as default and passed to the adapter unchanged.
     */
    private int tagFriend;
    //存储已加载的lastIds  分页用
    private String lastIds;
    private FriendTimeLineAdapter adapter;
    /**
     * Number of entries asked for on each call to getFriendTimeLines.
     */
    private int pageSize=10;

    @Override
    protected void bindViews(View mainView) {
        Intent intent = getIntent();
        accountId = intent.getLongExtra("accoutId", 0);
        intent.getStringExtra("source");
        tagFriend = intent.getIntExtra("tagFriend", 0);
        Topbar topbar = (Topbar) findViewById(R.id.act_friendtimeline_topbar);
        topbar.setTitleBar("添加时间", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
               finish();
            }
        });
        initViews();
    }
    /**
     * Shows the waiting tip, then requests one page after the lastIds cursor, with the other two
     * arguments fixed at an empty string and -1. Both callbacks dismiss the tip and stop the
     * spring's refresh or load animation first, so a failure also ends the spinner before desc is
     * shown as a toast.
     */
    public void loadTimeLines() {
        showWaiting();
        AldeRioApi.getFriendTimeLines( pageSize, lastIds,"", -1, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object object, String desc) {
                dismissTipDelayed();
                springView.onFinishFreshAndLoad();
                ToastUtil.showToast(desc);
            }

            @Override
            public void onSuccess(Object object, JSONObject json) {
                dismissTipDelayed();
                springView.onFinishFreshAndLoad();
                // Each element is parsed on its own: one that throws while being built into a
                // FriendTimeLineModel is logged and skipped, and the rest are still added after
                // the existing entries.
                JSONArray  array=JsonUtil.getJsonValue(json, "list", JSONArray.class);
                if (array.length() >= 0) {
                    for(int i=0;i<array.length();i++ ){
                        try{
                            FriendTimeLineModel timeLineModel=new FriendTimeLineModel(array.optJSONObject(i));
                            timeLines.add(timeLineModel);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    public void initViews() {
        springView = (SpringView) findViewById(R.id.act_friendtimeline_spring);
        recyclerView = (RecyclerView) findViewById(R.id.act_friendtimelint_recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.self);
        recyclerView.setLayoutManager(layoutManager);
        // Created before the first load and before the adapter, which gets this same list instance
        // at the end of this method.
        timeLines = new ArrayList<>();

        // The first page is requested while lastIds is still null, since no cursor has been built
        // yet.
        loadTimeLines();
        springView.setFooter(new SpringFooterView(this.self));
        springView.setHeader(new SpringHeaderView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Clearing first matters because loadTimeLines only appends; resetting lastIds to
                // empty makes the next request start from the top.
                timeLines.clear();
                adapter.notifyDataSetChanged();
                lastIds="";
                loadTimeLines();
            }

            @Override
            public void onLoadMore() {
                // Rebuilds the cursor from scratch by putting each id in front with a trailing
                // comma. Ids 5, 7, 9 give "5,", then "7,5,", then "9,7,5,", and the cut below
                // leaves "9,7,5". An empty list leaves lastIds empty and skips the cut.
                lastIds="";
                for(int i=0;i<timeLines.size();i++){
                    lastIds=timeLines.get(i).getId()+","+lastIds;
                }
                if(StringUtils.isNotEmpty(lastIds)){
                    lastIds=lastIds.substring(0,lastIds.length()-1);
                }
                loadTimeLines();
            }
        });
        adapter = new FriendTimeLineAdapter(this, timeLines, accountId, tagFriend);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_friendtimeline;
    }

}
