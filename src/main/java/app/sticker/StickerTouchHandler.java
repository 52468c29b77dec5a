package app.sticker;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

public class StickerTouchHandler {
	/**
	 * Static, so one matrix is shared by every instance. It holds the rotation captured on
	 * ACTION_DOWN.
	 */
	private final static Matrix tempMatrix = new Matrix();

	private View view;

	// keep track of former down event
	private float oldX, oldY;

	public StickerTouchHandler(View v) {
		this.view = v;
	}

	public boolean handleTouch(View v, MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			oldX = e.getX();
			oldY = e.getY();

			tempMatrix.reset();
			tempMatrix.setRotate(v.getRotation());
			return true;
		}

		case MotionEvent.ACTION_MOVE: {
			// compute movement delta based on rotation of v
			// direction of delta pointing from old to current event
			float[] pts = { e.getX() - oldX, e.getY() - oldY };
			// Rotates the touch delta by the view's rotation; e.g. at 90°, (10,0) becomes (0,10).
			tempMatrix.mapPoints(pts);
			v.setTranslationX(view.getTranslationX() + pts[0]);
			v.setTranslationY(view.getTranslationY() + pts[1]);

			return true;
		}
		}

		// Other actions return false and are left unconsumed.
		return false;
	}
}
