/*
 * Shows comments on one article inside a SpringView that supports pulling down to refresh and
 * pulling up to load more. setupRecyclerView wires the views, the adapter and the pull listener,
 * then starts the first load. requestComments fetches a page, replaces or extends the shared
 * comments list, notifies the adapter, and ends the pull and loading states on both success and
 * failure. getStartPage is public and non-final, so subclasses can change the page number that is
 * sent.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.BaseFragment;

import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussFollowAndRecommendAdapter;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpringCommentFragment extends BaseFragment {
    protected SpringView springView;
    protected RecyclerView recyclerView;
    protected List<Comment> comments;
    protected DiscussFollowAndRecommendAdapter commentAdapter;
    /**
     * Read from the "aid" argument; when it is 0 or negative, requestComments sends nothing.
     */
    protected long articleId;

    private void setupRecyclerView() {
        comments = new ArrayList();
        springView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // BOTH enables the spring effect at the top and the bottom, matching the header and footer
        // set below.
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new SpringHeaderView(activity));
        springView.setFooter(new SpringFooterView(activity));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        commentAdapter = new DiscussFollowAndRecommendAdapter(activity, comments);
        recyclerView.setAdapter(commentAdapter);
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                showLoading();
                requestComments(null, "onRefresh");
            }

            @Override
            public void onLoadMore() {
                showLoading();
                // Load-more sends the ids of the comments already shown, so the next page
                // continues after them.
                String ids = IdListJoiner.joinIds(comments);
                requestComments(ids, "onLoadmore");
            }
        });
        commentAdapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        commentAdapter.notifyDataSetChanged();
        showLoading();
        requestComments(null, "onRefresh");
    }

    private void bindViews(View view) {
        springView = (SpringView) view.findViewById(R.id.springView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    private void requestComments(String ids, final String action) {
        // Without a valid article id, no request is made and the pull and loading states are left
        // as they are.
        if (articleId <= 0) return;
        // The page number and a size of 20 are fixed for every request, and ids alone tells a
        // refresh from a load-more.
        ArticleApi.getCommentListByTargetAid(articleId, getStartPage(), 20, ids, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String errmsg) {
                ToastUtil.show(errmsg);
                springView.onFinishFreshAndLoad();
                hideLoading();
            }

            @Override
            public void onSuccess(Object tag, final JSONObject object) {
                // A refresh, meaning no ids, clears the list before parsing, so an empty response
                // leaves the list empty.
                if (StringUtil.isEmpty(ids)) {
                    if (comments.size() > 0) {
                        comments.clear();
                    }
                }
                JSONArray array = object.optJSONArray("list");
                ArrayList<Comment> resultList = new ArrayList();
                // Entries that fail to parse are skipped, so fewer comments than array entries may
                // be added.
                if (array != null && array.length() > 0) {
                    JSONObject userJson = null;
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            userJson = array.getJSONObject(i);
                            resultList.add(new Comment(userJson));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    comments.addAll(resultList);
                }
                if ("onLoadmore".equals(action)) {
                    // Load-more passes only the count of new items to the helper; a refresh
                    // redraws the whole list.
                    RecyclerViewUtil.notifyLoadMore(recyclerView, commentAdapter, springView, resultList.size());
                } else {
                    commentAdapter.notifyDataSetChanged();
                }
                springView.onFinishFreshAndLoad();
                hideLoading();
            }
        });
    }

    @Override
    protected void initViews(View view) {
        bindViews(view);
        setupRecyclerView();
    }

    @Override
    protected void initArguments(Bundle extras) {
        // Expects non-null arguments; a missing "aid" gives 0, which turns off loading.
        articleId = extras.getLong("aid");
    }

    public int getStartPage() {
        // Always 1 here, so every request asks for the same page and relies on ids for paging.
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_discuss_list;
    }

}
