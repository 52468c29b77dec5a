/*
 * Lets a user who forgot the payment password prove control of the logged-in phone number with an
 * SMS code, then moves on to WalletSetPasswordAct. bindViews captures the login passport once,
 * pre-fills the mobile field with it, and gates both the send-code text and the submit button on
 * isMobileMatching against that captured value. The class overrides hooks of
 * BaseSmsAuthCodeActivity. performSendCode and onAuthCodeSent handle sending the code, the
 * countdown callbacks restyle the send button, and performSend and onRequestSuccess verify the
 * code. The authCode field is shared state: it is written before every submitSmsLogin call and
 * read by performSend.
 */
package com.calnonia.ismpbc.wallet.act;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import app.account2.AccountApi;
import app.account2.BaseSmsAuthCodeActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.login.LoginEditLayout;
import com.calnonia.ismpbc.wallet.WalletApi;
import com.calnonia.ismpbc.wallet.WalletPrefs;
import com.calnonia.util.StringUtil;
import http.ApiCallback;
import com.calnonia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记支付密码
 */

public class WalletFindPasswordAct extends BaseSmsAuthCodeActivity {

    public LoginEditLayout mobileLayout;
    public LoginEditLayout authCodeLayout;
    /**
     * Holds the code taken from the field on submit, or the auto-filled code. It must be set
     * before submitSmsLogin, because performSend reads it.
     */
    private String authCode;

    /**
     * Compares the field text with the given number exactly, with no trimming. If the captured
     * passport is null, the result is always false. On a mismatch it shows a dialog and returns
     * false, so callers proceed only on true.
     */
    private boolean isMobileMatching(String mobile) {
        if (mobileLayout.getEditText().getText().toString().equals(mobile)) {
            return true;
        }
        WalletPrefs.showMessageDialog(self, "", "\u8bf7\u8f93\u5165\u767b\u5f55\u65f6\u7684\u624b\u673a\u53f7\u7801!", "\u786e\u8ba4");
        return false;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_find_password;
    }

    @Override
    protected void bindViews(View rootView) {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("\u627e\u56de\u652f\u4ed8\u5bc6\u7801");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                // 右边按钮

            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onCenterClick(View view) {
                // 中间区域

            }
        });

        Button submit = (Button) findViewById(R.id.submit);
        authCodeLayout = (LoginEditLayout) findViewById(R.id.authcode);
        mobileLayout = (LoginEditLayout) findViewById(R.id.mobile);
        // Captured once as final so both click listeners compare against the same number. The
        // field is pre-filled only when this number is non-empty and passes the mobile-format
        // check.
        final String mobile = AccountApi.getJustLoginPassport(self);
        if (StringUtil.isNotEmpty(mobile) && AccountApi.isValidMobileNumber(mobile)) {
            mobileLayout.getEditText().setText(mobile);
            mobileLayout.getEditText().setSelection(mobile.length());
        }
        mobileLayout.setIcon(R.drawable.login_icon_phone);
        authCodeLayout.setIcon(R.drawable.login_icon_code);

        authCodeLayout.setEditTextHint("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
        mobileLayout.setEditTextHint("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801");


        mobileLayout.setRightImg(R.drawable.bg_wallet_get_auth_code);
        mobileLayout.getRightText().setTextColor(getResources().getColor(R.color.white));
        mobileLayout.setRightText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
        // The right-hand text of the mobile field serves as the send-code button, and the
        // countdown callbacks below enable, disable and relabel it.
        mobileLayout.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String inputMobile = mobileLayout.getEditTextString();
                // A typed number that differs from the login number is rejected here, before any
                // code request is made.
                if (isMobileMatching(mobile)) {
                    //请求验证码
                    requestAuthCodeByMobile(inputMobile);
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 登录
                authCode = authCodeLayout.getEditTextString();
                // authCode is stored before this check, so performSend uses whatever the field
                // held at the moment of the click.
                if (isMobileMatching(mobile)) {
                    submitSmsLogin(mobileLayout.getEditText(), authCodeLayout.getEditText());
                }

            }
        });
    }

    /**
     * Keeps the button disabled and appends the seconds left to its label. For example, a tick
     * with 45 ends the label with "(45)".
     */
    @Override
    public void onCountdownTick(int leftSecond) {
        mobileLayout.getRightText().setEnabled(false);
        mobileLayout.setRightText("\u91cd\u53d1\u9a8c\u8bc1\u7801(" + leftSecond + ")");

        mobileLayout.setRightImg(R.drawable.bg_login_get_code_again_bg);
        mobileLayout.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_666666));
    }

    /**
     * Re-enables the button and restores the white text and original background used before
     * sending.
     */
    @Override
    public void onCountdownFinished() {
        mobileLayout.setRightText("\u53d1\u9001\u9a8c\u8bc1\u7801");
        mobileLayout.getRightText().setEnabled(true);

        mobileLayout.setRightImg(R.drawable.bg_wallet_get_auth_code);
        mobileLayout.getRightText().setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Disables the button while the send request is in flight, so repeated taps cannot start a
     * second request.
     */
    @Override
    public void onCountdownReset() {
        mobileLayout.getRightText().setEnabled(false);
        mobileLayout.setRightText("\u6b63\u5728\u83b7\u53d6...");

        mobileLayout.setRightImg(R.drawable.bg_wallet_get_auth_code);
        mobileLayout.getRightText().setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void performSend(ApiCallback requestListener) {
        // Only the stored code is sent; no mobile number is passed to this request.
        WalletApi.authSmsCode(authCode, requestListener);
    }

    /**
     * If ok is true, the set-password screen opens and this one finishes, so Back does not return
     * here. If ok is false, the server msg is shown. A response that is not JSON shows a fixed
     * toast.
     */
    @Override
    public void onRequestSuccess(String resultData) {
        dismissTip();

        JSONObject result;
        try {
            result = new JSONObject(resultData);

            boolean ok = result.optBoolean("ok");
            String msg = result.optString("msg");

            if (ok) {
                startActivity(new Intent(self, WalletSetPasswordAct.class));
                finish();
            } else {
                WalletPrefs.showMessage(self, msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(self, "\u5e10\u53f7\u4e0d\u5b58\u5728");
        }
    }

    @Override
    public void performSendCode(ApiCallback requestListener) {
        // No mobile argument is passed, so the number checked in bindViews is not sent with this
        // request.
        WalletApi.sendSmsCode(requestListener);
    }

    /**
     * On ok, focus moves to the code field and the countdown starts. On not-ok or unparseable
     * JSON, the countdown is stopped so the button can be used again.
     */
    @Override
    public void onAuthCodeSent(String resultData) {
        dismissTip();
        try {
            JSONObject result = new JSONObject(resultData);

            boolean ok = result.optBoolean("ok");
            String msg = result.optString("msg");

            if (ok) {
                authCodeLayout.getEditText().requestFocus();
                startCountdown();
            } else {
                ToastUtil.show(self, msg);
                stopCountdown();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(self, "\u8f93\u5165\u5e10\u53f7\u4e0d\u5b58\u5728\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165...");
            stopCountdown();
        }
    }

    /**
     * Puts the auto-filled code in the field with the cursor at its end, stores it for
     * performSend, and submits at once. This skips the isMobileMatching check that the submit
     * button applies.
     */
    @Override
    public void onSmsCodeFilled(String smsCode) {
        authCodeLayout.getEditText().setText(smsCode);
        authCodeLayout.getEditText().setSelection(smsCode.length());
        authCode = smsCode;
        submitSmsLogin(mobileLayout.getEditText(), authCodeLayout.getEditText());
    }

}
