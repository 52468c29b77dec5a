/*
 * Merges one fetched page of comments into the activity's shared comment list and reports how many
 * arrived. It is the item-count provider that CommentPageCallback hands to the refresh layout. It
 * reads and writes the activity's package-visible state directly: comments, isInitialLoad,
 * isLocatingTarget, targetCommentId and sessionContact. The steps run in a fixed order. It clears
 * the list if needed, inserts the page, moves the root comment first and sorts. It scrolls on the
 * first load, turns off load-more when a short page shows the end, syncs the auto-load flag, and
 * fills the session contact once.
 */
package com.calnonia.ismpbc.activity;

import android.text.TextUtils;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.RecyclerViewUtil;

import java.util.ArrayList;

class CommentLoadCallback implements CusCanRefreshLayout.ItemCountProvider {

    /**
     * Supplies the keyword and pageSize of the request that produced this page, plus the activity
     * whose fields are changed.
     */
    final CommentPageCallback pageCallback;

    CommentLoadCallback(CommentPageCallback commentPageCallback, Object data) {
        this.pageCallback = commentPageCallback;
        this.data = data;
    }

    /**
     * The list built by CommentPageCallback.onSuccess, kept as Object and cast in getItemCount.
     */
    final Object data;

    @Override
    public int getItemCount() {
        // && binds tighter than ||, so the list is replaced when a keyword-less load is not
        // locating a target, or on the very first load. Every other load adds onto what is already
        // shown.
        if (TextUtils.isEmpty(pageCallback.keyword) && !pageCallback.activity.isLocatingTarget
                || pageCallback.activity.isInitialLoad) {
            pageCallback.activity.comments.clear();
        }
        ArrayList<RmsgComment> comments = (ArrayList<RmsgComment>) data;
        // Returns 0 without inserting anything; the clear above has already run if its condition
        // held.
        if (comments == null) {//异常
            return 0;
        }
        // While locating with no keyword, the page goes at the end; otherwise it goes in at index
        // 0. The stable sort below reorders by create time, so the insertion point only decides
        // the order of comments with equal times.
        if (pageCallback.activity.isLocatingTarget && TextUtils.isEmpty(pageCallback.keyword)) {
            pageCallback.activity.comments.addAll(comments);
        } else {
            pageCallback.activity.comments.addAll(0, comments);
        }
        pageCallback.activity.moveFirstCommentToTop();
        pageCallback.activity.sortComments();
        int loadedCount = comments.size();
        // Scans the whole list, so the last match wins; if the target id is absent, position stays
        // 0 and the list scrolls to the top. Zeroing targetCommentId stops later loadComments
        // requests from sending it.
        if (pageCallback.activity.isInitialLoad && pageCallback.activity.isLocatingTarget && pageCallback.activity.targetCommentId > 0) {
            //定位到目标回复
            int position = 0;
            for (int i = 0; i < pageCallback.activity.comments.size(); i++) {
                if (pageCallback.activity.comments.get(i).getId() == pageCallback.activity.targetCommentId) {
                    position = i;
                }
            }
            WidgetUtil.setShiningId(pageCallback.activity.targetCommentId);
            pageCallback.activity.targetCommentId = 0;
            RecyclerViewUtil.scrollToPosition(pageCallback.activity.refreshLayout.getRecyclerView(), position);
        } else if (pageCallback.activity.isInitialLoad) {
            // Comments are sorted oldest first, so the last index is the newest comment.
            RecyclerViewUtil.scrollToPosition(pageCallback.activity.refreshLayout.getRecyclerView(), pageCallback.activity.comments.size() - 1);
        }
        // Cleared after both branches, so the target or bottom scroll happens only once per
        // activity.
        pageCallback.activity.isInitialLoad = false;

        // A page shorter than requested with no keyword means nothing more remains. For example,
        // pageSize 20 with 12 returned ends locating and disables load-more.
        if (loadedCount < pageCallback.pageSize && TextUtils.isEmpty(pageCallback.keyword)) {//结束定位
            pageCallback.activity.isLocatingTarget = false;
            pageCallback.activity.refreshLayout.setLoadMoreEnable(false);
        } else if (!pageCallback.activity.isLocatingTarget && loadedCount <= pageCallback.pageSize
                && TextUtils.isEmpty(pageCallback.keyword)) {
            pageCallback.activity.refreshLayout.setLoadMoreEnable(false);
        }

        pageCallback.activity.syncLoadMoreFlag();
        //应该只有，第一次加载才会进来
        if (pageCallback.activity.sessionContact == null
                && !pageCallback.activity.comments.isEmpty()) {
            pageCallback.activity.sessionContact = pageCallback.activity.comments.get(0).getSessionPerson();
            pageCallback.activity.onSessionReady();
        }
        // Returns the size of this page, not of the whole merged list.
        return comments.size();
    }
}
