/*
 * Detects one vertical swipe per touch and reports it to a listener, along with the start of the
 * touch, a tap and the end. Both onInterceptTouchEvent and onTouchEvent pass events to handle,
 * which keeps downY and triggered across the events of one gesture; ACTION_DOWN resets them. Once
 * a swipe has triggered with lock action on, interception returns true, so the children get a
 * cancel and the cover receives the rest of the gesture.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Cover that watches for a vertical swipe (longer than the trigger range), up to start taking
 * a video or down to close, and tells its listener. With lock action set, the cover keeps the rest of the gesture.
 */
public class CusTakeVideoGestureCover extends FrameLayout {

    /** Told about a swipe longer than the trigger range. */
    public interface GestureDetectListener {
        default void onTouchStart() {
        }

        default void onSlideUp() {
        }

        default void onSlideDown() {
        }

        default void onSingleTap() {
        }

        default void onTouchEnd() {
        }
    }

    private GestureDetectListener listener;
    private int rangeYTrigger;
    private boolean needLockAction = true;
    private float downY;
    private boolean triggered;

    public CusTakeVideoGestureCover(Context context) {
        super(context);
        // The default trigger range is 40 dp.
        setRangeYTriggerDp(40);
    }

    public CusTakeVideoGestureCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRangeYTriggerDp(40);
    }

    public void setGestureDetectListener(GestureDetectListener listener) {
        this.listener = listener;
    }

    public void setRangeYTriggerDp(int dp) {
        // Converts dp to px, rounding half up: 40 dp at density 2.75 gives 110 + 0.5, which
        // truncates to 110 px.
        this.rangeYTrigger = (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setNeedLockAction(boolean needLockAction) {
        this.needLockAction = needLockAction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handle(ev);
        // Children keep the touch until a swipe has triggered, and for good if lock action is off.
        return triggered && needLockAction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handle(ev);
        // Returning true keeps later events of a gesture that reaches the cover coming here.
        return true;
    }

    private void handle(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Each gesture can trigger once, so the flag starts clear on every touch.
                triggered = false;
                if (listener != null) {
                    listener.onTouchStart();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // Any touch that never passed the range counts as a tap, even if it moved a
                    // little.
                    if (!triggered) {
                        listener.onSingleTap();
                    }
                    listener.onTouchEnd();
                }
                break;
            // A cancel ends the touch without a tap.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchEnd();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Only the first crossing fires. Screen Y grows downward, so negative dy is up:
                // with downY 500 and a move to 380, dy is -120; since 120 > 110, onSlideUp fires.
                if (!triggered && Math.abs(dy) > rangeYTrigger) {
                    triggered = true;
                    if (listener != null) {
                        if (dy < 0) {
                            listener.onSlideUp();
                        } else {
                            listener.onSlideDown();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
