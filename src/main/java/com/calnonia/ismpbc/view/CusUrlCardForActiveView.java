/*
 * A URL card variant that reuses CusUrlCardView and changes only the layout resource.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnonia.ismpbc.R;

public class CusUrlCardForActiveView extends CusUrlCardView {

	public CusUrlCardForActiveView(Context context) {
		super(context);
	}

	public CusUrlCardForActiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusUrlCardForActiveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Returns the layout resource id for the active-feed card.
	 */
	@Override
	protected int getInflateLayout() {
		return R.layout.layout_cus_url_card_for_active;
	}
}
