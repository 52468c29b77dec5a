/*
 * Merges one page of a sub-group list response into the list screen's shared groups list when the
 * refresh layout asks for an item count, and returns the new size. Load type 0 empties the list
 * first, so a refresh replaces it, while type 1 appends to it.
 */
package com.calnonia.ismpbc.activity;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.ismpbc.model.AldeRioInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GroupListPageLoader implements CusCanRefreshLayout.ItemCountProvider {
    final GroupListResponseHandler handler;
    final JSONObject response;

    GroupListPageLoader(GroupListResponseHandler handler, JSONObject response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public int getItemCount() {
        if (handler.loadType == 0)
            handler.activity.groups.clear();
        JSONArray array = response.optJSONArray("list");
        List<AldeRioInfo> temp = new ArrayList<>();
        // Entries whose parsing throws are logged and skipped; a missing or empty "list" adds
        // nothing, so a refresh then leaves the list empty.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jo = array.getJSONObject(i);
                    AldeRioInfo group = new AldeRioInfo(jo);
                    temp.add(group);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            handler.activity.groups.addAll(temp);
        }
        return handler.activity.groups.size();
    }
}
