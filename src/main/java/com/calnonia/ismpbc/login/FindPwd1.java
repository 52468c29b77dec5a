/*
 * Runs the password-recovery screen, where a phone number is verified by SMS code, and serves as
 * the base for BindOauthMobileAct1, which overrides its request and result methods. bindViews
 * stores the root view, reads isLogin and finds the views. It then runs setupInputs,
 * setupClickListeners and finally setupLayout, an empty hook that subclasses use to restyle the
 * screen after the defaults are applied. The code link calls requestAuthCode, and the next button
 * or an auto-filled code calls submitSmsLogin. performSendCode and performSend supply the
 * endpoints, onAuthCodeSent drives the resend countdown, and onRequestSuccess forwards the
 * returned safeCode to FindPwd2.
 */
package com.calnonia.ismpbc.login;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import http.ApiCallback;

import app.account2.AccountApi;
import app.account2.BaseSmsAuthCodeActivity;

import com.calnonia.util.ToastUtil;

public class FindPwd1 extends BaseSmsAuthCodeActivity {


    private String title = "找回密码";
    /**
     * Public so subclasses such as BindOauthMobileAct1 can read and restyle these views.
     */
    public LoginEditLayout phoneLayout;
    public LoginEditLayout codeLayout;
    public TextView nextButton;
    public ImageView bindIcon;
    public TextView phoneHintText;
    public Topbar topbar;
    /**
     * Read from the isLogin extra in bindViews and passed unchanged to FindPwd2.
     */
    private boolean isLogin;
    private View rootView;

    private void setupExtras() {

    }

