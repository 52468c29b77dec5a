/*
 * Runs the splash screen shown before login. After a 500 ms pause it either ends at once when no
 * user is logged in, or requests a splash ad and shows it. Every exit (the 3 s timeout, a failed
 * ad request or image load, the skip button, a tap on the ad, the count-down running out) goes
 * through finishSplash, which the canJump flag lets act once. finishSplash routes by user id and a
 * stored first-install marker, either straight to AccountApi.enterMainActivity or through the
 * privacy dialog first. Agreeing stores the marker so later launches skip the dialog, while
 * refusing twice kills the process. All delayed work goes through one Handler, which onDestroy
 * empties.
 */
package com.calnonia.ismpbc.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import http.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.DisplayUserPrivacyAgreementsAct;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.view.AgreementDialog;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.CountTracker;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtils;

import org.json.JSONObject;

import app.account.BaseApplication;

import app.account2.AccountApi;

/**
 * 登录前引导
 */
public class PreLogin extends Activity {
	/**
	 * Static, so one dialog instance outlives this activity. It is built and shown only while
	 * null, and reset to null after the user agrees or when this activity is destroyed.
	 */
	private static AgreementDialog privacyDialog;
	private ImageView adImage;
	private View countDownLayout;
	private TextView countDownText;
	/**
	 * Set in onCreate and used by finishSplash to time the route from activity creation.
	 */
	private long startTime;
	/**
	 * Moment the ad bitmap was shown; the count-down measures its 3000 ms from here.
	 */
	private long adShowTime;
	/**
	 * Created while the activity is constructed on the main thread, so every posted runnable runs
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Guard consumed by the first finishSplash call and by onDestroy, so later triggers do
	 * nothing.
	 */
	private boolean canJump = true;

	/**
	 * Fallback timeout posted by loadSplashAd, and removed once the ad image is ready or the skip
	 * button is tapped.
	 */
	private Runnable jumpRunnable = new Runnable() {
		@Override
		public void run() {
			finishSplash();
		}
	};

