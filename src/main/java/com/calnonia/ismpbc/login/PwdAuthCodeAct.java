/*
 * Checks an image code before a password step. The code image is downloaded on a worker thread and
 * handed to imageHandler on the main thread, and the loadingCode flag allows one download at a
 * time. submitCode sends the password received in the "password" extra together with the typed
 * code through PasswordVerifier. handleVerifyResponse closes the screen on success or on most
 * errors, but on code -3 clears the input and fetches a new image.
 */
package com.calnonia.ismpbc.login;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import org.json.JSONException;
import org.json.JSONObject;

import app.config.ServerUrls;

import http.RequestListener;

import app.location2.PasswordVerifier;

import app.account.BaseApplication;

import com.calnonia.util.ToastUtil;

public class PwdAuthCodeAct extends BaseActivity
{
	private EditText codeInput;
	private ImageView codeImage;
	private String password;
	private boolean loadingCode = false;

	private void loadCodeImage() {
		if ( loadingCode ) {
			return;
		}
		loadingCode = true;
		// The image request carries the application's apiCode2 as a query parameter.
		final String url = ServerUrls.baseUrlSlash + "account/getRandomImageByAid?apiCode=" + BaseApplication.getInstance().getApiCode2();
      	Log.v("login", "downAuthCode codeUrl=" + url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Network access runs off the UI thread. Message 1001 carries the drawable and
				// 1002 signals failure.
				Drawable image = downloadCodeImage(url);
				if (image != null) {
					imageHandler. obtainMessage(1001, image).sendToTarget();
				} else {
					imageHandler. obtainMessage(1002).sendToTarget();
				}
			}
		}).start();
	}
    private void initViews()
    {
    	Topbar topbar = (Topbar)findView(R.id.topbar);
    	topbar.setTitle("验证");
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

			@Override
			public void onCenterClick(View v) {

			}
		});

    	codeInput = (EditText)findView(R.id.edit);
    	codeImage = (ImageView)findView(R.id.image);
    	TextView hintText = (TextView)findView(R.id.hintText);
    	// Tapping the hint text fetches a new image; taps during a running download are ignored.
    	hintText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCodeImage();
			}
		});
        loadCodeImage();
    }
    
    @Override
	protected void bindViews(View vx) {
    	initViews();
	}


	@SuppressLint("HandlerLeak")
	private Handler imageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both outcomes clear loadingCode, allowing the next refresh.
			switch (msg.what) {
			case 1001:
				Drawable image = (Drawable) msg.obj;
				codeImage.setImageDrawable(image);
				loadingCode = false;
				break;
			case 1002:
				codeImage.setImageResource(R.drawable.login_authocode_image_fail);
				loadingCode = false;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Returns null for an empty url, a null stream or any exception. The caller turns null into
	 * the failure image.
	 */
	public Drawable downloadCodeImage(String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		try {
			URL picUrl = new URL(url);
			InputStream is = (InputStream) picUrl.getContent();
			if (is != null) {
				Drawable images = Drawable.createFromStream(is, "src");
				is.close();
				return images;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public void handleVerifyResponse(String result) {
		try {
			JSONObject response = new JSONObject(result);
			boolean ok = response.optBoolean("ok");
			String msg = response.optString("msg");
			// optLong gives 0 when "code" is absent, so only an explicit -3 takes the retry
			// branch.
			long code = response.optLong("code");
			if ( ok ) {
				showToast("验证成功");
				finish();
			} else if ( code == -3 ) {
				this.codeInput.setText("");
				loadCodeImage();
				ToastUtil.show(self, this.getString(R.string.login_authcode_error));
			} else {
				// Any other failure shows the server's msg and closes the screen.
				showToast(msg);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// An unparseable body shows a generic error and leaves the screen open.
			showToastById(R.string.unkonw_error);
		}
	}
    
    public void submitCode() {
    	String code = this.codeInput.getText().toString();
    	// Empty input is rejected before any request is sent.
    	if ( StringUtils.isEmpty(code) ) {
    		showToastById(R.string.authritycode_cant_empty);
    		return ;
    	}

    	// Each callback pairs this with dismissTip, so the waiting indicator closes on both
    	// success and failure.
    	showWaiting();
    	PasswordVerifier.verifyPasswordWithRandom(this.password, code, new RequestListener()
		{
			@Override
			public void onSuccess(Object paramObject, String response) {
				dismissTip();
				handleVerifyResponse(response);
			}

			@Override
			public void onFailure(Object paramObject, HTTPException e){
				dismissTip();
				showToastById(R.string.net_error);
			}
			}
		);
    }

	@Override
	protected void readIntentArgs(Bundle args) {
		// getStringExtra yields null when the caller passed no "password" extra.
		this.password = this.getIntent().getStringExtra("password");
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_login_authcode;
	}

}
