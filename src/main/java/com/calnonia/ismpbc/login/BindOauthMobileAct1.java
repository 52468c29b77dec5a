/*
 * Reuses the SMS-code screen of FindPwd1 to bind or change a phone number, choosing between two
 * flows by whether the phone extra is empty. With no current phone, the code is sent and checked
 * through the bind-safe-code calls. On success, the returned safeCode, the typed number and the
 * relayed oauth data go to BindOauthMobileAct2 to finish registration. With a current phone, the
 * code request carries the safeCode from BindOauthMobileAct0 and modifyMobile submits the change.
 * A bind-success event is then posted and a dialog forces a new login. Layout, both requests and
 * result handling all test the same empty-phone condition.
 */
package com.calnonia.ismpbc.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.view.LXDialog_Deprecated;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.BaseApplication;

import http.ApiCallback;
import http.RequestListener;

import app.account2.AccountApi;

import com.calnonia.util.ToastUtil;

public class BindOauthMobileAct1 extends FindPwd1 {

    /**
     * Default title, overwritten by the title extra when arguments are present; setupLayout shows
     * it in the topbar.
     */
    private String title3 = "绑定手机号码";
    /**
     * phone is the currently bound number and selects the flow; safeCode comes from the password
     * check in BindOauthMobileAct0, while inviteCode and lockedCode are only relayed to
     * BindOauthMobileAct2.
     */
    private String phone, safeCode, inviteCode, lockedCode;
    private String oauthId = "";
    private int oauthType;
    private String json = "";
    private int defendFlag;

    /**
     * Takes the phone extra from the edit field rather than the phone field, because in this flow
     * phone is empty and the newly typed number is the one to register; the safeCode passed in
     * here replaces the incoming one.
     */
    private void openResetPassword(String safeCode) {
        Intent intent = new Intent(self, BindOauthMobileAct2.class);
        intent.putExtra("phone", phoneLayout.getEditText().getText().toString());
        intent.putExtra("safeCode", safeCode);
        intent.putExtra("title", title3);
        intent.putExtra("defendFlag", defendFlag);
        intent.putExtra("oauthId", oauthId);
        intent.putExtra("oauthType", oauthType);

        intent.putExtra("json", json);
        intent.putExtra("inviteCode", inviteCode);
        intent.putExtra("lockedCode", lockedCode);
        startActivity(intent);
        finish();
    }

    private void showBindSuccessDialog() {
        // The dialog cannot be dismissed by touching outside it and offers a single OK, so
        // confirming is the way out of it.
        final LXDialog_Deprecated mDialogHint = new LXDialog_Deprecated(self, "修改绑成功", "你必须使用该手机重新登录", LXDialog_Deprecated.MODE.SINGLE_OK);
        mDialogHint.setCanceledOnTouchOutside(false);
        mDialogHint.setCallback(new LXDialog_Deprecated.DialogCallback() {

            @Override
            public void onConfirm() {
                showWaiting();
                long userId = BaseApplication.getInstance().getUserId();
                // A non-positive userId means there is no logged-in session to end on the server,
                // so only a message is shown.
                if (userId <= 0) {
                    dismissTip();
                    showToast("未登录");
                    return;
                }
                AccountApi.logoutFromNet(userId, new RequestListener() {
                    @Override
                    public void onFailure(Object tag, HTTPException e) {
                        dismissTip();
                        // Failure and success run the same local steps: clear the session, open
                        // the login screen and reset the stored just-login info to 0 and empty
                        // strings, so the user must sign in again even when the server logout
                        // request fails.
                        AccountApi.logout3(self);
                        AccountApi.goLoginActivity(self);
                        AccountApi.saveJustLoginInfo(self, 0, "", "", "");
                    }

                    @Override
                    public void onSuccess(Object tag, String rs) {
                        dismissTip();
                        AccountApi.logout3(self);
                        AccountApi.goLoginActivity(self);
                        AccountApi.saveJustLoginInfo(self, 0, "", "", "");
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        mDialogHint.show();
    }


    @Override
    public void setupLayout() {
        getRootView().setBackgroundResource(R.color.public_bgd);
        topbar.setVisibility(View.VISIBLE);
        // This uses the same empty-phone test as performSendCode and performSend. All three must
        // agree on which flow is active.
        if (StringUtil.isEmpty(phone)) {
            bindIcon.setVisibility(View.GONE);
            phoneHintText.setVisibility(View.GONE);
            // The phone field is cleared in both branches, replacing any number
            // FindPwd1.setupInputs prefilled from the last login.
            phoneLayout.getEditText().setText("");
            phoneLayout.setEditTextHint("请输入手机号码");
            nextButton.setText("下一步");
        } else {
            phoneHintText.setText("当前绑定手机号:" + phone);
            phoneLayout.getEditText().setText("");
            phoneLayout.setEditTextHint("请输入新手机号码");
            bindIcon.setVisibility(View.VISIBLE);
            phoneHintText.setVisibility(View.VISIBLE);
            nextButton.setText("确定");
        }
        codeLayout.setEditTextHint("请输入验证码");
        topbar.setTitle(title3);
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
    protected void readIntentArgs(Bundle args) {
        if (args != null) {
            title3 = args.getString("title");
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

    @Override
    public void onRequestSuccess(String json) {
        dismissTip();
        JSONObject jsonReponse = null;
        try {
            jsonReponse = new JSONObject(json);
            boolean ok = jsonReponse.optBoolean("ok");
            String msg = jsonReponse.optString("msg");
            if (ok) {
                // A first bind moves on to setting a password, while a number change is already
                // complete once this ok reply arrives.
                if (StringUtil.isEmpty(phone)) {
                    JSONObject jsonObject = jsonReponse.optJSONObject("data");
                    String safeCode1 = jsonObject.optString("safeCode");
                    openResetPassword(safeCode1);
                } else {
                    // The action string is posted on eventBus as an Intent object;
                    // BindOauthMobileAct2 posts the same action after its own success.
                    Intent intent = new Intent("com.calnonia.ismpbc.bind.accound.success");
                    eventBus.post(intent);
                    showBindSuccessDialog();
                }
            } else {
                // Clears the inherited smsCodePending flag on a rejected code, as FindPwd1 does.
                smsCodePending = false;
                ToastUtil.show(self, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(self, "帐号不存在");
        }
    }

    /**
     * Same handling as FindPwd1.onAuthCodeSent: success focuses the code field and starts the
     * resend countdown, while a failure or unparsable text shows a message and stops it.
     */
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

    @Override
    public void performSend(ApiCallback callback) {
        if (StringUtil.isEmpty(phone)) {
            AccountApi.confirmBindSafeCode(phoneLayout.getEditText().getText().toString(), codeLayout.getEditText().getText().toString(), callback);
        } else {
            AccountApi.modifyMobile(phoneLayout.getEditText().getText().toString(), codeLayout.getEditText().getText().toString(), callback);
        }
    }

    @Override
    public void performSendCode(ApiCallback callback) {
        if (StringUtil.isEmpty(phone)) {
            AccountApi.sendBindSafeCode(phoneLayout.getEditText().getText().toString(), callback);
        } else {
            // Only the change flow passes safeCode, the value the password check returned in
            // BindOauthMobileAct0.
            AccountApi.sendModifyBindSafeCode(phoneLayout.getEditText().getText().toString(), safeCode, callback);
        }
    }
}
