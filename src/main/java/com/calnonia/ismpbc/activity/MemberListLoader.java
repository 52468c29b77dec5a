/*
 * Turns one member-list JSON response into rows of the activity's shared members list. The work
 * runs only when the refresh layout asks for the item count. The callback's page number decides
 * whether the list is cleared first. Entries are parsed one at a time, so one bad entry is skipped
 * instead of losing the batch.
 */
package com.calnonia.ismpbc.activity;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.ismpbc.model.AldeRioMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MemberListLoader implements CusCanRefreshLayout.ItemCountProvider {
    final MemberListCallback callback;
    final JSONObject object;

    MemberListLoader(MemberListCallback callback, JSONObject object) {
        this.callback = callback;
        this.object = object;
    }

    @Override
    public int getItemCount() {
        if (this.callback.page == 0) {
            this.callback.activity.members.clear();
        }
        // optJSONArray gives null when "list" is absent or not an array; then nothing is added and
        // the current count is returned unchanged.
        JSONArray ja = this.object.optJSONArray("list");
        List<AldeRioMember> subList = new ArrayList<>();
        if (null != ja && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject jo = ja.getJSONObject(i);
                    AldeRioMember aldeRioCacheSubBean = AldeRioMember.homePersonJson(jo);
                    // the creator is not listed as a subscriber
                    if (callback.activity.homeInfo.getCreatorAid() != aldeRioCacheSubBean.getProfileSimple().getId()) {
                        subList.add(aldeRioCacheSubBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.callback.activity.members.addAll(subList);
        }
        // Returns the total held, not just this batch: for example, 20 rows kept on page 1 plus 5
        // new gives 25.
        return this.callback.activity.members.size();
    }
}
