/*
 * Adapts the group chat conversation screen to subscription groups. It skips history loading and
 * updates the bottom bar once the parent has built its views. It sends the contact-detail action
 * to the subscription group settings page. It opens an organisation when a type 34 message is
 * tapped.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;

import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.IM;

import org.json.JSONObject;

public class SubscribeGroupIMConverDetailsAct extends TalkGroupIMConverDetailsActivity {

    @Override
    protected void loadHistoryInfo() {
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        // Runs after super so the views the parent sets up already exist.
        updateBottomBar();

    }

    @Override
    protected int getHomePrivacy() {
        // Without imForwardList the privacy value falls back to 9.
        if (imForwardList == null)
            return 9;
        return imForwardList.getPrivacy();
    }

    /** A subscription group's settings are its own page, which reads the group as an organisation id. */
    @Override
    protected void openContactDetail() {
        Intent intent = new Intent(self, SubscribeGroupSettingDetailAct.class);
        intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", chatRoomId);
        ActivityNavigator.startActivity(self, intent);
    }

    @Override
    public void showNewMessageTip() {

    }

    @Override
    public boolean handleMessageClick(IM im) {
        // For file type 34 the message carries a home object under forwardHome8Rmsg, and its id is
        // opened. Returning true marks the click as handled, so the parent's handling is skipped.
        if (im.getFileType() == 34) {
            JSONObject joMsgCntnt = im.getExtJsonNode("forwardHome8Rmsg", "home", JSONObject.class);
            WidgetUtil.openOrganization(context, joMsgCntnt.optLong("id"));
            return true;
        } else return super.handleMessageClick(im);
    }


}
