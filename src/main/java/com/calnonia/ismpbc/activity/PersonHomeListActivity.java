/*
 * Shows one person's list of entries, fetched from AldeRioApi.getPersonHomeList, in a
 * RecyclerView. bindViews looks up the views and then runs initData, which reads the person id,
 * sets up the top bar, starts the request and builds the adapter over homeList. The adapter wraps
 * the same list that the network callback appends to, so parsed FriendDetailHomeListModel items
 * appear once notifyDataSetChanged runs. Each row shows the item's name and its icon entries.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.FriendDetailHomeListModel;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonHomeListActivity extends BaseActivity {
    private Topbar topbar;
    private SpringView springView;
    private RecyclerView recyclerView;
    private int personId; // 人ID
    private MyAdapter adapter;
    private List<FriendDetailHomeListModel> homeList;
    private int page = 0;

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    private void initData() {
        // The id arrives as a long extra and is narrowed to int. When the extra is absent the
        // default -1 is used, so the request is made with person id -1.
        personId = (int) this.getIntent().getLongExtra("id", -1);
        topbar.setButtonsVisibility(true, false, false);
        topbar.setVisibility(View.VISIBLE);
        topbar.setTitle("他的脸聊");
        // This list object is shared with the adapter built below, so the items added later in
        // loadHomeList are what the rows display.
        homeList = new ArrayList<>();

        loadHomeList();

        adapter = new MyAdapter(this, homeList);
        // The adapter shows this view in the RecyclerView's parent while homeList has no items.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        recyclerView.setAdapter(adapter);
        springView.setType(SpringView.Type.FOLLOW);

        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void bindViews(View view) {
        findViews();
        initData();
    }

    public void loadHomeList() {
        AldeRioApi.getPersonHomeList(personId, page, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object requestTag, String errorMsg) {
                // On failure nothing is added; the loading indicator stops and the server message
                // is shown as a toast.
                stopLoading();
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(Object requestTag, JSONObject resp) {
                JSONArray jsonArray = resp.optJSONArray("list");
                // A missing or empty list array adds nothing and skips the adapter refresh, but
                // stopLoading below still runs.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        // Each array element is turned into a model and appended after any items
                        // already in the list.
                        FriendDetailHomeListModel homeList1 = new FriendDetailHomeListModel(obj);
                        homeList.add(homeList1);
                    }
                    adapter.notifyDataSetChanged();
                }

                stopLoading();
            }
        });
    }

    public class MyAdapter extends BaseQuickAdapter<FriendDetailHomeListModel, BaseViewHolder> {

        public MyAdapter(Context context, List<FriendDetailHomeListModel> datas) {
            super(R.layout.item_personhomelist, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, final FriendDetailHomeListModel item) {
            ImageView imageView = helper.getView(R.id.item_personHomeList_img);
            TextView tv_name = (TextView) helper.getView(R.id.item_personHomeList_name);
            tv_name.setText(item.getName());
            String[] icon = item.getIcon().split(",");
            for (int i = 0; i < icon.length; i++) {
                ImageLoader2.getInstance().loadImage(self, imageView, icon[i]);
            }
        }

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_personhomelist;
    }
}
