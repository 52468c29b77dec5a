/*
 * Reuses the group notice editor for the group introduction. It hides the person tags, starts from
 * the group's current description and publishes through updateGroupDes. On success it stores the
 * new text on originalRemark, posts an update intent on the event bus and closes. On failure it
 * toasts the error and stays open.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

/**
 * 编辑群介绍
 */
public class GroupIntroduceEditAndPublishAct extends GroupNoticeEditAndPublishAct {


    @Override
    protected void initExtraView() {
        personTags.setVisibility(View.GONE);
    }

    @Override
    protected String getOriginalText() {
        return originalRemark.getDes();
    }

    @Override
    protected void submit(final String description) {
        showWaiting();
        AldeRioApi.updateGroupDes(originalRemark.getId(), description, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String errno) {
                ToastUtil.show(errno);
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                // An empty description is still saved, just without the "已修改" toast.
                if (!TextUtils.isEmpty(description)) {
                    ToastUtil.show("已修改");
                }
                originalRemark.setDes(description);
                Intent intent = new Intent("com.calnonia.help.action.update.group.info");
                // Other screens listening on the event bus receive this action intent as a signal
                // that the group info changed.
                eventBus.post(intent);
                dismissTipDelayed();
                finish();
            }
        });
    }

    @Override
    protected void onPublish(String description) {
        submit(description);
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        // The tags are hidden again after the parent refresh, so they stay hidden on every refresh
        // as well as at setup.
        personTags.setVisibility(View.GONE);
    }

    @Override
    protected String getTypeText() {
        return "介绍";
    }


}
