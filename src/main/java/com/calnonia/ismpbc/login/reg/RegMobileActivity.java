/*
 * Collects a mobile number for registration and requests an SMS code for it. The field accepts
 * digits only, and the continue button is enabled only while it holds exactly 11 characters.
 * Pressing it still needs the agreement toggle to be on before requestAuthCode is given the field.
 * The code request is built in performSendCode from the field text and the lockedCode read from
 * the launch bundle. Its reply arrives in onAuthCodeSent, which on success opens AuthCodeActivity
 * carrying the number and inviteCode, while two link texts open the service terms and privacy
 * policy in dialogs.
 */
package com.calnonia.ismpbc.login.reg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.account2.AccountApi;
import app.account2.BaseSmsAuthCodeActivity;
import analytics.Analytics;
import http.ApiCallback;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.login.LoginDlg;
import com.calnonia.ismpbc.util.RmsgTextHelper;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册界面
 *
 */
public class RegMobileActivity extends BaseSmsAuthCodeActivity implements
		View.OnClickListener {

	private EditText mobileEdit;
	private TextView goonButton;
	private ImageView readedIcon;
    private boolean agreed; // 是否已勾选同意协议
	/**
	 * Read from the launch bundle in readIntentArgs and sent with the code request in
	 * performSendCode; null when the bundle or the key is absent.
	 */
	private String lockedCode;
	/**
	 * Also from the launch bundle; here it is only forwarded to AuthCodeActivity once the code has
	 * been sent.
	 */
	private String inviteCode;
	private TextView tvAgree;
	private TextView tvAgreePrivacy;

	@Override
	protected void bindViews(View self2) {
		Topbar mTopbar = findView(R.id.topbar);
		mTopbar.setTitleAndButtons("注册", true, false, false);
		mobileEdit = findView(R.id.cv_single_mobile);
		// Both flags false means no sign and no decimal point, so only the digits 0–9 can be
		// typed.
		DigitsKeyListener digitsKeyListener = new DigitsKeyListener(false, false);
		mobileEdit.setKeyListener(digitsKeyListener);
		goonButton = findView(R.id.regGoon);
		// Starts disabled and dimmed to 30% opacity; the text watcher below is what enables it.
		goonButton.setEnabled(false);
		goonButton.setAlpha(0.30f);
		TextView goLoginBt = findView(R.id.tv_goLogin);

		View llReaded = findViewById(R.id.ll_readed);
		llReaded.setOnClickListener(this);
		readedIcon = findViewById(R.id.readed);
		tvAgree = findView(R.id.tv_agree);
		tvAgreePrivacy = findView(R.id.tv_agree_privacy);
		setupTermsText();
		setupPrivacyText();
		// 输入框的输入监听
		mobileEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Length alone decides here: a 10-digit entry keeps the button disabled and an
				// 11-digit one enables it, while the number's format is checked separately in
				// verifyMobile.
				if (StringUtil.isNotEmpty(s.toString()) && s.length() == 11) {
					goonButton.setEnabled(true);
					goonButton.setAlpha(1.00f);
				} else {
					goonButton.setEnabled(false);
					goonButton.setAlpha(0.30f);
				}

			}
		});
		goonButton.setOnClickListener(this);
		goLoginBt.setOnClickListener(this);
	}


	public	void setupTermsText()
	{
		// The whole string is the link text, so the span below runs from index 0 to 8, the length
		// of 《用户服务协议》.
		String registerTermsStr =    ""
								+  "《用户服务协议》"
								+ "";
		try {
			SpannableString registerTermsSs = new SpannableString(registerTermsStr);
			registerTermsSs.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					showTermsOfService();
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getResources().getColor(R.color.main_blue));
					ds.setUnderlineText(false);// 去除下划线
				}
			}, registerTermsStr.indexOf("《用户服务协议》"),
					registerTermsStr.indexOf("《用户服务协议》") +8,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tvAgree.setHighlightColor(getResources().getColor(R.color.transparent)); // 设置点击后的颜色为透明
			tvAgree.setMovementMethod(LinkMovementMethod.getInstance());
			tvAgree.setText(registerTermsSs);
		} catch (Exception ex) {
			ex.printStackTrace();
			tvAgree.setText(registerTermsStr);
		}
	}
	public	void setupPrivacyText()
	{
		// The span starts at the leading 、 and covers 9 characters, so the separator is part of
		// the clickable text.
		String registerTermsStr = ""

											+  "、《用户隐私协议》"

					+ "";
		try {
			SpannableString registerTermsSs = new SpannableString(registerTermsStr);
			registerTermsSs.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					showPrivacyPolicy();
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getResources().getColor(R.color.main_blue));
					ds.setUnderlineText(false);// 去除下划线
				}
			}, registerTermsStr.indexOf("、《用户隐私协议》"),
					registerTermsStr.indexOf("、《用户隐私协议》") + 9,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tvAgreePrivacy.setHighlightColor(getResources().getColor(R.color.transparent)); // 设置点击后的颜色为透明
			tvAgreePrivacy.setMovementMethod(LinkMovementMethod.getInstance());
			tvAgreePrivacy.setText(registerTermsSs);
		} catch (Exception ex) {
			ex.printStackTrace();
			tvAgreePrivacy.setText(registerTermsStr);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_goLogin:
			startActivity(new Intent(self, LoginDlg.class));
			Analytics.getInstance().onEvent("clk_mine_mobileLogin");
			break;
		case R.id.ll_readed:
			// The icon is set from the old value and then the flag flips; agreed starts false, so
			// the first tap shows the checked icon.
			if(agreed)
			{
				// 已勾选，点击后取消勾选
				readedIcon.setImageResource(R.drawable.check_agree_off);
			}
			else
			{
				// 未勾选，点击后勾选
				readedIcon.setImageResource(R.drawable.check_agree_on);
			}
			agreed = !agreed;
			break;

		case R.id.regGoon:
			// The agreement is checked only here, after the button has already been enabled by
			// length.
			if(!agreed)
			{
				ToastUtil.show("请先阅读协议并勾选!");
				return;
			}
			this.requestAuthCode(mobileEdit);
			break;
		}
	}

	@Override
	public boolean verifyMobile(EditText editText) {
		String mobile = editText.getText().toString();
		if (StringUtil.isEmpty(mobile)) {
			this.showToastById(R.string.input_mobile);
			mobileEdit.requestFocus();
			return false;
		}
		if (!AccountApi.isValidMobileNumber(mobile)) {
			this.showToastById(R.string.moible_noncompliant);
			return false;
		}
		return true;
	}

	@Override
	protected void readIntentArgs(Bundle b) {
		// Without a bundle both codes stay null.
		if (b != null) {
			lockedCode = b.getString("lockedCode");
			inviteCode = b.getString("inviteCode");
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.activity_reg_mobile;
	}

	@Override
	public void onAuthCodeSent(String resp) {
		// The reply is JSON and only its ok flag and msg are used. On ok the countdown starts and
		// the next screen opens with the current field text; otherwise the server msg is shown and
		// the countdown stops. A reply that is not JSON gets a generic error toast.
		this.dismissTip();
		try {
			JSONObject jresp = new JSONObject(resp);
			boolean succ = jresp.optBoolean("ok");
			long errid = jresp.optLong("code");
			String msg = jresp.optString("msg");
			if (succ) {
				this.startCountdown();
				showToastById(R.string.authcode_sended);
				startAuthCodeActivity(mobileEdit.getText().toString(),inviteCode);
			} else {
				this.showToast(msg);
				this.stopCountdown();
			}
		} catch (JSONException e) {
			showToastById(R.string.reg_info_error);
			stopCountdown();
		}
	}

	private void startAuthCodeActivity(String mobile,String inviteCode) {
		Intent intent = new Intent(self, AuthCodeActivity.class);
		intent.putExtra("intent_arg_reg_mobile", mobile);
		// inviteCode may be null here when none was passed in.
		intent.putExtra("intent_arg_invite_code", inviteCode);
		startActivity(intent);
	}

	/**
	 * These base-class hooks are left as no-ops on this screen.
	 */
	@Override
	public void onSmsCodeFilled(String smsCode) {

	}

	@Override
	public void performSend(ApiCallback callback) {

	}

	@Override
	public void onRequestSuccess(String resp) {

	}

	@Override
	public void onCountdownTick(int remainSeconds) {

	}

	@Override
	public void onCountdownReset() {

	}

	@Override
	public void onCountdownFinished() {

	}



	private void showTermsOfService() {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		// Text comes from the asset through RmsgTextHelper; the OK listener adds nothing beyond
		// the dialog's default dismissal.
		String content = RmsgTextHelper.readAssetFile(self, "terms_of_service.txt");
		builder.setMessage(content);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	private void showPrivacyPolicy() {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		String content = RmsgTextHelper.readAssetFile(self, "terms_of_service_privacy.txt");
		builder.setMessage(content);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	@Override
	public void performSendCode(ApiCallback callback) {
		// The current field text is sent with lockedCode, and the callback is passed through
		// unchanged.
		String mobile = mobileEdit.getText().toString();
		AccountApi.sendRegisterSafeCodeWithLock(mobile, lockedCode, callback);
	}


}
