/*
 * Handles the reply to a group description update: on failure shows the error on the activity; on
 * success writes the new description into the cached AldeRioInfo for groupId when one exists. It
 * then posts an Intent with a fixed action on EventBus and shows a success message whose dismissal
 * finishes the activity through DismissFinishListener.
 */
package com.calnonia.ismpbc.util;

import android.content.Intent;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class UpdateGroupInfoListener extends RoomApi.JsonCallback {
    final long groupId;
    final String intro;
    final BaseActivity activity;

    UpdateGroupInfoListener(PublicEditController controller, long groupId, String intro,BaseActivity activity) {
        this.groupId = groupId;
        this.intro = intro;
        this.activity = activity;
    }

    @Override
    public void onFailure(Object reqContent, String error) {
        activity.showError(error);
    }

    @Override
    public void onSuccess(Object reqContent, JSONObject response) {
        AldeRioInfo group = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, groupId);
        if (group != null) {
            group.setDes(intro);
        }
        Intent intent = new Intent("com.calnonia.help.action.update.group.info");
        EventBus.getDefault().post(intent);
        activity.showSuccessWithCallback("修改成功", new DismissFinishListener(this));
    }
}
