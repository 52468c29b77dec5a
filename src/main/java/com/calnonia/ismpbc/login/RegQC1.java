/*
 * Runs the first step of phone registration: the user enters a mobile number, requests an SMS
 * code, and submits it once the service agreement is checked. Both buttons first ask for
 * READ_PHONE_STATE, under request code 2002 to send a code and 2001 to submit, and
 * onPermissionsResult passes a full grant to requestAuthCode or submitSmsLogin. performSendCode
 * and performSend supply the AccountApi calls that send and confirm the code. onAuthCodeSent and
 * onRequestSuccess handle the JSON replies, drive the resend countdown and, once a code is
 * confirmed, open RegQC2 with the mobile and the server's safeCode.
 */
package com.calnonia.ismpbc.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

import app.account2.AccountApi;
import app.account2.BaseSmsAuthCodeActivity;
import http.ApiCallback;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RegQC1 extends BaseSmsAuthCodeActivity {

    private Topbar topbar;
    private Button nextButton;
    private LoginEditLayout mobileInput;
    private LoginEditLayout authCodeInput;
    private TextView agreementText;
    private CheckBox agreeCheckBox;
    private TextView loginLink;


    /**
     * The mobile is read again from the field here, so it is whatever the field holds when the
     * confirmation reply arrives, not necessarily what was sent.
     */
    private void openRegQC2(String code) {
        Intent intent = new Intent(self, RegQC2.class);
        intent.putExtra("intent_arg_reg_mobile", mobileInput.getEditText().getText().toString());
        intent.putExtra("intent_arg_reg_authcode", code);
        startActivity(intent);
    }

    /**
     * The dialog's only button has an empty handler, so pressing it just closes the dialog.
     */
    private void showServiceTerms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        String content = readAssetText("terms_of_service.txt");
        builder.setMessage(content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    /**
     * Restores the send-code button to its enabled, highlighted look once the countdown ends.
     */
    @Override
    public void onCountdownFinished() {
        authCodeInput.setRightText("发送验证码");
        authCodeInput.getRightText().setEnabled(true);
        authCodeInput.setRightImg(R.drawable.bg_login_get_code_bg);
        authCodeInput.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_6a70f8));
    }

    @Override
    public void onCountdownTick(int leftTime) {
        authCodeInput.getRightText().setEnabled(false);
        authCodeInput.setRightText(String.format(getString(R.string.resend_authcode_not_line), leftTime));
        authCodeInput.setRightImg(R.drawable.bg_login_get_code_again_bg);
        authCodeInput.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_666666));
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] allow) {
        if (hasAllPermissions(allow)) {
            if (requestCode == 2001) {
                if (agreeCheckBox.isChecked())
                    submitSmsLogin(mobileInput.getEditText(), authCodeInput.getEditText());
                else showToast("未同意用户协议");
            } else if (requestCode == 2002) {
                // Sets the shared pending flag before asking the base class to send the code; a
                // rejected confirmation later resets it in onRequestSuccess.
                smsCodePending = true;
                requestAuthCode(mobileInput.getEditText());
            }
        }
        return true;
    }

    @Override
    public boolean isTransitionEnabled() {
        return false;
    }

    @Override
    public void performSend(ApiCallback callback) {
        String mobile = mobileInput.getEditText().getText().toString();
        String safeCode = authCodeInput.getEditText().getText().toString();
        AccountApi.confirmRegisterSafeCode(self, mobile, safeCode, callback);
    }

    @Override
    public void performSendCode(ApiCallback callback) {
        String mobile = mobileInput.getEditText().getText().toString();
        AccountApi.sendRegisterSafeCode(mobile, callback);
    }

    /**
     * An auto-filled code is submitted at once, without another tap, if the agreement is checked.
     */
    @Override
    public void onSmsCodeFilled(String code) {
        authCodeInput.getEditText().setText(code);
        // Moves the cursor to the end of the auto-filled code.
        authCodeInput.getEditText().setSelection(code.length());
        if (agreeCheckBox.isChecked())
            submitSmsLogin(mobileInput.getEditText(), authCodeInput.getEditText());
        else showToast("未同意用户协议");
    }

    @Override
    public boolean verifyMobile(EditText editText) {
        String mobile = editText.getText().toString();
        if (StringUtil.isEmpty(mobile)) {
            showToastById(R.string.input_mobile);
            mobileInput.getEditText().requestFocus();
            return false;
        }
        if (!AccountApi.isValidMobileNumber(mobile)) {
            showToastById(R.string.moible_noncompliant);
            return false;
        }
        return true;
    }

    @Override
    public boolean verifyAuthCode(EditText editText) {
        String authcode = editText.getText().toString();
        if (StringUtil.isEmpty(authcode)) {
            showToastById(R.string.authritycode_cant_empty);
            authCodeInput.getEditText().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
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
    public void onRequestSuccess(String jsonResponse) {
        dismissTip();
        try {
            JSONObject json = new JSONObject(jsonResponse);
            boolean success = json.optBoolean("ok");
            String msg = json.optString("msg");
            if (success) {
                stopCountdown();
                JSONObject data = json.optJSONObject("data");
                String code = data.optString("safeCode");
                openRegQC2(code);
            } else {
                showToast(msg);
                authCodeInput.getEditText().setText("");
                smsCodePending = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToastById(R.string.reg_info_error);
        }
    }

    @Override
    public void onAuthCodeSent(String jsonResponse) {
        dismissTip();
        try {
            String mobile = mobileInput.getEditText().getText().toString();
            JSONObject json = new JSONObject(jsonResponse);
            boolean success = json.optBoolean("ok");
            long code = json.optLong("code");
            String msg = json.optString("msg");
            if (success) {
                authCodeInput.getEditText().requestFocus();
                startCountdown();
                showToastById(R.string.authcode_sended);
            } else {
                showToast(msg);
                stopCountdown();
            }
        } catch (JSONException e) {
            showToastById(R.string.reg_info_error);
            stopCountdown();
        }
    }

    @Override
    public void onCountdownReset() {

    }

    /**
     * Sizes the buffer from available() and reads once, decoding as UTF-8. Any exception leaves
     * the initial result in place.
     */
    public String readAssetText(String fileName) {
        String result = "";
        try {
            InputStream is = getResources().getAssets().open(fileName);
            int len = is.available();
            byte[] buffer = new byte[len];
            is.read(buffer);
            result = new String(buffer, "UTF-8");
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        nextButton = (Button) findView(R.id.regGoon);
        mobileInput = (LoginEditLayout) findView(R.id.cv_single_mobile);
        authCodeInput = (LoginEditLayout) findView(R.id.cv_single_authcode);
        agreementText = (TextView) findView(R.id.tv_agree);
        agreeCheckBox = (CheckBox) findView(R.id.cb_agree);
        loginLink = (TextView) findView(R.id.tv_login);
        initViews();
        bindListeners();
    }

    /**
     * The span covers only the bracketed title. The prefix is two characters and the title twelve,
     * so the clickable range is [2, 14).
     */
    public void setupAgreementText() {
        String prefix = "同意";
        String agreementName = "《示例平台服务使用协议》";
        String suffix = "";
        String content = prefix + agreementName + suffix;
        try {
            SpannableString ss = new SpannableString(content);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showServiceTerms();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.public_txt_color_6a70f8));
                    ds.setUnderlineText(false);
                }
            }, content.indexOf(agreementName), content.indexOf(agreementName) + agreementName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight avoids a colored flash on the link when tapped, and
            // LinkMovementMethod is required for the ClickableSpan to receive clicks.
            agreementText.setHighlightColor(getResources().getColor(R.color.transparent));
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText.setText(ss);
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to plain, non-clickable text if building the span fails.
            agreementText.setText(content);
        }
    }

    public void bindListeners() {
        topbar.setTitle("注册");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {
            }
        });

        // Opens the login screen and closes this one, so going back from login does not return
        // here.
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, LoginDlg.class);
                startActivity(intent);
                finish();
            }
        });

        // Submitting goes through the permission request; onPermissionsResult then checks the
        // agreement and submits.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissionsWithCode(2001, IPermissionEnum.PERMISSION.READ_PHONE_STATE);
            }
        });

        authCodeInput.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissionsWithCode(2002, IPermissionEnum.PERMISSION.READ_PHONE_STATE);
            }
        });
    }

    public void initViews() {
        authCodeInput.setIcon(R.drawable.login_icon_code);
        mobileInput.setIcon(R.drawable.login_icon_phone);

        authCodeInput.getEditText().setHint(R.string.input_authcode_hint);
        authCodeInput.getEditText().setHint(R.string.input_authcode_hint);
        authCodeInput.setRightImg(R.drawable.bg_login_get_code_bg);
        authCodeInput.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_6a70f8));
        authCodeInput.setRightText("获取验证码");

        setupAgreementText();

        // Keeps the next button's enabled state and background in step with the agreement box.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.btn_login_reg_bgd);
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.btn_group_black_un_click_bgd);
                }
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_login_reg_qc_1;
    }
}
