/*
 * Shows a paged list of comments for one home, whose id comes from the fragment arguments.
 * Pull-to-refresh, load-more and several bus events all end in requestComments. That call sends
 * the request with a CommentRequestCallback. Its response is handed to the refresh layout as a
 * CommentRefreshCallback, which writes into the shared comments list that the adapter displays.
 * initRefreshLayout must run before setupAdapter, because setupAdapter reads refreshLayout and
 * then starts the first load.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.fragment.BaseFragment;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussFollowAndRecommendAdapter;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.util.IdListJoiner;

import java.util.ArrayList;
import java.util.List;

public class CommentListFragment extends BaseFragment {
    /**
     * Backing list owned by the adapter; CommentRefreshCallback clears and appends to it in place,
     * so it must never be replaced after setupAdapter.
     */
    protected List<Comment> comments;
    protected CusCanRefreshLayout refreshLayout;
    protected DiscussFollowAndRecommendAdapter commentAdapter;
    private long homeId;

    /**
     * needClear chooses between resetting the layout's paging state and only marking it as having
     * no more data; either way the first page is requested again with no ids.
     */
    private void refresh(boolean needClear) {
        if (needClear) {
            refreshLayout.resetData();
        } else {
            refreshLayout.setNoMoreData();
        }
        requestComments(null, "onRefresh");
    }

    @Override
    public void onViewReady() {
        // Registration here pairs with the unregister in onCleanup, so bus events reach
        // onEventMainThread only while the view is alive.
        eventBus.register(this);
    }

    @Override
    protected void initViews(View view) {
        initRefreshLayout(view);
        setupAdapter();
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    protected void setupAdapter() {
        // Created here rather than at declaration, so comments is null until initViews has run,
        // and requestComments reads its size.
        comments = new ArrayList();
        commentAdapter = new DiscussFollowAndRecommendAdapter(activity, comments);
        commentAdapter.bindToRecyclerView(refreshLayout.getRecyclerView());
        commentAdapter.setAddAtTop(false);
        commentAdapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(commentAdapter);
        // Triggers the initial load once the adapter is attached.
        refresh(true);
    }

    protected void initRefreshLayout(View view) {
        refreshLayout = (CusCanRefreshLayout) view.findViewById(R.id.cus_can_refresh_layout);
        // Page size 20 matches the fixed load-more size used in requestComments.
        refreshLayout.setCurPageSize(20);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {

            @Override
            public void onRefresh() {
                requestComments(null, "onRefresh");
            }

            @Override
            public void onLoadMore() {
                // Load-more sends the ids of everything already shown, and the server is expected
                // to return the next items after them.
                String ids = IdListJoiner.joinIds(comments);
                requestComments(ids, "onLoadmore");
            }
        });
    }

    public void disableRefresh() {
        refreshLayout.setRefreshEnable(false);
    }

    public void enableRefresh() {
        refreshLayout.setRefreshEnable(true);
    }

    protected void requestComments(String ids, final String action) {
        // A refresh reloads at least as many items as are already shown, so the list does not
        // shrink. For example, with 45 comments loaded the page size is 45, with 8 it is 20, and
        // load-more always asks for 20.
        final int pageSize = TextUtils.isEmpty(ids) ? Math.max(20, comments.size()) : 20;
        ArticleApi.getHomeCommentList(homeId, 0L, null, null, 0, pageSize, ids, new CommentRequestCallback(this, action, ids));
    }

    @Override
    public void onEventMainThread(Intent event) {
        if ("WidgetUtil_EVENT_CREATE_COMMENT_AND_FORWARD".equals(event.getAction())) {
            String ids = event.getStringExtra("EVENT_CREATE_COMMENT_AND_FORWARD_KEY_AT_HOME_IDS");
            if (!TextUtils.isEmpty(ids)) {
                // Only a comment whose home-id list text contains this home's id causes a reload,
                // done without clearing the layout state.
                if (ids.contains(homeId + "")) {
                    refresh(false);
                }
            }
        }

        if ("GroupCloudContactsTabFragment_EVENT_UPDATE_FOLLOW_NUM".equals(event.getAction())) {
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
        }
        if ("com.calnonia.action.login.success".equals(event.getAction()) || "com.calnonia.action.logout.success".equals(event.getAction())) {
            // Login and logout reload the list; the sender can pass needClear=false to keep the
            // layout state, and a missing extra counts as true.
            refresh(event.getBooleanExtra("needClear", true));
        }
    }

    @Override
    protected void initArguments(Bundle extras) {
        if (extras != null) {
            // When the key or the whole bundle is missing, homeId stays 0.
            homeId = extras.getLong("KEY_HOME_ID", 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_discuss_list;
    }

}
