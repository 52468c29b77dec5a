/*
 * Shows the chain of parent comments whose ids arrive as a comma-separated string, fetching them
 * twenty at a time. nextPageIds cuts the next slice of ids out of the cached split array at
 * pageOffset. refreshData and the load-more listener move pageOffset and pass the slice to
 * loadComments, which asks ArticleApi.getCommentsByIds for those comments and fills comments for
 * DiscussChainAdapter. parentIds must already be read from the intent when the first load runs,
 * because the array is split from it on first use.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussChainAdapter;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import com.calnonia.util.ToastHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussChainAct extends BaseActivity {
    private String parentIds;
    public SpringView refreshView;
    public RecyclerView recyclerView;
    public DiscussChainAdapter adapter;
    public ArrayList<Comment> comments;
    /**
     * Index in parentIdArray of the first id of the slice last requested. It is reset to 0 and
     * moved only in steps of 20, so it stays a multiple of 20.
     */
    private int pageOffset = 0;
    /**
     * The split of parentIds, built on first use and reused for every later slice.
     */
    private String[] parentIdArray = null;

    private String nextPageIds(String actionType){
        if (parentIdArray == null){
            parentIdArray = parentIds.split(",");
        }
        // Must match the step of 20 used by onLoadMore and by the failure rollback, or slices
        // would overlap or skip ids.
        int firstPageSize = 20;
        // With 45 ids: offset 0 gives ids 0 to 19, and offset 20 gives 20 to 39. Offset 40 gives
        // leftCount 5 and ids 40 to 44, and offset 60 gives leftCount -15 and null.
        int leftCount = parentIdArray.length - pageOffset;
        if (leftCount <= 0){
            return null;
        } else {
            int readSize = 0;
            if (leftCount >= firstPageSize){
                readSize = firstPageSize;
            } else if (leftCount < firstPageSize){
                readSize = leftCount;
            }
            StringBuffer result = new StringBuffer();
            for (int i=pageOffset;i<pageOffset+readSize;i++){
                // The last id of the slice gets no trailing comma, so the result is a plain
                // comma-joined list.
                if (i == pageOffset + readSize - 1){
                    result.append(parentIdArray[i]);
                } else {
                    result.append(parentIdArray[i] + ",");
                }
            }
            return result.toString();
        }
    }


    private void initTopbar(View root) {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("更多上级评论");
        topbar.setButtonsVisible(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });
        refreshView = (SpringView) root.findViewById(R.id.springView);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
    }

    private void refreshData(){
        // A refresh always restarts at the first slice.
        pageOffset = 0;
        String parentIds = nextPageIds("onRefresh");
        if (StringUtil.isEmpty(parentIds)){
            ToastUtil.showToast("没有刷新到新数据!");
            // The spring animation is closed even when no request is made.
            refreshView.onFinishFreshAndLoad();
        } else {
            loadComments(parentIds,"onRefresh");
        }
    }

    private void initData() {
        comments = new ArrayList<>();
        refreshView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshView.setGive(SpringView.Give.BOTH);
        refreshView.setHeader(new SpringHeaderView(self));
        refreshView.setFooter(new SpringFooterView(self));
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        adapter = new DiscussChainAdapter(self,comments);
        recyclerView.setAdapter(adapter);
        refreshView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                // The offset advances before the slice is computed; past the end it keeps
                // advancing, but nextPageIds keeps returning null.
                pageOffset += 20;
                String parentIds = nextPageIds("onLoadmore");
                if (StringUtil.isEmpty(parentIds)){
                    ToastUtil.showToast("已拉到底部，没有新数据了!");
                    refreshView.onFinishFreshAndLoad();
                } else {
                    loadComments(parentIds,"onLoadmore");
                }
            }
        });
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        adapter.notifyDataSetChanged();
        hideLoading();
        // The first load runs immediately at the end of setup.
        refreshData();
    }

    private void loadComments(String parentIds,final String actionType){
        ArticleApi.getCommentsByIds(parentIds, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object target, String error) {
                ToastHelper.showMessage(error);
                if ("onLoadmore".equals(actionType)){
                    // The page was not shown, so the next load more asks for it again.
                    pageOffset -= 20;
                }
                refreshView.onFinishFreshAndLoad();
                stopLoading();
            }

            @Override
            public void onSuccess(Object target, JSONObject result) {

                if ("onRefresh".equals(actionType)){
                    // Rows are cleared only after a successful response, so a failed refresh keeps
                    // the old rows.
                    comments.clear();
                }
                JSONArray cArray = result.optJSONArray("list");
                ArrayList<Comment> tempList = new ArrayList<>();
                if (cArray != null && cArray.length() > 0) {
                    for (int i = 0; i < cArray.length(); i++) {
                        try {
                            JSONObject jsonObj = cArray.getJSONObject(i);
                            Comment comment = new Comment(jsonObj);
                            // DiscussChainAdapter registers rows of type 1 only.
                            comment.setSpecialMark(1);
                            tempList.add(comment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    comments.addAll(tempList);
                }
                if ("onLoadmore".equals(actionType)){
                    // Load more reports tempList.size, the number of comments actually parsed and
                    // appended, while a refresh redraws the whole list.
                    RecyclerViewUtil.handleLoadMore(recyclerView,adapter,refreshView,tempList.size());
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Both outcomes close the spring animation and the loading indicator.
                refreshView.onFinishFreshAndLoad();
                stopLoading();
            }
        });
    }

    @Override
    protected void bindViews(View parentView) {
        initTopbar(parentView);
        initData();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        // Comma-separated ids that nextPageIds slices.
        parentIds = bundle.getString("parentIds");
        Article childArticle = (Article) bundle.getSerializable("article");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_discuss_chain;
    }
}
