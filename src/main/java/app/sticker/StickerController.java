/*
 * Keeps the show state and frame of one sticker view and forwards its events to at most one
 * listener. show and dismiss return true only when the state actually changes; they then run
 * onInvalidate or onDismiss, which invalidate the view and notify the listener. getFrame computes
 * its rectangle lazily and keeps it until dismissal clears it.
 */
package app.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class StickerController<StickerView extends View & Sticker> implements Overlay2, Overlay2.OverlayListener {
	private OverlayListener listener;

	private boolean showing = false;
	private RectF frame;
	private StickerView view;

	public StickerController(StickerView v) {
		this.view = v;
	}

	@Override
	public <V extends View & Sticker> void onInvalidate(V view) {
		view.invalidate();

		if (listener != null)
			listener.onInvalidate(view);
	}

	@Override
	public void addListener(OverlayListener listener) {
		// Only one listener is held, and a new one replaces the old.
		this.listener = listener;
	}

	@Override
	public <V extends View & Sticker> boolean onIntercept(V view) {
		return listener != null && listener.onIntercept(view);
	}

	@Override
	public void removeListener(OverlayListener listener) {
		// Clears the listener whatever argument is passed.
		this.listener = null;
	}

	/** Overlay2 Implementation **/
	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public boolean dismiss() {
		if (isShowing()) {
			showing = false;
			onDismiss(view);
			return true;
		}

		return false;
	}

	public boolean isIntercepted() {
		return onIntercept(view);
	}

	@Override
	public RectF getFrame() {
		if (frame == null) {
			// Maps the view's bounds into parent coordinates by translating to x and y, then
			// scaling about the pivot: a 100×50 view at (10,20) with pivot (50,25) and scale 2
			// gives the frame (-40,-5,160,95).
			this.frame = new RectF(0, 0, view.getWidth(), view.getHeight());
			float px = view.getX() + view.getPivotX();
			float py = view.getY() + view.getPivotY();

			android.graphics.Matrix m = new android.graphics.Matrix();
			m.setTranslate(view.getX(), view.getY()); // move top left
			m.postScale(view.getScaleX(), view.getScaleY(), px, py);
			m.mapRect(this.frame);
		}

		return frame;
	}

	@Override
	public boolean isShowing() {
		return showing;
	}

	@Override
	public <V extends View & Sticker> void onDismiss(V view) {
		// Dropping the cached frame makes the next getFrame recompute it from the view's current
		// position and scale.
		frame = null;
		view.invalidate();

		if (listener != null)
			listener.onDismiss(view);
	}

	@Override
	public boolean show() {
		if (!isShowing()) {
			showing = true;
			onInvalidate(view);
			return true;
		}

		return false;
	}
}
