/*
 * Shows the first step of password recovery: a top bar whose left button closes the screen, a
 * mobile number field with a clear icon, and a submit row that opens FindPwd1 with the "isLogin"
 * extra set to true.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.login.FindPwd1;

/**
 * 找回密码 step 1
 */
public class SettingFindPwd1 extends BaseActivity {

	@Override
	protected int getLayoutId2() {
		return R.layout.act_setting_find_pwd1;
	}

	@Override
	protected void bindViews(View contentView) {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitle("找回密码");
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onClickTitle(View v) {
			}

			@Override
			public void onClickLeftButton(View v) {
				finish();
			}

			@Override
			public void onClickRightButton(View v) {
			}
		});

		final EditText mobile = (EditText) findView(R.id.mobile);
		final ImageView clear = (ImageView) findView(R.id.clear);
		// The clear icon starts hidden. The text watcher below shows it, and only a tap on the
		// icon hides it again, after emptying the field.
		clear.setVisibility(View.GONE);

		// The listener captures the final locals mobile and clear, so the click can reach both
		// views without fields.
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile.setText("");
				clear.setVisibility(View.GONE);
			}
		});

		mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters just inserted. A pure deletion reports count
				// 0, so it never shows the icon and never hides it either.
				if (count > 0) {
					clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The whole rl_submit row is the tap target. Each tap starts a new FindPwd1 and leaves
		// this screen on the back stack.
		findView(R.id.rl_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = mobile.getText().toString();
				Intent intent = new Intent(self, FindPwd1.class);
				intent.putExtra("isLogin", true);
				startActivity(intent);
			}
		});

	}
}
