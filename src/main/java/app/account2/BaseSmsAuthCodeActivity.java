/*
 * Base activity for SMS verification-code flows. It validates phone, code and password fields and
 * sends requests through the subclass's performSend and performSendCode. It also runs a one-second
 * countdown through a Handler and can fill in the code from an incoming SMS. requestAuthCode
 * resets the countdown, startCountdown begins the ticks and stopCountdown ends them; all three
 * share remainingSeconds and the tick runnable. initListeners registers the SMS receiver that
 * onActivityDestroyed unregisters. Results reach subclasses through the abstract hooks.
 */
package app.account2;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

import http.ApiCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calnonia.util.ToastUtil;

public abstract class BaseSmsAuthCodeActivity extends BaseActivity{
	private SmsReceiver smsReceiver;
	/**
	 * Set when a code is requested; onSmsReceived ignores messages while it is false.
	 */
	public boolean smsCodePending = false;
	public int totalSeconds = 60;
	/**
	 * Declared after totalSeconds, so it starts at 60. A later change to totalSeconds only takes
	 * effect at the next resetCountdown.
	 */
	private int remainingSeconds = totalSeconds;

	public abstract void onSmsCodeFilled(String code);
	public abstract void onCountdownTick(int secondLeft);
	public abstract void onCountdownFinished();
	public abstract void onCountdownReset();
	public abstract void onRequestSuccess(String result);
	public abstract void performSend(ApiCallback requestListener);
	public abstract void performSendCode(ApiCallback requestListener);
	public abstract void onAuthCodeSent(String result);


	@Override
	protected void readIntentArgs(Bundle bundle) {}

	@Override
	protected void afterInit(boolean isForceUpdated) {}

	/**
	 * Must run before onActivityDestroyed, which unregisters this receiver.
	 */
	public void initListeners() {
		smsReceiver = new SmsReceiver(self, new SmsReceiver.OnSmsListener() {
			@Override
			public void onSms(String smsBody) {
				onSmsReceived(smsBody);
			}
		});
		String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
		IntentFilter intentFilter = new IntentFilter(SMS_RECEIVED);
		// Registered at runtime for the SMS_RECEIVED broadcast; each message body is passed to
		// onSmsReceived.
		this.registerReceiver(smsReceiver,intentFilter);
	}

