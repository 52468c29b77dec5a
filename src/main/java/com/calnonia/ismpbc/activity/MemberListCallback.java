/*
 * Hands a member-list response to SubscribeAccountSettingSubMemberListAct's refresh layout. On
 * success it wraps this callback and the JSON body in a MemberListLoader. On failure it passes
 * null and shows the error as a toast.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

class MemberListCallback extends RoomApi.JsonCallback {
    final SubscribeAccountSettingSubMemberListAct activity;
    /**
     * Read by MemberListLoader: 0 clears the activity's members before adding, and any other value
     * appends.
     */
    final int page;

    MemberListCallback(SubscribeAccountSettingSubMemberListAct activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onSuccess(Object tag, JSONObject object) {
        activity.refreshLayout.showFirstPageData(new MemberListLoader(this, object));
    }

    @Override
    public void onFailure(Object tag, String errMsg) {
        activity.refreshLayout.showFirstPageData(null);
        ToastUtil.showError(errMsg);
    }
}
