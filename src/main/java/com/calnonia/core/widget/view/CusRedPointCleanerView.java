package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Layer over the chat list on which an unread badge is dragged away to clear it. While a badge is
 * dragged the layer is blocked, and the views under it leave the gesture alone.
 */
public class CusRedPointCleanerView extends FrameLayout {

    /** A parent that stops intercepting touches while a badge or popup needs them. */
    public interface RedPointInterceptView {
        void changeInterceptState(boolean blockIntercept);
    }

    private boolean blocked;

    public CusRedPointCleanerView(Context context) {
        super(context);
    }

    public CusRedPointCleanerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True while a badge is being dragged. */
    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                blocked = getChildCount() > 0;
                return blocked;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                blocked = false;
                return true;
            default:
                return blocked;
        }
    }
}
