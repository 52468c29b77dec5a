/*
 * Screen for changing the security password, with three masked inputs for the old, new and
 * confirmed values. The top bar's right text button runs submitPassword, which checks the inputs
 * in a fixed order and stops at the first failure with a toast. When every check passes, it closes
 * the screen.
 */
package com.calnonia.ismpbc.equity;

import android.os.Bundle;
import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.login.LoginEditLayout;
import com.calnonia.util.StringUtils;

import app.account2.AccountApi;

public class EquityModifyPasswordAct extends BaseActivity {

	/**
	 * Hold the trimmed values read by the last submitPassword call.
	 */
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;
	private LoginEditLayout oldPasswordLayout;
	private LoginEditLayout newPasswordLayout;
	private LoginEditLayout confirmPasswordLayout;
	private Topbar topbar;

	/**
	 * Checks run in order: old password not empty, new password not empty, new password accepted
	 * by AccountApi.isValidPassword, then new equals confirm. An empty old field is reported first
	 * even when the others also fail.
	 */
	private void submitPassword() {
		// Values are trimmed, so input made only of spaces counts as empty, and leading or
		// trailing spaces never take part in the comparison.
		oldPassword = oldPasswordLayout.getEditText().getText().toString().trim();
		newPassword = newPasswordLayout.getEditText().getText().toString().trim();
		confirmPassword = confirmPasswordLayout.getEditText().getText().toString().trim();
		if (StringUtils.isEmpty(oldPassword)) {
			showToast("请输入旧的安全密码");
			oldPasswordLayout.getEditText().requestFocus();
			return;
		}
		if (StringUtils.isEmpty(newPassword)) {
			showToast("请输入安全密码");
			newPasswordLayout.getEditText().requestFocus();
			return;
		}
		// Unlike the empty and mismatch failures, this one does not move focus to a field.
		if (!AccountApi.isValidPassword(newPassword)) {
			showToast("密码不符合规范");
			return;
		}
		// Exact, case-sensitive comparison of trimmed strings; an empty confirm needs no separate
		// check because it already differs from the non-empty new value.
		if (!newPassword.equals(confirmPassword)) {
			showToast("两次密码不一致");
			confirmPasswordLayout.getEditText().requestFocus();
			return;
		}
		finish();
	}

	/**
	 * Views must be looked up before initInputs and initTopbar, which dereference them.
	 */
	@Override
	protected void bindViews(View parentView) {
		topbar = (Topbar) findView(R.id.topbar);
		oldPasswordLayout = (LoginEditLayout) findView(R.id.cv_single_old);
		newPasswordLayout = (LoginEditLayout) findView(R.id.cv_single_new);
		confirmPasswordLayout = (LoginEditLayout) findView(R.id.cv_single_confirm);
		initInputs();
		initTopbar();
	}


	public void initTopbar() {
		topbar.setTitle("安全密码");
		topbar.setButtonImages(0, 0, 0);
		topbar.setButtonsVisible(true, false, true);
		// The right button shows this text label, and its click runs submitPassword through the
		// listener below.
		topbar.setButtonTexts("", "", "完成");
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick(View btn) {
				finish();
			}

			@Override
			public void onRightClick(View btn) {
				submitPassword();
			}

			@Override
			public void onMiddleClick(View btn) {

			}
		});
	}

	public void initInputs() {
		oldPasswordLayout.setIcon(R.drawable.login_icon_password);
		oldPasswordLayout.getEditText().setHint("请输入旧的安全密码");
		oldPasswordLayout.setRightImg(R.drawable.login_icon_reg_hide_pwd);
		// Each of the three layouts gets the same icon, hide-password image and password mode;
		// only the hints differ.
		oldPasswordLayout.setPasswordMode();
		newPasswordLayout.setIcon(R.drawable.login_icon_password);
		newPasswordLayout.getEditText().setHint("请输入新的安全密码");
		newPasswordLayout.setRightImg(R.drawable.login_icon_reg_hide_pwd);
		newPasswordLayout.setPasswordMode();
		confirmPasswordLayout.setIcon(R.drawable.login_icon_password);
		confirmPasswordLayout.getEditText().setHint("请再次输入新的安全密码");
		confirmPasswordLayout.setRightImg(R.drawable.login_icon_reg_hide_pwd);
		confirmPasswordLayout.setPasswordMode();
	}

	/**
	 * Back closes the screen directly, the same as the top bar's left button, with no check of
	 * entered text.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void readIntentArgs(Bundle paramBundle) {

	}

	@Override
	protected int getLayoutId2() {
		return R.layout.equity_act_modify_password;
	}
}
