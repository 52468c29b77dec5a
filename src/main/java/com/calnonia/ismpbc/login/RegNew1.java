/*
 * Runs the first registration step, where the user enters a mobile number and a password, and the
 * next button hands the phone field to the base class's requestAuthCode. The overrides
 * verifyMobile, verifyAuthCode, performSendCode and onAuthCodeSent are this screen's part of the
 * base SMS flow. When onAuthCodeSent gets a successful reply, it opens RegNew2 with the number and
 * password as intent extras. On this screen the field named authCodeLayout holds the password, as
 * its hint and password mode show. A clickable agreement line opens the terms of service, read
 * from the app assets.
 */
package com.calnonia.ismpbc.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.account2.AccountApi;
import app.account2.BaseSmsAuthCodeActivity;

import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.Topbar.TopbarListener;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

import http.ApiCallback;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RegNew1 extends BaseSmsAuthCodeActivity {
    private TextView agreeText;
    private Button nextButton;
    private LoginEditLayout authCodeLayout;
    private LoginEditLayout phoneLayout;
    private TextView loginText;
    private Topbar topbar;

    /**
     * RegNew2.readIntentArgs reads both extras under the same keys, so the key strings must stay
     * in step. The password extra comes from authCodeLayout.
     */
    private void gotoRegNew2() {
        Intent intent = new Intent(this.self, RegNew2.class);
        intent.putExtra("intent_arg_reg_mobile", this.phoneLayout.getEditText().getText().toString());
        intent.putExtra("intent_arg_reg_password", this.authCodeLayout.getEditText().getText().toString());
        startActivity(intent);
    }

    /**
     * The asset text becomes the dialog message. If the asset cannot be read, readAssetText
     * returns an empty string and the dialog shows no message. The positive button only closes the
     * dialog.
     */
    private void showTermsDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.self);
        dialogBuilder.setMessage(readAssetText("terms_of_service.txt"));
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.show();
    }

    @Override
    public boolean verifyAuthCode(EditText codeEdit) {
        if (!StringUtil.isEmpty(codeEdit.getText().toString())) {
            return true;
        }
        showToastById(R.string.authritycode_cant_empty);
        this.authCodeLayout.getEditText().requestFocus();
        return false;
    }

    @Override
    public boolean verifyMobile(EditText phoneEdit) {
        String phone = phoneEdit.getText().toString();
        String password = this.authCodeLayout.getEditText().getText().toString().trim();
        if (StringUtil.isEmpty(phone)) {
            showToastById(R.string.input_mobile);
            this.phoneLayout.getEditText().requestFocus();
            return false;
        } else if (!AccountApi.isValidMobileNumber(phone)) {
            showToastById(R.string.moible_noncompliant);
            return false;
        } else if (StringUtil.isEmpty(password)) {
            showToast("请设置密码");
            this.authCodeLayout.getEditText().requestFocus();
            return false;
        } else if (AccountApi.isValidPassword(password)) {
            return true;
        } else {
            showToast("密码不符合规范");
            return false;
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Any
     * exception is printed and swallowed, so the caller gets an empty string instead of an error.
     */
    public String readAssetText(String assetName) {
        String result = "";
        try {
            InputStream is = getResources().getAssets().open(assetName);
            byte[] buffer = new byte[is.available()];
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
        this.topbar = (Topbar) findView(R.id.topbar);
        this.nextButton = (Button) findView(R.id.regGoon);
        this.phoneLayout = (LoginEditLayout) findView(R.id.cv_single_mobile);
        this.authCodeLayout = (LoginEditLayout) findView(R.id.cv_single_authcode);
        this.agreeText = (TextView) findView(R.id.tv_agree);
        this.loginText = (TextView) findView(R.id.tv_login);
        // initInputs and bindListeners both use the views looked up just above, so they must run
        // after these lookups.
        initInputs();
        bindListeners();
    }

    public void setAgreementSpan() {
        String agreementText = "注册后即表示你同意" + "《用户许可协议》" + "";
        try {
            SpannableString spannableString = new SpannableString(agreementText);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    RegNew1.this.showTermsDialog();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(RegNew1.this.getResources().getColor(R.color.public_bg_color_24c6d1));
                    ds.setUnderlineText(false);
                }
            };
            // The span covers only the bracketed title. With the nine-character prefix and the
            // eight-character title, indexOf returns 9 and the end is 9 + 8 = 17, so characters 9
            // to 16 are clickable. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside
            // the link.
            spannableString.setSpan(clickableSpan, agreementText.indexOf("《用户许可协议》"), agreementText.indexOf("《用户许可协议》") + "《用户许可协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The transparent highlight hides the pressed background. LinkMovementMethod is what
            // makes the TextView pass taps to the ClickableSpan; without it, onClick would never
            // run.
            this.agreeText.setHighlightColor(getResources().getColor(R.color.transparent));
            this.agreeText.setMovementMethod(LinkMovementMethod.getInstance());
            this.agreeText.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
            this.agreeText.setText(agreementText);
        }
    }

    public void bindListeners() {
        this.topbar.setTitle("注册");
        this.topbar.setmListener(new TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onMenuClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                RegNew1.this.finish();
            }
        });
        this.phoneLayout.getEditText().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.authCodeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.loginText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens LoginDlg and finishes this screen, so going back does not return to
                // registration.
                RegNew1.this.startActivity(new Intent(RegNew1.this.self, LoginDlg.class));
                RegNew1.this.finish();
            }
        });
        this.nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone field is passed here. The password in authCodeLayout reaches the
                // next screen through gotoRegNew2 once the code has been sent.
                RegNew1.this.requestAuthCode(RegNew1.this.phoneLayout.getEditText());
            }
        });
    }

    public void initInputs() {
        this.authCodeLayout.setIcon(R.color.transparent);
        this.phoneLayout.setIcon(R.color.transparent);
        this.authCodeLayout.getEditText().setHint(R.string.input_authcode_hint);
        // This second call replaces the hint set from the string resource, so this password hint
        // is the one shown.
        this.authCodeLayout.getEditText().setHint("设置密码（6-20位密码，仅限字母和数字）");
        this.authCodeLayout.setPasswordMode();
        setAgreementSpan();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_login_reg_new_1;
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
    public void onRequestSuccess(String jsonResult) {
        // Only clears the progress tip. Registration itself is submitted from RegNew2 through
        // registerMobile.
        dismissTip();
    }

    @Override
    public void onSmsCodeFilled(String code) {
        // Writes the received code into authCodeLayout, which is the password field on this
        // screen. It then puts the cursor at the end and submits the phone and authCodeLayout
        // fields through submitSmsLogin.
        this.authCodeLayout.getEditText().setText(code);
        this.authCodeLayout.getEditText().setSelection(code.length());
        submitSmsLogin(this.phoneLayout.getEditText(), this.authCodeLayout.getEditText());
    }

    @Override
    public void onAuthCodeSent(String jsonResult) {
        // The tip is dismissed before parsing, so it closes on every outcome. If ok is true, the
        // sent toast is shown and RegNew2 opens. If ok is false, the server's msg is shown. Text
        // that is not JSON shows the generic registration error toast.
        dismissTip();
        try {
            this.phoneLayout.getEditText().getText().toString();
            JSONObject json = new JSONObject(jsonResult);
            boolean responseOK = json.optBoolean("ok");
            json.optLong("code");
            String msg = json.optString("msg");
            if (responseOK) {
                showToastById(R.string.authcode_sended);
                gotoRegNew2();
                return;
            }
            showToast(msg);
        } catch (JSONException e) {
            showToastById(R.string.reg_info_error);
        }
    }

    @Override
    public void performSend(ApiCallback callback) {
        String mobile = this.phoneLayout.getEditText().getText().toString();
        // Sends the number together with the current text of authCodeLayout.
        AccountApi.confirmRegisterSafeCode(this.self, mobile, this.authCodeLayout.getEditText().getText().toString(), callback);
    }

    @Override
    public void performSendCode(ApiCallback callback) {
        AccountApi.sendRegisterSafeCode(this.phoneLayout.getEditText().getText().toString(), callback);
    }

    /**
     * The three countdown callbacks do nothing here. The resend countdown is displayed on RegNew2.
     */
    @Override
    public void onCountdownTick(int secondsRemaining) {
    }

    @Override
    public void onCountdownFinished() {
    }

    @Override
    public void onCountdownReset() {
    }
}
