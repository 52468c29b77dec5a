/*
 * Resets a password on top of `BaseLoginActivity`, using its two input rows as the new password
 * and the confirmation. `readIntentArgs` keeps the safe code from the intent, and `initData`
 * restyles both rows as password fields and swaps the login top bar for a plain one.
 * `validateInput` checks the entries, `performSubmit` sends both fields with the safe code to
 * `AccountApi.resetPassword`, and `onSubmitSuccess` reads the reply.
 */
package com.calnonia.ismpbc.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.account2.AccountApi;
import app.account2.BaseLoginActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;
import http.ApiCallback;
import analytics.Analytics;
import com.calnonia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwd extends BaseLoginActivity {

    /**
     * Set only from the `safeCode` extra and stays null without extras; it goes to `resetPassword`
     * with the two entries.
     */
    private String safeCode;
    private String title = "设置密码";

    @Override
    public void onSubmitSuccess(String json) {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
            boolean ok = obj.optBoolean("ok");
            String msg = obj.optString("msg");

            // An ok reply shows the success string and closes. A false `ok` or unparsable json
            // shows the failure string and keeps the screen open.
            if (ok) {
                ToastUtil.show(self, getString(R.string.find_pwd_success));
                finish();
            } else {
                ToastUtil.show(self, getString(R.string.update_pwd_fail));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(self, getString(R.string.update_pwd_fail));
        }
    }

    @Override
    public void performSubmit(ApiCallback callback) {
        // Sends the raw text of the first row, then the second row, with the safe code and the
        // base class's callback.
        AccountApi.resetPassword(mobileEditLayout.getEditText().getText().toString(), passwordEditLayout.getEditText().getText().toString(), safeCode, callback);
    }

    @Override
    public boolean validateInput() {
        // Despite its name, `mobileEditLayout` holds the new password here, as `initData` gives it
        // a password hint and mode.
        String passwd = mobileEditLayout.getEditText().getText().toString().trim();

        String passwdConfirm = passwordEditLayout.getEditText().getText().toString().trim();
        // Checks run in order: new password empty, rule check by `AccountApi.isPasswordValid`,
        // confirmation empty, then match; the first failure shows a toast and returns false.
        if (StringUtil.isEmpty(passwd)) {
            Toast.makeText(self, "请输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!AccountApi.isPasswordValid(passwd)) {
            Toast.makeText(self, "密码不符合规范", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtil.isEmpty(passwdConfirm)) {
            Toast.makeText(self, "请再输人一次密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        // On a mismatch both rows are cleared, so the user must retype both.
        if (!passwd.equals(passwdConfirm)) {
            Toast.makeText(self, "两次输入的密码不一样请重新输入！", Toast.LENGTH_SHORT).show();
            mobileEditLayout.getEditText().setText("");
            passwordEditLayout.getEditText().setText("");
            return false;
        }
        // The analytics event fires only after all checks pass, just before true is returned.
        Analytics.getInstance().onEvent(self, "clk_forget_pwd_confirm");
        return true;
    }

    @Override
    public void initData() {
        contentView.setBackgroundResource(R.color.public_bgd);
        mobileEditLayout.setIcon(R.drawable.login_icon_password);
        passwordEditLayout.setIcon(R.drawable.login_icon_password);
        mobileEditLayout.setEditTextHint("请输入新密码");
        passwordEditLayout.setEditTextHint("确认新密码");
        mobileEditLayout.setPasswordMode();
        passwordEditLayout.setPasswordMode();
        // Hides the login top bar and shows the plain one titled from `title`, whose back button
        // closes the screen.
        loginTopbar.setVisibility(View.GONE);
        topbar.setVisibility(View.VISIBLE);
        topbar.setTitle(title);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onTitleClick(View btn) {
            }

            @Override
            public void onBackClick(View btn) {
                finish();
            }

            @Override
            public void onRightClick(View btn) {
            }
        });
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        if (args != null) {
            safeCode = args.getString("safeCode");
        }
    }
}
