/*
 * Called by the refresh layout when a response arrives, it merges one response's parsed comments
 * into the fragment's list and reports how many items that page held.
 */
package com.calnonia.ismpbc.activity;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

class CommentRefreshCallback implements CusCanRefreshLayout.ItemCountProvider {

    final CommentRequestCallback requestCallback;
    final Object data;

    CommentRefreshCallback(CommentRequestCallback requestCallback, Object data) {
        this.requestCallback = requestCallback;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        ArrayList resultList = (ArrayList) data;
        // The list is cleared only for a refresh request sent without ids, so load-more pages are
        // appended to what is already shown.
        if (this.requestCallback.action == "onRefresh" && StringUtil.isEmpty(this.requestCallback.ids)) {
            this.requestCallback.fragment.comments.clear();
        }
        if (resultList != null) {
            this.requestCallback.fragment.comments.addAll(resultList);
        }
        // A null result, which is possible when data was not a list, counts as an empty page.
        return resultList == null ? 0 : resultList.size();
    }
}
