/*
 * List view that never scrolls by touch but still lets taps select rows. dispatchTouchEvent
 * swallows every move event and passes down, up and cancel events through. On down it records the
 * row under the finger, so that a release over another row can be turned into a cancel.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollDisabledListView extends ListView {
    /**
     * Row under the finger at the last ACTION_DOWN, or ListView.INVALID_POSITION when the touch
     * began outside any row.
     */
    private int mDownPosition;

    public ScrollDisabledListView(Context context) {
        super(context);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Consumed without being passed on, so neither the list nor its rows see drag
                // motion and no scrolling starts.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling over a different row than the DOWN row clears the pressed
                // state and reaches the list as a cancel, so no item click fires.
                if (pointToPosition((int) ev.getX(), (int) ev.getY()) != mDownPosition) {
                    // A copy is changed to a cancel so the original event is left intact; the copy
                    // is recycled right after use.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    setPressed(false);
                    invalidate();
                    return true;
                }
                return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

}
