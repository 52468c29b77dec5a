package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Layout that, while blocked, first offers every touch to its listener: a touch the listener
 * takes never reaches the children (used to keep a list still while one of its rows is swiped
 * open).
 */
public class TouchBlockableRelativeLayout extends RelativeLayout {

    public interface BlockedTouchEventListener {
        /** True when the touch was handled and must not go further. */
        boolean blockedTouchEvent(MotionEvent event);
    }

    private boolean touchBlocked;
    private BlockedTouchEventListener blockedTouchEventListener;

    public TouchBlockableRelativeLayout(Context context) {
        super(context);
    }

    public TouchBlockableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchBlockableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchBlocked(boolean touchBlocked) {
        this.touchBlocked = touchBlocked;
    }

    public boolean isTouchBlocked() {
        return touchBlocked;
    }

    public void setBlockedTouchEventListener(BlockedTouchEventListener listener) {
        this.blockedTouchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchBlocked && blockedTouchEventListener != null && blockedTouchEventListener.blockedTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
