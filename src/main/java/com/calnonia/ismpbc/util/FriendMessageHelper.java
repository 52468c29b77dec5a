package com.calnonia.ismpbc.util;

import android.content.Intent;
import android.text.TextUtils;

import app.account.BaseApplication;
import app.sync.ContactCache;

import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImThreadManager;

import org.greenrobot.eventbus.EventBus;

public class FriendMessageHelper extends ImDbHelper {

    public static void addFriendAddedNotice(long accountId, String accountName) {
        addFriendSystemMessage(accountId, accountName, null, 0);
    }

    /**
     * 生成系统消息并添加到消息数据库；
     */
    public static void addFriendSystemMessage(long accountId, String accountName, String systemMessageContent, long systemMessageTime) {

        //如果对方不是好友，则将对方加入到好友请求列表
        if (!ContactHelper.isFriend(accountId)) {
            CloudContact cc = new CloudContact();
            cc.setAccountId(accountId);
            cc.setName(accountName);
            ContactCache.getInstance().addPendingContact(cc);
        }

        long systemMessageTime2 = systemMessageTime;
        if (systemMessageTime2 == 0) {
            systemMessageTime2 = System.currentTimeMillis();
        }
        String systemMessageContent2 = String.format("你已添加了%s为%s，现在可以开始聊天了，%s", accountName, "好友", BaseApplication.getInstance().getString(R.string.politics_warning));
        if (!TextUtils.isEmpty(systemMessageContent)) {
            systemMessageContent2 = systemMessageContent;
        }

        IM im = ImDbHelper.createSystemIm(BaseApplication.getInstance(), systemMessageContent2, systemMessageTime2);
        im.setFromAccount(accountId);
        im.setFromAccountName(accountName);
        im.setFileType(0);
        im.setNeedUpdateGroupLastContent(false);
        im.setmType(0);
        im.setShowFlagNew(1);
        im.setForceUpdateShowFlagNew(true);
        final long gid = ImThreadManager.getOrCreateThreadId(BaseApplication.getInstance(), im, 99);
        im.setGroupId(gid);
        ImDbHelper.saveIm(BaseApplication.getInstance(), im);
        Intent msgIntent = new Intent("com.calnonia.lx.help.group.ACTION_UPDATE_SHOW_FLAG_NEW");
        msgIntent.putExtra("aid", accountId);
        msgIntent.putExtra("showFlagNew", 1);
        EventBus.getDefault().post(msgIntent);
    }

    public static void addFriendAcceptedMessage(long accountId, String accountName, long timestamp) {
        String content = String.format("%s通过了你的%s请求，%s", accountName, "好友", BaseApplication.getInstance().getString(R.string.politics_warning));
        addFriendSystemMessage(accountId, accountName, content, timestamp);
    }

}
