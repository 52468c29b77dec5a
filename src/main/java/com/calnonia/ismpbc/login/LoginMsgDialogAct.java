/*
 * Full-screen activity styled as a one-button alert. readIntentArgs takes the message from the
 * "msg" extra and the title from "strTitle", using the R.string.info text when the title is empty.
 * initViews then fills the layout; button2 ends up hidden, so only the OK button shows, and it
 * closes the activity.
 */
package com.calnonia.ismpbc.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

public class LoginMsgDialogAct extends BaseActivity {

	// 内容标签
	private String message = "";
	// 标题
	private String title = "";

	@Override
	protected void bindViews(View view) {
		initViews();
	}

	public void initViews() {
		TextView alertTitle = (TextView) findView(R.id.alertTitle);
		// 内容标签
		TextView messageTv = (TextView) findView(R.id.message);
		messageTv.setVisibility(View.VISIBLE);
		// 按钮
		Button button1 = (Button) findView(R.id.button1);

		button1.setText(R.string.ok);

		Button button2 = (Button) findView(R.id.button2);
		button2.setText(R.string.cancel);
		button2.setVisibility(View.VISIBLE);

		// This later call overrides the VISIBLE set just above, so the cancel button is hidden.
		button2.setVisibility(View.GONE);
		button1.setBackgroundResource(R.drawable.selector_lx_dialog_single);

		// 设置标题
		alertTitle.setText(title);

		// 设置内容
		messageTv.setText(message);

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_login_msg;
	}
	
	@Override
	protected void readIntentArgs(Bundle bundle) {
		// Reads the launching intent directly and ignores the bundle argument.
		message = getIntent().getStringExtra("msg");
		title = getIntent().getStringExtra("strTitle");

		if (StringUtil.isEmpty(title)) {
			title = getString(R.string.info);
		}
		
	}

}
