/*
 * Handles the result of loading a joined group's info and members. On failure it retries the load
 * after two seconds. On success it builds a chat title naming the other members and saves the
 * group chat with its create time. It then closes screens above MainActivity and opens the chat.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.core.controller.ActivityStack;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.util.StringUtil;
import app.account.BaseApplication;

import java.util.ArrayList;

class HomeInfoCallback implements AldeRioController.InfoCallback {
    final FaceToFaceCreateGroupAct act;
    final long createTime;
    final long homeId;

    HomeInfoCallback(FaceToFaceCreateGroupAct act, long createTime, long homeId) {
        this.act = act;
        this.createTime = createTime;
        this.homeId = homeId;
    }

    @Override
    public void onFailure() {
        // Retries with no limit. Posting through the activity's handler lets onDestroy cancel a
        // pending retry.
        act.handler.postDelayed(new RetryJoinRunnable(this), 2000);
    }

    @Override
    public void onInfoLoaded(AldeRioInfo info) {
        ArrayList<AldeRioMember> list = new ArrayList<>();
        list.addAll(info.getMemberList());
        String name = "你加入了群聊。";
        // The size includes the current user, so the second phrase is added only when someone else
        // is present.
        if (list.size() > 1) {
            name += "群聊参与人还有：";
        }
        // With members self, B and C this appends "B," and "C,". trimEnd then drops the final
        // comma.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAccountId() != BaseApplication.getInstance().getUserId()) {
                name += list.get(i).getName() + ",";
            }
        }

        String title = StringUtil.trimEnd(name, ",");
        ImDbHelper.saveGroupChat(act.self, info.getId(), title, createTime);
        act.dismissTipDelayed();
        ActivityStack.getInstance().finishAbove(MainActivity.class.getName());
        ChatNavigator.startChat(act.self, info.getId(), 0);
    }
}
