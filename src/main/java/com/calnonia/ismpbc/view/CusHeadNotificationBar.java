/*
 * Renders a top notification bar by inflating a layout that holds a contact avatar and one text
 * line; setData fills both in one call.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;

/**
 * 顶部通知条
 */
public class CusHeadNotificationBar extends FrameLayout {

    private CusPersonLogoView logoView;
    private TextView contentView;

    public CusHeadNotificationBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_head_notification_bar, this);
        logoView = findViewById(R.id.notification_logo);
        contentView = findViewById(R.id.notification_content);
    }

    /**
     * Overwrites both the avatar and the text on every call, so the bar shows the latest contact
     * and message together.
     */
    public void setData(CloudContact contact, String content) {
        logoView.bindContact(contact);
        contentView.setText(content);
    }

    public CusHeadNotificationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CusHeadNotificationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
