/*
 * Second step for an out-side topic entry: once the topic detail request succeeds, the home object
 * already built by JoinHomeCallback goes to onHomeInfoLoaded with the original join type, and the
 * response body is not read.
 */
package com.calnonia.ismpbc.presenter;

import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

class TopicHomeCallback extends RoomApi.JsonCallback {
    final JoinHomeCallback joinCallback;
    final AldeRioInfo homeObj;

    TopicHomeCallback(JoinHomeCallback joinCallback, AldeRioInfo homeObj) {
        this.joinCallback = joinCallback;
        this.homeObj = homeObj;
    }

    /**
     * No state to reset, since joining is set only later in onHomeInfoLoaded.
     */
    @Override
    public void onFailure(Object tag, String error) {
        joinCallback.activity.dismissTipDelayed();
        joinCallback.activity.showToast(error);
    }

    @Override
    public void onSuccess(Object tag, JSONObject jsonObject) {
        JoinAndQuitHomePresenter.onHomeInfoLoaded(joinCallback.activity, homeObj, joinCallback.joinType);
    }
}
