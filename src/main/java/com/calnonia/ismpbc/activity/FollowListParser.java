/*
 * Turns one page of the fans-list reply into CloudContact entries in MyFollowAct.contacts, and
 * reports to the refresh layout how many arrived.
 */
package com.calnonia.ismpbc.activity;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.model.CloudContact;

import org.json.JSONArray;
import org.json.JSONObject;

class FollowListParser implements CusCanRefreshLayout.ItemCountProvider {

    final FollowListCallback callback;
    final JSONObject object;

    FollowListParser(FollowListCallback callback, JSONObject object) {
        this.callback = callback;
        this.object = object;
    }

    @Override
    public int getItemCount() {
        // Mode 0 is a refresh, so the old list is dropped before this page is added; load-more
        // keeps it and appends.
        if (callback.loadMode == 0) {
            callback.activity.contacts.clear();
        }
        int fetchSize = 0;
        JSONArray array = object.optJSONArray("list");
        if (array != null && array.length() > 0) {
            int size = array.length();
            for (int i = 0; i < array.length(); i++) {
                CloudContact contact = CloudContact.toCloudContact(array.optJSONObject(i), "profileSimple");
                callback.activity.contacts.add(contact);
            }
            // Runs after each non-empty page, but only the first call builds the comparator.
            callback.activity.initComparator();
            fetchSize = size;
        }
        // Returns 0 for a missing or empty list; a page of 20 entries returns 20.
        return fetchSize;
    }
}
