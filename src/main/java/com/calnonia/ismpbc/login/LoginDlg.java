/*
 * A phone-number and password login screen. bindViews finds the views and calls initInputs, which
 * prefills the last mobile number, keeps the clear icons in step with focus and text, and then
 * calls bindClickListeners for the login, forgot-password, register and close actions. doLogin
 * checks the input and the terms checkbox, stores the credentials in fields and calls
 * AccountApi.loginWithoutRandom. The success callback passes the raw response to onLoginResponse,
 * which saves the account and opens second-step verification or the main screen, or hands off to
 * handleLoginError. The agreement and privacy labels become clickable spans that show asset text
 * in dialogs.
 */
package com.calnonia.ismpbc.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.ContactJsonUtils;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.OnlineMsgNotifier;
import com.calnonia.ismpbc.util.RmsgTextHelper;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;

import analytics.Analytics;
import app.account.BaseApplication;
import app.account2.AccountApi;
import http.ApiCallback;
import org.json.JSONObject;
import com.calnonia.util.ToastUtil;

public class LoginDlg extends BaseActivity {
	
    /**
     * Credentials of the latest submitted attempt. doLogin sets them only after every check
     * passes, and onLoginResponse reads them when the asynchronous reply arrives, to save the
     * account and pass them to the next screen.
     */
    private String mobile="", password="";
    /**
     * Filled from the response's data.regCode on every parsed reply, and written to preferences
     * only when it is non-empty.
     */
    private String regCode;
    private LoginEditLayout passwordLayout,phoneLayout;
    private LXauthBottomLayout bottomLayout;
    private TextView loginButton;
    private TextView forgetPwdText;
    private TopBarForMultiFunc topBar;
    private TextView regText;
    
    private EditText phoneEdit, pwdEdit;
    private ImageView clearPhoneIcon, clearPwdIcon;
    
    private TextView agreementText;
    private TextView privacyText;
    private ImageView agreeCheckIcon; 
    /**
     * A plain field that defaults to false, so each new instance starts unchecked; doLogin refuses
     * to send a request until the ll_readed row has toggled it to true.
     */
    private boolean agreedToTerms; 

    @Override
    protected int getLayoutId2() {
        return R.layout.login_layout;
    }
    
    @Override
    protected void bindViews(View view) {
        KeyboardUtil.closeKeyboard(self);//关闭软键盘
        RelativeLayout loginDlgLayout = (RelativeLayout) findView(R.id.loginDlgLayout);
        loginButton = (TextView) findView(R.id.btn_goon);
        forgetPwdText = (TextView) findView(R.id.tv_forget_pwd);//忘记密码
        passwordLayout = (LoginEditLayout) findView(R.id.cv_single_authcode);//密码模块 
        phoneLayout = (LoginEditLayout) findView(R.id.cv_single_mobile);//电话模块 
        bottomLayout = (LXauthBottomLayout) findView(R.id.login_reg_auth_layout);
        regText = (TextView) findView(R.id.tv_reg);//注册
        topBar = (TopBarForMultiFunc) findView(R.id.topbar);
        phoneEdit = (EditText) findView(R.id.et_phone);
        clearPhoneIcon = (ImageView) findView(R.id.iv_del_phone);
        
        pwdEdit = (EditText) findView(R.id.et_pwd);
        // Masks pwdEdit's characters whatever input type the layout gives it.
        pwdEdit.setTransformationMethod(new PasswordTransformationMethod());
        clearPwdIcon = (ImageView) findView(R.id.iv_del_pwd);

        // Must run after phoneEdit, pwdEdit and both clear icons are found, because it attaches
        // listeners to them and writes to them directly.
        initInputs();

        //协议勾选
        agreeCheckIcon = (ImageView) findViewById(R.id.readed); // 协议 勾选图标
        agreementText = (TextView) findView(R.id.tv_agree); // 用户服务协议
        privacyText = (TextView) findView(R.id.tv_agree_privacy); // 用户隐私协议
        
        // The icon is chosen from the old state before the flag flips. For example, with
        // agreedToTerms false a tap shows check_agree_on and then sets the flag to true.
        findViewById(R.id.ll_readed).setOnClickListener(new View.OnClickListener() { // 勾选框
            @Override
            public void onClick(View view) {
                if (agreedToTerms) {
                    agreeCheckIcon.setImageResource(R.drawable.check_agree_off);
                } else {
                    agreeCheckIcon.setImageResource(R.drawable.check_agree_on);
                }
                agreedToTerms = !agreedToTerms;
            }
        });

        setupAgreementLink();
        setupPrivacyLink();
    }
    
