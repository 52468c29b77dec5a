/*
 * Runs when the refresh layout applies a fetched page of notes. It merges the page into the
 * activity's shared note list, re-sorts it by create time, scrolls on the first load and decides
 * whether load-more stays enabled. It reads and writes the activity's firstLoad, hasTargetComment
 * and targetCommentId, so the values left after one page shape how the next request and merge
 * behave.
 */
package com.calnonia.ismpbc.activity;

import android.text.TextUtils;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.ismpbc.model.Note;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.RecyclerViewUtil;

import java.util.ArrayList;

class NoteListApplier implements CusCanRefreshLayout.ItemCountProvider {
    final NoteListCallback callback;
    final Object data;

    NoteListApplier(NoteListCallback callback, Object data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // The list is rebuilt from scratch for a plain load with no search key and no target
        // comment, and for the first page. Otherwise the page is merged into what is already
        // shown.
        if ((TextUtils.isEmpty(callback.searchKey) && !callback.activity.hasTargetComment) || callback.activity.firstLoad) {
            callback.activity.notes.clear();
        }

        ArrayList<Note> notes = (ArrayList<Note>) data;
        if (notes == null) return 0;

        if (callback.activity.hasTargetComment && TextUtils.isEmpty(callback.searchKey)) {
            callback.activity.notes.addAll(notes);//评论是后加载的数据在尾部
        } else {
            callback.activity.notes.addAll(0, notes);//非评论是后加载的数据在header
        }

        callback.activity.sortNotes();
        int size = notes.size();

        //如果是从查看目标评论的页面进入，需要定位或跳转到目标评论的位置
        if (callback.activity.firstLoad && (callback.activity.hasTargetComment) && callback.activity.targetCommentId > 0) {
            int position = 0;
            for (int i = 0; i < callback.activity.notes.size(); i++) {
                if (callback.activity.notes.get(i).getId() == callback.activity.targetCommentId) {
                    position = i;
                }
            }
            //设置目标评论的闪烁提醒
            WidgetUtil.setShiningId(callback.activity.targetCommentId);
            callback.activity.targetCommentId = 0;
            RecyclerViewUtil.scrollToPosition(callback.activity.refreshLayout.getRecyclerView(), position);
        } else if (callback.activity.firstLoad) {
            //如果不是查看目标则默认跳到最后一个item(刷新加载)
            RecyclerViewUtil.scrollToPosition(callback.activity.refreshLayout.getRecyclerView(), callback.activity.notes.size() - 1);
        }
        callback.activity.firstLoad = false;

        //返回条数不足一页时，禁止上拉加载
        if ((size < callback.pageSize) && TextUtils.isEmpty(callback.searchKey)) {
            callback.activity.hasTargetComment = false;
            //disable load more
            callback.activity.refreshLayout.setLoadMoreEnable(false);
        } else if (!callback.activity.hasTargetComment && size <= callback.pageSize && TextUtils.isEmpty(callback.searchKey)) {
            callback.activity.refreshLayout.setLoadMoreEnable(false);
        }
        callback.activity.resetLoadMoreFlag();
        // Returns the size of this page, not of the merged list.
        return notes.size();
    }
}