	/**
	 * Checks stop at the first failing field, which shows its own message. dismissTip runs only in
	 * onFailure, so the waiting tip is still up when onRequestSuccess gets the data.
	 */
	public void submitSmsLogin(EditText etMobile, EditText etCode) {
		if (!verifyMobile(etMobile)) return;
		if (!verifyAuthCode(etCode)) return;
		showWaiting();
		performSend(new ApiCallback() {

			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissTip();
				ToastUtil.show(self, getString(R.string.net_error));
			}

			@Override
			public void onSuccess(Object tag, String data) {
				onRequestSuccess(data);
			}
		});
	}

	/**
	 * Fields are checked in this order: mobile, code, first password format, then the second
	 * password, which is only checked for being non-empty.
	 */
	public void submitRegister(EditText etMobile,EditText etCode,EditText etPass1,EditText etPass2){
		if(!verifyMobile(etMobile)) return;
		if(!verifyAuthCode(etCode)) return;
		if(!verifyPasswordFormat(etPass1)) return;
		if(!verifyPasswordNotEmpty(etPass2)) return;
		showWaiting();
		performSend(new ApiCallback() {

			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissTip();
				ToastUtil.show(self, getString(R.string.net_error));
			}

			@Override
			public void onSuccess(Object tag, String data) {
				onRequestSuccess(data);
			}
		});
	}

	public void submitTokenLogin(String token) {
		// A token StringUtil treats as empty returns at once, with no message and no request.
		if(!StringUtil.isNotEmpty(token)) return;
		showWaiting();
		performSend(new ApiCallback() {

			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissTip();
				ToastUtil.show(self, getString(R.string.net_error));
			}

			@Override
			public void onSuccess(Object tag, String data) {
				onRequestSuccess(data);
			}
		});
	}

	public void submitVerifyCode(String mobileNumber,EditText etCode) {
		// Only the code field is checked. On success the countdown stops first, which also fires
		// onCountdownFinished, and then onRequestSuccess runs.
		if(!verifyAuthCode(etCode)) return;
		showWaiting();
		performSend(new ApiCallback() {

			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissTip();
				ToastUtil.show(self, getString(R.string.net_error));
			}

			@Override
			public void onSuccess(Object tag, String data) {
				stopCountdown();
				onRequestSuccess(data);
			}
		});
	}

	private void resetCountdown() {
		// The subclass is notified before the counter returns to totalSeconds. No tick is
		// scheduled until startCountdown is called.
		onCountdownReset();
		remainingSeconds = totalSeconds;
	}

	/**
	 * Posted by tick and startCountdown and removed by stopCountdown. It only forwards message
	 * 101000 to the handler, so all counting happens in handleMessage.
	 */
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			tickHandler.sendEmptyMessage(101000);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler tickHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Once the activity is finishing, the message is dropped and no further tick is
			// scheduled, which ends the chain.
			if (isFinishing())
				return;
			if (msg.what == 101000) {
				// With totalSeconds 60, the first message drops the counter to 59 and reports 59.
				// Later ticks report 58 down to 0, one second apart. The next message makes the
				// counter -1 and stops the countdown, about 60 seconds after the start.
				remainingSeconds--;
				if (remainingSeconds >= 0) {
					tick();
				} else {
					stopCountdown();
				}
			}
			super.handleMessage(msg);
		}
	};

	// Reports the remaining seconds and schedules the next tick in one second
	protected void tick() {
		onCountdownTick(remainingSeconds);
		tickHandler.postDelayed(tickRunnable, 1000);
	}

	public void startCountdown() {
		// Zero delay queues the first tick at once. remainingSeconds is not reset here, so
		// counting continues from its current value.
		tickHandler.postDelayed(tickRunnable, 0);
	}

	public boolean verifyAuthCode(EditText etCode) {
		if (etCode == null) {
			ToastUtil.logError("login","BaseSmsAuthCodeAct verifiAuthCode editText is null");
			return false;
		}
		// An empty code shows a toast and moves focus back to the field; its length and digits are
		// not checked here.
		String code = etCode.getText().toString();
		if (StringUtil.isEmpty(code)) {
			ToastUtil.show(self, "验证码不能为空");
			etCode.requestFocus();
			return false;
		}
		return true;
	}

	public void requestAuthCode(EditText etMobile) {
		// A code is marked pending and the countdown reset before the request. On failure,
		// stopCountdown ends any running ticks and fires onCountdownFinished. On success the tip
		// stays up and onAuthCodeSent gets the data.
		if(!verifyMobile(etMobile)) return;
		smsCodePending = true;
		showWaiting();
		resetCountdown();
		performSendCode(new ApiCallback() {

			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissTip();
				ToastUtil.showNetError(self);
				stopCountdown();
			}

			@Override
			public void onSuccess(Object jsonString, String data) {
				onAuthCodeSent(data);
			}
		});

	}

	public void requestAuthCodeByMobile(String mobile) {
		// Same flow as requestAuthCode for a plain string, except that an invalid number returns
		// with no message.
		if(!AccountApi.isValidMobileNumber(mobile)) return;
		smsCodePending = true;
		showWaiting();
		resetCountdown();
		performSendCode(new ApiCallback() {

			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissTip();
				ToastUtil.showNetError(self);
				stopCountdown();
			}

			@Override
			public void onSuccess(Object jsonString, String data) {
				onAuthCodeSent(data);
			}
		});
	}

	public boolean verifyMobile(EditText etMobile) {
		// A null field is only logged. An empty or invalid number shows a message and refocuses
		// the field.
		if (etMobile == null) {
			ToastUtil.logError("login","BaseSmsAuthCodeAct verifiMobile editText is null");
			return false;
		}
		String mobile = etMobile.getText().toString();
		if (StringUtil.isEmpty(mobile)) {
			ToastUtil.show(self, "请输入手机号");
			etMobile.requestFocus();
			return false;
		}
		if (!AccountApi.isValidMobileNumber(mobile)) {
			showToastById(R.string.moible_noncompliant);
			etMobile.requestFocus();
			return false;
		}
		return true;
	}

	public boolean verifyPasswordNotEmpty(EditText etPassword) {
		if (etPassword == null) {
			ToastUtil.logError("login","BaseSmsAuthCodeAct verifiMobile editText is null");
			return false;
		}
		// Trimmed first, so a password of only spaces counts as empty.
		String password = etPassword.getText().toString().trim();
		if (StringUtil.isEmpty(password)) {
			Toast.makeText(self, "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public boolean verifyPasswordFormat(EditText etPassword) {
		if (etPassword == null) {
			ToastUtil.logError("login","BaseSmsAuthCodeAct verifiMobile editText is null");
			return false;
		}
		String password = etPassword.getText().toString().trim();
		if (StringUtil.isEmpty(password)) {
			Toast.makeText(self, "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!AccountApi.isValidPassword(password)) {
			Toast.makeText(self, "密码不符合规范", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void onSmsReceived(String smsBody) {
		try {
			// Three conditions must hold: a code is pending, the body contains the app-name
			// string, and it contains the verification-code keyword.
			if (smsCodePending && smsBody.contains(self.getString(R.string.app_name)) && smsBody.contains("验证码")) {
				String regEx = "[0-9]{4,6}";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(smsBody);
				String code = "";
				// Each run of 4 to 6 digits is a match, and the last one wins. For a body holding
				// 1234 and later 567890, the code is 567890. A run of 8 digits yields only its
				// first 6.
				while (m.find()) {
					code = m.group(0);
					ToastUtil.logDebug("sms","find code "+code);
				}
				if(StringUtil.isNotEmpty(code)){
					onSmsCodeFilled(code);
				}
			}
		} catch (Exception e) {
			// Any exception, for example from a null body, is printed and the message is ignored.
			e.printStackTrace();
		}
	}

	public void stopCountdown() {
		// Removes every pending post of the tick runnable, then notifies the subclass; the counter
		// keeps its current value.
		tickHandler.removeCallbacks(tickRunnable);
		onCountdownFinished();
	}

	@Override
	public void onActivityDestroyed(){
		unregisterReceiver(smsReceiver);
	}
}