    private void setupClickListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSmsLogin(phoneLayout.getEditText(), codeLayout.getEditText());
            }
        });
        codeLayout.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAuthCode(phoneLayout.getEditText());
            }
        });
    }

    private void setupInputs() {
        // 预填手机号
        if (StringUtil.isNotEmpty(AccountApi.getJustLoginPassport(self))
                && AccountApi.isValidMobileNumber(AccountApi.getJustLoginPassport(self))) {
            // Prefills only when the last-login passport is non-empty and a valid mobile number,
            // then places the cursor after its last character, e.g. at 11 for an 11-digit number.
            phoneLayout.getEditText().setText(AccountApi.getJustLoginPassport(self));
            phoneLayout.getEditText().setSelection(AccountApi.getJustLoginPassport(self).length());
        }

        // 设置图标
        phoneLayout.setIcon(R.drawable.login_icon_phone);
        phoneLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the phone field shows its delete icon and hides the code field's;
                // focusing the code field only hides the phone field's icon.
                if (hasFocus) {
                    phoneLayout.delIcon.setVisibility(View.VISIBLE);
                    codeLayout.delIcon.setVisibility(View.GONE);
                }
            }
        });
        codeLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneLayout.delIcon.setVisibility(View.GONE);
                }
            }
        });
        codeLayout.setIcon(R.drawable.login_icon_code);
        codeLayout.setEditTextHint("请输入验证码");
        codeLayout.setRightImg(R.drawable.bg_login_get_code_bg);
        codeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_6a70f8));
        codeLayout.setRightText("获取验证码");
        topbar.setVisibility(View.VISIBLE);
        topbar.setTitle(title);
        topbar.getLine().setVisibility(View.VISIBLE);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void performSend(ApiCallback callback) {
        AccountApi.confirmResetPwdSafeCode(phoneLayout.getEditText().getText().toString(), codeLayout.getEditText().getText().toString(), callback);
    }

    @Override
    public void onCountdownTick(int secondsLeft) {
        // Each tick keeps the code link disabled and shows the seconds left in the label, e.g. 42
        // appears as (42).
        codeLayout.getRightText().setEnabled(false);
        codeLayout.setRightText("重发验证码(" + secondsLeft + ")");
        codeLayout.setRightImg(R.drawable.bg_login_get_code_again_bg);
        codeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_666666));
    }

    @Override
    public void onCountdownFinished() {
        // Re-enables the link and restores the active background and colour once the countdown
        // ends.
        codeLayout.setRightText("发送验证码");
        codeLayout.getRightText().setEnabled(true);
        codeLayout.setRightImg(R.drawable.bg_login_get_code_bg);
        codeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_6a70f8));
    }

    @Override
    public void onCountdownReset() {

        // Disables the link and shows an in-progress label while a code request is outstanding, so
        // it cannot be tapped again.
        codeLayout.getRightText().setEnabled(false);
        codeLayout.setRightText("正在获取...");
        codeLayout.setRightImg(R.drawable.bg_login_get_code_bg);
        codeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_6a70f8));
    }

    @Override
    public void onSmsCodeFilled(String code) {
        // Moves the cursor to the end of the filled code, then runs the same submit path as the
        // next button.
        codeLayout.getEditText().setText(code);
        codeLayout.getEditText().setSelection(code.length());
        // 自动提交
        submitSmsLogin(phoneLayout.getEditText(), codeLayout.getEditText());
    }

    @Override
    public void onAuthCodeSent(String json) {
        dismissTip();
        JSONObject jsonReponse = null;
        try {
            jsonReponse = new JSONObject(json);
            boolean ok = jsonReponse.optBoolean("ok");
            String msg = jsonReponse.optString("msg");
            if (ok) {
                codeLayout.getEditText().requestFocus();
                // Focus moves to the code field and the countdown starts only on ok true; an ok
                // false reply or text that is not JSON stops the countdown instead.
                startCountdown();
            } else {
                ToastUtil.show(self, msg);
                stopCountdown();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(self, "输入帐号不存在，请重新输入...");
            stopCountdown();
        }
    }

    /**
     * On ok true, the safeCode from data, the typed phone, the title and isLogin go to FindPwd2
     * and this screen finishes. On ok false, smsCodePending is cleared and msg is shown.
     * Unparsable text shows a fixed message.
     */
    @Override
    public void onRequestSuccess(String json) {
        dismissTip();
        JSONObject jsonReponse = null;
        try {
            jsonReponse = new JSONObject(json);
            boolean ok = jsonReponse.optBoolean("ok");
            String msg = jsonReponse.optString("msg");
            if (ok) {
                JSONObject jsonObject = jsonReponse.optJSONObject("data");
                String safeCode = jsonObject.optString("safeCode");
                Intent intent = new Intent(self, FindPwd2.class);
                intent.putExtra("phoneStr", phoneLayout.getEditText().getText().toString());
                intent.putExtra("safeCode", safeCode);
                intent.putExtra("title", title);
                intent.putExtra("isLogin", isLogin);
                startActivity(intent);
                finish();
            } else {
                smsCodePending = false;
                ToastUtil.show(self, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(self, "帐号不存在");
        }
    }

    @Override
    public void performSendCode(ApiCallback callback) {
        // The reset flow needs no safeCode to request a code, unlike the change-number flow in
        // BindOauthMobileAct1.
        AccountApi.sendResetPwdSafeCode(phoneLayout.getEditText().getText().toString(), callback);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_login_find_pwd_1;
    }

    @Override
    protected void bindViews(View rootView) {
        // Stored first so getRootView works in setupLayout, which BindOauthMobileAct1 overrides to
        // set the root background.
        setRootView(rootView);
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        nextButton = (TextView) findViewById(R.id.btn_goon);
        codeLayout = (LoginEditLayout) findViewById(R.id.cv_single_authcode);
        phoneLayout = (LoginEditLayout) findViewById(R.id.cv_single_mobile);
        topbar = (Topbar) findViewById(R.id.topbar);
        bindIcon = (ImageView) findView(R.id.iv_bind);
        phoneHintText = (TextView) findView(R.id.tv_phone);


        KenBurnsView mImageBackground = (KenBurnsView) findViewById(R.id.iv_main_bg);
        // Hidden by default; BindOauthMobileAct1.setupLayout shows it again for the change-number
        // flow.
        bindIcon.setVisibility(View.GONE);
        setupExtras();
        // 设置输入框
        setupInputs();
        // 设置点击事件
        setupClickListeners();
        // Runs last so a subclass override replaces the hints, title and texts set by setupInputs.
        setupLayout();

    }

    public void setupLayout() {

    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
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
}
