/*
 * A CusRedPointView that replaces the backgrounds for the no-count, circle and oval styles with
 * grey drawables and uses its own text colour; everything else comes from the parent class.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import app.res.ColorRes;
import app.res.DrawableRes;

public class CusBlackPointView extends CusRedPointView {
	@Override
	protected int getNoCountStyleBgRes() {
		return DrawableRes.p_no_count_gray_stroke_with_offset;
	}

	@Override
	protected int getCircleStyleBgRes() {
		return DrawableRes.p_count_gray;
	}

	@Override
	protected int getOvalStyleBgRes() {
		return DrawableRes.p_count_gray;
	}


	public CusBlackPointView(Context context) {
		super(context);
	}

	public CusBlackPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusBlackPointView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@Override
	protected int getTextColorInt() {
		return context.getResources().getColor(ColorRes.blackzi);
	}
}
