/*
 * Network callback for CommentListFragment.requestComments. It turns the JSON "list" array into
 * Comment objects in onSuccess. onResponse then receives that value as data and passes it to the
 * refresh layout wrapped in a CommentRefreshCallback. The action and ids are kept so that the
 * merge step can tell a refresh from a load-more.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.ismpbc.model.Comment;
import com.calnonia.plugin.im.RoomApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

class CommentRequestCallback extends RoomApi.MainThreadParsingCallback {

    final CommentListFragment fragment;
    final String action;
    final String ids;

    CommentRequestCallback(CommentListFragment fragment, String action, String ids) {
        this.fragment = fragment;
        this.action = action;
        this.ids = ids;
    }

    @Override
    public void onFailure(Object tag, String errmsg) {
        ToastUtil.show(errmsg);
        // Passing null ends the refresh or load-more state without touching the existing list.
        this.fragment.refreshLayout.showFirstPageData(null);
    }

    @Override
    public Object onSuccess(Object tag, final JSONObject object) {
        JSONArray array = object.optJSONArray("list");
        ArrayList<Comment> resultList = new ArrayList();
        // A missing or empty array gives an empty list; any entry that fails to parse is skipped,
        // so the result can be shorter than the array.
        if (array != null && array.length() > 0) {
            JSONObject userJson = null;
            for (int i = 0; i < array.length(); i++) {
                try {
                    userJson = array.getJSONObject(i);
                    resultList.add(new Comment(userJson));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }

    @Override
    public void onResponse(Object tag, Object data) {
        // The list is not modified here; the merge runs later, when the layout calls getItemCount
        // on the wrapper.
        this.fragment.refreshLayout.showFirstPageData(new CommentRefreshCallback(this, data));
    }
}
