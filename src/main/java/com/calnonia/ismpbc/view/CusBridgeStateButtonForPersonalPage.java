/*
 * Bridge button for a personal page, built on CusFollowStateButton. updateBridgeState decides from
 * a contact whether the button shows and which label it has, and it installs the click listener in
 * every case. A click first runs the login check. It then opens BridgeFriendAct with a new
 * BridgeBean, shows a pending dialog, or opens a chat, depending on the contact's bridge and its
 * home id.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import app.account.BaseApplication;

import com.calnonia.core.model.BridgeBean;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.BridgeFriendAct;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.ChatNavigator;

public class CusBridgeStateButtonForPersonalPage extends CusFollowStateButton {
    /**
     * Passed as the "source" extra to BridgeFriendAct; it stays "0" until setSource changes it.
     */
    private String source = "0";

    public CusBridgeStateButtonForPersonalPage(Context context) {
        super(context);
    }

    public CusBridgeStateButtonForPersonalPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusBridgeStateButtonForPersonalPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.layout_cus_follow_state_button_for_personal_page;
    }

    private void handleBridgeClick(CloudContact cloudContact) {
        if (null == cloudContact) {
            return;
        }
        BridgeBean bridge = cloudContact.getBridge();
        if (null == bridge) {
            // With no bridge yet, this builds one with the current user as sender and the contact
            // as receiver, then opens the request screen.
            Intent intent = new Intent(getContext(), BridgeFriendAct.class);
            BridgeBean bridgeBean = new BridgeBean();
            bridgeBean.setSaid(BaseApplication.getInstance().getUserId());
            bridgeBean.setsProfileSimple(BaseApplication.getInstance().getContact2());
            bridgeBean.setRaid(cloudContact.getAccountId());
            bridgeBean.setrProfileSimple(cloudContact);
            // The passed contact itself now holds this bridge, so later getBridge() calls on it no
            // longer return null.
            cloudContact.setBridge(bridgeBean);
            intent.putExtra("INTENT_PERSON_INFO", cloudContact);
            intent.putExtra("intent_type", "intent_type_person_page");
            intent.putExtra("source", source);
            getContext().startActivity(intent);
        } else {
            // Home id 0 shows a dialog with a single OK button, and a home id above 0 opens a chat
            // with that id. A negative id does nothing.
            if (bridge.getHomeId() == 0)
                new EditDialog.DialogBuilder(getContext()).setTitle("提示").setMessage("您的搭桥申请正在处理中，请稍后...")
                        .setOkButton("确定", (dialog, which) -> dismissDialog(dialog, which)).setHideCancelButton(true).create().show();
            else if (bridge.getHomeId() > 0)
                ChatNavigator.startChatWithIndex(getContext(), bridge.getHomeId(), 0, 0, 0);
        }
    }

    /**
     * The second parameter is ignored; the click only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, View v) {
        dialog.dismiss();
    }

    private void onBridgeButtonClick(CloudContact cloudContact, View v) {
        // When checkLoggedIn returns true, the click stops here. The context must be an Activity
        // for the cast.
        if (WidgetUtil.checkLoggedIn((Activity) getContext())) {
            return;
        }
        handleBridgeClick(cloudContact);
    }

    public boolean updateBridgeState(CloudContact contact) {
        try {
            // The button shows only for a non-null contact who is not the current user, whose
            // strange flag is not 1 and whose getMinDepth(1) is not 1. Otherwise it is hidden.
            if (contact != null
                    && GroupApplication.getInstance2().getUserId() != contact.getAccountId()
                    && contact.getStrangeFlag() != 1
                    && contact.getMinDepth(1) != 1) {
                setVisibility(View.VISIBLE);
                BridgeBean bridgeBean = contact.getBridge();
                if (bridgeBean == null) {
                    // Example: a bridge with home id 0 shows "搭桥申请中" and one with home id 5 shows
                    // "去沟通". A negative id keeps the previous text.
                    stateText.setText("求搭桥");
                } else {
                    if (bridgeBean.getHomeId() == 0) {
                        stateText.setText("搭桥申请中");
                    } else if (bridgeBean.getHomeId() > 0) {
                        stateText.setText("去沟通");
                    }
                }
                stateView.setBackgroundResource(R.drawable.cus_follow_state_button_bg_solid);
                return false;
            } else {
                setVisibility(View.GONE);
            }
        } finally {
            // Runs on both paths, even for a null contact, which handleBridgeClick then ignores.
            setOnClickListener(v -> onBridgeButtonClick(contact, v));
        }
        // The result is false in every case.
        return false;
    }

    public void setSource(String fromSource) {
        source = fromSource;
    }

    @Override
    public void setUnClickableColorResId(int unClickableColorResId) {
        // Only stores the id in the inherited field.
        this.unclickableColorResId = unClickableColorResId;
    }
}
