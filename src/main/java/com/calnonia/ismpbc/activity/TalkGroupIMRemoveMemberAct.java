/*
 * Lets the user pick members of a group chat and remove them after confirming. loadMembers gets
 * the group info and fills the inherited contacts list without the current user, then refreshes.
 * If privacy is 6, the info comes through the controller for the current account; otherwise it
 * comes from the cache. submitRemoval checks the selection and shows a confirmation dialog whose
 * OK button continues into the parent's submission. When the server accepts the removal, each
 * removed member is dropped locally, a tip message is stored in the chat and the screen closes.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.plugin.im.ImDbHelper;
import app.account.BaseApplication;
import analytics.Analytics;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

/**
 * 功能描述：联系人的群聊，移除群成员界面
 */
public class TalkGroupIMRemoveMemberAct extends QJInfoGuestMemberRemoveAct {
    // 群聊信息
    private AldeRioInfo talkGroupInfo;

    /**
     * Posts an Intent with the update-group-info action on the event bus so listeners can reload
     * the group info.
     */
    @Override
    protected void onRemoveSucceeded() {
        Intent intent = new Intent("com.calnonia.help.action.update.group.info");
        eventBus.post(intent);
    }

    @Override
    protected String getTopbarTitle() {
        return "移除成员";
    }

    @Override
    protected void submitRemoval() {
        // An empty selection only shows a toast; no dialog opens and no request is sent.
        if (selectedContacts.size() == 0) {
            ToastUtil.showToast("请选择移除对象");
            return;
        }
        String names = "";
        // Names are joined with 、 and nothing follows the last one, e.g. Li and Wang give Li、Wang.
        for (int i = 0; i < selectedContacts.size(); i++) {
            names += selectedContacts.get(i).getName() + (i == selectedContacts.size() - 1 ? "" : "、");
        }
        new EditDialog.DialogBuilder(self).setMessage("确定要移除群成员" + names + "？").setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view) {
                // Only the OK button continues to the parent's submission; closing the dialog any
                // other way sends nothing.
                TalkGroupIMRemoveMemberAct.super.submitRemoval();
            }
        }).create().show();
    }

    @Override
    protected void requestRemoveMembers(final long homeId, final String memberIds) {
        Analytics.getInstance().onEvent("clk_friend_remove_people");
        // The request uses the id of talkGroupInfo, so loadMembers must have set it before this
        // runs.
        AldeRioApi.removeGroupMembers(talkGroupInfo.getId(), memberIds, new GroupController.JsonCallback() {
            @Override
            public void onSuccess(Object args, JSONObject response) {
                dismissTip();
                AldeRioMember m;
                // memberIds is a comma-separated list of numeric ids, and Long.parseLong throws on
                // any entry that is not a number.
                String[] memberIdStr = memberIds.split(",");
                for (int i = 0; i < memberIdStr.length; i++) {
                    long memberId = Long.parseLong(memberIdStr[i]);
                    // Privacy 6 groups are changed through the controller bound to the current
                    // user; other groups are edited on the info object itself and then announced
                    // as updated.
                    if (talkGroupInfo.getPrivacy() == 6) {
                        m = AldeRioController.initForAccount(BaseApplication.getInstance().getUserId()).removeMember(talkGroupInfo.getId(), memberId);
                    } else {
                        m = talkGroupInfo.removePerson(memberId);
                        AldeRioController.getInstance().notifyGroupInfoUpdated(talkGroupInfo.getId());
                    }
                    if (null != m) {
                        String memName = m.getNameConcernBackupConcernQuanNick(talkGroupInfo.getId());
                        // Tip extra, e.g. a 3-character name for account 42 gives 3,3,42.
                        String extra = String.format("%d,%d,%d", 3, memName.length(), m.getAccountId());
                        String bizContent = String.format("你将“%s”移出了群", memName);
                        ImDbHelper.saveTipMessage(self, 0L, talkGroupInfo.getId(), bizContent, System.currentTimeMillis(), 0, extra);
                    }
                }
                // The screen closes after every id is handled, whether or not any member was found
                // locally.
                finish();
            }

            @Override
            public void onFailure(Object args, String errMsg) {
                dismissTip();
                ToastUtil.showToast(errMsg);
            }
        });
    }

    @Override
    protected void loadMembers() {
        // The privacy 6 case is the same one requestRemoveMembers uses to pick its removal path.
        if (homeInfo.getPrivacy() == 6) {
            AldeRioController.initForAccount(BaseApplication.getInstance().getUserId()).getInfo(homeInfo.getId(), new AldeRioController.InfoCallback() {

                @Override
                public void onInfoLoaded(AldeRioInfo info) {
                    talkGroupInfo = info;
                }

                @Override
                public void onFailure() {
                    ToastUtil.showContextToast(self, "获取群聊信息失败");
                    finish();
                }
            });
        } else {
            talkGroupInfo = AldeRioCache.getInstance().getCachedInfo(homeInfo.getId());
        }
        // Without group info the screen is closed with forceFinish before the member list is read.
        if (null == talkGroupInfo) {
            forceFinish();
            return;
        }
        contacts.clear();
        contacts.addAll(talkGroupInfo.getMemberList());
        // 移除自己
        for (int i = 0; i < contacts.size(); i++) {
            // Only the first entry matching the current user is removed, so the user cannot select
            // themself.
            if (contacts.get(i).getAccountId() == BaseApplication.getInstance().getUserId()) {
                contacts.remove(i);
                break;
            }
        }
        refreshData();
    }

}
