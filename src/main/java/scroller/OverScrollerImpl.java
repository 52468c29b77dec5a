/*
 * ScrollerCompat backed by OverScroller. create picks it for API 9 through 13, and IcsOverScroller
 * extends it. Calls forward to the wrapped scroller.
 */
package scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class OverScrollerImpl extends ScrollerCompat{
	private boolean mRestartPending = false;
	/**
	 * Protected so IcsOverScroller can call it directly.
	 */
	protected final OverScroller scroller;

	public OverScrollerImpl(Context ctx){
		scroller = new OverScroller(ctx);
	}

	@Override
	public boolean computeScrollOffset() {
		if(mRestartPending){
			scroller.computeScrollOffset();
			mRestartPending = false;
		}

		return scroller.computeScrollOffset();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		// Unlike LegacyScroller, it passes overX and overY, so the fling may run past the bounds
		// by up to those distances before settling back.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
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
