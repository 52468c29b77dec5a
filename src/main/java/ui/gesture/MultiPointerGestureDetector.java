/*
 * Adds multi-touch support to the base drag and fling detection by following one active pointer.
 * Before passing each event to the base class, it updates the active pointer id, switching to the
 * remaining finger when the tracked one lifts. It then converts that id into the index that
 * getActiveX and getActiveY read.
 */
package ui.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

@TargetApi(5)
public class MultiPointerGestureDetector extends BaseGestureDetector {

	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	private int activePointerIndex = 0;

	public MultiPointerGestureDetector(Context context) {
		super(context);
	}

	@Override
	float getActiveX(MotionEvent ev) {
		// An out-of-range index makes getX throw, and the catch falls back to the first pointer's
		// coordinate.
		try {
			return ev.getX(activePointerIndex);
		} catch (Exception e) {
			return ev.getX();
		}
	}

	@Override
	float getActiveY(MotionEvent ev) {
		try {
			return ev.getY(activePointerIndex);
		} catch (Exception e) {
			return ev.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Masking drops the pointer-index bits, so a POINTER_UP for any finger reaches the same
		// case.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			final int pointerIndex = uk.co.senab.photoview.Compat.getPointerIndex(ev.getAction());
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == activePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				// Moving lastX and lastY to the new finger keeps the next move delta from jumping
				// by the distance between the two fingers.
				activePointerId = ev.getPointerId(newPointerIndex);
				lastX = ev.getX(newPointerIndex);
				lastY = ev.getY(newPointerIndex);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		}

		// With no active pointer, the index of pointer id 0 is looked up. findPointerIndex gives
		// -1 when that id is absent, which sends the getters to their fallback.
		activePointerIndex = ev
				.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);

		return super.onTouchEvent(ev);
	}
}
