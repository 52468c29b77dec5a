/*
 * Lists homes of one industry type, either as an overview or as a flat paged list, and handles
 * pull refresh and load more. Overview mode applies when there is no tag and isAll is false: the
 * list then holds only marker rows, namely a header (1307), a pager (1309) that pages through
 * allHomeList, and a label row (1308) backed by labels. In flat mode, which a tag always forces,
 * each fetched home is its own row and more rows are loaded after the ids already shown. loadHomes
 * and loadLabels fill the shared lists in their callbacks and then redraw through HomeListAdapter.
 */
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
import com.calnonia.core.widget.view.ultraviewpager.UltraViewPager;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.BaseTypeAndTagHomeAdapter;
import com.calnonia.ismpbc.model.KeywordInfo;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import app.adapter2.AldeRioPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeAndTagHomeListAct extends BaseActivity {
    private SpringView refreshView;
    private RecyclerView recyclerView;
    private BaseTypeAndTagHomeAdapter adapter;
    /**
     * Rows given to the adapter: marker items in overview mode, real homes in flat mode.
     */
    private ArrayList<AldeRioInfo> homeList = new ArrayList<>();
    /**
     * Homes fetched in overview mode; only the 1309 pager reads them, the main list never does.
     */
    protected ArrayList<AldeRioInfo> allHomeList = new ArrayList<>();
    //标签
    private ArrayList<KeywordInfo> labels = new ArrayList<>();
    private String tag;
    private Topbar topbar;
    /**
     * Industry type from the launch bundle; it is used one-based when looking up the title and
     * passed unchanged to the API calls.
     */
    private int type = 0;
    private String title;
    //是否查看该行业的所有房间
    private boolean isAll = false;

    /**
     * Fetches a page of homes for type and tag; an empty lastIds means a fresh load that rebuilds
     * both lists, while a non-empty one appends after those ids.
     */
    private void loadHomes(final String lastIds, final int pageSize) {
        RoomApi.JsonCallback jsonCallback = new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object requestTag, String errorNo) {
                refreshView.onFinishFreshAndLoad();
                stopLoading();
            }

            @Override
            public void onSuccess(Object requestTag, JSONObject json) {
                int count = 0;
                try {
                    // An empty or null lastIds marks a first page or a refresh, so the old rows
                    // are dropped before the response is added.
                    if (TextUtils.isEmpty(lastIds)) {
                        homeList.clear();
                        allHomeList.clear();
                    }
                    // Overview rows are built in a fixed order (header, then the pager if anything
                    // came back, then labels), which is the order they appear on screen.
                    if (TextUtils.isEmpty(tag) && !isAll) {
                        AldeRioInfo aldeRioInfo = new AldeRioInfo();
                        aldeRioInfo.setItemType(1307);
                        homeList.add(aldeRioInfo);
                    }
                    JSONArray jsonArray = json.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // In overview mode the homes go to allHomeList and one pager marker stands
                        // for all of them; six homes give one 1309 row, not six.
                        if (!isAll) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobj = jsonArray.getJSONObject(i);
                                AldeRioInfo vh = new AldeRioInfo(jsonobj);
                                allHomeList.add(vh);
                            }
                            AldeRioInfo aldeRioInfo = new AldeRioInfo();
                            aldeRioInfo.setItemType(1309);
                            homeList.add(aldeRioInfo);
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobj = jsonArray.getJSONObject(i);
                                AldeRioInfo vh = new AldeRioInfo(jsonobj);
                                homeList.add(vh);
                            }
                        }
                        // count stays zero when the list is missing or empty, which the check
                        // below relies on.
                        count = jsonArray.length();
                    }
                    if (TextUtils.isEmpty(tag) && !isAll) {
                        AldeRioInfo aldeRioInfo = new AldeRioInfo();
                        aldeRioInfo.setItemType(1308);
                        homeList.add(aldeRioInfo);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both success and a parse exception, so the refresh animation and
                // loading indicator always stop.
                refreshView.onFinishFreshAndLoad();
                stopLoading();
                // An empty page switches to top-only pulling, so load more is no longer offered
                // once the server returns nothing.
                if (count == 0) {
                    refreshView.setGive(SpringView.Give.TOP);
                }
            }
        };
        AldeRioApi.getTypeHomeList(0, type, tag, pageSize, lastIds, jsonCallback);
    }

    private void loadLabels() {
        // Labels are fetched only once; later calls return here while the list is non-empty.
        if (!labels.isEmpty()) {
            return;
        }
        int page = 1, pageSize = 20;
        // Always asks for the first page of 20 labels for this type.
        AldeRioApi.getTypeLabelList(page, type, pageSize, null, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object requestTag, String errorNo) {

            }

            @Override
            public void onSuccess(Object requestTag, JSONObject json) {
                try {
                    labels.clear();
                    JSONArray jsonArray = json.optJSONArray("list");
                    // A missing list throws here and is swallowed, leaving labels empty; the
                    // redraw below still happens.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        KeywordInfo label = new KeywordInfo(jsonArray.optJSONObject(i));
                        labels.add(label);
                    }
                } catch (Exception e) {

                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        // Kept when the type lookup fails; type 0, for instance, gives index -1 and throws.
        title = "行业";
        try {
            title = ((QuanType) BaseApplication.getInstance().getQuanTypes().get(type - 1)).getName();
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(tag)) {
            // Appends the tag to the type name after a dash; this full title also heads the 1308
            // label row.
            title += ("-" + tag);
        }
        topbar.setTitle(title);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View rightView) {

            }

            @Override
            public void onLeftClick(View leftView) {
                finish();
            }

            @Override
            public void onCenterClick(View centerView) {

            }
        });
    }

    @Override
    protected void bindViews(View rootView) {
        initTopbar();
        refreshView = (SpringView) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HomeListAdapter(homeList);
        adapter.setContext(self);
        adapter.setTag(tag);
        recyclerView.setAdapter(adapter);
        // Flat mode allows pulling in both directions; overview mode allows only refresh and
        // switches the adapter to list mode 1.
        if (isAll) {
            refreshView.setHeader(new SpringHeaderView(self));
            refreshView.setFooter(new SpringFooterView(self));
            refreshView.setGive(SpringView.Give.BOTH);
        } else {
            if (TextUtils.isEmpty(tag)) {
                refreshView.setHeader(new SpringHeaderView(self));
                refreshView.setGive(SpringView.Give.TOP);
                adapter.setListMode(1);
            } else {
                refreshView.setHeader(new SpringHeaderView(self));
                refreshView.setFooter(new SpringFooterView(self));
                refreshView.setGive(SpringView.Give.BOTH);
            }
        }
        // Overview mode asks for 6 homes for the pager; flat mode asks for 30.
        int initialPageSize = 30;
        if (TextUtils.isEmpty(tag) && !isAll) {
            initialPageSize = 6;
        }
        final int finalInitialPageSize = initialPageSize;
        refreshView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads at least as many rows as are shown, so the scroll depth
                // survives; with 45 rows shown it asks for 45, and with the three overview rows it
                // asks for 6.
                int max = Math.max(homeList.size(), finalInitialPageSize);
                loadHomes(null, max);
                // Labels are requested on every refresh, but loadLabels returns early once they
                // exist.
                loadLabels();
            }

            @Override
            public void onLoadMore() {
                // Builds a comma list of every shown home id, then fetches the next 30 after them;
                // ids 3 and 7 give "3,7,", which trimTrailingComma turns into "3,7".
                String ids = "";
                for (int i = 0; i < homeList.size(); i++) {
                    ids += (homeList.get(i).getId() + ",");
                }
                ids = StringUtil.trimTrailingComma(ids);
                loadHomes(ids, 30);
            }
        });
        RecyclerViewUtil.addFooterSpace(self, adapter, ScreenUtil.dp2px(self, 10));
        hideLoading();
        loadHomes(null, initialPageSize);
        if (TextUtils.isEmpty(tag) && !isAll) {
            loadLabels();
        }
    }


    @Override
    protected void readIntentArgs(Bundle params) {
        // params is read without a null check, so this screen expects a launch bundle.
        type = params.getInt("type");
        tag = params.getString("tag");
        isAll = params.getBoolean("isAll", false);
        if (!TextUtils.isEmpty(tag)) {
            //有标签时默认是全部
            isAll = true;
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_type_and_tag_home_list;
    }

    private class HomeListAdapter extends BaseTypeAndTagHomeAdapter {

        public HomeListAdapter(List<AldeRioInfo> data) {
            super(data);
        }

        @Override
        public void initItemTypes() {
            // The three marker layouts are registered only in overview mode, before the base class
            // adds its own item types.
            if (TextUtils.isEmpty(tag) && !isAll) {
                addItemType(1307, R.layout.item_home_rank_list_header_1);
                addItemType(1308, R.layout.item_home_rank_type_list_label_arr);
                addItemType(1309, R.layout.item_home_rank_ultra_view_pager);
            }
            super.initItemTypes();
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo item) {
            if (item.getItemType() == 1309) {
                UltraViewPager ultraViewPager = helper.getView(R.id.ultra_view_pager);
                // Each page takes the screen width minus 30dp, so the next page peeks in; a 1080px
                // screen with 30dp at 90px gives 1 - 90/1080 ≈ 0.917.
                int screenWidth = RecyclerViewUtil.getScreenWidth(self);
                float sideWidth = ScreenUtil.dp2px(self, 30);
                float percent = sideWidth / screenWidth;
                percent = 1 - percent;
                ultraViewPager.setMultiScreen(percent);
                ultraViewPager.setAutoMeasureHeight(true);
                // Page count is the number of homes divided by three and rounded up: 7 homes give
                // (7-1)/3+1 = 3 pages, and an empty list still gives 1 because -1/3 truncates to
                // 0.
                AldeRioPagerAdapter aldeRioPagerAdapter = new AldeRioPagerAdapter(allHomeList, (allHomeList.size() - 1) / 3 + 1, true);
                aldeRioPagerAdapter.setMode(99);
                ultraViewPager.setAdapter(aldeRioPagerAdapter);
            } else if (item.getItemType() == 1307) {
                // Opens this same screen in flat mode for the same type and tag.
                helper.getView(R.id.see_all).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(self, TypeAndTagHomeListAct.class);
                        intent.putExtra("type", type);
                        intent.putExtra("tag", tag);
                        intent.putExtra("isAll", true);
                        ActivityNavigator.startActivity(self, intent);
                    }
                });
            } else if (item.getItemType() == 1308) {
                TextView tagThisType = (TextView) helper.getView(R.id.title);
                tagThisType.setText(title + "的标签");
                helper.getView(R.id.type_see_all).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(self, AllLabelListForOneTypeAct.class);
                        intent.putExtra("type", type);
                        ActivityNavigator.startActivity(self, intent);
                    }
                });
                RecyclerView recyclerView = helper.getView(R.id.label_recyclerview);
                // The inner label list is built only on the first bind; it shares the labels list,
                // so later binds just redraw it after loadLabels changes that list.
                if (recyclerView.getAdapter() == null) {
                    LabelAdapter adapter2 = new LabelAdapter(labels);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    // A frozen layout stops the inner list from scrolling or relaying itself out
                    // inside the outer list.
                    recyclerView.setLayoutFrozen(true);
                    recyclerView.setAdapter(adapter2);
                } else {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } else if (item.getItemType() == 1300) {
                super.convert(helper, item);
            }
        }

        private class LabelAdapter extends BaseQuickAdapter<KeywordInfo, BaseViewHolder> {

            public LabelAdapter(List<KeywordInfo> data) {
                super(R.layout.item_type_label_item, data);
            }

            @Override
            protected void convert(BaseViewHolder helper, final KeywordInfo item) {
                TextView labelName = (TextView) helper.getView(R.id.label_name);
                labelName.setText(item.getKeyword());
                helper.getView(R.id.label_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the tapped label's type and keyword to onLabelClick.
                        adapter.onLabelClick(item.getType(), item.getKeyword());

                    }
                });
            }
        }

    }
}
