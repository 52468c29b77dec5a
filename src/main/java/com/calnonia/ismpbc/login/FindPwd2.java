/*
 * Second step of a password reset. It keeps the phone number and safe code taken from the intent
 * arguments, checks a new password typed twice, and sends it through AccountApi.resetPassword. The
 * screen closes once the JSON reply says ok. performSubmit sends whatever readIntentArgs stored,
 * so both values have to be read in before any submit. On failure the screen stays open and shows
 * the server's message.
 */
package com.calnonia.ismpbc.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.account2.AccountApi;
import app.account2.BaseLoginActivity;
import http.ApiCallback;

/**
 * Second step of finding a lost password: the new password is typed twice and sent with the
 * phone number and the safe code that the first step (FindPwd1) got for it.
 */
public class FindPwd2 extends BaseLoginActivity {
    /**
     * Default top bar title. readIntentArgs replaces it only when the arguments carry a non-null
     * "title", and initData shows whichever value is held when it runs.
     */
    private String title = "找回密码";
    private String phone;
    private String safeCode;
    private boolean isLogin;

    @Override
    public void initData() {
        contentView.setBackgroundResource(R.color.public_bgd);
        // mobileEditLayout holds the new password and passwordEditLayout its confirmation.
        mobileEditLayout.setIcon(R.drawable.login_icon_password);
        passwordEditLayout.setIcon(R.drawable.login_icon_password);
        mobileEditLayout.setEditTextHint("请输入新密码");
        passwordEditLayout.setEditTextHint("确认新密码");
        mobileEditLayout.setPasswordMode();
        passwordEditLayout.setPasswordMode();
        // The login top bar is swapped for the plain one, whose back click just finishes this
        // screen.
        loginTopbar.setVisibility(View.GONE);
        topbar.setVisibility(View.VISIBLE);
        topbar.setTitle(title);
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
    public boolean validateInput() {
        // Both fields are trimmed, so "abc " and "abc" count as the same password. performSubmit
        // trims the same way, so the value it sends matches the one checked here.
        String pwdStr = mobileEditLayout.getEditText().getText().toString().trim();
        String confirmStr = passwordEditLayout.getEditText().getText().toString().trim();
        if (StringUtil.isEmpty(pwdStr)) {
            Toast.makeText(self, "请输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!AccountApi.isValidPassword(pwdStr)) {
            Toast.makeText(self, "密码不符合规范", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!pwdStr.equals(confirmStr)) {
            Toast.makeText(self, "两次输入的密码不一样请重新输入！", Toast.LENGTH_SHORT).show();
            // On a mismatch both fields are cleared, so the user types the pair again from
            // scratch.
            mobileEditLayout.getEditText().setText("");
            passwordEditLayout.getEditText().setText("");
            return false;
        }
        return true;
    }

    @Override
    public void performSubmit(ApiCallback callback) {
        AccountApi.resetPassword(phone, safeCode, mobileEditLayout.getEditText().getText().toString().trim(), callback);
    }

    @Override
    public void onSubmitSuccess(String json) {
        // The waiting tip is dismissed before parsing, so it goes away even when the reply is not
        // JSON.
        dismissTip();
        try {
            JSONObject response = new JSONObject(json);
            // Success is the boolean "ok". A missing key reads as false and leads to the failure
            // toast with the server's "msg", which is empty when absent.
            if (response.optBoolean("ok")) {
                ToastUtil.show(self, "密码已重置，请重新登录");
                finish();
            } else {
                ToastUtil.show(self, "重置失败," + response.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(self, "重置失败");
        }
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        if (args != null) {
            if (args.getString("title") != null) {
                title = args.getString("title");
            }
            // The keys read are "phoneStr" and "safeCode". A missing key leaves its field null,
            // and null args leaves all of them unset, which performSubmit then passes on as is.
            phone = args.getString("phoneStr");
            safeCode = args.getString("safeCode");
            isLogin = args.getBoolean("isLogin");
        }
    }
}
