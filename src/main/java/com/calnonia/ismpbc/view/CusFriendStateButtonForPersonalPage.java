/*
 * Personal-page button that shows either a chat entry or an add-friend entry for a contact.
 * bindFriendState hides it for a null contact or the current user; otherwise it labels the button
 * from the contact's friend flag and installs a click handler. The click checks the flag again,
 * opening a chat when it is 1. Any other value starts AddFriendActivity with the account id and
 * the source string set through setSource.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.AddFriendActivity;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.ChatNavigator;

public class CusFriendStateButtonForPersonalPage extends CusFollowStateButton {
    /**
     * Passed as the 'source' extra to AddFriendActivity; it stays '0' unless setSource is called
     * before the click.
     */
    private String source = "0";

    public CusFriendStateButtonForPersonalPage(Context context) {
        super(context);
    }

    public CusFriendStateButtonForPersonalPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusFriendStateButtonForPersonalPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected int getInflateLayout() {
        return R.layout.layout_cus_follow_state_button_for_personal_page;
    }

    /**
     * Returns true only when friendFlag is exactly 1, and false when the button is hidden. Both
     * states keep the solid background and differ only in text and text color.
     */
    public boolean bindFriendState(final CloudContact contact) {
        try {
            if (contact == null ||
                    GroupApplication.getInstance2().getUserId() == contact.getAccountId()) {
                setVisibility(GONE);
                return false;
            } else {
                setVisibility(VISIBLE);
            }

            boolean isFriend = contact.getFriendFlag() == 1;
            if (isFriend) {
                textView.setTextColor(getContext().getResources().getColor(R.color.public_txt_color_666666));
                textView.setText("聊天");
                backgroundView.setBackgroundResource(R.drawable.cus_follow_state_button_bg_solid);
            } else {
                textView.setTextColor(getContext().getResources().getColor(R.color.white));
                textView.setText("+好友");
                backgroundView.setBackgroundResource(R.drawable.cus_follow_state_button_bg_solid);
            }
            return isFriend;
        } finally {
            // Set in finally so every path, including the hidden early return, gets a handler
            // bound to this contact.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs an Activity context; a true result from checkLoggedIn ends the click.
                    if (WidgetUtil.checkLoggedIn((Activity) getContext())) {
                        return;
                    }
                    addFriendOrChat(contact);
                }
            });
        }
    }

    /**
     * Reads the flag again at click time instead of trusting the label painted at bind time.
     */
    private void addFriendOrChat(CloudContact contact) {
        if (contact == null) {
            return;
        }
        boolean isFriend = contact.getFriendFlag() == 1;
        if (isFriend) {
            ChatNavigator.startGroupChatDefault(getContext(), contact.getAccountId(), 0, 1);
        } else {
            Intent intent = new Intent(getContext(), AddFriendActivity.class);
            intent.putExtra("accountId", contact.getAccountId());
            intent.putExtra("source", source);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void setUnClickableColorResId(int resId) {
        this.unclickableColorResId = resId;
    }

    /**
     * Read when the click happens, so it can still be changed after binding.
     */
    public void setSource(String source) {
        this.source = source;
    }

}
