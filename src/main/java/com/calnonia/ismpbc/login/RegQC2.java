/*
 * Second registration screen: the user sets a password for a mobile number and verification code
 * that arrive with the launching intent. Tapping the register button first asks for phone-state
 * permission; only a grant leads to password validation and the register request. A successful
 * registration is followed at once by a login with the same mobile and password, and a successful
 * login saves the session and opens the profile-completion screen. The mobile, authCode and
 * password fields carry data between these steps: the first two come from readIntentArgs, and
 * password is set only in validateAndRegister, so the whole chain must start there.
 */
package com.calnonia.ismpbc.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.account2.AccountApi;
import analytics.Analytics;
import http.ApiCallback;
import com.calnonia.util.ToastUtil;

public class RegQC2 extends BaseActivity {
	private Topbar topbar;
	private LoginEditLayout passwordInput;
	private LoginEditLayout mobileInput;
	private TextView agreementText;
	private TextView loginLink;
	private Button registerButton;
	private String mobile;
	private String password;
	private String authCode;
	/**
	 * referrer, sourceType and inviteCode keep these defaults and are only read when they are
	 * passed to AccountApi.register.
	 */
	private String referrer = "";
	private int sourceType = 0;
	private String inviteCode = "";

	@Override
	public void onBackPressed() {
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
	protected void readIntentArgs(Bundle intentArgs) {
		// Both extras are read from getIntent() rather than the bundle parameter, and a missing
		// extra leaves its field null.
		mobile = getIntent().getStringExtra("intent_arg_reg_mobile");
		authCode = getIntent().getStringExtra("intent_arg_reg_authcode");
	}

	private void openPerfectInformation() {
		Intent i = new Intent(self, RegPerfectInformationAct.class);
		i.putExtra("intent_arg_reg_mobile", mobile);
		i.putExtra("intent_arg_reg_password", password);
		startActivity(i);
		finish();
	}

	/**
	 * Parses the login response. Only "ok" true saves the login and moves on; anything else,
	 * including unparsable JSON or an exception before handled is set, goes to
	 * LoginDlg.handleLoginError with the parsed code. For example, {"ok":false,"code":5} passes
	 * code 5, and malformed text passes the initial 0.
	 */
	private void handleRegCheckResult(String result) {
		int code = 0;
		boolean validate = false;
		boolean handled = false;
		JSONObject rep = null;
		try {
			rep = new JSONObject(result);
			code = rep.optInt("code");
			validate = rep.optBoolean("ok");
			rep.optString("msg");
			if (validate) {
				// The password saved here and sent on as an extra is the trimmed value taken in
				// validateAndRegister.
				AccountApi.saveLogin(self, mobile, password, rep, 0, true);
				openPerfectInformation();
				handled = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!handled) {
			LoginDlg.handleLoginError(self, mobile, password, code, "");
		}
	}

	// Logs in with the freshly registered mobile and password
	protected void requestRegisterCode(final Context context) {
		AccountApi.login(mobile, password, new ApiCallback() {

			@Override
			public void onSuccess(Object tag, String result) {
				handleRegCheckResult(result);
			}

			@Override
			public void onFailure(Object tag, HTTPException e) {
				ToastUtil.showNetworkError(context);
			}
		});
	}

	/**
	 * When "ok" is true, the early return skips handleRegisterFailure and starts the follow-up
	 * login. When it is false, the server message is shown; malformed JSON shows a fixed message
	 * instead. Both of those paths then reach handleRegisterFailure.
	 */
	private void handleRegisterResult(String result) {
		boolean ok = false;
		String msg = null;
		try {
			JSONObject rep = new JSONObject(result);
			ok = rep.optBoolean("ok");
			msg = rep.optString("msg");
			if (ok) {
				requestRegisterCode(self);
				return;
			} else {
				ToastUtil.showText(self, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showText(self, "注册失败 服务器返回格式有误");
		}
		AccountApi.handleRegisterFailure(self);
	}

	private void showTermsDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(self);
		final String text = readAssetText("terms_of_service.txt");
		alert.setMessage(text);
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		alert.show();
	}

	private void submitRegister() {
		// The waiting indicator is dismissed in both callbacks, before the result is handled.
		showWaiting();
		AccountApi.register(mobile, password, referrer, sourceType, "", "", inviteCode, "",
				authCode, false, new ApiCallback() {

					@Override
					public void onFailure(Object tag, HTTPException e) {
						dismissTip();
						ToastUtil.showNetworkError(self);
					}

					@Override
					public void onSuccess(Object tag, String result) {
						dismissTip();
						handleRegisterResult(result);
						Analytics.getInstance().onEvent("clk_mine_reg_success");

					}
				});
	}

	/**
	 * Reached only from a granted permission result. The password is trimmed before checking. If
	 * it is empty, focus returns to the field; if it fails AccountApi.isValidPassword, only a
	 * toast is shown and no request is sent.
	 */
	private void validateAndRegister() {
		password = passwordInput.getEditText().getText().toString().trim();
		if (StringUtil.isEmpty(password)) {
			showToast("请设置密码");
			passwordInput.getEditText().requestFocus();
		} else if (!AccountApi.isValidPassword(password)) {
			showToast("密码不符合规范");
		} else {
			submitRegister();
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_login_reg_qc_2;
	}

	@Override
	protected void bindViews(View rootView) {
		topbar = (Topbar) findView(R.id.topbar);
		registerButton = (Button) findView(R.id.regGoon);
		mobileInput = (LoginEditLayout) findView(R.id.cv_single_mobile);
		passwordInput = (LoginEditLayout) findView(R.id.cv_single_authcode);
		agreementText = (TextView) findView(R.id.tv_agree);
		loginLink = (TextView) findView(R.id.tv_login);
		setupInputViews();
		bindListeners();
	}

	@Override
	public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions,
			boolean[] grantResults) {
		// 2001 matches the code requested by the register button. If any permission is denied,
		// nothing further happens, and the method returns true in every case.
		if (requestCode == 2001) {
			if (hasAllPermissions(grantResults)) {
				validateAndRegister();
			}
		}
		return true;
	}

	/**
	 * Sizes the buffer from available() and decodes it as UTF-8. Any exception returns an empty
	 * string, so the terms dialog would then show an empty message.
	 */
	public String readAssetText(String fileName) {
		try {
			InputStream is = getResources().getAssets().open(fileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";
	}

	public void setupAgreementText() {
		final String preText = "注册后即表示你同意";
		final String span = "《示例平台服务使用协议》";
		final String sufText = "";

		// Because sufText is empty, the clickable span runs from the end of preText to the end of
		// content.
		final String content = preText + span + sufText;
		try {
			SpannableString spanString = new SpannableString(content);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					showTermsDialog();
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getResources().getColor(R.color.public_txt_color_6a70f8));
					ds.setUnderlineText(false);
				}
			};
			// indexOf(span) equals preText.length(), because span first occurs right after the
			// prefix. The end index adds span.length() to that start.
			spanString.setSpan(clickableSpan, content.indexOf(span), content.indexOf(span)
					+ span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A transparent highlight hides the tap background, and LinkMovementMethod is what
			// makes the ClickableSpan respond to taps at all.
			agreementText.setHighlightColor(getResources().getColor(R.color.transparent));
			agreementText.setMovementMethod(LinkMovementMethod.getInstance());
			agreementText.setText(spanString);
		} catch (Exception ex) {
			ex.printStackTrace();
			// If building the span fails, the same sentence is shown as plain text with no link.
			agreementText.setText(content);
		}
	}

	public void bindListeners() {

		topbar.setTitle("注册");
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onRightClick(View v) {

			}

			@Override
			public void onTitleClick(View v) {

			}
		});

		loginLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(self, LoginDlg.class);
				startActivity(i);
				finish();
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration is not started here. The permission result comes back through
				// onPermissionsResult, which calls validateAndRegister on a grant.
				requestPermissionsWithCode(2001, IPermissionEnum.PERMISSION.READ_PHONE_STATE);
			}
		});
		passwordInput.getRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle between showing and hiding the password, keeping the cursor at the end
				if (passwordInput.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod) {
					// The icon is swapped together with the transformation, so it always reflects
					// whether the text is currently visible.
					passwordInput.setRightImg(R.drawable.login_icon_reg_show_pwd);
					passwordInput.getEditText().setTransformationMethod(new SingleLineTransformationMethod());
					passwordInput.getEditText().setSelection(
							passwordInput.getEditText().getText() == null ? 0 : passwordInput
									.getEditText().getText().length());
				} else {
					passwordInput.setRightImg(R.drawable.login_icon_reg_hide_pwd);
					passwordInput.getEditText().setTransformationMethod(
							new PasswordTransformationMethod());
					passwordInput.getEditText().setSelection(
							passwordInput.getEditText().getText() == null ? 0 : passwordInput
									.getEditText().getText().length());
				}
			}
		});
	}

	public void setupInputViews() {
		passwordInput.setIcon(R.drawable.login_icon_password);
		mobileInput.setIcon(R.drawable.login_icon_phone);
		// This relies on readIntentArgs having set mobile before the views are bound; a null
		// mobile leaves the field empty.
		mobileInput.getEditText().setText(mobile);
		passwordInput.getEditText().setHint(R.string.input_authcode_hint);
		passwordInput.getEditText().setHint("设置密码（6-20位密码，仅限字母和数字）");
		passwordInput.setRightImg(R.drawable.login_icon_reg_hide_pwd);
		// Starting in password mode matches the hide icon set just above, so the first tap on the
		// right text reveals the password.
		passwordInput.setPasswordMode();
		passwordInput.getEditText().requestFocus();
		setupAgreementText();
	}
}
