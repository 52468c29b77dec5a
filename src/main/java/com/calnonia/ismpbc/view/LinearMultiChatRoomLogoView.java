/*
 * Shows the logos of the given rooms, at most five, through LinearMultiLogoView's shared fillLogos
 * helper.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calnonia.ismpbc.model.AldeRioInfo;

import java.util.ArrayList;

/**
 * A row of chat room logos.
 */
public class LinearMultiChatRoomLogoView extends LinearLayout {

    public LinearMultiChatRoomLogoView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public LinearMultiChatRoomLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * A null list clears the row. Each room adds its logo url in order, so the first five rooms
     * are the ones shown.
     */
    public void setData(ArrayList<AldeRioInfo> rooms) {
        ArrayList<String> urls = new ArrayList<String>();
        if (rooms != null) {
            for (AldeRioInfo room : rooms) {
                urls.add(room.getLogo());
            }
        }
        LinearMultiLogoView.fillLogos(this, urls, LinearMultiLogoView.DEFAULT_MAX);
    }
}
