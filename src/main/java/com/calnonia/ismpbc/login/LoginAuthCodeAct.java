/*
 * Shows a downloaded picture code for the given mobile and retries the login with the typed code
 * through AccountApi.login. A worker thread fetches the image and posts the result to
 * imageHandler, and loadingCode keeps a second fetch from starting until that handler has run. On
 * success the account is saved and the next screen opens. Error code -7 also reloads the picture,
 * and every error is passed to LoginDlg.handleLoginError.
 */
package com.calnonia.ismpbc.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtils;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

import app.account.BaseApplication;
import app.account2.AccountApi;
import app.config.ServerUrls;
import http.RequestListener;

/**
 * Picture code of a login: after too many wrong passwords the server answers -6 and the login screen
 * opens this one with "mobile" and "password". The typed code goes out with the same login as its
 * "random"; a wrong code (-7) loads a new picture.
 */
public class LoginAuthCodeAct extends BaseActivity {

	private EditText codeInput;
	private ImageView codeImage;
	private String mobile = "";
	private String password = "";
	/**
	 * Set in loadCodeImage and cleared only in imageHandler, after the picture or the failure
	 * image has been shown.
	 */
	private boolean loadingCode = false;

	@Override
	protected void readIntentArgs(Bundle args) {
		if (args != null) {
			mobile = args.getString("mobile");
			password = args.getString("password");
		}
		// Without a mobile there is no picture to fetch and no account to log in, so the screen
		// reports a parameter error and closes. Null args keeps the initial mobile and is checked
		// the same way.
		if (StringUtils.isEmpty(mobile)) {
			showToast("参数异常");
			finish();
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_login_authcode;
	}

	@Override
	protected void bindViews(View view) {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitle("验证");
		// Only the right button gets a label (OK), and tapping it submits the code.
		topbar.setButtonTexts("", "", getResources().getString(R.string.ok));
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onRightClick(View v) {
				submitCode();
			}

			@Override
			public void onBackClick(View v) {
				finish();
			}
		});
		codeInput = (EditText) findView(R.id.edit);
		codeImage = (ImageView) findView(R.id.image);
		TextView hintText = (TextView) findView(R.id.hintText);
		hintText.setText("看不清？换一张");
		hintText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCodeImage();
			}
		});
		// The first picture is requested as soon as the views exist.
		loadCodeImage();
	}

	/** The picture of a new code for this passport; one download at a time. */
	private void loadCodeImage() {
		if (loadingCode) {
			return;
		}
		loadingCode = true;
		// The mobile is URL-encoded, so characters such as '+' or '@' in an e-mail address survive
		// the query string.
		final String url = ServerUrls.baseUrlSlash + "account/getRandomImage?mobileOrEmail=" + Uri.encode(mobile);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Drawable image = null;
				try {
					// Network and decoding run off the main thread. Any exception, or a stream
					// that does not decode, leaves image null.
					InputStream is = new URL(url).openStream();
					image = Drawable.createFromStream(is, "src");
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 1001 carries the decoded drawable and 1002 means no picture. The message is
				// handled on the thread that created imageHandler.
				imageHandler.obtainMessage(image != null ? 1001 : 1002, image).sendToTarget();
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				codeImage.setImageDrawable((Drawable) msg.obj);
			} else if (msg.what == 1002) {
				codeImage.setImageResource(R.drawable.login_authocode_image_fail);
			}
			// Cleared after either outcome, so the "change picture" link works again.
			loadingCode = false;
		}
	};

	public void submitCode() {
		String code = codeInput.getText().toString().trim();
		// An empty code is rejected here and no request is sent.
		if (StringUtils.isEmpty(code)) {
			showToastById(R.string.authritycode_cant_empty);
			return;
		}
		showWaiting();
		AccountApi.login(mobile, password, code, new RequestListener() {
			@Override
			public void onSuccess(Object tag, String response) {
				dismissTip();
				handleLoginResponse(response);
			}

			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissTip();
				showToastById(R.string.net_error);
			}
		});
	}

	/** As the login screen: a second step (loginStatus 2) opens the SMS check, else the main screen. */
	private void handleLoginResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			JSONObject data = json.optJSONObject("data");
			// Success needs both ok true and a data object. If either is missing, the reply falls
			// through to the error path with its "code".
			if (json.optBoolean("ok") && data != null) {
				// The apiCode from data is stored on the app-wide account info, then the mobile,
				// password and full reply are saved through AccountApi.saveLoginAccount.
				BaseApplication.getInstance().getAccountInfo().setApiCode(data.optString("apiCode"));
				AccountApi.saveLoginAccount(self, mobile, password, json, 0);
				if (data.optInt("loginStatus") == 2) {
					Intent intent = new Intent(self, LoginVerificationAct.class);
					intent.putExtra("mobile", mobile);
					intent.putExtra("password", password);
					intent.putExtra("json", json.toString());
					startActivity(intent);
				} else {
					AccountApi.enterMainActivityDefault(self);
				}
				// The screen closes in both branches, so going back never returns to the picture
				// code.
				finish();
				return;
			}
			long code = json.optLong("code");
			// A wrong code clears the input and fetches a new picture; the error is still reported
			// below like any other.
			if (code == -7) {
				codeInput.setText("");
				loadCodeImage();
			}
			LoginDlg.handleLoginError(self, mobile, password, code, json.optString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
			// A reply that is not JSON is reported with code 0 and an empty message.
			LoginDlg.handleLoginError(self, mobile, password, 0, "");
		}
	}
}
