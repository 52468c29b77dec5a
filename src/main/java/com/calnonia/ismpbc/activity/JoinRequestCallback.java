/*
 * Receives room info fetched from the server after the user picks friends to invite, and decides
 * whether the invite can go through directly or needs approval. When approval is needed, it shows
 * an editable dialog whose Send button and dismissal go to ConfirmClickListener and
 * DismissListener, which both reach back into the activity through this object's fields. Otherwise
 * it calls the member-invite API with InviteResultCallback, which later triggers
 * RefreshGroupRunnable.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;

import app.account.BaseApplication;

import org.json.JSONObject;

class JoinRequestCallback extends RoomApi.JsonCallback {
    final SelectFriendToCreateTalkGroupAct activity;
    final String accountIds;

    JoinRequestCallback(SelectFriendToCreateTalkGroupAct activity, String accountIds) {
        this.activity = activity;
        this.accountIds = accountIds;
    }

    @Override
    public void onFailure(Object o, String strErrCode) {

    }

    @Override
    public void onSuccess(Object tag, JSONObject dataObj) {
        AldeRioInfo homeInfo = new AldeRioInfo(dataObj);
        int approvalFlag = homeInfo.getApprovalFlag();
        long creatorAid = homeInfo.getCreatorAid();
        long myAid = BaseApplication.getInstance().getUserId();
        boolean isCreator = creatorAid == myAid;
        final AldeRioMember myInfo = homeInfo.getHomePerson();
        boolean isAdminTitle = myInfo.getRealTitle() <= 2;
        // Approval is skipped when the user has enough standing (title 2 or lower in privacy-0
        // rooms, creator in other rooms) or when approvalFlag is non-zero. Example: privacy 0,
        // title 3 and approvalFlag 0 give hasNeedCheck true, so the dialog is shown.
        boolean hasNeedCheck = ((homeInfo.getPrivacy() == 0 ? isAdminTitle : isCreator) || approvalFlag != 0) ?
                false : true;
        if (hasNeedCheck) {
            activity.dismissTipDelayed();
            EditDialog editDialog = new EditDialog.DialogBuilder(activity.self).
                    setMessage(homeInfo.getPrivacy() == 0 ? "厅主或管理员已启用“邀请厅宾确认”，邀请好友进入客厅需向厅主和管理员描述理由。" :
                            "群主已启用“群邀请确认”，邀请好友进群需向群主描述原因。").setEditable(true)
                    .setOkButton("发送", new ConfirmClickListener(this)).create();

            editDialog.setOnDismissListener(new DismissListener(this, editDialog));
            editDialog.show();
            return;
        }
        AldeRioApi.inviteMembers(activity.roomId, accountIds, new InviteResultCallback(this));
    }


}
