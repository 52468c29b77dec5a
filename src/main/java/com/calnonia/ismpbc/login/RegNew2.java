/*
 * Runs the SMS verification step of registration for the number and password passed in by RegNew1.
 * The server's confirmation of the typed code sets safeCode. After that, perfectMode decides the
 * next step. Either the account is registered with registerMobile and then logged in with
 * loginWithoutRandom, or the user goes to RegPerfectInformationAct. safeCode and perfectMode are
 * shared between the button handlers and onRequestSuccess, so a confirmed code is reused without
 * being checked again. A resend link stays disabled while a countdown runs.
 */
package com.calnonia.ismpbc.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.account2.AccountApi;
import app.account2.BaseSmsAuthCodeActivity;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.Topbar.TopbarListener;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

import http.ApiCallback;

import com.calnonia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegNew2 extends BaseSmsAuthCodeActivity {
    private EditText codeEdit;
    private Button nextButton;
    private TextView perfectInfoText;
    /**
     * Set by whichever button was pressed last, and read in onRequestSuccess to choose the path
     * after confirmation. False means register directly; true means open the extra-information
     * screen. It starts false, so an auto-filled code takes the register path until the other
     * button is used.
     */
    private boolean perfectMode = false;
    private TextView phoneText;
    private TextView sendCodeText;
    /**
     * Empty until the server confirms the typed code, and a non-empty value lets both buttons skip
     * verification. It is cleared again on resend and when a code is rejected.
     */
    private String safeCode = "";
    private Topbar topbar;
    private String mobile;
    private String password;

    /**
     * Handles the registerMobile reply. Both outcomes dismiss the waiting tip first. An error
     * shows the network error toast, and a reply goes to handleRegisterResult.
     */
    class RegisterCallback implements ApiCallback {
        RegisterCallback() {
        }

        @Override
        public void onError(Object caller, HTTPException e) {
            RegNew2.this.dismissTip();
            ToastUtil.showNetworkError(RegNew2.this.self);
        }

        @Override
        public void onSuccess(Object caller, String jsonResult) {
            RegNew2.this.dismissTip();
            RegNew2.this.handleRegisterResult(jsonResult);
        }
    }

    private void finishRegister(Context context) {
        AccountApi.enterMainActivityDefault(context);
        finish();
    }

    private void gotoPerfectInfo(String safeCode) {
        Intent intent = new Intent(this.self, RegPerfectInformationAct.class);
        intent.putExtra("intent_arg_reg_mobile", this.mobile);
        intent.putExtra("intent_arg_reg_password", this.password);
        intent.putExtra("intent_arg_reg_authcode", safeCode);
        startActivity(intent);
    }

    /**
     * errorcode stays 0 when the reply is not JSON. registered is set only after the account is
     * saved and finishRegister has run. So if the reply is not ok, fails to parse, or either of
     * those calls throws, LoginDlg.handleLoginError runs with the number, password and code.
     */
    private void handleRegisterResponse(String jsonResult) {
        int errorcode = 0;
        boolean registered = false;
        try {
            JSONObject json = new JSONObject(jsonResult);
            errorcode = json.optInt("code");
            boolean responseOK = json.optBoolean("ok");
            json.optString("msg");
            if (responseOK) {
                AccountApi.saveLoginAccountToDb(this.self, this.mobile, this.password, json, 0, true);
                finishRegister(this.self);
                registered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!registered) {
            LoginDlg.handleLoginError(this.self, this.mobile, this.password, errorcode, "");
        }
    }

    /**
     * If ok is true, the flow moves on to registerAccount and returns. Otherwise the server msg is
     * shown, or a format error for non-JSON text, and the flow falls through to
     * AccountApi.startRegMobileActivity.
     */
    private void handleRegisterResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");
            if (ok) {
                registerAccount(this.self);
                return;
            }
            ToastUtil.showToast(this.self, msg);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(this.self, "注册失败 服务器返回格式有误");
        }
        AccountApi.startRegMobileActivity(this.self);
    }

    private void showFetchingState() {
        this.sendCodeText.setVisibility(View.VISIBLE);
        this.sendCodeText.setText("正在获取...");
        this.sendCodeText.setEnabled(false);
    }

    /**
     * Passes the value the server returned in safeCode, not the typed SMS code, to registerMobile
     * along with the stored number and password. The other arguments are fixed empty strings, 0
     * and false.
     */
    private void sendAuthCode(String authCode) {
        showWaiting();
        AccountApi.registerMobile(this.mobile, this.password, "", 0, "", "", "", "", authCode, false, new RegisterCallback());
    }

    @Override
    public void onCountdownTick(int secondsRemaining) {
        // Puts the seconds left into the resend text and keeps the link disabled until
        // onCountdownFinished enables it.
        this.sendCodeText.setText(String.format(getString(R.string.resend_authcode_not_line), new Object[]{Integer.valueOf(secondsRemaining)}));
        this.sendCodeText.setEnabled(false);
    }

    @Override
    protected void bindViews(View view) {
        this.topbar = (Topbar) findView(R.id.topbar);
        this.phoneText = (TextView) findView(R.id.tv_phone);
        this.codeEdit = (EditText) findView(R.id.ed_code);
        this.nextButton = (Button) findView(R.id.regGoon);
        this.sendCodeText = (TextView) findView(R.id.tv_code);
        this.perfectInfoText = (TextView) findView(R.id.tv_perfect);
        // initPhone shows mobile, so it relies on readIntentArgs having already filled that field.
        initPhone();
        bindListeners();
        setupExtra();
    }

    public void bindListeners() {
        this.topbar.setTitle("短信验证");
        this.topbar.setmListener(new TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onMenuClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                RegNew2.this.finish();
            }
        });
        this.nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons follow the same pattern. With no safeCode, they submit the typed
                // code and let onRequestSuccess continue. With a safeCode, they stop the countdown
                // and act on it at once.
                RegNew2.this.perfectMode = false;
                if (StringUtil.isEmpty(RegNew2.this.safeCode)) {
                    RegNew2.this.submitVerifyCode(RegNew2.this.mobile, RegNew2.this.codeEdit);
                    return;
                }
                RegNew2.this.stopCountdown();
                RegNew2.this.sendAuthCode(RegNew2.this.safeCode);
            }
        });
        this.sendCodeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing safeCode and the code field makes the next button press verify the new
                // code instead of reusing the old confirmation.
                RegNew2.this.smsCodePending = true;
                RegNew2.this.safeCode = "";
                RegNew2.this.codeEdit.setText("");
                RegNew2.this.requestAuthCodeByMobile(RegNew2.this.mobile);
            }
        });
        this.perfectInfoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RegNew2.this.perfectMode = true;
                if (StringUtil.isEmpty(RegNew2.this.safeCode)) {
                    RegNew2.this.submitVerifyCode(RegNew2.this.mobile, RegNew2.this.codeEdit);
                    return;
                }
                RegNew2.this.stopCountdown();
                RegNew2.this.gotoPerfectInfo(RegNew2.this.safeCode);
            }
        });
    }

    public void initPhone() {
        this.phoneText.setText(this.mobile);
        // The countdown starts as soon as the screen opens, because RegNew1 opens this screen only
        // after the server has reported the code as sent.
        startCountdown();
    }

    protected void registerAccount(final Context context) {
        // Logs in with the stored number and password. A network error only shows a toast; a reply
        // goes to handleRegisterResponse.
        AccountApi.loginWithoutRandom(this.mobile, this.password, new ApiCallback() {
            @Override
            public void onError(Object caller, HTTPException e) {
                ToastUtil.showNetworkError(context);
            }

            @Override
            public void onSuccess(Object caller, String jsonResult) {
                RegNew2.this.handleRegisterResponse(jsonResult);
            }
        });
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
    protected void readIntentArgs(Bundle args) {
        Intent intent = getIntent();
        // These keys match the ones written by RegNew1.gotoRegNew2.
        this.mobile = intent.getStringExtra("intent_arg_reg_mobile");
        this.password = intent.getStringExtra("intent_arg_reg_password");
    }

    @Override
    public void onRequestSuccess(String jsonResult) {
        dismissTip();
        try {
            JSONObject json = new JSONObject(jsonResult);
            boolean responseOK = json.optBoolean("ok");
            String msg = json.optString("msg");
            if (responseOK) {
                // For example, a reply with ok true and data.safeCode set stores that value, then
                // either opens the information screen or registers, depending on perfectMode. A
                // false ok shows msg and resets the code field, safeCode and smsCodePending so a
                // fresh code can be entered or requested.
                stopCountdown();
                this.safeCode = json.optJSONObject("data").optString("safeCode");
                if (this.perfectMode) {
                    gotoPerfectInfo(this.safeCode);
                } else {
                    sendAuthCode(this.safeCode);
                }
            } else {
                showToast(msg);
                this.codeEdit.setText("");
                this.safeCode = "";
                this.smsCodePending = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToastById(R.string.reg_info_error);
        }
    }

    @Override
    public void onSmsCodeFilled(String code) {
        // An incoming code is entered and submitted for verification immediately, and it takes
        // whichever path perfectMode currently selects.
        this.codeEdit.setText(code);
        this.codeEdit.setSelection(code.length());
        submitVerifyCode(this.mobile, this.codeEdit);
    }

    @Override
    public void onAuthCodeSent(String jsonResult) {
        dismissTip();
        try {
            JSONObject json = new JSONObject(jsonResult);
            boolean responseOK = json.optBoolean("ok");
            json.optLong("code");
            String msg = json.optString("msg");
            if (responseOK) {
                // When a code is sent, the link shows the fetching text, is disabled, and the
                // countdown restarts. A refused request or a non-JSON reply stops the countdown
                // instead.
                showFetchingState();
                startCountdown();
                showToastById(R.string.authcode_sended);
                return;
            }
            stopCountdown();
            showToast(msg);
        } catch (JSONException e) {
            showToastById(R.string.reg_info_error);
            stopCountdown();
        }
    }

    @Override
    public void onCountdownFinished() {
        this.sendCodeText.setText(R.string.send_authcode);
        this.sendCodeText.setEnabled(true);
    }

    @Override
    public void performSend(ApiCallback callback) {
        // Sends the stored number and the typed code for confirmation.
        AccountApi.confirmRegisterSafeCode(this.self, this.mobile, this.codeEdit.getText().toString(), callback);
    }

    @Override
    public void performSendCode(ApiCallback callback) {
        AccountApi.sendRegisterSafeCode(this.mobile, callback);
    }

    public void setupExtra() {
    }

    @Override
    public void onCountdownReset() {
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_login_reg_new_2;
    }
}
