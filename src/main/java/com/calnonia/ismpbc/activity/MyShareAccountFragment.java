/*
 * Shows the user's share accounts as a header of up to five channel icons above a pull-to-refresh
 * list of Rmsg items. A reload first fetches the type-2 channels and then the user's channel list,
 * which fill selectedChannels. The joined ids of those channels go into the cursor field. With no
 * ids, the general Rmsg list is loaded. Otherwise content from those channels is paged first, and
 * if its first page is short, the general list is appended after it. A bus event can start a
 * reload.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.account.BaseApplication;
import app.fragment.BaseFragment;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.GridDividerItemDecoration;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShareAccountFragment extends BaseFragment {

    /**
     * Header view that is detached from its layout and then added to or removed from rmsgAdapter
     * as a header, depending on whether any channels were found.
     */
    private View shareAccountFrame;
    private RecyclerView accountRecyclerView;
    private ChannelAdapter2 channelAdapter;
    /**
     * Backing list of ChannelAdapter2; it is refilled from selectedChannels only once both channel
     * requests have finished.
     */
    private ArrayList<Channel> channels = new ArrayList<>();
    /**
     * Collects channels from both requests during a reload, capped at five and unique by id; it is
     * cleared on each reload.
     */
    private ArrayList<Channel> selectedChannels = new ArrayList<>();
    private CusCanRefreshLayout refreshLayout;
    private CommonRmsgAdapter rmsgAdapter;
    /**
     * Backing list of rmsgAdapter, also read by onLoadMore to build the paging cursor from the ids
     * already shown.
     */
    private ArrayList<Rmsg> rmsgs = new ArrayList<>();
    /**
     * Holds a short first page of share-account items until the general list arrives, so they can
     * be put in front of it.
     */
    private ArrayList<Rmsg> pendingRmsgs = new ArrayList<>();
    /**
     * Not a paging cursor but the ids of the shown share accounts joined by IdListJoiner; empty
     * means there are none and only the general list is used.
     */
    private String cursor = "";
    // 标记共享账号内容是否已加载完，之后改为加载通用列表
    private boolean noMoreData = false;

    /**
     * Earlier calls win: type-2 channels are added before the user's channel list, so with 4
     * type-2 channels only the first new channel of the second list fits.
     */
    private void addSelectedChannel(Channel channel) {
        // 最多5个
        if (selectedChannels.size() >= 5) {
            return;
        }
        // 过滤重复的
        for (int i = 0; i < selectedChannels.size(); i++) {
            // Compares ids, not objects, so the same channel from both requests is kept once.
            if (channel.getId() == selectedChannels.get(i).getId()) {
                return;
            }
        }
        selectedChannels.add(channel);
    }

    /**
     * Removing the frame from its inflated parent is required because a view with a parent cannot
     * be added again as the adapter header.
     */
    private void setupShareAccountEntry() {
        ((ViewGroup) shareAccountFrame.getParent()).removeView(shareAccountFrame);
        shareAccountFrame.findViewById(R.id.my_share_account_title_frame).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,
                                MyShareAccountListMultiActivity.class);
                        ActivityNavigator.startActivity(activity, intent);
                    }
                });
    }

    /**
     * Registration here is paired with unregister in onCleanup, so bus events only reach the
     * fragment between the two.
     */
    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    protected void initViews(View rootView) {
        shareAccountFrame = findViewGeneric(R.id.my_share_account_frame);
        accountRecyclerView = (RecyclerView) findViewGeneric(R.id.my_account_recycler_view);
        // Five columns match the five-channel cap in addSelectedChannel, so the header fits on one
        // row.
        GridLayoutManager shareAccountLayoutManager = new GridLayoutManager(activity, 5);
        GridDividerItemDecoration gridDividerItemDecoration = new GridDividerItemDecoration(1);
        gridDividerItemDecoration.setDefaultWidth(ScreenUtil.dp2px(activity, 20.0F));
        accountRecyclerView.setLayoutManager(shareAccountLayoutManager);
        accountRecyclerView.addItemDecoration(gridDividerItemDecoration);
        channelAdapter = new ChannelAdapter2(channels);
        accountRecyclerView.setAdapter(channelAdapter);

        refreshLayout = (CusCanRefreshLayout) findViewGeneric(R.id.recycler_view);
        // 20 matches the page size that both loaders request for later pages.
        refreshLayout.setCurPageSize(20);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                reloadData();
            }

            @Override
            public void onLoadMore() {
                // Share-account content is paged only while there are share accounts and their
                // first page was not short; after that, load-more goes to the general list, using
                // the ids already shown as the cursor.
                if (!TextUtils.isEmpty(cursor) && !noMoreData) {
                    loadRmsgsPage(IdListJoiner.joinIds(rmsgs));
                } else {
                    loadRmsgs(IdListJoiner.joinIds(rmsgs));
                }
            }
        });
        rmsgAdapter = new CommonRmsgAdapter(activity, rmsgs);
        // Keeps the header visible together with the empty view when the list has no items.
        rmsgAdapter.setHeaderAndEmpty(true);
        rmsgAdapter.setEmptyView(R.layout.layout_public_empty_view,
                (ViewGroup) refreshLayout.getRecyclerView().getParent());
        // Must run before the adapter is used, because updateHeaderView later adds this frame as a
        // header.
        setupShareAccountEntry();
        refreshLayout.setAdapter(rmsgAdapter);
        // rmsgAdapter has to exist before this call, because the loaders read its data size to
        // choose the request size.
        reloadData();
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_my_share_account_rmsg_list;
    }


    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        switch (intent.getAction()) {
            // Sent when the share account list changes elsewhere, so the header and content are
            // rebuilt from scratch.
            case "ShareAccountListAct_INTENT_UPDATE_MY_SHARE_ACCOUNT_LIST":
                reloadData();
                break;
        }
    }

    /**
     * Appends only incoming items whose id is not already in existing, keeping incoming order;
     * with existing ids 1,2 and incoming 2,3, existing becomes 1,2,3. Duplicates inside incoming
     * itself are not checked.
     */
    private void mergeNewRmsgs(ArrayList<Rmsg> existing, ArrayList<Rmsg> incoming) {
        ArrayList<Rmsg> deduped = new ArrayList<>();
        for (int i = 0; i < incoming.size(); i++) {
            Rmsg cur = incoming.get(i);
            boolean duplicate = false;
            for (int j = 0; j < existing.size(); j++) {
                if (existing.get(j).getId() == cur.getId()) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                deduped.add(cur);
            }
        }
        existing.addAll(deduped);
    }

    /**
     * noMoreData must be reset, or a new set of share accounts would skip straight to the general
     * list.
     */
    private void reloadData() {
        // 重置状态，从头开始加载
        noMoreData = false;
        selectedChannels.clear();
        pendingRmsgs.clear();
        loadChannels();
    }

    private void loadChannels() {
        // The 2 selects the channel type requested; its channels fill selectedChannels before the
        // user's own list does.
        AldeRioApi.getChannelListByType(BaseApplication.getInstance().getUserId(), 2, new RoomApi.MainThreadParsingCallback() {
            @Override
            public Object onSuccess(Object requestKey, JSONObject result) {
                JSONArray listAry = JsonUtil.getValue(result, "list", JSONArray.class);
                ArrayList<Channel> channels = new ArrayList<>();
                if (listAry != null && listAry.length() > 0) {
                    for (int i = 0; i < listAry.length(); i++) {
                        try {
                            JSONObject model = listAry.getJSONObject(i);
                            Channel c = new Channel(model);
                            // Caches each channel without saving it at once; saveCache runs once
                            // after the loop.
                            EntityCacheController.switchAccountCache().putModel(c, false);
                            addSelectedChannel(c);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    EntityCacheController.saveCache();
                }
                // The second request is chained here, so it starts only after this response has
                // been parsed; a failure in this step shows an empty first page instead.
                loadSelectedChannels();

                return channels;
            }

            @Override
            public void onResponse(Object requestKey, Object result) {

            }

            @Override
            public void onFailure(Object requestKey, String result) {
                refreshLayout.showFirstPageData(null);
            }
        });
    }

    private void loadSelectedChannels() {
        // Its onSuccess only tops up selectedChannels; the list, header and content loading happen
        // in onResponse.
        AldeRioApi.getChannelList(BaseApplication.getInstance().getUserId(),
                new RoomApi.MainThreadParsingCallback() {
                    @Override
                    public Object onSuccess(Object requestKey, JSONObject result) {
                        JSONArray listAry = JsonUtil.getValue(result, "list", JSONArray.class);
                        ArrayList<Channel> channels = new ArrayList<>();
                        if (listAry != null && listAry.length() > 0) {
                            for (int i = 0; i < listAry.length(); i++) {
                                try {
                                    JSONObject model = listAry.getJSONObject(i);
                                    Channel c = new Channel(model);
                                    addSelectedChannel(c);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        return channels;
                    }


                    @Override
                    public void onResponse(Object requestKey, Object result) {
                        // Relies on both onSuccess handlers having already filled
                        // selectedChannels; the shown channels are replaced as a whole.
                        channels.clear();
                        channels.addAll(selectedChannels);
                        // Overwrites the field that loadRmsgsPage later passes as the channel
                        // filter and that onLoadMore uses to pick a loader.
                        cursor = IdListJoiner.joinIds(channels);
                        updateHeaderView(!channels.isEmpty());
                        channelAdapter.notifyDataSetChanged();
                        // 加载全部内容：
                        // 1. 没有共享账号时，直接加载通用列表
                        // 2. 有共享账号时，先按共享账号内容加载，不足一页再补通用列表
                        if (TextUtils.isEmpty(cursor)) {
                            loadRmsgs(null);
                        } else {
                            loadRmsgsPage(null);
                        }
                    }

                    @Override
                    public void onFailure(Object requestKey, String result) {
                        refreshLayout.showFirstPageData(null);
                    }
                });
    }

    private void loadRmsgs(final String cursor) {
        // A first page asks for at least as many items as are shown now, so a refresh with 45
        // items loaded requests 45 instead of 20; later pages ask for 20.
        int size = TextUtils.isEmpty(cursor)
                ? Math.max(20, rmsgAdapter == null ? 0 : rmsgAdapter.getData().size())
                : 20;
        AldeRioApi.getRmsgList(cursor, size, new RoomApi.MainThreadParsingCallback() {
            @Override
            public Object onSuccess(Object requestKey, JSONObject result) {
                JSONArray listAry = JsonUtil.getValue(result, "list", JSONArray.class);
                ArrayList<Rmsg> rmsgs = new ArrayList();
                if (listAry != null && listAry.length() > 0) {
                    for (int i = 0; i < listAry.length(); i++) {
                        try {
                            JSONObject model = listAry.getJSONObject(i);
                            Rmsg rmsg = new Rmsg(model);
                            rmsgs.add(rmsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return rmsgs;
            }

            @Override
            public void onResponse(Object requestKey, final Object response) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // A null or empty cursor means a first page, so earlier content is
                        // replaced rather than appended.
                        if (TextUtils.isEmpty(cursor)) {
                            rmsgs.clear();
                        }

                        ArrayList<Rmsg> arr = (ArrayList) response;
                        if (arr == null) {
                            return 0;
                        }
                        // Items from a short share-account first page go in front, so they come
                        // before general items on the first page.
                        if (!pendingRmsgs.isEmpty()) {
                            rmsgs.addAll(pendingRmsgs);
                            pendingRmsgs.clear();
                        }
                        // The merge drops general items whose ids match share-account items
                        // already added.
                        mergeNewRmsgs(rmsgs, arr);
                        // Returns the number of items fetched, not the number added after
                        // de-duplication.
                        return arr.size();
                    }
                });
            }

            @Override
            public void onFailure(Object requestKey, String result) {
                refreshLayout.showFirstPageData(null);
            }
        });
    }

    /**
     * The parameter is the paging cursor built from the ids of loaded items, while this.cursor
     * filters by the share-account ids.
     */
    private void loadRmsgsPage(final String cursor){
        int size = TextUtils.isEmpty(cursor)
                ? Math.max(20, rmsgAdapter == null ? 0 : rmsgAdapter.getData().size())
                : 20;
        // The channel ids go in as this.cursor and the paging cursor and size follow later; all
        // other filters are passed as null or zero.
        AldeRioApi.getChannelRmsgList(null, null, 2, this.cursor, null,
                0L, 0L, 0L, 0L, 0, 0, cursor, size, 0, new RoomApi.MainThreadParsingCallback() {
            @Override
            public Object onSuccess(Object requestKey, JSONObject result) {
                JSONArray listAry = JsonUtil.getValue(result, "list", JSONArray.class);
                ArrayList<Rmsg> rmsgs = new ArrayList();
                if (listAry != null && listAry.length() > 0) {
                    for (int i = 0; i < listAry.length(); i++) {
                        try {
                            JSONObject model = listAry.getJSONObject(i);
                            Rmsg rmsg = new Rmsg(model);
                            rmsgs.add(rmsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return rmsgs;
            }

            @Override
            public void onResponse(Object requestKey, final Object response) {
                if (TextUtils.isEmpty(cursor)) {
                    ArrayList<Rmsg> firstPageRmsgs = (ArrayList<Rmsg>) response;
                    // A first page with fewer than 20 items means share-account content is used
                    // up, so the general list is loaded to fill the page. Example: 7 items go to
                    // pendingRmsgs, noMoreData is set, and the general first page is requested. A
                    // null result falls through and shows an empty page.
                    if (firstPageRmsgs != null && firstPageRmsgs.size() < 20) {
                        noMoreData = true;
                        pendingRmsgs.addAll(firstPageRmsgs);
                        // Here the cursor is null or empty, so loadRmsgs runs a first page that
                        // clears rmsgs and puts pendingRmsgs in front.
                        loadRmsgs(cursor);
                        return;
                    }
                }
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        if (TextUtils.isEmpty(cursor)) {
                            rmsgs.clear();
                        }

                        ArrayList<Rmsg> arr = (ArrayList) response;
                        if (arr == null) {
                            return 0;
                        }
                        // Unlike loadRmsgs, pages are appended without de-duplication by id.
                        rmsgs.addAll(arr);
                        return arr.size();
                    }
                });
            }

            @Override
            public void onFailure(Object requestKey, String result) {
                refreshLayout.showFirstPageData(null);
            }
        });
    }

    /**
     * The header count checks make repeated calls harmless: the frame is added only when no header
     * exists and removed only when exactly one does.
     */
    private void updateHeaderView(boolean hasChannels) {
        if (hasChannels && rmsgAdapter.getHeaderLayoutCount() == 0) {
            rmsgAdapter.addHeaderView(shareAccountFrame);
            // Scrolls back to the top so that a newly added header is visible.
            RecyclerViewUtil.scrollToPosition(refreshLayout.getRecyclerView(), 0);
            return;
        }
        if (!hasChannels && rmsgAdapter.getHeaderLayoutCount() == 1) {
            rmsgAdapter.removeHeaderView(shareAccountFrame);
        }
    }

    /**
     * Binds each channel's name and logo into the five-column header grid; tapping a cell opens
     * that channel by id.
     */
    private class ChannelAdapter2 extends BaseQuickAdapter<Channel, BaseViewHolder> {
        public ChannelAdapter2(List<Channel> data) {
            super(R.layout.item_my_share_account_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Channel item) {
            ImageView logoView = (ImageView) helper.getView(R.id.share_account_logo);
            TextView nameView = (TextView) helper.getView(R.id.share_account_name);
            View contentView = helper.getView(R.id.share_account_root);
            nameView.setText(item.getName());
            ImageLoader2.getInstance().loadImage(activity, logoView, ImageUrlUtil.getImageUrl(item.getLogo()));
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is the final parameter captured for this bind, so each cell opens its
                    // own channel.
                    WidgetUtil.openChannel(activity, item.getId());
                }
            });
        }
    }


}
