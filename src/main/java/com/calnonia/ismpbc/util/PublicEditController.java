/*
 * Applies an edit from an editing screen through a singleton: for CIRCLE_INTRO it shows a waiting
 * indicator and sends the new description through AldeRioApi, with UpdateGroupInfoListener
 * handling the reply. For CIRCLE_NAME it hands the text back as an activity result and finishes
 * the activity.
 */
package com.calnonia.ismpbc.util;

import android.app.Activity;
import android.content.Intent;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.imcache.helper.AldeRioApi;

public class PublicEditController {

    private static PublicEditController instance = new PublicEditController();

    private PublicEditController() {

    }

    public static PublicEditController getInstance() {
        return instance;
    }

    //修改群简介
    private void updateCircleIntro(BaseActivity activity, String editText, long groupId) {
        activity.showWaiting();
        AldeRioApi.updateDescription(groupId, editText, new UpdateGroupInfoListener(this, groupId, editText, activity));
    }

    public void updateCircleInfo(BaseActivity activity, String editText, EditType editType, long groupId) {
        // The checks are separate ifs; a null editType matches neither and does nothing.
        if (editType == EditType.CIRCLE_INTRO) {
            //修改工作圈简介
            updateCircleIntro(activity, editText, groupId);
        }
        if (editType == EditType.CIRCLE_NAME) {
            //修改工作圈名称
            Intent intent = new Intent();
            intent.putExtra("PublicEditController_RETURN_KEY_STRING", editText);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    public enum EditType {
        CIRCLE_INTRO,
        CIRCLE_NAME,
    }
}
