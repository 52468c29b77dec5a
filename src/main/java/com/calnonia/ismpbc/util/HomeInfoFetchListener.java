/*
 * Handles the server reply for a home requested by fetchModelFromServer. It stores the home,
 * answers every waiting callback and posts a group-info update intent with the room id. It then
 * chains a member-list request, whose result HomeInfoMembersListener reports. The fields carry the
 * request's key prefix, id, earlier cache state, class and first callback.
 */
package com.calnonia.ismpbc.util;

import android.content.Intent;

import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class HomeInfoFetchListener extends RoomApi.JsonCallback {
    final EntityCacheController controller;
    final String keyPrefix;
    final long id;
    final boolean hadCache;
    final Class modelClass;
    final EntityCacheController.AbsCacheCallback callback;

    HomeInfoFetchListener(EntityCacheController controller, String keyPrefix, long id,
                          boolean hadCache, Class modelClass, EntityCacheController.AbsCacheCallback callback) {
        this.controller = controller;
        this.keyPrefix = keyPrefix;
        this.id = id;
        this.hadCache = hadCache;
        this.modelClass = modelClass;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object requestTag, JSONObject json) {
        synchronized (EntityCacheController.modelCache) {
            AldeRioInfo model = new AldeRioInfo(json);
            AldeRioInfo old = (AldeRioInfo) EntityCacheController.modelCache.get(keyPrefix + id);
            // A reply without members keeps the cached members until the follow-up request
            // replaces them.
            if (model.getMemberList().isEmpty() && old != null && !old.getMemberList().isEmpty()) {
                model.setMemberList(old.getMemberList());
            }
            // Stored without saving; the save happens once the member list arrives.
            controller.putModel(model, false);
            ArrayList<EntityCacheController.AbsCacheCallback> pendingCallbacks = controller.completePendingLoads(model, hadCache, json);
            Intent evt = new Intent("com.calnonia.help.action.update.group.info");
            evt.putExtra("roomId", model.getId());
            EventBus.getDefault().post(evt);
            boolean needLoadMember = true;
            // Skip the member request when one is already pending for this home
            for (int i = 0; i < pendingCallbacks.size(); i++) {
                // With waiters A and B and nothing pending, A opens a new list (false) and B joins
                // it (true), so the request goes out. If a member request is already pending, A
                // joins it at i = 0 (true) and this request is skipped. With no waiters at all the
                // request is still sent.
                boolean firstInPeding = controller.addPendingLoad(modelClass, id, pendingCallbacks.get(i), EntityCacheController.pendingMemberLoads);
                if (i == 0 && firstInPeding) {
                    needLoadMember = false;
                }
            }
            if (!needLoadMember) {
                return;
            }
            AldeRioApi.getHomeMembers(id, new HomeInfoMembersListener(this, model));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onFailure(Object requestTag, String errorMsg) {
        // Every waiter gets onError, and no member request follows.
        controller.failPendingLoads(modelClass, id, errorMsg);
    }
}
