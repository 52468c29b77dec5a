/*
 * Handles the reply to one comment-page request from RmsgCommentSessionDetailsAct.loadComments.
 * onSuccess parses the response's "list" array into RmsgComment objects and returns them.
 * onResponse passes their count and a CommentLoadCallback wrapping that list to the activity's
 * refresh layout. onFailure toasts the error and asks the layout for an empty first page. The
 * keyword and pageSize are kept so the load callback can tell whether this page reached the end of
 * the thread.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;

import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommentPageCallback extends RoomApi.MainThreadParsingCallback {
    final RmsgCommentSessionDetailsAct activity;
    /**
     * The value loadComments received: null on refresh, or the joined ids of the loaded comments
     * on load-more.
     */
    final String keyword;
    final int pageSize;

    CommentPageCallback(RmsgCommentSessionDetailsAct activity, String keyword, int pageSize) {
        this.activity = activity;
        this.keyword = keyword;
        this.pageSize = pageSize;
    }

    @Override
    public void onFailure(Object tag, String errMsg) {
        ToastUtil.show(errMsg);
        // showFirstPageData(null) is called on failure, with no data.
        activity.refreshLayout.showFirstPageData(null);

    }

    @Override
    public Object onSuccess(Object tag, JSONObject json) {
        JSONArray list = JsonUtil.getValue(json, "list", JSONArray.class);
        ArrayList<RmsgComment> mComments = new ArrayList<>();
        // A missing or empty "list" yields an empty list, never null.
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject commentJson = list.getJSONObject(i);
                    RmsgComment comment = new RmsgComment(commentJson);
                    // Marks each comment the same way sendComment marks a comment it has just
                    // posted.
                    comment.setIMListDetailsMode(true);
                    mComments.add(comment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mComments;
    }

    @Override
    public void onResponse(Object tag, Object result) {
        // result is the list returned by onSuccess; the null check keeps the count at 0 if nothing
        // came back.
        ArrayList<Object> entities = (ArrayList<Object>) result;
        int size = entities != null ? entities.size() : 0;
        activity.refreshLayout.showPageData(size, new CommentLoadCallback(this, result));
    }
}
