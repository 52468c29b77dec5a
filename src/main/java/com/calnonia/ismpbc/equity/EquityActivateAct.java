/*
 * Collects a security password twice, checks it, and requires the user to tick the terms checkbox
 * before the screen closes. bindViews finds the views. setupInputFields configures both password
 * fields and builds the clickable terms sentence. setupTopbarAndButton wires the back action and
 * connects the submit button to submitRegistration. Tapping the bracketed title in the sentence
 * opens a dialog that shows a text file from the app's assets.
 */
package com.calnonia.ismpbc.equity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.account2.AccountApi;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.login.LoginEditLayout;
import com.calnonia.util.StringUtil;

import java.io.InputStream;

public class EquityActivateAct extends BaseActivity {
	private LoginEditLayout cvSinglePassword, cvSingleConfirmPassword;
	private Button btnRegister;
	private Topbar topbar;
	private String password, confirmPassword;

	/**
	 * The dialog text is read from assets again on each tap. The OK button has an empty listener,
	 * so pressing it only dismisses the dialog.
	 */
	private void showTermsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setMessage(readAssetText("terms_of_service.txt"));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/** 校验安全密码 */
	private void submitRegistration() {
		// Both inputs are trimmed, so leading or trailing spaces neither count as content nor
		// break the match check.
		password = cvSinglePassword.getEditText().getText().toString().trim();
		confirmPassword = cvSingleConfirmPassword.getEditText().getText()
				.toString().trim();
		// Checks run in this order: empty, format, match, agreement. The first failure shows a
		// toast and stops, so only an entry that passes all four reaches finish.
		if (StringUtil.isEmpty(password)) {
			showToast("请输入安全密码");
			cvSinglePassword.getEditText().requestFocus();
			return;
		}
		// Format rules live in AccountApi.isValidPassword. The confirmation is not checked against
		// them on its own, because it must equal this value.
		if (!AccountApi.isValidPassword(password)) {
			showToast("密码不符合规范");
			return;
		}

		if (!password.equals(confirmPassword)) {
			showToast("两次密码不一致");
			cvSingleConfirmPassword.getEditText().requestFocus();
			return;
		}
		if (!cb_agree.isChecked()) {
			showToast("未同意用户协议");
			return;
		}

		// On success the screen simply closes. Nothing is stored or sent in this method.
		finish();
	}

	@Override
	protected void bindViews(View freeTipView) {
		this.topbar = (Topbar) findView(R.id.topbar);
		this.btnRegister = (Button) findView(R.id.regGoon);
		this.cvSinglePassword = (LoginEditLayout) findView(R.id.cv_single_mobile);
		this.cvSingleConfirmPassword = (LoginEditLayout) findView(R.id.cv_single_authcode);
		this.tv_agree = (TextView) findView(R.id.tv_agree);
		this.cb_agree = (CheckBox) findView(R.id.cb_agree);
		// tv_agree and cb_agree are assigned above, before setupInputFields builds the agreement
		// text into tv_agree.
		setupInputFields();
		setupTopbarAndButton();
	}

	private TextView tv_agree;
	private CheckBox cb_agree;

	public String readAssetText(String file) {
		AssetManager assetManager = this.getResources().getAssets();
		String txt = "";
		try {
			InputStream is = assetManager.open(file);

			// The buffer is sized from available() and filled with one read, then decoded as
			// UTF-8. On any exception the stack trace is printed and an empty string is returned,
			// so the dialog shows no text.
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			is.read(buffer);
			txt = new String(buffer, "UTF-8");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return txt;
	}

	public void setupAgreementText() {
		String agreementText = "我已认真阅读并同意" + "《示例钱包用户协议》"
				+ "";
		try {
			SpannableString spannable = new SpannableString(agreementText);
			// The span covers the bracketed title. It starts at index 9, after the nine-character
			// lead-in, and ends at 19, after the title's ten characters. Both edges are exclusive,
			// so text inserted at either edge does not join the link.
			spannable.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					showTermsDialog();
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// The link colour comes from a colour resource, and the default underline is
					// switched off.
					ds.setColor(getResources().getColor(
							R.color.public_txt_color_6a70f8));
					ds.setUnderlineText(false);
				}

			}, agreementText.indexOf("《示例钱包用户协议》"), agreementText.indexOf("《示例钱包用户协议》")
					+ "《示例钱包用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A transparent highlight hides the press background on the link. LinkMovementMethod
			// is what lets the ClickableSpan receive taps.
			tv_agree.setHighlightColor(getResources().getColor(
					R.color.transparent));
			tv_agree.setMovementMethod(LinkMovementMethod.getInstance());
			tv_agree.setText(spannable);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the sentence is shown as plain text that cannot be clicked.
			tv_agree.setText(agreementText);
		}
	}

	public void setupTopbarAndButton() {
		topbar.setTitle("激活钱包");
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick(View view) {
				EquityActivateAct.this.finish();
			}

			@Override
			public void onRightClick(View btn) {

			}

			@Override
			public void onTitleClick(View btn) {

			}
		});
		this.btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Every submit runs the full validation chain again from the current field
				// contents.
				EquityActivateAct.this.submitRegistration();
			}
		});
	}

	public void setupInputFields() {
		this.cvSinglePassword.setIcon(R.drawable.login_icon_password);
		this.cvSinglePassword.getEditText().setHint("请输入安全密码");
		this.cvSinglePassword.setRightImg(R.drawable.login_icon_reg_hide_pwd);
		this.cvSinglePassword.setPasswordMode();

		this.cvSingleConfirmPassword
				.setIcon(R.drawable.login_icon_password);
		this.cvSingleConfirmPassword.getEditText().setHint("请再次输入安全密码");
		this.cvSingleConfirmPassword
				.setRightImg(R.drawable.login_icon_reg_hide_pwd);
		this.cvSingleConfirmPassword.setPasswordMode();

		// Runs last, after both fields are set up, and relies on tv_agree already being bound.
		setupAgreementText();
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen directly, without running any checks.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.equity_act_activate;
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
	}
}
