/*
 * Shows the fans of one channel, whose id arrives in "BUNDLE_KEY_CHANNEL_ID". Each load calls
 * AldeRioApi.getFanList with a FanListLoadCallback that carries the page number. On success the
 * callback hands a FanListDataProvider to the refresh layout, and the provider clears fanList for
 * page 0 or appends to it for other pages when the count is read. fanList and refreshLayout are
 * package-visible for those two classes, and fanList is also the adapter's data. initTopbar must
 * run before initData, because initData uses the refreshLayout that initTopbar assigns.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.PersonNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.view.CusFollowStateButton;
import com.calnonia.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelFanListAct extends BaseActivity {
    /**
     * getLong with no default gives 0 when the key is missing, and a null bundle also leaves it at
     * 0.
     */
    private long channelId;
    private int selectedPosition;
    private MyAdapter adapter;
    /**
     * Shared with MyAdapter and changed in place by FanListDataProvider, so it must stay the same
     * object.
     */
    List<CloudContact> fanList = new ArrayList<>();
    CusCanRefreshLayout refreshLayout;

    private void initTopbar() {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.setButtonVisibility(true, false, false);
        topbar.setVisibility(View.VISIBLE);
        topbar.setTitle("俱乐部粉丝列表");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });
        // Assigned here rather than in initData; initData and FanListLoadCallback both read it.
        refreshLayout = findViewById(R.id.cus_can_refresh_layout);
    }

    private void initData() {
        refreshLayout.setCurPageSize(20);
        adapter = new MyAdapter(fanList);
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(adapter);
        hideLoading();
        // The first fetch goes out as page 0, the same as a pull-to-refresh.
        loadFans(0);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                loadFans(0);
            }

            @Override
            public void onLoadMore() {
                loadFans(1);
            }
        });
        ((SimpleItemAnimator) refreshLayout.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position <= fanList.size()) {
                    selectedPosition = position;
                    PersonNavigator.openPersonPage(self, fanList.get(position).getId());
                }
            }
        });
    }

    private void loadFans(int page) {
        // page is not part of the request, and every call sends the same arguments, so page only
        // tells the callback whether to clear or append. For example, loadFans(1) sends the same
        // request as loadFans(0) but adds the result after the rows already shown.
        AldeRioApi.getFanList(this.channelId, Integer.MAX_VALUE, "", 0, new FanListLoadCallback(this, page));

    }

    @Override
    protected void bindViews(View contentView) {
        initTopbar();
        initData();
    }

    @Override
    protected void readIntentArgs(Bundle b) {
        if (b != null) {
            channelId = b.getLong("BUNDLE_KEY_CHANNEL_ID");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_follow_list;
    }

    public class MyAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {
        public MyAdapter(List<CloudContact> data) {
            super(R.layout.item_channel_fans_follow, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final CloudContact contact) {
            CusAutoSizeNameAndRelationDegreeView tv_name = helper.getView(R.id.tv_name);
            CusPersonLogoView registerAvatar = helper.getView(R.id.iv_img);
            registerAvatar.bindContact(contact);
            tv_name.bindContactInMode(contact, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT);

            TextView timeTv = helper.getView(R.id.time);
            // If both times are non-zero, the be-followed time is shown because it is written
            // second. If both are zero, the text is not set in this bind.
            if (contact.getFollowTime() != 0) {
                timeTv.setText(DateUtil.formatDayLabel(contact.getFollowTime()));
            }
            if (contact.getBeFollowTime() != 0) {
                timeTv.setText(DateUtil.formatDayLabel(contact.getBeFollowTime()));
            }
            CusFollowStateButton follow_btn = helper.getView(R.id.follow_btn);
            follow_btn.bindFollowState(contact, null);
            View root = helper.getView(R.id.root);
            // The root gets a ripple and its own click handler, which opens the person page by
            // getAccountId.
            root.setBackgroundResource(R.drawable.default_ripple);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersonNavigator.openPersonPage(self, contact.getAccountId());
                }
            });
        }
    }
}
