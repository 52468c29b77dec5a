/*
 * Final registration step: takes the mobile number and safeCode passed in as intent extras and
 * lets the user choose a password. Once the agreement toggle is on and the password passes its
 * format check, it registers the account. Control runs through callbacks: submitRegistration posts
 * the registration, and handleRegisterResponse then logs in with the same number and password.
 * handleLoginResponse stores the account and opens RegQC3InfoActivity, or hands a failure to
 * LoginDlg.handleLoginError. The password field starts masked with an eye icon to toggle it, and
 * the terms and privacy links show asset text in dialogs.
 */
package com.calnonia.ismpbc.login.reg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.account2.AccountApi;
import app.account2.BaseSmsAuthCodeActivity;
import http.ApiCallback;
import prompt.PromptUtil;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.login.LoginDlg;
import com.calnonia.ismpbc.login.RegQC3InfoActivity;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号密码注册的页面
 *
 */
public class RegPawActivity extends BaseSmsAuthCodeActivity {
	private EditText passwordEdit;
	private String mobile;
	private String safeCode;
	/**
	 * Tracks the eye toggle; starts false to match the masked field set up in bindViews.
	 */
	private boolean passwordVisible = false;
	private ImageView eyeIcon;
	private TextView goonButton;
	private TextView tvAgree;
	private TextView tvAgreePrivacy;
	private ImageView readedIcon;
	private boolean agreed; // 是否已勾选同意协议

