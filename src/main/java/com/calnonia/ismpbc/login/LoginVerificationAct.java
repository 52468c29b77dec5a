/*
 * SMS verification step for an account login, built on BaseSmsAuthCodeActivity. readIntentArgs
 * requires a mobile number and also keeps the password and the earlier login JSON. The user taps
 * for a code, which goes through performSendCode. The base then drives the countdown callbacks
 * that restyle the resend button. Submitting the code goes through performSend. An ok reply saves
 * the account with the stored JSON and opens the main screen. A link can hand all three values on
 * to LoginVerificationFriend instead.
 */
package com.calnonia.ismpbc.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

import http.ApiCallback;
import app.account2.AccountApi;
import app.account2.BaseSmsAuthCodeActivity;
import x4.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVerificationAct extends BaseSmsAuthCodeActivity {

    // 手机
    private String mobile = "";
    // 密码
    private String password = "";
    // jsonData
    private String jsonData = "";

    @Override
    public void initListeners() {
        // The base registers the SMS receiver that onActivityDestroyed unregisters.
        super.initListeners();
        // The submit, resend and friend-verification handlers are attached to fields that
        // bindViews assigns, so this must run after those lookups.
        goonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交验证码
                submitVerifyCode(mobile, authCodeLayout.getEditText());
            }
        });

        authCodeLayout.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAuthCodeByMobile(mobile); // 点击获取验证码
            }
        });

        verificationFriendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes mobile, password and the JSON on to the friend-verification screen, then
                // finishes this one so Back does not return to it.
                Intent intent = new Intent(self, LoginVerificationFriend.class);
                intent.putExtra("mobile", mobile);
                intent.putExtra("password", password);
                intent.putExtra("json", jsonData);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initViews() {

        // A transparent color resource is used as the left image, so the icon takes its space but
        // shows nothing.
        authCodeLayout.setIcon(R.color.transparent);

        authCodeLayout.setEditTextHint("请输入验证码");

        // setRightImg turns off the clear icon and shows the right button, which acts as the
        // get-code button.
        authCodeLayout.setRightImg(R.drawable.bg_login_get_code_bg);
        authCodeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_bg_color_24c6d1));
        authCodeLayout.setRightText("获取验证码");

        phoneText.setText(mobile);

        topbar.setTitle("账号验证");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onTitleClick(View view) {
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
    }

    @Override
    public void onCountdownReset() {
        // Disables the button while the request is running; the resend label is then updated by
        // onCountdownTick.
        authCodeLayout.getRightText().setEnabled(false);
        authCodeLayout.setRightText("正在获取...");
        authCodeLayout.setRightImg(R.drawable.bg_login_get_code_bg);
        authCodeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_bg_color_24c6d1));
    }

    @Override
    public void onCountdownTick(int seconds) {
        // Each tick keeps the button disabled and shows the remaining seconds, for example
        // "重发验证码(42)".
        authCodeLayout.getRightText().setEnabled(false);
        authCodeLayout.setRightText("重发验证码(" + seconds + ")");
        authCodeLayout.setRightImg(R.drawable.bg_login_get_code_again_bg);
        authCodeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_666666));
    }

    // 继续按钮
    public Button goonButton;

    public LoginEditLayout authCodeLayout;
    public Topbar topbar;
    public TextView phoneText;
    public TextView verificationFriendText;

    @Override
    protected void bindViews(View view) {
        // The fields are assigned first because initViews and initListeners use them; initViews
        // also shows mobile, which readIntentArgs sets.
        goonButton = (Button) findViewById(R.id.btn_goon);
        authCodeLayout = (LoginEditLayout) findViewById(R.id.cv_single_authcode);
        topbar = (Topbar) findViewById(R.id.topbar);
        phoneText = (TextView) findView(R.id.tv_phone);
        verificationFriendText = (TextView) findView(R.id.tv_verification_friend);
        initViews();
        initListeners();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_login_verification;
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

    @Override
    protected void readIntentArgs(Bundle intent) {
        // With a null bundle, mobile stays "" and the empty check below finishes the activity.
        if (intent != null) {
            mobile = intent.getString("mobile");
            password = intent
                    .getString("password");
            jsonData = intent
                    .getString("json");
        }
        if (StringUtil.isEmpty(mobile)) {
            showToast("参数异常");
            finish();
        }
    }

    @Override
    public void onRequestSuccess(String result) {
        dismissTip();
        try {
            JSONObject obj = new JSONObject(result);
            boolean ok = obj.optBoolean("ok");
            String msg = obj.optString("msg");
            if (ok) {
                try {
                    // jsonData comes from the launching intent. If it is not valid JSON, the error
                    // is only printed, no account is saved, and the main screen still opens.
                    AccountApi.saveLoginAccount(self, mobile, password, new JSONObject(jsonData), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AccountApi.enterMainActivityDefault(self);
                finish();

            } else {
                // A rejected code clears the base class's smsCodePending flag before the server's
                // message is shown.
                smsCodePending = false;
                UiUtils.showToast(self, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached only when the reply itself is not valid JSON.
            UiUtils.showToast(self, "帐号不存在");
        }
    }

    @Override
    public void onSmsCodeFilled(String smsCode) {

        // An auto-filled code is written into the field, the cursor is moved to its end, and the
        // code is submitted at once without a tap.
        authCodeLayout.getEditText().setText(smsCode);
        authCodeLayout.getEditText().setSelection(smsCode.length());
        submitVerifyCode(mobile, authCodeLayout.getEditText());
    }

    @Override
    public void onAuthCodeSent(String result) {
        dismissTip();
        try {
            JSONObject obj = new JSONObject(result);
            boolean ok = obj.optBoolean("ok");
            String msg = obj.optString("msg");
            // Only an ok reply starts the countdown; a rejection or an unreadable reply calls
            // stopCountdown instead.
            if (ok) {
                authCodeLayout.getEditText().requestFocus();
                startCountdown();
            } else {
                UiUtils.showToast(self, msg);
                stopCountdown();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            UiUtils.showToast(self, "输入帐号不存在，请重新输入...");
            stopCountdown();
        }
    }

    @Override
    public void onCountdownFinished() {
        // Restores the button to its enabled starting look, with the send label.
        authCodeLayout.setRightText("发送验证码");
        authCodeLayout.getRightText().setEnabled(true);
        authCodeLayout.setRightImg(R.drawable.bg_login_get_code_bg);
        authCodeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_bg_color_24c6d1));
    }

    @Override
    public void performSend(ApiCallback callback) {
        // Sends whatever text is in the code field at call time, which can be empty.
        AccountApi.defendConfirm(self, authCodeLayout.getEditText().getText().toString(), callback);
    }

    @Override
    public void performSendCode(ApiCallback callback) {
        // Requests the code with only the callback; no mobile is passed here.
        AccountApi.sendDependLoginSafeCode(callback);
    }
}
