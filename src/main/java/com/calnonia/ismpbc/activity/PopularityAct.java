/*
 * Lists popularity records through a CusCanRefreshLayout with pull to refresh and automatic load
 * more. bindViews sets up the top bar, wires refresh to loadRecords(null) and load more to
 * loadRecords with the ids of the held records, attaches a PopularityEventAdapter built over the
 * records field, then starts the first load. Each response is parsed in onSuccess into a new list.
 * The layout's ItemCountProvider then puts that list into the adapter's data, clearing the data
 * first on a refresh.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.PopularityEventAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.PopularityRecord;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**人气值
 */
public class PopularityAct extends BaseActivity {
    private CusCanRefreshLayout refreshLayout;
    private PopularityEventAdapter adapter;
    /**
     * Handed to the adapter; load more builds its exclusion ids from this list.
     */
    private ArrayList<PopularityRecord> records = new ArrayList<>();

    private void loadRecords(final String excludeIds) {
        // A refresh asks for at least 20 records and at least as many as the adapter already
        // shows, so 35 rows give a request for 35 and 5 rows give 20. A load more always asks for
        // 20. Before the adapter exists, its size counts as 0.
        int count = TextUtils.isEmpty(excludeIds) ? Math.max(20, adapter == null ? 0 : adapter.getData().size()) : 20;
        AldeRioApi.getPopularityRecords(count, excludeIds, 0, new RoomApi.MainThreadParsingCallback() {
            @Override
            public void onFailure(Object tag, String tip) {
                ToastUtil.show(tip);
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public Object onSuccess(Object tag, JSONObject jsonObject) {
                JSONArray jsonArray = JsonUtil.getValue(jsonObject, "list", JSONArray.class);
                // This local list shadows the records field and holds only the current response.
                ArrayList<PopularityRecord> records = new ArrayList<>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            records.add(new PopularityRecord(obj));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                return records;
            }

            @Override
            public void onResponse(Object tag, final Object result) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // result is the list that onSuccess returned, cast back to its type.
                        ArrayList<PopularityRecord> rcds = (ArrayList<PopularityRecord>) result;
                        // Clearing only when excludeIds is empty replaces earlier pages on a
                        // refresh and keeps them on load more.
                        if (StringUtil.isEmpty(excludeIds) && adapter.getData().size() > 0) {
                            adapter.getData().clear();
                        }
                        if (rcds != null)
                            adapter.getData().addAll(rcds);
                        // The count returned is the number of records in this response.
                        return rcds.size();
                    }
                });
            }
        });
    }

    private void initTopbar() {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("人气值");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onBackClick(View btn) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();
        refreshLayout = (CusCanRefreshLayout) view.findViewById(R.id.cus_can_refresh_layout);
        refreshLayout.setCurPageSize(20);
        refreshLayout.setAutoLoadMoreEnable(true);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                loadRecords(null);
            }

            @Override
            public void onLoadMore() {
                loadRecords(IdListJoiner.joinIds(records));
            }
        });
        adapter = new PopularityEventAdapter(records);
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(adapter);

        loadRecords(null);
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_popularity;
    }
}
