/*
 * BottomTab variant that inflates bottom_tab_middle instead, keeping all of BottomTab's view
 * lookups.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;

import com.calnonia.ismpbc.R;

public class BottomTabMiddle extends BottomTab {

	public BottomTabMiddle(Context context) {
		super(context);
	}

	@Override
	protected int getInfalteLayoutId() {
		return R.layout.bottom_tab_middle;
	}

}
