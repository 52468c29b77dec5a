/*
 * Shows the chosen recipients' logos like its parent, but with up to eight logos instead of five.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnonia.core.model.CloudContact;

import java.util.ArrayList;

/**
 * The logos of the people chosen to receive a batch message.
 */
public class LinearMultiLogoViewForSelectBatchIMToWhom extends LinearMultiLogoView {

    /**
     * This is passed to setLogos in place of DEFAULT_MAX, so the ninth recipient and any after it
     * are not shown.
     */
    private static final int MAX_SHOWN = 8;

    public LinearMultiLogoViewForSelectBatchIMToWhom(Context context) {
        super(context);
    }

    public LinearMultiLogoViewForSelectBatchIMToWhom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setData(ArrayList<CloudContact> contacts) {
        setLogos(contacts, MAX_SHOWN);
    }
}
