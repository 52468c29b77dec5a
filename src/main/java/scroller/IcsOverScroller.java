/*
 * OverScroller-based scroller for API 14 and up, whose computeScrollOffset calls the wrapped
 * scroller once and skips the parent's pending-restart step.
 */
package scroller;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(14)
public class IcsOverScroller extends OverScrollerImpl{

	public IcsOverScroller(Context ctx) {
		super(ctx);
	}

	@Override
	public boolean computeScrollOffset(){
		return scroller.computeScrollOffset();
	}

}
