/*
 * Parses the member list for a home just fetched, puts it on that home object and saves. It then
 * sends onRefreshed to the callbacks parked in pendingMemberLoads. On failure those callbacks are
 * dropped without being called.
 */
package com.calnonia.ismpbc.util;

import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeInfoMembersListener extends RoomApi.JsonCallback {
    final HomeInfoFetchListener fetchListener;
    final AldeRioInfo info;

    HomeInfoMembersListener(HomeInfoFetchListener fetchListener, AldeRioInfo info) {
        this.fetchListener = fetchListener;
        this.info = info;
    }

    @Override
    public void onSuccess(Object requestTag, JSONObject json) {
        JSONArray array = json.optJSONArray("list");
        try {
            ArrayList<AldeRioMember> members = new ArrayList<>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    AldeRioMember member = AldeRioMember.homePersonJson(object);
                    members.add(member);
                }
            }
            // HomeInfoFetchListener stored this same object in modelCache, so the cache sees the
            // new list; a missing or empty "list" leaves it empty. A parse error skips saving and
            // leaves the waiters registered.
            info.setMemberList(members);
            EntityCacheController.saveCache();
            fetchListener.controller.notifyRefreshListeners(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Object requestTag, String errorMsg) {
        // Removes the waiters without calling them, so onRefreshed never fires for this request.
        fetchListener.controller.removePendingLoad(AldeRioInfo.class, fetchListener.id, EntityCacheController.pendingMemberLoads);
    }
}
