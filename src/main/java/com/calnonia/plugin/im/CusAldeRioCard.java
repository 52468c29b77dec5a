/*
 * Card view that adds nothing of its own: each constructor passes straight to CusIMCardView, so it
 * inflates and behaves exactly like that view.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.util.AttributeSet;

public class CusAldeRioCard extends CusIMCardView {

	public CusAldeRioCard(Context context) {
		super(context);
	}

	public CusAldeRioCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusAldeRioCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
