/*
 * Shows the benefit-code screen. The layout comes from getLayoutId2, and bindViews sets up the top
 * bar, whose left button closes the screen.
 */
package com.calnonia.ismpbc.equity;

import android.view.View;
import android.widget.AdapterView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

public class BenefitCodeAct extends BaseActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void bindViews(View freeTipView) {
		Topbar topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle("权益码");
		topbar.setButtonIcons(0, 0, 0);
		topbar.setButtonTexts("", "", "");
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onLeftClick(View btn) {
				// The left top bar button is the back action here: it ends this activity.
				finish();
			}

			@Override
			public void onRightClick(View btn) {

			}

			@Override
			public void onTitleClick(View btn) {

			}
		});
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.equity_benefit_code;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
