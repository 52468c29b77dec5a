/*
 * Sends a text passed in by the caller to one recent chat chosen from the list inherited from
 * SelectTransmitTargetAct. After the user confirms, the chosen model's uid is split into the
 * target account, the group and an optional show flag. An IM message is built from these parts and
 * handed to MessageSender, and then the screen closes.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.account.BaseApplication;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.IM;
import com.calnonia.util.ToastUtil;
import message.MessageSender;

public class SelectNearlyIMChatListAct extends SelectTransmitTargetAct {

    private String sendContent = "";

    @Override
    protected void readIntentArgs(Bundle intentArgs) {
        // Read before the base class handles the rest of the arguments; Bundle.getString yields
        // null when the key is absent.
        sendContent = intentArgs.getString("KEY_CONTENT");
        super.readIntentArgs(intentArgs);
    }

    @Override
    protected void onItemClick(final AbsModel model) {
        new EditDialog.DialogBuilder(self)
                .setMessage("确定发送给 " + model.getName())
                .setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View button) {
                        try {
                            // The uid is underscore-separated as account_group with an optional
                            // third flag. For example, "1001_0_2" gives toAid 1001, groupId 0 and
                            // showFlag 2, while "1001_0" leaves showFlag at 0.
                            String modelUid = model.getModelUid();
                            long toAid = Long.parseLong(modelUid.split("_")[0]);
                            long groupId = Long.parseLong(modelUid.split("_")[1]);

                            int showFlag = 0;
                            String[] uidPiece = modelUid.split("_");
                            if (uidPiece.length > 2) showFlag = Integer.parseInt(modelUid.split("_")[2]);
                            IM im = new IM();

                            im.setSendToNet(true);
                            im.setAccountId(BaseApplication.getInstance().getUserId());
                            im.setFromAccount(BaseApplication.getInstance().getUserId());
                            im.setImGroupId(groupId);
                            im.setRoomType(0);
                            im.setToAccount(toAid);
                            im.setFileType(0);
                            im.setDate(System.currentTimeMillis());
                            im.setMsg(sendContent);
                            im.setShowFlagNew(showFlag);
                            im.setStatus(0);
                            // The thread id is derived from the message, so it is set after the
                            // other fields are filled.
                            im.setGroupId(ImThreadManager.getOrCreateThreadId(self, im, 0));

                            MessageSender.getInstance().send(self, 6, im);

                            ToastUtil.show("发送成功");
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showWithContext(self, "转发数据异常");
                        }
                    }
                })
                .create()
                .show();

    }

    @Override
    protected void setupTopbar(Topbar bar) {
        // Set before delegating so that the base top bar setup uses this title.
        title = "最近聊天";
        super.setupTopbar(bar);
    }
}
