/*
 * Lists the groups subscribed to one subscription account, whose id comes from the launch bundle.
 * Each resume and each pull-to-refresh requests the list with load type 0, and load-more uses type
 * 1. A GroupListResponseHandler built with this activity carries the answer back, and its
 * GroupListPageLoader rewrites the shared groups list that the adapter shows.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅号的订阅群列表页
 */
public class SubscribeAccountSettingSubGroupListAct extends BaseActivity {

    /**
     * Id from the launch bundle; a null bundle leaves it 0.
     */
    private long homeId;
    /**
     * refreshLayout and groups are package-visible because the response handler and page loader
     * reach into them.
     */
    CusCanRefreshLayout refreshLayout;
    /**
     * The adapter is built on this same list, so the loader's changes are what it displays.
     */
    List<AldeRioInfo> groups = new ArrayList<>();
    private MyAdapter adapter;


    /**
     * Last clicked row position; it is only stored.
     */
    private int selectedPosition;

    @Override
    protected void readIntentArgs(Bundle intent) {
        if (intent != null) {
            this.homeId = intent.getLong("BUNDLE_KEY_HOME_ID");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_subscribe_account_note_list;
    }

    @Override
    protected void bindViews(View view) {
        setupTopBar();
        initData();
    }

    private void setupTopBar() {
        TopBarForMultiFunc topbar = (TopBarForMultiFunc) findViewById(R.id.topbar);
        topbar.setTitleList("全部订阅群");
        topbar.showArrowBack();
        topbar.clearRightButtons();
        topbar.hideTitleArrow();
        topbar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onLogoClick() {

            }

            @Override
            public void onTitleClick(int titleIndex) {

            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onButtonClick(int id) {
                // Button id 99 is treated as back and closes the screen.
                if (id == 99) {
                    finish();
                }
            }
        });
        refreshLayout = (CusCanRefreshLayout) findViewById(R.id.cus_can_refresh_layout);
    }


    /**
     * Both load types send the same request arguments. The load type travels only in the handler,
     * where it decides whether the loader clears the list first.
     */
    private void loadGroups(int loadType) {
        AldeRioApi.getSubscribedGroupList(homeId,"",100,new GroupListResponseHandler(SubscribeAccountSettingSubGroupListAct.this, loadType));

    }

    private void initData() {
        refreshLayout.setCurPageSize(20);
        adapter = new MyAdapter(groups);
        // The empty view is attached to the recycler view's parent so it can stand in while groups
        // is empty.
        adapter.setEmptyView(R.layout.view_empty_recycler, ((ViewGroup) refreshLayout.getRecyclerView().getParent()));
        refreshLayout.setAdapter(adapter);
        // onRefresh() refreshes from the start (type 0); onLoadMore() loads more (type 1).
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                loadGroups(0);
            }

            @Override
            public void onLoadMore() {
                loadGroups(1);
            }
        });
        // The cast requires the recycler view's item animator to be a SimpleItemAnimator; turning
        // off change animations disables the crossfade for changed rows.
        SimpleItemAnimator animator = (SimpleItemAnimator)refreshLayout.getRecyclerView().getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions below 0 or above the list size are ignored; a valid click only records
                // the position.
                if (position < 0 || position > groups.size()) {
                    return;
                }
                selectedPosition = position;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Hides any loading indicator, then reloads from the first page so the list is fresh after
        // returning to this screen.
        hideLoading();
        loadGroups(0);
    }

    public class MyAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
        public MyAdapter(List<AldeRioInfo> data) {
            super(R.layout.item_subscribeaccount_sub_group, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final AldeRioInfo item) {
            TextView tv_name = helper.getView(R.id.tv_name);
            ImageView iv_img = helper.getView(R.id.iv_img);
            ImageLoader2.getInstance().loadImage(mContext, iv_img, ImageUrlUtil.toImageUrl(item.getLogo()));
            tv_name.setText(item.getName());
            TextView timeView = helper.getView(R.id.time);
            timeView.setText(DateUtil.formatSmartDate(item.getCreateTime()));
            View root = helper.getView(R.id.root);
            root.setBackgroundResource(R.drawable.default_ripple);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

}
