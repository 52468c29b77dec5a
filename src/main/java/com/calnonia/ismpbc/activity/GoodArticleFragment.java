/*
 * Shows a paged list of articles for one home, whose id comes from the arguments. Refresh,
 * load-more and several bus events all go through requestArticles. Its inline callback parses the
 * JSON "list" into Article objects. The callback then hands the refresh layout an item-count
 * provider that merges the page into the articles list used by the adapter. initRefreshLayout must
 * run before setupAdapter, which reads refreshLayout and starts the first load.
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
import com.calnonia.ismpbc.adapter.GoodFollowArticleAdapter;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodArticleFragment extends BaseFragment {
    /**
     * Shared with the adapter and changed in place by the response handler, so it must not be
     * reassigned after setupAdapter.
     */
    private List<Article> articles;
    private CusCanRefreshLayout refreshLayout;
    private GoodFollowArticleAdapter articleAdapter;
    private long homeId;

    /**
     * needClear resets the layout's paging state; otherwise the layout is only marked as having no
     * more data. The first page is then requested again with no ids.
     */
    private void refresh(boolean needClear) {
        if (needClear) {
            refreshLayout.resetData();
        } else {
            refreshLayout.setNoMoreData();
        }
        requestArticles(null, "onRefresh");
    }

    private void setupAdapter() {
        articles = new ArrayList();
        articleAdapter = new GoodFollowArticleAdapter(activity, articles);
        // The empty view is placed in the recycler view's parent, so the layout must already be
        // found by initRefreshLayout.
        articleAdapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(articleAdapter);
        // Starts the initial load once the adapter is set.
        refresh(true);
    }

    private void initRefreshLayout(View view) {
        refreshLayout = (CusCanRefreshLayout) view.findViewById(R.id.cus_can_refresh_layout);
        refreshLayout.setCurPageSize(20);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {

            @Override
            public void onRefresh() {
                requestArticles(null, "onRefresh");
            }

            @Override
            public void onLoadMore() {
                // Load-more sends the ids of every article already shown so the next page follows
                // them.
                String ids = IdListJoiner.joinIds(articles);
                requestArticles(ids, "onLoadmore");
            }
        });
    }

    private void requestArticles(String ids, String action) {
        // A refresh asks for at least as many items as are shown, so the list does not shrink. For
        // example, 33 loaded articles give a page size of 33, 5 give 20, and load-more always uses
        // 20.
        final int pageSize = TextUtils.isEmpty(ids) ? Math.max(20, articles.size()) : 20;
        ArticleApi.getHomeArticleList(homeId, pageSize, ids, new RoomApi.MainThreadParsingCallback() {

            @Override
            public void onFailure(Object tag, String errmsg) {
                ToastUtil.show(errmsg);
                // Null ends the pending refresh or load-more without changing the list.
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public Object onSuccess(Object tag, final JSONObject object) {
                JSONArray array = object.optJSONArray("list");
                ArrayList<Article> resultList = new ArrayList();
                // Entries that fail to parse are skipped, so the result may hold fewer articles
                // than the array.
                if (array != null && array.length() > 0) {
                    JSONObject userJson = null;
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            userJson = array.getJSONObject(i);
                            resultList.add(new Article(userJson));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return resultList;
            }

            @Override
            public void onResponse(Object tag, Object data) {
                final ArrayList<Article> resultList = (ArrayList<Article>) data;
                // The merge runs when the layout calls getItemCount, not when the response
                // arrives.
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {

                    @Override
                    public int getItemCount() {
                        // ids is the request's own parameter, so only a refresh sent without ids
                        // replaces the list; a load-more appends.
                        if (StringUtil.isEmpty(ids) && articles.size() > 0) {
                            articles.clear();
                        }
                        if (resultList != null) {
                            articles.addAll(resultList);
                        }
                        return resultList.size();
                    }
                });
            }
        });
    }

    @Override
    public void onViewReady() {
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

    public void disableRefresh() {
        refreshLayout.setRefreshEnable(false);
    }

    public void enableRefresh() {
        refreshLayout.setRefreshEnable(true);
    }

    @Override
    public void onEventMainThread(Intent event) {
        // Unlike the comment list, this class also passes the event to the base class before
        // handling it.
        super.onEventMainThread(event);
        if ("WidgetUtil_EVENT_CREATE_COMMENT_AND_FORWARD".equals(event.getAction())) {
            String ids = event.getStringExtra("EVENT_CREATE_COMMENT_AND_FORWARD_KEY_AT_HOME_IDS");
            if (!TextUtils.isEmpty(ids)) {
                // Reloads only when the home-id list text contains this home's id, without
                // clearing the layout state.
                if (ids.contains(homeId + "")) {
                    refresh(false);
                }
            }
        }
        if ("com.calnonia.action.login.success".equals(event.getAction()) || "com.calnonia.action.logout.success".equals(event.getAction())) {
            // Login and logout reload the list; needClear defaults to true when the extra is
            // absent.
            refresh(event.getBooleanExtra("needClear", true));
        }
    }

    @Override
    protected void initArguments(Bundle extras) {
        if (extras != null) {
            // homeId stays 0 if the key or bundle is missing.
            homeId = extras.getLong("KEY_HOME_ID", 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_good_article;
    }

}
