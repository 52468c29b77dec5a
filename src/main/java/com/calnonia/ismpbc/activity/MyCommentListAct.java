/*
 * Lists the current user's comments in a CusCanRefreshLayout. loadComments calls
 * ArticleApi.getCommentListBySenderAid with a count and, for load-more, the comma-joined ids
 * already shown. The callback replaces comments when the id string is empty and appends otherwise.
 * An update intent from the event bus triggers a reload one second later, and repeated events
 * restart that delay. getTitleText, getLoadMode and getLoadCount are protected hooks whose values
 * pass straight into the request.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussFollowAndRecommendAdapter;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.plugin.im.RoomApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.BaseApplication;

public class MyCommentListAct extends BaseActivity  {
    protected CusCanRefreshLayout refreshLayout;
    protected DiscussFollowAndRecommendAdapter adapter;
    protected Topbar topbar;
    @Override
    protected int getLayoutId2() {
        return R.layout.act_public_topbar_and_cus_can_refresh_layout;
    }
    /**
     * The same list the adapter displays; only the load callback changes it.
     */
    protected ArrayList<Comment> comments = new ArrayList<Comment>();
    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed, so events stop reaching a destroyed
        // screen.
        eventBus.register(this);
    }

    protected String getTitleText() {
        return "评论";
    }

    @Override
    protected void bindViews(View root) {

        initTopbar();

        refreshLayout = root.findViewById(R.id.cus_can_refresh_layout);
        // Matches the count of 20 used for the first load and for load-more.
        refreshLayout.setCurPageSize(20);

        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                // Reloads at least as many items as are shown: with 35 comments it asks for 35,
                // not 20. Null ids make the callback replace the list.
                loadComments(Math.max(comments.size(), 20), null);
            }

            @Override
            public void onLoadMore() {
                // Sends the ids of every shown comment; a non-empty id string makes the callback
                // append.
                loadComments(20, joinCommentIds());
            }
        });

        adapter = new DiscussFollowAndRecommendAdapter(self, comments);

        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());

        refreshLayout.setAdapter(adapter);

        loadComments(20, null);

    }

    /**
     * Comments with ids 4, 7 and 9 give "4,7,9". An empty list gives "", which the callback treats
     * like a refresh and clears.
     */
    private String joinCommentIds() {
        String ids = "";
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            ids += comment.getId() + (i == comments.size() - 1 ? "" : ",");
        }
        return ids;
    }


    protected int getLoadMode() {
        return 1;
    }

    protected int getLoadCount() {
        return -2;
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * Same request as pull-to-refresh, run after an update event.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            final int count = Math.max(comments.size(), 20);
            loadComments(count, null);
        }
    };

    /**
     * count and idList are passed through unchanged, together with the two hook values.
     */
    protected void loadComments(final int count, String idList) {
        ArticleApi.getCommentListBySenderAid(BaseApplication.getInstance().getUserId(), getLoadMode(), getLoadCount(), count, idList, createLoadCallback(idList, count));
    }

    protected RoomApi.JsonCallback createLoadCallback(final String ids, final int count) {
        return new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object msgTag, final JSONObject result) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        int fetchSize = 0;
                        // Parsing fills tmp first, so an exception partway through the array
                        // leaves comments untouched and reports 0.
                        try {
                            ArrayList<Comment> tmp = new ArrayList<Comment>();
                            JSONArray array = result.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    Comment comment = new Comment(object);
                                    comment.setHasBottomThickLine(true);
                                    tmp.add(comment);
                                }
                            }
                            if (TextUtils.isEmpty(ids)) {
                                comments.clear();
                            }
                            comments.addAll(tmp);
                            fetchSize = tmp.size();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return fetchSize;
                    }
                });
            }

            @Override
            public void onFailure(Object msgTag, String msg) {
                // A null provider ends the layout's refresh state without changing the list.
                refreshLayout.showFirstPageData(null);
                stopLoading();
            }
        };
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(getTitleText());
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onCenterClick(View view) {

            }
        });
    }
    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if ("WidgetUtil_EVENT_UPDATE_COMMENT_AND_ARTICLE".equals(intent.getAction())) {
            // Removing before posting merges a burst of update events into one reload, one second
            // after the last event.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 1000);
        }

    }

}
