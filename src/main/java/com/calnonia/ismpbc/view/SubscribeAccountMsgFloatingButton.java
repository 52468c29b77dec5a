/*
 * Shows an account's logo with an unread badge and, once setData is given the account, opens on
 * tap either the account's note list for managers or the tapping person's own note session.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.SubscribeAccountNoteListAct;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.WidgetUtil;

/**
 * Floating button of a subscription account that opens its notes; a badge shows how many
 * notes are unread.
 */
public class SubscribeAccountMsgFloatingButton extends FrameLayout {

    private CircularLogoImage logoView;
    private TextView badgeView;

    public SubscribeAccountMsgFloatingButton(Context context) {
        super(context);
        init();
    }

    public SubscribeAccountMsgFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_subscribe_account_msg_floating_button, this, true);
        logoView = (CircularLogoImage) findViewById(R.id.floating_logo);
        badgeView = (TextView) findViewById(R.id.floating_badge);
        // The badge stays hidden until setUnreadCount reports a positive total.
        badgeView.setVisibility(GONE);
    }

    public void setData(final AldeRioInfo homeInfo) {
        // A null account leaves the previous logo and click handler in place.
        if (homeInfo != null) {
            logoView.loadLogo(getContext(), homeInfo.getLogo(), CircularLogoImage.STYLE_PLAIN);
            // the account's managers read its talks with every person; a person opens his own talk
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (homeInfo.isAboveManager()) {
                        Intent intent = new Intent(getContext(), SubscribeAccountNoteListAct.class);
                        // Passes the account id to the list screen under this extra key.
                        intent.putExtra("BUNDLE_KEY_HOME_ID", homeInfo.getId());
                        ActivityNavigator.startActivity(getContext(), intent);
                    } else {
                        WidgetUtil.openHomeNoteSession(getContext(), homeInfo, 0L);
                    }
                }
            });
        }
    }

    /**
     * Shows unread plus extra in the badge, "99+" above 99; returns the shown total.
     */
    public int setUnreadCount(int unread, int extra) {
        // Negative inputs count as zero: unread 120 and extra -5 give 120, shown as "99+", and 120
        // is returned uncapped, while 0 and 0 hide the badge.
        int total = Math.max(0, unread) + Math.max(0, extra);
        badgeView.setVisibility(total > 0 ? VISIBLE : GONE);
        badgeView.setText(total > 99 ? "99+" : String.valueOf(total));
        return total;
    }
}
