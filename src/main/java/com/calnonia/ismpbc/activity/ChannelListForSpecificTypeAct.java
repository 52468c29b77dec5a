/*
 * Shows the paged list of channels for one OfficialChannelNode read from the intent, with
 * pull-to-refresh and automatic load-more. The first display and both gestures all go through
 * loadChannels. Refresh passes no cursor, while load-more passes the ids of channelList joined by
 * IdListJoiner as the cursor. The parsed page is merged into the adapter's data inside the
 * item-count provider given to showFirstPageData, and the old data is cleared first only on
 * refresh. readIntentArgs must set channelNode before bindViews runs, because bindViews reads its
 * name and loadChannels reads its type.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.ChannelAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.OfficialChannelNode;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * 一个OfficialChannelNode对应的所有频道列表
 */
public class ChannelListForSpecificTypeAct extends BaseActivity {
    private CusCanRefreshLayout refreshLayout;
    private TopBarForMultiFunc topBar;
    private OfficialChannelNode channelNode;
    private ChannelAdapter adapter;
    private ArrayList<Channel> channelList = new ArrayList<>();

    @Override
    protected int getLayoutId2() {
        return R.layout.act_channel_list_for_specific_type;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            // A missing node shows a toast and force-finishes, because bindViews and loadChannels
            // both dereference channelNode.
            channelNode = (OfficialChannelNode) bundle.getSerializable("BUNDLE_KEY_CHANNEL_NODE");
            if (channelNode == null) {
                ToastUtil.showToast("俱乐部类型错误");
                forceFinish();
            }
        }
    }

    @Override
    protected void bindViews(View view) {
        topBar = (TopBarForMultiFunc) findViewById(R.id.topbar);
        topBar.setTitleList(channelNode.getName());
        topBar.layoutTitleWithRight();
        topBar.showArrowBack();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onLogoClick() {

            }

            @Override
            public void onTitleClick(int index) {

            }

            @Override
            public void onButtonClick(int buttonType) {
                // Only button type 99 is acted on, and it closes the page.
                if (buttonType == 99) {
                    finish();
                }
            }

            @Override
            public void onMoodClick() {

            }
        });

        refreshLayout = (CusCanRefreshLayout) findViewById(R.id.refresh_view);
        // A page size of 20 matches the size loadChannels requests for a load-more page.
        refreshLayout.setCurPageSize(20);
        refreshLayout.setAutoLoadMoreEnable(true);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                loadChannels(null);
            }

            @Override
            public void onLoadMore() {
                // The cursor is built from all channels in channelList; a non-empty cursor makes
                // loadChannels request 20 items and append them.
                loadChannels(IdListJoiner.joinIds(channelList));
            }
        });
        adapter = new ChannelAdapter(self, channelList);
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) (refreshLayout.getRecyclerView().getParent()));
        refreshLayout.setAdapter(adapter);


        // The initial load uses the refresh path; the adapter already exists, so the page size is
        // max(20, 0) = 20.
        loadChannels(null);
    }

    /**
     * A null or empty lastDocId means refresh; any other value is the load-more cursor, passed on
     * to requestChannelList.
     */
    private void loadChannels(String lastDocId) {
        int pageSize = 20;
        if (TextUtils.isEmpty(lastDocId)) {
            // On refresh, at least as many items are requested as are currently shown, so the list
            // does not shrink: with 45 items displayed pageSize is 45, and with 7 it stays 20. The
            // null check covers calls made before bindViews creates the adapter.
            pageSize = Math.max(20, adapter == null ? 0 : adapter.getData().size());
        }
        AldeRioApi.requestChannelList(null, null, null, -1, channelNode.getType(), 0,
                0,
                0,
                0, lastDocId, pageSize, new RoomApi.MainThreadParsingCallback() {
                    @Override
                    public void onFailure(Object o, String errorString) {
                        ToastUtil.showErrorToast(errorString);
                        // The refresh layout is still called, with null in place of an item-count
                        // provider, since nothing was received.
                        refreshLayout.showFirstPageData(null);
                    }

                    @Override
                    public Object onSuccess(Object o, JSONObject jsonObject) {
                        // A missing or empty "list" yields an empty page, and entries that fail to
                        // parse are skipped, so the page may be shorter than the array.
                        JSONArray array = JsonUtil.optValue(jsonObject, "list", JSONArray.class);
                        ArrayList<Channel> list = new ArrayList<>();
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject object = array.getJSONObject(i);
                                    Channel rmsgChannel = new Channel(object);
                                    list.add(rmsgChannel);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // onResponse casts its data argument back to ArrayList<Channel>.
                        return list;
                    }

                    @Override
                    public void onResponse(Object o, final Object data) {
                        refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                            @Override
                            public int getItemCount() {
                                ArrayList<Channel> list = (ArrayList<Channel>) data;
                                // Refresh replaces the shown data; load-more keeps it and appends.
                                if (StringUtils.isEmpty(lastDocId)) {//刷新
                                    if (adapter.getData().size() > 0) {
                                        adapter.getData().clear();
                                    }
                                }
                                if (list != null) {
                                    adapter.getData().addAll(list);
                                }
                                // Returns only this page's size, not the new total.
                                return list.size();
                            }
                        });
                    }
                });

    }

}
