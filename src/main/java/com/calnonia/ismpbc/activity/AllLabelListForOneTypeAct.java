package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.QuanType;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.KeywordInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.StringUtil;
import app.account.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllLabelListForOneTypeAct extends BaseActivity {

    private SpringView refreshLayout;
    private RecyclerView recyclerView;
    private LabelListAdapter adapter;
    private ArrayList<KeywordInfo> labelList = new ArrayList<>();
    private int type = 0;
    private String title;
    private boolean isHomeLabel = true;
    private Topbar topbar;

    private int sortType = 1;
    private String areaCode = "";

    @Override
    protected int getLayoutId2() {
        return R.layout.act_type_and_tag_home_list;
    }

    /**
     * 获取标签列表
     */
    private void loadLabels(String ids, int count) {
        RoomApi.JsonCallback callback = new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String errorMsg) {
                refreshLayout.onFinishFreshAndLoad();
                stopLoading();
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                try {
                    if (TextUtils.isEmpty(ids)) {
                        labelList.clear();
                    }
                    JSONArray array = responseObj.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        KeywordInfo keywordInfo = new KeywordInfo(jsonObject);
                        labelList.add(keywordInfo);
                    }
                } catch (Exception e) {
                }
                adapter.notifyDataSetChanged();
                refreshLayout.onFinishFreshAndLoad();
                stopLoading();
            }
        };

        // isHomeLabel picks the API here and the target screen in openLabel.
        if (isHomeLabel) {
            AldeRioApi.getHomeLabelList(1, type, count, ids, callback);
        } else {
            AldeRioApi.getPersonLabelList(1, type, count, ids, callback);
        }
    }

    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        title = "行业";
        try {
            // The quan type cache is indexed by type minus one. If the lookup fails, including
            // when type is 0, the exception is swallowed and the title stays "行业".
            title = ((QuanType) BaseApplication.getInstance().getQuanTypeCache().get(type - 1)).getName();
        } catch (Exception e) {
        }
        topbar.setTitle(title + "的标签");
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
        adapter = new LabelListAdapter(labelList);
        recyclerView.setAdapter(adapter);

        refreshLayout.setHeader(new SpringHeaderView(self));
        refreshLayout.setFooter(new SpringFooterView(self));
        refreshLayout.setGive(SpringView.Give.BOTH);
        refreshLayout.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads at least as many labels as are shown, with a minimum of 100.
                loadLabels(null, Math.max(labelList.size(), 100));
            }

            @Override
            public void onLoadMore() {
                String ids = "";
                for (int i = 0; i < labelList.size(); i++) {
                    // Each id gets a trailing comma, which is stripped below. For example, ids 5
                    // and 8 give "5,8," and then "5,8".
                    ids += labelList.get(i).getKeywordId() + ",";
                }
                ids = StringUtil.removeLastComma(ids);
                loadLabels(ids, 100);
            }
        });

        hideLoading();
        loadLabels(null, 100);
    }

    private class LabelListAdapter extends BaseQuickAdapter<KeywordInfo, BaseViewHolder> {

        public LabelListAdapter(List<KeywordInfo> dataList) {
            super(R.layout.item_type_label_item, dataList);
        }

        @Override
        protected void convert(BaseViewHolder helper, KeywordInfo item) {
            TextView labelName = helper.getView(R.id.label_name);
            labelName.setText(item.getKeyword());
            View labelRoot = helper.getView(R.id.label_root);
            labelRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLabel(item.getType(), item.getKeyword());
                }
            });
        }
    }

    /**
     * Opens the list for one label, passing the label's own type rather than this screen's type.
     * Sort type and area code are forwarded only for person labels.
     */
    public void openLabel(int type, String labelValue) {
        if (isHomeLabel) {
            Intent intent = new Intent(self, TypeAndTagHomeListAct.class);
            intent.putExtra("type", type);
            intent.putExtra("tag", labelValue);
            ActivityNavigator.startActivity(self, intent);
        } else {
            Intent intent = new Intent(self, AllPersonListForOneTypeAct.class);
            intent.putExtra("sortType", sortType);
            intent.putExtra("areaCode", areaCode);
            intent.putExtra("type", type);
            intent.putExtra("tag", labelValue);
            ActivityNavigator.startActivity(self, intent);
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so an absent sortType replaces the field
        // default of 1. isHomeLabel defaults to true when its extra is missing.
        type = bundle.getInt("type");
        sortType = bundle.getInt("sortType");
        areaCode = bundle.getString("areaCode", "");
        isHomeLabel = bundle.getBoolean("isHomeLabel", true);
    }
}
