/*
 * Shows the comments the user was invited to comment on, newest first, in a recycler list. The ids
 * come as a comma-separated string restored from saved state. reloadComments clears the list and
 * asks the account cache for each id. Each callback inserts or replaces an entry, re-sorts and
 * refreshes the adapter, so rows appear as fetches finish. The bus is registered after content is
 * set and unregistered on destroy; a type 101 message triggers a reload, and finishing the screen
 * marks the comment types read.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussFollowAndRecommendAdapter;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.EntityCacheController;

import app.account.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class InviteMeToCommentListAct extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * The adapter is built over this list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private DiscussFollowAndRecommendAdapter adapter;
    /**
     * Comma-separated comment ids; only saved state or the clear dialog changes it, and while it
     * is empty reloadComments shows just the empty view.
     */
    private String commentIds="";
    private Comparator<Comment> comparator;

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View viewContent) {
        initTopbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DiscussFollowAndRecommendAdapter(self, comments);
        recyclerView.setAdapter(adapter);
        // Runs after the adapter exists because reloadComments notifies it and may set its empty
        // view.
        reloadComments();
    }

    private void reloadComments() {
        // Clearing first means a reload drops rows whose ids are no longer listed; fetched
        // comments are added back as their callbacks arrive.
        comments.clear();
        adapter.notifyDataSetChanged();
        if(!TextUtils.isEmpty(commentIds)){
            // Each part must parse as a long or parseLong throws. For "12,7" two fetches start,
            // and their results may land in either order, since every arrival re-sorts the list.
            String[] ids =commentIds.split(",");
            for (int i=0;i<ids.length;i++){
                loadComments(Long.parseLong(ids[i]));
            }
        }
        // The empty view is built once and reused by later reloads.
        if(adapter.getEmptyView()==null){
            View emptyView = LayoutInflater.from(self).inflate(R.layout.layout_public_empty_view,null);
            TextView tv_tip = emptyView.findViewById(R.id.tv_tip);
            tv_tip.setText("还没有人邀请你评论哦~");
            adapter.setEmptyView(emptyView);
        }
    }

    private void initTopbar() {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setButtonVisible(true,false,true);
        topbar.setButtonText("清空",Topbar.POSITION_RIGHT);
        topbar.setTitle("邀请我评论");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                showClearDialog();
            }

            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });
    }

    private void showClearDialog() {
        new EditDialog.DialogBuilder(self)
                .setMessage("是否要清空所有邀请评论")
                .setOkButton("清空", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v) {
                        // Only the ids are emptied here, so rows already on screen stay until the
                        // next reload; the assistant entries of the comment types are cleared for
                        // the current user id.
                        commentIds="";
                        QuanAssistantController.forAccount(BaseApplication.getInstance().getUserId()).clearByType(QuanAssistantController.commentTypes);
                    }
                })
                .create().show();
    }

    private void loadComments(long commentId) {
        EntityCacheController.switchAccountCache().fetchModel(Comment.class, commentId, new EntityCacheController.AbsCacheCallback<Comment>() {
            @Override
            public void onLoaded(Comment comment, boolean fromDB, JSONObject rsp) {
                // Matching by id keeps a comment that is fetched twice, or listed twice in the
                // ids, to a single row.
                for (int i=0;i<comments.size();i++){
                    if(comments.get(i).getId()==comment.getId()){//已经存在
                        // A repeat callback without a response leaves the existing entry
                        // unchanged; one that carries a response replaces it.
                        if(rsp==null)return;
                        comments.set(i,comment);
                        sortComments();
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                comments.add(comment);
                sortComments();
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onNotCached() {}
            @Override
            public void onError(String s) {}
        });
    }

    /**
     * The comparator is built lazily and reused and puts the newest createTime first: times 200
     * and 100 compare to -1, so 200 sorts ahead, and equal times keep their order because
     * Collections.sort is stable.
     */
    private void sortComments() {
        if (comparator == null) {
            comparator = new Comparator<Comment>() {
                @Override
                public int compare(Comment o1, Comment o2) {//按创建时间倒序排列
                    if (o1.getCreateTime() > o2.getCreateTime()) {
                        return -1;
                    }
                    if (o1.getCreateTime() < o2.getCreateTime()) {
                        return 1;
                    }
                    return 0;
                }
            };
        }
        Collections.sort(comments, comparator);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs for every close that goes through finish(), including the back button, so the
        // comment-type entries are marked read whenever the screen is left.
        QuanAssistantController.getInstance().markReadByType(QuanAssistantController.commentTypes);
    }

    @Override
    public void onEventMainThread(EventMessage msg) {
        // Messages of any other type are ignored.
        if(msg.getType()== 101){
            reloadComments();
        }
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);
        // This override reads the ids only from savedInstanceState; with null state commentIds
        // keeps its empty default.
        if (savedInstanceState != null) {
            commentIds =savedInstanceState.getString("commentIds","");
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if ("GroupCloudContactsTabFragment_EVENT_UPDATE_FOLLOW_NUM".equals(intent.getAction())) {
            // adapter is null until bindViews runs; these broadcasts only redraw existing rows and
            // start no refetch.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        if ("WidgetUtil_EVENT_UPDATE_COMMENT_AND_ARTICLE".equals(intent.getAction())) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_public_topbar_and_recyclerview;
    }
}
