package com.calnonia.core.widget.view;

import android.content.Context;

/**
 * The group logo builder DialogFactory hands out.
 */
public class CustomDialogBuilder extends DialogBuilder {

    public CustomDialogBuilder(Context context) {
        super(context);
    }
}
