/*
 * Turns a single-pointer touch stream into drag and fling callbacks on an OnGestureListener.
 * ACTION_DOWN records the start point and opens a VelocityTracker. Moves are ignored until the
 * finger has travelled touchSlop from that point; after that, each move reports its delta and
 * advances the reference point. On ACTION_UP, a drag whose faster axis reaches the minimum fling
 * velocity also reports a fling, and both UP and CANCEL release the tracker. getActiveX and
 * getActiveY are hooks that a subclass overrides to follow a chosen pointer.
 */
package ui.gesture;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class BaseGestureDetector implements GestureDetector2 {

    protected OnGestureListener listener;
    /**
     * Reference point for deltas. It is package-private so a subclass can reset it when the
     * tracked pointer changes.
     */
    float lastX, lastY;
    final float touchSlop;
    final float minFlingVelocity;
    private VelocityTracker velocityTracker;
    private boolean isDragging;

    public BaseGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void setGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }
    @Override
    public boolean isInProgress() {
        // No multi-touch gesture is tracked here, so this always reports false.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Each gesture gets a fresh tracker, which UP or CANCEL recycles.
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                } else {
                    Log.i("CupcakeGestureDetector", "Velocity tracker is null");
                }

                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - lastX, dy = y - lastY;

                // Until dragging starts, lastX and lastY stay at the down point, so the slop test
                // measures total travel. With touchSlop 8, a move of dx 6 and dy 6 gives about
                // 8.49, which starts the drag and reports onDrag(6, 6).
                if (!isDragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (isDragging) {
                    // The listener must be set before the first drag, since onDrag is called
                    // without a null check. Later deltas are measured from the previous reported
                    // move.
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (isDragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(ev);
                        lastY = getActiveY(ev);

                        // Compute velocity within the last 1000ms
                        velocityTracker.addMovement(ev);
                        // Passing 1000 gives velocities in pixels per second, the same units as
                        // the scaled minimum fling velocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity is greater than minVelocity, call
                        // listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocities are passed negated, so a leftward swipe arrives as a
                            // positive velocityX.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }
        return true;
    }

}
