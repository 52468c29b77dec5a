/*
 * Lists the current user's blocked channels, fetched from AldeRioApi.getChannelBlackList, as clubs
 * when category is 1 or share accounts when it is 2. category comes from the "BUNDLE_CATEGORY"
 * extra and picks both the title and the row adapter, so it has to be read before createAdapter
 * and setupTopbar run. The channels list is the one data source shared with the adapter and
 * getDataList, and each load replaces its contents in place. Rows swipe open to a delete button
 * that calls deleteBlackChannel and then reloads the whole list. Pull-to-refresh also reloads the
 * list, while load-more does nothing.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.BaseApplication;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.widget.activity.AbsPersonListActivity;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.ChannelAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelBlackList extends AbsPersonListActivity<Channel> {

    /**
     * One list object for the screen's lifetime: createAdapter passes it to the adapter,
     * getDataList returns it and refreshList hands it to personAdapter, so loads change its
     * contents rather than assign a new list.
     */
    private ArrayList<Channel> channels = new ArrayList<Channel>();
    /**
     * Defaults to 1 when the intent has no "BUNDLE_CATEGORY". 2 selects ShareAccountItemAdapter.
     * Any value other than 1 gets the share account title, and any value other than 2 gets
     * ChannelItemAdapter.
     */
    private int category = 1;

    /**
     * Rebuilds the list from the response's "list" array. A missing or empty array leaves the
     * local list empty, so the screen ends up with no rows rather than the old ones.
     */
    private void parseChannelList(JSONObject result) {
        try {
            JSONArray jArray = result.optJSONArray("list");
            // Parsing into this local list first means an exception from a Channel constructor
            // jumps to the catch before the field is cleared, so the previous rows stay.
            ArrayList<Channel> channels = new ArrayList<Channel>();
            if (jArray != null && jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject object = jArray.optJSONObject(i);
                    Channel r = new Channel(object);
                    channels.add(r);
                }
            }
            this.channels.clear();
            this.channels.addAll(channels);
            reloadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the whole blacklist for the current user and category in one request. It runs on
     * create through refreshList, on pull-to-refresh and after each successful delete.
     */
    private void loadBlackList() {
        AldeRioApi.getChannelBlackList(BaseApplication.getInstance().getUserId(), category, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String e) {
                // On failure the server message is toasted and channels keeps its previous
                // contents, but showFirstPageData(null) is still called, just as on the success
                // path.
                ToastUtil.showToast(self, e);
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                parseChannelList(result);
                // Runs after parseChannelList, so channels is already updated when
                // showFirstPageData is called.
                refreshLayout.showFirstPageData(null);
            }
        });
    }

    /**
     * personAdapter can still be null here. When it exists, it is pointed at channels before the
     * request goes out, so the response lands in the list it displays.
     */
    private void refreshList() {
        if (personAdapter != null) {
            //初始化适配器数据源
            personAdapter.setData(channels);
        }
        loadBlackList();
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, Channel channel, TextView tv_name) {
        tv_name.setText(channel.getName());
        return true;
    }

    /**
     * Enables swipe and wires the row's delete button. When an adapter's listener returns true
     * from this hook, that adapter's bindSwipeLayout keeps swipe enabled and runs
     * dealSwipeLayoutSmoothChange instead of disabling swipe and hiding the button.
     */
    @Override
    public boolean onFillingSwipeLayout(BaseViewHolder helper, Channel channel, SwipeLayout swipeLayout) {
        swipeLayout.setSwipeEnabled(true);
        swipeLayout.setClickToClose(true); //点击其它地方可以关闭只打开的的detail

        // A new click listener is set on every bind and replaces the old one, so the captured
        // channel always matches the row now shown in this recycled holder.
        helper.getView(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //从黑名单删除
                AldeRioApi.deleteBlackChannel(channel.getId(), new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String e) {
                        ToastUtil.showToast(self, e);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject result) {

                        loadBlackList();
                    }
                });
            }
        });

        return true;
    }

    /**
     * Opens RmsgChannelSettingDetailAct for the tapped entry, passing its id under
     * "BUNDLE_KEY_CHANNEL_ID", whatever the category.
     */
    @Override
    protected void onItemClicked(Channel r) {
        Intent i = new Intent(self, RmsgChannelSettingDetailAct.class);
        i.putExtra("BUNDLE_KEY_CHANNEL_ID", r.getId());
        ActivityNavigator.startActivity(self, i);
    }

    @Override
    protected ArrayList<Channel> getDataList() {
        return channels;
    }

    /**
     * Pull-to-refresh is on and auto load-more is off. loadBlackList takes no page argument, so
     * onLoadMore is left empty and every refresh fetches the full list again.
     */
    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        refreshLayout.setRefreshEnable(true);
        refreshLayout.setAutoLoadMoreEnable(false);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                loadBlackList();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshList();
    }

    @Override
    protected void onBeforeBindAdapter() {
    }

    /**
     * Both adapters receive the same channels list. Category 2 gets the share account layout and
     * detail screen, and every other value gets the channel ones.
     */
    @Override
    protected NormalPersonAdapter<Channel> createAdapter() {
        if (category == 2) {
            return new ShareAccountItemAdapter(self, channels);
        }
        return new ChannelItemAdapter(self, channels);
    }

    @Override
    protected void readIntentArgs(Bundle b) {
        super.readIntentArgs(b);
        if (b != null) {
            category = b.getInt("BUNDLE_CATEGORY", category);
        }
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        // The title is the clubs label only for category 1; every other value shows the share
        // accounts label.
        topbar.setTitleAndButtonVisibility(category == 1 ? "屏蔽的俱乐部" : "屏蔽的分享号", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                // Hides the soft keyboard, using the window token of a view looked up through
                // viewHelper, before closing.
                inputMethodManager.hideSoftInputFromWindow(viewHelper.findView(9002).getWindowToken(), 0);
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    /**
     * Row adapter for clubs. It binds the swipe state first, then the row content through
     * ChannelAdapter.bindItem, and opens RmsgChannelSettingDetailAct on click.
     */
    private class ChannelItemAdapter extends NormalPersonAdapter<Channel> {
        public ChannelItemAdapter(Context context, ArrayList<Channel> datas) {
            super(context, R.layout.item_normal_channel_for_abs_act_layout, datas);
        }

        /**
         * Shows the delete button only when swipe is enabled and fades it in with the drag.
         * Example: if ScreenUtil.dp2px turns 75 dp into 150 px, a drag to xOffset -75 gives alpha
         * 0.5, and -200 gives 1.33, which Math.min caps at 1.
         */
        private void dealSwipeLayoutSmoothChange(final BaseViewHolder helper, final SwipeLayout swipeLayout) {
            final View deleteBtn = helper.getView(R.id.delete_button);
            if (deleteBtn == null) {
                return;
            }

            if (swipeLayout == null || !swipeLayout.isSwipeEnabled()) {
                deleteBtn.setVisibility(View.GONE);
            } else {
                deleteBtn.setVisibility(View.VISIBLE);

                final int maxOffset = ScreenUtil.dp2px(context, 75.0F);
                SwipeLayout.SwipeListener listener = new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout swipeLayout2) {
                    }

                    @Override
                    public void onOpen(SwipeLayout swipeLayout2) {
                    }

                    @Override
                    public void onStartClose(SwipeLayout swipeLayout2) {
                    }

                    @Override
                    public void onClose(SwipeLayout swipeLayout2) {
                    }

                    @Override
                    public void onUpdate(SwipeLayout swipeLayout2, int xOffset, int yOffset) {
                        // Math.abs makes a leftward, negative offset count the same as a rightward
                        // one.
                        float percent = Math.min(1f, Math.abs(xOffset) / (float) maxOffset);
                        deleteBtn.setAlpha(percent);
                    }

                    @Override
                    public void onHandRelease(SwipeLayout swipeLayout2, float v, float v2) {
                    }
                };

                // The holder's associated object carries the listener from its previous bind. It
                // is removed before the new listener is added and stored in its place,
                // so each holder tracks only its latest listener.
                swipeLayout.removeSwipeListener((SwipeLayout.SwipeListener) helper.getAssociatedObject());
                swipeLayout.addSwipeListener(listener);
                helper.setAssociatedObject(listener);
            }
        }

        /**
         * When the listener returns true from onFillingSwipeLayout, the swipe stays as that hook
         * set it and the button fade is wired. Otherwise, including when there is no listener,
         * swipe and click-to-close are turned off and the delete button is hidden.
         */
        private void bindSwipeLayout(final BaseViewHolder helper, final Channel channel, SwipeLayout swipeLayout) {
            if (listener != null && listener.onFillingSwipeLayout(helper, channel, swipeLayout)) {
                //由于滑动过程中，SwipeLayout的除了内容可变一直是同一个对象，所以，手动处理滑动动画
                dealSwipeLayoutSmoothChange(helper, swipeLayout);
                return;
            }

            if (swipeLayout != null) {
                swipeLayout.setSwipeEnabled(false); //将所有左滑事件全部禁用，若要启用，需要在onFillingSwipeLayout中处理
                swipeLayout.setClickToClose(false);

            }
            // Still runs when swipeLayout is null, so a row layout without a swipe container never
            // shows the delete button.
            View deleteButton = helper.getView(R.id.delete_button);
            if (deleteButton != null) {
                deleteButton.setVisibility(View.GONE);
            }
        }

        @Override
        protected void convert(final BaseViewHolder helper, final Channel channel) {
            bindSwipeLayout(helper, channel, (SwipeLayout) helper.getView(R.id.swipe_layout));

            // Subtracts header rows so that position indexes getData(). For example, layout
            // position 3 with one header gives 2.
            int position = helper.getLayoutPosition() - getHeaderLayoutCount();
            ChannelAdapter.bindItem(helper, channel, searchKey, position, getData().size(),false,
                    new ChannelAdapter.ChannelClickListener() {
                        @Override
                        public void onItemClick(Channel clickedChannel) {
                            // Uses the id of the channel captured in convert, not clickedChannel,
                            // so the target is always the row bound here.
                            Intent i = new Intent(ChannelItemAdapter.this.context, RmsgChannelSettingDetailAct.class);
                        i.putExtra("BUNDLE_KEY_CHANNEL_ID", channel.getId());
                        ActivityNavigator.startActivityWithContext(ChannelItemAdapter.this.context, i);
                        }
                    });
        }

    }

    /**
     * Binds rows the same way as ChannelItemAdapter but with its own row layout. A click opens
     * RmsgShareAccountDetailAct with the id under "shareaccount_id".
     */
    private class ShareAccountItemAdapter extends NormalPersonAdapter<Channel> {
        public ShareAccountItemAdapter(Context context, ArrayList<Channel> datas) {
            super(context, R.layout.item_normal_share_account_for_abs_act_layout, datas);
        }

        private void dealSwipeLayoutSmoothChange(final BaseViewHolder helper, final SwipeLayout swipeLayout) {
            final View deleteBtn = helper.getView(R.id.delete_button);
            if (deleteBtn == null) {
                return;
            }

            if (swipeLayout == null || !swipeLayout.isSwipeEnabled()) {
                deleteBtn.setVisibility(View.GONE);
            } else {
                deleteBtn.setVisibility(View.VISIBLE);

                final int maxOffset = ScreenUtil.dp2px(context, 75.0F);
                SwipeLayout.SwipeListener listener = new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout swipeLayout2) {
                    }

                    @Override
                    public void onOpen(SwipeLayout swipeLayout2) {
                    }

                    @Override
                    public void onStartClose(SwipeLayout swipeLayout2) {
                    }

                    @Override
                    public void onClose(SwipeLayout swipeLayout2) {
                    }

                    @Override
                    public void onUpdate(SwipeLayout swipeLayout2, int xOffset, int yOffset) {
                        float percent = Math.min(1f, Math.abs(xOffset) / (float) maxOffset);
                        deleteBtn.setAlpha(percent);
                    }

                    @Override
                    public void onHandRelease(SwipeLayout swipeLayout2, float v, float v2) {
                    }
                };

                // Same per-holder listener swap as in ChannelItemAdapter, so listeners do not pile
                // up on a recycled row.
                swipeLayout.removeSwipeListener((SwipeLayout.SwipeListener) helper.getAssociatedObject());
                swipeLayout.addSwipeListener(listener);
                helper.setAssociatedObject(listener);
            }
        }

        /**
         * Same two paths as ChannelItemAdapter.bindSwipeLayout: the swipe set up by
         * onFillingSwipeLayout is kept, or swipe is disabled and the delete button hidden.
         */
        private void bindSwipeLayout(final BaseViewHolder helper, final Channel channel, SwipeLayout swipeLayout) {
            if (listener != null && listener.onFillingSwipeLayout(helper, channel, swipeLayout)) {
                //由于滑动过程中，SwipeLayout的除了内容可变一直是同一个对象，所以，手动处理滑动动画
                dealSwipeLayoutSmoothChange(helper, swipeLayout);
                return;
            }

            if (swipeLayout != null) {
                swipeLayout.setSwipeEnabled(false); //将所有左滑事件全部禁用，若要启用，需要在onFillingSwipeLayout中处理
                swipeLayout.setClickToClose(false);
            }
            View deleteButton = helper.getView(R.id.delete_button);
            if (deleteButton != null) {
                deleteButton.setVisibility(View.GONE);
            }
        }

        @Override
        protected void convert(final BaseViewHolder helper, final Channel channel) {
            bindSwipeLayout(helper, channel, (SwipeLayout) helper.getView(R.id.swipe_layout));

            // Index into getData() with header rows excluded, as in ChannelItemAdapter.
            int position = helper.getLayoutPosition() - getHeaderLayoutCount();
            ChannelAdapter.bindItem(helper, channel, searchKey, position, getData().size(),false,
                    new ChannelAdapter.ChannelClickListener() {
                        @Override
                        public void onItemClick(Channel clickedChannel) {
                            Intent i = new Intent(ShareAccountItemAdapter.this.context, RmsgShareAccountDetailAct.class);
                            i.putExtra("shareaccount_id", channel.getId());
                            ActivityNavigator.startActivityWithContext(ShareAccountItemAdapter.this.context, i);
                        }
                    });
        }
    }

    @Override
    protected void setEmptyView(View emptyView) {
        TextView tvTip = emptyView.findViewById(R.id.tv_tip);
        tvTip.setText("空空如也~");
        super.setEmptyView(emptyView);
    }

    @Override
    protected void initExtra() {
        getSideBar().setVisibility(View.GONE);
    }

    /**
     * This hook and the other onFilling hooks below return false, while onFillingName and
     * onFillingSwipeLayout return true. Only the hooks that return true touch the row's views in
     * this class.
     */
    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, Channel channel, CheckBox cb_left) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, Channel channel, ImageView iv_logo) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, Channel channel, ImageView iv_logo_bottom) {
        return false;
    }


    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, Channel channel, ImageView iv_name_tail) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, Channel channel, Channel pre_channel, TextView tv_section_name) {
        return false;
    }

    @Override
    public boolean onSortData(ArrayList<Channel> channels) {
        return true;
    }
}
