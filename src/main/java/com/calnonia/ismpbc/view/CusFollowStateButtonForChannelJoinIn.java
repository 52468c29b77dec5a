/*
 * Channel join button: reuses all the follow and unfollow logic of its parent but paints the
 * states with join wording and its own layout.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnonia.ismpbc.R;

/**
 * Join button of a channel header: "+加入" until the channel is followed, then "已加入".
 */
public class CusFollowStateButtonForChannelJoinIn extends CusFollowStateButton {

    public CusFollowStateButtonForChannelJoinIn(Context context) {
        super(context);
    }

    public CusFollowStateButtonForChannelJoinIn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusFollowStateButtonForChannelJoinIn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getInflateLayout() {
        // This is read during the parent constructor, while the view is being built.
        return R.layout.layout_cus_follow_state_button_for_channel_join_in;
    }

    /**
     * Replaces the parent's painting, so the parent's bind methods show join wording here. The
     * text color and unclickableColorResId are not used; a followed channel gets the gray
     * drawable.
     */
    @Override
    public void setFollow(boolean isFollow) {
        textView.setText(isFollow ? "已加入" : "+加入");
        backgroundView.setBackgroundResource(isFollow ? R.drawable.cus_follow_state_button_gray_bg_solid : R.drawable.cus_follow_state_button_bg_solid);
    }
}
