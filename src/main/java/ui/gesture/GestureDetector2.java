/*
 * Contract for touch detectors that turn MotionEvents into gesture-listener callbacks.
 */
package ui.gesture;

import android.view.MotionEvent;

public interface GestureDetector2 {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isInProgress();

    void setGestureListener(OnGestureListener listener);
}
