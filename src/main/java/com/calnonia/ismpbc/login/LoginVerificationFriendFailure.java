/*
 * Shows why the friend check failed. It reads `mobile` and `isFriendEnough` from the intent and
 * closes at once when `mobile` is empty. `bindViews` then sets the title, makes back close the
 * screen, and picks the reason text and whether the alternative-options layout shows.
 */
package com.calnonia.ismpbc.login;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

public class LoginVerificationFriendFailure extends BaseActivity {

	private String mobile = "";

	public Topbar topBar;
	public TextView reasonText;
	public LinearLayout otherStyleLayout;

	/**
	 * Stays false when no extras arrive, which selects the verification-failed text.
	 */
	public boolean friendEnough = false;

	@Override
	protected void readIntentArgs(Bundle args) {
		if (args != null) {
			mobile = args.getString("mobile");
			friendEnough = args.getBoolean("isFriendEnough");
		}
		if (StringUtil.isEmpty(mobile)) {
			showToast("参数异常");
			finish();
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_login_verification_friend_failure;
	}

	@Override
	protected void bindViews(View rootLayout) {
		topBar = (Topbar) findView(R.id.topbar);
		reasonText = (TextView) findView(R.id.tv_reason);
		otherStyleLayout = (LinearLayout) findView(R.id.ll_other_style);
		updateView();
		bindListeners();
	}

	private void bindListeners() {
	}

	private void updateView() {
		topBar.setTitle("好友验证");
		topBar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onRightClick(View btn) {
			}

			@Override
			public void onBackClick(View btn) {
				finish();
			}

			@Override
			public void onTitleClick(View btn) {
			}
		});

		// True hides the other-options layout and shows the not-enough-friends text; false shows
		// the failure text and the layout.
		if (friendEnough) {
			reasonText.setText("你的好友数量不足，无法进行好友验证");
			otherStyleLayout.setVisibility(View.GONE);
		} else {
			reasonText.setText("验证失败");
			otherStyleLayout.setVisibility(View.VISIBLE);
		}
	}
}
