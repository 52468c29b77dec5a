/*
 * Verifies the current payment password before the user may set a new one. Each onResume fetches
 * the wallet, and showPayPasswordInput then hands the wallet's stored password to PayPsdInputView
 * for comparison. A correct entry opens WalletSetPasswordAct and closes this screen. Each wrong
 * entry increments a shared retryCount, and the input is disabled once the count reaches 3.
 */
package com.calnonia.ismpbc.wallet.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletApi;
import com.calnonia.ismpbc.wallet.WalletPrefs;
import com.calnonia.ismpbc.wallet.model.WalletModel;
import com.calnonia.plugin.widget.view.PayPsdInputView;
import com.calnonia.util.ToastHelper;

import org.json.JSONObject;

import http.RequestListener;

public class WalletModifyPaymentPwdAct extends BaseActivity {

    /**
     * Static, so the count carries over to later instances of this activity within the process;
     * this class never resets it.
     */
    public static int retryCount;
    private WalletModel walletModel;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_modify_payment_password;
    }

    @Override
    protected void bindViews(View rootView) {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitle("\u4fee\u6539\u652f\u4ed8\u5bc6\u7801");
        topbar.setButtonImages(0, 0, 0);
        topbar.setButtonsVisible(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onRightClick(View view) {
                // 右边按钮
            }

            @Override
            public void onLeftClick(View view) {
                self.finish();
            }

            @Override
            public void onCenterClick(View view) {
                // 中间区域

            }
        });
    }

    @Override
    protected void readIntentArgs(Bundle intentArgs) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideLoading();
        fetchPayPassword();
    }

    /**
     * Returns without doing anything while no wallet is loaded. If the limit was already reached,
     * for example after three errors on an earlier visit, input is disabled before the listener is
     * attached.
     */
    private void showPayPasswordInput() {
        if (walletModel == null) {
            return;
        }
        final PayPsdInputView psdInput = (PayPsdInputView) findViewById(R.id.psdView);
        if (retryCount >= 3) {
            WalletPrefs.showMessageDialog(self, "", "\u91cd\u8bd5\u6b21\u6570\u8d85\u9650!", "\u786e\u8ba4");
            psdInput.setEnabled(false);
        }

        psdInput.setComparePassword(true, walletModel.getPassWord(), new PayPsdInputView.PsdInputListener() {

            @Override
            public void onPasswordError() {
                // 清空已输入的密码
                psdInput.setText("");
                // The entered digits are cleared before the dialog appears. The count goes up
                // afterwards, so the third error brings it to 3 and disables input.
                WalletPrefs.showMessageDialog(self, "", "\u652f\u4ed8\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5", "\u91cd\u8bd5");
                retryCount++;
                if (retryCount >= 3) {
                    WalletPrefs.showMessageDialog(self, "", "\u91cd\u8bd5\u6b21\u6570\u8d85\u9650!", "\u786e\u8ba4");
                    psdInput.setEnabled(false);
                }
            }

            @Override
            public void onPasswordCorrect(String password) {
                // Finishing first takes this screen off the back stack, so Back from the
                // set-password screen does not return here.
                finish();
                ToastHelper.show("\u652f\u4ed8\u5bc6\u7801\u9a8c\u8bc1\u901a\u8fc7\uff01", 1);
                startActivity(new Intent(self, WalletSetPasswordAct.class));

            }

            @Override
            public void onInput(String password) {

            }
        });
    }

    /**
     * If ok is true, walletModel is taken from data.wallet, or set to null if that object is
     * missing. If ok is false, any earlier model is kept. Either way, loading stops and the input
     * is shown. A parse exception is only logged, and the loading indicator is left as it was.
     */
    private void fetchPayPassword() {
        WalletApi.getWallet(new RequestListener() {

            @Override
            public void onSuccess(Object tag, String resultData) {
                try {
                    JSONObject result = new JSONObject(resultData);
                    boolean ok = result.optBoolean("ok");
                    String msg = result.optString("msg");
                    String code = result.optString("code");
                    if (ok) {
                        JSONObject data = result.optJSONObject("data");
                        JSONObject walletJsonObject = data.optJSONObject("wallet");
                        if (walletJsonObject != null) {
                            walletModel = new WalletModel(walletJsonObject);
                        } else {
                            walletModel = null;
                        }

                    } else {
                        showToast(getString(R.string.wallet_error));
                    }
                    stopLoading();
                    showPayPasswordInput();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                stopLoading();
                showToast(getString(R.string.net_error));
            }
        });
    }


}
