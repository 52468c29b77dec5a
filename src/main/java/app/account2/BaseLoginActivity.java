/*
 * Base activity for a login form. bindViews stores the mobile and password layouts and the top
 * bars, runs initData, then wires the continue button. A tap runs validateInput and, only if it
 * passes, shows a waiting tip and calls performSubmit. The callback dismisses the tip and then
 * either shows a network error or passes the response text to onSubmitSuccess. Subclasses supply
 * the four abstract hooks.
 */
package app.account2;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.login.LoginEditLayout;
import com.calnonia.ismpbc.login.LoginTopbar;

import http.ApiCallback;

import com.calnonia.util.ToastUtil;

public abstract class BaseLoginActivity extends BaseActivity{
	public LoginEditLayout mobileEditLayout;
	public LoginEditLayout passwordEditLayout;
	private TextView goonButton;
	public Topbar topbar;
	public LoginTopbar loginTopbar;
	public View contentView;

	@Override
	protected int getLayoutId2() {
		return R.layout.cus_act_login;
	}

	@Override
	protected void bindViews(View view) {
		// The root view is kept for subclasses, along with the public fields bound below.
		contentView = view;
		goonButton = (TextView)findView(R.id.btn_goon);
		mobileEditLayout = (LoginEditLayout)findView(R.id.cvEditLayout_1);
		passwordEditLayout = (LoginEditLayout)findView(R.id.cvEditLayout_2);
		topbar = (Topbar) findView(R.id.topbar);
		loginTopbar = (LoginTopbar) findView(R.id.cv_topbar);
		KenBurnsView im = (KenBurnsView)findView(R.id.iv_main_bg);

		// Runs after every field is bound, so initData may use them; the click listener is
		// attached afterwards.
		initViews();
		initData();

		goonButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(validateInput()){
					showWaiting();
					performSubmit(new ApiCallback() {

						@Override
						public void onFailure(Object tag, HTTPException e) {
							dismissTip();
							ToastUtil.showNetError(self);
						}

						@Override
						public void onSuccess(Object jsonString, String data) {
							dismissTip();
							// Only the data string reaches onSubmitSuccess; the first callback
							// argument is dropped.
							onSubmitSuccess(data);
						}
					});
				}
			}});
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {}

	@Override
	protected void afterInit(boolean isForceUpdated) {}

	private void initViews() {}

	public abstract void initData();
	public abstract boolean validateInput();
	public abstract void performSubmit(ApiCallback requestListener);
	public abstract void onSubmitSuccess(String data);

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
