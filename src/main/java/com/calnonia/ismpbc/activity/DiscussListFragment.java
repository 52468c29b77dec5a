/*
 * Shows a pull-to-refresh list of comments for one discussion, whose id comes from the "aid"
 * argument. A refresh requests the first page with no cursor. A load-more passes the joined ids of
 * the loaded comments as the cursor. On success, a refresh clears the list before new items are
 * appended, while a load-more only appends.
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
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussListFragment extends BaseFragment {

    private SpringView springView;
    private RecyclerView recyclerView;
    /**
     * Shared by the adapter and the callbacks; it is mutated in place so the adapter sees each
     * change, and replaced only in setupListView.
     */
    private List<Comment> comments;
    private DiscussFollowAndRecommendAdapter adapter;

    private long discussId;

    /**
     * The list is created before the adapter that wraps it, header and footer enable both pull
     * directions, and the first refresh is started at the end.
     */
    private void setupListView() {
        comments = new ArrayList<>();
        springView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new SpringHeaderView(activity));
        springView.setFooter(new SpringFooterView(activity));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new DiscussFollowAndRecommendAdapter(activity, comments);
        recyclerView.setAdapter(adapter);
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                showLoading();
                loadComments(null, "onRefresh");
            }

            @Override
            public void onLoadMore() {
                showLoading();
                // The source literal must match the "onLoadmore" check in onSuccess. Any other
                // value falls back to a full notifyDataSetChanged.
                loadComments(IdListJoiner.join(comments), "onLoadmore");
            }
        });
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        adapter.notifyDataSetChanged();
        showLoading();
        loadComments(null, "onRefresh");
    }

    private void bindViews(View v) {
        springView = (SpringView) v.findViewById(R.id.springView);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
    }

    private void loadComments(final String afterId, final String source) {
        // Without a positive id, no request is made; a missing "aid" gives 0 from getLong and
        // lands here.
        if (discussId <= 0) return;
        ArticleApi.getCommentListBySenderAid(discussId, 0, -2, 20, afterId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                ToastUtil.show(msg);
                springView.onFinishFreshAndLoad();
                hideLoading();
            }

            @Override
            public void onSuccess(Object tag, JSONObject rspObj) {
                // 没有afterId时为刷新，先清空旧数据
                if (StringUtils.isEmpty(afterId) && comments.size() > 0) {
                    // Clearing waits until a refresh succeeds, so a failed refresh keeps the old
                    // comments on screen.
                    comments.clear();
                }
                JSONArray jsonArray = rspObj.optJSONArray("list");
                List<Comment> list = new ArrayList<>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    // An entry that fails to parse is skipped and the rest are kept, so
                    // list.size() can be smaller than the array length.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            list.add(new Comment(jsonObj));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    comments.addAll(list);
                }
                // A load-more reports only the newly parsed count, for example 20 added after 40
                // existing; any other source redraws everything.
                if ("onLoadmore".equals(source)) {
                    RecyclerViewUtil.notifyItemsLoaded(recyclerView, adapter, springView, list.size());
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Both header and footer are finished on success and on failure, whichever gesture
                // started the load.
                springView.onFinishFreshAndLoad();
                hideLoading();
            }
        });
    }

    @Override
    protected void initViews(View view) {
        bindViews(view);
        setupListView();
    }

    @Override
    protected void initArguments(Bundle argu) {
        discussId = argu.getLong("aid");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_discuss_list;
    }
}
