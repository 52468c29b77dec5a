/*
 * Shows a pull-to-refresh, load-more list of FindMap entries of one type for the user whose id
 * arrives as the "aid" extra. bindViews runs initViews and then initData. initData compares aid
 * with the signed-in user to decide ownership, and that decides three things: whether each load
 * goes through loadMyFindMaps or loadOtherFindMaps, whether the adapter allows deleting, and
 * whether the top bar offers the appointment-record button. Both loaders append rows to the shared
 * findMaps list that the adapter renders, and the ids field tells the server which entries are
 * already loaded. A delete is confirmed in a dialog, then removes the row locally, posts an Intent
 * on eventBus and lowers the count shown in the title.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.MyFindMapAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMyFindMapInsideAct extends BaseActivity {

    private Topbar topbar;
    private RecyclerView recyclerView;
    private SpringView springView;

    /**
     * Replaced by the "type" extra, which also defaults to 2; 2 selects one title text and any
     * other value selects the other, and the value is passed unchanged to every list request.
     */
    private int type = 2;
    private MyFindMapAdapter adapter;
    private List<FindMap> findMaps;
    /**
     * Empty for a first load or a refresh; for load-more it holds the comma-separated ids of every
     * row already shown.
     */
    private String ids;
    /**
     * Falls back to -1 when the extra is missing.
     */
    private long aid;
    private boolean isMine = false;

    /**
     * Server total, set only by loadMyFindMaps and lowered by one after each successful delete, so
     * the title count stays current without reloading.
     */
    private int allCount;


    private void initViews() {
        topbar = (Topbar) findView(R.id.topbar);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
    }

    private void initData() {
        aid = getIntent().getLongExtra("aid",-1);
        type = getIntent().getIntExtra("type",2);
        // Ownership is decided once here; every later load, the adapter's delete option and the
        // top-bar buttons follow from isMine.
        if (aid == GroupApplication.getInstance2().getUserId()){
            isMine = true;
        }else {
            isMine = false;
        }
        topbar.setTitle(type == 2?"固定地盘":"临时地盘");
        if (isMine){
            topbar.setRightText("","","相约记录");
            topbar.setmListener(new Topbar.TopbarListener() {
                @Override
                public void onLeftClick(View v) {
                    finish();
                }

                @Override
                public void onRightClick(View v) {
                    // type is passed in two argument positions and 10003L is passed as given.
                    ActivityNavigator.openAppointmentListWithType(self,type,aid,10003L,type);
                }

                @Override
                public void onTitleClick(View v) {

                }
            });
        }else {
            // No listener is set for visitors, so the appointment-record action exists only for
            // the owner.
            topbar.setButtonVisibility(true,false,false);
        }

        findMaps = new ArrayList<>();
        springView.setFooter(new SpringFooterView(self));
        springView.setHeader(new SpringHeaderView(self));

        adapter = new MyFindMapAdapter(self, findMaps,isMine);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        recyclerView.setAdapter(adapter);

        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Clearing the rows and resetting ids makes the server return the first page again
                // instead of appending a duplicate of it.
                findMaps.clear();
                adapter.notifyDataSetChanged();
                ids = "";
                showWaiting();
                if (isMine){
                    loadMyFindMaps();
                }else {
                    loadOtherFindMaps();
                }
            }

            @Override
            public void onLoadMore() {
                // ids of all loaded items, rebuilt on every load
                ids = "";
                for (FindMap findMap : findMaps) {
                    ids = findMap.getId() + "," + ids;
                }
                // With no rows loaded, ids stays "" and the request is the same as a first load.
                if (StringUtils.isNotEmpty(ids)){
                    ids = ids.substring(0, ids.length() - 1);
                }
                showWaiting();

                if (isMine){
                    loadMyFindMaps();
                }else {
                    loadOtherFindMaps();
                }
            }
        });

        // Shown by the adapter while findMaps is empty, for example when the first load returns
        // nothing.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        // Initial load, made once the adapter and listeners are in place.
        showWaiting();
        if (isMine){
            loadMyFindMaps();
        }else {
            loadOtherFindMaps();
        }
        adapter.setOnDeleteListener(new MyFindMapAdapter.OnDeleteListener() {
            @Override
            public void onDelete(long aid, final int position) {
                confirmDelete(aid,position);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Drops clicks whose position no longer maps to a row.
                if (position < 0 || position >= findMaps.size()) {
                    return;
                }
                ActivityNavigator.openEngagementDetail(self, findMaps.get(position).getId(),
                        findMaps.get(position).getMtype(), findMaps.get(position));
            }
        });
    }

    private void loadMyFindMaps() {
        // The callbacks run later; each one ends the spring animation so the list can be pulled
        // again.
        AldeRioApi.loadMyFindMapList(type, ids, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object flag, String msg) {
                dismissTipDelayed();
                springView.onFinishFreshAndLoad();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object flag, JSONObject jo) {
                dismissTipDelayed();
                springView.onFinishFreshAndLoad();
                JSONArray ja = jo.optJSONArray("list");
                allCount = jo.optInt("allCount");
                // An empty "list" while rows already exist means there are no more pages; with no
                // rows it shows nothing new and leaves the empty view.
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        FindMap findMap = new FindMap(ja.optJSONObject(i));
                        findMaps.add(findMap);
                    }
                    adapter.notifyDataSetChanged();
                } else if (findMaps.size() > 0) {
                    showToast("没有更多了~");
                }

                // The count is appended, e.g. allCount 12 adds "(12)" after the type title.
                topbar.setTitle((type == 2?"固定地盘":"临时地盘") + "(" + allCount + ")");
            }
        });
    }
    private void loadOtherFindMaps() {
        AldeRioApi.loadOtherFindMapList(aid,type, ids, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object flag, String msg) {
                dismissTipDelayed();
                springView.onFinishFreshAndLoad();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object flag, JSONObject jo) {
                dismissTipDelayed();
                springView.onFinishFreshAndLoad();
                JSONArray ja = jo.optJSONArray("list");
                // Same paging rule as loadMyFindMaps, but allCount is not read here and the title
                // is not changed.
                if (ja == null || ja.length() <= 0) {
                    if (findMaps.size() > 0) {
                        showToast("没有更多了~");
                    }
                    return;
                }
                for (int i = 0; i < ja.length(); i++) {
                    FindMap findMap = new FindMap(ja.optJSONObject(i));
                    findMaps.add(findMap);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }



    /**
     * position is the row index captured when delete was tapped; the row is removed only after the
     * server confirms.
     */
    private void confirmDelete(final long fid, final int position) {
        new EditDialog.DialogBuilder(self)
                .setMessage("确定删除")
                .setOkTextColor(R.color.public_txt_color_ef6f63)
                .setOkButton("删除", new EditDialog.DialogBuilder.OnButtonClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, View v) {
                        showWaiting();
                        AldeRioApi.deleteFindMap(fid + "", new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object flag, String msg) {
                                dismissTipDelayed();
                                showToast(msg);
                            }

                            @Override
                            public void onSuccess(Object flag, JSONObject jo) {
                                dismissTipDelayed();
                                showToast("删除成功");
                                findMaps.remove(position);
                                adapter.notifyDataSetChanged();
                                // Lets other screens that listen on eventBus react to the delete.
                                eventBus.post(new Intent("com.calnonia.action.ACTION_DELETE_MY_FINDMAP"));

                                // E.g. a title showing 12 shows 11 after one delete.
                                allCount = allCount - 1;
                                topbar.setTitle((type == 2?"固定地盘":"临时地盘") + "(" + allCount + ")");
                            }
                        });
                    }
                }).setCancelButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {

            @Override
            public void onClick(DialogInterface dialog, View v) {
                dialog.dismiss();
            }
        }).create().show();
    }


    @Override
    protected void bindViews(View view) {
        initViews();
        initData();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_publish;
    }
}