	@Override
	protected void bindViews(View self2) {
		Topbar mTopbar = findView(R.id.topbar);
		mTopbar.setTitleAndButtons("注册",true,false,false);
		mTopbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onBackClick(View v) {
				// Back closes this screen.
				finish();
			}
			@Override
			public void onRightClick(View v) {
			}

			@Override
			public void onTitleClick(View v) {
			}
		});
		readedIcon = findViewById(R.id.readed);
		findViewById(R.id.ll_readed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The icon follows the old value and then the flag flips; agreed starts false, so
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
			}
		});
		tvAgree = findView(R.id.tv_agree);
		tvAgreePrivacy = findView(R.id.tv_agree_privacy);
		passwordEdit = findView(R.id.et_center);
		eyeIcon = findView(R.id.iv_see_icon);
		goonButton = findView(R.id.regGoon);
		// 获取手机号和验证码
		Intent ii = getIntent();
		// Either extra is null if the launching intent did not set it; both are passed as they are
		// to submitRegistration.
		mobile = ii.getStringExtra("mobile");
		safeCode = ii.getStringExtra("safeCode");
		goonButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View view) {

				// The agreement is checked first and the password format second; only then is the
				// request sent, with an empty captcha.
				if(!agreed)
				{
					ToastUtil.show("请先阅读协议并勾选!");
					return;
				}
				if (verifyPasswordFormat(passwordEdit)) {
					submitRegistration(mobile,
							passwordEdit.getText().toString(), safeCode, "");

				}

			}
		});
		// Starts masked with the closed-eye icon and moves the cursor to the end of any existing
		// text.
		passwordEdit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		eyeIcon.setImageResource(R.drawable.icon_eye_close);
		passwordEdit
				.setSelection(passwordEdit.getText().toString().length());
		eyeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// HideReturnsTransformationMethod shows the password as plain text; the selected
				// state and the icon follow passwordVisible.
				if (!passwordVisible) {
					eyeIcon.setSelected(true);
					passwordVisible = true;
					passwordEdit
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					eyeIcon.setImageResource(R.drawable.icon_eye_open);
				} else {
					eyeIcon.setSelected(false);
					passwordVisible = false;
					passwordEdit
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					eyeIcon.setImageResource(R.drawable.icon_eye_close);
				}
			}
		});

		setupTermsText();
		setupPrivacyText();

	}
	public	String readAssetText(String file) {
		// Reads the whole asset into one buffer sized by available() and decodes it as UTF-8; any
		// exception is logged and content keeps its initial value, which the dialog then shows.
		String content = "";
		try {
			InputStream open = getResources().getAssets().open(file);
			int i = open.available();
			byte[] bytes = new byte[i];
			open.read(bytes);
			content = new String(bytes, "UTF-8");
			open.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	public	void setupTermsText()
	{
		// The prefix is 6 characters, so indexOf returns 6 and the span covers 6 to 18, the 12
		// characters of 《示例平台服务使用协议》.
		String registerTermsStr =   "请阅读并同意"
								+  "《示例平台服务使用协议》"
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
					ds.setColor(getResources().getColor(R.color.public_txt_color_6a70f8));
					ds.setUnderlineText(false);// 去除下划线
				}
			}, registerTermsStr.indexOf("《示例平台服务使用协议》"),
					registerTermsStr.indexOf("《示例平台服务使用协议》") +12,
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
		// Same layout as the terms text: the span starts at 0 and covers 9 characters, including
		// the 、.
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
					ds.setColor(getResources().getColor(R.color.public_txt_color_6a70f8));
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
	/**
	 * Called with the mobile number and the password, despite the parameter names; finish() takes
	 * this screen off the back stack, so going back does not return here.
	 */
	private void startQc3InfoActivity(String uidStr, String tokenStr) {
		Intent intent = new Intent(self, RegQC3InfoActivity.class);
		intent.putExtra("intent_arg_reg_mobile", uidStr);
		intent.putExtra("intent_arg_reg_password", tokenStr);
		startActivity(intent);
		finish();
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.activity_reg_paw;
	}

	@Override
	public boolean verifyPasswordFormat(EditText editText) {
		if (editText == null) {
			PromptUtil.log("login",
					"BaseSmsAuthCodeAct verifiMobile editText is null");
			return false;
		}
		String password = editText.getText().toString().trim();
		if (StringUtil.isEmpty(password)) {
			Toast.makeText(self, "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!AccountApi.isValidStrongPassword(password)) {
			Toast.makeText(self, "密码错误，请设置8~20位密码",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void submitRegistration(String mobile, String plainPassword,
			String safeCode, String captcha) {
		// Profile fields are sent empty or zero and checkUser is false, so only mobile, password
		// and safeCode carry data.
		String nickname = "";
		int sex = 0;
		String birthday = "";
		String country = "";
		String province = "";
		String city = "";
		boolean checkUser = false;
		// The waiting tip is dismissed in both callbacks before any further handling.
		showWaiting();


		AccountApi.registerMobile(mobile, plainPassword, nickname, sex,
				birthday, country, province, city, safeCode, checkUser,
				new ApiCallback() {

					@Override
					public void onFailure(Object sender, HTTPException e) {
						dismissTip();
						PromptUtil.showNetworkError(self);
					}

					@Override
					public void onSuccess(Object sender, String resp) {
						dismissTip();
						handleRegisterResponse(resp);
					}
				});
	}

	/**
	 * 注册 不是登录
	 *
	 * @param resp
	 */
	private void handleRegisterResponse(String resp) {
		// An ok of true leads to an automatic login, a false ok shows the server msg, and a reply
		// that is not JSON shows a fixed format error.
		try {
			JSONObject jresp = new JSONObject(resp);
			boolean succ = jresp.optBoolean("ok");
			String msg = jresp.optString("msg");
			if (succ) {
				loginAfterRegister(self);
			} else {
				PromptUtil.showMessage(self, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			PromptUtil.showMessage(self, "注册失败 服务器返回格式有误");
		}
	}

	/**
	 * 注册之后登录
	 *
	 * @param ctx
	 */
	protected void loginAfterRegister(final Context ctx) {
		// Reads the password from the field again at this moment and pairs it with the mobile from
		// the intent.
		String password = passwordEdit.getText().toString();
		AccountApi.loginWithoutRandom(mobile, password, new ApiCallback() {
			@Override
			public void onFailure(Object sender, HTTPException e) {
				// Only reached after a successful registration, so a network failure here shows an
				// error while the account already exists.
				PromptUtil.showNetworkError(ctx);
			}

			@Override
			public void onSuccess(Object sender, String resp) {
				handleLoginResponse(resp);
			}
		});
	}

	private void handleLoginResponse(String resp) {
		JSONObject jo;
		// code stays 0 if the reply is not JSON or lacks a code. success becomes true only after
		// the account is saved, so an exception while parsing or saving falls through to
		// handleLoginError.
		int code = 0;
		boolean success = false;
		try {
			jo = new JSONObject(resp);
			code = jo.optInt("code");
			boolean succ = jo.optBoolean("ok");
			String msg = jo.optString("msg");
			JSONObject mapObject = jo.optJSONObject("data");
			if (succ) {

				// The account is stored before RegQC3InfoActivity is opened.
				AccountApi.saveLoginAccountToDb(self, mobile, passwordEdit.getText().toString(), jo, 0, true);
				// 跳转到信息完善页面
				success = true;
				startQc3InfoActivity(mobile,passwordEdit.getText().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!success) {
			LoginDlg.handleLoginError(self, mobile, passwordEdit.getText().toString(), code, "");
		}
	}

	/**
	 * This screen's SMS and countdown hooks from the base class are all no-ops.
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

	@Override
	public void performSendCode(ApiCallback callback) {

	}

	@Override
	public void onAuthCodeSent(String authcodeSendResponse) {

	}

	private void showTermsOfService() {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		// Same dialog pattern as the mobile screen, but the asset is read with readAssetText.
		String content = readAssetText( "terms_of_service.txt");
		builder.setMessage(content);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	private void showPrivacyPolicy() {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		String content = readAssetText( "terms_of_service_privacy.txt");
		builder.setMessage(content);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
}
