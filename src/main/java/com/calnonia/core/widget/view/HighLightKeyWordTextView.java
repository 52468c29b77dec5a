/*
 * A TextView held to one line that runs pendingAction, if one is set, after each measure pass.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HighLightKeyWordTextView extends TextView {

	private Runnable pendingAction;

	public HighLightKeyWordTextView(Context context) {
		super(context);
		init(context);
	}

	public HighLightKeyWordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HighLightKeyWordTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setMaxLines(1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		getMeasuredWidth();
		getMeasuredHeight();

		// The action is not cleared after running, so it runs on every measure pass while set.
		if (pendingAction != null) {
			pendingAction.run();
		}
	}
}
