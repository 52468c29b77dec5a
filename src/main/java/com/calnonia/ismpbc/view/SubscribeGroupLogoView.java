package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calnonia.ismpbc.model.AldeRioInfo;

import java.util.ArrayList;

/**
 * Logo of a subscription group: its own logo when it has one, otherwise the logos of its chat
 * groups side by side.
 */
public class SubscribeGroupLogoView extends LinearLayout {

    private static final int MAX_LOGOS = 4;

    public SubscribeGroupLogoView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SubscribeGroupLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(AldeRioInfo info) {
        ArrayList<String> urls = new ArrayList<String>();
        if (info != null) {
            if (info.getLogo() != null && info.getLogo().length() > 0) {
                urls.add(info.getLogo());
            } else {
                urls.addAll(info.getChatGroupLogos());
            }
        }
        LinearMultiLogoView.fillLogos(this, urls, MAX_LOGOS);
    }
}
