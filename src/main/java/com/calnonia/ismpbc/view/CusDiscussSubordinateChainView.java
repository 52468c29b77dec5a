/*
 * Shows a list of comments, fetched by their ids, in a RecyclerView. setUpView binds the list view
 * and builds the adapter, and building the adapter immediately triggers a refresh. The refresh
 * resets the page offset, takes up to 20 ids from a comma-separated id string and asks the article
 * API for those comments. The success callback then refills the shared comments list in place and
 * notifies the adapter.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussChainAdapter;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CusDiscussSubordinateChainView extends LinearLayout {

    public RecyclerView recyclerView;
    public DiscussChainAdapter adapter;
    /**
     * The same list instance is handed to the adapter, and the load callback changes it in place
     * so the adapter sees every update.
     */
    public ArrayList<Comment> comments;
    private Context context;

    private int pageOffset = 0; //当前分页的起始位置（每页20条数据）
    /**
     * Split lazily from commentIdsString on the first batch request and reused on later requests.
     */
    private String[] commentIds = null;
    private String commentIdsString;

    /**
     * Returns up to 20 ids starting at pageOffset, joined by commas, or null when there is no id
     * string or no ids remain. For example, with 45 ids and pageOffset 40 it returns ids 40 to 44;
     * with pageOffset 0 it returns the first 20.
     */
    private String nextCommentIdBatch(String action) {
        if (commentIds == null) {
            if (commentIdsString == null) {
                return null;
            }
            commentIds = commentIdsString.split(",");
        }

        int maxCreateTime = commentIds.length - pageOffset; //表示剩余的commentId数量

        int pageRetryCount = 0;
        if (maxCreateTime <= 0) {
            return null;
        }
        // Caps a batch at 20 ids, the page size; a smaller remainder is taken whole.
        if (maxCreateTime >= 20) {
            pageRetryCount = 20;
        } else if (maxCreateTime < 20) {
            pageRetryCount = maxCreateTime;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = pageOffset; i < pageOffset + pageRetryCount; i++) {
            // The last id in the batch gets no trailing comma.
            if (i == pageOffset + pageRetryCount - 1) {
                sb.append(commentIds[i]);
            } else {
                sb.append(commentIds[i] + ",");
            }
        }
        return sb.toString();
    }

    private void setupAdapter() {
        comments = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DiscussChainAdapter(getContext(), comments);
        recyclerView.setAdapter(adapter);
        // The empty view is attached to the RecyclerView's parent, so the RecyclerView must
        // already sit inside a ViewGroup.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        adapter.notifyDataSetChanged();
        // Loading starts as soon as the adapter exists, so the id string has to be available
        // before setUpView runs.
        refresh();
    }

    private void bindViews(View view) {
        inflate(getContext(), R.layout.item_card_half_pic_full_screen, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    private void refresh() {
        // Resetting to zero makes every refresh start again from the first batch.
        pageOffset = 0;
        String s = nextCommentIdBatch("onRefresh");
        // A null or empty batch means there is nothing to load, so a toast is shown and the
        // current list is left untouched.
        if (StringUtil.isEmpty(s)) {
            ToastUtil.showToast("没有刷新到新数据!");
            return;
        }
        loadComments(s, "onRefresh");
    }

    private void loadComments(String s, String loadKind) {
        ArticleApi.getCommentsByIds(s, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jo) {
                // A refresh clears the old entries only when the response arrives, so the previous
                // list stays visible while the request is pending.
                if ("onRefresh".equals(loadKind)) {//下拉刷新
                    comments.clear();
                }
                JSONArray jsonArray = jo.optJSONArray("list");
                ArrayList<Comment> comments1 = new ArrayList<Comment>();
                // Entries that fail to parse are skipped, so the list can end up with fewer
                // comments than ids requested.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject job = jsonArray.getJSONObject(i);
                            Comment comment = new Comment(job);
                            comments1.add(comment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    comments.addAll(comments1);
                }
                // Notified even when the response has no list, so a cleared list is redrawn.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
                // On failure only the message is shown and the current list is kept.
                com.calnonia.util.ToastUtil.showMessage(errMsg);
            }
        });
    }

    /**
     * Must be called after construction, because the constructors neither inflate nor load
     * anything.
     */
    protected void setUpView(View view) {
        bindViews(view);
        setupAdapter();

    }

    public CusDiscussSubordinateChainView(Context context) {
        super(context);
    }

    public CusDiscussSubordinateChainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusDiscussSubordinateChainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
