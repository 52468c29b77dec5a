/*
 * Displays comments fetched by id in a RecyclerView. Calling setUpView inflates the layout, binds
 * the list and creates the adapter, and that immediately starts a refresh. A refresh resets the
 * page offset, joins up to 20 ids from a comma-separated string and requests those comments from
 * the article API. On success the callback refills the shared comments list in place and tells the
 * adapter to redraw.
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

public class CusDiscussSuperiorChainView extends LinearLayout {

    public RecyclerView recyclerView;
    public DiscussChainAdapter adapter;
    /**
     * The adapter holds this same list, so callbacks change it in place rather than replacing it.
     */
    public ArrayList<Comment> comments;
    private Context context;

    private int pageOffset = 0; //当前分页的起始位置（每页20条数据）
    /**
     * Parsed from commentIdsString the first time a batch is requested, then reused.
     */
    private String[] commentIds = null;
    private String commentIdsString;

    /**
     * Builds a comma-joined batch of at most 20 ids starting at pageOffset, or returns null when
     * the id string is missing or nothing remains. For example, 25 ids with pageOffset 0 give ids
     * 0 to 19, and with pageOffset 20 they give ids 20 to 24.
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
        // A batch holds at most 20 ids; if fewer remain, all of them are taken.
        if (maxCreateTime >= 20) {
            pageRetryCount = 20;
        } else if (maxCreateTime < 20) {
            pageRetryCount = maxCreateTime;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = pageOffset; i < pageOffset + pageRetryCount; i++) {
            // No comma is written after the final id of the batch.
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
        // The empty view goes into the RecyclerView's parent, which therefore has to be a
        // ViewGroup already.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        adapter.notifyDataSetChanged();
        // The first load runs straight away, so the id string must be set before setUpView is
        // called.
        refresh();
    }

    private void bindViews(View view) {
        inflate(getContext(), R.layout.item_card_half_pic_full_screen, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    private void refresh() {
        // A refresh always starts again from the first batch.
        pageOffset = 0;
        String s = nextCommentIdBatch("onRefresh");
        // With no ids to request, a toast is shown and the existing list stays as it is.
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
                // Old entries are cleared only once a response arrives, so the list stays on
                // screen while the request is in flight.
                if ("onRefresh".equals(loadKind)) {//下拉刷新
                    comments.clear();
                }
                JSONArray jsonArray = jo.optJSONArray("list");
                ArrayList<Comment> comments1 = new ArrayList<Comment>();
                // Items that throw while parsing are skipped, so fewer comments than ids may be
                // shown.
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
                // Redrawn even when the response list is missing or empty, so a cleared list is
                // reflected.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
                // A failed request only shows its message; the current list is kept.
                com.calnonia.util.ToastUtil.showMessage(errMsg);
            }
        });
    }

    /**
     * Callers must invoke this after construction, because no constructor inflates or loads.
     */
    protected void setUpView(View view) {
        bindViews(view);
        setupAdapter();

    }

    public CusDiscussSuperiorChainView(Context context) {
        super(context);
    }

    public CusDiscussSuperiorChainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusDiscussSuperiorChainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
