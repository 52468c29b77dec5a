/*
 * Adds pinch scaling to the multi-pointer detector. Each touch event goes first to a platform
 * ScaleGestureDetector, whose scale steps reach the inherited listener as onScale(factor, focusX,
 * focusY), and then to the parent's own drag and fling handling. isInProgress answers from the
 * scale detector alone.
 */
package ui.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The detector for Froyo and later: pinch scaling through the platform's ScaleGestureDetector,
 * on top of the multi-pointer drag and fling handling.
 */
public class ModernGestureDetector extends MultiPointerGestureDetector {

    private final ScaleGestureDetector scaleDetector;

    public ModernGestureDetector(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite factor is not reported; returning false makes the platform
                // detector measure the next step from the last accepted span.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if (listener != null) {
                    listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the gesture go on to onScale calls.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
    }

    @Override
    public boolean isInProgress() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees every event first and its result is ignored; the caller gets the
        // parent's return value.
        scaleDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