    //初始化输入框
    private void initInputs() {
        emptyHook();
        phoneLayout.setIcon(R.drawable.login_icon_phone);
        // Caps the layout's field at 11 characters; anything typed or pasted past that is dropped.
        InputFilter[] iffPhone = {new InputFilter.LengthFilter(11)};
        phoneLayout.getEditText().setFilters(iffPhone);
        passwordLayout.setIcon(R.drawable.login_icon_password);
        passwordLayout.setPasswordMode();
        //如果账号使用手机号码方式登录，则取缓存的手机号
        if (StringUtil.isNotEmpty(AccountApi.getJustLoginPassport(self)) && AccountApi.isValidMobileNumber(AccountApi.getJustLoginPassport(self))) {
            phoneLayout.getEditText().setText(AccountApi.getJustLoginPassport(self));// 账号
            phoneLayout.getEditText().setSelection(AccountApi.getJustLoginPassport(self).length());
        }
        // The same prefill for phoneEdit, which is the field the login button reads.
        if (StringUtil.isNotEmpty(AccountApi.getJustLoginPassport(self)) && AccountApi.isValidMobileNumber(AccountApi.getJustLoginPassport(self))) {
            phoneEdit.setText(AccountApi.getJustLoginPassport(self));// 账号
            phoneEdit.setSelection(AccountApi.getJustLoginPassport(self).length());
        }

        // On gaining focus the password's clear icon is hidden and the phone's is shown only if
        // there is text. Losing focus changes nothing, so the icon keeps its last state.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearPwdIcon.setVisibility(View.GONE);
                    if (StringUtil.isNotEmpty(phoneEdit.getText().toString())) {
                        clearPhoneIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Keeps the phone clear icon visible exactly while the field has text, whether or not it
        // has focus.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtil.isNotEmpty(s.toString())) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }
            }
        });


        // Mirror of the phone focus rule: only the focused field's clear icon can be visible.
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearPhoneIcon.setVisibility(View.GONE);
                    if (StringUtil.isNotEmpty(pwdEdit.getText().toString())) {
                        clearPwdIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtil.isNotEmpty(s.toString())) {
                    clearPwdIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPwdIcon.setVisibility(View.GONE);
                }
            }
        });

        // setText("") fires the watcher above with empty text, which hides this icon again.
        clearPhoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });


        clearPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdEdit.setText("");
            }
        });
        bindClickListeners();
    }
    
    private void bindClickListeners() {
		loginButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reads the current text of phoneEdit and pwdEdit at click time; doLogin does all
				// validation.
				doLogin(phoneEdit.getText().toString(), pwdEdit.getText().toString());
			}
		});
		forgetPwdText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the analytics event, then opens FindPwd1 with a title extra. This screen
				// stays underneath, so back returns here.
				Analytics.getInstance().onEvent(self, "clk_login_phone_forget_pwd");
				Intent i = new Intent(self, FindPwd1.class);
				i.putExtra("title", "找回密码");
				startActivity(i);
			}
		});
		regText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes after opening registration, so backing out of registration does not
                // return to this screen.
                AccountApi.startRegMobileActivity(self);
                finish();
            }
		});

        topBar.setTitleList("登录");
        topBar.layoutTitleWithRight();
        topBar.makeRootTransparent();
        topBar.showBackIcon(R.drawable.close_square_black);
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override public void onMoodClick() {}
            @Override public void onLogoClick() {}
            @Override public void onTitleClick(int id) {}
            @Override public void onButtonClick(int id) {
                // Only button id 99, the back icon set above, is handled; every other callback is
                // a no-op.
                if (id == 99) {//返回键
                	finish();
                }
            }
        });

    }

    @Override
    public boolean isTransitionEnabled() {
        // Overrides the base activity's transition switch to false for this screen.
        return false;
    }
    
    /**
     * Static and driven only by its arguments, so other screens can reuse it with any Context; a
     * null context does nothing. The event name uses the absolute status, so -6 logs
     * "clk_login_error_6". Status -6 opens LoginAuthCodeAct with the mobile and password, -7 shows
     * a wrong-code toast, -101, -1014 and -1015 open LoginMsgDialogAct, and any other value shows
     * the login-failed string plus ":" and msg.
     */
    public static void handleLoginError(Context context, String mobile, String password, long nLogStatus, String msg){
        if (context == null) {
            return;
        }
        //打点统计错误
        Analytics.getInstance().onEvent(context, "clk_login_error_" + Math.abs(nLogStatus));
        if(nLogStatus == -6){
            Intent intent = new Intent(context, LoginAuthCodeAct.class);
            intent.putExtra("mobile", mobile);
            intent.putExtra("password", password);
            context.startActivity(intent);
            // The caller is finished only when it is an Activity, so the auth-code screen replaces
            // it.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }else if(nLogStatus == -7){// 显示验证码错误
            ToastUtil.showToast(context, "验证码不正确");
        }else if(nLogStatus == -101 || nLogStatus == -1014 || nLogStatus == -1015){
            // A blank msg is replaced by the default frozen-account text. This screen is not
            // finished, so the user comes back here after the message screen.
            Intent intent = new Intent(context, LoginMsgDialogAct.class);
            intent.putExtra("msg", StringUtil.isEmpty(msg) ? "你的帐号存在违规情况，已做“冻结”账户处理。" : msg);
            context.startActivity(intent);
        }else{
            ToastUtil.showToast(context, context.getString(R.string.login_faile) + ":"+ msg);
        }
    }
    
    //用户服务协议
    private void showUserAgreement() {
        // Loads terms_of_service.txt from assets through RmsgTextHelper and shows it as the dialog
        // message. The confirm button's listener is empty, so pressing it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        String alertdialog = RmsgTextHelper.readAssetFile(self, "terms_of_service.txt");
        builder.setMessage(alertdialog);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    
    //用户隐私协议
    private void showPrivacyPolicy() {
        // The same dialog, filled from terms_of_service_privacy.txt.
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        String alertdialog = RmsgTextHelper.readAssetFile(self, "terms_of_service_privacy.txt");
        builder.setMessage(alertdialog);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    

    @Override
    protected void onDestroy() {
        // release is called only if the bottom layout was bound, and before the base class tears
        // down.
        if(bottomLayout != null){
            bottomLayout.release();
        }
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

    //用户服务协议 协议超链接
    public void setupAgreementLink() {
        // The whole label is the link text, so indexOf returns 0 and the span covers all 8
        // characters, from 0 to 8.
        String showText = "" + "《用户服务协议》" + "";
        
        try {
            SpannableString styledText = new SpannableString(showText);
            ClickableSpan userAgreement = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showUserAgreement();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Calls super first, then overrides the color with main_blue and turns off the
                    // underline the span would otherwise draw.
                    ds.setColor(getResources().getColor(R.color.main_blue));//text color
                    ds.setUnderlineText(false);
                }
            };
            styledText.setSpan(userAgreement, showText.indexOf("《用户服务协议》"), showText.indexOf("《用户服务协议》") + "《用户服务协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight keeps a tap from flashing a background. LinkMovementMethod
            // is what routes taps to the ClickableSpan.
            agreementText.setHighlightColor(getResources().getColor(R.color.transparent));
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText.setText(styledText);
        } catch (Exception e) {
            e.printStackTrace();
            agreementText.setText(showText);
        }
    }
    
    //用户隐私协议 协议超链接
    public void setupPrivacyLink() {
        // Here the leading "、" is part of the searched string, so the span runs from 0 to 9 and
        // the separator is clickable too.
        String showText = "" + "、《用户隐私协议》" + "";
        
        try {
            SpannableString styledText = new SpannableString(showText);
            ClickableSpan userAgreement = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showPrivacyPolicy();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.main_blue));
                    ds.setUnderlineText(false);
                }
            };
            styledText.setSpan(userAgreement, showText.indexOf("、《用户隐私协议》"), showText.indexOf("、《用户隐私协议》") + "、《用户隐私协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyText.setHighlightColor(getResources().getColor(R.color.transparent));
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
            privacyText.setText(styledText);
        } catch (Exception e) {
            e.printStackTrace();
            privacyText.setText(showText);
        }
    }

    private void emptyHook(){
    	
    }
	@Override
	protected void readIntentArgs(Bundle savedInstanceState) {
    	String onOkActivity = getIntent().getStringExtra("onOkActivity");
    	String msg = getIntent().getStringExtra("msg");
    	StringUtil.isNotEmpty(msg);
	}
    
    /********* 开始逻辑代码 */

    /**
     * 处理 登录 请求
     * <p>
     * 判断 即将进入的界面
     */
    protected void doLogin(String passport, String password) {
        // Checks run in this order: empty passport, empty password, password rule, then the terms
        // box. The keyboard is hidden just before the terms check, so an unchecked box shows its
        // toast with the keyboard closed. A non-compliant password is reported even when the box
        // is unchecked.
        if (StringUtil.isEmpty(passport)) {
            ToastUtil.showMessage(getString(R.string.login_passport_empty));
            // Focus goes to the layout's edit text, not to phoneEdit.
            phoneLayout.getEditText().requestFocus();
            return;
        }

        if (StringUtil.isEmpty(password)) {
            ToastUtil.showMessage(getString(R.string.login_password_empty));
            passwordLayout.getEditText().requestFocus();
            return;
        }
        
        if (!AccountApi.isValidPassword(password)) {
            ToastUtil.showToast(self, getString(R.string.password_noncompliant));
            return;
        }

        KeyboardUtil.hideKeyboard(self, phoneLayout);// 隐藏软键盘：
        KeyboardUtil.hideKeyboard(self, passwordLayout);// 隐藏软键盘：
        
        if(!agreedToTerms){
            ToastUtil.showMessage("请先阅读协议并勾选!");
            return;
        }
        
        // Stored only once every check has passed, so onLoginResponse sees the credentials of this
        // request.
        this.mobile = passport;
        this.password = password;
        
        // The tip is dismissed on network failure, ok=false, a parse error and loginStatus 2.
        showTipById(R.string.logining);//提示正在登录
        AccountApi.loginWithoutRandom(passport, password, new ApiCallback() {
			@Override
			public void onFailure(Object bindData, HTTPException ex) {
                dismissTip();
                ToastUtil.showNetworkError(self);
			}
			@Override
			public void onSuccess(Object bindData, String response) {
				onLoginResponse(response);
			}
		});//普通登录
    }

    public void onLoginResponse(String response) {

        JSONObject Json;
        try {
            // Any exception raised in this block, from malformed JSON or from the calls that
            // follow, is handled by the catch below.
            Json = new JSONObject(response);

            long code = Json.optLong("code");
            boolean ok = Json.optBoolean("ok");
            Json.optString("msg");
            JSONObject data = ContactJsonUtils.nonNull(Json.optJSONObject("data"));
            // optInt returns 0 when loginStatus is absent, which falls through to the default
            // branch.
            int loginStatus = data.optInt("loginStatus");
            String apiCode = data.optString("apiCode");
            regCode = data.optString("regCode");
            data.optString("childRegCode");
            data.optString("childRegCodeToFans");
            
            // optString returns an empty string when checkCode is missing. The value is saved
            // before ok is checked, so it is saved on failed replies too.
            String errorInfo = data.optString("checkCode");
            WidgetUtil.saveCheckCode(self, errorInfo);

            //更新设置
            OnlineMsgNotifier.getInstance().applySettings(Json);

            if (ok) {
            	
                // Status 2 sets the apiCode and saves the account, then hands mobile, password and
                // the full JSON string to LoginVerificationAct and closes this screen. Any other
                // status, for example 0 or 1, saves the account and goes straight to the main
                // screen.
                switch (loginStatus) {
	                case 2://2表示需要进行2次验证
	                    dismissTip();
	                    BaseApplication.getInstance().getAccountInfo().setApiCode(apiCode);
	                    AccountApi.saveLoginAccount(self, mobile, password, Json,0);
	                    Intent intent_v1 = new Intent(self, LoginVerificationAct.class);
	                    intent_v1.putExtra("mobile", mobile);
	                    intent_v1.putExtra("password", password);
	                    intent_v1.putExtra("json", Json.toString());
	                    startActivity(intent_v1);
	                    finish();
	                    break;
	                default:
	                    BaseApplication.getInstance().getAccountInfo().setApiCode(apiCode);
	                    AccountApi.saveLoginAccount(self, mobile, password, Json,0);
	                    if (StringUtil.isNotEmpty(regCode)) {
	                    	// Runs clearPrefs on the REG_CODE_NAME store before putting REG_CODE,
	                    	// so only the newest code is kept there. An empty regCode leaves the
	                    	// store as it was.
	                    	SharedPrefUtils.clearPrefs(self, "REG_CODE_NAME");
	                    	SharedPrefUtils.putStringPref(self, "REG_CODE_NAME", "REG_CODE", regCode);
	                    }
	                    AccountApi.enterMainActivityDefault(self);
	                    break;
                }
                
            } else {
                dismissTip();
                // The top-level code is passed as the status. optLong gives 0 when it is missing,
                // which hits handleLoginError's generic failure toast.
                handleLoginError(self, mobile, password, code, Json.optString("msg"));
            }
        } catch (Exception e) {
        	dismissTip();
            // Falls back to reading the whole response as a bare number. For example, "-6" is not
            // a JSON object, so parsing throws and parseLong gives -6, which opens the auth-code
            // screen. Non-numeric text leaves 0, which shows the generic toast ending in ":"
            // because msg is empty.
            long nLogStatus = 0;
            try {
            	nLogStatus = Long.parseLong(response);
            } catch (NumberFormatException e2) {}
            handleLoginError(self, mobile, password, nLogStatus, "");
        }
    }

}
