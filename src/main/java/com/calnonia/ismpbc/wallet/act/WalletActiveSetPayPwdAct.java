/*
 * Collects a six-digit payment password twice, checks the raw entries locally and then sends
 * encoded copies to the wallet activation request. onClick runs the checks in a fixed order and
 * stops at the first failure, showing a toast or a dialog. It passes the encoded values to
 * activateWallet only once both fields agree. activateWallet parses the JSON reply and reports
 * through showResultDialog, whose confirm button closes the screen only on success.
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
import com.calnonia.util.CacheKeyUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

import app.wallet.ui.BeanRechargeFragment;
import http.RequestListener;
import com.calnonia.util.LogUtil;

public class WalletActiveSetPayPwdAct extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BeanRechargeFragment.class.getSimpleName();
    private Topbar topbar;
    private EditText payPwdEdit, confirmPayPwdEdit;

    /**
     * The reply counts as success only when ok is true and data holds a wallet object. ok true
     * without a wallet, ok false (showing the server message) and any parse error each give a
     * failure dialog, and a network failure gives a toast.
     */
    private void activateWallet(String input7, String input8) {
        hideLoading();
        WalletApi.activateWallet(input7, input8, new RequestListener() {
            @Override
            public void onSuccess(Object tag, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean ok = json.optBoolean("ok");
                    String msg = json.optString("msg");
                    String code = json.optString("code");
                    if (ok) {
                        JSONObject dataJsonObject = json.optJSONObject("data");
                        // If data is absent, the call on null throws, and the catch below turns it
                        // into the generic failure dialog.
                        JSONObject jsonObject = dataJsonObject.optJSONObject("wallet");
                        if(jsonObject == null){
                            stopLoading();
                            showResultDialog("激活钱包失败，请重试!", false);
                        }else{
                            stopLoading();
                            showResultDialog("恭喜您成功激活钱包", true);
                        }
                    } else {
                        stopLoading();
                        showResultDialog(msg, false);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopLoading();
                    showResultDialog("激活钱包失败，请重试!", false);
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                stopLoading();
                showToast(getString(R.string.net_error));
            }
        });
    }

    /**
     * Used for both validation and server results; isSuccess decides whether dismissing also
     * finishes the activity, so a failure leaves the form open for another try.
     */
    private void showResultDialog(String message, boolean isSuccess) {
        EditDialog.DialogBuilder dialog = new EditDialog.DialogBuilder(self).setHideCancelButton(true)
                .setMessage(message)
                .setOkTextColor(R.color.blackzi)
                .setOkButton("确认", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        dialog.dismiss();
                        if (isSuccess) {
                            finish();
                        }
                    }
                });
        dialog.create().show();
    }

    @Override
    protected void bindViews(View view) {
        payPwdEdit = findView(R.id.lel_payPwd);
        confirmPayPwdEdit = findView(R.id.lel_confirmPayPwd);
        RelativeLayout rlSubmit = findView(R.id.rl_submit);
        // The activity itself handles the submit click through onClick.
        rlSubmit.setOnClickListener(this);
        topbar = findView(R.id.topbar);
        topbar.setTitle("激活钱包");
        topbar.setButtonTypes(0, 0, 0);
        topbar.setButtonTexts("", "", "");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onBackClick(View v) {
                finish();

            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });
        initData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_submit) {
            String finalPaypwd = payPwdEdit.getText().toString();
            String finalConfirmPayPwd = confirmPayPwdEdit.getText().toString();
            // Encoding happens before validation, but the checks below use the raw strings; only
            // the encoded pair is sent.
            String securePaypwd = CacheKeyUtil.encode(finalPaypwd);
            String secureConfirmPaypwd = CacheKeyUtil.encode(finalConfirmPayPwd);
            // Only the lengths are logged, not the entered text.
            LogUtil.log(TAG, "finalPaypwd length:" + finalPaypwd.length() + ";\tfinalConfirmPayPwd length:" + finalConfirmPayPwd.length());
            // Checks run in this order, so an empty first field together with a five-digit second
            // field reports only the empty first field.
            if (StringUtil.isEmpty(finalPaypwd)) {
                ToastUtil.showToast("请输入[支付密码]!");
                return;
            } else if (finalPaypwd.length() != 6) {
                ToastUtil.showToast("请输入6位的[支付密码]!");
                return;
            } else if (StringUtil.isEmpty(finalConfirmPayPwd)) {
                ToastUtil.showToast("请输入[确认支付密码]!");
                return;
            } else if (finalConfirmPayPwd.length() != 6) {
                ToastUtil.showToast("请输入6位的[确认支付密码]!");
                return;
            } else if (!finalPaypwd.equals(finalConfirmPayPwd)) {
                showResultDialog("两个密码不一致!", false);
                return;
            }
            activateWallet(securePaypwd, secureConfirmPaypwd);
        }
    }

    private void initData() {

    }

    @Override
    protected void readIntentArgs(Bundle bundle) {

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_active_setpwd;
    }
}