	private Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			// Polls every 50 ms. For example, with the ad shown at t=10000 and a poll at t=13010,
			// 3010 ≥ 3000, so the splash ends.
			if (System.currentTimeMillis() - adShowTime >= 3000) {
				countDownText.setText("跳过");
				finishSplash();
				return;
			}
			countDownText.setText("跳过");
			handler.postDelayed(this, 50);
		}
	};

	private void openTarget(Intent intent) {
		AccountApi.enterMainActivity(PreLogin.this, intent);
		// Finishing here means back navigation does not return to the splash.
		finish();
	}

	private void routeByFirstInstall(final Intent intent) {
		//判断是否第一次安装
		String try_see = getSharedPref(this, "FIRST_INSTALL", "FIRST_INSTALL_KEY", "");
		// The dialog appears only for a logged-out user (id ≤ 0) whose marker is missing or
		// different. For example, id 0 and marker "" shows the dialog, while id 42 opens the
		// target whatever the marker holds.
		if (BaseApplication.getInstance().getUserId()<=0 &&( !StringUtils.isNotEmpty(try_see) || !try_see.equals("FIRST_INSTALL")) ) {
			showPrivacyDialog(intent);
		} else {
			openTarget(intent);
		}
	}

	private void finishSplash() {
		if (!canJump) {
			return;
		}
		// Cleared before posting, so two near-simultaneous triggers (skip tap and count-down
		// expiry) schedule one route only.
		canJump = false;

		// Delay is 500 minus the time since startTime. Because onCreate already waited 500 ms,
		// this is usually zero or negative (e.g. 620 ms elapsed gives -120), and the Handler then
		// runs it as soon as possible.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The activity's own intent is forwarded, carrying "ad_url" when the ad was
				// tapped.
				routeByFirstInstall(getIntent());
			}
		}, 500 - (System.currentTimeMillis() - startTime));
	}

	private void loadSplashAd() {
		// Ends the splash if the ad request neither succeeds nor fails within 3 s.
		handler.postDelayed(jumpRunnable, 3000);
		AldeRioApi.requestSplashAd(new RoomApi.JsonCallback() {
			@Override
			public void onFailure(Object paramObject, String paramException) {
				finishSplash();
			}

			@Override
			public void onSuccess(Object paramObject, JSONObject response) {
				// optString yields "" for a missing key, so a response without "img" ends the
				// splash.
				final String imgUrl = response.optString("img");
				final String url = response.optString("url");
				if (TextUtils.isEmpty(imgUrl)) {
					finishSplash();
					return;
				}
				ImageLoader2.getInstance().loadBitmap(PreLogin.this, imgUrl, Integer.MIN_VALUE, Integer.MIN_VALUE, new com.bumptech.glide.request.RequestListener<Bitmap>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
						finishSplash();
						// Returning false leaves Glide's default handling in place.
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
						adShowTime = System.currentTimeMillis();
						// Swaps the fixed timeout for the count-down that starts at adShowTime.
						handler.removeCallbacks(jumpRunnable);
						handler.postDelayed(countDownRunnable, 50);
						adImage.setImageBitmap(resource);
						countDownLayout.setVisibility(View.VISIBLE);
						adImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Stored on the activity intent so routeByFirstInstall passes the
								// ad link on to the main activity.
								getIntent().putExtra("ad_url", url);
								finishSplash();
							}
						});
						return false;
					}
				});
			}
		});
	}

	/**
	 * commit() writes synchronously and returns whether the write succeeded.
	 */
	private boolean putSharedPref(Context context, String spName, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public String getSharedPref(Context context, String spName, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	//协议弹窗：不同意后的二次确认
	private void showDisagreeDialog(final Intent intent) {
		String fileName = "t_cancel_agreement.txt";
		// The text is read from the bundled asset file and coloured in full.
		String s = FileUtil.readAssetText(this, fileName);
		SpannableStringBuilder message = new SpannableStringBuilder(s);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blackzi));
		message.setSpan(foregroundColorSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		SpannableStringBuilder btn = new SpannableStringBuilder("不同意");
		ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
		// Range 0 to 3 covers the three characters of "不同意".
		btn.setSpan(foregroundColorSpan1, 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		final AgreementDialog dialog = new AgreementDialog(PreLogin.this, "温馨提示", message, "同意", btn);
		dialog.show();
		// Not cancelable, so back or an outside tap cannot close it without a choice.
		dialog.setCancelable(false);
		dialog.setListener(new AgreementDialog.AgreementDialogListener() {
			@Override
			public void onDisagree() {
				dialog.dismiss();
				Process.killProcess(Process.myPid());
				System.exit(1);
			}

			@Override
			public void onAgree() {
				dialog.dismiss();
				// Same marker the privacy dialog writes, so agreeing in either dialog suppresses
				// the dialog on later launches.
				putSharedPref(PreLogin.this, "FIRST_INSTALL", "FIRST_INSTALL_KEY", "FIRST_INSTALL");
				openTarget(intent);
			}
		});
	}

	// 首次安装时展示的用户协议和隐私政策提示文本
	private String privacyText = "欢迎来到晨屿！\n" +
			"晨屿重视与保障您的个人隐私。 \n" +
			"您可以查看完整版《用户协议》和《隐私政策》\n" +
			"以便了解我们收集、使用、共享 、存储信息的情况，以及对信息的保护措施，特向您说明如下：\n" +
			"1、为了帮助您发现更多有趣的内容，会根据您的使用习惯推荐更好的内容。\n" +
			"2、我们可能会申请位置权限，用于您发布信息时的位置显示。\n" +
			"3、为了更好体验部分功能，您可以自行选择开启所需的权限。\n" +
			"4、您可以灵活设置发布的可见范围和互动权限\n" +
			"5、我们可能会申请相册（存储）权限，以实现设置、更换头像、完成应用升级、实现相关图片和小说的下载功能。\n" +
			"6、未经您的同意，我们不会从第三方获取、共享或向其提供您的信息。\n" +
			"7、为实现信息分享等目的所必需，我们可能会调用剪切板并使用与功能相关的最小必要信息（口令、链接、统计参数等）。\n" +
			"\n" +
			"您可以查询、更正、删除您的个人信息，我们也提供账号注销的渠道。\n" +
			"如果您同意请点击下面按钮以接受我们的服务";

	private void showPrivacyDialog(final Intent intent) {
		// Both titles are in the constant text, so both indexOf results are non-negative and the
		// spans cover exactly each title.
		int hasProtocolColor = privacyText.indexOf("《用户协议》");
		SpannableStringBuilder message = new SpannableStringBuilder(privacyText);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.public_txt_color_ec344d));
		message.setSpan(foregroundColorSpan, hasProtocolColor, hasProtocolColor + "《用户协议》".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		ClickableSpan is = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(PreLogin.this, DisplayUserPrivacyAgreementsAct.class);
				intent.putExtra("INTENT_PRIVACY_PARAMS", "PRIVACY_USER");
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Overridden without calling super, so the link keeps the foreground span's colour
				// and shows no underline.
				ds.setUnderlineText(false);
			}
		};
		message.setSpan(is, hasProtocolColor, hasProtocolColor + "《用户协议》".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		int hasProtocolColor2 = privacyText.indexOf("《隐私政策》");
		// 设置颜色
		ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.public_txt_color_ec344d));
		message.setSpan(foregroundColorSpan2, hasProtocolColor2, hasProtocolColor2 + "《隐私政策》".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ClickableSpan is2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(PreLogin.this, DisplayUserPrivacyAgreementsAct.class);
				intent.putExtra("INTENT_PRIVACY_PARAMS", "PRIVACY_PRI");
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		message.setSpan(is2, hasProtocolColor2, hasProtocolColor2 + "《隐私政策》".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		SpannableStringBuilder btn = new SpannableStringBuilder("不同意");
		ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
		btn.setSpan(foregroundColorSpan1, 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		// Built and shown only when no dialog exists. Otherwise the existing one is kept, and only
		// its listener is rebound to this call's intent.
		if (privacyDialog == null) {
			privacyDialog = new AgreementDialog(PreLogin.this, "用户协议和隐私条款提示", message, "同意", btn);
			privacyDialog.show();
		}
		privacyDialog.setCancelable(false);
		privacyDialog.setListener(new AgreementDialog.AgreementDialogListener() {
			@Override
			public void onDisagree() {
				// The static reference stays set here, so the same dialog is reused when it is
				// shown again.
				privacyDialog.dismiss();
				showDisagreeDialog(intent);
			}

			@Override
			public void onAgree() {
				privacyDialog.dismiss();
				putSharedPref(PreLogin.this, "FIRST_INSTALL", "FIRST_INSTALL_KEY", "FIRST_INSTALL");
				// Cleared on agree here, and on destroy, so a disagree followed by a re-entry can
				// reuse the same dialog while this activity lives.
				privacyDialog = null;
				openTarget(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CountTracker.getInstance().track(1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_pre_login);
		adImage = findViewById(R.id.ad_img);
		countDownLayout = findViewById(R.id.count_down_frame);
		countDownText = findViewById(R.id.count_down_text);
		// Removes both pending runnables before finishing, so neither can fire later.
		countDownLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(countDownRunnable);
				handler.removeCallbacks(jumpRunnable);
				finishSplash();
			}
		});
		ImageView iterSelector = findViewById(R.id.ll_pre_login);
		startTime = System.currentTimeMillis();
		// Waits 500 ms. Only logged-in users get a splash ad; everyone else goes straight to
		// routing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(BaseApplication.getInstance().isLoggedIn()){
					loadSplashAd();
				}else{
					finishSplash();
				}
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		// Blocks any late callback, such as a finished ad load, from routing after destroy.
		canJump = false;
		// Passing null drops every pending runnable, including a posted route.
		handler.removeCallbacksAndMessages(null);
		// The dialog was built with this activity as its context, so it is dismissed and released
		// along with the activity.
		if (privacyDialog != null) {
			privacyDialog.dismiss();
			privacyDialog = null;
		}
		super.onDestroy();
	}
}
