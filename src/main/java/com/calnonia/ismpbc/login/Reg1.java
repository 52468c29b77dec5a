/*
 * Runs the first registration screen, where the user enters a mobile number, asks the server for
 * an SMS code, types it or has it filled in, and confirms it. The authcodeSent flag is the shared
 * state that tells which step is showing and so what Next, the top-bar back icon, the system back
 * key and the agreement link's analytics do. Next calls the base class's requestAuthCode or
 * submitSmsLogin, and the overridden hooks below supply input checks, the send and confirm
 * requests, the countdown text and the reply handling. A successful confirm reply yields a server
 * safeCode that is handed to Reg2 together with the mobile number.
 */
package com.calnonia.ismpbc.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.account2.AccountApi;
import app.account2.BaseSmsAuthCodeActivity;
import analytics.Analytics;
import http.ApiCallback;

/**
 * 使用手机号 + 验证码 注册
 */
public class Reg1 extends BaseSmsAuthCodeActivity {

    private LoginTopbar topbar;
    private TextView agreementText;
    private TextView hintText;
    private LoginEditLayout mobileLayout;
    private ImageView logoImage;
    private TextView loginLink;
    private TextView resendText;
    private Button nextButton;
    private LoginEditLayout authcodeLayout;
    private LXauthBottomLayout authBottomLayout;
    /**
     * False on the phone step; set true only in onAuthCodeSent after a reply with ok true, and
     * cleared again by switchToPhoneStep.
     */
    private boolean authcodeSent = false;

    /**
     * 验证码校验成功后，进入注册资料页
     */
    private void gotoReg2WithAuthcode(String authcode) {
        // The mobile is read from the field when the confirm reply arrives, so it is the field's
        // current text; Reg2.readIntentArgs reads these same extra keys.
        Intent intent = new Intent(self, Reg2.class);
        intent.putExtra("intent_arg_reg_mobile", mobileLayout.getEditText().getText().toString());
        // This is the safeCode from the confirm reply, not the SMS code the user typed.
        intent.putExtra("intent_arg_reg_authcode", authcode);
        startActivity(intent);
    }

