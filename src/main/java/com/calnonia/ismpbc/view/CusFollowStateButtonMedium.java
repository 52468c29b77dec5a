/*
 * Follow-state button variant that changes only the inflated layout, returning the small
 * follow-button layout resource; all binding and click behaviour is inherited from
 * CusFollowStateButton.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnonia.ismpbc.R;

public class CusFollowStateButtonMedium extends CusFollowStateButton {

    public CusFollowStateButtonMedium(Context context) {
        super(context);
    }

    public CusFollowStateButtonMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusFollowStateButtonMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.layout_cus_follow_state_button_small;
    }

}
