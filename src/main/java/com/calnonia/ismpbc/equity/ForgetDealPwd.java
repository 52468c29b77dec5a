/*
 * Forgotten trade password screen. It puts the mobile number of the contact held by
 * BaseApplication into an explanatory message. Its continue button opens the pay-password setup
 * through EquityNavigator with argument 2, then closes itself.
 */
package com.calnonia.ismpbc.equity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

import app.account.BaseApplication;

public class ForgetDealPwd extends BaseActivity {

	private Topbar topbar;
	private TextView numText;
	private Button goonButton;

	private void initView() {
		topbar.setTitle("忘记交易密码");
		topbar.setButtonImages(0, 0, 0);
		topbar.setButtonTexts("", "", "");
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onRightClick(View v) {

			}

			@Override
			public void onMiddleClick(View v) {

			}
		});

		// The %s slot takes getContact2().getMobile(), which is dereferenced directly, so a
		// contact must be present when the screen binds.
		numText.setText(String.format("重置交易密码需要验证身份，验证码已发送至手机：%s，请按提示操作。",
				BaseApplication.getInstance().getContact2().getMobile()));

		goonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish runs right after starting the next screen, so back from the setup screen
				// does not return here.
				EquityNavigator.startSetPayPwd(self, 2);
				finish();
			}
		});

	}

	/**
	 * Looks up the views first because initView dereferences all three fields.
	 */
	@Override
	protected void bindViews(View parentView) {
		topbar = (Topbar) findView(R.id.topbar);
		numText = (TextView) findView(R.id.tv_num);
		goonButton = (Button) findView(R.id.btn_goon);
		initView();
	}

	@Override
	protected void readIntentArgs(Bundle paramBundle) {

	}

	@Override
	protected int getLayoutId2() {
		return R.layout.equity_act_forget_deal_pwd;
	}
}