    @TargetApi(11)
    private void switchToPhoneStep() {
        // The flag is cleared and the countdown stopped before the fade starts, so a Next press
        // during the one-second animation already requests a new code instead of confirming.
        authcodeSent = false;
        stopCountdown();

        AnimatorSet animSetXY = new AnimatorSet();
        // The resend text fades out while the hint fades in, both over 1000 ms in parallel; the
        // visibility and icon swap waits for the end listener.
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(resendText, "alpha", 1.0f, 0.0f);
        objectAnimatorY.setInterpolator(new AccelerateInterpolator());
        objectAnimatorY.setDuration(1000); // 设置动画时间

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(hintText, "alpha", 0.0f, 1.0f);
        objectAnimatorX.setInterpolator(new AccelerateInterpolator());
        objectAnimatorX.setDuration(1000); // 设置动画时间

        animSetXY.play(objectAnimatorY).with(objectAnimatorX);
        animSetXY.start();
        // The listener is added after start(), but the set runs for about a second, so its end
        // still reaches showPhoneStep.
        animSetXY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showPhoneStep();
                super.onAnimationEnd(animation);
            }
        });
    }

    @TargetApi(11)
    private void switchToAuthcodeStep() {
        // Mirror of switchToPhoneStep; authcodeSent is not touched here because onAuthCodeSent
        // sets it before calling this.
        AnimatorSet animSetXY = new AnimatorSet();
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(hintText, "alpha", 1.0f, 0.0f);
        objectAnimatorY.setInterpolator(new AccelerateInterpolator());
        objectAnimatorY.setDuration(1000); // 设置动画时间

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(resendText, "alpha", 0.0f, 1.0f);
        objectAnimatorX.setInterpolator(new AccelerateInterpolator());
        objectAnimatorX.setDuration(1000); // 设置动画时间

        animSetXY.play(objectAnimatorY).with(objectAnimatorX);
        animSetXY.start();
        animSetXY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showAuthcodeStep();
                super.onAnimationEnd(animation);
            }
        });
    }

    private void showAgreementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        // The message is the whole asset text; readAssetText returns an empty string if the asset
        // cannot be read, giving an empty dialog.
        builder.setMessage(readAssetText("terms_of_service.txt"));
        // The empty click handler only lets the button close the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void showPhoneStep() {
        hintText.setVisibility(View.VISIBLE);
        authcodeLayout.setVisibility(View.GONE);
        logoImage.setImageResource(R.drawable.icon_reg_phone);
        resendText.setVisibility(View.GONE);
        resendText.setText("");
        // Clears the pending flag that the resend handler sets, so returning to the phone step
        // starts clean.
        smsCodePending = false;
    }

    private void showAuthcodeStep() {
        hintText.setVisibility(View.GONE);
        authcodeLayout.setVisibility(View.VISIBLE);
        resendText.setVisibility(View.VISIBLE);
        logoImage.setImageResource(R.drawable.icon_reg_code);
        // Placeholder shown disabled until onCountdownTick or onCountdownFinished rewrites the
        // text.
        resendText.setText("正在获取...");
        resendText.setEnabled(false);
    }

    @Override
    protected void bindViews(View v) {
        topbar = findView(R.id.cv_topbar);
        agreementText = findView(R.id.tv_agree);

        nextButton = findView(R.id.regGoon);
        resendText = findView(R.id.tv_show);
        logoImage = findView(R.id.iv_logo);
        hintText = findView(R.id.tv_hite);
        loginLink = findView(R.id.tv_login);

        authcodeLayout = findView(R.id.cv_single_authcode);
        mobileLayout = findView(R.id.cv_single_mobile);

        authBottomLayout = findView(R.id.login_reg_auth_layout);

        // Fields must all be found first, because initViews, bindListeners and setupAgreementLink
        // dereference them.
        initViews();
        bindListeners();
        initOptionalViews();
    }

    /**
     * 阅读APP内部文本资产文件
     */
    public String readAssetText(String filePath) {
        // Stays empty when opening, reading or decoding throws; the exception is only printed.
        String result = "";
        try {
            InputStream in = getResources().getAssets().open(filePath);
            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8.
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            result = new String(buffer, "UTF-8");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置用户协议
     */
    public void setupAgreementLink() {
        // The span covers just the title: the prefix before it is 14 characters, so indexOf gives
        // 14 and the end is 14 + 6 = 20, leaving the book-title marks outside the link.
        String textStr = "点击\"下一步\"即表示你同意《" + "用户许可协议" + "》";
        try {
            SpannableString spanStr = new SpannableString(textStr);
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The same link logs a different analytics event depending on whether the code
                    // step is showing.
                    if (authcodeSent) {
                        Analytics.getInstance().onEvent(self, "clk_register_authcode_user_agreement");
                    } else {
                        Analytics.getInstance().onEvent(self, "clk_register_user_agreement");
                    }
                    showAgreementDialog();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.public_txt_color_222222));
                    ds.setUnderlineText(true);
                }

            }, textStr.indexOf("用户许可协议"), textStr.indexOf("用户许可协议") + "用户许可协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent
            // highlight hides the tap background.
            agreementText.setHighlightColor(getResources().getColor(R.color.transparent));
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText.setText(spanStr);
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback keeps the sentence visible as plain text without a working link.
            agreementText.setText(textStr);
        }
    }

    public void bindListeners() {
        topbar.getLeftImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: on the code step go back to the phone step,
                // otherwise close the screen.
                if (authcodeSent) {
                    switchToPhoneStep();
                } else {
                    finish();
                }
            }
        });

        mobileLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        authcodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login dialog screen and closes registration so back does not return
                // here.
                startActivity(new Intent(self, LoginDlg.class));
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step flag decides whether Next asks for a code or confirms the typed code.
                if (!authcodeSent) {
                    Analytics.getInstance().onEvent(self, "clk_register_edit_phone_next");
                    requestAuthCode(mobileLayout.getEditText());
                } else {
                    Analytics.getInstance().onEvent(self, "clk_register_authcode_next");
                    submitSmsLogin(mobileLayout.getEditText(), authcodeLayout.getEditText());
                }
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().onEvent(self, "clk_register_authcode_again");
                // Marks a resend as pending before requesting; showPhoneStep and a rejected
                // confirm reply clear it.
                smsCodePending = true;
                requestAuthCode(mobileLayout.getEditText());
            }
        });
    }

    // ===================================================================================
    // 简单初始化
    // ===================================================================================
    public void initViews() {
        authcodeLayout.setIcon(R.color.transparent);
        mobileLayout.setIcon(R.color.transparent);
        authcodeLayout.getEditText().setHint(R.string.input_authcode_hint);

        // The top bar's right text is hidden but keeps its space.
        topbar.getRightText().setVisibility(View.INVISIBLE);
        setupAgreementLink();

        initExtraViews();
    }

    public void initOptionalViews() {

    }

    private void initExtraViews() {
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_login_reg_1;
    }

    // ===================================================================================
    // 返回键
    // ===================================================================================
    @Override
    public void onBackPressed() {
        // While on the code step, back animates to the phone step instead of finishing.
        if (authcodeSent) {
            switchToPhoneStep();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Null check covers a destroy before bindViews has assigned the field.
        if (authBottomLayout != null) {
            authBottomLayout.release();
        }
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

    // ===================================================================================
    // 获取验证码
    // ===================================================================================

    @Override
    public boolean verifyAuthCode(EditText editAuthCode) {
        String code = editAuthCode.getText().toString();

        // Only emptiness is checked; format and correctness of the code are left to the server.
        if (StringUtil.isEmpty(code)) {
            showToastById(R.string.authritycode_cant_empty);
            authcodeLayout.getEditText().requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public boolean verifyMobile(EditText editMobile) {
        String mobile = editMobile.getText().toString();
        if (StringUtil.isEmpty(mobile)) {
            showToastById(R.string.input_mobile);
            mobileLayout.getEditText().requestFocus();
            return false;
        }
        // Unlike the empty case, an invalid number shows its toast without moving focus.
        if (!AccountApi.isValidMobileNumber(mobile)) {
            showToastById(R.string.moible_noncompliant);
            return false;
        }
        return true;
    }

    @Override
    public void performSend(ApiCallback callback) {
        String mobile = mobileLayout.getEditText().getText().toString();
        String authCode = authcodeLayout.getEditText().getText().toString();
        // Confirms the typed SMS code for the mobile in the field; the reply goes to the given
        // callback.
        AccountApi.confirmRegisterSafeCode(self, mobile, authCode, callback);
    }

    @Override
    public void performSendCode(ApiCallback callback) {
        // Uses the field's text at the moment of the request, so edits made later are not
        // included.
        AccountApi.sendRegisterSafeCode(mobileLayout.getEditText().getText().toString(), callback);
    }

    @Override
    public void onCountdownTick(int seconds) {
        // The seconds value is inserted into the resource format, e.g. 60 gives that text with 60
        // in it, and resend stays disabled.
        resendText.setText(String.format(getString(R.string.resend_authcode_not_line), seconds));
        resendText.setEnabled(false);
    }

    @Override
    public void onCountdownFinished() {
        // At the end of the countdown the resend text becomes clickable again.
        resendText.setText(R.string.send_authcode);
        resendText.setEnabled(true);
    }

    @Override
    public void onCountdownReset() {
    }

    @Override
    public void onAuthCodeSent(String responseString) {
        // The waiting tip is dismissed before parsing so it goes away for every reply.
        dismissTip();
        try {
            String mobile = mobileLayout.getEditText().getText().toString();
            JSONObject result = new JSONObject(responseString);

            // optBoolean yields false when "ok" is missing, so such a reply counts as a failure
            // and shows msg, which is "" when absent.
            boolean isok = result.optBoolean("ok");
            long code = result.optLong("code");
            String msg = result.optString("msg");
            if (isok) {
                // The flag is set before the switch so a Next press during the fade already
                // confirms.
                authcodeSent = true;
                switchToAuthcodeStep();
                startCountdown();
                showToastById(R.string.authcode_sended);
            } else {
                stopCountdown(); // 服务器异常暂停
                showToast(msg);
            }

        } catch (JSONException e) {
            // A reply that is not JSON shows a generic error and stops the countdown, leaving the
            // user on the current step.
            showToastById(R.string.reg_info_error);
            stopCountdown(); // 服务器异常暂停
        }
    }

    @Override
    public void onSmsCodeFilled(String code) {
        // The caret is put at the end of the filled code, and the code is submitted at once
        // without a Next press.
        authcodeLayout.getEditText().setText(code);
        authcodeLayout.getEditText().setSelection(code.length());
        submitSmsLogin(mobileLayout.getEditText(), authcodeLayout.getEditText());
    }

    @Override
    public void onRequestSuccess(String responseString) {
        dismissTip();
        try {
            JSONObject result = new JSONObject(responseString);

            boolean isok = result.optBoolean("ok");
            String msg = result.optString("msg");
            if (isok) {
                // Countdown is stopped before leaving for Reg2.
                stopCountdown();
                JSONObject data = result.optJSONObject("data");
                // The safeCode from the reply's data object is what Reg2 sends with the
                // registration.
                String authcode = data.optString("safeCode");
                gotoReg2WithAuthcode(authcode);
            } else {
                showToast(msg);
                // On rejection the typed code is cleared and the pending flag reset, so the user
                // types a new code.
                authcodeLayout.getEditText().setText("");
                smsCodePending = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToastById(R.string.reg_info_error);
        }
    }

}
