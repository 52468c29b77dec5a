/*
 * Completes a phone binding by registering the number with a new password. BindOauthMobileAct1
 * supplies phone, safeCode, defendFlag, inviteCode, lockedCode and the oauth data. initData turns
 * the two inherited edit layouts into a password field and a confirm field. performSubmit calls
 * AccountApi.register with those values. onSubmitSuccess posts the bind-success event and applies
 * the device-defend setting when defendFlag is 1. It also saves the oauth login and enters the
 * main screen when oauth data is present, fills in an empty stored mobile, then finishes.
 */
package com.calnonia.ismpbc.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.calnonia.core.model.AccountInfo;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.BaseApplication;

import app.config.MsgNotifySettings;

import http.ApiCallback;

import app.account2.AccountApi;
import app.account2.BaseLoginActivity;

import com.calnonia.util.ToastUtil;

public class BindOauthMobileAct2 extends BaseLoginActivity {
    private String title = "绑定手机号码";
    private String phone, safeCode, inviteCode, lockedCode;
    private int defendFlag;
    private String oauthId = "";
    private int oauthType;
    /**
     * Raw oauth login JSON relayed from the first step; onSubmitSuccess parses it again to save
     * the login.
     */
    private String json = "";


    @Override
    public void onSubmitSuccess(String json) {
        dismissTip();
        JSONObject jsonReponse;
        try {
            jsonReponse = new JSONObject(json);
            boolean ok = jsonReponse.optBoolean("ok");
            String msg = jsonReponse.optString("msg");
            if (ok) {
                ToastUtil.show(self, "绑定成功");
                Intent intent = new Intent("com.calnonia.ismpbc.bind.accound.success");
                eventBus.post(intent);
                // A defendFlag of 1 also turns on the privacy setting and posts a defend-success
                // event whose isOpen extra is true; any other value skips both.
                if (defendFlag == 1) {
                    MsgNotifySettings.setPrivacySeeInformation(self, true);
                    Intent defendIntent = new Intent("com.calnonia.ismpbc.defend.device.success");
                    defendIntent.putExtra("isOpen", true);
                    eventBus.post(defendIntent);
                }
                // Both oauthId and the stored json must be non-empty; if the json fails to parse,
                // the login is not saved but the contact update and main-screen launch still run.
                if (StringUtil.isNotEmpty(oauthId) && StringUtil.isNotEmpty(this.json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(this.json);
                        AccountApi.saveLoginAccount(self, oauthId, "", jsonObject, oauthType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The application's contact gets the new phone and is saved asynchronously.
                    CloudContact contact = BaseApplication.getInstance().getContact2();
                    contact.setMobile(phone);
                    BaseApplication.getInstance().updateContactAsync(contact);
                    AccountApi.enterMainActivityDefault(self);
                }
                AccountInfo accountInfo = GroupApplication.getInstance2().getAccountInfo();
                // Fills the mobile only when the cached account has a contact whose mobile is
                // empty; an existing number is left unchanged.
                if (accountInfo != null && accountInfo.getContact() != null && StringUtil.isEmpty(accountInfo.getContact().getMobile())) {
                    accountInfo.getContact().setMobile(phone);
                    GroupApplication.getInstance2().saveAccountInfo();
                }
                finish();
            } else {
                ToastUtil.show(self, "绑定失败," + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(self, "绑定失败");
        }
    }

    @Override
    public void initData() {
        contentView.setBackgroundResource(R.color.public_bgd);
        // mobileEditLayout is reused as the new-password field and passwordEditLayout as the
        // confirmation field, both switched to password mode.
        mobileEditLayout.setIcon(R.drawable.login_icon_password);
        passwordEditLayout.setIcon(R.drawable.login_icon_password);
        mobileEditLayout.setEditTextHint("请输入新密码");
        passwordEditLayout.setEditTextHint("确认新密码");
        mobileEditLayout.setPasswordMode();
        passwordEditLayout.setPasswordMode();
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
    public void performSubmit(ApiCallback callback) {
        // The first password argument comes from mobileEditLayout and the second from
        // passwordEditLayout, each read as the raw field text.
        AccountApi.register(self, phone, mobileEditLayout.getEditText().getText().toString(), passwordEditLayout.getEditText().getText().toString(), safeCode, defendFlag, inviteCode, lockedCode, callback);
    }

    @Override
    public boolean validateInput() {
        String pwdStr = mobileEditLayout.getEditText().getText().toString().trim();
        String passwordStr = passwordEditLayout.getEditText().getText().toString().trim();
        if (StringUtil.isEmpty(pwdStr)) {
            Toast.makeText(self, "请输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!AccountApi.isValidPassword(pwdStr)) {
            Toast.makeText(self, "密码不符合规范", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtil.isEmpty(passwordStr)) {
            Toast.makeText(self, "请再输人一次密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!pwdStr.equals(passwordStr)) {
            Toast.makeText(self, "两次输入的密码不一样请重新输入！", Toast.LENGTH_SHORT).show();
            mobileEditLayout.getEditText().setText("");
            passwordEditLayout.getEditText().setText("");
            return false;
        }
        return true;
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        if (args != null) {
            title = args.getString("title");
            phone = args.getString("phone");
            safeCode = args.getString("safeCode");
            defendFlag = args.getInt("defendFlag");

            oauthId = args.getString("oauthId");
            oauthType = args.getInt("oauthType");

            json = args.getString("json");
            inviteCode = args.getString("inviteCode");
            lockedCode = args.getString("lockedCode");
        }

    }
}
