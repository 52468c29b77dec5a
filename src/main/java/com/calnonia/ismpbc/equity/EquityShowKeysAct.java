/*
 * Key display screen with a transparent top bar whose right text button opens the bill list
 * through EquityNavigator. It overrides initStatusBar to make the status bar translucent for the
 * top bar and switch to a light status bar. It also looks up the asset and key text views from its
 * layout.
 */
package com.calnonia.ismpbc.equity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

public class EquityShowKeysAct extends BaseActivity {

	private Topbar topbar;
	private View headerView;

	/**
	 * Shows a short toast, then makes the status bar translucent for topbar with an offset
	 * argument of 0 and switches to a light status bar.
	 */
	@Override
	protected void initStatusBar() {
		Toast.makeText(this, "hello", Toast.LENGTH_SHORT).show();
		statusbar.StatusBarHelper.setTranslucentForView(this,0,topbar);
		statusbar.StatusBarHelper.setLightStatusBar(this);
	}

	@Override
	protected void bindViews(View parentView) {
		topbar = (Topbar) findView(R.id.topbar);
		headerView = findView(R.id.view_header);
		TextView assetsText = (TextView) findView(R.id.tv_assets);
		TextView publicKeysText = (TextView) findView(R.id.tv_public_keys);
		TextView privateKeysText = (TextView) findView(R.id.tv_private_keys);

		topbar.setTitle(self.getString(R.string.app_name));
		topbar.setButtonImages(0, 0, 0);
		topbar.setButtonsVisible(true, false, true);
		// Only the right button gets a text label; the left one closes the screen through the
		// listener.
		topbar.setButtonTexts("", "", "明细");
		// Alpha 0 makes the bar fully transparent, so whatever the layout draws beneath it shows
		// through.
		topbar.setBackgroundColor(Color.argb(0,0,0,0));
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick(View btn) {
				self.finish();
			}

			@Override
			public void onRightClick(View btn) {
				EquityNavigator.startBillList(self);
			}

			@Override
			public void onMiddleClick(View btn) {

			}
		});
		initData();
	}

	private void initData() {

	}

	@Override
	protected void readIntentArgs(Bundle paramBundle) {

	}

	@Override
	protected int getLayoutId2() {
		return R.layout.equity_act_show_keys;
	}
}
