/*
 * ScrollerCompat backed by the plain Scroller, which create picks below Gingerbread. Each method
 * forwards to the wrapped instance.
 */
package scroller;

import android.content.Context;
import android.widget.Scroller;

/**
 * 兼容旧版本
 */
public class LegacyScroller extends ScrollerCompat{

	private final Scroller scroller;

	public LegacyScroller(Context ctx){
		scroller = new Scroller(ctx);
	}

	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		// Scroller.fling has no overscroll range, so overX and overY are dropped and the fling
		// stops at the min and max bounds.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}

	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

	@Override
	public int getCurrX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrY() {
		return scroller.getCurrY();
	}

	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}
}
