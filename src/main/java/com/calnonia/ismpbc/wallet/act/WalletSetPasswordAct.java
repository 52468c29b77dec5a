/*
 * Lets the user set a six-character payment password. onClick checks the two entries in order:
 * first present, first length 6, second present, second length 6, both equal. It stops at the
 * first failure with a toast, or with a dialog for a mismatch. Only when every check passes does
 * submitPassword send the CacheKeyUtil-encrypted pair through WalletApi.setPassWord. The reply
 * then opens either a success dialog that closes the screen or a failure dialog that keeps it
 * open, while a network failure only shows a toast.
 */
package com.calnonia.ismpbc.wallet.act;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletApi;
import com.calnonia.ismpbc.wallet.WalletPrefs;
import com.calnonia.util.CacheKeyUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

import http.RequestListener;

/**
 * 设置支付密码
 */
public class WalletSetPasswordAct extends BaseActivity implements View.OnClickListener {


    private Topbar topbar;
    private EditText lel_payPwd;
    private EditText lel_confirmPayPwd;

    @Override
    protected void readIntentArgs(Bundle arg) {

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_set_password;
    }

    @Override
    protected void bindViews(View view) {
        lel_payPwd = findView(R.id.lel_payPwd);
        lel_confirmPayPwd = findView(R.id.lel_confirmPayPwd);
        RelativeLayout rl_submit = findView(R.id.rl_submit);
        rl_submit.setOnClickListener(this);

        topbar = (Topbar) this.findView(R.id.topbar);
        topbar.setTitle("设置支付密码");
        topbar.setButtonIcons(0,0,0);
        topbar.setButtonTexts("","","");
        // Only the left button acts, and it closes the screen without submitting anything.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }
        });

        initState();
    }

    /**
     * 设置支付密码
     * @param payPassword
     * @param confirmPayPassword
     */
    private void submitPassword(String payPassword, String confirmPayPassword){
        // Runs before the request is sent; stopLoading is called after any reply or a
        // network failure.
        hideLoading();
        WalletApi.setPassWord(payPassword, confirmPayPassword,new RequestListener() {
            @Override
            public void onSuccess(Object tag, String result) {
                // A body that is not JSON throws here and is handled by the catch, which
                // shows the failure dialog.
                try {
                    JSONObject jo = new JSONObject(result);
                    // optBoolean yields false when "ok" is missing or not a boolean, so such a
                    // reply takes the failure branch.
                    boolean ok = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    String code = jo.optString("code");
                    if (ok) {
                        // Confirming the success dialog dismisses it and then finishes the
                        // activity, so the user leaves only after acknowledging.
                        WalletPrefs.showActionDialog(self, "", "密码设置成功!", "确认", new EditDialog.DialogBuilder.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    } else {
                        WalletPrefs.showMessageDialog(self, "", "密码设置失败!", "确认");
                    }
                    // Runs after the dialog is shown in both branches, so the loading state ends
                    // whether the server accepted or refused the password.
                    stopLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    stopLoading();
                    WalletPrefs.showMessageDialog(self, "", "密码设置失败!", "确认");
                }
            }

            @Override
            public void onFailure(Object tag, final HTTPException error) {
                // No dialog here; the screen stays open with both fields as typed, so the user can
                // tap submit again.
                stopLoading();
                showToast(getString(R.string.net_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_submit:
                String payPwd = lel_payPwd.getText().toString();//支付密码
                String payPwd2 = lel_confirmPayPwd.getText().toString();//第二次支付密码
                // Both values are encrypted before any check, so this runs on every tap, but the
                // checks below use the plain text and only the encrypted pair leaves this method.
                String payPwdEncrypt = CacheKeyUtil.encrypt(payPwd);//支付密码加密
                String payPwd2Encrypt = CacheKeyUtil.encrypt(payPwd2);//第二次支付密码加密

                if (StringUtil.isEmpty(payPwd)) {
                    ToastUtil.showToast("请输入[支付密码]!");
                    return;
                }
                // Length counts characters: "12345" (5) and "1234567" (7) are rejected, while any
                // six characters pass this check.
                if (payPwd.length() != 6) {
                    ToastUtil.showToast("请输入6位的[支付密码]!");
                    return;
                }
                if (StringUtil.isEmpty(payPwd2)) {
                    ToastUtil.showToast("请输入[确认支付密码]!");
                    return;
                }
                if (payPwd2.length() != 6) {
                    ToastUtil.showToast("请输入6位的[确认支付密码]!");
                    return;
                }
                // Reached only with two six-character entries; a mismatch is reported in a dialog
                // rather than a toast, and nothing is sent.
                if (!payPwd.equals(payPwd2)) {
                    WalletPrefs.showMessageDialog(self, "", "两个密码不一致!", "确认");
                    return;
                }
                submitPassword(payPwdEncrypt,payPwd2Encrypt);
                break;
            default:
                break;
        }
    }

    private void initState() {

    }
}
