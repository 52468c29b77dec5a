/*
 * Lists Rmsg items in a refreshable recycler, loaded page by page. A pull-down and the
 * update-share-account event both reload from the start, while a pull-up passes the joined ids of
 * the loaded items as the cursor. onSuccess parses the response into a list that onResponse casts
 * back to ArrayList<Rmsg>. The list is applied to rmsgs only when the refresh layout asks for the
 * item count. The event bus is registered in onViewReady and unregistered in onCleanup.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;

import app.fragment.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareAccountRmsgListFragment extends BaseFragment {
    private CusCanRefreshLayout refreshLayout;
    /**
     * Shared with the adapter, which is built over this same list.
     */
    private ArrayList<Rmsg> rmsgs = new ArrayList<>();
    private CommonRmsgAdapter adapter;

    private void loadRmsgs(String afterId) {
        // A reload asks for max(20, items shown), so it covers everything already visible: with 45
        // items it requests 45, and with none or no adapter it requests 20. A load-more always
        // asks for 20, matching setCurPageSize.
        int size = TextUtils.isEmpty(afterId) ? Math.max(20, adapter == null ? 0 : adapter.getData().size()) : 20;
        AldeRioApi.getShareAccountRmsgList(2, 1, 1, afterId, size, new RoomApi.MainThreadParsingCallback() {
            @Override
            public Object onSuccess(Object obj, JSONObject rspObj) {
                // Entries that throw JSONException are skipped, and a missing or empty "list"
                // gives an empty result.
                JSONArray jsonArray = JsonUtil.optValue(rspObj, "list", JSONArray.class);
                ArrayList<Rmsg> result = new ArrayList<>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            Rmsg rmsg = new Rmsg(jsonObj);
                            result.add(rmsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return result;
            }

            @Override
            public void onResponse(Object obj, Object o) {
                // Clearing and appending happen inside getItemCount, so rmsgs changes only when
                // the layout pulls the count. The value returned is the size of this batch, not
                // the total; a null batch returns 0 after a reload has already cleared the list.
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        if (TextUtils.isEmpty(afterId)) {
                            rmsgs.clear();
                        }
                        ArrayList<Rmsg> rmsgInfos = (ArrayList<Rmsg>) o;
                        if (rmsgInfos == null) return 0;
                        rmsgs.addAll(rmsgInfos);
                        return rmsgInfos.size();
                    }
                });
            }

            @Override
            public void onFailure(Object obj, String msg) {
                // null finishes the refresh layout and keeps the items and load-more state as they are.
                refreshLayout.showFirstPageData(null);
            }
        });
    }


    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (CusCanRefreshLayout) findViewGeneric(R.id.recycler_view);
        // Page size 20 matches the size requested on each load-more.
        refreshLayout.setCurPageSize(20);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                // 下拉刷新
                loadRmsgs(null);
            }

            @Override
            public void onLoadMore() {
                // 上 拉加载
                loadRmsgs(IdListJoiner.join(rmsgs));
            }
        });
        adapter = new CommonRmsgAdapter(activity, rmsgs);
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(adapter);
        // Initial load once the adapter is attached.
        loadRmsgs(null);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Besides calling the superclass, this reacts only to the share-account update action,
        // which reloads the list sized to what is currently shown.
        super.onEventMainThread(intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if ("ShareAccountListAct_INTENT_UPDATE_MY_SHARE_ACCOUNT_LIST".equals(intent.getAction())) {
            loadRmsgs(null);
        }
    }

    @Override
    protected void initArguments(Bundle argu) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_friend_push_share_account_rmsg_list;
    }
}
