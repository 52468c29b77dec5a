/*
 * Merges one getFanList response into ChannelFanListAct.fanList for the page carried by its
 * FanListLoadCallback, then reports the list's size.
 */
package com.calnonia.ismpbc.activity;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.model.CloudContact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies one response to the activity's fanList when getItemCount() runs, not when the provider is
 * constructed.
 */
class FanListDataProvider implements CusCanRefreshLayout.ItemCountProvider {

    final FanListLoadCallback owner;

    final JSONObject json;

    FanListDataProvider(FanListLoadCallback callback, JSONObject json) {
        owner = callback;
        this.json = json;
    }

    @Override
    public int getItemCount() {
        ChannelFanListAct activity = owner.activity;
        // Page 0 clears the list even when the response has no entries, so an empty refresh
        // empties the screen. Other pages only append.
        if (owner.page == 0) {
            activity.fanList.clear();
        }
        JSONArray jArray = json.optJSONArray("list");
        ArrayList<CloudContact> fans = new ArrayList<>();
        if (jArray != null && jArray.length() > 0) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    // A bad entry is caught and skipped, and the remaining entries are still
                    // added.
                    fans.add(CloudContact.toCloudContact(jArray.getJSONObject(i),""));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            activity.fanList.addAll(fans);
        }
        // Returns the total size, not the number added. For example, 20 rows plus 5 new ones on
        // page 1 gives 25.
        return activity.fanList.size();
    }
}
