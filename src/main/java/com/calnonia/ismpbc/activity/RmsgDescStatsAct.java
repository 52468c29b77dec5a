/*
 * Shows one message together with its engagement statistics. bindViews sets up the single-item
 * list and five count views, then starts two independent requests with the same id. The detail
 * request fills the list through the refresh layout, and the stats request fills the count views.
 * The two callbacks share no state and may finish in either order.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.view.CusCommentStatNumberView2;
import com.calnonia.plugin.im.RoomApi;

import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RmsgDescStatsAct extends BaseActivity {

    /**
     * Read from the "rmsgCommentId" extra; Bundle.getLong returns 0 when the key is absent, and
     * that 0 is then sent to both requests.
     */
    private long rmsgCommentId;
    private Rmsg rmsg;
    private CusCanRefreshLayout refreshLayout;
    private RmsgDescAdapter adapter;
    /**
     * Backing list handed to the adapter by reference, so clearing and adding here changes what
     * the adapter shows; it holds at most one message.
     */
    private ArrayList<Rmsg> rmsgList = new ArrayList<>();

    private CusCommentStatNumberView2 showCountView;
    private CusCommentStatNumberView2 commentCountView;
    private CusCommentStatNumberView2 viewCountView;
    private CusCommentStatNumberView2 likeCountView;
    private CusCommentStatNumberView2 saveCountView;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_desc_stats;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        rmsgCommentId = bundle.getLong("rmsgCommentId");
    }

    @Override
    protected void bindViews(View view) {
        Topbar topbar = (Topbar) view.findViewById(R.id.topbar);
        topbar.setButtonsVisible(true, false, false);
        topbar.setTitle("信息数据统计");

        // initViews must run before the two loads, because both callbacks dereference
        // refreshLayout and the count views that it assigns.
        hideLoading();
        initViews(view);
        loadRmsgDetail(rmsgCommentId);
        loadRmsgStats(rmsgCommentId);
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.cus_can_refresh_layout);
        refreshLayout.setCurPageSize(20);
        refreshLayout.setRefreshEnable(true);
        refreshLayout.setAutoLoadMoreEnable(false);
        // Neither gesture sends a new request: both only call showFirstPageData with null, so the
        // data stays whatever the first detail load produced.
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onLoadMore() {
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public void onRefresh() {
                refreshLayout.showFirstPageData(null);
            }
        });
        adapter = new RmsgDescAdapter(rmsgList);
        // The empty view is attached to the recycler's parent, so it is what the user sees when
        // the list stays empty, for example after the detail request fails.
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(adapter);

        showCountView = (CusCommentStatNumberView2) view.findViewById(R.id.showCount_frame);
        commentCountView = (CusCommentStatNumberView2) view.findViewById(R.id.commentCount_frame);
        viewCountView = (CusCommentStatNumberView2) view.findViewById(R.id.viewCount_frame);
        likeCountView = (CusCommentStatNumberView2) view.findViewById(R.id.likeCount_frame);
        saveCountView = (CusCommentStatNumberView2) view.findViewById(R.id.saveCount_frame);
        // Each count view starts at -1 with an empty label and its explanatory text, until
        // loadRmsgStats overwrites the number on success.
        showCountView.bindData(-1, "", "用户在App内，看到这条信息的次数");
        commentCountView.bindData(-1, "","用户与这条信息的互动次数");
        viewCountView.bindData(-1, "","用户点击查看这条信息的次数");
        likeCountView.bindData(-1, "","用户点赞这条信息的次数");
        saveCountView.bindData(-1, "","用户收藏这条信息的次数");
    }

    /**
     * On failure the layout is given a null provider so it still finishes its first-page state; on
     * success the message is parsed lazily inside the provider.
     */
    private void loadRmsgDetail(long rmsgCommentId) {
        AldeRioApi.getRmsgDetail(rmsgCommentId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String exception) {
                ToastUtil.show(exception);
                refreshLayout.showFirstPageData(null);
                stopLoading();
            }

            @Override
            public void onSuccess(Object tag, JSONObject optResult) {
                // The list is cleared and refilled only when the layout asks the provider for its
                // count, so the adapter's data changes at that moment and the count returned is
                // always 1.
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        rmsgList.clear();
                        // Kept in the rmsg field as well as in the list.
                        rmsg = new Rmsg(optResult);
                        rmsgList.add(rmsg);
                        stopLoading();
                        return rmsgList.size();
                    }
                });
            }
        });
    }

    private void loadRmsgStats(long rmsgCommentId) {
        AldeRioApi.getRmsgStats(rmsgCommentId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String exception) {
                // Only a toast is shown on failure, so the five views keep their -1 placeholders.
                ToastUtil.show(exception);
            }

            @Override
            public void onSuccess(Object tag, JSONObject optResult) {
                // Each count is read by its JSON key and unboxed into an int before any view is
                // updated.
                int showCount = com.calnonia.util.JsonUtil.optValue(optResult, "showCount", Integer.class);
                int commentCount = com.calnonia.util.JsonUtil.optValue(optResult, "commentCount", Integer.class);
                int viewCount = com.calnonia.util.JsonUtil.optValue(optResult, "viewCount", Integer.class);
                int likeCount = com.calnonia.util.JsonUtil.optValue(optResult, "likeCount", Integer.class);
                int saveCount = com.calnonia.util.JsonUtil.optValue(optResult, "saveCount", Integer.class);
                showCountView.setData(showCount);
                commentCountView.setData(commentCount);
                viewCountView.setData(viewCount);
                likeCountView.setData(likeCount);
                saveCountView.setData(saveCount);

            }
        });
    }

    /**
     * The layout for the single row is picked by the item type the message reports, from the three
     * types registered in the constructor.
     */
    class RmsgDescAdapter extends BaseMultiItemQuickAdapter<Rmsg, BaseViewHolder> {

        public RmsgDescAdapter(List<Rmsg> data) {
            super(data);
            addItemType(1001, R.layout.head_rmsg_pic_and_text);//  图文样式
            addItemType(1002, R.layout.head_rmsg_share_url);
            addItemType(1003, R.layout.head_rmsg_vote);
        }

        @Override
        protected void convert(BaseViewHolder helper, Rmsg item) {
            // A new config is built on every bind, using the ALL_FUNCTION_DISABLE mode, and the
            // shared CommonRmsgAdapter renderer draws the row.
            CommonRmsgAdapter.RenderConfig renderConfig = new CommonRmsgAdapter.RenderConfig();
            renderConfig.setContext(self);
            renderConfig.setDisplayMode(CommonRmsgAdapter.Mode.ALL_FUNCTION_DISABLE);
            CommonRmsgAdapter.bindRmsg(helper, item, renderConfig);
        }
    }


}
